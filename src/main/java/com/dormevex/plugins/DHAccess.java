/*
 * Bridges JavaScript calls from a web view to the BlueLockPub Bluetooth lock library. Each
 * jsmethod_ entry stores its context in mJsCallback, checks its parameters and starts an
 * asynchronous library call; the BlueLockPubCallBack methods then answer through whichever context
 * was stored last. jsmethod_openTheDoor drives a chain: load candidate locks from JSON, scan,
 * match scanned ids to candidates on scan end, connect, read device info, open, and on success
 * disconnect, whose callback reports status 1. Shared state is the current target in device, the
 * candidate and scan collections, hasDevice and timeout. jsmethod_init or jsmethod_openTheDoor
 * must run first, because they create handler and blueLockPub.
 */
package com.dormevex.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.object.LockCBBackResult;
import com.dh.bluelock.pub.BlueLockPub;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHAccess extends UZModule implements BlueLockPubCallBack{

	private final int DEVICE_LIST_REQUEST_CODE = 0x1;
	/**
	 * Posted to handler before each scan; handleMessage has no case for 1, so the message produces
	 * no log.
	 */
	private final int MST_WHAT_START_SCAN_DEVICE = 1;
	private final String TAG = "selectAccess";
	static final int ACTIVITY_REQUEST_CODE_A = 100;
	private UZModuleContext mJsCallback;
	private AlertDialog.Builder mAlert;
	private HashMap<String, String> keyIndexMapKeyId;
	public static final int      OPEN_LOCK_IDLE = 0;           // 空闲状态
	public static final int      OPEN_LOCK_CONNECT = 1;        // 开始连接设备
	public static final int      OPEN_LOCK_READ_ID = 2;        // 读取deviceId成功
	public static final int      OPEN_LOCK_OPEN = 3;           // 开锁
	private int openLockSt;

	/**
	 * Builds a fresh Handler on the calling thread's looper, replacing any earlier one, so
	 * messages still queued on the old handler are handled by it. Only codes 2, 6 and 11 log
	 * anything; code 6 is the one startConnDev posts.
	 */
	private void initHander(){
		handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case 2:{
						Log.e(TAG, "无法建立连接,请确认是否已经打开设备 !!!!!!!!!!!!!!!!!!!!");
					}
					break;
					case 6:
						Log.e(TAG, "蓝牙服务启动失败，请重试！ !!!!!!!!!!!!!!!!!!!!");
						break;
					case 11:
						Log.e(TAG, "其他原因！ !!!!!!!!!!!!!!!!!!!!");
						break;						
					}
				}
			};		
		
		
	}
	
	public DHAccess(UZWebView webView) {
		super(webView);
	}
	
	public static final int RESULT_OK = -1;
	private List<LEDevice> devices = new ArrayList<LEDevice>();
	private MyTextView mMyTextView;
	

    @UzJavascriptMethod
    public void jsmethod_init(UZModuleContext moduleContext){
    	mJsCallback = moduleContext;
    	initHander();
    	blueLockPub = BlueLockPub.bleLockInit(moduleContext.getContext());
    	blueLockPubCallBack = this;
    	blueLockPub.setResultCallBack(blueLockPubCallBack);
    	openLockSt = OPEN_LOCK_IDLE;       
		keyIndexMapKeyId = new HashMap<String, String>();       
		JSONObject ret = _getSuccessObject();
		mJsCallback.success(ret, true);	    			
    }
    
	private BlueLockPub blueLockPub;
	private BlueLockPubCallBack blueLockPubCallBack;
	private int timeout;

	private Set<LEDevice> scanDevices = new HashSet<LEDevice>();
	@UzJavascriptMethod
    public void jsmethod_openTheDoor(UZModuleContext moduleContext){ 
		mJsCallback = moduleContext;
		hasDevice = false;
		devices = new ArrayList<LEDevice>();
		scanDevices = new HashSet<LEDevice>();
		JSONArray jsonArray = moduleContext.optJSONArray("deviceListJson");
		// Milliseconds scanDeviceEndCallBack sleeps after each connect it starts; 2000 when the
		// key is absent.
		timeout = moduleContext.optInt("timeout",2000);//2s
        for (int i = 0;i < jsonArray.length();i++)
        {
            try {
            	JSONObject object = jsonArray.getJSONObject(i);
				LEDevice item = new LEDevice();
            	if(object.has("deviceName")){
            		item.setDeviceName(object.getString("deviceName"));
            	}
            	if(object.has("deviceType")){
            		item.setDeviceType(object.getString("deviceType"));
            	}
            	if(object.has("deviceId")){
            		item.setDeviceId(object.getString("deviceId"));
            	}
            	if(object.has("deviceAddr")){
            		item.setDeviceAddr(object.getString("deviceAddr"));
            	}
            	if(object.has("devicePsw")){
            		item.setDevicePsw(object.getString("devicePsw"));
            	}
            	devices.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
		
		
    	mJsCallback = moduleContext;
    	// Repeats jsmethod_init's setup without its reply, so this method works without a prior
    	// init; JS hears back only from the scan-end or disconnect callback.
    	initHander();
    	blueLockPub = BlueLockPub.bleLockInit(moduleContext.getContext());
    	blueLockPubCallBack = this;
    	blueLockPub.setResultCallBack(blueLockPubCallBack);
    	openLockSt = OPEN_LOCK_IDLE;       
		keyIndexMapKeyId = new HashMap<String, String>();       
    	
    	
    	handler.sendEmptyMessageDelayed(MST_WHAT_START_SCAN_DEVICE, 1000);
    	// Scans for two seconds; each hit goes to scanDeviceCallBack and the end to
    	// scanDeviceEndCallBack.
    	blueLockPub.scanDevice(2*1000);//scan_period
    }	
	private Handler handler;
	private Vibrator mVibrator;
	@UzJavascriptMethod
    public void jsmethod_scanDevice(UZModuleContext moduleContext){
		mJsCallback = moduleContext;
    	handler.sendEmptyMessageDelayed(MST_WHAT_START_SCAN_DEVICE, 500);
    	blueLockPub.scanDevice(3*1000);//scan_period
    }
	
	private LEDevice device;
	private boolean hasDevice = false;
	@UzJavascriptMethod
    public void jsmethod_setDeviceId(UZModuleContext moduleContext){
		mJsCallback = moduleContext;
		
		String deviceId = mJsCallback.optString("deviceId");
		device.setDeviceId(deviceId);
		Log.e(TAG, "setDeviceId over !!!!!!!!!!!!!!!!!!!!");
    }	
@UzJavascriptMethod
public void jsmethod_setDevice(UZModuleContext moduleContext){
	    mJsCallback = moduleContext;
        String deviceName = mJsCallback.optString("deviceName");
        String deviceAddr = mJsCallback.optString("deviceAddr");	
        String deviceType = mJsCallback.optString("deviceType");	
        String deviceId = mJsCallback.optString("deviceId");	
        LEDevice device = new LEDevice(deviceAddr, deviceName);
        Log.e(TAG, "setDevice over !!!!!!!!!!!!!!!!!!!!");
		device.setDeviceType(deviceType);	
		device.setDeviceId(deviceId);	
		this.device = device;
}	
	
	@UzJavascriptMethod
	public void jsmethod_connDevice(UZModuleContext moduleContext){
		mJsCallback = moduleContext;
		
		String deviceName = mJsCallback.optString("deviceName");
		String deviceAddr = mJsCallback.optString("deviceAddr");	
		String deviceType = mJsCallback.optString("deviceType");	
		String deviceId = mJsCallback.optString("deviceId");		
		if(this.device != null){
			Log.e(TAG, "start conn  start !!!!!!!!!!!!!!!!!!!!");
			startConnDev();			
			Log.e(TAG, "start conn  over !!!!!!!!!!!!!!!!!!!!");
		} else if(!deviceAddr.equals(null)&&!deviceAddr.equals("")){
			LEDevice device = new LEDevice(deviceAddr, deviceName);
			Log.e(TAG, "connDevice setDevice over !!!!!!!!!!!!!!!!!!!!");
			device.setDeviceType(deviceType);	
			device.setDeviceId(deviceId);	
			this.device = device;
			startConnDev();
		}else{
			_error(mJsCallback, "0001", "please select device first.");
		}
	}
	
	@UzJavascriptMethod
    public void jsmethod_closeDevice(UZModuleContext moduleContext){
		mJsCallback = moduleContext;
		if(device != null){
			blueLockPub.disconnectDevice(this.device);
			this.device = null;
		}
    }	
	
		@UzJavascriptMethod
	    public void jsmethod_readDeviceId(UZModuleContext moduleContext){
			mJsCallback = moduleContext;			
			String orgPsw = moduleContext.optString("orgPsw");			
			Log.e(TAG, "readDeviceId  device  !!!!!!!!!!!!!!");
			if(checkIfDeviceOnLine()){
				if(orgPsw.isEmpty()){
					_error(mJsCallback, "0001", "please input password and device name.");
				}else{
				Log.e(TAG, "readDeviceId  device  start !!!!!!!!!!!!!!");			
				blueLockPub.readDeviceInfo(this.device,orgPsw);
				Log.e(TAG, "readDeviceId  device  end !!!!!!!!!!!!!!");   
				}
			}
	    }
	
	@UzJavascriptMethod
    public void jsmethod_changePassword(UZModuleContext moduleContext){
		mJsCallback = moduleContext;
		String orgPsw = moduleContext.optString("orgPsw");				
		String newPsw = moduleContext.optString("newPsw");		
		String deviceId = moduleContext.optString("deviceId");
		if(checkIfDeviceOnLine()){						
			if (orgPsw.isEmpty() || newPsw.isEmpty()) {
				_error(mJsCallback, "0001", "please input password.");
			} else if (deviceId.isEmpty()) {
				_error(mJsCallback, "0002", "please get device id first.");
			} else {
				blueLockPub.modifyDevicePassword(this.device,deviceId,orgPsw,newPsw);
			}	
		}
	}
	
	@UzJavascriptMethod
    public void jsmethod_changeDeviceName(UZModuleContext moduleContext){
		mJsCallback = moduleContext;
		String orgPsw = moduleContext.optString("orgPsw");		
		String deviceName = moduleContext.optString("deviceName");		
		String deviceId = moduleContext.optString("deviceId");		
		if (orgPsw.isEmpty() || deviceName.isEmpty()) {
			_error(mJsCallback, "0001", "please input password and device name.");
		} else if (deviceId.isEmpty()) {
			_error(mJsCallback, "0002", "please get device id first.");
		} else {
			blueLockPub.modifyDeviceName(this.device,deviceId,orgPsw,deviceName);
		}
	}
	
	@UzJavascriptMethod
    public void jsmethod_readConf(UZModuleContext moduleContext){
		mJsCallback = moduleContext;
		String orgPsw = moduleContext.optString("orgPsw");		
		String deviceId = moduleContext.optString("deviceId");
		if(!checkIfDeviceOnLine()){
			
		}else{
			if (orgPsw.isEmpty()) {
				_error(mJsCallback, "0001", "please input password and device name.");
			} else if (deviceId.isEmpty()) {
				_error(mJsCallback, "0002", "please get device id first.");
			} else {
				blueLockPub.readDeviceConfig(this.device,deviceId,orgPsw);			
				}		
		}
	}
	
	@UzJavascriptMethod
    public void jsmethod_updateConf(UZModuleContext moduleContext){
		mJsCallback = moduleContext;
		
		String orgPsw = moduleContext.optString("orgPsw");		
		String deviceId = moduleContext.optString("deviceId");
		String advIntStr = moduleContext.optString("advIntStr");
		String connectStr = moduleContext.optString("connectStr");
		String txPowerStr = moduleContext.optString("txPowerStr");
		String activetimeStr = moduleContext.optString("activetimeStr");
		// All four numeric fields must be decimal integer strings: Integer.parseInt throws on
		// anything else and nothing here catches it. Offline, no reply is sent.
		if(!checkIfDeviceOnLine()){
			
		}else{
			if (orgPsw.isEmpty()||
			    advIntStr.isEmpty()||
					advIntStr.isEmpty()||
					connectStr.isEmpty()||
					txPowerStr.isEmpty()||
					activetimeStr.isEmpty()) {
				_error(mJsCallback, "0001", "please input the empyt content.");
			} else if (deviceId.isEmpty()) {
				_error(mJsCallback, "0002", "please get device id first.");
			} else {
				blueLockPub.setDeviceConfig(this.device,deviceId,orgPsw,
						Integer.parseInt(advIntStr),
						Integer.parseInt(connectStr), 
						Integer.parseInt(txPowerStr),
						Integer.parseInt(activetimeStr)
						);			
				}		
		}
	}

	@UzJavascriptMethod
    public void jsmethod_unLock(UZModuleContext moduleContext){
		mJsCallback = moduleContext;
		String orgPsw = moduleContext.optString("orgPsw");
		String deviceId = moduleContext.optString("deviceId");		
		Log.e(TAG, "readDeviceId !!!!!!!!!!!!!! deviceId="+deviceId);
		if (orgPsw.isEmpty()) {
			_error(mJsCallback, "0001", "please input password and device name.");
		} else if (deviceId.isEmpty()) {
			_error(mJsCallback, "0002", "please get device id first.");
		} else {
			blueLockPub.openDevice(this.device,deviceId,orgPsw);			
		}
	}
	
	
	@UzJavascriptMethod
    public void jsmethod_lock(UZModuleContext moduleContext){
		mJsCallback = moduleContext;
		String orgPsw = moduleContext.optString("orgPsw");
		String deviceId = moduleContext.optString("deviceId");		
		if (orgPsw.isEmpty()) {
			_error(mJsCallback, "0001", "please input password and device name.");
		} else if (deviceId.isEmpty()) {
			_error(mJsCallback, "0002", "please get device id first.");
		} else {
			blueLockPub.closeDevice(this.device,deviceId,orgPsw);			
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onClean() {
		
		if (mAlert != null) {
			mAlert = null;
		}
		if (mJsCallback != null) {
			mJsCallback = null;
		}
		if(mMyTextView!=null){
			removeViewFromCurWindow(mMyTextView);
		}
		// The page is gone: stop the scan, let the lock go and take no more callbacks.
		if(blueLockPub != null){
			blueLockPub.stopScanDevice();
			if(device != null){
				blueLockPub.disconnectDevice(this.device);
				device = null;
			}
			// Unregisters only if this module is still the registered callback, leaving another
			// owner's registration alone.
			if(blueLockPub.getResultCallBack() == this){
				blueLockPub.setResultCallBack(null);
			}
		}
	}

	@Override
	public void onBleInit(LockCBBackResult lockCBBackResult) {
		
	}

	
	private int operateType=-1;
	@Override
	public void scanDeviceCallBack(LockCBBackResult result) {
		Log.e(TAG, "scanDeviceCallBack");
		List<LEDevice> list = result.getCallBackReslet();
		Log.e(TAG, "scanDeviceCallBack list size:"+list.size());
		LEDevice deviceTmp = list.get(0);	
		scanDevices.add(deviceTmp);
		Log.e(TAG, "scanDeviceCallBack list size:"+deviceTmp.getDeviceName());				
		blueLockPub.stopScanDevice();	
	}

	@Override
	public void scanDeviceEndCallBack(LockCBBackResult lockCBBackResult) {
		Log.e(TAG, "scan  device end !!!!!!!!!!!!!!");
		for(LEDevice item:devices){
			
		for (LEDevice deviceTmp : scanDevices) {
			// Any exception, such as a device without an id, is caught per pair, so the remaining
			// pairs are still checked.
			try {
				if(item.getDeviceId().trim().equals(deviceTmp.getDeviceId().trim())){
					hasDevice = true;
		    		device = new LEDevice(item.getDeviceAddr(), item.getDeviceName());
		    		device.setDeviceId(item.getDeviceId());
		    		device.setDevicePsw(item.getDevicePsw());
		    		device.setDeviceType(item.getDeviceType());					
					Log.e(TAG, "开始连接:"+deviceTmp.getDeviceName()+"==="+device.getDeviceName());
					startConnDev();
					Log.e(TAG, "连接结束:"+deviceTmp.getDeviceName());
					Thread.sleep(timeout);
				}
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		}
		if(!hasDevice){
			try {
				JSONObject ret = _getSuccessObject();
				ret.put("status", 2);
				mJsCallback.success(ret, true);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
	}

	@Override
	public void connectDeviceCallBack(LockCBBackResult result) {
		Log.e(TAG, "connected  device !!!!!!!!!!!!!!");
		if(checkIfDeviceOnLine()){
			Log.e(TAG, "readDeviceId  device  start !!!!!!!!!!!!!!");			
			blueLockPub.readDeviceInfo(this.device,device.getDevicePsw());
			Log.e(TAG, "readDeviceId  device  end !!!!!!!!!!!!!!");    
		}
	}

	@Override
	public void connectingDeviceCallBack(LockCBBackResult lockCBBackResult) {
		Log.e(TAG, "connecting  device !!!!!!!!!!!!!!");
	}

	@Override
	public void disconnectDeviceCallBack(LockCBBackResult lockCBBackResult) {
		Log.e(TAG, "disconnected  device !!!!!!!!!!!!!!");
		JSONObject ret = _getSuccessObject();	
		mJsCallback.success(ret, true);
	}

	@Override
	public void readDeviceInfoCallBack(int result, String deviceId,
			int configStatus) {
		blueLockPub.openDevice(this.device,device.getDeviceId(),device.getDevicePsw());		
		Log.e(TAG, "read deviceID  !!!!!!!!!!!!!!"+result+"-"+deviceId+"-"+configStatus);
	}

	/**
	 * True only when a target exists and the library reports status 2; status 0 and every other
	 * value give false. The status is queried up to three times.
	 */
	private boolean checkIfDeviceOnLine() {
		boolean status;
		if(device==null){
			status = false;
		}else{
			Log.e(TAG, "check online   device is not null !!!!!!!!!!!!!!"+blueLockPub.getDeviceStatus(device));
			// status 2: online, 0: idle
			if(2 == blueLockPub.getDeviceStatus(device)){
				status = true;
			}else{
				if(blueLockPub.getDeviceStatus(device) == 0){
					status = false;
				}else{
					status = false;
				}
				Log.e(TAG, "check online   device is not null !!!!!!!!!!!!!!status="+status);
			}
		}
		return status;
	}

	@Override
	public void readDeviceConfigCallBack(int result, int advInt,
			int connectInt, int txPower, int activetime) {
		Log.e(TAG, "readDeviceConfigCallBack  device  !!!!!!!!!!!!!!");
		if(result==0){
			try {
				JSONObject ret = _getSuccessObject();
				ret.put("advInt", advInt);			
				ret.put("connectInt", connectInt);			
				ret.put("txPower", txPower);			
				ret.put("activetime", activetime);			
				mJsCallback.success(ret, true);
			} catch (JSONException e1) {
				e1.printStackTrace();
				_error(mJsCallback, JSON_ERROR_CODE, "JSON ERRPR");  
			}	
		}else{
			_error(mJsCallback, result+"", "readDeviceConfigCallBack err code:"+result);  
		}
		
	}

	@Override
	public void setDeviceConfigCallBack(int result) {
		Log.e(TAG, "setDeviceConfigCallBack  device  !!!!!!!!!!!!!!");
		if(result==0){
			JSONObject ret = _getSuccessObject();	
			mJsCallback.success(ret, true);
		}else{
			_error(mJsCallback, result+"", "setDeviceConfigCallBack err code:"+result);  
		}
	}

	@Override
	public void modifyDevicePasswordCallBack(int result) {
		if(result==0){
			JSONObject ret = _getSuccessObject();	
			mJsCallback.success(ret, true);
		}else{
			_error(mJsCallback, result+"", "modifyDevicePasswordCallBack err code:"+result);  
		}
	}

	@Override
	public void modifyDeviceNamCallBack(int result) {
		if(result==0){
			JSONObject ret = _getSuccessObject();	
			mJsCallback.success(ret, true);
		}else{
			_error(mJsCallback, result+"", "modifyDeviceNamCallBack err code:"+result);  
		}
	}

	@Override
	public void readInputStatusCallBack(int result, int switchStatus) {
		if(result==0){
			try {
				JSONObject ret = _getSuccessObject();	
				ret.put("switchStatus", switchStatus);			
				mJsCallback.success(ret, true);
			} catch (JSONException e) {
				e.printStackTrace();
				_error(mJsCallback, JSON_ERROR_CODE, "JSON ERRPR"); 
			}
		}else{
			_error(mJsCallback, result+"", "modifyDeviceNamCallBack err code:"+result);  
		}
	}

	@Override
	public void openCloseDeviceCallBack(int result) {
		if(result==0){
			if(device!=null){
				blueLockPub.disconnectDevice(this.device);
				device = null;
			}
		}else{
			_error(mJsCallback, result+"", "modifyDeviceNamCallBack err code:"+result);  
		}
	}

	/**
	 * Needs a non-null target and a handler. Message 6 is posted ten seconds out whatever the
	 * connection outcome, and the handler logs it as an error.
	 */
	private void startConnDev() {
		blueLockPub.connectDevice(this.device);
		handler.sendEmptyMessageDelayed(6, 10*1000);
	}
	
	static final String ERROR_MESSAGE = "message";
	static final String ERROR_CODE = "code";
	static final String JSON_ERROR_CODE = "1000";
	
	
	/**
	 * Builds {"message": message, "code": code} and sends it as both the error payload and the
	 * message.
	 */
	private void _error(UZModuleContext mJsCallback, String code, String message) {  
        JSONObject ret = new JSONObject();  
        try {  
            ret.put(ERROR_MESSAGE, message);  
            ret.put(ERROR_CODE, code);  
        } catch (JSONException e) {  
            e.printStackTrace();  
            mJsCallback.error(ret, ret, true);  
        }  
        mJsCallback.error(ret, ret, true);  
    }  
	
	/**
	 * Every success reply starts from {"status": 1}; callers add fields or, for the no-match scan
	 * end, overwrite status with 2.
	 */
	private JSONObject _getSuccessObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("status", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * A centred black-on-pink label; onClean removes it from the window when the field is set.
	 */
	class MyTextView extends TextView{
		public MyTextView(Context context) {
			super(context);
			setBackgroundColor(0xfff0cfd0);
			setText("我是自定义View");
			setTextColor(Color.BLACK);
			setGravity(Gravity.CENTER);
		}
		
	}

}
