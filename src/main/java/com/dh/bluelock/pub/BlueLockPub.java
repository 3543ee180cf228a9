/*
 * Singleton facade over the Android BLE adapter and a bound BluetoothBoardService for driving a
 * Bluetooth lock. bleLockInit creates the instance, looks up the adapter and registers a
 * package-local broadcast receiver. scanDevice runs a timed LE scan that reports each named
 * device, and connectDevice binds the service on first use and connects once it is bound. Command
 * methods check the binding and a connection state of 2, then send a command string built by
 * Utils, or report -1 or -2 at once. Replies and connection changes reach LockMsgReceiver as
 * broadcasts and are routed through onDataArrived and onDeviceConnStatus to the registered
 * BlueLockPubCallBack.
 */
package com.dh.bluelock.pub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dh.bluelock.Receiver.MsgBroadCastReceiver;
import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.callback.ServiceDataReadCallBack;
import com.dh.bluelock.imp.BlueLockPubImp;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.object.LockCBBackResult;
import com.dh.bluelock.service.BluetoothBoardService;
import com.dh.bluelock.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BlueLockPub implements BlueLockPubImp,ServiceDataReadCallBack {
	private static final long SCAN_PERIOD=120000;//扫描时长
	/**
	 * Created only by bleLockInit and never reset, so after bleLockUnInit the next bleLockInit
	 * reuses the same object.
	 */
	private static BlueLockPub bluelockInstance=null;//自身实例
	private Context mContext=null;//上下文
	private BluetoothAdapter mBluetoothAdapter;//蓝牙适配器
	private LockMsgReceiver lockMsgReceiver;//结果信息
	private IntentFilter intentFilters;//注册过滤器
	private IntentFilter bluetoothStateFilters;//其他过滤器

	private BlueLockPubCallBack resultCallBack;//结果回调接口指针

	/**
	 * True while lockMsgReceiver is registered; guards against registering twice and against
	 * unregistering a receiver that is not registered.
	 */
	private boolean hasRegis=false;
	private BluetoothAdapter.LeScanCallback mLeScanCallback;//扫描蓝牙设备
	/**
	 * Set when a scan starts and cleared by stopScanDevice or the timeout; while it is true and
	 * the adapter is on, scanLeDevice ignores every request.
	 */
	private boolean mScanning;//扫描状态
	private Handler mScanDeivceHandler;//扫描蓝牙设备handler
	private Runnable mScanEnd;//the end-of-scan timeout last posted
	/**
	 * Null until ServiceConn binds and again after unbinding or a service disconnect; each command
	 * method reports -1 while it is null.
	 */
	private BluetoothBoardService bluetoothBoardService;//蓝牙服务
	private ServiceConn serviceConnection;

	/***
	 * 初始化SDK
	 *
	 * @param context
	 */
	public static BlueLockPub bleLockInit(Context context) {
		// Builds the instance on the first call only; later calls with any context return the same
		// object.
		if (BlueLockPub.bluelockInstance == null) {
			BlueLockPub.bluelockInstance = new BlueLockPub(context);
			BlueLockPub.bluelockInstance.init();
		}

		// Registers the receiver again after bleLockUnInit, so init and uninit can alternate.
		if (!BlueLockPub.bluelockInstance.isHasRegis()) {
			BlueLockPub.bluelockInstance.registReceiver();
			BlueLockPub.bluelockInstance.setHasRegis(true);
		}
		return BlueLockPub.bluelockInstance;
	}

	public static void bleLockUnInit() {
		// unregistReceiver acts only while hasRegis is true, so the flag is cleared after that
		// call, not before it.
		if (BlueLockPub.bluelockInstance.isHasRegis()) {
			BlueLockPub.bluelockInstance.unregistReceiver();
			BlueLockPub.bluelockInstance.setHasRegis(false);
		}
		// The service is stopped as well and the references cleared, so the next connectDevice
		// binds again. Before any connectDevice there is nothing to unbind or stop.
		BlueLockPub.bluelockInstance.unBindService();
	}

	/**
	 * Unbinds first, then stops the service, leaving both references null so the next
	 * connectDevice takes the binding path.
	 */
	private void unBindService() {
		if (serviceConnection != null) {
			mContext.unbindService(serviceConnection);
			serviceConnection = null;
		}
		if (bluetoothBoardService != null) {
			bluetoothBoardService.stopSelf();
			bluetoothBoardService = null;
		}
	}

	private BlueLockPub(Context context) {
		// Holding the application context keeps the singleton from retaining a caller's Activity;
		// the receiver and the service binding are tied to this context.
		mContext = context.getApplicationContext();
	}

	private void init() {
		initScallCallBack();
		lockMsgReceiver = new LockMsgReceiver();
		BluetoothManager bluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Handler() attaches to the calling thread's Looper, so the first bleLockInit must run on
		// a thread with a Looper; scan results and the scan timeout run on that thread.
		mScanDeivceHandler = new Handler();
		intentFilters = new IntentFilter();
		// LockMsgReceiver dispatches on exactly these four actions.
		intentFilters.addAction("scanDevice");
		intentFilters.addAction("bondDevice");
		intentFilters.addAction("connDevice");
		intentFilters.addAction("dataArrive");

		bluetoothStateFilters = new IntentFilter();
		bluetoothStateFilters
				.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		// enable() returns before the adapter is on, so a scan requested soon after init may find
		// the adapter still off.
		if (!mBluetoothAdapter.isEnabled()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.enable();
				}
			}).start();
		}
	}
	
	/**扫描蓝牙设备线程**/
	private void scanLeDevice(final boolean enable,int ScanPeriod) {
		// A scan request while one is running is ignored. A new scan removes the end-of-scan
		// timeout that a stopped scan left pending, so only its own timeout ends it.
		// When the adapter is off this check is skipped and a new scan is started.
		if (mBluetoothAdapter.isEnabled() && mScanning) {
			return;
		}
		// ScanPeriod is in milliseconds: scanDevice(10000) posts the end runnable 10 s later,
		// which stops the scan and sends scanDeviceEndCallBack with code 0 and an empty list.
		if (enable) {
			mScanDeivceHandler.removeCallbacks(mScanEnd);
			mScanDeivceHandler.postDelayed(mScanEnd = new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);

					if (resultCallBack != null) {
						List<String> errlist=new ArrayList<String>();
						resultCallBack.scanDeviceEndCallBack(new LockCBBackResult(0, errlist));
					}

				}
			}, ScanPeriod);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			// Because of the guard above, this branch runs only when no scan is marked running or
			// the adapter is off; stopScanDevice ends an active scan.
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}  
	
	/**
	 * 停止扫描蓝牙设备
	 */
	public void stopScanDevice() {
		// Stops the radio scan but leaves mScanEnd posted, so scanDeviceEndCallBack still arrives
		// when the original timeout elapses.
		if (mScanning) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}
	}
	
	/***注册广播**/
	public void registReceiver()  {
		if (hasRegis==false) {
			// From API 33 the receiver is registered as not exported; below it, a sender must hold
			// the app's own signature permission. Either way broadcasts from other apps do not
			// reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(lockMsgReceiver, intentFilters,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(lockMsgReceiver, intentFilters,
						mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}
			hasRegis=true;
		}
	}
	/***反注册广播**/
	public void unregistReceiver()  {
		// hasRegis stays true here; bleLockUnInit clears it through setHasRegis, but after a
		// direct call registReceiver will not register again.
		if (hasRegis==true) {
			mContext.unregisterReceiver(lockMsgReceiver);
		}
	}

	/***发送广播**/
	public void sendBroadCast(String action,String dataType,String data)  {
		Intent i=new Intent(action);
		// Restricting delivery to this package, together with the not-exported registration, keeps
		// these intents within the app.
		i.setPackage(mContext.getPackageName());
		// LockMsgReceiver reads the payload back under these same two keys.
		i.putExtra("dataType", dataType);
		i.putExtra("dataArg1",data);//自定义数据
		mContext.sendBroadcast(i);
	}

	public IntentFilter getIntentFilter() {
		return intentFilters;
	}

	public BlueLockPubCallBack getResultCallBack() {
		return resultCallBack;
	}

	public void setResultCallBack(BlueLockPubCallBack resultCallBack) {
		this.resultCallBack = resultCallBack;
	}
	
	/**接受广播消息**/  
	class LockMsgReceiver extends MsgBroadCastReceiver {
		public LockMsgReceiver() {
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			String dataType=intent.getExtras().getString("dataType");
			String data=intent.getExtras().getString("dataArg1");
			 // scanDevice and bondDevice broadcasts, including the ones this class sends itself,
			 // are accepted but produce no callback.
			 if(action.equals("scanDevice")){
			}
			else if(action.equals("bondDevice")){
			}
			 else if(action.equals("connDevice")){
				// Integer.parseInt throws NumberFormatException on a non-numeric payload, and
				// nothing here catches it.
				onDeviceConnStatus(Integer.parseInt(data));
			}
			else {
				// dataArrive, and any other action that passed the filter, is handed to
				// onDataArrived.
				onDataArrived(dataType,data);
			}
		}
	}
	
	/**
	 * 设置扫描蓝牙回调函数
	 */
	private void initScallCallBack() {
		mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi,
								 byte[] scanRecord) {
				// Posting hands each result to mScanDeivceHandler's thread, so the filtering and
				// callbacks run there rather than on the thread that invoked onLeScan.
				mScanDeivceHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Devices without a name or address are dropped. Repeats are not filtered,
						// so a device seen several times is reported each time, each in its own
						// one-element list.
						if (device != null && device.getAddress() != null
								&& device.getName() != null
								&& !device.getAddress().isEmpty()
								&& !device.getName().isEmpty()
								) {
							sendBroadCast("scanDevice","",device.getAddress());

							if (resultCallBack != null) {
								List<LEDevice> clist=new ArrayList<LEDevice>();
								LEDevice leDevice=new LEDevice(device.getAddress(),device.getName());
								clist.add(leDevice);
								resultCallBack.scanDeviceCallBack(new LockCBBackResult(0, clist));
							}
						}

					}
				}, 1);
			}

		};
	}

	@Override
	public void bleInit(Context mContext) {

	}

	@Override
	public void scanDevice(int timeout) {
		// timeout is passed on as the scan length in milliseconds.
		BlueLockPub.bluelockInstance.scanLeDevice(true, timeout);
	}

	@Override
	public void connectDevice(LEDevice leDevice) {
		// With the service already bound, this connects directly; the bondDevice broadcast carries
		// the address, but LockMsgReceiver takes no action on it.
		if (bluetoothBoardService != null) {
			bluetoothBoardService.connect(leDevice.getDeviceAddr());
			sendBroadCast("bondDevice","DEVICE_BONDED_STATE",leDevice.getDeviceAddr());

		} else {
			// Without a bound service, connecting is deferred. Binding starts the service, and
			// ServiceConn connects to this device once it is bound. An earlier binding is let go.
			unBindService();
			Intent gattServiceIntent = new Intent(mContext,
					BluetoothBoardService.class);
			serviceConnection = new ServiceConn(mContext,leDevice);
			mContext.bindService(gattServiceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void disconnectDevice(LEDevice leDevice) {
        // Disconnects through the bound service without passing leDevice; with no service nothing
        // happens and no callback follows.
        if (bluetoothBoardService !=null) {
			bluetoothBoardService.disconnect();

		}
	}

	@Override
	public void readDeviceInfo(LEDevice leDevice, String password) {
		// These placeholder values are sent with the -1 and -2 codes; a successful request is
		// answered later through onDataArrived as data type "15".
		String deviceId="00000000";
		int configStatus=0;
		if (bluetoothBoardService == null) {
			if (resultCallBack != null) {
				resultCallBack.readDeviceInfoCallBack(-1, deviceId, configStatus);
			}
		} else {
			// Only state 2 sends the command; any other state reports -2, meaning the service is
			// bound but this device is not in that state.
			if (2 == bluetoothBoardService.getConnectionState(leDevice)) {
				String data=Utils.buildReadLockInfoO2O(password);
				bluetoothBoardService.sendCMD(data);
			} else {
				if (resultCallBack != null) {
					resultCallBack.readDeviceInfoCallBack(-2, deviceId, configStatus);
				}
			}
		}
	}
	
	@Override
	public void onDataArrived(String dataType,String data) {
		// With no callback registered, the reply is dropped without being parsed.
		if (resultCallBack != null) {
			// Each data type selects its Utils parser; in every branch the value at index 2 is
			// converted with hexStr2Int and passed as the result code.
			if (dataType.equals("15")) {
				/**
				 * 读设备信息
				 */
				try {
					List<String> dataList=Utils.parseReadLockInfoO2O(data);
					// The argument order differs from the list: index 2 is the result, index 1 the
					// device ID and index 3 the lock status.
					resultCallBack.readDeviceInfoCallBack(Utils.hexStr2Int(dataList.get(2)), dataList.get(1),Utils.hexStr2Int(dataList.get(3)));
				} catch (Exception e) {
					// A parse or index failure reports -3 with an empty ID and status 0, a code
					// distinct from the -1 and -2 that readDeviceInfo reports.
					resultCallBack.readDeviceInfoCallBack(-3, "",0);
				}
			}
			else if (dataType.equals("16")) {
				/**
				* 设置设备配置
				 */
				try {
					List<String> dataList=Utils.parseSetDeviceConfigO2O(data);
					resultCallBack.setDeviceConfigCallBack(Utils.hexStr2Int(dataList.get(2)));
				} catch (Exception e) {
					resultCallBack.setDeviceConfigCallBack(-3);
				}
			}
			else if (dataType.equals("17")) {
				/**
				* 读设备配置
				 */
				int connet=1;
				// The defaults double as the failure report: the catch passes whatever was parsed
				// before the exception, so if index 5 is missing, the result and both periods are
				// real and txpower is 0.
				int advinter=0,connectinter=0,activetime=0,txpower=0;
				try {
					List<String> dataList=Utils.parseReadDeviceConfigO2O(data);
					connet=Utils.hexStr2Int(dataList.get(2));
					advinter=Utils.hexStr2Int(dataList.get(3));
					connectinter=Utils.hexStr2Int(dataList.get(4));
					txpower=Utils.hexStr2Int(dataList.get(5));
					resultCallBack.readDeviceConfigCallBack(connet, advinter, connectinter,
							txpower, activetime);
				} catch (Exception e) {
					resultCallBack.readDeviceConfigCallBack(connet, advinter, connectinter,
							txpower, activetime);
				}
			}
			else if (dataType.equals("18")) {
				/**
				 * 修改密码
				 */
				int con=1;
				// con starts at 1, and that is what the callback receives if parsing fails before
				// index 2 is read.
				try {
					List<String> dataList=Utils.parseChangePswO2O(data);
					con=Utils.hexStr2Int(dataList.get(2));
					resultCallBack.modifyDevicePasswordCallBack(con);
				} catch (Exception e) {
					resultCallBack.modifyDevicePasswordCallBack(con);
				}
			}
			else if (dataType.equals("19")) {
				/**
				 * 修改设备名称
				 */
				int con=1;
				try {
					List<String> dataList=Utils.parseModifyNameO2O(data);
					con=Utils.hexStr2Int(dataList.get(2));
					resultCallBack.modifyDeviceNamCallBack(con);
				} catch (Exception e) {
					resultCallBack.modifyDeviceNamCallBack(con);
				}
			}
			else if (dataType.equals("1A")) {
				/**
				 *读输入
				 */
				int switchStatus=-1,con=1;
				// If only index 3 fails, con already holds the device's result and switchStatus
				// stays -1.
				try {
					List<String> dataList=Utils.parseReadInputO2O(data);
					con=Utils.hexStr2Int(dataList.get(2));
					switchStatus=Utils.hexStr2Int(dataList.get(3));
					resultCallBack.readInputStatusCallBack(con, switchStatus);
				} catch (Exception e) {
					resultCallBack.readInputStatusCallBack(con, switchStatus);
				}
			}
			else if (dataType.equals("1B")) {
				/**
				 * 开门
		    */
				int con=1;
				// Open (1B) and close (1C) replies both go to openCloseDeviceCallBack, so the call
				// alone does not tell the callee which request it answers.
				try {
					List<String> dataList=Utils.parseOpenDeviceO2O(data);
					con=Utils.hexStr2Int(dataList.get(2));
					resultCallBack.openCloseDeviceCallBack(con);
				} catch (Exception e) {
					resultCallBack.openCloseDeviceCallBack(con);
				}
			}
			else if (dataType.equals("1C")) {
				/**
				 *关门
				 */
				int con=1;
				try {
					List<String> dataList=Utils.parseCloseDeviceO2O(data);
					con=Utils.hexStr2Int(dataList.get(2));
					resultCallBack.openCloseDeviceCallBack(con);
				} catch (Exception e) {
					resultCallBack.openCloseDeviceCallBack(con);
				}
			}
		}
	}

	@Override
	public void onDeviceConnStatus(int status) {
		// Status codes 1, 2 and 0 become a one-element string list; any other value produces no
		// callback.
		if (resultCallBack != null) {
			List<String> slist=new ArrayList<String>();
			// The same result object is passed to both calls made for a status.
			LockCBBackResult connectInfo=new LockCBBackResult(0,null);
			
			switch (status) {
				// Connecting (1) notifies connectDeviceCallBack and then connectingDeviceCallBack,
				// while 2 notifies connectDeviceCallBack alone.
				case 1:
					slist.add("1");
					connectInfo.setCallBackReslet(slist);
					resultCallBack.connectDeviceCallBack(connectInfo);
					resultCallBack.connectingDeviceCallBack(connectInfo);
				break;
				case 2:
					slist.add("2");
					connectInfo.setCallBackReslet(slist);
					resultCallBack.connectDeviceCallBack(connectInfo);
				break;
				// 0 notifies connectDeviceCallBack before disconnectDeviceCallBack.
				case 0:
					slist.add("0");
					connectInfo.setCallBackReslet(slist);
					resultCallBack.connectDeviceCallBack(connectInfo);
					resultCallBack.disconnectDeviceCallBack(connectInfo);
				break;
			}
		}
	}
	
	/** 获取蓝牙连接状态**/
	public int getDeviceStatus(LEDevice device) {
		// Returns 0 while no service is bound, the same code onDeviceConnStatus reports for a
		// disconnect.
		int status=0;
		if (bluetoothBoardService != null) {
			status=bluetoothBoardService.getConnectionState(device);
		}
		return status;
		
	}

	/** 按 (年-2000)<<9 + 月<<5 + 日 编码当前日期 **/
	private String generateActiveTime(){
		// The year offset is shifted left by 9, the month by 5, and the day fills the low 5 bits:
		// offset 5, month 6, day 7 gives 2560 + 192 + 7 = 2759, which is then passed to Int2HexStr
		// with 4.
		Calendar cl=Calendar.getInstance();
		int month,day;
		month=cl.get(Calendar.MONTH)+1;
		day=cl.get(Calendar.DAY_OF_MONTH);
		return Utils.Int2HexStr((((cl.get(Calendar.YEAR) - 2000) << 9)+(month<<5))+day,
				 4);
	}

	/**
	 * A new instance is made for each binding connectDevice starts; it holds the device to connect
	 * to once the service is up.
	 */
	private class ServiceConn implements ServiceConnection {
		private LEDevice leDevice;
		private final String TAG = "ServiceConn";
		public ServiceConn(Context context,LEDevice leDevice) {
			this.leDevice=leDevice;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to BluetoothBoardService.LocalBinder, so this works only with the
			// in-process service.
			bluetoothBoardService = ((BluetoothBoardService.LocalBinder) service)
					.getService();
			// A failed initialize() is only logged; the connect is still attempted.
			if (!bluetoothBoardService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
			}
			bluetoothBoardService.connect(leDevice.getDeviceAddr());
			// The bondDevice broadcast is posted rather than sent inline, so it goes out after
			// this callback returns.
			mScanDeivceHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sendBroadCast("bondDevice","DEVICE_BONDED_STATE",leDevice.getDeviceAddr());
				}
			}, 1);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the field makes commands report -1; serviceConnection is kept, and the next
			// connectDevice unbinds it before binding again.
			if (bluetoothBoardService != null) {
				bluetoothBoardService.disconnect();
			}
			bluetoothBoardService = null;
		}
	}

	public boolean isHasRegis() {
		return hasRegis;
	}

	public void setHasRegis(boolean hasRegis) {
		this.hasRegis = hasRegis;
	}

	@Override
	public void readDeviceConfig(LEDevice leDevice,String deviceId, String password) {
		// A sent request is answered as data type "17"; otherwise -1 or -2 is reported with every
		// value at zero.
		int connet=-1;
		int advinter=0,connectinter=0,txpower=0,activetime=0;
		if (bluetoothBoardService == null) {
			if (resultCallBack != null) {
				resultCallBack.readDeviceConfigCallBack(connet, advinter, connectinter,
						txpower, activetime);
			}
		} else {
			if (2 == bluetoothBoardService.getConnectionState(leDevice)) {
				String data=Utils.buildReadDeviceConfigO2O(deviceId,password);
				bluetoothBoardService.sendCMD(data);
			} else {
				connet=-2;
				if (resultCallBack != null) {
					resultCallBack.readDeviceConfigCallBack(connet, advinter, connectinter,
							txpower, activetime);
				}
			}
		}
	}
  
