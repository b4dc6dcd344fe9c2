package com.jalnotia.callerid.callrecorder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the recorder's lists: one live list of rows. addDataList and addDataTop only change the
 * list; the caller tells the adapter on the main thread.
 */
public abstract class BaseRecyleAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ArrayList<T> list;
    protected LayoutInflater inflater;

    public BaseRecyleAdapter(Context context, ArrayList<T> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** The adapter's own list (not a copy). */
    public ArrayList<T> getAdapterData() {
        return list;
    }

    public void addDataList(List<T> data, boolean clearFirst) {
        if (clearFirst) {
            list.clear();
        }
        list.addAll(data);
    }

    public void addDataTop(T item, boolean clearFirst) {
        if (clearFirst) {
            list.clear();
        }
        list.add(0, item);
    }
}
