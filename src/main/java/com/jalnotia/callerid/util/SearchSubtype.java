/*
 * Looks up a phone number's subtype off the main thread. doInBackground checks the local history
 * table and asks the service through EZSingletonHelper only when no earlier search is recorded,
 * then decodes the reply with HappyBase64. onPostExecute parses that text as JSON and passes
 * objects whose status is 1 to SaveSubtypeData together with the number.
 */
package com.jalnotia.callerid.util;

import android.content.Context;
import android.os.AsyncTask;

import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.lidroid.xutils.db.sqlite.Selector;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSubtype extends AsyncTask {

	String tel_number;
	String device;
	String version;
	String cc;
	String stamp;
	String lang;
	Context ctx;

	public SearchSubtype(Context ctx, String tel_number, String device,
			String version, String cc, String stamp, String lang) {
		this.tel_number = tel_number;
		this.device = device;
		this.version = version;
		this.cc = cc;
		this.stamp = stamp;
		this.lang = lang;
		this.ctx = ctx;

	}

	@Override
	protected String doInBackground(Object[] arg0) {
		String uid = Utils.getUID(ctx);
		String decoded_result = "";
		try {
			// Skip the lookup if this number's subtype was already searched
			EZSearchContacts searchContacts = EZCallApplication.dbUtilshis
					.findFirst(Selector.from(EZSearchContacts.class).where(
							"old_tel_number", "=", tel_number));
			// Goes to the network only when the number has no history row or its subtype-searched
			// flag is unset. Otherwise the empty string is returned.
			if(searchContacts == null || !searchContacts.isSubtype_isserach()){
			if (LogE.isLog) {
				LogE.e("subtype", "所有参数：" + "tel_number:" + tel_number
						+ "\n" + "device:" + device + "\n" + "uid:" + uid
						+ "\n" + "version:" + version + "\n" + "cc:" + cc
						+ "\n" + "stamp:" + stamp + "\n" + "lang:" + lang
						+ "\n");
			}

			String result = EZSingletonHelper.SearchSubtype(tel_number,
					device, uid, version, cc, stamp, lang);
			if (result != null && !"".equals(result)) {
				decoded_result = HappyBase64.happy_base64_decode(result);

				if (LogE.isLog)
					LogE.e("subtype", "decoded_result:" + decoded_result);
				return decoded_result;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return decoded_result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			// An empty result from a skipped or failed lookup is not valid JSON, so the
			// JSONException is caught and nothing is saved.
			JSONObject object = new JSONObject(result.toString());
			if (object.getInt("status") == 1) {
				SaveSubtypeData.saveData(object, tel_number);
				
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
