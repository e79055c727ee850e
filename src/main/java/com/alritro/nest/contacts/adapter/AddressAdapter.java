/*
 * Binds a list of User records to list rows, where catalog entries render as section headers and
 * other entries as contact rows with name, job, rounded avatar and, in select mode, a checkbox.
 * Both kinds inflate the same layout and toggle which part is visible, so a recycled view fits
 * either kind. The adapter keeps the caller's own list reference: after changing that list the
 * caller calls notifyDataSetChanged, which also shows or hides the empty-state view. Selection
 * toggles are written to the User objects and reported to a CheckChangeListenerInterface, and
 * getPositionForSection maps an index letter to the first matching row.
 */
package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alritro.UcManager;
import com.alritro.model.User;
import com.alritro.nest.NSIMService;
import com.alritro.nest.utils.StringUtil;
import com.alritro.nest.utils.UserUtils;
import com.alritro.park.R;
import com.alritro.util.UserUtil;

import java.util.List;

public class AddressAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;

	private List<User> mNicks;

	public static final int TYPE_CATLOG = 0;

	public static final int TYPE_NORMAL = 1;

	private View no_common_contact;

	/**
	 * Shared by every avatar load: a placeholder stands in while loading, on failure or for an
	 * empty URI, bitmaps decode as RGB_565 with integer down-sampling, are cached in memory and on
	 * disk, and are drawn with rounded corners of radius 20.
	 */
	private DisplayImageOptions options;

	private boolean isSelectMode = false;

	/**
	 * Rows whose getUserNID equals this id get no usable checkbox, so the signed-in account cannot
	 * select itself.
	 */
	private String mCurrentUser;

	/**
	 * Index letters returned by getSections: "#" followed by A to Z, 27 entries in all.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public AddressAdapter(Context ctx, List<User> nicks,
			View no_common_contact, boolean isSelectMode) {
		mContext = ctx;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.nopeopleheadimage)
				.showImageOnFail(R.drawable.nopeopleheadimage)
				.showImageOnLoading(R.drawable.nopeopleheadimage)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		mNicks = nicks;
		this.no_common_contact = no_common_contact;
		this.isSelectMode = isSelectMode;
		// Read once here, so this adapter keeps the id it saw at construction.
		this.mCurrentUser = NSIMService.getInstance(mContext).getNid();
		// The empty-state view is optional; when given, it is visible only while the list has no
		// entries.
		if (no_common_contact != null) {
			if (mNicks.size() > 0) {
				no_common_contact.setVisibility(View.GONE);
			} else {
				no_common_contact.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Row clicks in select mode call this without a null check, so it must be set before such a
	 * row can be clicked.
	 */
	private CheckChangeListenerInterface changeListenerInterface;

	public void setCheckChangeListener(CheckChangeListenerInterface l) {
		this.changeListenerInterface = l;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Checked again here because the list's owner may have emptied or filled it since the
		// constructor ran.
		if (no_common_contact != null) {
			if (mNicks.size() > 0) {
				no_common_contact.setVisibility(View.GONE);
			} else {
				no_common_contact.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public int getCount() {
		return mNicks.size();
	}

	@Override
	public User getItem(int position) {

		return mNicks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		User user = mNicks.get(position);
		// Catalog rows report type 0 and contacts type 1, matching the two types counted by
		// getViewTypeCount.
		return UserUtils.isCatlogUser(user) ? TYPE_CATLOG : TYPE_NORMAL;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView);
	}

	private View getItemView(int position, View convertView) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = initItemView(position);
		} else {
			// initItemView sets every holder's type to TYPE_NORMAL, so a recycled view always
			// passes this check and is reused for both catalog and contact rows.
			if (TYPE_NORMAL != ((ViewHolder) convertView.getTag()).type) {
				convertView = initItemView(position);
			}
		}
		viewHolder = (ViewHolder) convertView.getTag();
		setItemData(position, viewHolder, convertView);
		return convertView;
	}

	private View initItemView(int position) {
		View convertView;
		ViewHolder viewHolder;

		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.item_contact, null);
		viewHolder = new ViewHolder();
		viewHolder.type = TYPE_NORMAL;
		viewHolder.catalog_layout = (LinearLayout) convertView
				.findViewById(R.id.catalog_layout);
		viewHolder.tvCatalog = (TextView) convertView
				.findViewById(R.id.contactitem_catalog);
		viewHolder.rl_user_layout = (RelativeLayout) convertView
				.findViewById(R.id.rl_user_layout);
		viewHolder.tvNick = (TextView) convertView
				.findViewById(R.id.contactitem_nick);
		viewHolder.tvPost = (TextView) convertView
				.findViewById(R.id.contactitem_post);
		viewHolder.ivAvatar = (ImageView) convertView
				.findViewById(R.id.contact_item_head);
		viewHolder.select = (CheckBox) convertView
				.findViewById(R.id.contact_item_ckb);
		convertView.setTag(viewHolder);
		return convertView;
	}

	@Override
	public boolean isEnabled(int i) {
		// Positions past the end of the list are reported enabled; catalog headers are disabled so
		// tapping a header does nothing.
		if (i > mNicks.size() - 1) {
			return true;
		} else {
			return UserUtils.isCatlogUser(mNicks.get(i)) ? false : super
					.isEnabled(i);
		}
	}

	private void setItemData(int position, final ViewHolder viewHolder,
			View convertView) {
		final int pos = position;
		final User linkManBean = mNicks.get(position);
		// A catalog entry shows its name in the header part and hides the contact part.
		if (UserUtils.isCatlogUser(linkManBean)) {
			if (linkManBean != null) {
				if (!TextUtils.isEmpty(linkManBean.getName())) {
					viewHolder.tvCatalog.setText(linkManBean.getName());
				} else {
					viewHolder.tvCatalog.setText("");
					viewHolder.catalog_layout.setVisibility(View.GONE);
				}
			}
			viewHolder.catalog_layout.setVisibility(View.VISIBLE);
			viewHolder.rl_user_layout.setVisibility(View.GONE);
		} else {
			if (linkManBean != null) {
				String nickName = linkManBean.getName();
				viewHolder.tvNick.setText(nickName);

				// An empty job falls back to the no_job string resource.
				if (TextUtils.isEmpty(linkManBean.getJob())) {
					viewHolder.tvPost.setText(mContext.getText(R.string.no_job));
				} else {
					viewHolder.tvPost.setText(linkManBean.getJob());
				}
				// Tags the ImageView with the row's name so the load callback can tell whether
				// this view has since been rebound to another contact.
				viewHolder.ivAvatar.setTag(nickName);
				if (!TextUtils.isEmpty(linkManBean.getMinHeadURL())) {
					ImageLoader.getInstance().displayImage(
							UcManager.getDownloadUrl(mContext,
									linkManBean.getMinHeadURL()),
							viewHolder.ivAvatar, options,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String s, View view) {
								}

								@Override
								public void onLoadingFailed(String s, View view,
										FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String s,
										View view, Bitmap bitmap) {
									// If the tag still holds this contact's name, the image is
									// displayed again from the same URL, which the memory and disk
									// caches in options can serve; otherwise the view now belongs
									// to another row and gets the placeholder.
									if (TextUtils.equals(linkManBean.getName(),
											(CharSequence) view.getTag())) {
										ImageLoader
												.getInstance()
												.displayImage(
														UcManager
																.getDownloadUrl(
																		mContext,
																		linkManBean
																				.getMinHeadURL()),
														(ImageView) view,
														options);
									} else {
										((ImageView) view)
												.setImageResource(R.drawable.nopeopleheadimage);
									}
								}

								@Override
								public void onLoadingCancelled(String s,
										View view) {
								}
							});
				} else {
					// Without an avatar URL the placeholder is set directly, which also replaces
					// an image left by a previous row in a recycled view.
					viewHolder.ivAvatar
							.setImageResource(R.drawable.nopeopleheadimage);
				}

				if (isSelectMode) {
					if (linkManBean.getUserNID().equals(mCurrentUser)) {
						viewHolder.select.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.select.setVisibility(View.VISIBLE);
					}
					// Set on each bind, replacing the listener from whatever row this view showed
					// before.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clicks on the signed-in user's own row are ignored; otherwise the
							// model flag and checkbox flip together, then the listener gets a
							// ContactItem made from the entry at this position with the new
							// checked value.
							if (!linkManBean.getUserNID().equals(mCurrentUser)) {
								if (viewHolder.select.isChecked()) {
									linkManBean.setChecked(false);
									viewHolder.select.setChecked(false);
								} else {
									linkManBean.setChecked(true);
									viewHolder.select.setChecked(true);
								}
								changeListenerInterface
										.onChecked(
												ContactItem
														.convertFromUser(mNicks
																.get(pos)),
												viewHolder.select.isChecked());
							}
						}
					});
					// Restores the checkbox from the model, since a recycled view may still show
					// the previous row's state.
					viewHolder.select.setChecked(linkManBean.isChecked());
				} else {
					viewHolder.select.setVisibility(View.GONE);
				}

			}

			viewHolder.catalog_layout.setVisibility(View.GONE);
			viewHolder.rl_user_layout.setVisibility(View.VISIBLE);
		}
	}

	static class ViewHolder {
		TextView tvCatalog;
		TextView tvNick;
		TextView tvPost;
		CheckBox select;
		ImageView ivAvatar;
		int type;
		LinearLayout catalog_layout;
		RelativeLayout rl_user_layout;
	}

	/**
	 * Scans from index 1, so the entry at index 0 is never matched, for the first row whose first
	 * spelling letter, upper-cased, equals section; section is compared as a character code, so 66
	 * matches a row whose spelling starts with b or B. Rows with reserve "1" or named as the
	 * contact_leader string are skipped, an empty name falls back to UserUtil.getUserName, and -1
	 * means no row matched.
	 */
	public int getPositionForSection(int section) {
		for (int i = 1; i < mNicks.size(); i++) {
			String nickName = mNicks.get(i).getName();
			if (TextUtils.isEmpty(nickName)) {
				nickName = UserUtil.getUserName(mNicks.get(i).getUserNID());
			}
			if (!"1".equals(mNicks.get(i).getReserve())
					&& !mContext.getString(R.string.contact_leader).equals(
							nickName)) {
				String firstSpell = StringUtil.converterToFirstSpell(nickName)
						.substring(0, 1);
				char firstChar = firstSpell.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		// Always returns 0, whatever the position.
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Builds a new array of one-character strings on each call, in the order of mSections.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

}