/** 
 * 3、设置设备
 * advInt 广播周期
 * connectInt:连接周期
 * txPower: 广播功率
 * activetime: 有效期
 * */
	@Override
	public void setDeviceConfig(LEDevice leDevice, String deviceId, String password, int advInt,
                                int connectInt, int txPower, int activetime) {

		int connet=-1;
		if (bluetoothBoardService == null) {
			if (resultCallBack != null) {
				resultCallBack.setDeviceConfigCallBack(connet);
			}
		} else {
			// A sent request is answered through onDataArrived as data type "16".
			if (2 == bluetoothBoardService.getConnectionState(leDevice)) {

				String data=Utils.buildSetDeviceConfigO2O(deviceId,password,advInt, connectInt,
						txPower,activetime);
				bluetoothBoardService.sendCMD(data);
			} else {
				connet=-2;
				if (resultCallBack != null) {
					resultCallBack.setDeviceConfigCallBack(connet);
				}
			}
		}
	}

/**
 *  6、修改设备密码
 * oldpassword 旧密码
 * newpassword 新密码
  */

	@Override
	public void modifyDevicePassword(LEDevice leDevice, String deviceId, String oldpassword,
			String newpassword) {
		int connet=-1;
		if (bluetoothBoardService == null) {
			if (resultCallBack != null) {
				resultCallBack.modifyDevicePasswordCallBack(connet);
			}
		} else {
			if (2 == bluetoothBoardService.getConnectionState(leDevice)) {

				// The device's answer arrives as data type "18".
				String data=Utils.buildChangePswO2O(deviceId,oldpassword,newpassword);
				bluetoothBoardService.sendCMD(data);
			} else {
				connet=-2;
				if (resultCallBack != null) {
					resultCallBack.modifyDevicePasswordCallBack(connet);
				}
			}
		}
	}

