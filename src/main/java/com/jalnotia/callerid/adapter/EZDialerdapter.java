/*
 * Shows dialer search results as one list in which contacts come first and call-log entries
 * follow. Each row's type comes from the bean's isContact flag: contacts are type 0 and call logs
 * are type 1. The card backgrounds and the group titles, however, assume the first contact_size
 * items are the contacts. Each group is drawn as a card, with a title and top background on its
 * first row, a bottom background on its last row, center backgrounds between them, and a full card
 * for a group of one. Taps on a row go to the ListView's OnItemClickListener, and the per-entry
 * counts in tempCounts decide how many call-type icons each call-log row shows.
 */
package com.jalnotia.callerid.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.CallLog.Calls;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.t9.T9SearchSupport;
import com.jalnotia.callerid.util.TypeUtils;
import com.jalnotia.callerid.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EZDialerdapter extends BaseAdapter {

    private List<CallLogBean> callLogs;

    private LayoutInflater inflater;
    private Context ctx;
    /**
     * This holder and the one below are reused as scratch fields, and each only refers to the
     * holder of the row currently being bound.
     */
    private ViewHolderCalllogs holder_calllog;
    private ViewHolderContacts holder;
    private ListView mListView;
    private Typeface typeface_r;
    /**
     * Maps a call-log bean's temp id to the number of calls grouped into that entry. It is
     * overwritten by the constructor argument, and a null or empty map turns off the count
     * display.
     */
    private HashMap<String, Integer> tempCounts = new HashMap<>();

    /**
     * The number of leading contact rows. updateListView sets it, and it is only used to place
     * card backgrounds and the call-log title.
     */
    private int contact_size = 0;

    /**
     * One buffer is shared by every highlight call and is passed to T9SearchSupport.highLight each
     * time a highlighted text is built.
     */
    private final SpannableStringBuilder mHighLightBuffer = new SpannableStringBuilder();

    public EZDialerdapter(Context ctx, List<CallLogBean> callLogs, HashMap<String, Integer> specData, ListView listView) {
        this.ctx = ctx;
        this.callLogs = callLogs;
        inflater = LayoutInflater.from(ctx);
        mListView = listView;
        tempCounts = specData;

        typeface_r = TypeUtils.getRegular();

    }

    @Override
    public int getCount() {
        return this.callLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return this.callLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With two types declared, ListView only hands getView a recycled view that was created for
     * the same type as the position being drawn.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }


    private static class ViewHolderContacts {
        TextView name;
        TextView tv_number;
        TextView tv_title;
        FrameLayout ripple_view;
        LinearLayout ripple;
    }

    private static class ViewHolderCalllogs {
        ImageView call_type, call_type1, call_type2;
        TextView tv_number, tv_count, time, tv_number_type, tv_title;
        FrameLayout ripple_view;
        LinearLayout ripple;
    }

    /**
     * A null list is replaced with an empty one so getCount and getView stay in range. For
     * example, 3 contacts followed by 5 call logs means a data size of 8 and a contact_size of 3.
     */
    public void updateListView(List<CallLogBean> data, int contact_size) {
        if (data == null) {
            this.callLogs = new ArrayList<CallLogBean>();
        } else {
            this.callLogs = data;
        }
        this.contact_size = contact_size;
        notifyDataSetChanged();
    }

    /**
     * Any exception here, such as a position outside the list, falls through to type 1.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (this.callLogs.get(position).isContact()) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Any exception while binding is printed, and convertView is returned as it stands.
        try {
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case 0:
                        convertView = inflater.inflate(R.layout.search_contacts_item, null);
                        holder = new ViewHolderContacts();
                        holder.name = (TextView) convertView.findViewById(R.id.name);
                        holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                        holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                        holder.ripple_view = (FrameLayout) convertView.findViewById(R.id.ripple_bg);
                        holder.ripple = (LinearLayout) convertView.findViewById(R.id.ripple);

                        holder.name.setTypeface(typeface_r);
                        holder.tv_number.setTypeface(typeface_r);
                        holder.tv_title.setTypeface(typeface_r);

                        convertView.setTag(holder);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.search_calllog_item, null);
                        holder_calllog = new ViewHolderCalllogs();
                        holder_calllog.call_type = (ImageView) convertView.findViewById(R.id.call_type);
                        holder_calllog.call_type1 = (ImageView) convertView.findViewById(R.id.call_type1);
                        holder_calllog.call_type2 = (ImageView) convertView.findViewById(R.id.call_type2);
                        // The extra icons, the number type and the count start out hidden. The
                        // count map and the search type below decide later whether they are shown.
                        holder_calllog.call_type1.setVisibility(View.GONE);
                        holder_calllog.call_type2.setVisibility(View.GONE);
                        holder_calllog.tv_number = (TextView) convertView.findViewById(R.id.name);
                        holder_calllog.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

                        holder_calllog.time = (TextView) convertView.findViewById(R.id.time);
                        holder_calllog.tv_count = (TextView) convertView.findViewById(R.id.tv_counts);
                        holder_calllog.tv_number_type = (TextView) convertView.findViewById(R.id.tv_number_type);
                        holder_calllog.tv_number_type.setVisibility(View.GONE);
                        holder_calllog.tv_count.setText("");
                        holder_calllog.tv_count.setVisibility(View.GONE);
                        holder_calllog.ripple_view = (FrameLayout) convertView.findViewById(R.id.ripple_bg);
                        holder_calllog.ripple = (LinearLayout) convertView.findViewById(R.id.ripple);

                        holder_calllog.tv_number.setTypeface(typeface_r);
                        holder_calllog.tv_title.setTypeface(typeface_r);
                        holder_calllog.tv_count.setTypeface(typeface_r);
                        holder_calllog.time.setTypeface(typeface_r);
                        holder_calllog.tv_number_type.setTypeface(typeface_r);

                        convertView.setTag(holder_calllog);
                        break;

                }
            } else {
                switch (type) {
                    case 0:
                        // The instanceof check means that a tag holding the other holder type
                        // leaves the field as it was.
                        if (convertView.getTag() instanceof ViewHolderContacts)
                            holder = (ViewHolderContacts) convertView.getTag();
                        break;
                    case 1:
                        if (convertView.getTag() instanceof ViewHolderCalllogs)
                            holder_calllog = (ViewHolderCalllogs) convertView.getTag();
                        break;
                }
            }

            if (type == 0) {
                final CallLogBean item = this.callLogs.get(position);

                // Position 0 is the first contact, so it shows the title. When contact_size is 1
                // it is also the last contact and gets the full card. With contact_size 3,
                // position 0 gets the top background, 1 the center one and 2 the bottom one.
                if (position == 0) {
                    holder.tv_title.setVisibility(View.VISIBLE);

                    if (callLogs != null && contact_size == 1) {
                        holder.ripple.setBackgroundResource(R.drawable.bg_list_card);
                    } else {
                        holder.ripple.setBackgroundResource(R.drawable.bg_list_card_top);
                    }

                } else {
                    holder.tv_title.setVisibility(View.GONE);

                    // The last contact row sits at contact_size - 1. The contact_size > 0 check
                    // keeps a zero count from matching position -1.
                    if (callLogs != null && contact_size > 0 && position == contact_size - 1) {
                        holder.ripple.setBackgroundResource(R.drawable.bg_list_card_bottom);
                    } else {
                        holder.ripple.setBackgroundResource(R.drawable.bg_list_card_center);
                    }

                }

                // Highlighting runs only for a non-empty number, and the name is highlighted only
                // when it is present too; the plain texts first replace the recycled row's.
                holder.name.setText(item.getName());
                holder.tv_number.setText(item.getNumber());
                if (item.getNumber() != null && !"".equals(item.getNumber())) {

                    if (item.getName() != null && !"".equals(item.getName()))
                        holder.name.setText(T9SearchSupport.highLight(mHighLightBuffer, item.nameMatchInfo, item.getName(), -16743169));
                    holder.tv_number.setText(T9SearchSupport.highLight(mHighLightBuffer, item.phoneNumberMatchInfo, item.getNumber(), -16743169));

                }

                holder.ripple_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row view, its position and its id (which equals the position) go to
                        // the ListView's listener, just as a normal item click would.
                        mListView.getOnItemClickListener().onItemClick(mListView, v, position, getItemId(position));
                    }
                });
            } else {

                final CallLogBean item = this.callLogs.get(position);

                // When contacts are present, the call-log group starts at position contact_size.
                // With 3 contacts and 8 items, position 3 gets the title and top background,
                // positions 4 to 6 get the center background and 7 gets the bottom one. With 4
                // items, position 3 gets the full card because 4 - 3 is 1.
                if (contact_size != 0) {

                    // 不是联系人
                    if (position == contact_size) {
                        holder_calllog.tv_title.setVisibility(View.VISIBLE);

                        if (callLogs != null && (callLogs.size() - contact_size) == 1) {
                            holder_calllog.ripple.setBackgroundResource(R.drawable.bg_list_card);
                        } else {
                            holder_calllog.ripple.setBackgroundResource(R.drawable.bg_list_card_top);
                        }

                    } else {
                        holder_calllog.tv_title.setVisibility(View.GONE);
                        if (callLogs != null && callLogs.size() > 0 && position == callLogs.size() - 1) {
                            holder_calllog.ripple.setBackgroundResource(R.drawable.bg_list_card_bottom);
                        } else {
                            holder_calllog.ripple.setBackgroundResource(R.drawable.bg_list_card_center);
                        }

                    }
                } else {

                    // Without contacts, the call-log group starts at position 0 and its last row
                    // is at size - 1.
                    if (position == 0) {
                        holder_calllog.tv_title.setVisibility(View.VISIBLE);

                        if (callLogs != null && callLogs.size() == 1) {
                            holder_calllog.ripple.setBackgroundResource(R.drawable.bg_list_card);
                        } else {
                            holder_calllog.ripple.setBackgroundResource(R.drawable.bg_list_card_top);
                        }
                    } else {
                        holder_calllog.tv_title.setVisibility(View.GONE);
                        if (callLogs != null && callLogs.size() > 0 && position == callLogs.size() - 1) {
                            holder_calllog.ripple.setBackgroundResource(R.drawable.bg_list_card_bottom);
                        } else {
                            holder_calllog.ripple.setBackgroundResource(R.drawable.bg_list_card_center);
                        }
                    }

                }

                // All three icons get the same image, and the count decides how many of them are
                // visible. Rejected calls reuse the missed-call image. Any other type leaves the
                // backgrounds the recycled row already had.
                switch (item.getType()) {
                    case Calls.INCOMING_TYPE:
                        // 呼入
                        holder_calllog.call_type.setBackgroundResource(R.drawable.ic_calllog_incomming_normal);
                        holder_calllog.call_type1.setBackgroundResource(R.drawable.ic_calllog_incomming_normal);
                        holder_calllog.call_type2.setBackgroundResource(R.drawable.ic_calllog_incomming_normal);
                        break;
                    case Calls.OUTGOING_TYPE:
                        // 呼出
                        holder_calllog.call_type.setBackgroundResource(R.drawable.ic_calllog_outgoing_nomal);
                        holder_calllog.call_type1.setBackgroundResource(R.drawable.ic_calllog_outgoing_nomal);
                        holder_calllog.call_type2.setBackgroundResource(R.drawable.ic_calllog_outgoing_nomal);
                        break;
                    case Calls.MISSED_TYPE:
                        // 未接
                        holder_calllog.call_type.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                        holder_calllog.call_type1.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                        holder_calllog.call_type2.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                        break;
                    case Calls.REJECTED_TYPE:
                        // 拒接
                        holder_calllog.call_type.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                        holder_calllog.call_type1.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                        holder_calllog.call_type2.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                        break;
                    default:
                        break;
                }

                // A count of 1 shows one icon, 2 shows two and 3 shows three. Above 3, all three
                // icons show along with a label, so a count of 5 shows "(5) ". A missing entry, or
                // a count of 0 or below, changes nothing, so the row keeps the visibility it had.
                if (tempCounts != null && tempCounts.size() != 0) {
                    Integer counts = tempCounts.get(item.getTempId());
                    if (counts != null) {
                        if (counts == 1) {
                            // 只有一条通话记录
                            holder_calllog.call_type1.setVisibility(View.GONE);
                            holder_calllog.call_type2.setVisibility(View.GONE);

                            holder_calllog.tv_count.setText("");
                            holder_calllog.tv_count.setVisibility(View.GONE);
                        } else if (counts == 2) {
                            // 只有两条通话记录
                            holder_calllog.call_type1.setVisibility(View.VISIBLE);
                            holder_calllog.call_type2.setVisibility(View.GONE);

                            holder_calllog.tv_count.setText("");
                            holder_calllog.tv_count.setVisibility(View.GONE);
                        } else if (counts == 3) {
                            // 只有三条通话记录
                            holder_calllog.call_type1.setVisibility(View.VISIBLE);
                            holder_calllog.call_type2.setVisibility(View.VISIBLE);

                            holder_calllog.tv_count.setText("");
                            holder_calllog.tv_count.setVisibility(View.GONE);
                        } else if (counts > 3) {
                            // 超过三条通话记录
                            holder_calllog.call_type1.setVisibility(View.VISIBLE);
                            holder_calllog.call_type2.setVisibility(View.VISIBLE);

                            holder_calllog.tv_count.setText("(" + counts + ") ");
                            holder_calllog.tv_count.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Only the "Mobile" and "Fixed line" search types get a label, with the text taken
                // from Utils.getMobileType. Every other value clears and hides the label, so a
                // recycled row never keeps an old one.
                if (item.getSearch_type() != null && ("Mobile".equals(item.getSearch_type()) || "Fixed line".equals(item.getSearch_type()))) {

                    holder_calllog.tv_number_type.setText(Utils.getMobileType(ctx, item.getSearch_type()));
                    holder_calllog.tv_number_type.setVisibility(View.VISIBLE);

                } else {
                    holder_calllog.tv_number_type.setText("");
                    holder_calllog.tv_number_type.setVisibility(View.GONE);
                }

                // The time text is set on every bind, replacing whatever the recycled row showed
                // before.
                holder_calllog.time.setText(item.getLogTime());

                // A number that is empty or equal to "-1", "-2" or "-3" shows the unknown-call
                // string. Any other number is shown highlighted using its match info.
                if (!"".equals(item.getNumber()) && !"-1".equals(item.getNumber()) && !"-2".equals(item.getNumber()) && !"-3".equals(item.getNumber())) {
                    holder_calllog.tv_number.setText(T9SearchSupport.highLight(mHighLightBuffer, item.phoneNumberMatchInfo, item.getNumber(), -16743169));
                } else {
                    holder_calllog.tv_number.setText(ctx.getResources().getString(R.string.unknow_call));
                }

                // This works the same way as the contact row's listener, forwarding the tap with
                // the position captured at bind time.
                holder_calllog.ripple_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListView.getOnItemClickListener().onItemClick(mListView, v, position, getItemId(position));
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

}
