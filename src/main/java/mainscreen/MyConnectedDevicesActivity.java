/*
 * Lists the Bluetooth LE devices kept in IdeaWakerApplication.vecMyDevice, shows details of the
 * currently selected device, and lets the user add, connect or unbind devices. findViews sets up
 * the views and calls setListView, which builds listItem_list and attaches wupinAdapter; each row
 * reads its live connection state straight from vecMyDevice. Tapping a disconnected row
 * disconnects the previous selection, may start a 10-second scan, and asks the BLE layer to
 * connect. Unbinding asks a connected device to clear its user name; that device's reply arrives
 * in setChangeByDeviceValue, which sends the server request whose result comes back in AfOnResult.
 * State is shared through static fields of IdeaWakerApplication and MainTodayActivity.
 */
package mainscreen;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bluetooth.le.DeviceScanActivity;

import com.core.AfFriendInfo;
import com.core.listener.AfHttpResultListener;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;
import com.landatia.sdk.ble.BleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.DeviceInfo;

/**
 * API 18 is JELLY_BEAN_MR2, the same level the runtime checks below require before any BLE action
 * is attempted.
 */
@TargetApi(18)
public class MyConnectedDevicesActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener {
	private static final String TAG = DeviceScanActivity.class.getSimpleName();

