/*
 * Builds the vertical list of shelves, each row showing a title, a horizontally scrolling list of
 * binders and, for category shelves, an arrow and an add-binders link. bindView hands each
 * ShelfInfo to ShelfViewHolder.bind. That method creates a fresh ShelfUserBinderAdapter set to the
 * shelf's type, fills and sorts it, and wires item clicks to open a binder and long presses to
 * offer a set-category entry. The arrow and link carry the shelf's object as their tag, and
 * onClick reads that tag back to open the category add-binders screen.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.category.SelectCategoryFragment;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ShelfInfo;
import com.belrazo.binder.ui.vo.UserCategoryVO;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.Comparator;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShelfViewAdapter extends EnhancedArrayAdapter<ShelfInfo> implements View.OnClickListener {

	/**
	 * Only one row layout exists, so getItemViewType always answers ITEM_TYPE_NORMAL and every
	 * recycled row matches.
	 */
	private static final int ITEM_VIEW_TYPE_COUNT = 1;

	/**
	 * Item id of the set-category entry added to the binder context menu in ShelfViewHolder.bind.
	 */
	public static final int SHELF_ITEM_SET_CATEGORY = 0;
	
	private Comparator<ShelfInfo> sortComparator = new Comparator<ShelfInfo>() {
		@Override
		public int compare(ShelfInfo lhs, ShelfInfo rhs) {
			return compareByType(lhs, rhs);
		}

		public int compareByType(ShelfInfo cell1, ShelfInfo cell2) {
			int type1 = cell1.getType();
			int type2 = cell2.getType();
			// Shelves sort by descending type: types 3 and 1 compare as -1, which puts the type 3
			// shelf first.
			if (type1 < type2) {
				return 1;
			} else if (type1 > type2) {
				return -1;
			} else {
				return 0;
			}
		}
	};
	
	private static Logger logger = LoggerFactory.getLogger(ShelfViewAdapter.class);
	
	public static final int ITEM_TYPE_NORMAL = 0;
	
	private Context context;

    public ShelfViewAdapter(Context context) {
        super(context);
        this.context = context;
    }

	@Override
	public int getViewTypeCount() {
		return ITEM_VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return ITEM_TYPE_NORMAL;
	}
	
	@Override
	protected void bindView(View view, Context context, int position) {
		logger.debug("bindView(), position = {}", position);
		ShelfInfo cell = getItem(position);
        int itemViewType = getItemViewType(position);
        
        ShelfViewHolder holder = (ShelfViewHolder) view.getTag();
		
		switch (itemViewType) {
		case ITEM_TYPE_NORMAL:
			holder.bind(context,cell,position);
			break;
		}

		// Listeners are attached on every bind, even when the views are hidden. onClick relies on
		// the tags set in bind to know which category was tapped.
		holder.arrow.setOnClickListener(this);
		holder.more.setOnClickListener(this);

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent, int viewType) {
		logger.debug("newView(), position = {}", position);

		ShelfViewHolder holder = new ShelfViewHolder();

		View view = null;

        int itemViewType = getItemViewType(position);
        switch (itemViewType) {

		case ITEM_TYPE_NORMAL:
			view = LayoutInflater.from(context).inflate(R.layout.row_shelf_item, null);
			holder.title = (TextView) view.findViewById(R.id.tv_shelf_item_title);
			holder.bindersList = (HListView) view.findViewById(R.id.lv_shelf_item_binders_list);
			holder.more = (TextView) view.findViewById(R.id.tv_shelf_item_more);
			holder.arrow = (ImageView) view.findViewById(R.id.iv_shelf_item_arrow);
			break;
		}

    	ImageRecycler.addAdapterView(this,view);
    	view.setTag(holder);
    	
    	return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_shelf_item_arrow:
			case R.id.tv_shelf_item_more:{
				// The tag is the shelf object set in bind, cast to UserCategory. For shelves of
				// other types the arrow and link are hidden, so they are not clicked.
				UserCategory category = (UserCategory)(v.getTag());

				new SelectCategoryFragment();
				Bundle arg = new Bundle();
				// Without a category, the screen opens with an empty argument bundle.
				if(category != null) {
					UserCategoryVO userCategoryVO = new UserCategoryVO();
					userCategoryVO.copyFrom(category);
					arg.putParcelable("UserCategoryVO", Parcels.wrap(userCategoryVO));
				}
				// Category add screen is opened with the current context and the activity from
				// Navigator.getActivity(Navigator.STACK_ACTIVITY).
				UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY), CategoryAddBindersFragment.class.getName(), arg, "category_add_binders_fragment");
			}
			break;
		}
	}

	private class ShelfViewHolder {
		public TextView title;
		public ImageView arrow;
		public HListView bindersList;
		public TextView more;

		private ShelfUserBinderAdapter bindersAdapter = null;

		public void bind(Context context, ShelfInfo cell, int position){
			title.setText(cell.getTitle());
			more.setText(ApplicationDelegate.getString(R.string.add_binders));

			// A new inner adapter is built on every bind, so the horizontal list reflects the
			// current ShelfInfo rather than a recycled row's data. Its type is set before the list
			// is attached so that its views get the right layout.
			bindersAdapter = new ShelfUserBinderAdapter(context);
			bindersAdapter.setType(cell.getType());
			bindersAdapter.addAll(cell.getShelfList());
			bindersAdapter.sort();
			bindersList.setAdapter(bindersAdapter);
			bindersList.setFocusable(false);
			bindersList.setClickable(false);
			// Item clicks navigate with the outer adapter's constructor context, not the context
			// passed to bind.
			bindersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					UserBinder cell = bindersAdapter.getItem(position);
					Navigator.navigateToBinder(ShelfViewAdapter.this.context, cell);
				}
			});

			bindersList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					// Returns early when the holder's list or adapter has not been set.
					if (bindersList == null || bindersAdapter == null) {
						return;
					}
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					int _position = info.position;
					UserBinder cell = bindersAdapter.getItem(_position);
					if (cell != null) {
						// The set-category entry is offered for every binder except a conversation
						// with exactly two members: a three-member conversation gets it and a
						// two-member one does not.
						if(!cell.isConversation() || cell.getMemberCount()!=2) {
							menu.add(15, SHELF_ITEM_SET_CATEGORY, 0, R.string.set_category);
						}
					}
				}
			});

			// Only the two user category shelf types show the arrow and the add-binders link, and
			// only they get the shelf object as the tag that onClick reads.
			if(cell.getType() != ShelfInfo.SHELF_TYPE_USER_DEFAULT_CATEGORY && cell.getType() != ShelfInfo.SHELF_TYPE_USER_CATEGORY){
				arrow.setVisibility(View.GONE);
				more.setVisibility(View.GONE);

			}else{
				arrow.setVisibility(View.VISIBLE);
				more.setVisibility(View.VISIBLE);
				arrow.setTag(cell.getShelfObject());
				more.setTag(cell.getShelfObject());
			}

		}
	}

    /**
     * Sorts the shelves in place by type, highest first, using sortComparator.
     */
    public void sort() {
        super.sort(sortComparator);
    }
}
