package com.belrazo.binder.ui.todo.detail.description;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Todo description edit screen
 *
 */
public class TodoDescriptionEditFragment extends TodoDetailSubFragment<TodoDescriptionEditPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory, TodoDescriptionEditView {

    private EditText descriptionEditText;
    private TextView descriptionTextView;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Created before any view exists; it only gets this fragment as its view at the end of
        // onViewCreated.
        mPresenter = new TodoDescriptionEditPresenterImpl();
        mPresenter.initialize(mBinderTodo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_comment_edit, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        descriptionEditText = (EditText) view.findViewById(R.id.et_comment);
        descriptionTextView = (TextView) view.findViewById(R.id.tv_comment);
        // The same read-only test is repeated in onClick, so the two must be changed together or
        // Done could save a note the user was never shown as editable.
        if (!mCanWrite || mBinderTodo.isCompleted()) {
            descriptionTextView.setText(mBinderTodo.getNote());
            // The inflated layout root must be a ViewSwitcher or this cast throws
            // ClassCastException.
            ViewSwitcher viewSwitcher = (ViewSwitcher) view;
            viewSwitcher.setDisplayedChild(0);
        } else {
            if (descriptionEditText != null) {
                String note = mBinderTodo.getNote();
                if (TextUtils.isEmpty(note)) {
                    descriptionEditText.requestFocus();
                } else {
                    descriptionEditText.setText(note);
                    // Puts the cursor after the last character, e.g. the note "Buy milk" gives
                    // selection 8.
                    descriptionEditText.setSelection(note.length());
                    mRootView.requestFocus();
                    descriptionEditText.requestFocus();
                }
            }
            ViewSwitcher viewSwitcher = (ViewSwitcher) view;
            viewSwitcher.setDisplayedChild(1);
        }

        // Runs after the fields and the displayed child are set, so presenter callbacks find the
        // views ready.
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Add_description);
                actionbar.showLeftButtonAsNormal(R.string.Close);
                actionbar.showRightButtonAsBold(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_right_text) {
            if (!mCanWrite || mBinderTodo.isCompleted()) {
                closeView();
            } else {
                String newNote = descriptionEditText.getText().toString().trim();
                if (!TextUtils.equals(newNote, mBinderTodo.getNote())) {
                    // The screen is not closed here; the presenter closes it only after a
                    // successful save, so on error the user's text stays in place.
                    mPresenter.updateNote(newNote);
                } else {
                    closeView();
                }
            }

        } else if (i == R.id.btn_left_text) {
            closeView();
        }
    }

    @Override
    public void closeView() {
        // Called both from the Close and Done buttons and from the presenter after a save.
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
