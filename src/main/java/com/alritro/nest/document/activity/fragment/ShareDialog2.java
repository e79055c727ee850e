/*
 * Bottom-sheet dialog with three options: share to contacts, more sharing, and cancel. Each choice
 * is reported to a MulClick callback and then closes the dialog. The callback must be set with
 * setMulClick before the user taps, because onClick calls it without a null check.
 */
package com.alritro.nest.document.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.alritro.park.R;

/**
 * 
 * 选择分享到联系人或者更多分享
 * 
 *
 */
public class ShareDialog2 extends Dialog implements View.OnClickListener {
	

	private TextView contact;
	private TextView more;
	private TextView cancel;

	public ShareDialog2(Context context, int resource) {
		super(context, resource);
		setCancelable(true);
		setContentView(R.layout.dialog_document_share2);
		contact = (TextView) findViewById(R.id.dialog_document_share_contact);
		more = (TextView) findViewById(R.id.dialog_document_share_more);
		cancel = (TextView) findViewById(R.id.dialog_document_share_cancel);
		contact.setOnClickListener(this);
		more.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// The dialog fills the whole window, and the style gives its bottom enter and exit
		// animation.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setWindowAnimations(R.style.dialog_bottom_enterandout);
	}

	public ShareDialog2(Context context) {
		// Uses dialog_style as the theme.
		this(context, R.style.dialog_style);
	}
	
	
	private MulClick mMulClick;
	public interface MulClick {
		void contact();

		void more();
		
		void cancel();
	}
	

	public void setMulClick(MulClick m) {
		mMulClick = m;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_document_share_contact://分享到联系人
			// The callback runs before cancel(), so it runs while the dialog is still showing.
			mMulClick.contact();
			cancel();
			break;
		case R.id.dialog_document_share_more://更多分享
			mMulClick.more();
			cancel();
			break;
		case R.id.dialog_document_share_cancel://返回
			mMulClick.cancel();
			cancel();
		default:
			break;
		}
	}

}
