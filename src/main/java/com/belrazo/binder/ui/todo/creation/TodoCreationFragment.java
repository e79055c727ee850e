/*
 * Shows a text field where the user types a to-do title and sends it to the presenter for the
 * binder passed in the arguments. `onCreate` unwraps that binder, creates the presenter and
 * initializes it. `onViewCreated` then wires the views and attaches itself to the presenter.
 * Typing toggles the send button, and a click passes the trimmed text to `addTodo`. The presenter
 * later calls `clearInputText` once the to-do exists, and the sort icon's listener must be
 * supplied through the setter before the view is created.
 */
package com.belrazo.binder.ui.todo.creation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;

public class TodoCreationFragment extends MvpFragment<TodoCreationPresenter> implements TodoCreationView {

    private ImageView sortImageView;
    private EditText inputEditText;
    private Button sendButton;

    private View.OnClickListener sortClickListener;

    private UserBinder binder;

    /**
     * Only stores the listener; it is applied in `onViewCreated`, so setting it after the view
     * exists does not change the current sort icon.
     */
    public void setIvSortOnClickListener(View.OnClickListener l) {
        this.sortClickListener = l;
    }

    public TodoCreationFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a Parceler-wrapped `UserBinderVO` under the key
        // "UserBinderVO"; the entity form is what the presenter works with.
        binder = ((UserBinderVO) Parcels.unwrap(this.getArguments().getParcelable("UserBinderVO"))).toUserBinder();
        mPresenter = new TodoCreationPresenterImpl();
        // Initialization happens here, before `onViewCreated` attaches the view, so the
        // presenter's interactor already exists when the user can first send.
        mPresenter.initialize(binder);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sortImageView = (ImageView) view.findViewById(R.id.iv_sort);
        inputEditText = (EditText) view.findViewById(R.id.et_input);
        sendButton = (Button) view.findViewById(R.id.btn_send);

        // Passes whatever was set earlier; if nothing was set this is null and the icon gets no
        // click handler.
        sortImageView.setOnClickListener(sortClickListener);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sendButton != null) {
                    // Empty text hides the button without reserving space; any character shows it
                    // again, so clearing the field also hides it.
                    sendButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs on the untrimmed text, so "  buy milk " is sent as "buy milk" and
                // input of only spaces is sent as "".
                if (!TextUtils.isEmpty(inputEditText.getText())) {
                    mPresenter.addTodo(inputEditText.getText().toString().trim());
                }

            }
        });

        // Attached last, after every view field is found, so presenter callbacks such as
        // `clearInputText` can use them.
        mPresenter.onViewCreate(this);


    }

    @Override
    public void clearInputText() {
        // Emptying the field also fires the text watcher, which hides the send button.
        inputEditText.setText("");
        AndroidUtils.hideSoftKeyboard(this.getContext(), inputEditText);
    }

}
