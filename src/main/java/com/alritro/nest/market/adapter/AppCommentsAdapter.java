package com.alritro.nest.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alritro.nest.market.bean.AppComment;
import com.alritro.nest.market.utils.DateUtil;
import com.alritro.park.R;

import java.util.List;

/**
 * 应用详情页的评论列表：评论人、评分、时间和内容
 */
public class AppCommentsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AppComment> comments;

	public AppCommentsAdapter(Context context, List<AppComment> comments) {
		inflater = LayoutInflater.from(context);
		this.comments = comments;
	}

	/**
	 * Only swaps the list and does not notify the view; a redraw needs notifyDataSetChanged.
	 */
	public void setData(List<AppComment> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setData(null) shows no rows.
		return comments == null ? 0 : comments.size();
	}

	@Override
	public AppComment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. Every field is set below, so no text from an earlier comment
		// remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_app_comment, parent, false);
		}
		AppComment comment = getItem(position);
		((TextView) convertView.findViewById(R.id.comment_user)).setText(comment.getCommentUser());
		((RatingBar) convertView.findViewById(R.id.comment_level)).setRating(comment.getCommentLevel());
		((TextView) convertView.findViewById(R.id.comment_time)).setText(
				DateUtil.dateToString(comment.getCreateTime(), "yyyy-MM-dd HH:mm"));
		((TextView) convertView.findViewById(R.id.comment_content)).setText(comment.getCommentContent());
		return convertView;
	}
}
