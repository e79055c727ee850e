package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.base.MXFragment;

/**
 * Picks the kind of a new audio bubble: one of the speech bubbles, text tags or voice tags. The
 * pick opens the bubble or tag editor in its place, which returns the "BubbleTagData" result.
 */
public class BubblesFragment extends MXFragment implements AdapterView.OnItemClickListener {

    /**
     * The grid lists the bubbles, then the text tags, then the voice tags; the counts come from
     * the first row of each editor's image arrays.
     */
    private static final int BUBBLE_COUNT = BubblesEditFragment.VOICE_BUBBLE_IMAGE_ARRAY[0].length;
    private static final int TAG_COUNT = TagsEditFragment.TEXT_TAG_RES_ARRAY[0].length;

    private BubbleTagData mBubbleTagData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBubbleTagData = getArguments().getParcelable(BubbleTagData.KEY);
        }
        // With no arguments, or none stored under the key, a fresh BubbleTagData(true) is edited.
        if (mBubbleTagData == null) {
            mBubbleTagData = new BubbleTagData(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        grid.setAdapter(new TypesAdapter());
        grid.setOnItemClickListener(this);
        return grid;
    }

    /**
     * Example with 4 bubbles and 3 tags: positions 0-3 are bubbles, 4-6 text tags 0-2, 7-9 voice
     * tags 0-2.
     */
    private static int getImage(int position) {
        if (position < BUBBLE_COUNT) {
            return BubblesEditFragment.VOICE_BUBBLE_IMAGE_ARRAY[0][position];
        } else if (position < BUBBLE_COUNT + TAG_COUNT) {
            return TagsEditFragment.TEXT_TAG_RES_ARRAY[0][position - BUBBLE_COUNT];
        }
        return TagsEditFragment.VOICE_TAG_RES_ARRAY[0][position - BUBBLE_COUNT - TAG_COUNT];
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The instance from the arguments is changed in place and handed on to the editor.
        BubbleTagData data = mBubbleTagData;
        Fragment editor;
        if (position < BUBBLE_COUNT) {
            data.mIsBubble = true;
            data.mIsVoice = false;
            data.mResIndex = position;
            editor = new BubblesEditFragment();
        } else {
            data.mIsBubble = false;
            // Voice tags follow the text tags, so mod TAG_COUNT gives the same index in either.
            // With 4 bubbles and 3 tags, position 8 gives (8-4)%3 = 1.
            data.mIsVoice = position >= BUBBLE_COUNT + TAG_COUNT;
            data.mResIndex = (position - BUBBLE_COUNT) % TAG_COUNT;
            editor = new TagsEditFragment();
        }
        Bundle args = new Bundle();
        args.putParcelable(BubbleTagData.KEY, data);
        editor.setArguments(args);
        // The editor takes this fragment's place in the container that holds this grid.
        int containerId = ((View) getView().getParent()).getId();
        getFragmentManager().beginTransaction().replace(containerId, editor).commit();
    }

    private class TypesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Voice tags are counted as TAG_COUNT too, so VOICE_TAG_RES_ARRAY[0] must hold at
            // least TAG_COUNT images.
            return BUBBLE_COUNT + TAG_COUNT * 2;
        }

        @Override
        public Object getItem(int position) {
            return getImage(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled ImageView when one is given.
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            // 96dp square tiles; for example 192 px at density 2.
            int size = (int) (96 * parent.getResources().getDisplayMetrics().density);
            image.setLayoutParams(new GridView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageResource(getImage(position));
            return image;
        }
    }
}
