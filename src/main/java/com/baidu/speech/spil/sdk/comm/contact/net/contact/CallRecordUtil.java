/*
 * Keeps one shared pending call Record, created lazily by getRecord, and uploads a record through
 * ContactOperation. After an HTTP-successful upload the shared record is cleared, so the next
 * getRecord call starts a fresh one.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.contact;

import com.baidu.spil.ai.assistant.util.LogUtil;

import retrofit2.Response;

public class CallRecordUtil {

    private static final String TAG = CallRecordUtil.class.getSimpleName();
    private static Record record;

    public static synchronized Record getRecord() {
        if (record == null) {
            record = new Record();
        }
        return record;
    }

    /**
     * Both methods lock on the class, so a reset cannot interleave with the lazy creation in
     * getRecord.
     */
    public static synchronized void resetRecord() {
        if (record != null) {
            record = null;
        }
    }

    /**
     * The shared record is cleared on success whichever record was passed in; failed or non-2xx
     * uploads leave it in place.
     */
    public static void addRecordToServer(Record record) {
        ContactOperation contactOperation = new ContactOperation();
        AddCallRecordRequest addCallRecordRequest = new AddCallRecordRequest(record);

        contactOperation.addCallRecords(addCallRecordRequest, new ContactOperation.IResultV2() {
            @Override
            public void success(Response<PhoneResponse> response) {
                LogUtil.logError(TAG, "addCallRecords responseBase" + response);
                if (response.isSuccessful()) {
                    LogUtil.logError(TAG, "addCallRecords success");
                    resetRecord();
                } else {
                    LogUtil.logError(TAG, "addCallRecords inner error ");
                }
            }

            @Override
            public void failure(String msg) {
                LogUtil.logError(TAG, " addCallRecords failure " + msg);
            }
        });
    }
}
