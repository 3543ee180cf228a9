/*
 * Declares the operations a caller drives on a Bluetooth lock: set up BLE, scan, connect and
 * disconnect, then password-protected device commands. Every method returns nothing. Outcomes,
 * including connection changes and device replies, come back later through BlueLockPubCallBack, so
 * a caller needs a callback in place before issuing requests.
 */
package com.dh.bluelock.imp;

import android.content.Context;

import com.dh.bluelock.object.LEDevice;

public interface BlueLockPubImp {
    /**
     * ble环境初始化
     */
    public void bleInit(Context mContext);

    /**
     * 连接设备,连接结果通过BlueLockPubCallBack回调
     *
     * @param leDevice 连接设备
     */
    public void connectDevice(LEDevice leDevice);

    /**
     * 断开连接,结果通过BlueLockPubCallBack回调
     */
    public void disconnectDevice(LEDevice leDevice);

    /**
     * 开始扫描,结果通过BlueLockPubCallBack回调
     */
    public void scanDevice(int timeout);

    /**
     * 2、读取设备信息请求
     */
    public void readDeviceInfo(LEDevice leDevice, String password);

    /**
     * Requests the device's broadcast period, connection period and transmit power, which come
     * back through readDeviceConfigCallBack.
     */
    public void readDeviceConfig(LEDevice leDevice, String deviceId, String password);

    /**
     * 3、设置设备
     * advInt 广播周期
     * connectInt:连接周期
     * txPower: 广播功率
     * activetime: 激活码
     */
    public void setDeviceConfig(LEDevice leDevice, String deviceId, String password,
                                int advInt, int connectInt, int txPower, int activetime);


    /**
     * 4、修改设备密码
     * oldpassword 旧密码
     * newpassword 新密码
     */
    public void modifyDevicePassword(LEDevice leDevice, String deviceId,
                                     String oldpassword, String newpassword);


    /**
     * 5、修改设备名字
     */
    public void modifyDeviceName(LEDevice leDevice, String deviceId, String password, String deviceName);


    /**
     * 6.读取输入状态
     */
    public void readInputStatus(LEDevice leDevice, String deviceId, String password);
    
    /** 
     * 7.开锁操作
     */
    public void openDevice(LEDevice leDevice, String deviceId, String password);
    
    /** 
     * 8.锁锁操作 
     */
    public void closeDevice(LEDevice leDevice, String deviceId, String password);
    
}
