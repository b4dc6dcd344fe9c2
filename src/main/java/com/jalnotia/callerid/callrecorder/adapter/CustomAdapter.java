/*
 * Shows CustomRecord rows and keeps a selection that the hosting CustomActivity reads. The
 * selection lives in two places that toggle keeps in step: each record's select flag, which show
 * paints, and selectList. The activity's public isLongSelect field gates the clicks: a long press
 * turns it on, shows the bar and marks the pressed row, and after that plain taps toggle rows.
 * Each toggle calls back activity.selectCount.
 */
package com.jalnotia.callerid.callrecorder.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.model.CustomRecord;
import com.jalnotia.callerid.callrecorder.ui.CustomActivity;
import com.jalnotia.callerid.util.FontUtil;

import java.util.ArrayList;

/**
 * The custom recording list. A long press starts the selection (the screen's selection bar); while
 * it is open a tap marks or unmarks a number.
 */
public class CustomAdapter extends BaseRecyleAdapter<CustomRecord> {

    private final CustomActivity activity;
    /**
     * Holds records in the order they were marked. remove goes by equals, and CustomRecord does
     * not override it, so a record is matched by identity.
     */
    private final ArrayList<CustomRecord> selectList = new ArrayList<CustomRecord>();

    public CustomAdapter(CustomActivity activity, ArrayList<CustomRecord> list) {
        super(activity, list);
        this.activity = activity;
    }

    /**
     * Returns the live list, not a copy, so it changes with every later toggle.
     */
    public ArrayList<CustomRecord> getSelectList() {
        return selectList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_custon, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Holder holder = (Holder) viewHolder;
        final CustomRecord record = list.get(position);
        String name = record.getName();
        holder.name.setText(name);
        // A record with no name hides the name view, so the row shows only the number. The
        // visibility is set on every bind, so a recycled view does not keep GONE.
        holder.name.setVisibility(name != null && name.length() > 0 ? View.VISIBLE : View.GONE);
        holder.number.setText(record.getPhone());
        // Painted from the record's flag, not from selectList, so a recycled view shows the state
        // of the record it now holds.
        show(holder, record.isSelect());
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain taps do nothing until a long press has opened the selection.
                if (activity.isLongSelect) {
                    toggle(holder, record);
                }
            }
        });
        holder.item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the first long press opens the selection and marks a row. Returning true
                // consumes every long press, so none of them also fires the click.
                if (!activity.isLongSelect) {
                    activity.isLongSelect = true;
                    activity.showLongSelectLayout();
                    toggle(holder, record);
                }
                return true;
            }
        });
    }

    private void toggle(Holder holder, CustomRecord record) {
        // The flag is flipped first and the list follows its new value, so the two stay in step:
        // an unmarked record becomes marked and is appended, and a marked one is removed.
        record.setSelect(!record.isSelect());
        if (record.isSelect()) {
            selectList.add(record);
        } else {
            selectList.remove(record);
        }
        show(holder, record.isSelect());
        activity.selectCount();
    }

    private static void show(Holder holder, boolean selected) {
        // The two icons swap, so exactly one of them shows.
        holder.icon.setVisibility(selected ? View.GONE : View.VISIBLE);
        holder.iconSelect.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.item.setBackgroundResource(selected ? R.color.colorselect : R.color.white);
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final FrameLayout item;
        final View icon;
        final View iconSelect;
        final TextView name;
        final TextView number;

        Holder(View view) {
            super(view);
            item = (FrameLayout) view.findViewById(R.id.custon_item_fl);
            icon = view.findViewById(R.id.custon_item_icon);
            iconSelect = view.findViewById(R.id.custon_item_icon_select);
            name = (TextView) view.findViewById(R.id.custon_item_name);
            number = (TextView) view.findViewById(R.id.custon_item_time);
            name.setTypeface(FontUtil.getTypeface());
            number.setTypeface(FontUtil.getTypeface());
        }
    }
}
