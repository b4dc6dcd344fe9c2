/*
 * Binds each RecordCall in the base class's shared list to a row with its shown name, number and
 * recording count. A tap opens RecordListActivity with that number and shown name. Holder looks up
 * the three views and sets their font once per created view, and onBindViewHolder only sets the
 * text and a fresh click listener.
 */
package com.jalnotia.callerid.callrecorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.callrecorder.ui.RecordListActivity;
import com.jalnotia.callerid.util.FontUtil;

import java.util.ArrayList;

/**
 * The contacts tab: one row per recorded contact with its number of recordings; a tap opens that
 * number's recordings.
 */
public class ContactRecordAdapter extends BaseRecyleAdapter<RecordCall> {

    /**
     * Kept to start the activity, because the base class keeps only the inflater.
     */
    private final Context mContext;

    public ContactRecordAdapter(Context context, ArrayList<RecordCall> list) {
        super(context, list);
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_contact_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        // final so that the listener captures this row's record; a new listener is set on every
        // bind, so a recycled view opens the record it shows now.
        final RecordCall record = list.get(position);
        holder.name.setText(record.getShowName());
        holder.number.setText(record.getNumber());
        // String.valueOf is needed because setText with a bare int would be taken as a string
        // resource id.
        holder.count.setText(String.valueOf(record.getRecordcount()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecordListActivity.class);
                intent.putExtra("number", record.getNumber());
                // This is getShowName, so for a number without a contact name the extra equals the
                // number.
                intent.putExtra("name", record.getShowName());
                mContext.startActivity(intent);
            }
        });
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView number;
        final TextView count;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.contact_record_name);
            number = (TextView) view.findViewById(R.id.contact_record_number);
            count = (TextView) view.findViewById(R.id.contact_record_count);
            name.setTypeface(FontUtil.getTypeface());
            number.setTypeface(FontUtil.getTypeface());
            count.setTypeface(FontUtil.getTypeface());
        }
    }
}
