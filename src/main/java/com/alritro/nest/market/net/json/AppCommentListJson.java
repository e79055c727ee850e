package com.alritro.nest.market.net.json;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.market.bean.AppComment;
import com.alritro.nest.market.bean.AppCommentLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用评论列表的json解析：List.AppComment[...] 和各评分的数量 List.CommentLevel[{level, count}]
 */
public class AppCommentListJson {

	public List<AppComment> appListJson(DataBean dataBean) {
		List<AppComment> comments = new ArrayList<AppComment>();
		// A null bean gives an empty list, never null.
		if (dataBean == null) {
			return comments;
		}
		for (DataBean bean : list(dataBean, "List.AppComment")) {
			AppComment comment = new AppComment();
			// These casts throw ClassCastException if the value is present but not text.
			comment.setAppKey((String) bean.getEndpointValue("appKey"));
			comment.setAppVersionId((String) bean.getEndpointValue("appVersionId"));
			comment.setCommentContent((String) bean.getEndpointValue("commentContent"));
			comment.setCommentLevel(toInt(bean.getEndpointValue("commentLevel")));
			comment.setCommentType(toInt(bean.getEndpointValue("commentType")));
			comment.setCommentUser((String) bean.getEndpointValue("commentUser"));
			comment.setCommentUserId((String) bean.getEndpointValue("commentUserId"));
			Object time = bean.getEndpointValue("createTime");
			// Only a Date is kept. Any other form, such as a number, leaves createTime null.
			if (time instanceof Date) {
				comment.setCreateTime((Date) time);
			}
			comments.add(comment);
		}
		return comments;
	}

	public List<AppCommentLevel> appCommentLevelJson(DataBean dataBean) {
		List<AppCommentLevel> levels = new ArrayList<AppCommentLevel>();
		if (dataBean == null) {
			return levels;
		}
		for (DataBean bean : list(dataBean, "List.CommentLevel")) {
			AppCommentLevel level = new AppCommentLevel();
			Object value = bean.getEndpointValue("level");
			// String.valueOf accepts any type: 5 becomes "5".
			level.setLevel(value == null ? null : String.valueOf(value));
			level.setCount(toInt(bean.getEndpointValue("count")));
			levels.add(level);
		}
		return levels;
	}

	/**
	 * intValue truncates numbers, so 4.7 gives 4. Text is parsed as an integer. Null or other text
	 * gives 0, so "4.5" gives 0.
	 */
	static int toInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? 0 : Integer.parseInt(value.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

    /** the beans at the path, none when the path's parent is missing */
    private static List<DataBean> list(DataBean dataBean, String path) {
        List<DataBean> beans = dataBean.getListDataBean(path);
        return beans == null ? new ArrayList<DataBean>() : beans;
    }
}
