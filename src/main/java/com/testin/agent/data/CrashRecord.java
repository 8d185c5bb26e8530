/*
 * Holds one crash or caught exception as fixed values. CrashUtils.createRecord fills it, and the
 * content builders in CrashUtils read its public fields into JSON. reportType is private and is
 * read only through getReportType, which picks the action a saved body gets.
 */
package com.testin.agent.data;

/**
 * One crash or caught exception, as CrashUtils.createRecord takes it down.
 */
public class CrashRecord {

    public final int exceptionType;
    private final int reportType;
    /**
     * Milliseconds taken from StackTraceUtils.getTimestamp, not from the clock when the record is
     * built.
     */
    public final long time;
    public final String app;
    public final String title;
    public final String stackTrace;
    public final String detail;
    public final String userInfo;

    public CrashRecord(int exceptionType, int reportType, long time, String app, String title,
            String stackTrace, String detail, String userInfo) {
        this.exceptionType = exceptionType;
        this.reportType = reportType;
        this.time = time;
        this.app = app;
        this.title = title;
        this.stackTrace = stackTrace;
        this.detail = detail;
        this.userInfo = userInfo;
    }

    /** 10: a crash (sent as "submit"), 11: a caught exception (sent as "exception"). */
    public int getReportType() {
        return reportType;
    }
}
