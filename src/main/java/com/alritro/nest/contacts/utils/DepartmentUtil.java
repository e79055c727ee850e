package com.alritro.nest.contacts.utils;

import android.content.Context;

import com.alritro.dao.DepartmentDBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 组织结构树：部门行是 DEPARTMENT 表的列（deptNID、name、minHeadURL…），另加
 * "level"（层级，字符串，根部门为起始层级）、"isExpend"（是否展开）和 "list"（已加载的子部门）。
 */
public class DepartmentUtil {

    public interface OnGetResult {
        /**
         * @param departments 当前可见的部门（展开部门的子部门排在其后）
         * @param position    被点击的部门在其中的位置，没有时为0
         */
        void getResult(List<HashMap<String, Object>> departments, int position);
    }

    /**
     * 读取根部门，按 position 排序，层级为 level，均未展开
     */
    public static List<HashMap<String, Object>> sortDepartments(int level, Context context) {
        List<HashMap<String, Object>> roots = DepartmentDBUtils.getInstance(context).getRootDepartments();
        for (HashMap<String, Object> dept : roots) {
            // level is stored as a string, and addChild parses it back with Integer.valueOf. It
            // must stay numeric.
            dept.put("level", String.valueOf(level));
            dept.put("isExpend", false);
        }
        return roots;
    }

    /**
     * 为部门加载子部门，层级加一
     */
    public static void addChild(List<HashMap<String, Object>> data, HashMap<String, Object> parent, Context context) {
        // Example: a parent with level "1" gives children level "2". A missing level throws
        // NumberFormatException.
        int level = Integer.valueOf((String) parent.get("level")) + 1;
        List<HashMap<String, Object>> children = DepartmentDBUtils.getInstance(context)
                .getChildDepartments((String) parent.get("deptNID"), null);
        for (HashMap<String, Object> child : children) {
            child.put("level", String.valueOf(level));
            child.put("isExpend", false);
        }
        // Replaces any earlier child list, so loading again resets the children's expansion.
        parent.put("list", children);
    }

    /**
     * 展开或收起部门（parent 为 null 时只显示根部门），返回可见部门列表
     */
    public static void getShowDepartments(List<HashMap<String, Object>> data, HashMap<String, Object> parent,
            OnGetResult result) {
        if (parent != null) {
            // Toggles the parent's state. isExpend must already be a Boolean, as set by
            // sortDepartments or addChild, or unboxing throws.
            parent.put("isExpend", !(Boolean) parent.get("isExpend"));
        }
        List<HashMap<String, Object>> show = new ArrayList<HashMap<String, Object>>();
        addVisible(data, show);
        // Falls back to 0 when the clicked department is not in the visible list.
        int position = parent == null ? 0 : Math.max(show.indexOf(parent), 0);
        result.getResult(show, position);
    }

    @SuppressWarnings("unchecked")
    private static void addVisible(List<HashMap<String, Object>> departments, List<HashMap<String, Object>> show) {
        if (departments == null) {
            return;
        }
        for (HashMap<String, Object> dept : departments) {
            show.add(dept);
            // A missing isExpend counts as collapsed. An expanded department with no "list" adds
            // nothing.
            if (Boolean.TRUE.equals(dept.get("isExpend"))) {
                addVisible((List<HashMap<String, Object>>) dept.get("list"), show);
            }
        }
    }
}
