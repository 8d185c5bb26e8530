/*
 * Runs one report away from the crashing thread. It builds a record with report type 10 from the
 * stored values. The device's report mode then decides whether the record goes to
 * CrashHandler.sendRecord or is only saved. Modes 0 and 1 both end with the handler's reported
 * flag set, which releases the wait in reportSync.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.CrashUtils;
import com.testin.agent.util.DeviceUtils;

class ReportThread extends Thread {
  final CrashHandler handler;
    
  private final int type;
  private final String stackTrace;
  private final String detail;
  
  ReportThread(CrashHandler handler, int exceptionType, String stackTrace, String detail) {
      this.handler = handler;
      this.type = exceptionType;
      this.stackTrace = stackTrace;
      this.detail = detail;
  }
  
  @Override
  public void run() {
      // Report type 10 is what makes sendRecord send this record with the submit action.
      CrashRecord record = CrashUtils.createRecord(handler.context, this.type, 10, "",this.stackTrace, this.detail);
  
          // 0: upload now, 1: only store the record
          switch (DeviceUtils.getReportMode(handler.context)) {
              case 0:
                  handler.sendRecord(record);
                  break;
              case 1:
                  try {
                      CrashUtils.saveRecord(handler.context, record);
                  } catch (Exception e) {
                      CrashHandler.reportException(e);
                  } finally {
                      // Set in finally so the waiting caller is released even when saving throws.
                      handler.reported = true;
                  }
                  break;
          }
      super.run();
  }

}
