/*
 * Builds a CrashRecord from the context's package name, the agent's user info and the last stored
 * timestamp. It then turns the record into JSON content and keeps it in ReportCache as a report
 * body. Exception content carries the record's fields, and submit content adds the phone model and
 * OS release. The order is StackTraceUtils.setTimestamp, then createRecord, then saveRecord, which
 * picks the action from the record's report type.
 */
package com.testin.agent.util;

import android.content.Context;
import android.os.Build;

import com.testin.agent.TestinAgent;
import com.testin.agent.data.CrashRecord;
import com.testin.agent.data.ReportCache;
import com.testin.agent.model.ReportBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes crash records, turns them into report content and keeps them on the phone.
 */
public class CrashUtils {

    /** The time is the one last given to StackTraceUtils.setTimestamp. */
    public static CrashRecord createRecord(Context context, int exceptionType, int reportType,
            String title, String stackTrace, String detail) {
        // The time comes from static state, not the clock. If setTimestamp was never called it is
        // the long default, 0.
        return new CrashRecord(exceptionType, reportType, StackTraceUtils.getTimestamp(),
                context.getPackageName(), title, stackTrace, detail, TestinAgent.getUserInfo());
    }

    /** A crash also names the phone it happened on. */
    public static JSONObject toSubmitContent(CrashRecord record) {
        JSONObject jo = toExceptionContent(record);
        try {
            jo.put("model", Build.MODEL).put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            // not thrown: names are given
        }
        return jo;
    }

    public static JSONObject toExceptionContent(CrashRecord record) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", record.exceptionType).put("time", record.time).put("app", record.app)
                    .put("title", record.title).put("stack", record.stackTrace)
                    .put("detail", record.detail).put("user", record.userInfo);
        } catch (JSONException e) {
            // not thrown: names are given
        }
        return jo;
    }

    /** Kept as the body sendRecord would have sent; it goes out with the next report. */
    public static void saveRecord(Context context, CrashRecord record) {
        ReportBody rb = new ReportBody();
        // Every report type other than 10, including 11, is kept as an "exception" body.
        if (record.getReportType() == 10) {
            rb.setAction("submit");
            rb.setContent(toSubmitContent(record));
        } else {
            rb.setAction("exception");
            rb.setContent(toExceptionContent(record));
        }
        // A new ReportCache on each call is enough here, because ReportCache serialises add
        // through its static lock.
        new ReportCache(context).add(rb.toJson());
    }
}
