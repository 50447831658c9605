/*
 * Holds one page of query results with its paging figures: requested page, page size, total record
 * count, derived page count and the first row number on the page. Several getters compute or
 * normalise a value and write it back into its field, so reading getMaxPages, getRecord,
 * getResultList or getCurrPageFirstSerNo also changes the object's state.
 */
package com.ixdeto.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaginationNew<E> implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer maxPages = 0;
    private Integer currpage = 1;
    private Integer pagenum = 0;
    private Integer record;
    private Integer currPageFirstSerNo = 1;
    private List<E> resultList;
    private Object extendProperty;

    public static final Integer DEFAULT_SIZE = 10;

    public PaginationNew() {
    }


    /**
     * Leaves record null; getRecord later reads that as 0.
     */
    public PaginationNew(Integer page, Integer size) {
        currpage = page;
        pagenum = size;
    }

    public PaginationNew(Integer maxPages, Integer currpage, Integer pagenum, Integer record) {
        super();
        this.maxPages = maxPages;
        this.currpage = currpage;
        this.pagenum = pagenum;
        this.record = record;
    }

    public Integer getMaxPages() {
        float nrOfPages = getPagenum() > 0 ? (float) getRecord() / getPagenum() : 0;
        // Rounds the division up: 25 records at 10 per page give 2.5, which exceeds its
        // truncation, so 3 pages; exactly 20 give 2.0, kept as 2; zero records, or a size of 0
        // that puts every record on one page, give 0.0, which takes the +1 branch, so 1 page.
        maxPages = (int) (!(nrOfPages > (int) nrOfPages) && nrOfPages != 0.0 ? nrOfPages : nrOfPages + 1.0F);
        return maxPages;
    }

    public Integer getCurrpage() {
        return currpage;
    }

    public void setCurrpage(Integer currpage) {
        this.currpage = currpage;
    }

    public Integer getPagenum() {
        // A null size reads as 1, so callers never get null here.
        if (pagenum == null) {
            return 1;
        }
        return pagenum;
    }

    public void setPagenum(Integer pagenum) {
        this.pagenum = pagenum;
    }

    public Integer getRecord() {
        // Null or negative counts are normalised to 0 and stored back.
        record = null != record && record >= 0 ? record : 0;
        return record;
    }

    public List<E> getResultList() {
        // A null list is replaced by a new empty list and kept, so add can fill it.
        if(resultList == null){
            this.resultList = new ArrayList<>();
        }
        return resultList;
    }

    public void add(E em){
        getResultList().add(em);
    }

    public boolean remove(E em){
        if(em != null){
           return getResultList().remove(em);
        }
        return false;
    }

    public void setResultList(List<E> resultList) {
        this.resultList = resultList;
    }

    public void setRecord(Integer record) {
        this.record = record;
    }


    /**
     * 获取当前页的第一个记录行号
     * 第5页10条记录/页，则当前页面第一条记录行号=((5-1)*10)+1=41
     *
     * @return
     */
    public Object getCurrPageFirstSerNo() {
        if (null == getPagenum()) {
            this.setPagenum(1);
        }
        if (null == getCurrpage()) {
            this.setCurrpage(0);
        }
        // Page 0 is treated like page 1, so both give row 1; a null page was set to 0 just above.
        int firstSerNo = ((getCurrpage() == 0 ? 0 : (getCurrpage() - 1)) * getPagenum() + 1);
        this.currPageFirstSerNo = firstSerNo;
        return this.currPageFirstSerNo;
    }


    public Object getExtendProperty() {
        return extendProperty;
    }

    public void setExtendProperty(Object extendProperty) {
        this.extendProperty = extendProperty;
    }

    public void setCurrPageFirstSerNo(Integer currPageFirstSerNo) {
        this.currPageFirstSerNo = currPageFirstSerNo;
    }

}
