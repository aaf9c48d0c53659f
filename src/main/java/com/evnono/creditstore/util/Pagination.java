/*
 * Carries one page of results with its position and the totals as plain fields; page numbers start
 * at 1, and a page holds 10 items unless changed.
 */
package com.evnono.creditstore.util;

import java.util.List;

/**
 * 分页信息及当前页数据
 */
public class Pagination<T> {
    /**
     * 当前页码，从1开始
     */
    private int pageNum = 1;
    /**
     * 每页条数
     */
    private int numPerPage = 10;
    /**
     * 总条数
     */
    private int totalCount;
    /**
     * 总页数
     */
    private int totalPage;
    /**
     * 当前页数据
     */
    private List<T> data;

    public Pagination() {
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getNumPerPage() {
        return numPerPage;
    }

    public void setNumPerPage(int numPerPage) {
        this.numPerPage = numPerPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /**
     * totalPage is stored as given and is not computed from totalCount and numPerPage, so for 25
     * items at 10 a page the caller sets 3.
     */
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * data stays null until set.
     */
    public void setData(List<T> data) {
        this.data = data;
    }
}