/***
 * 7、修改设备名称
 **/
	@Override
	public void modifyDeviceName(LEDevice leDevice,String deviceId, String password, String deviceName) {
		int connet=-1;
		if (bluetoothBoardService == null) {
			if (resultCallBack != null) {
				resultCallBack.modifyDeviceNamCallBack(connet);
			}
		} else {
			if (2 == bluetoothBoardService.getConnectionState(leDevice)) {

				// The device's answer arrives as data type "19".
				String data=Utils.buildModifyNameO2O(deviceId,password,deviceName);
				bluetoothBoardService.sendCMD(data);
			} else {
				connet=-2;
				if (resultCallBack != null) {
					resultCallBack.modifyDeviceNamCallBack(connet);
				}
			}
		}
	}

/***
 * 8、读取输入状态
 * */

	@Override
	public void readInputStatus(LEDevice leDevice,String deviceId, String password) {
		int connet=-1,switchStatus=-1;
		if (bluetoothBoardService == null) {
			if (resultCallBack != null) {
				resultCallBack.readInputStatusCallBack(connet,switchStatus);
			}
		} else {
			if (2 == bluetoothBoardService.getConnectionState(leDevice)) {
				// The ID is taken from leDevice.getDeviceId(); the answer arrives as data type
				// "1A".
				String data=Utils.buildReadInputO2O(leDevice.getDeviceId(),password);
				bluetoothBoardService.sendCMD(data);
			} else {
				connet=-2;
				if (resultCallBack != null) {
					resultCallBack.readInputStatusCallBack(connet, switchStatus);
				}
			}
		}
	}

