/*
 * Abstract base for list adapters that holds a backing list, a context and a LayoutInflater, and
 * offers add, remove, replace and clear helpers over that list, while subclasses supply getView.
 * None of the helpers calls notifyDataSetChanged, so callers must do that after changing the list.
 */
package com.mivovex.creativebutton.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本适配器
 * 
 * @param <E>
 */
public abstract class MyBaseAdapter<E> extends BaseAdapter {

    protected List<E> arrayList;
    protected Context context;
    protected LayoutInflater layoutInflater;

    /**
     * Keeps the caller's list object itself as the backing store, so changes made through either
     * reference are seen by both.
     */
    public MyBaseAdapter(Context context, ArrayList<E> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        layoutInflater = LayoutInflater.from(context);
    }

    public MyBaseAdapter(Context context) {
        this.context = context;
        arrayList = new ArrayList<>();
        layoutInflater = LayoutInflater.from(context);
    }

    public List<E> getList() {
        return arrayList;
    }

    public void addDate(E element) {
        arrayList.add(element);
    }

    public void removeDate(E element) {
        arrayList.remove(element);
    }

    public void addLists(List<E> list) {
        arrayList.addAll(list);
    }

    public void removeLists(List<E> list) {
        arrayList.removeAll(list);
    }

    public void setList(List<E> list){
        arrayList.clear();
        arrayList.addAll(list);
    }

    public void clearList() {
        arrayList.clear();
    }

    @Override
    public int getCount() {
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public E getItem(int position) {
        // Returns null for a position at or past the end, for example position 3 when there are 3
        // items.
        return getCount() > position ? arrayList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
