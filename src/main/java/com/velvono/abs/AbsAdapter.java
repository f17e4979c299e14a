/*
 * Base list adapter that keeps its rows in the public Vector mItems in insertion order, so
 * subclasses only supply getView. Callers must call notifyDataSetChanged after addItem, addItems
 * or removeAll for the list to show the change.
 */
package com.velvono.abs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.Vector;

public abstract class AbsAdapter extends BaseAdapter {
    public Vector<Object> mItems = new Vector<Object>();
    protected Context mContext;
    protected LayoutInflater mInflater;

    public AbsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void addItem(Object item) {
        mItems.add(item);
    }

    public void addItems(Vector<?> items) {
        mItems.addAll(items);
    }

    public void removeAll() {
        mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when rows are removed or the list is rebuilt.
        return position;
    }
}
