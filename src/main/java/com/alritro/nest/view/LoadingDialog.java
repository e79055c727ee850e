/*
 * Progress dialog with its own layout. The constructors only store the title and message.
 * onCreate, which runs when the dialog is first created, inflates dialog_loading, hides the title
 * view when no title was given and shows the message.
 */
package com.alritro.nest.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alritro.park.R;

/**
 * 进度条dialog.
 */

public class LoadingDialog extends ProgressDialog {

    /**
     * Null unless the three-argument constructor is used; a null or empty title hides the title
     * view.
     */
    private String title;

    /**
     * Defaults to an empty string, so the one-argument constructor shows a blank message.
     */
    private String message = "";

    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_loading);
        this.context = context;
    }

    public LoadingDialog(Context context, String message) {
        super(context, R.style.dialog_loading);
        this.context = context;
        this.message = message;
    }

    public LoadingDialog(Context context, String title, String message) {
        super(context, R.style.dialog_loading);
        this.context = context;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces ProgressDialog's standard layout with the app's own.
        setContentView(R.layout.dialog_loading);

        TextView title = (TextView) findViewById(R.id.dialog_loading_title);
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(this.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(this.title);
        }
        TextView view = (TextView) findViewById(R.id.dialog_loading_message);
        view.setText(message);
    }

}
