/*
 * Keeps unsent report bodies as one JSON array string under "reports" in the "testin_reports"
 * preferences. add appends one body. getCachedBody wraps every kept body in a single "cached" body
 * and remembers how many it handed out. markSent then drops that leading run, so bodies added in
 * between survive. Callers should use one instance for getCachedBody followed by markSent(-1),
 * because the handed-out count lives in that instance.
 */
package com.testin.agent.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.base.AgentLog;
import com.testin.agent.model.ReportBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report bodies kept on the phone while they could not be sent. They go out together with
 * the next report, as one body with action "cached".
 */
public class ReportCache {

    /**
     * Static, so every instance shares it. CrashUtils.saveRecord makes a new ReportCache on each
     * call, and the read-modify-write of the one stored string needs a single lock to keep appends
     * from being lost.
     */
    private static final Object LOCK = new Object();

    private final SharedPreferences sp;
    /**
     * The length getCachedBody last saw on this instance, or 0 if it was never called.
     * markSent(-1) uses it.
     */
    private int handedOut;

    public ReportCache(Context context) {
        sp = context.getSharedPreferences("testin_reports", Context.MODE_PRIVATE);
    }

    public void add(JSONObject body) {
        synchronized (LOCK) {
            write(read().put(body));
        }
    }

    /** Null when nothing is kept. */
    public ReportBody getCachedBody() {
        JSONArray kept = read();
        handedOut = kept.length();
        if (handedOut == 0)
            return null;
        ReportBody rb = new ReportBody();
        rb.setAction("cached");
        rb.setContent(kept);
        return rb;
    }

    /** Drops the first count bodies; -1 drops all that getCachedBody handed out. */
    public void markSent(int count) {
        synchronized (LOCK) {
            JSONArray kept = read(), rest = new JSONArray();
            // Copies from the first index kept onward. With 5 kept bodies and handedOut 3, indexes
            // 3 and 4 remain. With count 0 all remain. A count at or past the length leaves an
            // empty array.
            for (int i = count < 0 ? handedOut : count; i < kept.length(); i++)
                rest.put(kept.opt(i));
            write(rest);
        }
    }

    /** The bodies stay kept for the next report. */
    public void markFailed(int count) {
        AgentLog.warn("ReportCache", "Cached reports not accepted, kept: " + handedOut);
    }

    private JSONArray read() {
        try {
            // A stored string that does not parse is read as empty, so the next write replaces it.
            return new JSONArray(sp.getString("reports", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void write(JSONArray reports) {
        // commit, not apply: the process may be about to die
        sp.edit().putString("reports", reports.toString()).commit();
    }
}
