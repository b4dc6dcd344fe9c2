/*
 * Measures how far the local clock is ahead of a server timestamp, in seconds, and stores the
 * result. getSubtypeTime starts a task with the device label "android", the UID and the version
 * name. doInBackground calls EZSingletonHelper and decodes the reply with HappyBase64.
 * onPostExecute then runs on the main thread, reads the JSON "timestamp" field and saves the
 * offset through SharedPreferencesConfig.
 */
package com.jalnotia.callerid.util;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSubtypeTime
{
	public static void getSubtypeTime(Context context)
	{
		// The thread-pool executor lets this request run alongside other AsyncTasks instead of
		// waiting in the default serial queue.
		new GetSubtypeAsync(context,"android",Utils.getUID(context),Utils.getVersionName(context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	static class GetSubtypeAsync extends AsyncTask<Void, Void, String>
	{
		String device, uid, version;
		private Context context;

		public GetSubtypeAsync(Context context, String device, String uid, String version)
		{
			this.device = device;
			this.uid = uid;
			this.version = version;
			this.context = context;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// Any failure in the call or the decoding leaves null, and onPostExecute then stores
			// nothing.
			String result = null;
			try
			{
				result = HappyBase64.happy_base64_decode(EZSingletonHelper.getSubtypeTime(device, uid, version));				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if(LogE.isLog) LogE.e("subtype", "time="+result);
			if (result == null || "".equals(result.toString()))
				return;

			try
			{
				JSONObject obj = new JSONObject(result.toString());
				// If the field is missing, getString throws JSONException, and the earlier saved
				// offset stays.
				String timestampback = obj.getString("timestamp");
				if(LogE.isLog){
					LogE.e("subtype", "time="+timestampback);
				}
				// offset in seconds between the local clock and the server timestamp
				long now = System.currentTimeMillis()/1000;
				// For example, a local time of 1000 and a server value of 940 save 60. A local
				// clock behind the server gives a negative offset.
				long time_offset = now - Long.parseLong(timestampback);
				SharedPreferencesConfig.SetSubtypeTime(context, time_offset);
				if(LogE.isLog){
					LogE.e("subtype", "midtime="+String.valueOf(time_offset));
				}
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			
		}

	}

}
