package com.testin.agent.crash;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.CrashUtils;
import com.testin.agent.util.DeviceUtils;

/**
 * Worker started by reportSync; reportSync keeps waiting until this thread sets handler.reported.
 */
class ReportThread extends Thread {
  final CrashHandler handler;
    
  private final int type;
  private final String tag;
  private final String detail;
  
  ReportThread(CrashHandler handler, int exceptionType, String tag, String detail) {
      this.handler = handler;
      this.type = exceptionType;
      this.tag = tag;
      this.detail = detail;
  }
  
  @Override
  public void run() {
      // Report type 10, so sendRecord posts this record as a submit.
      CrashRecord appealRecord = CrashUtils.createRecord(handler.context, this.type, 10, "",this.tag, this.detail);
  
          // 0: upload now, 1: only store the record
          switch (DeviceUtils.getReportMode(handler.context)) {
              case 0:
                  handler.sendRecord(appealRecord);
                  break;
              case 1:
                  try {
                      CrashUtils.saveRecord(handler.context, appealRecord);
                  } catch (Exception e) {
                      CrashHandler.reportException(e);
                  } finally {
                      // Set in finally so reportSync stops waiting even if saving throws.
                      handler.reported = true;
                  }
                  break;
          }
      super.run();
  }

}
