/*
 * Base for the list adapters. It owns the context, the inflater and the backing list, and it
 * answers count, item and id from that list. getView is left to subclasses, which read data
 * directly, and the position doubles as the item id.
 */
package com.selbevia.qzc.ui.base;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a List<T> held by reference in data (null shows nothing). Subclasses write
 * getView with context and inflater. setData, replaceAll and addAll refresh the list view.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> data;

    public BaseAdapter(Context context) {
        this(context, null);
    }

    public BaseAdapter(Context context, List<T> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // Throws for a null list or an out-of-range position; getCount keeps list views within
        // range.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getData() {
        return data;
    }

    /** Shows this list (the caller's object, not a copy); null shows nothing. */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Replaces the whole content with list, as setData. */
    public void replaceAll(List<T> list) {
        setData(list);
    }

    /** Appends list, e.g. the next page. */
    public void addAll(List<T> list) {
        if (data == null) {
            // A null list is replaced by a new one here; otherwise the list given to setData or
            // the constructor is changed in place.
            data = new ArrayList<T>();
        }
        data.addAll(list);
        notifyDataSetChanged();
    }
}
