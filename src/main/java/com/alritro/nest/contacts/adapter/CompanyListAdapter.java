/*
 * Shows companies as rows with name, address, logo and one action button, letting the user apply
 * to join a company or leave the bound one. A single state, derived from the stored
 * pending-application id and the stored bound tenant id, decides every button's label and whether
 * it is enabled. Button clicks open a confirmation dialog that sends a joinTenant or outTenant
 * request; on success the stored id is updated and a message to the adapter's handler ends the
 * progress callback and redraws with a freshly derived state. Tapping a row opens a detail screen
 * for that company.
 */
package com.alritro.nest.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.contacts.activity.CompanyDetailActivity;
import com.alritro.nest.contacts.model.CompanyBean;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.park.R;
import com.alritro.util.OwnShareUtil;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;

/**
 * 类作用描述 Company List Adapter
 */
public class CompanyListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CompanyBean> mData;
	/**
	 * Required here: the constructor and notifyDataSetChanged set its visibility without a null
	 * check; it is visible only while the list is empty.
	 */
	private View no_common_contact;
	private DisplayImageOptions options;
	/**
	 * This is worked out in the constructor and again in notifyDataSetChanged.
	 */
	private int state = 0; // 0: don't apply; 1: apply; 2:already join in
	/**
	 * Tenant id of a pending join application, read from OwnShareUtil; empty means none is
	 * pending.
	 */
	private String applyTenantId;
	/**
	 * Optional; every call on it is guarded by a null check.
	 */
	private ConnectionListener connectionListener;

	public CompanyListAdapter(Context ctx, List<CompanyBean> data,
			View no_common_contact, ConnectionListener connectionListener) {
		mContext = ctx;
		// Logo options: the default company icon is the placeholder for loading, failure or an
		// empty URI, and corners are rounded with radius 10.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_company_icon)
				.showImageOnFail(R.drawable.default_company_icon)
				.showImageOnLoading(R.drawable.default_company_icon)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		mData = data;
		this.no_common_contact = no_common_contact;
		this.connectionListener = connectionListener;
		applyTenantId = OwnShareUtil.getInstance(mContext).getApplyTelentId();
		// Example: no pending application and bound id "000" gives 0; no pending application and
		// bound id "t1" gives 2; any non-empty pending id gives 1 whatever the binding.
		state = TextUtils.isEmpty(applyTenantId) ? ("000"
				.equals(SPBindTenant.BindTenantSP.getInstance(mContext)
						.getBindTenantId()) ? 0 : 2) : 1;
		if (mData.size() > 0) {
			no_common_contact.setVisibility(View.GONE);
		} else {
			no_common_contact.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Read again before each redraw so a change stored by apply or exit reaches every row's
		// button.
		applyTenantId = OwnShareUtil.getInstance(mContext).getApplyTelentId();
		state = TextUtils.isEmpty(applyTenantId) ? ("000"
				.equals(SPBindTenant.BindTenantSP.getInstance(mContext)
						.getBindTenantId()) ? 0 : 2) : 1;
		if (mData.size() > 0) {
			no_common_contact.setVisibility(View.GONE);
		} else {
			no_common_contact.setVisibility(View.VISIBLE);
		}
		// super is called last so the rows redraw with the new state already set.
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public CompanyBean getItem(int position) {

		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView);
	}

	private View getItemView(int position, View convertView) {
		ViewHolder viewHolder;
		// Only one view type exists, so a recycled view already carries a ViewHolder tag and is
		// rebound as it is.
		if (convertView == null) {
			convertView = initItemView(position);
		}

		viewHolder = (ViewHolder) convertView.getTag();
		setItemData(position, viewHolder, convertView);
		return convertView;
	}

	private View initItemView(int position) {
		View convertView;
		ViewHolder viewHolder;

		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.item_company_list, null);
		viewHolder = new ViewHolder();
		viewHolder.tvNick = (TextView) convertView
				.findViewById(R.id.item_company_list_name);
		viewHolder.tvAddress = (TextView) convertView
				.findViewById(R.id.item_company_list_address);
		viewHolder.ivAvatar = (ImageView) convertView
				.findViewById(R.id.item_company_list_head);
		viewHolder.button = (Button) convertView
				.findViewById(R.id.item_company_list_button);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private void setItemData(final int position, ViewHolder viewHolder,
			View convertView) {
		final CompanyBean companyBean = mData.get(position);
		viewHolder.tvNick.setText(companyBean.getTenantName());
		viewHolder.tvAddress.setText(companyBean.getTenantAddress());
		// Loads the logo on every bind, so a recycled view shows this row's logo or the
		// placeholder rather than an earlier row's.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(
						UcManager.getDownloadUrl(mContext,
								companyBean.getLogoToken()),
						viewHolder.ivAvatar, options);
		// Example: state 2 with bound id "t1" makes the "t1" row an enabled exit button and every
		// other row a disabled apply button.
		switch (state) {
		case 0:
			viewHolder.button.setText(mContext
					.getString(R.string.apply_to_added));
			viewHolder.button.setEnabled(true);
			break;
		case 1:
			// In state 1 every button is disabled; only the row matching the pending application
			// reads in review.
			if (OwnShareUtil.getInstance(mContext).getApplyTelentId()
					.equals(companyBean.getId())) {
				viewHolder.button.setText(mContext.getString(R.string.in_review));
			} else {
				viewHolder.button.setText(mContext.getString(R.string.apply_to_added));
			}
			viewHolder.button.setEnabled(false);
			break;
		case 2:
			if (SPBindTenant.BindTenantSP
					.getInstance(mContext)
					.getBindTenantId().equals(companyBean.getId())) {
				viewHolder.button.setText(mContext
						.getString(R.string.apply_to_exit));
				viewHolder.button.setEnabled(true);
			} else {
				viewHolder.button.setText(mContext.getString(R.string.apply_to_added));
				viewHolder.button.setEnabled(false);
			}
			break;
		default:
			break;
		}
		// Disabled buttons receive no clicks, so the exit branch runs only from the bound
		// company's row in state 2.
		viewHolder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (state == 0) {
					final ConfirmDialog dialog = new ConfirmDialog(mContext, "",
							mContext.getString(R.string.apply_to_added_company_confirm));
					
					dialog.setConfirmText(mContext
							.getString(R.string.confirm), new ConfirmDialog.ClickListenerInterface() {

								@Override
								public void doOperate() {
									apply(mData.get(position).getId());
									dialog.dismiss();
								}
							});
					
					dialog.setCancleText(mContext
							.getString(R.string.cancel), new ConfirmDialog.ClickListenerInterface() {
								
								@Override
								public void doOperate() {
									dialog.dismiss();
								}
							});
					dialog.show();
				} else {
					final ConfirmDialog dialog = new ConfirmDialog(mContext, "",
							mContext.getString(R.string.apply_to_exit_company_confirm));
					
					dialog.setConfirmText(mContext
							.getString(R.string.confirm), new ConfirmDialog.ClickListenerInterface() {

								@Override
								public void doOperate() {
									exit(mData.get(position).getId());
									dialog.dismiss();
								}
							});
					
					dialog.setCancleText(mContext
							.getString(R.string.cancel), new ConfirmDialog.ClickListenerInterface() {
								
								@Override
								public void doOperate() {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
			}
		});

		// Requires mContext to be an Activity, because it is cast for AppManager.startActivity;
		// the company travels as the Serializable extra "company".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CompanyDetailActivity.class);
				intent.putExtra("company", (Serializable)mData.get(position));
				AppManager.getAppManager().startActivity((Activity) mContext, intent, "");
			}
		});
	}

	static class ViewHolder {
		TextView tvNick;
		TextView tvAddress;
		ImageView ivAvatar;
		Button button;
		RelativeLayout layout;
	}

	/**
	 * Runs on the thread whose Looper created the adapter. It ends the progress callback and then
	 * recomputes state and redraws. Messages are sent only on success; a failed request calls
	 * onPostConnect from its failure callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (connectionListener != null) {
				connectionListener.onPostConnect();
			}
			notifyDataSetChanged();
		};
	};

	/**
	 * Calls onPreConnect, then posts a joinTenant request carrying the session ticket and
	 * tenantId.
	 */
	private void apply(final String tenantId) {
		if (connectionListener != null) {
			connectionListener.onPreConnect();
		}
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(UcManager.getInstance(mContext).getRequestUrl());
		NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
		head.setMethod(StringEndpoint.get("joinTenant"));
		NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
		body.putParameter("ssoTicket", NSIMService.getInstance(mContext)
				.getSSoTicket());
		body.putParameter("tenantId", tenantId);
		NSMeapHttpClient client = new NSMeapHttpClient(mContext);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
					httpRequest, mContext) {

				@Override
				public void onSuccess(int responseKind, Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapToast.showToast(mContext, mContext.getString(R.string.apply_success));
					// Storing the pending id makes the next derived state 1, disabling every
					// button and marking this company in review.
					OwnShareUtil.getInstance(mContext).setApplyTelentId(tenantId);
					// The what value 100 is not read; any message triggers the handler's refresh.
					handler.sendEmptyMessage(100);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					if (connectionListener != null) {
						connectionListener.onPostConnect();
					}
					NSMeapToast.showToast(mContext, mContext.getString(R.string.apply_failed));
				}
			});
		} catch (Exception e) {
			// An exception thrown while posting is only printed to the log.
			e.printStackTrace();
		}
	}

	/**
	 * Sends an outTenant request; on success the stored bound tenant id becomes "000" (none), so
	 * the refreshed list chooses state 0.
	 */
	private void exit(String tenantId) {
		if (connectionListener != null) {
			connectionListener.onPreConnect();
		}
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(UcManager.getInstance(mContext).getRequestUrl());
		NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
		head.setMethod(StringEndpoint.get("outTenant"));
		NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
		body.putParameter("ssoTicket", NSIMService.getInstance(mContext)
				.getSSoTicket());
		body.putParameter("tenantId", tenantId);
		NSMeapHttpClient client = new NSMeapHttpClient(mContext);
		try {
			// Same request shape as apply, with the method set to outTenant.
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
					httpRequest, mContext) {

				@Override
				public void onSuccess(int responseKind, Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapToast.showToast(mContext, mContext.getString(R.string.exit_success));
					SPBindTenant.BindTenantSP.getInstance(mContext).setBindTenantId("000");
					handler.sendEmptyMessage(100);
				}

				@Override
				public void onFailure(Exception error, String content) {
					// On failure the stored bound id is kept, so the state and buttons stay as
					// they were.
					super.onFailure(error, content);
					if (connectionListener != null) {
						connectionListener.onPostConnect();
					}
					NSMeapToast.showToast(mContext, mContext.getString(R.string.exit_failed));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lets the host wrap each join or leave request, for example with a progress indicator:
	 * onPreConnect before sending, onPostConnect after a success or failure response.
	 */
	public interface ConnectionListener {
		public void onPreConnect();
		public void onPostConnect();
	}
}
