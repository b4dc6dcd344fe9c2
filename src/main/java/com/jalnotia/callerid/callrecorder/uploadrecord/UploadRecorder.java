/*
 * Runs the upload of one call recording: startUpload checks the network, shows a loading dialog
 * and, on a background executor, screens the recording locally with isCanUpload, asks the server
 * through RequestTestApi whether it may upload and for a timestamp, then sends the encrypted file
 * with UploadFileByByte. Server replies are Base64-wrapped JSON decoded by HappyBase64, and a
 * status of 1 means success in both steps. Failures travel as the numeric code strings declared
 * below and are turned into a toast by UploadToast, while statistics GET requests built from
 * server_url go out on their own threads through GArequest.
 */
package com.jalnotia.callerid.callrecorder.uploadrecord;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.YH_JNITest;
import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.callrecorder.util.ReUploadUtil;
import com.jalnotia.callerid.callrecorder.util.RecorderUtils;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.Analytics;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.CountryUtil;
import com.jalnotia.callerid.util.EZSingletonHelper;
import com.jalnotia.callerid.util.HappyBase64;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.MD5;
import com.jalnotia.callerid.util.Utils;
import com.rey.material.app.SimpleDialog;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.ByteArrayBinary;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;
import com.yanzhenjie.nohttp.rest.SyncRequestExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class UploadRecorder {

    /**
     * Status codes shared by isCanUpload, doInBackground and UploadToast; CANBEUPLOADING is the
     * one meaning the local checks passed, and the two negative codes are set in doInBackground
     * for a failed server step and a thrown exception.
     */
    private static final String USERMAXUPLOADNUMBER = "1000001";
    private static final String NUMBERHASBEENUPLOADED = "1000002";
    private static final String FILESIZETHAN1M = "1000003";
    public static final String CANBEUPLOADING = "1000004";
    private static final String NOTHARASSINGPHONECALLS = "1000005";
    private static final String CONTENTTYPE = "1000006";
    private static final String FILESIZELESSTHAN3K = "1000007";
    private static final String INTERFACERETURNFAILURE = "-10000018";
    private static final String LOCALRETURNFAILURE = "-10000019";
    /**
     * Built once when the class loads, from the server_url string read through
     * EZCallApplication.getInstance().
     */
    public static final String UploadFileUrl= EZCallApplication.getInstance().getString(R.string.server_url) + "audio_upload.php";
    // A path on the server: EZSingletonHelper.post puts the server_url setting before it.
    public static final String RecordTestUrl = "audio_upload_check.php";

    /**
     * The GET runs on a new thread and its reply is discarded, so the caller is not held up by the
     * network call.
     */
    public static void GArequest(final String gaurl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (LogUtil.enabled)
                    LogUtil.log("upload", "url: " + gaurl);
                getUrl(gaurl);
            }
        }).start();
    }

    /**
     * Returns the body of a 200 response with its lines joined without separators, an empty string
     * for any other status, or the exception's text if opening or reading fails.
     */
    public static String getUrl(String urlString) {
        String result = "";
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            StringBuffer sb = new StringBuffer();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String s = "";
                while ((s = br.readLine()) != null) {
                    sb.append(s);
                }
                br.close();
            }
            conn.disconnect();
            result = sb.append("").toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "" + e;
        }
        return result;
    }

	/**
	 * Sends the server the cleaned number, the file's MD5 as file_name, the country code and uid,
	 * then Base64-decodes the reply. The number loses spaces, dashes, '*' and '#', so "12-34 56*#"
	 * becomes "123456". An IOException from the post leaves the reply as an empty string, which is
	 * still passed to the decoder.
	 */
	public static String RequestTestApi(String url, String fileMd5, String telnumber, String cc, String uid) {

        String numbertel = telnumber;
        if (telnumber != null) {
            numbertel = telnumber.replace(" ", "");
            numbertel = numbertel.replace("-", "");
            numbertel = numbertel.replace("*", "");
            numbertel = numbertel.replace("#", "");
        }
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("file_name",fileMd5);
		map.put("tel_number", numbertel);  
		map.put("cc", cc);
		String str = "";
		try {
			str = EZSingletonHelper.post(url, map);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// A reply that is not the protocol's Base64 (e.g. a network's login page) gives null.
		String strInfo = null;
		try {
			strInfo = HappyBase64.happy_base64_decode(str);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return strInfo;
	}
    //上传文件
    public static String UploadFileByByte(String ApiUrl, String tel_number, String file_format, String file_path, String duration,String keySman , String timeStamp, String uid, String callerid_id, String cc) {
        // Reads the whole file, encrypts it with the recording AES key and posts it as a multipart
        // form with the call's details, blocking until the reply arrives; startUpload calls it
        // from doInBackground. It returns the decoded reply on success, the exception's text when
        // the request fails, and null when encryption gives null or anything throws.
        String modelName =  Utils.getPhoneModel();
        String number = tel_number;
        if (tel_number != null) {
            number = tel_number.replace(" ", "");
            number = number.replace("-", "");
            number = number.replace("*", "");
            number = number.replace("#", "");
        }

        // The stamp is the MD5 of the cleaned number, uid, timestamp and recording key joined in
        // that order with no separators; the number here is the same cleaned value sent as
        // tel_number.
        String stamp = MD5.getMD5(number+uid+timeStamp+keySman);
        File file=new File(file_path);
        FileInputStream fis = null;
        String language =EZCallApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
        try {
            fis = new FileInputStream(file);
            // The buffer is sized from file.length() cast to int and filled by one read call; the
            // plain file length, not the encrypted length, is what goes out as size.
            byte[] data=new byte[(int) file.length()];
            fis.read(data);

            // Encryption pads to whole blocks and Base64-encodes, so the bytes sent are longer
            // than the file; a null result skips the request, logs an analytics event and falls
            // through to return null.
            data = AESUtils.encrypt(data, YH_JNITest.getRecordingAesKey(EZCallApplication.getInstance()));
            if (data != null) {

            MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_upload_request");
            StringRequest stringRequest = new StringRequest(ApiUrl,
                    RequestMethod.POST);
                    // file_name carries the file MD5 that the check step sent, so both requests
                    // name the recording the same way; duration is the mm:ss text built by the
                    // caller.
                    stringRequest.add("cc",cc)
                            .add("tel_number",number)
                            .add("language",language)
                            .add("uid",uid)
                            .add("file_name",callerid_id)
                            .add("device", modelName)
                            .add("audio_format",file_format)
                            .add("size",""+file.length())
                            .add("duration",duration)
                            .add("stamp",stamp)
                            .add("audiofile", new ByteArrayBinary(data, file.getName()));


            // SyncRequestExecutor runs the request on the calling thread and returns once a
            // response or a failure is known.
            Response<String> response = SyncRequestExecutor.INSTANCE.execute(stringRequest);
            if (response.isSucceed()) {
                String str = response.get();
                // A completed HTTP exchange can still carry a failure status inside the JSON;
                // startUpload reads it.
                return HappyBase64.happy_base64_decode(str);
            } else{


                try {
                    // The exception message has spaces turned to underscores and slashes removed,
                    // and file size, OS release and model follow, so each stays one segment of the
                    // action path.
                    String ga_url = EZCallApplication.getInstance().getString(R.string.server_url) + "statistics_info/market/ga_stat.php?type=caller_record_upload&id="+Utils.getVersionName(EZCallApplication.getInstance())+"&action=/upload_request_upload/upload_request_failure/upload_failure/"+response.getException().getLocalizedMessage().replaceAll(" ", "_").replaceAll("/","")+"/"+file.length()+"/"+Build.VERSION.RELEASE.replaceAll(" ", "_")+"/"+Build.MODEL.replaceAll("/","")+"/";
                    GArequest(ga_url);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // This error text is normally not JSON, so startUpload's JSON parse of it throws
                // and the task ends as LOCALRETURNFAILURE.
                return response.getException().getLocalizedMessage();
            }
            }else
            {
                MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_failure_encryption");
            }




        } catch (Exception e) {
            e.printStackTrace();


            try {
                // Reached when reading, encrypting or sending throws; after the report the method
                // falls through to return null.
                String ga_url = EZCallApplication.getInstance().getString(R.string.server_url) + "statistics_info/market/ga_stat.php?type=caller_record_upload&id="+Utils.getVersionName(EZCallApplication.getInstance())+"&action=/upload_exception_upload/other_failure/upload_failure/"+e.getLocalizedMessage().replaceAll(" ", "_").replaceAll("/","")+"/"+file.length()+"/"+Build.VERSION.RELEASE.replaceAll(" ", "_")+"/"+Build.MODEL.replaceAll("/","")+"/";
                GArequest(ga_url);
            }catch (Exception e1){
                e1.printStackTrace();
            }
        } finally {
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Picks the toast text and analytics event for a status code; null shows the generic failure
     * text with no event, the two negative codes keep the generic text but log their own events,
     * and any unlisted code, CANBEUPLOADING and NOTHARASSINGPHONECALLS among them, takes the
     * default branch. It is called from onPostExecute on the UI thread.
     */
    private static void UploadToast(String s) {
        String UploadInformation=EZCallApplication.getInstance().getString(R.string.Upload_failed);
        if (s != null) {
            switch (s) {
                case USERMAXUPLOADNUMBER:
                    //UploadCount
                    UploadInformation=EZCallApplication.getInstance().getString(R.string.Upload_failed_each_user_uploads_up_to_10_times_per_day);
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_failure_than_max_count");
                    break;
                case NUMBERHASBEENUPLOADED:
                    //If numbers have been uploaded
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_failure_already_been_uploaded_count");
                    UploadInformation=EZCallApplication.getInstance().getString(R.string.Upload_failed_number_has_been_uploaded);
                    break;
                case CONTENTTYPE:
                    UploadInformation = EZCallApplication.getInstance().getString(R.string.Upload_failed_this_is_not_amr_file);
                    break;
                case FILESIZETHAN1M:
                    //Upload files size
                    UploadInformation=EZCallApplication.getInstance().getString(R.string.Upload_failed_file_size_exceeds_1mb);
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_failure_than_maxfile_count");
                    break;
                case FILESIZELESSTHAN3K:
                    //Upload files size
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_failure_less_minfile_count");
                    UploadInformation=EZCallApplication.getInstance().getString(R.string.Upload_failed_the_file_size_should_be_larger_than_3kb);
                    break;
                case INTERFACERETURNFAILURE:
                    //interface failure
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_failure_interface");
                    break;
                case LOCALRETURNFAILURE:
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_failure_local");
                    break;
                default:
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_failure_default");
                    UploadInformation=EZCallApplication.getInstance().getString(R.string.Upload_failed);
                    break;
            }
        }

        Toast.makeText(EZCallApplication.getInstance(), UploadInformation, Toast.LENGTH_LONG).show();
    }

    /**
     * Turns each byte into two lowercase hex digits: adding 0x100 forces a three-digit hex value
     * and substring(1) drops the leading 1, so 0x0a gives "10a" and then "0a".
     */
    private static String convertHashToString(byte[] md5Bytes)
    {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            returnVal += Integer.toString(( md5Bytes[i] & 0xff ) + 0x100, 16).substring(1);
        }
        return returnVal.toLowerCase();
    }


    /**
     * Streams the file in 1024-byte chunks into an MD5 digest and returns 32 hex characters; any
     * failure, such as a missing file, returns null instead.
     */
    public static String fileToMD5(String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // The loop ends on the -1 end-of-stream read, and a zero-length read adds nothing to
            // the digest.
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0) {
                    digest.update(buffer, 0, numRead);
                }
            }
            byte [] md5Bytes = digest.digest();
            return convertHashToString(md5Bytes);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns whole kilobytes rounded down, so 3,500 bytes gives 3; a missing file has length 0
     * and also gives 0.
     */
    public static long getFileSize(String filePath){
        File file = new File(filePath);

        if(file.length() == 0) {
            return 0;
        } else {

            return file.length()/1024;
        }

    }

    /**
     * Runs the local checks in a fixed order and returns the first code that applies; only a
     * record with number type 100 is checked at all, and any other type gives
     * NOTHARASSINGPHONECALLS.
     */
    public static String isCanUpload(RecordCall recordCall) {

        String status = "";
        if(recordCall.getNumbertype() == 100 ){
            SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String datetime =sim.format(new Date());

            // Today's date is formatted yyyy-MM-dd in the device's default time zone, and that
            // string selects the count of uploads compared against the limit of 10 below.
            int UploadCount= RecordCallDb.get().selectUploadedCount(datetime);
            boolean IsUploaded= RecordCallDb.get().selectIsUploaded(recordCall.getNumber());
            long FileSize = getFileSize(recordCall.getFilepath());

            String filepath = recordCall.getFilepath();
            FileNameMap fileNameMap = URLConnection.getFileNameMap();
            String   contentType    = "";
            try {
                 contentType  = fileNameMap.getContentTypeFor(filepath);
            }catch (Exception e) {

                filepath= e.getMessage();
            }

            // 1000001用户已达上传次数,1000002号码已被该用户上传,1000003文件不能大于5M,1000004可以上传
            status =UploadCount >= 10 ? USERMAXUPLOADNUMBER : IsUploaded ? NUMBERHASBEENUPLOADED : FileSize > 5 * 1024 ? FILESIZETHAN1M :
                    FileSize <= 3 ? FILESIZELESSTHAN3K :
                            !"audio/amr".equals(contentType) ? CONTENTTYPE :CANBEUPLOADING;
        }else {
            status = NOTHARASSINGPHONECALLS;
        }


        return status;
    }

    /**
     * Handles one recording end to end: offline, it shows a toast and stores the record with
     * ReUploadUtil instead of uploading; online, it opens the loading dialog, runs the checks and
     * upload on THREAD_POOL_EXECUTOR, and closes the dialog in onPostExecute.
     */
    public static void startUpload(final Context context,final RecordCall recordCall){
        Analytics.getInstance().logEvent("recorder_upload_all_count");
        if(!AppUtils.isOnline(context)){
            Toast.makeText(context, context.getString(R.string.search_desc), Toast.LENGTH_SHORT).show();

            MobclickAgent.onEvent(context, "recorder_upload_failure_no_network");

            ReUploadUtil.saveReUploadData(context,recordCall);
            return;
        }

        final SimpleDialog simpleDialog = RecorderUtils.openLoadingDialog(context);
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... urls) {
                // doInBackground returns "success", one of the status codes, or null, and each of
                // these reaches onPostExecute.
                String status= isCanUpload(recordCall);
                if (UploadRecorder.CANBEUPLOADING.equals(status)) {
                    String currentCode= CountryUtil.getCurrentCountry(EZCallApplication.getInstance()).getCountry_code();
                    // Without a country code no request is made; null makes onPostExecute show the
                    // generic failure text.
                    if(currentCode==null || "".equals(currentCode)){
                        return null;
                    }
                    MobclickAgent.onEvent(context, "recorder_upload_check_request");
                    String md5number= UploadRecorder.fileToMD5(recordCall.getFilepath());
                    String uid = Utils.getUID(EZCallApplication.getInstance());
                    // The byte size is read once here and used only in the statistics reports
                    // below.
                    long size = new File(recordCall.getFilepath()).length();


                    // The check has to come before the upload because its reply supplies now_time,
                    // which becomes the timestamp inside the upload stamp.
                    String requesttest = RequestTestApi(RecordTestUrl, md5number,recordCall.getNumber(),currentCode,uid);

                    try {
                        if (LogUtil.enabled)
                            LogUtil.log("upload", "requesttest: " + requesttest);

                        if (requesttest == null) {
                            try {
                                String ga_url = EZCallApplication.getInstance().getString(R.string.server_url) + "statistics_info/market/ga_stat.php?type=caller_record_upload&id="+Utils.getVersionName(EZCallApplication.getInstance())+"&action=/upload_check_returnisnull/check_failure/upload_failure/"+size+"/"+Build.VERSION.RELEASE.replaceAll(" ", "_").replaceAll("/","")+"/"+Build.MODEL.replaceAll(" ", "_").replaceAll("/","")+"/";
                                GArequest(ga_url);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // A null decoded reply, from a failed post or a body the decoder
                            // rejects, ends the task as INTERFACERETURNFAILURE.
                            return INTERFACERETURNFAILURE;
                        }

                            // A decoded reply that is not JSON, or has no integer status, throws
                            // here and the catch below reports it as LOCALRETURNFAILURE.
                            JSONObject jsonObjectTest =new JSONObject(requesttest);
                            int statusTest =jsonObjectTest.getInt("status");
                            if (statusTest != 1) {
                                //接口得到的status不为1
                                try {

                                    // The raw reply goes into the report with spaces as
                                    // underscores and slashes removed, keeping it one segment of
                                    // the action path.
                                    String url =requesttest;
                                    url = url.replaceAll(" ","_");
                                    url = url.replaceAll("/","");
                                    String ga_url = EZCallApplication.getInstance().getString(R.string.server_url) + "statistics_info/market/ga_stat.php?type=caller_record_upload&id="+Utils.getVersionName(EZCallApplication.getInstance())+"&action=/upload_check_statusno1/check_failure/upload_failure/"+url+"/"+size+"/"+Build.VERSION.RELEASE.replaceAll(" ", "_").replaceAll("/","")+"/"+Build.MODEL.replaceAll(" ", "_").replaceAll("/","")+"/";

                                    GArequest(ga_url);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                return INTERFACERETURNFAILURE;
                            }

                        //获取时间戳
                        int start_time=jsonObjectTest.getInt("now_time");

                        MobclickAgent.onEvent(context, "recorder_upload_check_request_success");
                        // The MIME type sent as audio_format is guessed again from the file name;
                        // isCanUpload has already required it to be audio/amr.
                        String fileFormat = URLConnection.getFileNameMap().getContentTypeFor(recordCall.getFilepath());

                        // The timespan is taken as milliseconds and formatted as minutes and
                        // seconds in UTC so no zone offset shifts it: 125,000 ms gives 02:05, and
                        // since hours are not shown 3,725,000 ms also gives 02:05.
                        SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
                        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String timeString = timeFormat.format(new Date(recordCall.getTimespan()));

                        // Passes the recording key and now_time for the stamp and the file MD5 as
                        // the file name; the call blocks until the upload finishes.
                        String reuploadString= UploadRecorder.UploadFileByByte(UploadFileUrl,recordCall.getNumber(),fileFormat,recordCall.getFilepath(),timeString,YH_JNITest.getRecordingKey(EZCallApplication.getInstance()),start_time+"",uid,md5number,currentCode);

                        if (LogUtil.enabled)
                            LogUtil.log("upload", "requestUpload: " + reuploadString);
                            if (reuploadString != null) {
                                // Only a JSON reply with status 1 marks the file as uploaded
                                // through RecordCallDb and returns "success"; a non-JSON error
                                // text from a failed request throws here and becomes
                                // LOCALRETURNFAILURE.
                                JSONObject recordJson = new JSONObject(reuploadString);
                                int Uploadstatus = recordJson.getInt("status");
                                if (Uploadstatus == 1) {
                                    //update
                                    RecordCallDb.get().updateUploadedData(recordCall.getFilepath()) ;
                                    return "success";
                                } else {
                                    return INTERFACERETURNFAILURE;
                                }
                            }

                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            String url =e.getLocalizedMessage();
                            url = url.replaceAll(" ","_");
                            url = url.replaceAll("/","");
                            String ga_url = EZCallApplication.getInstance().getString(R.string.server_url) + "statistics_info/market/ga_stat.php?type=caller_record_upload&id="+Utils.getVersionName(EZCallApplication.getInstance())+"&action=/upload_exception_other/other_failure/upload_failure/"+url+"/"+size+"/"+Build.VERSION.RELEASE.replaceAll(" ", "_").replaceAll("/","")+"/"+Build.MODEL.replaceAll(" ", "_").replaceAll("/","")+"/";
                            GArequest(ga_url);
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                        return LOCALRETURNFAILURE;
                    }
                    // Reached when UploadFileByByte returned null, which onPostExecute shows as
                    // the generic failure.
                    return null;
                }
                // A local-check code other than CANBEUPLOADING goes straight to onPostExecute for
                // its toast.
                return status;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                simpleDialog.dismiss();
                // On success the loading dialog is already dismissed, a toast shows, and a
                // broadcast with the action updateview_single_upload_uccess goes out; only
                // receivers whose filter uses exactly that action string get it.
                if ("success".equals(s)) {
                    Toast.makeText(context, EZCallApplication.getInstance().getString(R.string.Upload_successfully), Toast.LENGTH_SHORT).show();


                    Intent intentSuccess = new Intent();
                    intentSuccess.setAction("updateview_single_upload_uccess");
                    context.sendBroadcast(intentSuccess);


                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_success");
                } else {
                    // Every other result, null included, goes to UploadToast, which chooses the
                    // message by code.
                    UploadRecorder.UploadToast(s);
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_failure");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
