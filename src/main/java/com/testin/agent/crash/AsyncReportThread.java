/*
 * Builds a crash record on its own thread from the stored trace and detail. It then uploads or
 * stores the record according to the device's report mode, and finally marks the handler as having
 * reported.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.CrashUtils;
import com.testin.agent.util.DeviceUtils;

/**
 * Worker started by reportAsync: reports a caught exception (report type 11) without anyone
 * waiting for it; after it, reportAsync reports no more.
 */
class AsyncReportThread extends Thread {
    final CrashHandler handler;

    private final int type;
    private final String stackTrace;
    private final String detail;

    AsyncReportThread(CrashHandler handler, int exceptionType, String stackTrace, String detail) {
        this.handler = handler;
        this.type = exceptionType;
        this.stackTrace = stackTrace;
        this.detail = detail;
    }

    @Override
    public void run() {
        CrashRecord record = CrashUtils.createRecord(handler.context, this.type, 11, "", this.stackTrace, this.detail);
        // 0: upload now, 1: only store the record
        if (DeviceUtils.getReportMode(handler.context) == 0)
            handler.sendRecord(record);
        else
            CrashUtils.saveRecord(handler.context, record);
        // Set only after the send or save returns, so the flag is never set before the record is
        // handled.
        handler.exceptionReported = true;
    }
}
