/*
 * Builds an Android Dialog from a layout resource (by default R.layout.alert_dialog with the
 * MXDialog theme) and fills in its title, message, buttons and custom content by finding views by
 * id inside that layout. The Dialog is created and sized in the constructor, and the setters then
 * change it directly, so any order of setter calls works and create() returns that same instance.
 * Each button a setter shows gets a ClickListenerImpl that calls the caller's listener, hides the
 * soft keyboard and dismisses the dialog.
 */
package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.AndroidUtils;

public final class BelrazoDialogBuilder {
	/**
	 * Created once in the constructor and changed in place by every setter, so repeated create()
	 * calls return the same Dialog.
	 */
	private Dialog dialog;
	
	/**
	 * The list container is hidden here because the default layout includes one that this plain
	 * alert form never uses; create() is called only to reach the Dialog that was just built.
	 */
	public BelrazoDialogBuilder(Context context) {
		this(context, R.layout.alert_dialog, R.style.MXDialog);
		Dialog dialog = (Dialog) this.create();
		dialog.findViewById(R.id.layout_listview_parent_container).setVisibility(View.GONE);
	}
	
	public BelrazoDialogBuilder(Context context, int dlgResId) {
		this(context, dlgResId, R.style.MXDialog);
	}
	
	/**
	 * The content view must be set before setDialogWidth runs, because that method edits the
	 * window attributes of the dialog built here.
	 */
	public BelrazoDialogBuilder(Context context, int layoutResId, int theme) {
		dialog = new Dialog(context, theme);
		dialog.setContentView(layoutResId);
		this.setDialogWidth(context);
	}
	
	public void setDialogWidth(Context context) {
		// set the default width of the dialog for the custom layout
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  
		// The dimension resource is converted to whole pixels for the current screen density, so
		// the dialog keeps the same physical width on different devices.
		int width = context.getResources().getDimensionPixelSize(R.dimen.alter_dialog_width);  
		lp.width = width;  
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Any button id without a matching Button in the layout fails on the cast or the null view;
	 * the button starts hidden in the layout and becomes visible only once it has been configured
	 * here.
	 */
	private void setButton(int textResId,
			final DialogInterface.OnClickListener listener, int buttonResId, int buttonId) {
		View view = dialog.findViewById(buttonResId);
		((Button) view).setText(textResId);
		view.setOnClickListener(new ClickListenerImpl(listener, buttonId));
		view.setVisibility(View.VISIBLE);
	}
	
	public void enableButton(int buttonResId, boolean enabled)
	{
	    View view = dialog.findViewById(buttonResId);
	    view.setEnabled(enabled);
	}
	
	public Dialog create() {
		return dialog;
	}

	public BelrazoDialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}
	
	public BelrazoDialogBuilder setCanceledOnTouchOutside(boolean canceldOnTouchOutside) {
		dialog.setCanceledOnTouchOutside(canceldOnTouchOutside);
		return this;
	}

	/**
	 * A resource id of 0 means no message, so the message view is hidden instead of being given
	 * text.
	 */
	public BelrazoDialogBuilder setMessage(int msgResId) {
		View view = dialog.findViewById(R.id.message);
		if (msgResId != 0) {
			((TextView) view).setText(msgResId);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		return this;
	}
	
	public BelrazoDialogBuilder setMessage(CharSequence message) {
		View view = dialog.findViewById(R.id.message);
		if (!TextUtils.isEmpty(message)) {
			((TextView) view).setText(message);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		return this;
	}
	
	public BelrazoDialogBuilder setNegativeButton(int textResId,
			final DialogInterface.OnClickListener listener) {
		this.setButton(textResId, listener, R.id.btn_negative, DialogInterface.BUTTON_NEGATIVE);
		return this;
	}
	
	public BelrazoDialogBuilder hideNegativeButton() {
		View view = dialog.findViewById(R.id.btn_negative);
		view.setVisibility(View.GONE);
		return this;
	}

	public BelrazoDialogBuilder setNeutralButton(int textResId,
			final DialogInterface.OnClickListener listener) {
		this.setButton(textResId, listener, R.id.btn_neutral, DialogInterface.BUTTON_NEUTRAL);
		return this;
	}
	
	public BelrazoDialogBuilder setPositiveButton(int textResId,
			final DialogInterface.OnClickListener listener) {
		this.setButton(textResId, listener, R.id.btn_positive, DialogInterface.BUTTON_POSITIVE);
		return this;
	}
	
	public BelrazoDialogBuilder setPositiveButtonEnabled(int textResId,
			final DialogInterface.OnClickListener listener) {
		this.setButton(textResId, listener, R.id.btn_positive, DialogInterface.BUTTON_POSITIVE);
		return this;
	}

	/**
	 * An id of 0 hides the whole header bar and leaves the title view unchanged, so the
	 * CharSequence overload with null or "" has the same effect.
	 */
	public BelrazoDialogBuilder setTitle(int titleResId) {
		View v = dialog.findViewById(R.id.alertTitle);
		View vHeader = dialog.findViewById(R.id.layout_bar_header);
		if(titleResId == 0) {
			vHeader.setVisibility(View.GONE);
		} else {
			vHeader.setVisibility(View.VISIBLE);
			((TextView) v).setText(titleResId);
			v.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	public BelrazoDialogBuilder setTitle(CharSequence title) {
		View v = dialog.findViewById(R.id.alertTitle);
		View vHeader = dialog.findViewById(R.id.layout_bar_header);
		if(title == null || title.length() == 0) {
			vHeader.setVisibility(View.GONE);
		} else {
			vHeader.setVisibility(View.VISIBLE);
			((TextView) v).setText(title);
			v.setVisibility(View.VISIBLE);
		}
		return this;
	}

	/**
	 * Each call adds another child to the holder and removes none, so calling it twice stacks two
	 * views; a view that already has a parent makes addView throw IllegalStateException.
	 */
	public BelrazoDialogBuilder setCustomView(View view) {
		ViewGroup vg = (ViewGroup) dialog.findViewById(R.id.customViewHolder);
		vg.addView(view);
		vg.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Connects a view click to the DialogInterface listener shape by passing the outer dialog and
	 * the BUTTON_* constant chosen in setButton.
	 */
	public class ClickListenerImpl implements View.OnClickListener {
		private DialogInterface.OnClickListener listener;
		private int buttonId;

		public ClickListenerImpl(
				DialogInterface.OnClickListener listener, int id) {
			this.listener = listener;
			this.buttonId = id;
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onClick(dialog, buttonId);
			}
			
			// Runs after the listener and whether or not one was given, so a button with a null
			// listener still closes the dialog, and no listener can keep the dialog open.
			AndroidUtils.hideSoftKeyboard(v.getContext(), v);
			
			dialog.dismiss();
		}
	};
}
