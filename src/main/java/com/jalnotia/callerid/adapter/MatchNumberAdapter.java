/*
 * Feeds a ListView with search results held in one CallLogBean list, drawing each item as a
 * contact row (isContact() true, view type 1) or a call-log row (type 0). The caller sets the
 * list, the number of leading contact items and an optional keyword through updateListView, which
 * then asks the list to redraw. getView picks each row's section title and card background from
 * its position relative to that contact count, so the count must match how many contacts sit at
 * the front of the list. Call-log rows also repeat their direction icon according to tempCounts,
 * keyed by the bean's temp id. Numbers are highlighted with KeywordUtil when a keyword is set, and
 * taps on a row's frame are passed on to the ListView's own item click listener.
 */
package com.jalnotia.callerid.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.text.SpannableString;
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
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.KeywordUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MatchNumberAdapter extends BaseAdapter {

    private Context ctx;

    private List<CallLogBean> callLogs;

    private LayoutInflater inflater;
    /**
     * Call counts keyed by a bean's getTempId(); the empty map is replaced by the constructor
     * argument, which may be null, a case getView checks before reading.
     */
    private HashMap<String, Integer> tempCounts = new HashMap<String, Integer>();

    private ListView mListView;
    /**
     * Number of contact items at the head of callLogs; 0 means there is no contact section, so the
     * first call-log row sits at position 0.
     */
    private int contact_size = 0;
    /**
     * Null until the three-argument updateListView sets it; the two-argument form resets it to
     * null, which turns highlighting off.
     */
    private String keyword;
    /**
     * Both holders are instance fields shared by every getView call; each call reassigns the one
     * for its row type before using it, so a holder only describes the row being bound in that
     * call.
     */
    ViewHolderCalllogs holder_calllog;
    ViewHolderContacts holder;


    public MatchNumberAdapter(Context context, List<CallLogBean> log,
                              HashMap<String, Integer> tempCounts, ListView mListView) {
        ctx = context;
        this.callLogs = log;
        inflater = LayoutInflater.from(context);
        this.mListView = mListView;
        this.tempCounts = tempCounts;
    }

    @Override
    public int getCount() {
        return callLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return callLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which the click forwarding below passes to the item
        // listener.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView recycles rows per view type, so a convertView handed back always comes from the
        // same layout, which the getTag casts in getView rely on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // If get throws (for example for an out-of-range position or a null bean), the item falls
        // back to the call-log layout, type 0.
        try {
            if (callLogs.get(position).isContact()) {
                return 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A new row is inflated for its type, its child views are looked up once into a holder,
        // and the holder is stored as the view's tag for later reuse.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.search_calllog_item,
                            null);
                    holder_calllog = new ViewHolderCalllogs();
                    holder_calllog.call_type = (ImageView) convertView
                            .findViewById(R.id.call_type);
                    holder_calllog.call_type1 = (ImageView) convertView
                            .findViewById(R.id.call_type1);
                    holder_calllog.call_type2 = (ImageView) convertView
                            .findViewById(R.id.call_type2);
                    // The two extra direction icons start hidden and are shown only when
                    // tempCounts reports more than one call for the item.
                    holder_calllog.call_type1.setVisibility(View.GONE);
                    holder_calllog.call_type2.setVisibility(View.GONE);
                    holder_calllog.tv_number = (TextView) convertView
                            .findViewById(R.id.name);
                    holder_calllog.tv_title = (TextView) convertView
                            .findViewById(R.id.tv_title);
                    holder_calllog.time = (TextView) convertView
                            .findViewById(R.id.time);
                    holder_calllog.tv_count = (TextView) convertView
                            .findViewById(R.id.tv_counts);

                    holder_calllog.tv_number_type = (TextView) convertView
                            .findViewById(R.id.tv_number_type);
                    holder_calllog.tv_number_type.setVisibility(View.GONE);
                    holder_calllog.tv_count.setText("");
                    holder_calllog.tv_count.setVisibility(View.GONE);
                    holder_calllog.ripple_view = (FrameLayout) convertView
                            .findViewById(R.id.ripple_bg);
                    holder_calllog.ripple = (LinearLayout) convertView
                            .findViewById(R.id.ripple);
                    //设置type
                    holder_calllog.tv_number.setTypeface(FontUtil.getTypeface());// 设置字体
                    holder_calllog.tv_title.setTypeface(FontUtil.getTypeface());// 设置字体
                    holder_calllog.tv_count.setTypeface(FontUtil.getTypeface());// 设置字体
                    holder_calllog.time.setTypeface(FontUtil.getTypeface());// 设置字体
                    holder_calllog.tv_number_type.setTypeface(FontUtil.getTypeface());// 设置字体
                    convertView.setTag(holder_calllog);
                    break;

                case 1:
                    convertView = inflater
                            .inflate(R.layout.search_contacts_item, null);
                    holder = new ViewHolderContacts();
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.tv_number = (TextView) convertView
                            .findViewById(R.id.tv_number);
                    holder.tv_title = (TextView) convertView
                            .findViewById(R.id.tv_title);
                    holder.ripple_view = (FrameLayout) convertView
                            .findViewById(R.id.ripple_bg);
                    holder.ripple = (LinearLayout) convertView
                            .findViewById(R.id.ripple);

                    holder.name.setTypeface(FontUtil.getTypeface());// 设置字体
                    holder.tv_number.setTypeface(FontUtil.getTypeface());// 设置字体
                    holder.tv_title.setTypeface(FontUtil.getTypeface());// 设置字体
                    convertView.setTag(holder);
                    break;
            }

        } else {
            // A reused row already carries a holder of the matching type in its tag.
            switch (type) {
                case 0:
                    holder_calllog = (ViewHolderCalllogs) convertView.getTag();
                    break;
                case 1:
                    holder = (ViewHolderContacts) convertView.getTag();
                    break;
            }

        }

        switch (type) {

            case 0:
                // Call-log rows: title and card shape first, then icons, counts, number type, time
                // and number.
                CallLogBean calllog = callLogs.get(position);
                // With no contacts the call-log card starts at position 0. For example with 4
                // items: position 0 shows the title and the top card, 1 and 2 the center card, 3
                // the bottom card; with 1 item, position 0 gets the full card.
                if (contact_size == 0) {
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
                } else {
                    // With contacts in front, the call-log card starts at position contact_size.
                    // For example contact_size 2 and 5 items: position 2 shows the title and the
                    // top card, 3 the center card, 4 the bottom card; with 3 items position 2 is
                    // alone and gets the full card.
                    if (position == contact_size) {
                        holder_calllog.tv_title.setVisibility(View.VISIBLE);
                        if (callLogs != null && callLogs.size() - contact_size == 1) {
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
                // All three icons get the same drawable, so the extra copies repeat the call's
                // direction. Rejected calls share the missed-call icon.
                switch (calllog.getType()) {
                    case CallLog.Calls.INCOMING_TYPE:// 来电
                        holder_calllog.call_type.setBackgroundResource(R.drawable.ic_calllog_incomming_normal);
                        holder_calllog.call_type1.setBackgroundResource(R.drawable.ic_calllog_incomming_normal);
                        holder_calllog.call_type2.setBackgroundResource(R.drawable.ic_calllog_incomming_normal);
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:// 去电
                        holder_calllog.call_type.setBackgroundResource(R.drawable.ic_calllog_outgoing_nomal);
                        holder_calllog.call_type1.setBackgroundResource(R.drawable.ic_calllog_outgoing_nomal);
                        holder_calllog.call_type2.setBackgroundResource(R.drawable.ic_calllog_outgoing_nomal);
                        break;
                    case CallLog.Calls.MISSED_TYPE:// 未接
                        holder_calllog.call_type.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                        holder_calllog.call_type1.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                        holder_calllog.call_type2.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                        break;
                    case CallLog.Calls.REJECTED_TYPE:// 拒接未接
                        holder_calllog.call_type.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                        holder_calllog.call_type1.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                        holder_calllog.call_type2.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                        break;
                }

                // The count picks how many icons show: 1 shows one, 2 shows two, 3 shows three,
                // and above 3 shows three plus the count in brackets, e.g. 5 gives three icons and
                // "(5) ".
                if (tempCounts != null && tempCounts.size()!=0) {
                        Integer calltype_count =tempCounts.get(calllog.getTempId());
                        if (calltype_count != null) {
                            int tempCount = calltype_count;
                            if (tempCount == 1) {
                                holder_calllog.call_type1
                                        .setVisibility(View.GONE);
                                holder_calllog.call_type2
                                        .setVisibility(View.GONE);
                                holder_calllog.tv_count.setText("");
                                holder_calllog.tv_count
                                        .setVisibility(View.GONE);
                            } else if (tempCount == 2) {
                                holder_calllog.call_type1
                                        .setVisibility(View.VISIBLE);
                                holder_calllog.call_type2
                                        .setVisibility(View.GONE);
                                holder_calllog.tv_count.setText("");
                                holder_calllog.tv_count
                                        .setVisibility(View.GONE);
                            } else if (tempCount == 3) {
                                holder_calllog.call_type1
                                        .setVisibility(View.VISIBLE);
                                holder_calllog.call_type2
                                        .setVisibility(View.VISIBLE);
                                holder_calllog.tv_count.setText("");
                                holder_calllog.tv_count
                                        .setVisibility(View.GONE);
                            } else if (tempCount > 3) {
                                holder_calllog.call_type1
                                        .setVisibility(View.VISIBLE);
                                holder_calllog.call_type2
                                        .setVisibility(View.VISIBLE);

                                holder_calllog.tv_count
                                        .setText("(" + tempCount + ") ");
                                holder_calllog.tv_count
                                        .setVisibility(View.VISIBLE);
                            }

                        }

                }


                // Only these two values get a label, and its text comes from AppUtils.getTypeName.
                // Any other value, or null, hides the label.
                if (calllog.getSearch_type() != null
                        && ("Mobile".equals(calllog.getSearch_type()) || "Fixed line"
                        .equals(calllog.getSearch_type()))) {
                    holder_calllog.tv_number_type.setText(AppUtils.getTypeName(
                            ctx, calllog.getSearch_type()));
                    holder_calllog.tv_number_type
                            .setVisibility(View.VISIBLE);
                } else {
                    holder_calllog.tv_number_type.setText("");
                    holder_calllog.tv_number_type.setVisibility(View.GONE);
                }
                // The time is shown as the bean's already formatted string.
                holder_calllog.time.setText(calllog.getLogTime());

                // An empty number or any of the three listed values shows the unknown-call string
                // instead of the number.
                if (!"".equals(calllog.getNumber())
                        && !"-1".equals(calllog.getNumber())
                        && !"-2".equals(calllog.getNumber())
                        && !"-3".equals(calllog.getNumber())) {
                    // Highlighting only applies for a non-empty keyword; KeywordUtil builds a
                    // SpannableString from the number and the keyword.
                    if (keyword != null && !"".equals(keyword) ) {
                        SpannableString spannableString = KeywordUtil
                                .matcherSearchTitle(ctx,
                                        calllog.getNumber(), keyword);
                        holder_calllog.tv_number.setText(spannableString);
                    } else {
                        holder_calllog.tv_number.setText(calllog.getNumber());
                    }
                } else {
                    holder_calllog.tv_number.setText(ctx.getResources()
                            .getString(R.string.unknow_call));
                }
                // The ripple frame takes the tap itself, so the click is passed on to the list's
                // item listener with this row's list position (headers included). That listener
                // must be set before a row is tapped.
                holder_calllog.ripple_view
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 触发onItemClick
                                mListView.getOnItemClickListener().onItemClick(
                                        mListView, view, position + mListView.getHeaderViewsCount(),
                                        getItemId(position));
                            }
                        });
                break;

            case 1:
                // Contact rows: the contact card runs from position 0 to contact_size - 1.
                CallLogBean contact = callLogs.get(position);
                // For example contact_size 3: position 0 shows the title and the top card, 1 the
                // center card, 2 the bottom card; with contact_size 1, position 0 gets the full
                // card.
                if (position == 0) {
                    holder.tv_title.setVisibility(View.VISIBLE);
                    if (callLogs != null && contact_size == 1) {
                        holder.ripple.setBackgroundResource(R.drawable.bg_list_card);
                    } else {
                        holder.ripple.setBackgroundResource(R.drawable.bg_list_card_top);
                    }
                } else {
                    holder.tv_title.setVisibility(View.GONE);
                    if (callLogs != null && contact_size > 0 && position == contact_size - 1) {
                        holder.ripple.setBackgroundResource(R.drawable.bg_list_card_bottom);
                    } else {
                        holder.ripple.setBackgroundResource(R.drawable.bg_list_card_center);
                    }
                }

                // The number text is set only when the number is non-null and non-empty, with the
                // same keyword highlighting as call-log rows.
                if (null != contact.getNumber()
                        && !"".equals(contact.getNumber())) {
                    if (keyword != null && !"".equals(keyword) ) {

                        SpannableString spannableString = KeywordUtil
                                .matcherSearchTitle(ctx,
                                        contact.getNumber(), keyword);
                        holder.tv_number.setText(spannableString);

                    } else {
                        holder.tv_number.setText(contact.getNumber());
                    }

                }

                // The name is set only when it is non-null and non-empty.
                if (contact.getName() != null && !"".equals(contact.getName())) {
                    holder.name.setText(contact.getName());
                }

                // Taps are forwarded to the list's item listener exactly as for call-log rows,
                // offset by the header count.
                holder.ripple_view
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 触发onItemClick
                                mListView.getOnItemClickListener().onItemClick(
                                        mListView, view, position + mListView.getHeaderViewsCount(),
                                        getItemId(position));
                            }
                        });
                break;
        }
        return convertView;
    }

    /**
     * A null list becomes an empty one, so getCount returns 0 rather than failing. The given list
     * is kept by reference, not copied, and the keyword is cleared so numbers show plain before
     * notifyDataSetChanged redraws the list.
     */
    public void updateListView(List<CallLogBean> calllogs, int contactSize) {
        if (calllogs == null) {
            callLogs = new ArrayList<CallLogBean>();
        } else {
            callLogs = calllogs;
        }
        contact_size = contactSize;
        keyword = null;
        MatchNumberAdapter.this.notifyDataSetChanged();
    }

    /**
     * Same as the two-argument form, but keeps the keyword; a null or empty keyword still leaves
     * numbers unhighlighted.
     */
    public void updateListView(List<CallLogBean> calllogs, int contactSize,
                               String keyword) {
        if (calllogs == null) {
            callLogs = new ArrayList<CallLogBean>();
        } else {
            callLogs = calllogs;
        }
        contact_size = contactSize;
        this.keyword = keyword;
        MatchNumberAdapter.this.notifyDataSetChanged();
    }


    /**
     * Caches the call-log layout's child views so findViewById runs only once per inflated row.
     */
    private static class ViewHolderCalllogs {
        TextView tv_title;
        TextView time;
        TextView tv_number;
        ImageView call_type;
        ImageView call_type1;
        ImageView call_type2;
        FrameLayout ripple_view;
        TextView tv_count;

        TextView tv_number_type;
        LinearLayout ripple;

    }

    /**
     * Caches the contact layout's child views, set once when the row is inflated.
     */
    private static class ViewHolderContacts {
        TextView tv_title;
        TextView tv_number;
        TextView name;
        FrameLayout ripple_view;
        LinearLayout ripple;

    }

}
