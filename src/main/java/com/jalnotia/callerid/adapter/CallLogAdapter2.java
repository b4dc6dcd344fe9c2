package com.jalnotia.callerid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.FontUtil;

import java.util.List;

/**
 * Rows of the search history: the name the number is known by, the number, and what the search
 * said of it.
 */
public class CallLogAdapter2 extends BaseAdapter {

    private final Context context;
    private final List<CallLogBean> list;

    public CallLogAdapter2(Context context, List<CallLogBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
            ((TextView) convertView.findViewById(R.id.tv_his_name)).setTypeface(FontUtil.getTypeface());
        }
        CallLogBean call = list.get(position);
        String name = call.isContact() ? call.getContact_name() : call.getName();
        ((TextView) convertView.findViewById(R.id.tv_his_name)).setText(
                name == null || name.length() == 0 ? call.getNumber() : name);
        ((TextView) convertView.findViewById(R.id.tv_his_number)).setText(call.getNumber());
        StringBuilder info = new StringBuilder();
        if (call.getType_label_name() != null && call.getType_label_name().length() > 0) {
            info.append(call.getType_label_name());
        }
        if (call.getReport_count() != null && !"0".equals(call.getReport_count()) && call.getReport_count().length() > 0) {
            info.append(info.length() > 0 ? " · " : "").append(context.getString(R.string.contact_reports, call.getReport_count()));
        }
        if (call.getBelong_area() != null && call.getBelong_area().length() > 0) {
            info.append(info.length() > 0 ? " · " : "").append(call.getBelong_area());
        }
        ((TextView) convertView.findViewById(R.id.tv_his_info)).setText(info);
        return convertView;
    }
}
