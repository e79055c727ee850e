/*
 * Builds a titled dialog with one prefilled text field, a clear button, and confirm and cancel
 * buttons, all wired in initView from the constructor. A TextWatcher shows the clear button only
 * while the trimmed input is non-empty and truncates input to TEXT_MAX characters. Confirm hands
 * the field's text to OnFinishListener and dismisses only on a true result; cancel always
 * dismisses.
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
import android.widget.TextView;

import com.alritro.park.R;

public class TextInputDialog extends Dialog {
	// 标题
	private TextView title;
	private String mTitle;
	// 信息
	private String mMsg;
	// 确定按钮以及文本
	private TextView confirm;
	private String mConfirm;
	// 取消按钮以及文本
	private TextView cancel;
	private String mCancel;

	private String mInputText;

	private View mView;
	private EditText mFolderName;

	private OnFinishListener mListener;

	/**
	 * A false return from onFinish lets the caller reject the input and keep the dialog showing.
	 */
	public interface OnFinishListener {
		// 确定回调机制
		public boolean onFinish(String content);
	}

	/** 清除按钮 */
	private Button button_clear;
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
			// Because editStart stays 0, dif equals the trimmed length. For example, 22 characters
			// with no surrounding spaces give dif 22, which is over 20, so s.delete(20, 22) drops
			// the last two.
			editEnd = mFolderName.getText().toString().trim().length();
			// Detaching first stops the delete from calling afterTextChanged again. The watcher is
			// reattached at the end.
			mFolderName.removeTextChangedListener(watcher);
			// 如果字数超过最大值，则刷新EditText的显示内容为之前的正确的内容
			int dif = editEnd - editStart;
			if (dif > 0) {
				button_clear.setVisibility(View.VISIBLE);
				if (dif > TEXT_MAX) {
					s.delete(TEXT_MAX, editEnd);
				}
			} else {
				button_clear.setVisibility(View.GONE);
			}
			mFolderName.addTextChangedListener(watcher);
		}
	};

	/**
	 * 
	 * @param title
	 *            对话框标题
	 * @param msg
	 *            提示内容
	 * @param text
	 *            对话框内容
	 * 
	 * @param listener
	 *            对话框选项点击事件
	 */
	public TextInputDialog(Context context, String title, String msg,
			String text, OnFinishListener listener) {
		super(context, R.style.dialog);
		mTitle = title;
		mMsg = msg;
		mListener = listener;
		mInputText = text;
		mContext = context;
		initView();
	}

	private void initView() {
		// 初始化对话框界面
		mView = getLayoutInflater().inflate(R.layout.dialog_text_input, null);
		setContentView(mView);
		// 设置标题
		title = (TextView) mView.findViewById(com.cjj.R.id.title);
		title.setText(mTitle);
		mFolderName = (EditText) mView.findViewById(com.cjj.R.id.text);
		mFolderName.setText(mInputText);
		// The watcher is registered after the initial setText, so the prefill does not run it. The
		// isEmpty check below sets the clear button's first state.
		mFolderName.addTextChangedListener(watcher);
		button_clear = (Button) mView.findViewById(R.id.button_clear);
		button_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also runs the watcher, which likewise hides the button.
				mFolderName.setText("");
				button_clear.setVisibility(View.GONE);
			}
		});
		confirm = (TextView) mView.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputText = mFolderName.getText().toString();
				// The listener must be non-null. It receives the text as typed, without trimming.
				if (mListener.onFinish(mInputText)) {
					dismiss();
				}
			}
		});
		// 设置取消按钮
		cancel = (TextView) mView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		if (!TextUtils.isEmpty(mInputText)) {
			button_clear.setVisibility(View.VISIBLE);
		}
	}
}
