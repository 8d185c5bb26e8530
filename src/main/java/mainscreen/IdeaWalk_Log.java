/*
 * Mirrors every message to Android logcat and appends it to a text file at the root of external
 * storage. Each level method (e, d, v, i, w, println) writes to logcat under the tag wrapped as
 * ">>tag<<" and then hands the same tag, message and a one-letter level to storeLogInfo.
 * storeLogInfo serialises all file writes on the class lock, because it shares one date formatter
 * and one file. Once the file reaches LOG_FILE_SIZE it is deleted and logging starts over in a new
 * file.
 */
package mainscreen;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdeaWalk_Log {
	/**小于LOG_FILE_SIZE大小才可追加日志信息*/
	private static final int LOG_FILE_SIZE = 10 * 1024 * 1024;
	
	/**深圳类型版本*/
	public static final boolean SHENZHEN_VERSION = false;
	/**调试状态*/
	public static final boolean DEBUG = true;
	/**默认tag，为本类类名*/
	public static String TAG = IdeaWalk_Log.class.getSimpleName();

	/**时间格式化*/
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	
	private static boolean existSdCard = true;
	
	/**
	 * ERROR等级的输出
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		 
			// A null message is logged to logcat as an empty string, but storeLogInfo still
			// receives the null, so the file line shows "null". The same split applies to d, v, i
			// and w.
			Log.e(">>" + tag + "<<", msg == null ? "" : msg);
			storeLogInfo(tag, msg, "E");
	}
	
	/**
	 * DEBUG等级的输出
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		 
			Log.d(">>" + tag + "<<", msg == null ? "" : msg);
			storeLogInfo(tag, msg, "D");
	}
	
	/**
	 * VERBOSE等级的输出
	 * @param tag
	 * @param msg
	 */
	public static void v(String tag, String msg) {

			Log.v(">>" + tag + "<<", msg == null ? "" : msg);
			storeLogInfo(tag, msg, "V");
	}
	
	/**
	 * INFO等级的输出
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		
			Log.i(">>" + tag + "<<", msg == null ? "" : msg);
			storeLogInfo(tag, msg, "I");
	}
	
	/**
	 * WARN等级的输出
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void w(String tag, String msg) {
	  
			Log.w(">>" + tag + "<<", msg == null ? "" : msg);
			storeLogInfo(tag, msg, "W");
	}
	
	private static void storeLogInfo(String tag, String msg, String priority){
		// Nothing in this class sets this flag to false, so this return only takes effect if it is
		// changed.
		if(!existSdCard) return;
		// The lock keeps lines from different threads from interleaving. It also guards
		// dateFormat, since SimpleDateFormat must not be used by two threads at once.
		synchronized (IdeaWalk_Log.class) {
			String path = Environment.getExternalStorageDirectory().getPath() + "/IdeaWalk_Log_File.txt";
			File logFile = new File(path);

			// The size check runs before each write, so the file can grow past 10 MiB by at most
			// one line. A failed delete is only printed, and the write then appends to the old
			// file.
			if(logFile.exists() && logFile.length() >= LOG_FILE_SIZE){
				boolean isDelete = logFile.delete();
				System.out.println("storeLogInfo isDelete:" + isDelete);
			}
			
			FileWriter writer = null;
			PrintWriter out = null;
			try {
				// Opening with append set to true adds to the file instead of overwriting it. The
				// file is opened and closed on every call, so nothing stays open between calls.
				writer = new FileWriter(logFile, true);
				out = new PrintWriter(writer);
				
				// The line is date, level, tag and message separated by tabs, e.g. "05-03-2024
				// 14:07:09\tE\t>>Net<<    \ttimeout". The trailing '\r' comes before println's own
				// line separator.
				out.println(dateFormat.format(new Date(System.currentTimeMillis())) + "\t" + priority + "\t" + ">>" + tag + "<<    \t" + msg + '\r');// 首先输出日期
				writer.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				try {
					if(writer != null){
						writer.close();
					}
					if(out != null){
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 以默认tag输出（logcat为WARN等级，日志文件记为V）
	 * @param msg
	 */
	public static void println(String msg) {
		// This form shows in logcat at WARN level but is written to the file as "V".
		Log.w(">>" + TAG + "<<", msg == null ? "" : msg);
		storeLogInfo(TAG, msg, "V");
	}
	
	public static void println(String msg, byte[] buffer) {
		String str = "";
		if(buffer != null){
			for (int i = 0; i < buffer.length; i++) {
				// Each byte goes through Integer.toHexString with sign extension and no padding.
				// For example, 0x05 gives "5", 0xFF (-1) gives "ffffffff", and the bytes are
				// joined with no separator.
				str += Integer.toHexString(buffer[i]);
			}
		}
		// Because of how the ternary groups, a null msg logs only "" and drops the hex text in
		// logcat. The file still gets "null_" followed by the hex.
		Log.w(">>" + TAG + "<<", msg == null ? "" : msg + "_" + str);
		storeLogInfo(TAG, msg + "_" + str, "V");
	}
}
