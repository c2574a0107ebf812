package com.mivovex.creativebutton.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged API reply, read by Gson; the fields are named as the JSON keys.
 */
public class PagedDataList<T> {
	private List<T> DataList = new ArrayList<T>();
	private int PageIndex;
	private int AllCount;

	/**
	 * Never null: a reply without DataList (or with null) reads as an empty page.
	 */
	public List<T> getDataList() {
		if (DataList == null) {
			DataList = new ArrayList<T>();
		}
		return DataList;
	}

	public int getPageIndex() {
		return PageIndex;
	}

	public int getAllCount() {
		return AllCount;
	}
}
