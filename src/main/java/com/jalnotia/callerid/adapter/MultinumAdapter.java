/*
 * Lists an array of phone numbers in a RecyclerView, one multinum_layout row with a single
 * TextView per entry, and fixes the array and keyword at construction. Binding applies the regular
 * typeface; with a non-null keyword each pair of consecutive spaces is removed and KeywordUtil
 * highlights the match, otherwise every space is removed and the number is shown plain.
 */
package com.jalnotia.callerid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.util.KeywordUtil;
import com.jalnotia.callerid.util.TypeUtils;

public class MultinumAdapter extends RecyclerView.a {


    private LayoutInflater inflater;
    private Context context;
    private String[] nums;
    private String keyword;


    public MultinumAdapter(Context activity, String[] nums, String keyword) {
        context = activity;
        this.nums = nums;
        this.keyword = keyword;
        inflater = LayoutInflater.from(activity);
    }


    /**
     * The row count is the array length; a null array is not handled here.
     */
    public int getItemCount() {
        return nums.length;
    }

    public long getItemId(int position) {
        return position;
    }


    @Override
    public void onBindViewHolder(RecyclerView.u holder, int position) {
        ((MyViewHolder) holder).tv_num.setTypeface(TypeUtils
                .getRegular());

        if (keyword != null) {
            SpannableString spannableString = KeywordUtil
                    .matcherSearchTitle(context,
                            nums[position].replaceAll("  ", ""), keyword);
            ((MyViewHolder) holder).tv_num.setText(spannableString);
        } else {
            ((MyViewHolder) holder).tv_num.setText(nums[position].replace(" ", ""));
        }

    }


    @Override
    public RecyclerView.u onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so it is not attached here; the RecyclerView adds
        // it itself.
        View view = inflater.inflate(R.layout.multinum_layout, null);
        return new MyViewHolder(view);
    }

    public static class MyViewHolder extends RecyclerView.u {


        private TextView tv_num;

        public MyViewHolder(View view) {
            super(view);
            tv_num = ((TextView) view.findViewById(R.id.tv_num));

        }
    }

}
