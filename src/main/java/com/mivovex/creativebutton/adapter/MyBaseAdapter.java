/*
 * Keeps adapter items in a List that callers can replace or edit in bulk; count and item lookups
 * read that list directly, and item ids are simply positions. None of the mutators calls
 * notifyDataSetChanged, so callers must do that after changing data. Subclasses supply getView and
 * use the shared LayoutInflater.
 */
package com.mivovex.creativebutton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * userful: A common used adapter
 * 
 * 
 */
public abstract class MyBaseAdapter<E> extends BaseAdapter {

	Context context;

	List<E> arrayList;

	LayoutInflater layoutInflater;

	/**
	 * Keeps the caller's list object itself, so later edits through either reference affect the
	 * other.
	 */
	public MyBaseAdapter(Context context, ArrayList<E> arrayList) {
		super();
		this.context = context;
		this.arrayList = arrayList;
		layoutInflater = LayoutInflater.from(context);
	}

	public MyBaseAdapter(Context context) {
		super();
		this.context = context;
		this.arrayList = new ArrayList<E>();
		layoutInflater = LayoutInflater.from(context);
	}

	public List<E> getList() {
		return arrayList;
	}

	public void addDate(E mE) {

		arrayList.add(mE);
	}

	public void removeDate(E mE) {

		arrayList.remove(mE);
	}

	public void addLists(List<E> arrays) {

		arrayList.addAll(arrays);
	}

	public void removeLists(List<E> arrays) {
		if (arrays != null) {
			arrayList.removeAll(arrays);
		}
	}

	/**
	 * The list is cleared before copying, so passing this adapter's own list object leaves it
	 * empty.
	 */
	public void setList(List<E> arrays) {

		arrayList.clear();

		arrayList.addAll(arrays);
	}

	public void clearList() {
		arrayList.clear();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and change whenever items are inserted or removed before them.
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
