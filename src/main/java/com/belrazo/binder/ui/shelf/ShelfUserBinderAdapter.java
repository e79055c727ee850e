/*
 * Supplies the cells of one horizontal shelf row, turning each UserBinder into a cover view with
 * its title, an unread badge and either a binder cover image or a member avatar. The type field
 * picks the layout in newView and the branch in ViewHolder.bind, so it must be set before any view
 * is created, as ShelfViewAdapter does right after construction. sort orders the items by most
 * recent activity through activityComparator.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.Comparator;
import java.util.List;

public class ShelfUserBinderAdapter extends EnhancedArrayAdapter<UserBinder> {

	// type 5 shows conversation covers, any other type shows binder covers
	private int type = 5;

	private Comparator<UserBinder> activityComparator = new Comparator<UserBinder>() {
		@Override
		public int compare(UserBinder t0, UserBinder t1) {
			return compareByActivity(t0, t1);
		}

		public int compareByActivity(UserBinder cell1, UserBinder cell2) {
			// Activity time is the meet start time for a started meet and the creation time for a
			// meet not yet started. Otherwise it is the last feed timestamp, falling back to the
			// inner binder's update time when that timestamp is zero or negative.
			long lastUpdated1 = cell1.isMeet() ? (cell1.isMeetStarted() ? cell1.getMeetStartTime() : cell1.getCreatedTime()) : cell1.getLastFeedTimestamp() > 0 ? cell1.getLastFeedTimestamp() : cell1.getInnerBinder().getUpdatedTime();
			long lastUpdated2 = cell2.isMeet() ? (cell2.isMeetStarted() ? cell2.getMeetStartTime() : cell2.getCreatedTime()) : cell2.getLastFeedTimestamp() > 0 ? cell2.getLastFeedTimestamp() : cell2.getInnerBinder().getUpdatedTime();
			// The reversed comparison puts the newest first: with times 200 and 100, the first
			// cell returns -1 and is placed ahead.
			if (lastUpdated1 < lastUpdated2) {
				return 1;
			} else if (lastUpdated1 > lastUpdated2) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	public ShelfUserBinderAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		UserBinder cell = getItem(position);
		// The holder was attached in newView, and recycled rows reuse it, so its views are rebound
		// here for the new item.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.bind(context, cell, position);

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent, int viewType) {
		ViewHolder holder = new ViewHolder();
		View view = null;
		// The layout is chosen only when a row view is created, so changing type later leaves
		// existing rows with their old layout.
		if(type != 5) {
			view = LayoutInflater.from(context).inflate(R.layout.row_binder_cover, null);
			holder.mIvBinderThumbnail = (RoundedImageView) view.findViewById(R.id.iv_binder_thumbnail);
		} else  {
			view = LayoutInflater.from(context).inflate(R.layout.row_conversation_cover, null);
			holder.mIvConversationThumbnail = (MXAvatarImageView) view.findViewById(R.id.iv_binder_thumbnail);
		}
		holder.mTvBinderName = (TextView) view.findViewById(R.id.tv_binder_name);
		holder.mTvBadge = (TextView) view.findViewById(R.id.tv_badge);
		ImageRecycler.addAdapterView(this,view);
		if (view != null) {
			view.setTag(holder);
		}
		return view;
	}

	public class ViewHolder{
		public TextView mTvBinderName;
		public RoundedImageView mIvBinderThumbnail;
		public MXAvatarImageView mIvConversationThumbnail;
		public TextView mTvBadge;

		public void bind(Context context, UserBinder cell, int position){
			// A null item leaves the row showing whatever it displayed before.
			if(cell == null) {
				return;
			}
			mTvBinderName.setTag(cell);
			mTvBinderName.setText(BinderUtil.getDisplayTitle(cell));
			int feedCount = cell.getUnreadFeedCount();
			mTvBadge.setVisibility(feedCount > 0 ? View.VISIBLE : View.INVISIBLE);
			// Counts above 100 collapse to an ellipsis, so 101 shows "..." while 100 still shows
			// 100. A count of 0 hides the badge but still sets its text.
			if(feedCount > 100) {
				mTvBadge.setText("...");
			} else {
				mTvBadge.setText(String.valueOf(feedCount));
			}
			if(type != 5) {
				if (mIvBinderThumbnail != null) {
					String path = cell.getThumbnailPath();
					// An empty or missing thumbnail path falls back to the branding default cover.
					if (TextUtils.isEmpty(path)) {
						path = Branding.getInstance().getDefaultBrandingCoverPath();
					}
					MXImageLoader.loadBigBinderCover(mIvBinderThumbnail, path, false);
				}
				mTvBinderName.setVisibility(View.VISIBLE);
			} else {
				if (mIvConversationThumbnail != null) {
					List<BinderMember> memberList = cell.getInnerBinder().getMembers();
					// Members are scanned in list order, and the first qualifying one decides the
					// avatar. A team member shows the team drawable without presence. Otherwise
					// the first member who is not the current user supplies the picture, initials
					// and online presence. If only the current user is listed, the avatar is left
					// unchanged.
					for (BinderMember member : memberList) {
						if(member.isTeam()){
							mIvConversationThumbnail.setAvatarPictureResource(R.drawable.contacts_cell_team);
							mIvConversationThumbnail.showPresence(false);
							break;
						}
						if (!member.isMyself()) {
							mIvConversationThumbnail.setShapeType(0);
							String avatar = member.getPicture2x();
							mIvConversationThumbnail.setAvatarPicture2x(avatar, UserNameUtil.getInitials(member));
							mIvConversationThumbnail.showPresence(member.isOnline());
							break;
						}
					}
				}
				mTvBinderName.setVisibility(View.GONE);
			}
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Sorts the backing list in place, so it should be called after addAll to order the new items.
	 */
	public void sort() {
		super.sort(activityComparator);
	}
}
