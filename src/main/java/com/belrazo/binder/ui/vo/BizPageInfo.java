package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the business directory: the unit shown, what was loaded of it so far (from start
 * on), and the search that filters it.
 */
public class BizPageInfo {
    private BizGroupUnit groupUnit;
    private String title;
    private String keywords;
    /**
     * Offset of the next load. listData holds everything loaded from this level so far.
     */
    private int start;
    private boolean search;
    private boolean sort;
    private boolean loadMoreEnable;
    /**
     * Final, so the list that getListData hands out stays the same object through clears and
     * appends.
     */
    private final List<ContactInfo<?>> listData = new ArrayList<ContactInfo<?>>();

    public BizGroupUnit getGroupUnit() {
        return groupUnit;
    }

    public void setGroupUnit(BizGroupUnit groupUnit) {
        this.groupUnit = groupUnit;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public boolean isSearch() {
        return search;
    }

    public void setIsSearch(boolean search) {
        this.search = search;
    }

    public boolean isSort() {
        return sort;
    }

    public void setIsSort(boolean sort) {
        this.sort = sort;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setIsLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this page.
     */
    public List<ContactInfo<?>> getListData() {
        return listData;
    }

    /**
     * Appends after the earlier pages. Nothing is replaced until clearListData is called.
     */
    public void addAll(List<ContactInfo<?>> data) {
        listData.addAll(data);
    }

    /**
     * Empties the list in place. Holders of getListData's list see it empty too.
     */
    public void clearListData() {
        listData.clear();
    }
}
