/*
 * Modal dialog with a title, HTML-formatted content and optional confirm and cancel buttons. The
 * constructor stores title and content, then init inflates dialog_confirm, fills both texts, sets
 * the window to 80% of screen width and makes the dialog non-cancelable. The button setters work
 * only after init has created the view. They reveal a button and attach a ClickListenerInterface.
 * Clicking a button runs only doOperate, so closing the dialog is left to the callback.
 */
package com.alritro.nest.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alritro.park.R;

/**
 * 确认对话框
 */
public class ConfirmDialog extends Dialog {
    private Context context;

    private String title;
    private String content;

    private String confirmButtonText;
    private String cacelButtonText;

    private View view;

    /**
     * Fields are assigned before init because init reads title and content.
     */
    public ConfirmDialog(Context context, String title, String content) {
        super(context, R.style.dialog);
        this.context = context;
        this.title = title;
        this.content = content;
        init();
    }

    /**
     * Shows the confirm button with the given text; the click does not dismiss the dialog by
     * itself.
     */
    public void setConfirmText(String text,
                               final ClickListenerInterface clickListenerInterface) {
        confirmButtonText = text;
        TextView tv = (TextView) view.findViewById(R.id.confirm);
        tv.setVisibility(View.VISIBLE);
        tv.setText(confirmButtonText);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.doOperate();
            }
        });
    }

    /**
     * Shows the confirm button and enables or disables it, keeping any earlier text and listener.
     */
    public void setConfirmText(boolean enable) {
        TextView tv = (TextView) view.findViewById(R.id.confirm);
        tv.setVisibility(View.VISIBLE);
        tv.setEnabled(enable);
    }

    public void setCancleText(String text,
                              final ClickListenerInterface clickListenerInterface) {
        cacelButtonText = text;
        TextView tv = (TextView) view.findViewById(R.id.cancel);
        tv.setVisibility(View.VISIBLE);
        tv.setText(cacelButtonText);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.doOperate();
            }
        });
        // Adding a cancel button also makes the back key and outside touches cancel the dialog.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.dialog_confirm, null);
        setContentView(view);

        TextView tvTitle = (TextView) view.findViewById(com.cjj.R.id.title);
        TextView tvContent = (TextView) view.findViewById(R.id.content);

        tvTitle.setText(title);

        // Content is parsed as HTML, so tags become formatting and entities are decoded.
        tvContent.setText(Html.fromHtml(content));


        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // E.g. a 1080 px wide screen gives an 864 px wide dialog.
        lp.width = (int) (d.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);

        // The dialog stays non-cancelable unless setCancleText is called later.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

    }

    /**
     * Callback run when a confirm or cancel button is tapped.
     */
    public interface ClickListenerInterface {
        public void doOperate();
    }
}
