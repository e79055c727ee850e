/*
 * Input row made of an EditText between minus and plus icons. init inflates item_edittext, looks
 * up the three views and adds the row as this layout's only child, at full width and content
 * height. Text, focus, enabled state and error color are all passed on to the inner EditText.
 * Callers attach their own click listeners to the two icons.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alritro.park.R;

/**
 * 个人信息输入框
 */
public class PersonalInfoEditText extends LinearLayout {
	private Context mContext;
	
	/**
	 * Set only by the two-argument constructor; otherwise null, which TextView shows as empty
	 * text.
	 */
	private String mText;
	
	private View mView;
	
	private ImageView mMinus;
	
	private ImageView mPlus;
	
	private EditText mEdittext;

	private boolean tag;
	public PersonalInfoEditText(Context context, String text) {
		super(context);
		mContext = context;
		mText = text;
		init();
		
	}

	public PersonalInfoEditText(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PersonalInfoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init() {
		// Inflated with no parent, so the XML root's layout params are dropped and addView below
		// supplies them.
		mView = LayoutInflater.from(mContext).inflate(R.layout.item_edittext, null);
		mMinus = (ImageView) mView.findViewById(R.id.item_edittext_minus);
		mPlus = (ImageView) mView.findViewById(R.id.item_edittext_plus);
		mEdittext = (EditText) mView.findViewById(R.id.item_edittext_edittext);
		
		// Runs after the constructor has stored mText, so the initial text shows straight away.
		mEdittext.setText(mText);
        mEdittext.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// Full parent width and content height for the inflated row.
		addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public void setText(String text) {
		mEdittext.setText(text);
	}
	
	/**
	 * Requests focus for the inner EditText, not for this layout.
	 */
	public void setFouce() {
		mEdittext.requestFocus();
	}
	
	public boolean getFocus() {
		return mEdittext.hasFocus();
	}

	public void setmMinusHidden(boolean tag) {
		this.tag = tag;
	}
	
	/**
	 * A disabled EditText can't be edited or focused, but its text still shows.
	 */
	public void setEditable(boolean editable) {
		mEdittext.setEnabled(editable);
				
	}
	
	public void setOnMinusListener(OnClickListener listener) {
		mMinus.setOnClickListener(listener);
	}
	
	public void setOnPlusListener(OnClickListener listener) {
		mPlus.setOnClickListener(listener);
	}
	public String getText() {
		return mEdittext.getText().toString();
	}
	
	/**
	 * true turns the text red; false restores a dark gray of RGB(74, 74, 74).
	 */
	public void setContentError(boolean tag){
	    	if(tag){
	    		mEdittext.setTextColor(ColorStateList.valueOf(Color.RED));
	    	}else{
	    		mEdittext.setTextColor(ColorStateList.valueOf(Color.rgb(74, 74, 74)));
	    	}
	    }
}
