/*
 * Binds CustomRecord rows into a RecyclerView where tapping a row toggles its selection. A toggle
 * swaps the photo for a selected icon, changes the background, and adds or removes the record in
 * selectList. It then asks the hosting CustomAddActivity to refresh its count. Unselected rows
 * show a placeholder and load the contact photo on the thread pool, going through an LRU cache
 * keyed by phone number. The icon's tag carries the number, so a load that finishes after its view
 * was recycled leaves the view alone.
 */
package com.jalnotia.callerid.callrecorder.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.lrccache.IconLruCache;
import com.jalnotia.callerid.callrecorder.model.CustomRecord;
import com.jalnotia.callerid.callrecorder.ui.CustomAddActivity;
import com.jalnotia.callerid.customview.RoundImageView;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.Utils;

import java.util.ArrayList;

public class AddCustomAdapter  extends BaseRecyleAdapter<CustomRecord> {

    private Context mContext;
    /**
     * Set by casting the constructor's context, so the adapter must be built with a
     * CustomAddActivity or construction throws ClassCastException.
     */
    private CustomAddActivity customAddActivity;
    public AddCustomAdapter(Context mContext, ArrayList<CustomRecord> list) {
        super(mContext, list);
        this.mContext = mContext;
        customAddActivity =(CustomAddActivity) mContext;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CustonHolder instances.
        final CustonHolder custonHolder = (CustonHolder) holder;
        if (custonHolder != null) {
            final CustomRecord  record = list.get(position);
            String name =record.getName();
            // A null or empty name hides the name line. The phone number is always written into
            // the second text view.
            if (name != null&& !name.equals("")) {
                custonHolder.mCustonItemName.setText(name);
                custonHolder.mCustonItemName.setVisibility(View.VISIBLE);
            } else {
                custonHolder.mCustonItemName.setVisibility(View.GONE);
            }
            custonHolder.mCustonItemTime.setText(record.getPhone());
            custonHolder.mCustonItemIcon.setImageResource(R.drawable.ic_photo_normal);
            // The listener is replaced on every bind and captures this bind's record and holder.
            // The selection flag lives on the record, so it survives recycling, while selectList
            // is kept in step here.
            custonHolder.mCustonItemFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (record.isSelect()) {
                        record.setSelect(false);
                        custonHolder.mCustonItemIcon.setVisibility(View.VISIBLE);
                        custonHolder.custon_item_icon_select.setVisibility(View.GONE);
                        custonHolder.mCustonItemFl.setBackgroundResource(R.color.white);
                        // ArrayList.remove drops the first entry equal to record by equals.
                        selectList.remove(record);
                    }else {
                        record.setSelect(true);
                        custonHolder.mCustonItemIcon.setVisibility(View.GONE);
                        custonHolder.custon_item_icon_select.setVisibility(View.VISIBLE);
                        custonHolder.mCustonItemFl.setBackgroundResource(R.color.colorselect);
                        // A record is added only while its flag is false, so it appears once as
                        // long as the flag and list change only in this listener.
                        selectList.add(record);
                    }
                    customAddActivity.selectCount();
                }
            });
            // The tag is set before the load starts so onPostExecute can compare against the
            // number the view now shows. For example, a view bound to A and then recycled to B
            // ignores A's late bitmap because the tag is B.
            custonHolder.mCustonItemIcon.setTag(record.getPhone());
            // Recycled views keep the previous row's visibility and background, so both branches
            // reapply every state from the record's flag. Selected rows skip the photo load
            // because their photo view is hidden.
            if (record.isSelect()) {
                record.setSelect(true);
                custonHolder.mCustonItemIcon.setVisibility(View.GONE);
                custonHolder.custon_item_icon_select.setVisibility(View.VISIBLE);
                custonHolder.mCustonItemFl.setBackgroundResource(R.color.colorselect);
            } else {
                record.setSelect(false);
                custonHolder.mCustonItemIcon.setVisibility(View.VISIBLE);
                custonHolder.custon_item_icon_select.setVisibility(View.GONE);
                custonHolder.mCustonItemIcon.setImageResource(R.drawable.ic_photo_normal);
                // One task starts per bind of an unselected row. The thread pool executor lets
                // these loads run in parallel instead of one after another.
                new AsyncLoadPhotoByNumber(mContext, custonHolder.mCustonItemIcon, record.getPhone()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                custonHolder.mCustonItemFl.setBackgroundResource(R.color.white);
            }
        }
    }

    private class AsyncLoadPhotoByNumber extends AsyncTask<Void, Void, Bitmap> {
        public String mNumber;
        public ImageView mPhotoView;
        public Context mContext;
        public AsyncLoadPhotoByNumber(Context context, ImageView view,String number) {
            mNumber =number;
            mPhotoView = view;
            mContext = context;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap map =null;
            // The cache is checked first. Only non-null bitmaps are stored, so a number with no
            // photo is looked up again on every bind. Any exception from the lookup is printed and
            // yields null.
            if (IconLruCache.get().get(mNumber) != null) {
                map = IconLruCache.get().get(mNumber);
            } else {
                try {
                    map = Utils.get_people_image(EZCallApplication.getInstance(), mNumber);
                    if (map != null) {
                        IconLruCache.get().put(mNumber, map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return  map;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result leaves the placeholder set at bind time. If the tag now holds another
            // number, the view is left to that number's own load.
            if( bitmap!= null) {
                if (mNumber.equals(mPhotoView.getTag())) {
                    mPhotoView.setImageBitmap(bitmap);
                }
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Holds selected records in the order they were tapped. getSelectList returns this live list,
     * so later taps change what the caller holds.
     */
    private ArrayList< CustomRecord> selectList=new ArrayList<>();
    public ArrayList<CustomRecord > getSelectList() {
        return selectList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CustonHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_custon, parent, false));
    }

    private class CustonHolder extends RecyclerView.ViewHolder {
        private LinearLayout mCustonItemLl;
        private RoundImageView mCustonItemIcon;
        private RoundImageView custon_item_icon_select;
        private TextView mCustonItemName;
        private TextView mCustonItemTime;
        private FrameLayout mCustonItemFl;
        public CustonHolder(View itemView) {
            super(itemView);
            // The shared typeface is applied once when the holder is created, not on each bind.
            Typeface typeface =  FontUtil.getTypeface();
            mCustonItemFl =(FrameLayout)itemView.findViewById(R.id.custon_item_fl);
            mCustonItemLl = (LinearLayout) itemView.findViewById(R.id.custon_item_ll);
            mCustonItemIcon = (RoundImageView) itemView.findViewById(R.id.custon_item_icon);
            custon_item_icon_select = (RoundImageView) itemView.findViewById(R.id.custon_item_icon_select);
            mCustonItemName = (TextView) itemView.findViewById(R.id.custon_item_name);
            mCustonItemTime = (TextView) itemView.findViewById(R.id.custon_item_time);
            mCustonItemName.setTypeface(typeface);
            mCustonItemTime.setTypeface(typeface);
        }
    }

}