	/**
	 * Request code passed to startActivityForResult when a row tap finds the Bluetooth adapter
	 * switched off.
	 */
	final int REQUEST_ENABLE_BT = 1;
	private ImageButton add_ImageButton, edit_ImageButton;
	private ImageView icon_ImageView;
	private TextView batteryTextview, snTextview, fvTextview, timeTextview, deviceTextview;
	private RelativeLayout relative_help;
	private ListView mListView;
	/**
	 * Rows behind the adapter, one map per device with "name" and "address". When vecMyDevice is
	 * empty it holds a single placeholder row instead; getCount returns its size.
	 */
	List<HashMap<String, Object>> listItem_list = new ArrayList<HashMap<String, Object>>();
	wupinAdapter adapter;
	/**
	 * Set true when a scan starts; the 10-second timeout only calls stopScan while it is still
	 * true, so an earlier stop makes the timeout do nothing.
	 */
	private boolean mScanning;
	/**
	 * isNoDevice is set only by getListData, and while it is true every row tap opens the connect
	 * screen. isEditMode is flipped by the edit button and forced false when the list empties or
	 * the scan screen is opened.
	 */
	private boolean isEditMode, isNoDevice;// 判断是否处于编辑模式或者无连接过的设备的状态
	private Handler mScanHandler;
	/**
	 * Selects the delete path: when true, the server unbind is sent at once without involving the
	 * device; when false, the device must be connected.
	 */
	boolean Debug = false;// 是否是测试版
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.myconnecteddevices_menu, menu);
		return true;
	}

	/**
	 * The home item finishes the activity and the add item opens the connect flow; true is
	 * returned for every item, so the event is always treated as handled.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.myconnecteddevices_add:
			intoConnectView();
			break;
		default:
			break;
		}
		return true;

	}

	/**
	 * 进入连接设备界面
	 * */
	private void intoConnectView() {
		// Three outcomes: below API 18, or with no BLE service, a dialog whose button only closes
		// it; otherwise edit mode is left and DeviceScanActivity is started.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			new AlertDialog.Builder(MyConnectedDevicesActivity.this).setTitle("提示")
					.setMessage("您的手机安卓版本低于4.3请升级到4.3以上的版本！").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();

		} else if (IdeaWakerApplication.myApp.mService == null) {
			new AlertDialog.Builder(MyConnectedDevicesActivity.this).setTitle("提示").setMessage("无法连接，请确定您的手机是否支持蓝牙4.0")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		} else {
			isEditMode = false;
			final Intent intent = new Intent(MyConnectedDevicesActivity.this, DeviceScanActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Must run after findViews has found mListView and edit_ImageButton, because getListData
	 * changes the edit button's visibility.
	 */
	private void setListView() {
		getListData();
		adapter = new wupinAdapter(MyConnectedDevicesActivity.this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (position < 0) {
					return;
				}
				if (isNoDevice) {// 无连接过的设备
					intoConnectView();
				} else {
					// Saved before nowSelectDeviceIndex is overwritten further down, so the
					// previously selected device can still be disconnected.
					int _preConnectDevice = IdeaWakerApplication.nowSelectDeviceIndex;// 当前选中的设备索引
					// Only rows whose device is in the disconnected state start a connection; taps
					// on connected or connecting rows are ignored.
					if (position < 0 || position >= IdeaWakerApplication.vecMyDevice.size()
							|| IdeaWakerApplication.getDevice(position) == null
							|| !IdeaWakerApplication.getDevice(position).isDisConnected()) {// 设备不存在或未处于断开状态
						return;
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
							&& IdeaWakerApplication.myApp.mService != null) {// 安卓版本不低于4.3，且蓝牙服务可用

						final BluetoothManager bluetoothManager = (BluetoothManager) IdeaWakerApplication.myApp.mService
								.getSystemService(Context.BLUETOOTH_SERVICE);
						final BluetoothAdapter mBtAdapter = bluetoothManager.getAdapter();
						// With the adapter off, the system enable prompt is shown and this tap
						// ends; no connection is requested on this path.
						if (mBtAdapter != null && !mBtAdapter.isEnabled()) {// 蓝牙未打开
							Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
							return;
						}

						// Example: previous index 0, tapped row 2, so device 0 is disconnected
						// first if it is connected. Tapping the already selected row skips this
						// step.
						if (_preConnectDevice != position) {// 连接不同的设备时，断开之前的设备
							DeviceInfo _preDevice = IdeaWakerApplication.getDevice(_preConnectDevice);
							if (_preDevice.isConnected()) {
								IdeaWakerApplication.getIBle().disconnect(_preDevice.getAddress());
							}
						}
						// Only one connection attempt is allowed at a time. A device marked
						// connecting whose address the BLE layer still holds blocks the tap with a
						// toast. One the BLE layer no longer holds is reset to disconnected, so
						// stale state does not block later taps.
						for (int k = 0; k < IdeaWakerApplication.vecMyDevice.size(); k++) {// 存在连接中的设备不能同时连接
							DeviceInfo _deviceConneintIng = IdeaWakerApplication.getDevice(k);

							if (_deviceConneintIng.isConnecting()) {
								if(IdeaWakerApplication.getIBle().isContainsAddress(_deviceConneintIng.getAddress())){
									showToast("当前有设备正在连接中，不能同时连接2个设备，请稍候");// 有设备正在连接中
									return;
								}
								_deviceConneintIng.setDisconnect();// 没有在ble的链表中，直接把状态设置为未连接
							}
						}
						// Order matters: the index is stored first because requestConnect reads
						// the address through it, and saveNowDeviceIndex then persists it.
						IdeaWakerApplication.nowSelectDeviceIndex = position;
						// Example: last scan 90 s ago gives 90000 > 60000, so a 10-second scan
						// starts; 30 s ago, no scan, and the connect request is sent anyway.
						if (System.currentTimeMillis() - MainTodayActivity.timeScanLast > 60 * 1000) {// 距上次搜索已超过1分钟
							scanLeDevice(true);
						}
						IdeaWakerApplication.getIBle().requestConnect(
								IdeaWakerApplication.vecMyDevice.get(IdeaWakerApplication.nowSelectDeviceIndex).getAddress());
						IdeaWakerApplication.myApp.saveNowDeviceIndex();
					} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {// 安卓版本小于4.3
						new AlertDialog.Builder(MyConnectedDevicesActivity.this).setTitle("提示")
								.setMessage("您的手机安卓版本低于4.3请升级到4.3以上的版本！")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).show();

					} else {// 不支持蓝牙4.0
						new AlertDialog.Builder(MyConnectedDevicesActivity.this).setTitle("提示")
								.setMessage("无法连接，请确定您的手机是否支持蓝牙4.0")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).show();
					}
				}
			}
		});

	}

	/**
	 * Rebuilds rows when the connection state changes, whatever type is passed. It does not touch
	 * isNoDevice, the placeholder row or the edit button; those change only in getListData.
	 */
	@Override
	protected void changConnectState(int type) {
		// Only names and addresses are stored here; getView reads connection state straight from vecMyDevice.
		listItem_list.clear();
		for (int i = 0; i < IdeaWakerApplication.vecMyDevice.size(); i++) {
			DeviceInfo _device = IdeaWakerApplication.vecMyDevice.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", _device.getName());
			map.put("address", _device.getAddress());
			listItem_list.add(map);
		}
		// adapter is still null if this runs before setListView.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 得到已连接过的设备列表数据
	 * */
	private List<HashMap<String, Object>> getListData() {
		// Resets isNoDevice before the loop so it is true only when this pass finds no devices.
		listItem_list.clear();
		isNoDevice = false;
		for (int i = 0; i < IdeaWakerApplication.vecMyDevice.size(); i++) {
			DeviceInfo _device = IdeaWakerApplication.vecMyDevice.get(i);// 得到设备

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", _device.getName());
			map.put("address", _device.getAddress());
			map.put("status", _device.isConnected() ? R.drawable.icon_nav_i_h : R.drawable.icon_nav_i_n);
			listItem_list.add(map);
		}
		// An empty device list becomes one placeholder row. Edit mode is turned off and the edit
		// button hidden, so a delete button never appears on the placeholder.
		if (IdeaWakerApplication.vecMyDevice.isEmpty()) {// 无设备
			HashMap<String, Object> map = new HashMap<String, Object>();
			isNoDevice = true;
			map.put("name", "添加设备");
			listItem_list.add(map);
			isEditMode = false;
			edit_ImageButton.setVisibility(View.GONE);
		} else {
			if (edit_ImageButton.getVisibility() == View.GONE) {
				edit_ImageButton.setVisibility(View.VISIBLE);
			}
		}
		return listItem_list;

	}

	/**
	 * Renders listItem_list. getView takes name and address from the maps, while connected and
	 * connecting state is read from vecMyDevice at the same position.
	 */
	public class wupinAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView call; the delete listener captures the final position, not
		 * this field.
		 */
		ViewHolder holder = null;

		public final class ViewHolder {
			public ImageView imgIcon, imgState;
			public TextView name, address;
			public ImageButton buttonDelete;
			public ProgressBar progressBar;
		}

		private LayoutInflater mInflater;

		public wupinAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listItem_list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The first time a row view is built, it is inflated and its child lookups are cached
			// in the tag; recycled views reuse that cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_myconnecteddevices, null);
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.listitem_myconnecteddevice_imageView1);
				holder.imgState = (ImageView) convertView.findViewById(R.id.listitem_myconnecteddevice_imageView_state);
				holder.name = (TextView) convertView.findViewById(R.id.listitem_myconnecteddevice_textView_name);
				holder.address = (TextView) convertView.findViewById(R.id.listitem_myconnecteddevice_textView_address);
				holder.buttonDelete = (ImageButton) convertView.findViewById(R.id.listitem_myconnecteddevice_imageButton_delete);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.listitem_myconnecteddevice_progressBar1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText((String) listItem_list.get(position).get("name"));
			holder.address.setText((String) listItem_list.get(position).get("address"));
			holder.imgIcon.setImageResource(R.drawable.img_shoe_01);// 固定图片
			holder.buttonDelete.setImageResource(R.drawable.icon_remove);// 固定图片

			// Delete buttons follow isEditMode, so toggling it and refreshing the adapter shows or
			// hides them on every row.
			if (!isEditMode) {
				holder.buttonDelete.setVisibility(View.GONE);
			} else {
				holder.buttonDelete.setVisibility(View.VISIBLE);
			}
			// The placeholder row shows the add icon and never a spinner.
			if (isNoDevice) {// 无连接过的设备
				holder.imgState.setImageResource(R.drawable.icon_add);
				holder.progressBar.setVisibility(View.GONE);
			} else {
				boolean isConnect = false, isConnecting = false;
				// The bound check is needed because listItem_list is rebuilt only on certain
				// events and can differ in length from vecMyDevice. A row outside the device list
				// is drawn as neither connected nor connecting.
				if (position < IdeaWakerApplication.vecMyDevice.size()) {
					DeviceInfo _device = IdeaWakerApplication.vecMyDevice.get(position);
					if (_device.isConnected()) {// 已连接
						isConnect = true;
					} else {
						if (_device.isConnecting()) {// 正在连接
							isConnecting = true;
						}
					}
				}
				// isConnecting is set only when the device is not connected, so the spinner and
				// the connected icon never appear together.
				if (!isConnecting) {
					holder.progressBar.setVisibility(View.GONE);
				} else {
					holder.progressBar.setVisibility(View.VISIBLE);
				}
				if (isConnect) {
					// brand_type 1 selects an alternate pair of icons; any other value uses the
					// default pair.
					if (IdeaWakerApplication.brand_type == 1) {
						holder.imgState.setImageResource(R.drawable.icon_nav_i_h_skap);
					} else {
						holder.imgState.setImageResource(R.drawable.icon_nav_i_h);
					}
				} else {
					if (IdeaWakerApplication.brand_type == 1) {
						holder.imgState.setImageResource(R.drawable.icon_nav_i_n_skap);
					} else {
						holder.imgState.setImageResource(R.drawable.icon_nav_i_n);
					}
				}
			}
			// Set on every bind, so a recycled view's button always acts on the row now shown.
			holder.buttonDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position >= 0 && position < IdeaWakerApplication.vecMyDevice.size()) {
						Dialog dialog = new AlertDialog.Builder(MyConnectedDevicesActivity.this).setTitle("删除设备")
								.setMessage("是否删除该设备？").setPositiveButton("删除", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Both branches act on the tapped row's device.
										DeviceInfo _device = IdeaWakerApplication.getDevice(position);
										// Looks up the server-side id stored in server_Devices
										// under the device address. If found, it sends the unbind
										// request and removes the address from both maps; no
										// command goes to the device.
										if (Debug) {
											String _index = MainTodayActivity.server_Devices
													.get(_device.getAddress());
											if (_index != null) {
												IdeaWakerApplication.mAfCore.AfHttpBtlistInfo("U", _index, "", "",
														MyConnectedDevicesActivity.this);
												MainTodayActivity.server_Devices
														.remove(_device.getAddress());
												MainTodayActivity.server_Devices_SN
														.remove(_device.getAddress());
											}
										} else {

											// Only a connected device can be unbound.
											// reqClearUserName sends the command, and the device's
											// CMD_CLEARUSERNAME reply triggers the server request
											// in setChangeByDeviceValue.
											if (_device != null && _device.isConnected()) {// 该设备已连接
												_device.reqClearUserName();
											} else {
												new AlertDialog.Builder(MyConnectedDevicesActivity.this)
														.setTitle("提示")
														.setMessage("必须在连接设备的情况下才能删除该设备")
														.setPositiveButton("确定", null).show();
											}
											dialog.dismiss();
										}
									}
								}).setNegativeButton("不删除", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * The edit toggle uses notifyDataSetInvalidated so every row is rebound and its delete button
	 * visibility follows the new mode.
	 */
	@Override
	public void onClick(View v) {
		if (v == add_ImageButton) {
			intoConnectView();
		} else if (v == icon_ImageView) {
			finish();
		} else if (v == edit_ImageButton) {
			isEditMode = !isEditMode;
			adapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Views are found before setListView runs, because getListData needs edit_ImageButton. The
	 * action bar is hidden, and the layout's own title bar buttons provide add, edit and back.
	 */
	@Override
	public void findViews() {
		setContentView(R.layout.myconnecteddevices);
		icon_ImageView = (ImageView) findViewById(R.id.all_titlebar_icon);
		add_ImageButton = (ImageButton) findViewById(R.id.myconnect_titlebar_imagebutton_add);
		edit_ImageButton = (ImageButton) findViewById(R.id.myconnect_titlebar_imagebutton_edit);
		add_ImageButton.setOnClickListener(this);
		edit_ImageButton.setOnClickListener(this);
		icon_ImageView.setOnClickListener(this);
		relative_help = (RelativeLayout) findViewById(R.id.myconnectedDevices_layout_help);
		relative_help.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.myconnectedDevices_listView);

		batteryTextview = (TextView) findViewById(R.id.today_goal_textView_car);
		snTextview = (TextView) findViewById(R.id.mypage_textView_gender);
		fvTextview = (TextView) findViewById(R.id.myconnecteddevice_textView_fwv);
		timeTextview = (TextView) findViewById(R.id.myconnectedDevices_textView_time);
		deviceTextview = (TextView) findViewById(R.id.myconnectedDevices_textView_mac);

		setListView();
		getActionBar().hide();
	}

	/**
	 * Fills the detail labels once; later device updates refresh them through
	 * setChangeByDeviceValue.
	 */
	@Override
	public void init() {
		setMsg();
	}

	/**
	 * All five labels are read from getNowDevice; when there is no current device they keep their
	 * layout text.
	 */
	private void setMsg() {
		if (IdeaWakerApplication.getNowDevice() != null) {// 当前连接设备不为空
			batteryTextview.setText("设备剩余电量:" + IdeaWakerApplication.getNowDevice().getBattery());// set电量
			snTextview.setText("设备SN:" + IdeaWakerApplication.getNowDevice().getSN());
			timeTextview.setText("设备当前时间:" + IdeaWakerApplication.getNowDevice().getTime());
			deviceTextview.setText("设备蓝牙地址:" + IdeaWakerApplication.getNowDevice().getAddress());
			fvTextview.setText("固件版本号：" + IdeaWakerApplication.getNowDevice().getFWVERSION());
		}
	}

	/**
	 * On regaining focus, for example after returning from the scan screen or closing a dialog,
	 * the rows are rebuilt with getListData. This also refreshes isNoDevice, the placeholder row
	 * and the edit button.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			getListData();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * strRes is used as the device address key. On a CMD_CLEARUSERNAME reply with a known server
	 * id, the unbind request is sent and both address maps are pruned. Any other command only
	 * refreshes the detail labels.
	 */
	@Override
	protected void setChangeByDeviceValue(int cmd, String strRes, byte[] data) {
		if(cmd==BleService.CMD_CLEARUSERNAME){// 解除绑定
			String _index = MainTodayActivity.server_Devices.get(strRes);// 得到设备ID
			if (_index != null) {
				IdeaWakerApplication.mAfCore.AfHttpBtlistInfo("U", _index, "", "", MyConnectedDevicesActivity.this);
				MainTodayActivity.server_Devices.remove(strRes);
				MainTodayActivity.server_Devices_SN.remove(strRes);
			}
		}
		else{
			setMsg();
		}
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		// A code of 0 is success. Flag 93 then hands the returned device info to MainTodayActivity
		// to refresh its server device list.
		if (code == 0) {
			switch (flag) {
			case 93:// 蓝牙设备列表
				System.out.println("REQ_FLAG_BT_LIST  code=" + code);
				if (result instanceof AfFriendInfo) {
					AfFriendInfo _fi = (AfFriendInfo) result;
					MainTodayActivity.getServerNewDeviceList(_fi.devInfo);
				}
				break;
			}
		}
		else{
			// Only failures that isNetError4096 reports as network errors are shown to the user,
			// and only for flag 93, as a dialog saying the delete request was not sent.
			if(isNetError4096(code)){//联网失败
				switch (flag) {
				case 93:// 删除设备的网络请求时候,失败提示
					new AlertDialog.Builder(MyConnectedDevicesActivity.this).setTitle("提示")
					.setMessage("联网失败，你的删除设备请求没有发送成功，请以后再试").setPositiveButton("确定", null).show();
					break;
					
				default:
					break;
				}
			}
		}
			
	}
	/**
	 * 扫描设备
	 * @param enable 是否开始扫描
	 */
	private void scanLeDevice(final boolean enable) {
		// Does nothing when the BLE interface is not available.
		if (IdeaWakerApplication.getIBle() != null) {
			if (enable) {
				// 10秒后停止搜索
				mScanHandler = new Handler();
				mScanHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mScanning) {
							mScanning = false;
							if (IdeaWakerApplication.getIBle() != null) {
								IdeaWalk_Log.d(TAG, " stopScan>>>>>>>");
								IdeaWakerApplication.getIBle().stopScan();
							}
						}
					}
				}, 10000);

				// Set before startScan, so the pending timeout will stop this scan unless the flag
				// is cleared earlier.
				mScanning = true;
				if (IdeaWakerApplication.getIBle() != null) {
					IdeaWalk_Log.d(TAG, " startScan>>>>>>>");
					IdeaWakerApplication.getIBle().startScan();
				}
			} else {
				// Clearing the flag first means the pending timeout will find it false and skip a
				// second stopScan.
				mScanning = false;
				if (IdeaWakerApplication.getIBle() != null) {
					IdeaWakerApplication.getIBle().stopScan();
				}
			}
		}
	}
}
