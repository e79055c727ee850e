/*
 * Shows a rename dialog with one text field prefilled with the given text, a clear button, and
 * confirm and cancel buttons. A TextWatcher shows the clear button only while the trimmed text is
 * non-empty and cuts longer input back to TEXT_MAX characters. Confirm passes the field's text to
 * OnFinishListener and closes the dialog only when the listener returns true; cancel always closes
 * it.
 */
package com.alritro.nest.document.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alritro.park.R;

/**
 * 文件(夹)重命名
 */
public class DialogRename extends Dialog implements View.OnClickListener {
    /** 清除按钮 */
    private Button button_clear;
    
    private String mInputText;
    
    private EditText mFolderName;

    private OnFinishListener mListener;
    /**
     * Returning false from onFinish keeps the dialog open with the typed text intact.
     */
    public interface OnFinishListener {
        // 确定回调机制
        public boolean onFinish(String content);
    }

    /** 最大长度 */
    private int TEXT_MAX = 20;
    
    private Context mContext;
    
    private TextWatcher watcher = new TextWatcher() {
        private int editStart = 0;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // editStart is never changed from 0, so dif below is just the trimmed length. For
            // example, 25 typed characters with no surrounding spaces give dif 25, which is over
            // 20, so indexes 20 to 25 are deleted and 20 characters remain.
            editEnd = mFolderName.getText().toString().trim().length();
            // The watcher removes itself while it edits s, so the delete does not fire
            // afterTextChanged again. It is added back at the end.
            mFolderName.removeTextChangedListener(watcher);
            // 如果字数超过最大值，则刷新EditText的显示内容为之前的正确的内容
            int dif = editEnd - editStart;
            if (dif > 0) {
                button_clear.setVisibility(View.VISIBLE);
                if (dif > TEXT_MAX) {
                    s.delete(TEXT_MAX, editEnd);
                }
            } else {
                // Empty or whitespace-only text hides the clear button.
                button_clear.setVisibility(View.GONE);
            }
            mFolderName.addTextChangedListener(watcher);
        }
    };
    
    /**
     * 
     * @param text
     *            对话框内容
     * 
     * @param listener
     *            对话框选项点击事件
     */
    public DialogRename(Context context, String text,
            OnFinishListener listener) {
        super(context,R.style.DialogRename);
        mListener = listener;
        mInputText = text;
        mContext = context;
        initView();
    }
    
    private void initView() {
        View mView = getLayoutInflater().inflate(R.layout.dialog_document_rename, null);
        setContentView(mView);
        mFolderName = (EditText) mView.findViewById(com.cjj.R.id.text);
        mFolderName.setText(mInputText);
        // The watcher is added after setText, so the prefilled text does not run it. The check at
        // the end of this method sets the clear button's first state instead.
        mFolderName.addTextChangedListener(watcher);
        button_clear = (Button) mView.findViewById(R.id.button_clear);
        button_clear.setOnClickListener(this);
        mView.findViewById(R.id.confirm).setOnClickListener(this);
        mView.findViewById(R.id.cancel).setOnClickListener(this);
        if (!TextUtils.isEmpty(mInputText)) {
            button_clear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_clear:
            mFolderName.setText("");
            button_clear.setVisibility(View.GONE);
            break;
        case R.id.confirm:
            mInputText = mFolderName.getText().toString();
            // The raw, untrimmed text is passed on, and mListener must not be null here.
            if (mListener.onFinish(mInputText)) {
                dismiss();
            }
            break;
        case R.id.cancel:
            dismiss();
            break;
        }

    }
    
    

}
