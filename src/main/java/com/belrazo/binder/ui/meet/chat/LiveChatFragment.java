/*
 * Shows the meeting chat as a list with an input box and a send button, and delegates the data to
 * LiveChatPresenterImpl. The presenter is created and initialized in onCreate and given this view
 * in onViewCreated, where it loads the existing messages through setListItems. It is told the view
 * is gone in onDestroyView and cleaned up in onDestroy. In between, the presenter calls back
 * through the LiveChatView methods to add, refresh or remove rows. A long-press menu entry with
 * order 0 copies a message's text to the clipboard.
 */
package com.belrazo.binder.ui.meet.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.meetsdk.ChatMessage;

import java.util.List;

public class LiveChatFragment extends MXListFragment implements View.OnClickListener, View.OnLongClickListener, LiveChatView {

    private EditText inputField;
    private LiveChatAdapter adapter;
    private LiveChatPresenter presenter;
    private OnLiveChatEventListener eventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializing here subscribes the presenter to the meet bus before any view exists.
        // Events that arrive while no view is set are dropped by the presenter.
        presenter = new LiveChatPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before the presenter is released and the fragment is torn down.
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        super.getListView().setDivider(null);
        adapter = new LiveChatAdapter(getContext());
        super.getListView().setAdapter(adapter);
        super.getListView().setOnCreateContextMenuListener(contextMenuListener);

        final Button btnSend = (Button) view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        inputField = (EditText) view.findViewById(R.id.et_comments);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
                // The send button is hidden while the field is empty and shown as soon as it holds
                // any text.
                int visibility = View.VISIBLE;
                boolean bHasContent = !TextUtils.isEmpty(s);
                if (!bHasContent) {
                    visibility = View.GONE;
                }

                if (btnSend != null) {
                    btnSend.setVisibility(visibility);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Has to run after the adapter is set, because the presenter immediately calls
        // setListItems, which writes into the adapter.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter before the views go away, so later bus events no longer reach
        // this fragment.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_send) {
            sendMessageFromInput(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position identifies the long-pressed row. If no message is found there, the
        // selection is left unhandled.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MxChatMessage msg = (MxChatMessage) super.getListView().getItemAtPosition(info.position);
        if (msg == null) {
            return false;
        }

        // Dispatches on the menu item's order, not its id. Order 0 copies the text, and other
        // orders fall through to the superclass.
        switch (item.getOrder()) {
            case 0:
                ClipboardUtil.copyToClipboard(getContext(), msg.getMessage());
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void setListItems(List<ChatMessage> messages) {
        // A null or empty list leaves the adapter untouched. Otherwise notifications are turned
        // off for the batch, and one notifyDataSetChanged follows the adds.
        if (messages != null && !messages.isEmpty()) {
            adapter.setNotifyOnChange(false);
            for (ChatMessage msg : messages) {
                adapter.add((MxChatMessage) msg);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List<ChatMessage> items) {
        // Each message is cast to MxChatMessage and appended, so any other ChatMessage class would
        // throw.
        if (adapter != null && items != null) {
            for (ChatMessage msg : items) {
                adapter.add((MxChatMessage) msg);
            }
        }
    }

    @Override
    public void notifyItemUpdated(List<ChatMessage> items) {
        // The items argument is not used; every row is redrawn from the objects the adapter
        // already holds.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemRemoved(List<ChatMessage> items) {
        if (adapter != null && items != null) {
            for (ChatMessage msg : items) {
                // Each message is removed through the adapter's remove, which matches it against
                // the adapter's entries.
                adapter.remove((MxChatMessage) msg);
            }
        }
    }

    public void setOnLiveChatEventListener(OnLiveChatEventListener l) {
        eventListener = l;
    }

    public interface OnLiveChatEventListener {
        void onChatWindowClosed(View v);
    }

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MxChatMessage msg = (MxChatMessage) getListView().getItemAtPosition(info.position);

        }
    };

    /**
     * Hides the keyboard even when there is nothing to send.
     */
    private void sendMessageFromInput(View v) {
        AndroidUtils.hideSoftKeyboard(v.getContext(), v);

        Editable text = inputField.getText();
        // Only non-empty text is sent, and whitespace-only text counts as content. Clearing the
        // field afterwards fires onTextChanged, which hides the send button again.
        if (text != null && text.length() != 0) {
            if (presenter != null) {
                presenter.sendMessage(text.toString());
            }
            this.inputField.setText("");
        }
    }

}
