/*
 * Serializable query condition holding the paging fields: the requested page and the page size.
 */
package com.ixdeto.common;

import java.io.Serializable;

public class PageCond implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer currpage = 1;

	private Integer pagenum = PaginationNew.DEFAULT_SIZE;

	public Integer getCurrpage() {
		return currpage;
	}

	public void setCurrpage(Integer currpage) {
		this.currpage = currpage;
	}

	public Integer getPagenum() {
		return pagenum;
	}

	public void setPagenum(Integer pagenum) {
		this.pagenum = pagenum;
	}
}
