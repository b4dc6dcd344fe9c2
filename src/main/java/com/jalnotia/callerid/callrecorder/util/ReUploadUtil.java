package com.jalnotia.callerid.callrecorder.util;

import android.content.Context;

import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.model.RecordCall;

/**
 * Uploads that could not start (no network).
 */
public class ReUploadUtil {

    /** Marks the recording as waiting to be uploaded again (isupload 2). */
    public static void saveReUploadData(Context context, RecordCall recordCall) {
        RecordCallDb.get().updateToUpload(recordCall.getFilepath());
        recordCall.setIsupload(2);
    }
}
