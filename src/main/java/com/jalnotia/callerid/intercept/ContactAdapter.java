/*
 * Feeds a ListView with CallLogBean rows, each showing a name, a number, a round photo, an
 * initial-letter badge and a call button. getView recycles rows through ViewHolder and fills the
 * text at once. For any photo not yet in photoData it starts an AsyncLoadPhoto, which reads the
 * picture from the contacts provider off the UI thread and puts it in that cache. Row taps go to
 * the ListView's item click listener, and the call button dials the row's number directly.
 */
package com.jalnotia.callerid.intercept;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.customview.RoundImageView;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.HanziToPinyin;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.LogUtil;
import com.rey.material.widget.ImageButton;

import java.util.HashMap;
import java.util.List;

public  class ContactAdapter extends BaseAdapter{
	
		private Context ctx;
	    private ListView mListView;
	    private LayoutInflater inflater;
	    private List<CallLogBean> allContacts;
	    /**
	     * Cache of decoded photos, keyed by list position (an Integer) rather than by photo id.
	     * AsyncLoadPhoto fills it, and getView reads it before starting a new load.
	     */
	    public  HashMap photoData=new HashMap();
	    /**
	     * Both fields are overwritten on every getView call and hold only the values of the most
	     * recent row.
	     */
	    ViewHolder holder;
	    ContentResolver resolver ;
		int currentPosition;
	    
	    public  ContactAdapter (Context context, List<CallLogBean> list, ListView view) {
	        ctx = context;
	        allContacts = list;
	        inflater = LayoutInflater.from(ctx);
	        mListView = view;
	        resolver = ctx.getContentResolver();
	    }

		@Override
		public int getCount() {
			return allContacts.size();
		}
	    
