package com.dh.bluelock.callback;

import com.dh.bluelock.object.LockCBBackResult;

/** 
 *公共结果回调
 *
 */

public interface BlueLockPubCallBack {
	/**
	* 连接状态回调
	* @param connectInfo  
	*        connectInfo.getCallBackReslet()对象有一个元素，String类型：
	*        "0"表示已断开；"1"表示连接中；"2"表示已连接
	*/
    public void connectDeviceCallBack(LockCBBackResult connectInfo);
    
    /**
     * 连接中结果回调
     * connectInfo.getCallBackReslet()对象，String类型，连接中时为"1"
     */
    public void connectingDeviceCallBack(LockCBBackResult connectInfo);
    
    /**
     * 断开连接结果回调
     * connectInfo.getCallBackReslet()对象，String类型，断开时为"0"
     */
    public void disconnectDeviceCallBack(LockCBBackResult connectInfo);
	
    /**
     * 扫描到的设备会存在connectInfo的getCallBackReslet()对象里面，为LEDevice类型
     */
    public void scanDeviceCallBack(LockCBBackResult connectInfo);
    
    /** 
     * 扫描设备结束回调，无返回结果
     */
    public void scanDeviceEndCallBack(LockCBBackResult connectInfo);
    /** 
     *  2.2.读取设备信息返回
     * result:返回结果
     * deviceIMSI:设备ID
     * lockStatus:锁状态
     */
	void readDeviceInfoCallBack(int result, String deviceIMSI,int lockStatus);
	 /** 4、设置设备
	 * result:返回结果
	 */
	void setDeviceConfigCallBack(int result);
    
    /**
     * 5、获取设备参数
     * advInt 广播周期
     * connectInt:连接周期
     * txPower: 广播功率
     * activetime: 有效期
     */
	void readDeviceConfigCallBack(int result,int advInt,int connectInt,int txPower,int activetime);

    /** 6、修改设备密码
    * 返回码：-1服务未连接；-2设备未连接；其他为设备返回结果
    */
	void modifyDevicePasswordCallBack(int result);
	 /** 7.修改设备名字
    * 返回码：-1服务未连接；-2设备未连接；其他为设备返回结果
    */
	void modifyDeviceNamCallBack(int result);    
    
	/** 8.读取输入状态
     * switchStatus :设备返回的开关状态
     * 返回码：-1服务未连接；-2设备未连接；其他为设备返回结果
     */
    void readInputStatusCallBack(int result ,int switchStatus);
	 /** 9.开锁操作
     * 返回码：-1服务未连接；-2设备未连接；其他为设备返回结果
     */
	void openCloseDeviceCallBack(int result);
	/**
     * 初始化结果回调
     */
	void onBleInit(LockCBBackResult result);
	 
}
