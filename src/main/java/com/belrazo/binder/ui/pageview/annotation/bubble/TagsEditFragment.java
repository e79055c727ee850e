/*
 * Edits a voice tag or a text tag passed in as a BubbleTagData under the "BubbleTagData" argument.
 * The tag type is picked from a ViewPager of five single-image pages, one per type, which
 * BubbleTypesPagerAdapter builds from BubbleTypeItem entries. The left and right buttons flip the
 * side of every entry and notify the adapter. Its getItemPosition then makes the pager rebuild
 * each page whose side no longer matches, drawing from the other row of the drawable tables. On
 * confirm, the type is read from the page the pager last made primary, and a new BubbleTagData is
 * returned in the activity result. Its drawable comes from VOICE_TAG_RES_ARRAY or
 * TEXT_TAG_RES_ARRAY, with the row set by the flip state.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagsEditFragment extends AbsVoiceEditFragment implements View.OnClickListener {
    private static Logger logger = LoggerFactory.getLogger(TagsEditFragment.class);

    // Row 0: left-facing tags, row 1: right-facing (flipped) tags
    public static final int VOICE_TAG_RES_ARRAY[][] = {
            {R.drawable.voice_tag_voice, R.drawable.good_tag_voice, R.drawable.warning_tag_voice, R.drawable.question_tag_voice,
            R.drawable.like_tag_voice}, {R.drawable.voice_tag_voice_right, R.drawable.good_tag_voice_right, R.drawable.warning_tag_voice_right,
            R.drawable.question_tag_voice_right, R.drawable.like_tag_voice_right}
    };

    /**
     * Same layout as VOICE_TAG_RES_ARRAY: row 0 faces left, row 1 is flipped, and each row has
     * five types in pager order.
     */
    public static final int TEXT_TAG_RES_ARRAY[][] = {
            {R.drawable.text_tag_text, R.drawable.good_tag_text, R.drawable.warning_tag_text, R.drawable.question_tag_text,
            R.drawable.like_tag_text}, {R.drawable.text_tag_text_right, R.drawable.good_tag_text_right, R.drawable.warning_tag_text_right,
            R.drawable.question_tag_text_right, R.drawable.like_tag_text_right}
    };

    private boolean isVoiceTag = false;
    private int resIndex = 0;
    /**
     * True selects row 1 of the drawable tables; it is kept in step by setBubbleSide.
     */
    private boolean isFlipped = false;
    private String textString;

    private ViewPager bubblePager;
    private BubbleTypesPagerAdapter pagerAdapter;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private FrameLayout bubbleTypesLayout;
    private ResizeLinearLayout rootLayout;

    private View rootView;

    @Override
    protected int getTitle() {
        // Depends on isVoiceTag, so it gives the voice title only after onCreate has read the
        // arguments.
        return isVoiceTag ? R.string.Voice_Tag : R.string.Text_Tag;
    }

    @Override
    protected void onKeyboardShown() {
        mTextPanel.setVisibility(View.VISIBLE);
        if (bubbleTypesLayout != null) {
            bubbleTypesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onKeyBoardHidden() {
        mTextPanel.setVisibility(View.GONE);
        if (bubbleTypesLayout != null) {
            bubbleTypesLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (getArguments() != null) {
            mBubbleTagData = getArguments().getParcelable("BubbleTagData");
            isVoiceTag = mBubbleTagData.mIsVoice;
            resIndex = mBubbleTagData.mResIndex;
            isFlipped = mBubbleTagData.mIsFlip;
            if (isVoiceTag) {
                mAudioFilePath = mBubbleTagData.mVoicePath;
            } else {
                textString = mBubbleTagData.mTextString;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tag_edit, container, false);
        rootLayout = (ResizeLinearLayout) rootView.findViewById(R.id.rll_root);
        if (rootLayout != null) {
            rootLayout.setOnResizeListener(this);
        }
        bubbleTypesLayout = (FrameLayout) rootView.findViewById(R.id.fl_bubble_types);
        mAudioRecPanel = (AudioRecorderPanel) rootView.findViewById(R.id.audio_rec_panel);
        if (mAudioRecPanel != null) {
            mAudioRecPanel.setOnEventListener(this);
            // The recorder panel appears only for voice tags, and the text field is hidden for
            // them just below, so each tag kind shows exactly one input.
            mAudioRecPanel.setVisibility(isVoiceTag ? View.VISIBLE : View.GONE);
        }
        bubblePager = (ViewPager) rootView.findViewById(R.id.pager);
        mEdtText = (OutlinedEditText) rootView.findViewById(R.id.edt_tag_text);
        if (mEdtText != null && isVoiceTag) {
            mEdtText.setVisibility(View.GONE);
        }
        mTextPanel = (TextStyleSelectView) rootView.findViewById(R.id.textPanel);
        mTextPanel.setListener(this);
        return rootView;
    }


    @Override

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = (ImageButton) view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }
        rightButton = (ImageButton) view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }

        // Entry i gets typeIndex i; getItemPosition relies on this by using a page's type index as
        // its list position.
        ArrayList<BubbleTypeItem> items = new ArrayList<BubbleTypeItem>();
        items.add(new BubbleTypeItem(0, false));
        items.add(new BubbleTypeItem(1, false));
        items.add(new BubbleTypeItem(2, false));
        items.add(new BubbleTypeItem(3, false));
        items.add(new BubbleTypeItem(4, false));
        pagerAdapter = new BubbleTypesPagerAdapter(getFragmentManager());
        pagerAdapter.setItems(items);
        bubblePager.setAdapter(pagerAdapter);
        // Restores the stored type as the visible page, so resIndex must be between 0 and 4.
        bubblePager.setCurrentItem(resIndex);
        // Applies the stored side to every entry before editing; for example, mIsFlip true leads
        // to showRightTypes, which sets isLeft false on all entries so the pages use row 1.
        if (isFlipped) {
            showRightTypes();
        } else {
            showLeftTypes();
        }

        // Voice tags restore the recorder state, while text tags restore the text only when some
        // was stored.
        if (isVoiceTag) {
            initAudioStatus();
        } else if (textString != null) {
            mEdtText.setText(textString);
        }

        refreshUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEdtText != null) {
            mEdtText.requestFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(mEdtText,0);
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            cancelEdit();
        } else if (id == R.id.btn_right_text) {
            confirmEdit();
        } else if (id == R.id.btn_left) {
            showLeftTypes();
        } else if (id == R.id.btn_right) {
            showRightTypes();
        }
    }

    private void cancelEdit() {
        dismiss();
        releaseAudioPlayer();
    }

    private void confirmEdit() {
        // A voice tag with no recording is refused and the editor stays open, so the caller never
        // gets a voice tag without a path.
        if (isVoiceTag && mAudioFilePath == null) {
            logger.warn("onTextEditDone, don't have voice");
            return;
        }

        releaseAudioPlayer();

        BubbleTagData newBubbleTagData = new BubbleTagData(false);
        // The page comes from setPrimaryItem, which the pager calls for the page it is showing;
        // the type therefore follows the user's last swipe rather than the resIndex field.
        MXBubbleTypeFragment selFragment = (MXBubbleTypeFragment) pagerAdapter.getPrimaryItem();
        int typeIndex = selFragment.getTypeIndex();

        newBubbleTagData.mIsFlip = isFlipped;
        newBubbleTagData.mIsVoice = isVoiceTag;
        newBubbleTagData.mResIndex = typeIndex;
        newBubbleTagData.mIsFontBold = mBubbleTagData.mIsFontBold;
        newBubbleTagData.mIsFontItalic = mBubbleTagData.mIsFontItalic;
        newBubbleTagData.mFontSize = mBubbleTagData.mFontSize;
        newBubbleTagData.mFontColor = mBubbleTagData.mFontColor;
        newBubbleTagData.mOutlineColor = mBubbleTagData.mOutlineColor;
        newBubbleTagData.mFontName = mBubbleTagData.mFontName;
        newBubbleTagData.mAlign = mBubbleTagData.mAlign;
        if (!isVoiceTag) {
            newBubbleTagData.mTextString = mEdtText.getText().toString();
            // For example, a flipped text tag on page 2 gets TEXT_TAG_RES_ARRAY[1][2], which is
            // warning_tag_text_right.
            newBubbleTagData.mResId = TEXT_TAG_RES_ARRAY[isFlipped ? 1 : 0][typeIndex];
        } else {
            newBubbleTagData.mResId = VOICE_TAG_RES_ARRAY[isFlipped ? 1 : 0][typeIndex];
            newBubbleTagData.mVoicePath = mAudioFilePath;
        }

        Intent intent = new Intent();
        intent.putExtra("BubbleTagData", newBubbleTagData);
        getActivity().setResult(Activity.RESULT_OK, intent);

        dismiss();
    }

    protected void dismiss() {
        getActivity().finish();
    }

    private void showLeftTypes() {
        // The selected state goes to the button for the side not being shown: showing left marks
        // the right button, and showRightTypes does the reverse.
        leftButton.setSelected(false);
        rightButton.setSelected(true);
        setBubbleSide(true);
    }

    private void showRightTypes() {
        leftButton.setSelected(true);
        rightButton.setSelected(false);
        setBubbleSide(false);
    }

    /**
     * Does nothing, not even update isFlipped, until the adapter has items. Otherwise it sets the
     * side on every entry and notifies the adapter so live pages are checked again through
     * getItemPosition.
     */
    private void setBubbleSide(boolean isLeft) {
        List<BubbleTypeItem> items = pagerAdapter.getItems();
        if (items != null) {
            isFlipped = !isLeft;
            for (BubbleTypeItem item : pagerAdapter.getItems()) {
                item.isLeft = isLeft;
            }
            pagerAdapter.updateItems();
        }
    }

    /**
     * Entries are changed in place by setBubbleSide; the adapter holds the same list, not a copy.
     */
    private class BubbleTypeItem {
        public boolean isLeft;
        public int typeIndex;

        public BubbleTypeItem(int index, boolean left) {
            typeIndex = index;
            isLeft = left;
        }
    }

    /**
     * Static so the fragment manager can recreate it. All of its state comes from the arguments
     * written by newFragment.
     */
    public static class MXBubbleTypeFragment extends Fragment {
        private boolean left;
        private int typeIndex;
        private boolean isVoiceTag;
        private ImageView imageView = null;
        public boolean isLeft() {
            return this.left;
        }

        public int getTypeIndex() {
            return typeIndex;
        }

        private void readArguments() {
            Bundle bundle = getArguments();
            if (bundle != null) {
                typeIndex = bundle.getInt("BUBBLE_TYPE_INDEX");
                left = bundle.getBoolean("BUBBLE_TYPE_IS_LEFT");
                isVoiceTag = bundle.getBoolean("FRAGMENT_TYPE");
            }
        }

        private void applyBubbleImage(int bubbleTypeIndex, boolean isLeft) {
            int imageIndex = isLeft ? 0 : 1;
            // Row 0 is used for left and row 1 for right, and the text table replaces the voice
            // one for text tags; for example, type 4 on the right as a text tag gives
            // like_tag_text_right.
            int resId = VOICE_TAG_RES_ARRAY[imageIndex][bubbleTypeIndex];
            if (!isVoiceTag) {
                resId = TEXT_TAG_RES_ARRAY[imageIndex][bubbleTypeIndex];
            }
            imageView.setImageResource(resId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            imageView = new ImageView(getActivity());
            return imageView;
        }

        @Override
        public void onViewCreated(View rootView, Bundle savedInstanceState) {
            super.onViewCreated(rootView, savedInstanceState);
            // Arguments are read only here, so isLeft() and getTypeIndex() return false and 0
            // until the view has been created.
            if (imageView != null) {
                readArguments();
                applyBubbleImage(typeIndex, left);
            }
        }
    }

    /**
     * An inner class, so getItem can read the enclosing fragment's isVoiceTag when building pages.
     */
    public class BubbleTypesPagerAdapter extends FragmentStatePagerAdapter {
        List<BubbleTypeItem> items = null;
        Fragment primaryItem;

        public BubbleTypesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setItems(List<BubbleTypeItem> list) {
            items = list;
        }

        public void updateItems() {
            notifyDataSetChanged();
        }

        public List<BubbleTypeItem> getItems() {
            return items;
        }

        @Override
        public Fragment getItem(int position) {
            BubbleTypeItem item = items.get(position);
            // Each call builds a new page from the entry's current side, which is how a flip
            // reaches pages the pager recreates.
            MXBubbleTypeFragment fragment = newFragment(item.typeIndex, item.isLeft, isVoiceTag);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {

            // Pages whose side no longer matches their item are recreated
            if (items != null) {
                MXBubbleTypeFragment fragment = (MXBubbleTypeFragment) object;
                // Returning POSITION_UNCHANGED keeps a page whose side still matches its entry.
                // Any other page is reported as POSITION_NONE, so the pager destroys it and calls
                // getItem again.
                BubbleTypeItem typeItem = items.get(fragment.getTypeIndex());
                if (fragment.isLeft() == typeItem.isLeft) {
                    return POSITION_UNCHANGED;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Only records the page, without calling the superclass; getPrimaryItem hands it to
            // confirmEdit.
            primaryItem = (Fragment) object;
        }

        public Fragment getPrimaryItem() {
            return primaryItem;
        }

        public MXBubbleTypeFragment newFragment(int index, boolean isLeft, boolean isVoiceTag) {
            logger.debug("newInstance mIndex=" + index + " mIsLeft=" + isLeft);
            MXBubbleTypeFragment fragment = new MXBubbleTypeFragment();
            Bundle args = new Bundle();
            // The keys must match those read in readArguments, or the page falls back to type 0 on
            // the right side as a voice tag.
            args.putBoolean("BUBBLE_TYPE_IS_LEFT", isLeft);
            args.putInt("BUBBLE_TYPE_INDEX", index);
            args.putBoolean("FRAGMENT_TYPE", isVoiceTag);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