/***
 * 9、开门
 * */
	@Override
	public void openDevice(LEDevice leDevice, String deviceId, String password) {
		int connet=-1;
		if (bluetoothBoardService == null) {
			if (resultCallBack != null) {
				resultCallBack.openCloseDeviceCallBack(connet);
			}
		} else {
			if (2 == bluetoothBoardService.getConnectionState(leDevice)) {
				// The ID is taken from leDevice.getDeviceId(); the answer arrives as data type
				// "1B".
				String data=Utils.buildOpenDeviceO2O(leDevice.getDeviceId(),password);
				bluetoothBoardService.sendCMD(data);
			} else {
				connet=-2;
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(connet);
				}
			}
		}
	}

/***
 * 10、锁锁操作
 * */
	@Override
	public void closeDevice(LEDevice leDevice, String deviceId, String password) {
		int connet=-1;
		if (bluetoothBoardService == null) {
			if (resultCallBack != null) {
				resultCallBack.openCloseDeviceCallBack(connet);
			}
		} else {
			if (2 == bluetoothBoardService.getConnectionState(leDevice)) {
				// The ID is taken from leDevice.getDeviceId(); the answer arrives as data type
				// "1C".
				String data=Utils.buildCloseDeviceO2O(leDevice.getDeviceId(),password);
				bluetoothBoardService.sendCMD(data);

			} else {
				connet=-2;
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(connet);
				}
			}
		}
	}


	/**
	 * mScanning gates scanLeDevice; changing it through setmScanning does not start or stop the
	 * radio scan.
	 */
	public boolean ismScanning() {
		return mScanning;
	}

	public void setmScanning(boolean mScanning) {
		this.mScanning = mScanning;
	}
}
