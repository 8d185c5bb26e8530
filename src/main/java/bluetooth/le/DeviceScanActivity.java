/*
 * Scans for Bluetooth LE devices through the application's shared IBle and lets the user add a
 * found device to the saved device list and connect to it. onResume registers a broadcast receiver
 * and starts a 15 s scan, and a Handler posts the timed stop. Each device_found broadcast adds a
 * row to the list adapter on the UI thread. Tapping a row checks the name prefix, duplicates and a
 * seven-device limit, then saves the device, selects it and requests a connection. The main shared
 * state is mScanning and the application's vecMyDevice and nowSelectDeviceIndex; scanLeDevice
 * needs the Handler and adapter that findViews creates.
 */
package bluetooth.le;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;
import com.landatia.sdk.ble.BleService;
import com.landatia.sdk.ble.IBle;

import java.util.ArrayList;
import java.util.Locale;

import mainscreen.IdeaWalk_Log;

import util.DeviceInfo;
import util.FileUtils;

/**
 * Activity for scanning and displaying available Bluetooth LE devices.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceScanActivity extends BaseActivity  implements View.OnClickListener{
	/**
	 * Backs the list view; created in findViews and written to by both the receiver and the scan
	 * button.
	 */
	private LeDeviceListAdapter mLeDeviceListAdapter;
	/**
	 * True from a scan start until the timed stop or a manual stop; it sets the button label and
	 * decides whether a scan-button click starts or stops a scan.
	 */
	private boolean mScanning;
	/**
	 * Posts the delayed stop and is bound to the looper of the thread that runs findViews.
	 */
	private Handler mHandler;
	private ListView mListView;
	/**
	 * Re-read from the application on every scanLeDevice call; while it is null, scanning is
	 * skipped.
	 */
	private IBle mBle;
	private Button scanButton;
	private Button addbyMual_Button;
	private ImageView icon_ImageView;

	private static final String TAG = DeviceScanActivity.class.getSimpleName();
	/**
	 * Length of one scan in milliseconds, so 15 seconds.
	 */
	private static final long SCAN_PERIOD = 15000;// 15*1000
	/**
	 * Request code that onActivityResult matches to learn whether the user refused to turn on
	 * Bluetooth.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Registered in onResume and unregistered in onPause, so it only reacts while the activity is
	 * resumed; each branch does its view work through runOnUiThread.
	 */
	private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.landatia.sdk.ble.not_supported".equals(action)) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						dismissProgressDialog();
						showToast("你的手机不支持蓝牙4.0");
					}
				});
			} else if ("com.landatia.sdk.ble.device_found".equals(action)) {
			// The device is read from the "DEVICE" extra before posting; addDevice ignores a
			// device already listed, so repeated broadcasts do not add rows.
			final	BluetoothDevice device = intent.getExtras().getParcelable("DEVICE");
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						mLeDeviceListAdapter.addDevice(device);
						mLeDeviceListAdapter.notifyDataSetChanged();			
					}
				});
							} else if ("com.landatia.sdk.ble.no_bt_adapter".equals(action)) {
							
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										dismissProgressDialog();
									}
								});
			} else if ("com.landatia.sdk.ble.characteristic_notification".equals(action)) {
				// This broadcast is taken as a completed connection, so the dialog is closed and
				// the screen finishes.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						dismissProgressDialog();
						showToast("你已成功连接设备！");
						finish();
					}
				});
			}
		}
	};
	
	@Override
	protected void changConnectState(int state) {
		// Invalidating redraws every row; only state 0 closes the progress dialog.
		if (mLeDeviceListAdapter != null) {
			mLeDeviceListAdapter.notifyDataSetInvalidated();
		}
		if(state == 0){
			dismissProgressDialog();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering before scanLeDevice means broadcasts sent once the scan starts reach this
		// receiver.
		registerReceiver(mBleReceiver, BleService.getIntentFilter());
		if (mBle != null && (!mBle.adapterEnabled())) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);	
		}
		scanLeDevice(true);		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// If the user declines to enable Bluetooth the screen closes; every other result goes to
    	// the base class.
    	if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
    		finish();
    	}else{
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    	
    }

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume; the scan is also stopped so it does not keep
		// running while paused.
		unregisterReceiver(mBleReceiver);
		scanLeDevice(false);
	}

	private void resetButton() {
		// Label follows mScanning, so it must be called after every change to that flag.
		if (!mScanning) {
			scanButton.setText("重新搜索设备");
		} else {
			scanButton.setText("正在搜索设备中....");
		}
	}

	private void scanLeDevice(final boolean enable) {
		// With no IBle nothing runs, not even the button label update.
		mBle = IdeaWakerApplication.getIBle();
		if (mBle == null) {
			return;
		}
		// A stop still pending from an earlier scan must not end this one.
		mHandler.removeCallbacksAndMessages(null);

		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				// Timed stop: starting at t=0 with no taps, at 15 s the flag clears, scanning
				// stops and the button shows the rescan label.
				@Override
				public void run() {
					mScanning = false;
					if (mBle != null) {
						IdeaWalk_Log.d(TAG, " stopScan>>>>>>>");
						mBle.stopScan();
					}
					invalidateOptionsMenu();
					resetButton();
					mLeDeviceListAdapter.getCount();
				}
			
				
			}, SCAN_PERIOD);

			mScanning = true;
			if (mBle != null) {
				IdeaWalk_Log.d(TAG, " startScan>>>>>>>");
				mBle.startScan();
			}
		} else {
			mScanning = false;
			if (mBle != null) {
				IdeaWalk_Log.d(TAG, " stopScan>>>>>>>   Manual stop");
				mBle.stopScan();
			}
		}
		// Both paths refresh the menu and button so they match the new mScanning value.
		invalidateOptionsMenu();
		resetButton();
	}

	@Override
	public void onClick(View v) {
		if(v == scanButton){
			// Idle: the old results are cleared before a fresh scan. Scanning: a manual stop,
			// which also cancels the pending timed stop.
			if (!mScanning) {
				mLeDeviceListAdapter.clear();
				mLeDeviceListAdapter.notifyDataSetChanged();
				scanLeDevice(true);
			} else {
				scanLeDevice(false);
			}
		}else if (v == icon_ImageView) {
			finish();
		}
	}

	// Adapter for holding devices found through scanning.
	private class LeDeviceListAdapter extends BaseAdapter {
		/**
		 * Devices in discovery order without duplicates; positions here are the list positions.
		 */
		private ArrayList<BluetoothDevice> mLeDevices;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter() {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflator = DeviceScanActivity.this.getLayoutInflater();
		}

		public void addDevice(BluetoothDevice device) {
			// contains relies on BluetoothDevice.equals to detect a device already listed.
			if (!mLeDevices.contains(device)) {
				mLeDevices.add(device);
			}
		}

		public BluetoothDevice getDevice(int position) {
			return mLeDevices.get(position);
		}

		public void clear() {
			mLeDevices.clear();
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id is just the position.
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_device, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceAddress = (TextView) view
						.findViewById(R.id.listitem_adddevice_textView_address);
				viewHolder.deviceName = (TextView) view
						.findViewById(R.id.listitem_adddevice_textView_name);
				viewHolder.deviceIcon = (ImageView) view
						.findViewById(R.id.listitem_adddevice_imageView_icon);
				viewHolder.devicePb = (ProgressBar) view
						.findViewById(R.id.listitem_adddevice_progressBar1);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			BluetoothDevice device = mLeDevices.get(position);
			final String deviceName = device.getName();
			// A null or empty name shows the unknown_device string.
			if (deviceName != null && deviceName.length() > 0) {
				viewHolder.deviceName.setText(deviceName);
			} else {
				viewHolder.deviceName.setText(R.string.unknown_device);
			}
			viewHolder.deviceAddress.setText(device.getAddress());
			// Icon by name prefix: "IdeaWalk-01" gets the shoe image, a null or other name gets
			// the help icon.
			if(deviceName != null && (deviceName.startsWith("IdeaWalk") || deviceName.startsWith("GOGYM"))){
				viewHolder.deviceIcon.setImageResource(R.drawable.img_shoe_01);
			}else {
				viewHolder.deviceIcon.setImageResource(R.drawable.icon_help);
			}
			boolean isConnecting = false;
			if (!isConnecting) {
				viewHolder.devicePb.setVisibility(View.GONE);
			} else {
				viewHolder.devicePb.setVisibility(View.VISIBLE);
			}

			return view;
		}
	}

	/**
	 * Caches one row's subviews so getView avoids repeated lookups.
	 */
	class ViewHolder {
		TextView deviceAddress;
		TextView deviceName;
		ProgressBar devicePb;
		ImageView deviceIcon;
	}


	@Override
	public void findViews() {
		// Builds the screen and creates mHandler and the adapter, which scanLeDevice and the
		// receiver both use.
		setContentView(R.layout.adddevice);
		scanButton = (Button) findViewById(R.id.adddevice_button_scan);
		// Interim label until resetButton sets it from mScanning.
		scanButton.setText("正在搜索设备");
		
		mListView = (ListView) findViewById(R.id.myconnectedDevices_listView);
		
		addbyMual_Button = (Button) findViewById(R.id.adddevice_button_addByMual);
		addbyMual_Button.setVisibility(View.GONE);
		
		icon_ImageView = (ImageView)findViewById(R.id.all_titlebar_icon);
		icon_ImageView.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		getActionBar().hide();
		
		mHandler = new Handler();
		
		mLeDeviceListAdapter = new LeDeviceListAdapter();
		mListView.setAdapter(mLeDeviceListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
				if (device == null) return;
				if (device!=null) 
				{
					// Accepts names starting with "IdeaWalk" exactly or "GOGYM" in any case;
					// Locale.ENGLISH keeps upper-casing independent of the phone's language, so
					// "gogym-x" passes and a null name is rejected.
					if(device.getName()== null || (device.getName() !=null && !device.getName().startsWith("IdeaWalk") && !device.getName().toUpperCase(Locale.ENGLISH).startsWith("GOGYM")))
					{
						showToast("该设备无法识别！");
						return;
					}
					
					// A device whose address is already saved is rejected with a message.
					for(int i=0 ;i<IdeaWakerApplication.vecMyDevice.size(); i++ )
					{
						DeviceInfo _dHave = IdeaWakerApplication.vecMyDevice.elementAt(i);
						if (_dHave.getAddress().equals(device.getAddress()))
						{
							Toast.makeText(DeviceScanActivity.this, "你已经添加了该设备", Toast.LENGTH_SHORT).show();
							return ;
						}
					}
					// With seven saved devices size is 7 and the add is refused; with six it goes
					// ahead and the list reaches seven.
					int MAXDEVICE = 7;
					if( IdeaWakerApplication.vecMyDevice.size() >=MAXDEVICE )
					{
						Toast.makeText(DeviceScanActivity.this, "最多只能添加七个设备,你可以删除一个不常用的设备再添加", Toast.LENGTH_SHORT).show();
						return ;
					}
					
					// The device is appended and selected: with three saved it lands at index 3,
					// and the old index is kept so its connection can be closed.
					DeviceInfo _d = new DeviceInfo(device.getName() , device.getAddress() );
					IdeaWakerApplication.vecMyDevice.add( _d );
					int _preConnectDevice = IdeaWakerApplication.nowSelectDeviceIndex ;
					IdeaWakerApplication.nowSelectDeviceIndex = IdeaWakerApplication.vecMyDevice.size()-1;
					// Persisted only after both the list and the selected index are updated.
					FileUtils.saveMyDevices();//保存添加的设备，以便下次使用
					
					/** 停止搜索 */
					if (mBle != null) {
						IdeaWalk_Log.d(TAG, " stopScan>>>>>>>");
						mBle.stopScan();
					}
					/** 断开原来设备 */
					if( _preConnectDevice != IdeaWakerApplication.nowSelectDeviceIndex && _preConnectDevice >=0 && _preConnectDevice <  IdeaWakerApplication.vecMyDevice.size())
					{
						// The previous device is disconnected only if its index was valid, differs
						// from the new one and it is connected; an index of -1 skips this.
						DeviceInfo _preDevice = IdeaWakerApplication.getDevice(_preConnectDevice) ;
						if (_preDevice.isConnected())
						{
							IdeaWakerApplication.getIBle().disconnect(_preDevice.getAddress());
						}
					}
					/** 连接新设备 */
					IdeaWakerApplication.getIBle().requestConnect( _d.getAddress() );
					// The new selected index is saved after the connection request.
					IdeaWakerApplication.myApp.saveNowDeviceIndex();
					
					DeviceScanActivity.this.finish();
				}
			}});
	}
	@Override
	public void init() {
		// API 18 is the first level with BluetoothManager.
		if (Build.VERSION.SDK_INT>=18)
		{
			// Without the application's service nothing is checked.
			if (IdeaWakerApplication.myApp.mService == null) 
			{
				return;
			}
			final BluetoothManager bluetoothManager = (BluetoothManager) IdeaWakerApplication.myApp.mService.getSystemService(Context.BLUETOOTH_SERVICE);	
			final BluetoothAdapter mBtAdapter = bluetoothManager.getAdapter();

			if (null != mBtAdapter) 
			{
				// Asks the system to enable Bluetooth; onActivityResult closes the screen if the
				// user cancels.
				if(!mBtAdapter.isEnabled())
				{
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			}
		}
	}
	
}
