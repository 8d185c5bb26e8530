/*
 * Pairs an action name with content and turns them into one JSON object. CrashUtils.saveRecord and
 * ReportCache.getCachedBody build these, and ReportCache stores the toJson result.
 */
package com.testin.agent.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of an upload: {"action": ..., "content": ...}.
 */
public class ReportBody {

    private String action;
    private Object content;

    public void setAction(String action) {
        this.action = action;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            // JSONObject.put with a null value removes the name, so an action or content that was
            // never set is simply absent from the object.
            jo.put("action", action).put("content", content);
        } catch (JSONException e) {
            // not thrown: both names are given
        }
        return jo;
    }
}
