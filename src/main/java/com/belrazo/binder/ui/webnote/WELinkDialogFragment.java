package com.belrazo.binder.ui.webnote;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.R;

/**
 * Asks for a link's address and text, and inserts the link into the web note being edited.
 */
public class WELinkDialogFragment extends DialogFragment {

    public static WELinkDialogFragment newInstance(WEditorFragment editor) {
        WELinkDialogFragment dialog = new WELinkDialogFragment();
        // The editor is kept as the target fragment, and the OK handler reaches it through
        // getTargetFragment.
        dialog.setTargetFragment(editor, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels. At density 2.0 that gives 32 px at the sides and 16 px at the top.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad / 2, pad, 0);
        final EditText urlText = new EditText(getActivity());
        // With ids set, the framework can save and restore the typed text when the dialog is
        // recreated.
        urlText.setId(R.id.link_url);
        urlText.setHint(R.string.Link_URL);
        urlText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        layout.addView(urlText);
        final EditText titleText = new EditText(getActivity());
        titleText.setId(R.id.link_title);
        titleText.setHint(R.string.Link_Text);
        layout.addView(titleText);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Insert_Link)
                .setView(layout)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the address is trimmed. The link text goes in as typed and may be
                        // empty.
                        String url = urlText.getText().toString().trim();
                        // A blank address inserts nothing. The instanceof test also fails when
                        // there is no target, so nothing is called then.
                        if (url.length() > 0 && getTargetFragment() instanceof WEditorFragment) {
                            ((WEditorFragment) getTargetFragment()).insertLink(url, titleText.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
