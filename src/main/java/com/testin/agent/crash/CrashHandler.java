/*
 * Turns an uncaught crash into a report that is uploaded or stored before the crash is passed on
 * to the handler that was default when this object was built. uncaughtException calls reportSync,
 * which starts a ReportThread and polls the shared volatile flag reported until that thread, or
 * sendRecord acting for it, sets it. sendRecord posts the new report together with at most one
 * cached report, and saves the record locally whenever the upload cannot confirm success.
 * reportException sends the SDK's own internal errors on a separate request.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.data.ReportCache;
import com.testin.agent.base.AgentLog;
import com.testin.agent.model.ReportBody;
import com.testin.agent.util.CrashUtils;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.StackTraceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    Context context;

    private static CrashHandler instance;
    private Uploader uploader;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Written by the report thread and read by the polling loop in reportSync, so it must be
     * volatile for that loop to see the change; it is never reset, so it stays true for the rest
     * of the process.
     */
    volatile boolean reported = false;
    boolean exceptionReported = false;


    private CrashHandler(Context context) {
        this.context = context;
        init();
    }

    /**
     * Lazy singleton: the context passed on the first call is kept, and the contexts passed on
     * later calls are ignored.
     */
    public static CrashHandler getInstance(Context context) {
        if (instance == null)
            instance = new CrashHandler(context);
        return instance;
    }

    private void init() {

        if (uploader == null)
            uploader = new Uploader();

        // Read once at construction, so the handler that receives crashes after reporting is
        // whichever one was default at that moment.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // Once a report has finished, a later crash kills the process at once, without reporting
        // again and without calling the saved handler.
        if (reported) {
            AgentLog.warn("TesetinCrashHandler", "Crash info is reported");
            Process.killProcess(Process.myPid());
        } else {
            // Crash reports use exception type 0 and an empty detail; this call returns only after
            // reported is set, which keeps the process alive while the upload runs.
            reportSync(0, StackTraceUtils.getStackTrace(ex), "");
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    public void reportSync(int exceptionType, String exceptionMSG, String detail) {

        if (context == null) {
            reportException(new Exception("mContext is null"));
        } else {

            StackTraceUtils.setTimestamp(null);
            new ReportThread(this, exceptionType, exceptionMSG, detail).start();

            // Block until the report thread has finished
            while (!reported)
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {
                    reportException(e);
                }
        }
    }

    public void reportAsync(int exceptionType, String exceptionMSG, String detail) {
        if (context != null) {
            if (exceptionReported) {
                AgentLog.warn("TesetinCrashHandler", "Exception info is reported");
            } else {
                StackTraceUtils.setTimestamp(null);
                new AsyncReportThread(this, exceptionType, exceptionMSG, detail).start();
            }
        }
    }

    void sendRecord(CrashRecord record) {
        ReportBody rb = new ReportBody();
        ReportCache cache = new ReportCache(context);
        ReportBody rbCache = cache.getCachedBody();

        // Offline, the record is saved for later and the flag is set right away, so the caller
        // stops waiting without a network attempt.
        if (NetworkUtils.isConnected(context)) {
            // Report type 10 is sent with action submit and type 11 with action exception; any
            // other type leaves rb with no action or content set.
            switch (record.getReportType()) {
                case 10:
                    rb.setAction("submit");
                    rb.setContent(CrashUtils.toSubmitContent(record));
                    break;
                case 11:
                    rb.setAction("exception");
                    rb.setContent(CrashUtils.toExceptionContent(record));
                    break;
            }

            // The new body goes first, followed by the cached body when there is one, so a single
            // request carries both.
            JSONArray ja = new JSONArray();
            ja.put(rb.toJson());
            if (rbCache != null)
                ja.put(rbCache.toJson());

            try {

                StackTraceUtils.setTimestamp(null);
                int timeout = DeviceUtils.getUploadTimeout(context);
                String url = NetworkUtils.buildUrl("/cpi/crash");
                String params = ja.toString();
                String result = uploader.post(url, params, "submore", timeout);
                // An empty response counts as a failed upload, so the record is saved; the cached
                // body is neither marked sent nor marked failed.
                if (TextUtils.isEmpty(result))
                    CrashUtils.saveRecord(context, record);
                else {
                    JSONObject jo = new JSONObject(result);
                    // Only en equal to 0 marks the cached body as sent; any other value saves the
                    // record and marks the cached body as failed.
                    switch (jo.getInt("en")) {
                        case 0:
                            if (rbCache != null)
                                cache.markSent(-1);
                            break;
                        default:
                            CrashUtils.saveRecord(context, record);
                            if (rbCache != null)
                                cache.markFailed(-1);
                            break;
                    }
                }
            } catch (Exception e) {
                CrashUtils.saveRecord(context, record);
                reportException(e);
            } finally {
                // Set in finally so that reportSync's loop ends even when the post or the response
                // parsing throws.
                reported = true;
            }
        } else {
            CrashUtils.saveRecord(context, record);
            AgentLog.info("TesetinCrashHandler", "Current network is disconnected or disabled");
            reported = true;
        }
    }

    /**
     * Sends the stack trace under key et, tagged sdkcatch, with a fixed timeout of 30000; if this
     * upload fails too, it only logs.
     */
    public static void reportException(Exception exception) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("et", StackTraceUtils.getStackTrace(exception));
            String param = jo.toString();
            new Uploader().post(NetworkUtils.buildUrl("/cpi/crash"), param, "sdkcatch", 30000);
        } catch (Exception e) {
            AgentLog.warn("TesetinCrashHandler", "Exception: " + e.toString());
        }
    }
}
