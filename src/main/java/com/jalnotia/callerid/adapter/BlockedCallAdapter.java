package com.jalnotia.callerid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.FontUtil;

import java.util.List;

/**
 * Rows of the blocked calls and of the user's reports: who (the contact's or the searched name,
 * else the number), the number, and the label and date the row has.
 */
public class BlockedCallAdapter extends BaseAdapter {

    protected final Context context;
    private List<CallLogBean> calls;

    public BlockedCallAdapter(Context context, List<CallLogBean> calls, ListView listView) {
        this.context = context;
        this.calls = calls;
    }

    /** Shows this list from now on. */
    public void setCalls(List<CallLogBean> calls) {
        this.calls = calls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return calls.size();
    }

    @Override
    public Object getItem(int position) {
        return calls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_number_row, parent, false);
            ((TextView) convertView.findViewById(R.id.tv_row_name)).setTypeface(FontUtil.getTypeface());
        }
        CallLogBean call = calls.get(position);
        ((TextView) convertView.findViewById(R.id.tv_row_name)).setText(name(call));
        ((TextView) convertView.findViewById(R.id.tv_row_number)).setText(call.getNumber());
        StringBuilder info = new StringBuilder();
        if (call.getType_label_name() != null && call.getType_label_name().length() > 0) {
            info.append(call.getType_label_name());
        }
        String more = more(call);
        if (more != null) {
            info.append(info.length() > 0 ? " · " : "").append(more);
        }
        ((TextView) convertView.findViewById(R.id.tv_row_info)).setText(info);
        return convertView;
    }

    /** What the row's info line shows after the label: here the call's date. */
    protected String more(CallLogBean call) {
        return call.getDate();
    }

    /** The contact's name, else the name the number was found under, else the number. */
    protected String name(CallLogBean call) {
        if (call.getName() != null && call.getName().length() > 0) {
            return call.getName();
        }
        if (call.getSearch_name() != null && call.getSearch_name().length() > 0) {
            return call.getSearch_name();
        }
        return call.getNumber();
    }
}