		@Override
		public Object getItem(int position) {
			return allContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
	        // A new row inflates contact_item and keeps its child views in a ViewHolder stored as
	        // the view's tag, and a recycled row just reads that holder back.
	        if (convertView == null) {
	        	convertView = inflater.inflate(R.layout.contact_item, null);
	        	holder = new ViewHolder();
	            holder.nameView = (TextView) convertView.findViewById(R.id.name_blcok_item);
	            holder.numberView = (TextView) convertView.findViewById(R.id.number_blcok_item);
	            holder.photoView = (RoundImageView) convertView.findViewById(R.id.photoview);
	            holder.photoTxt = (TextView) convertView.findViewById(R.id.photo_txt);
	            holder.photoTxt.setTypeface(FontUtil.getTypeface());
	            holder.nameView.setTypeface(FontUtil.getTypeface());
	            holder.numberView.setTypeface(FontUtil.getTypeface());
	            
	            holder.rippleBg=(com.rey.material.widget.ImageButton) convertView.findViewById(R.id.ripple_bg);
				holder.call_btn=(com.rey.material.widget.ImageButton) convertView.findViewById(R.id.call_btn_dial);
	            
				holder.rippleBg.setTag(position);
				holder.rippleBg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position2=(Integer) v.getTag();
						mListView.performItemClick(mListView, position2,
								getItemId(position2));
					}
				});
					
	            convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolder) convertView.getTag();
	        }
	        currentPosition=position;
	        final CallLogBean contact = allContacts.get(position);
	        String call_name = contact.getName();
	        String nameStr="";
	        // A null or empty name shows the localized unknown text.
	        if(call_name == null || "".equals(call_name))
	        	nameStr=ctx.getResources().getString(R.string.unknown);
		    else
		    	nameStr= call_name;
	        	
	        // the tag tells a finished photo load which row this view currently shows
	        holder.photoView.setTag(1000+position);
	        holder.nameView.setText(nameStr);
			holder.numberView.setText(contact.getNumber());
			
			// Set again on every bind so that the captured position matches the row now shown. It
			// calls the ListView's item click listener directly, so one must be registered before
			// any row is tapped.
			holder.rippleBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListView.getOnItemClickListener().onItemClick(mListView, v,
							position, getItemId(position));
		
				}
			});
			
			holder.call_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Dials at once via ACTION_CALL with a tel: URI, and NEW_TASK lets
						// startActivity run from a non-activity context. Any failure, such as a
						// SecurityException when the call permission is missing, shows the
						// no_phone_related toast instead.
						Uri uri = Uri.parse("tel:" + contact.getNumber());
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(ctx, ctx.getResources().getString(R.string.no_phone_related), Toast.LENGTH_LONG).show();
					}
						
					
				}
			});
			
			// A photo is loaded only when photo_id parses to a number above zero; otherwise the
			// gray placeholder is shown.
			if(contact.getPhoto_id()!=null&&!contact.getPhoto_id().equals("")&&Long.parseLong(contact.getPhoto_id())>0){
	        	if(photoData.containsKey(position)){
	        		Bitmap bp = (Bitmap) photoData.get(position);
	        		holder.photoView.setImageBitmap(bp);
	        	}else{
	        		// The load runs off the UI thread and applies its result only if this view
	        		// still carries the tag set for this row; until then the placeholder shows.
	        		holder.photoView.setImageResource(R.drawable.touxiang_gray);
	        		// Example: row 5 tags its view 1005 and starts a load. If that view is
	        		// recycled for row 12 before the load ends, the tag becomes 1012, so the
	        		// finished bitmap is cached under 5 but not drawn.
	        		new AsyncLoadPhoto(ctx,holder.photoView,
	        				Long.parseLong(contact.getPhoto_id()),position).execute();
	        	}
	        	
			}
			else{
	        	holder.photoView.setImageResource(R.drawable.touxiang_gray);
	        }
	        holder.photoTxt.setVisibility(View.VISIBLE);
	        try {
	        	// Picks the badge letter. "alice" gives A. A name starting with any other
	        	// character uses the upper-cased first letter of the first pinyin token from
	        	// HanziToPinyin, or the raw first character when that token is empty. Any
	        	// exception, such as an empty token list, hides the badge.
	        	if((contact.getName()!=null && !"".equals(contact.getName()) && contact.getName().length()>0) ){
	        		
		        	char s=contact.getName().charAt(0);
		          	if((s>='A' && s<='Z') || (s>='a' && s<='z') ){
		          		
		          		String name = s+"";
		          		
		          		holder.photoTxt.setText(name.toUpperCase());
		          		
		           	}else{
		           		String outPut=HanziToPinyin.getInstance().get(contact.getName()).get(0).target;

		           		if(outPut!= null && !"".equals(outPut) ){
			               	char ch=outPut.toUpperCase().charAt(0);
			                   
		           			holder.photoTxt.setText(String.valueOf(ch));
		           		}else{
		           			
		           			holder.photoTxt.setText(String.valueOf(contact.getName().charAt(0)));
		           		}
		           		
		           	}
		      }else{
		    	  holder.photoTxt.setVisibility(View.GONE);
		      }
	        }catch(Exception ex){
	        	holder.photoTxt.setVisibility(View.GONE);
	  	      	ex.printStackTrace();
	        }
	       
	      
	        // the initial letter is only shown on the first row of each letter group
	        try{
	        	// This pass can only hide or re-show the badge set above, and row 0 is skipped so
	        	// it keeps its badge. Example: "Adam" then "anna" gives A and A, so the second
	        	// badge is hidden, while "Adam" then "Bea" keeps B visible. For names not starting
	        	// with an ASCII letter, the pinyin letter is compared without upper-casing.
	        	if( allContacts!=null && allContacts.size()>1 && position>0){
	              	
			     	CallLogBean bean1=allContacts.get(position-1);
			     	CallLogBean bean2=allContacts.get(position);
			     	String str1 = "";
			      	String str2 = "";
			      	
			      	String name1=bean1.getName();
			      	String name2=bean2.getName();
			      	if(name1!=null && !"".equals(name1)){
		        		char s=name1.charAt(0);
		          		if((s>='A' && s<='Z') || (s>='a' && s<='z') ){
		        			str1 = s+"";
		        			str1 = str1.toUpperCase();
		          		}else{
		          			String outPut=HanziToPinyin.getInstance().get(name1).get(0).target;
		          			
		          			str1=str1+outPut.charAt(0);
		          			
		          		}
			      	}
			        
			      	if(name2!=null && !"".equals(name2)){
		        		char s=name2.charAt(0);
		          		if((s>='A' && s<='Z') || (s>='a' && s<='z') ){
		        			str2 = s+"";
		        			str2 = str2.toUpperCase();
		          		}else{
		          			String outPut=HanziToPinyin.getInstance().get(name2).get(0).target;
		          			
		          			str2=str2+outPut.charAt(0);
		          			
		          		}
			      	}
				    // A row with an empty name gives "" and keeps its badge hidden.
				    if("".equals(str2) || str2.equals(str1)){
				    	holder.photoTxt.setVisibility(View.GONE);
				    }else{
				    	holder.photoTxt.setVisibility(View.VISIBLE);
				    } 
		        }
		    }catch(Exception ex){
	  	      	holder.photoTxt.setVisibility(View.GONE);
	  	      ex.printStackTrace();
	        }
		    
			
			return convertView;
	    }

		/**
		 * Loads one contact photo for one row. doInBackground reads and decodes the blob off the
		 * UI thread, and onPostExecute, on the UI thread, caches the bitmap and draws it only if
		 * the view still belongs to mPosition.
		 */
		class AsyncLoadPhoto extends AsyncTask<Void, Void, Bitmap>{
			public Long photo_id;
			public Context mContext;
			public ImageView mPhotoView;
			public int mPosition;
			public AsyncLoadPhoto(Context context,ImageView view,Long photoid,int position){
				photo_id=photoid;
				mPhotoView=view;
				mContext=context;
				mPosition=position;
			}
			
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				Cursor cursor=null;
				try{
					   // Queries the Data row whose id is photo_id for its Photo.PHOTO blob
					   // column.
					   cursor = mContext.getContentResolver().query(
							ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photo_id),
							new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
							null, null, null);
					// No row or a null blob leaves bitmap null, and a failed query is logged and
					// also returns null.
					if (cursor.moveToFirst() && !cursor.isNull(0)) {
						byte[] b = cursor.getBlob(0);
						bitmap = BitmapFactory.decodeByteArray(b, 0, b.length,null);
					}
		 	    }catch (Exception e) {
		 	    	LogUtil.log("error_contact","" + e.getMessage());
		 	    		
		 	    }
	 	    	// Closed outside the try so the cursor is released whether decoding succeeded or
	 	    	// threw.
	 	    	if(cursor!=null)
	 	    		cursor.close();
	   	     
				return bitmap;
			}
				
			
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// A null result caches nothing, so the placeholder stays and the next bind of that
				// row starts another load.
				if(result!=null){
					Log.i("photo", "头像   "+mPhotoView.getTag()+"   "+(1000+mPosition));
					photoData.put(mPosition, result);
					if((Integer)mPhotoView.getTag()==(1000+mPosition))
						mPhotoView.setImageBitmap(result);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}
	       
	    private static class ViewHolder {
	        public RoundImageView photoView;
	        public TextView nameView, numberView,photoTxt;
	        public  com.rey.material.widget.ImageButton rippleBg,call_btn;
	    }

		
}
