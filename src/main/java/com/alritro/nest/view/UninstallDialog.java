package com.alritro.nest.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alritro.park.R;

/**
 * 卸载确认: "confirm" calls MulClick.toast (the uninstall), "cancel" calls cancle and closes.
 */
public class UninstallDialog extends Dialog {

    public interface MulClick {
        void toast();

        void cancle();
    }

    private MulClick mulClick;

    public UninstallDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    /**
     * The listener is read at click time, so it may be set after the dialog is shown.
     */
    public void setMulClick(MulClick mulClick) {
        this.mulClick = mulClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_uninstall);
        ((Button) findViewById(R.id.uninstall_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss the dialog. The listener has to close it.
                if (mulClick != null) {
                    mulClick.toast();
                }
            }
        });
        ((Button) findViewById(R.id.uninstall_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mulClick != null) {
                    mulClick.cancle();
                }
                // Cancel always dismisses, even with no listener set.
                dismiss();
            }
        });
    }
}
