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

import java.util.ArrayList;

/**
 * Rows of the top spams: who, the number, and how often it was reported as what.
 */
public class SpamAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<CallLogBean> spams;

    /**
     * @param listener the screen's click handler; the rows have no buttons of their own
     */
    public SpamAdapter(Context context, ArrayList<CallLogBean> spams, View.OnClickListener listener) {
        this.context = context;
        this.spams = spams;
    }

    /** Shows this list from now on. */
    public void updateData(ArrayList<CallLogBean> spams) {
        this.spams = spams;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return spams.size();
    }

    @Override
    public Object getItem(int position) {
        return spams.get(position);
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
        CallLogBean spam = spams.get(position);
        ((TextView) convertView.findViewById(R.id.tv_row_name)).setText(BlockedCallAdapter.nameOf(spam));
        ((TextView) convertView.findViewById(R.id.tv_row_number)).setText(spam.getNumber());
        StringBuilder info = new StringBuilder();
        if (spam.getType_label_name() != null && spam.getType_label_name().length() > 0) {
            info.append(spam.getType_label_name());
        }
        String count = spam.getReport_count();
        if (count != null && count.length() > 0 && !"0".equals(count)) {
            info.append(info.length() > 0 ? " · " : "").append(context.getString(R.string.contact_reports, count));
        }
        ((TextView) convertView.findViewById(R.id.tv_row_info)).setText(info);
        return convertView;
    }
}
