package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for preference-v7's EditTextPreference (preference-v7 is not served): a row that, when
 * tapped, opens a dialog with an edit text holding the stored text; OK stores the typed text under
 * the preference's key and shows it as the row's summary.
 */
public class EditTextPreference extends Preference {
    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void performClick() {
        super.performClick();
        final SharedPreferences preferences = getSharedPreferences();
        final EditText edit = new EditText(getContext());
        edit.setId(android.R.id.edit);
        edit.setText(preferences == null ? null : preferences.getString(getKey(), null));
        // This stub shows its own AlertDialog and sets the summary to the text. In preference-v7
        // the fragment shows the dialog, and the summary is left alone.
        new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(edit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = edit.getText().toString();
                        if (preferences != null) {
                            preferences.edit().putString(getKey(), text).apply();
                        }
                        setSummary(text);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
