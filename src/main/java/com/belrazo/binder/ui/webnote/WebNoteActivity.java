/*
 * Full-screen, auto-rotating activity for the web note editor that guards unsaved edits when back
 * is pressed. Back locks rotation, syncs the editor's model and, if the editor is dirty, shows a
 * discard confirmation. The dialog's buttons come back to onClickPositive and onClickNegative, and
 * both unlock rotation. With no editor fragment, or a clean one, back goes ahead at once.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.AndroidUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebNoteActivity extends MXStackActivity {

    private static Logger logger = LoggerFactory.getLogger(WebNoteActivity.class);

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Rotation stays locked while the check runs and while the confirmation is showing. The
        // clean paths below unlock it right away, and the dialog's buttons unlock it later.
        AndroidUtils.lockScreenRotation(true, this);
        WEditorFragment editorFragment = (WEditorFragment) findFragmentByTag("WEditorFragment");
        if (editorFragment != null) {
            // The sync runs before isDirty is read, so the check sees the state after the sync.
            editorFragment.updateModelSync();
            if(editorFragment.isDirty) {
                logger.debug("The editor is dirty.");
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
                String message = ApplicationDelegate.getString(R.string.discard_changes_confirm);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.YES, this);
                builder.setNegativeButton(R.string.cancel, this);
                // The tag given here is what onClickPositive and onClickNegative match to
                // recognise this dialog.
                super.showDialog(builder.create(),"discard_changes_confirm");
            } else {
                editorFragment.discardChanges();
                AndroidUtils.lockScreenRotation(false, this);
                superOnBackPressed();
            }
        } else {
            AndroidUtils.lockScreenRotation(false, this);
            superOnBackPressed();
        }
    }

    /**
     * Lets the dialog callbacks reach the framework's back handling without going through this
     * class's override and its dirty check.
     */
    public void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if("discard_changes_confirm".equals(tag)) {
            // Back runs first, and only then is rotation unlocked and the fragment's changes
            // discarded.
            superOnBackPressed();
            AndroidUtils.lockScreenRotation(false, this);
            WEditorFragment editorFragment = (WEditorFragment) findFragmentByTag("WEditorFragment");
            if (editorFragment != null) {
                editorFragment.discardChanges();
            }
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("discard_changes_confirm".equals(tag)) {
            AndroidUtils.lockScreenRotation(false, this);
        }
    }
}
