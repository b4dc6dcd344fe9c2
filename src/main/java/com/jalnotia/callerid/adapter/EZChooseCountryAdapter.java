/*
 * Lists countries with their dialing codes, shown as "(+code)" in the typeface from FontUtil. A
 * tap on a row's ripple background is turned into the ListView's own item click through
 * performItemClick, so callers handle it with the ListView's OnItemClickListener. Row views are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.jalnotia.callerid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.model.EZCountryCode;
import com.jalnotia.callerid.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class EZChooseCountryAdapter extends BaseAdapter {
	public Context mCtx;
	List<EZCountryCode> mList = new ArrayList<EZCountryCode>();
	/**
	 * Shared across getView calls, it only ever holds the holder of the row being built or rebound
	 * at that moment.
	 */
	ViewHolder holder;
	private ListView mListView;

	private class ViewHolder{
		public  TextView countryName;
		public  TextView code_text;
		public FrameLayout rippleBg;

	}

	public EZChooseCountryAdapter(Context ctx,List<EZCountryCode> list,ListView listView){
		this.mCtx = ctx;
		this.mList = list;
		this.mListView = listView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mCtx, R.layout.choose_country_list_item, null);			
			holder = new ViewHolder();

			holder.countryName = (TextView) convertView.findViewById(R.id.country_name_item);
			holder.code_text = (TextView) convertView.findViewById(R.id.code_item);

			holder.countryName.setTypeface(FontUtil.getTypeface());
			holder.code_text.setTypeface(FontUtil.getTypeface());

			holder.rippleBg = (FrameLayout) convertView.findViewById(R.id.ripple_bg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is stored on the ripple view and read back on click, so a recycled row
		// reports the position it shows now. For example, a row first bound at position 2 and
		// later rebound at position 9 passes 9 to performItemClick.
		holder.rippleBg.setTag(position);
		holder.rippleBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int pos = (int) view.getTag();
				mListView.performItemClick(mListView, pos, getItemId(pos));
			}
		});
		EZCountryCode code = mList.get(position);
		holder.countryName.setText(code.getCountry_name());
		holder.code_text.setText("(+" + code.getCountry_code()+")");
		return convertView;
	}

	/**
	 * Calling removeAll with the list itself empties it in place, and the new codes are then
	 * copied into that same list object. A new list is made only when the current one is null.
	 */
	public void updateList(List<EZCountryCode> codeList) {
		if (mList != null) {
			mList.removeAll(mList);
			mList.addAll(codeList);
		} else {
			mList = new ArrayList<EZCountryCode>();
			mList.addAll(codeList);
		}

		notifyDataSetChanged();
	}

}
