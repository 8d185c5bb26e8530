/*
 * Drives a firmware update of the connected BLE device from one screen. A button click asks the
 * server for a newer version. The reply in AfOnResult starts a watchdog and asks the device which
 * image slot, A or B, to write. setChangeByDeviceValue then walks the device's replies through
 * these steps: load or download that image, check it against the server's crc and checksum, enter
 * burn mode, send it in 512-byte chunks, verify, and restart. status, dataFile, indexSendData and
 * the whole-file crc and checksum are shared across these steps, and timeUpdateState must be
 * refreshed at each step or the watchdog cancels the update.
 */
package bluetooth.le;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.AfFriendInfo;
import com.core.listener.AfHttpResultListener;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;
import com.landatia.sdk.ble.BleService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import util.FileUtils;

public class UpdateDevice extends BaseActivity implements
		View.OnClickListener, AfHttpResultListener {

	private TextView status_TextView;

	/**
	 * Step of the update: 0 means idle and lets the button start a query; any other value except
	 * STATUS_UPDATE_SUCC blocks leaving the screen.
	 */
	private int status;
	private final int DATA_PER_SIZE512 = 512;
	private boolean isUpdateA;
	private boolean isDebug = false; // true时使用固定的序列号和版本号查询，且校验成功后不重启设备

	private Button upload_Button;

	private ImageView imgView_all_titlebar_icon;

//接固件csr和校验
	private byte indexSendData;
	/**
	 * Whole-file crc and checksum set in reqUpdateReady, kept until the device's VERIFY reply is
	 * compared against them.
	 */
	private int crc = 0;
	private int checksum = 0;
//过程用数据
	private byte[] dataFile;
	/**
	 * Number of 512-byte chunks to send; indexSendData counts up to it.
	 */
	private int cellCountSendData;

	private String strFileName;
	private byte verFile;
	private int retryCount;

//时间戳用于检测蓝牙返回读写超时
	private long timeUpdateState;
	/**
	 * Non-null only while the watchdog runs; cancelUpdate clears it, which also stops the runnable
	 * from posting itself again.
	 */
	private Handler handler;
	private AfFriendInfo.AfDeviceVer deviceVer;

	private final int STATUS_REQ_SELECTAB = 1;
	private final int STATUS_REQ_UUPDATE_START = 2;
	private final int STATUS_REQ_SEND_DATA = 3;

	private final int STATUS_UPDATE_SUCC = 100;

	@Override
	public void findViews() {
		setContentView(R.layout.updatedevice);
		status_TextView = (TextView) findViewById(R.id.updatedevice_textView_status);
		
		upload_Button = (Button) findViewById(R.id.updatedevice_button_ok);
		imgView_all_titlebar_icon = (ImageView) findViewById(R.id.all_titlebar_icon);

	upload_Button.setOnClickListener(this);
		imgView_all_titlebar_icon.setOnClickListener(this);
		getActionBar().hide();
		
	}

	@Override
	public void init() {

	}

    // 下载升级文件A或B，校验通过后保存并请求进入烧录模式
    private Runnable connectNet = new Runnable() {

        @Override
        public void run() {
            // Picks the URL of the slot the device named in its FWSELECT reply.
            String urlHttp="";
            if (isUpdateA) {
                urlHttp = deviceVer.a_url;
            } else {
                urlHttp = deviceVer.b_url;
            }

            byte[] data = null;

            URL url = null;
            try {
                System.out.println("download="+urlHttp);
                url = new URL(urlHttp);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url
                        .openConnection();
                conn.setConnectTimeout(20 * 1000);
                conn.setRequestMethod("GET");
                // Any IOException here or while reading leaves data null, so the failure branch
                // below shows the toast and resets status.
                InputStream inStream = conn.getInputStream();

                if (conn.getResponseCode() == 200) {
                    int len = 0;
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    while ((len = inStream.read(buffer)) != -1)
                        outStream.write(buffer, 0, len);
                    data = outStream.toByteArray();
                    outStream.close();
                    inStream.close();
                } else {
                    showToast("下载失败，请检查网络后重试");
                    status = 0;
                    System.out.println("download="+"下载失败，请检查网络后重试");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Also closes the input stream a failed read left open.
                if (conn != null)
                    conn.disconnect();
            }

            if (data != null) {

                boolean iscrc_ok = checkDataCrcIsOK(data);

                if (iscrc_ok) {
                    String strFile = "APPA.BIN";

                    if (!isUpdateA) {
                        strFile = "APPB.BIN";
                    }
                    // The verified image is cached under the slot's name so reqDownloadAB can
                    // reuse it without downloading.
                    FileUtils.saveUpdate_File(strFile, data);
                    dataFile = data;
                    // Passes false because this runs on the download thread, where views must not
                    // be touched, so progress is shown as a toast.
                    reqUpdateReady(false);
                    System.out.println("download="+"下载成功 校验成功");
                } else {
                    showToast("下载的升级文件校验错误，请重新下载");
                    status = 0;
                    System.out.println("download="+"下载的升级文件校验错误，请重新下载");
                }
            } else {
                showToast("下载失败，请检查网络后重试");
                status = 0;
                System.out.println("download="+"下载失败，请检查网络后重试");
            }

        }
    };

	/**
	 * Sends chunk indexSendData as one 520-byte frame: 0x55, the index, 512 payload bytes, the
	 * chunk's crc and checksum high byte first, then two tail bytes that are 0xff only on the last
	 * chunk and zero otherwise. For example a crc of 0x1234 puts 0x12 in byte 514 and 0x34 in byte
	 * 515. The frame goes out as 26 writes of 20 bytes.
	 */
	private void send512Data(boolean isTheLast) {
		// 是最后一包，要额外增加0xffff

		byte[] data512 = new byte[DATA_PER_SIZE512];
		int i;
		for (i = 0; i < DATA_PER_SIZE512; i++) {
			data512[i] = dataFile[indexSendData * DATA_PER_SIZE512 + i];
		}

		String _v = IdeaWakerApplication.mAfCore
				.AfBtsn_Verify(data512);

		// Per-chunk crc and checksum, parsed from the same "crc:checksum" result used for the
		// whole file.
		int[] _t = getCheckSum(_v);
		int _crc = _t[0];
		int _checkSum = _t[1];

		byte[] data520 = new byte[520];
		data520[0] = 0x55;
		data520[1] = indexSendData;

		for (i = 0; i < data512.length; i++) {
			data520[i + 2] = data512[i];
		}

		data520[514] = (byte) ((_crc & 0xff00) >> 8);
		data520[515] = (byte) (_crc & 0x00ff);

		data520[516] = (byte) ((_checkSum & 0xff00) >> 8);
		data520[517] = (byte) (_checkSum & 0x00ff);
		if (isTheLast) {
			data520[518] = (byte) (0xff);
			data520[519] = (byte) (0xff);

		}

		// 按每包20字节分段发送
		int _ccount = data520.length / 20;
		for (int k = 0; k < _ccount; k++) {
			byte[] _data = new byte[20];
			for (i = 0; i < 20; i++) {
				_data[i] = data520[k * 20 + i];
			}
			IdeaWakerApplication.getNowDevice()
					.reqUUPDATE_SendFile(_data);
		}

	}

	@Override
	protected void setChangeByDeviceValue(int cmdType, String strReturn,
			byte[] data) {
		// Handles each device reply in the update sequence; every reply either sends the next
		// request or ends the update through cancelUpdate.
		switch (cmdType) {
		// 文件选择a或者b
		case BleService.CMD_UFWSELECT:

			// Defaults to A, so a reply starting with neither prefix still uses slot A without
			// calling setUpdateFileAB.
			isUpdateA = true;
			if (strReturn.startsWith("FWSELECT APPA")) {
				byte _c = 0x41;// a
				IdeaWakerApplication.getNowDevice().setUpdateFileAB(_c);
			} else if (strReturn.startsWith("FWSELECT APPB")) {
				byte _c = 0x42;// b

				IdeaWakerApplication.getNowDevice().setUpdateFileAB(_c);
				isUpdateA = false;

			}
			reqDownloadAB();
			break;
		// 准备升级，进入烧录模式
		case BleService.CMD_UUPDATE_START:

			if (strReturn.startsWith("READY")) {
				timeUpdateState = System.currentTimeMillis();
				// Chunk 0 goes out here with no tail; later chunks are sent from the SENDDATA
				// acknowledgements.
				send512Data(false);

				status_TextView.setText("正在更新第" + indexSendData + "片数据 ");
				status = STATUS_REQ_SEND_DATA;
			} else {
				cancelUpdate();
				status_TextView.setText("设备进入烧录模式失败，请重试");
			}
			break;

		// 如果OK 就发送下一包

		case BleService.CMD_UUPDATE_SENDDATA:
			// An acknowledgement is 0x55, the chunk index, then the bytes "OK"; data[1] is shown
			// in the progress text. Any other reply cancels and asks the device to leave burn
			// mode.
			if (data[0] == 0x55 && data[2] == 0x4f && data[3] == 0x4b) {
				retryCount = 0;
				indexSendData++;
				timeUpdateState = System.currentTimeMillis();
				// With 20 chunks, index 19 is sent with the 0xffff tail, and its acknowledgement
				// moves the index to 20, which triggers the verify request.
				if (indexSendData >= cellCountSendData) {

					IdeaWakerApplication.getNowDevice()
							.reqUUPDATE_VERIFY();

				} else {
					boolean isTheLst = false;
					if (indexSendData == cellCountSendData - 1) {
						isTheLst = true;
					}

					send512Data(isTheLst);
					status_TextView.setText("正在更新第" + indexSendData + "["
							+ data[1] + "]" + "片数据  ");
				}
			} else {

				cancelUpdate();

				status_TextView.setText("更新失败，退出烧录模式" + strReturn);
				IdeaWakerApplication.getNowDevice()
						.reqEXIT_UPDATE();

			}
			break;
		// 退出烧录模式
		case BleService.CMD_UUPDATE_EXIT:
			cancelUpdate();
			if (strReturn.startsWith("EXITOK")) {

				status_TextView.setText("成功退出烧录模式，已退出更新模式");
			} else {
				status_TextView.setText("退出烧录模式失败");
			}

			break;
		// 校验
		case BleService.CMD_UUPDATE_VERIFY:
			if (strReturn.startsWith("VERIFY")) {

				// Bytes 6 to 9 hold the device's crc and checksum, two bytes each; for example
				// 0x12 and 0x34 give "1234", which matches a local crc of 4660.
				String _crc = byteToHexString(data[6]);
				_crc = _crc + byteToHexString(data[7]);

				String _checksum = byteToHexString(data[8]);
				_checksum = _checksum + byteToHexString(data[9]);

				// 设备返回的是补零后的4位十六进制，本地值也按4位补零比较
				String _mcrc = String.format(Locale.ENGLISH, "%04x", crc);
				String _mchecksum = String.format(Locale.ENGLISH, "%04x", checksum);

				if (_crc.equals(_mcrc) && _checksum.equals(_mchecksum)) {

					status_TextView.setText("文件校验成功");

					// Refreshed so the watchdog allows a full 30 seconds for the restart reply.
					timeUpdateState = System.currentTimeMillis();

					if (!isDebug) {
						IdeaWakerApplication.getNowDevice().reqUUPDATE_RESTART();// 校验成功重启设备

					}

				} else {

					status_TextView.setText("文件校验错误，请重新更新" + strReturn);

					IdeaWakerApplication.getNowDevice()
							.reqEXIT_UPDATE(); // 发送退出烧录模式命令
					cancelUpdate();
				}

			} else {

				status_TextView.setText("设备更新失败，文件校验错误，请重试" + strReturn);
				IdeaWakerApplication.getNowDevice().reqEXIT_UPDATE();

				cancelUpdate();
			}

			break;
		// 重启设备
		case BleService.CMD_UUPDATE_RESTART:

			// STATUS_UPDATE_SUCC stops the watchdog from timing out and lets the user leave the
			// screen; the device must then be reconnected.
			if (strReturn.startsWith("RESTARTREADY")) {
				IdeaWakerApplication.getNowDevice().resetAfterUpdate();
				IdeaWakerApplication.getIBle()
						.disconnect(IdeaWakerApplication.getNowDevice().getAddress());
				
				
				FileUtils.saveMyDevices();
				
				status_TextView.setText("恭喜！设备更新成功,需要重新连设备。");
				status = STATUS_UPDATE_SUCC;
				
			} else {
				status_TextView.setText("恭喜！设备更新成功。" + strReturn);
			}
			break;
		}
	}

	/**
	 * Watchdog posted every 5 seconds by startTimeHandler. Unless the update succeeded, it cancels
	 * once 30 seconds pass since timeUpdateState was last refreshed. Because cancelUpdate nulls
	 * handler, the check below stops the repost after a timeout.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (status != STATUS_UPDATE_SUCC) {
				// 每5秒检查一次，超过30秒无响应则告诉用户升级超时
				if ((System.currentTimeMillis() - timeUpdateState) > 1000 * 30) {
					status_TextView.setText("更新超时，请重试");
					cancelUpdate();

				}
			}
			if (handler != null)
				handler.postDelayed(this, 5 * 1000);
		}
	};

	@Override
	public void finish() {
		// Pairs with BleService.setUpdatingModel, called when the update starts.
		BleService.cancelUpdatingModel();

		if (handler != null)
			handler.removeCallbacks(runnable);
		super.finish();
	}

	// 解析"crc:checksum"格式的校验结果
	private int[] getCheckSum(String v) {
		// Both halves are parsed as decimal, so "4660:291" gives {4660, 291}; a string without a
		// colon makes substring throw.
		int _inx = v.indexOf(":");
		int _crc = Integer.parseInt(v.substring(0, _inx));
		int _checksum = Integer.parseInt(v.substring(_inx + 1));
		return new int[] { _crc, _checksum };
	}

	@Override
	public void onClick(View v) {
		if (v == imgView_all_titlebar_icon) {
			if (!notToBack())
				this.finish();
		}
		else if (v == upload_Button) {
			// Only an idle screen starts a query; the button stays disabled until AfOnResult or
			// cancelUpdate enables it again.
			if (status == 0) {
				upload_Button.setEnabled(false);
					if (IdeaWakerApplication.getNowDevice() != null
							&& IdeaWakerApplication.getNowDevice().isConnected()) {

						// The result arrives in AfOnResult with flag 92.
						IdeaWakerApplication.mAfCore.AfHttpCheckBtsnVersion(
								isDebug ? "010102001145200216"
										: IdeaWakerApplication.getNowDevice()
												.getSN(),
								isDebug ? "0.1"
										: IdeaWakerApplication.getNowDevice()
												.getFWVERSION_NotStartWithV(),
								this);

						status_TextView.setText("正在查询是否有新版固件");
					} else {
						status_TextView.setText("请先连接设备");
					}
			}
		}
	}

	/**
	 * Computes the whole-file crc and checksum and asks the device to enter burn mode.
	 * isInMainThread chooses between the status text and a toast because this is also called from
	 * the download thread.
	 */
	private void reqUpdateReady(boolean isInMainThread) {
		timeUpdateState = System.currentTimeMillis();
		if (dataFile != null) {

			// Counts whole 512-byte blocks; for example 10,240 bytes gives 20 chunks.
			cellCountSendData = dataFile.length / DATA_PER_SIZE512;
			if (isInMainThread)
				status_TextView.setText("打开升级文件" + (isUpdateA ? "A" : "B")
						+ "，请求进入烧录模式");
			else {
				showToast("打开升级文件" + (isUpdateA ? "A" : "B") + "，请求进入烧录模式");
			}
			String _v = IdeaWakerApplication.mAfCore.AfBtsn_Verify(dataFile);
			int[] _t = getCheckSum(_v);

			crc = _t[0];
			checksum = _t[1];

			IdeaWakerApplication.getNowDevice().reqUUPDATE_START();

			status = STATUS_REQ_UUPDATE_START;
		} else {
			showToast("找不到升级文件,升级失败");
			status = 0;
		}
	}

	/**
	 * Reuses the cached image for the chosen slot when it still matches the server's values,
	 * otherwise downloads it on a new thread; both paths end in reqUpdateReady.
	 */
	private void reqDownloadAB() {

		dataFile = null;
		String strFile = "APPA.BIN";

		if (!isUpdateA) {
			strFile = "APPB.BIN";
		}

		dataFile = FileUtils.loadUpdate_File(strFile);
		if (dataFile == null) {
			status_TextView.setText("正在下载升级文件...");
			new Thread(connectNet).start();
		} else {

			boolean iscrc_ok = checkDataCrcIsOK(dataFile);

			if (iscrc_ok) {
				status_TextView.setText("升级包校验一致,准备烧录");
				reqUpdateReady(true);
			} else {
				status_TextView.setText("本地文件校验不一致,正在下载升级文件...");
				new Thread(connectNet).start();
			}
		}

	}

	/**
	 * Compares the image's crc and checksum with the server's strings for the chosen slot. The
	 * local values are unpadded hex, so a suffix match is used: a crc of 255 gives "ff", which
	 * matches a server value of "00ff".
	 */
	private boolean checkDataCrcIsOK(byte[] _data) {
		String _v = IdeaWakerApplication.mAfCore.AfBtsn_Verify(_data);

		int[] _t = getCheckSum(_v);

		String _crc = Integer.toHexString(_t[0]);

		String _checksum = Integer.toHexString(_t[1]);

		String _crcS;
		String _checksumS;
		if (isUpdateA) {
			_crcS = deviceVer.a_crc.toLowerCase();
			_checksumS = deviceVer.a_checksum.toLowerCase(Locale.ENGLISH);
		} else {
			_crcS = deviceVer.b_crc.toLowerCase(Locale.ENGLISH);
			_checksumS = deviceVer.b_checksum.toLowerCase(Locale.ENGLISH);
		}

		if (!_crcS.endsWith(_crc.toLowerCase(Locale.ENGLISH))) {
			return false;
		}
		if (!_checksumS.endsWith(_checksum.toLowerCase(Locale.ENGLISH))) {
			return false;
		}

		return true;
	}

	/**
	 * Marks the update as started and asks the device which slot to write; the reply arrives as
	 * CMD_UFWSELECT.
	 */
	private void reqUpdateSelectAB() {

		if (IdeaWakerApplication.getNowDevice().isConnected()) {
			status_TextView.setText("准备升级固件");
			status = STATUS_REQ_SELECTAB;
			IdeaWakerApplication.getNowDevice().reqUFWSELECT(); // 发送选择A/B文件
		} else {
			status_TextView.setText("与设备连接已断开，请重新连接后再升级");
		}

	}

	/**
	 * Masks with 0xFF so negative bytes read as 0 to 255, then pads to two digits: (byte) 0x0a
	 * gives "0a" and (byte) -1 gives "ff".
	 */
	public static String byteToHexString(byte src) {
		StringBuilder stringBuilder = new StringBuilder("");

		int v = src & 0xFF;

		String hv = Integer.toHexString(v);
		if (hv.length() < 2) {
			stringBuilder.append(0);
		}
		stringBuilder.append(hv);

		return stringBuilder.toString();

	}

	/**
	 * Returns to idle: resets the step and chunk index, enables the button again and stops the
	 * watchdog. It does not tell the device to leave burn mode; callers that need that send
	 * reqEXIT_UPDATE themselves.
	 */
	private void cancelUpdate() {

		status = 0;
		indexSendData = 0;
		upload_Button.setEnabled(true);
		// The watcher ends with the update; the next update starts it again.
		if (handler != null) {
			handler.removeCallbacks(runnable);
			handler = null;
		}

	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {

		// The button disabled at the click comes back unless an update starts.
		if (isNetError4096(code)) {
			upload_Button.setEnabled(true);
			return;
		}

		dismissProgressDialog();
		// Flag 92 with both slot URLs present starts the update. timeUpdateState is set before
		// startTimeHandler so the first watchdog check does not time out at once.
		if (code == 0) {

			switch (flag) {
			// 查询固件版本
			case 92:
				AfFriendInfo _af = (AfFriendInfo) result;

				// A reply without both URLs is treated as no newer firmware.
				if (_af != null && _af.devVer != null
						&& _af.devVer.a_url != null
						&& _af.devVer.b_url != null) {
					deviceVer = _af.devVer;
					timeUpdateState = System.currentTimeMillis();
					BleService.setUpdatingModel();
					startTimeHandler();

					reqUpdateSelectAB();
				} else {
					status_TextView.setText("版本已经最新，无需升级");
					upload_Button.setEnabled(true);
				}

				return;

			}

		}
		upload_Button.setEnabled(true);
	}

	/**
	 * True while an update is in progress, which blocks both the title-bar back icon and the back
	 * key.
	 */
	private boolean notToBack() {
		boolean isNotToBack = false;
		if (status != 0 && status != STATUS_UPDATE_SUCC) {
			showToast("更新中，请暂时不要退出升级界面!");
			isNotToBack = true;
		}

		return isNotToBack;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (notToBack()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startTimeHandler() {
		// Starts the watchdog only once per update; cancelUpdate nulls handler so the next update
		// creates a new one.
		if (handler == null) {
			handler = new Handler();
			handler.postDelayed(runnable, 5 * 1000);
		}
	}

}
