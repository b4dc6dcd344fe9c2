/*
 * Reports a completed in-app purchase to a server in the background. uploadAdContent starts an
 * AsyncTask whose doInBackground builds a JSON object of device, user and order fields, encodes it
 * with HappyBase64, sends it with a stamp through EZSingletonHelper, and decodes the reply.
 * onPostExecute parses that reply and only logs its status, so the caller gets no result back.
 */
package com.jalnotia.callerid.util;

import android.content.Context;
import android.os.AsyncTask;

import com.jalnotia.callerid.inapputil.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAdContent {
	public static void uploadAdContent(Context context, Purchase purchase,
			String input_email) {
		// THREAD_POOL_EXECUTOR lets this upload run alongside other AsyncTasks instead of queuing
		// behind them on the serial executor.
		new UploadAdContentAsync(context, purchase, input_email)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	static class UploadAdContentAsync extends AsyncTask {
		private String input_email;
		private Purchase purchase;
		private Context context;

		public UploadAdContentAsync(Context context, Purchase purchase,
				String input_email) {
			super();
			this.input_email = input_email;
			this.purchase = purchase;
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object... params) {
			String result = null;
			try {
				String stamp = Utils.getStamp(context, Utils.getUID(context));
				JSONObject object = new JSONObject();
				object.put("cc", EZSingletonHelper.getCurrentCode(context)
						.getCountry_code());
				object.put("uid", Utils.getUID(context));
				object.put("device", "android");
				object.put("version", Utils.getVersionName(context));
				object.put("language", Utils.getLocalLanguage());
				object.put("gmail", input_email);
				object.put("user_number", Utils.getLocalNumber(context));
				object.put("order_code", purchase.getOrderId());
				object.put("order_type", purchase.getItemType());
				// Divides the purchase time by 1000, so 1700000000000 becomes 1700000000.
				object.put("order_time", purchase.getPurchaseTime() / 1000);
				// Price and deadline are chosen by SKU; an SKU matching none of the four leaves
				// both keys out of the JSON.
				if (purchase != null
						&& "showcaller_removeads_year".equals(purchase.getSku())) {
					object.put("order_price", "12.99");
					object.put("deadline", "year");
				} else if (purchase != null
						&& "showcaller_removeads_month".equals(purchase
								.getSku())) {
					object.put("order_price", "1.99");
					object.put("deadline", "month");
				} else if (purchase != null
						&& "showcaller_removeads_month_specialoffers"
								.equals(purchase.getSku())) {
					object.put("order_price", "1.39");
					object.put("deadline", "month");
				} else if (purchase != null
						&& "showcaller_removeads_year_specialoffers"
								.equals(purchase.getSku())) {
					object.put("order_price", "8.99");
					object.put("deadline", "year");
				}
				// These two values are the same on every upload.
				object.put("probation", "7");
				object.put("origin", "showcaller");
				if (LogE.isLog) {
					LogE.e("inappbilling", "resultJson:" + object.toString());
				}
				String encode_content = HappyBase64
						.happy_base64_encode(object.toString());
				if (LogE.isLog) {
					LogE.e("inappbilling", "所有参数：\nstamp:" + stamp
							+ "\ncontent:" + encode_content + "\n");
				}
				String reply = EZSingletonHelper.uploadAdContent(stamp,
						encode_content);
				if (LogE.isLog) {
					LogE.e("inappbilling", "reply:" + reply);
				}
				result = HappyBase64.happy_base64_decode(reply);
				if (LogE.isLog) {
					LogE.e("inappbilling", "enlode_result:" + result);
				}
			} catch (Exception e) {
				// Any exception from building, sending or decoding leaves result null.
				e.printStackTrace();
				
			}
			return result;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Null and empty replies are skipped; a reply that is not JSON or has no int status is
			// caught here.
			if (result != null && !"".equals(result.toString())) {
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					int status = jsonObject.getInt("status");
					if (LogE.isLog) {
						LogE.e("inappbilling", "status=" + status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
