/*
 * Carries one device's fields, copied from a library LEDevice, as an Android Parcelable so they
 * can be passed between components. fromLEDevice fills every field at once, and the setters can
 * change them one at a time. writeToParcel writes the fields in a fixed sequence, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence. toString renders
 * most fields as quoted key-value text.
 */
package com.dormevex.plugins;

import android.os.Parcel;
import android.os.Parcelable;

import com.dh.bluelock.object.LEDevice;

public class SubLEDevice implements Parcelable {

    private String id;
    private String deviceName;
    private String deviceAddr;
    private String deviceAlias;
    private String devicePsw;
    private int visibility;
    private String deviceType;
    private String deviceId;
    private int bondState;


    /**
     * Leaves all strings null and both ints 0 until the setters or fromLEDevice fill them.
     */
    public SubLEDevice(){

    }

    /**
     * Reads seven strings and then two ints, in exactly the order writeToParcel writes them.
     * Swapping any two reads would shift later values into the wrong fields without raising an
     * error.
     */
    protected SubLEDevice(Parcel in) {
        id = in.readString();
        deviceName = in.readString();
        deviceType = in.readString();
        deviceId = in.readString();
        deviceAddr = in.readString();
        deviceAlias = in.readString();
        devicePsw = in.readString();
        visibility = in.readInt();
        bondState = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public void setDeviceAddr(String deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public String getDevicePsw() {
        return devicePsw;
    }

    public void setDevicePsw(String devicePsw) {
        this.devicePsw = devicePsw;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getBondState() {
        return bondState;
    }

    public void setBondState(int bondState) {
        this.bondState = bondState;
    }

    /**
     * bondState is left out, and every value is wrapped in single quotes, ints included, so
     * visibility 1 prints as visibility: '1'. A null field prints as 'null'.
     */
    public String toString(){
        return "{" + "id: '" + this.id
                + "',deviceName: '" + this.deviceName
                + "',deviceAddr: '" + this.deviceAddr
                + "',deviceAlias: '" + this.deviceAlias
                + "',devicePsw: '" + this.devicePsw
                + "',visibility: '" + this.visibility
                + "',deviceType: '" + this.deviceType
                + "',deviceId: '" + this.deviceId
                + "'}" ;
    }

    /**
     * Overwrites every field, bondState included, with the given device's values. A null argument
     * throws NullPointerException at the first getter call.
     */
    public void fromLEDevice(LEDevice leDevice){
        this.setBondState(leDevice.getBondState());
        this.setVisibility(leDevice.getVisibility());
        this.setDeviceAddr(leDevice.getDeviceAddr());
        this.setDeviceAlias(leDevice.getDeviceAlias());
        this.setDeviceId(leDevice.getDeviceId());
        this.setDeviceName(leDevice.getDeviceName());
        this.setDevicePsw(leDevice.getDevicePsw());
        this.setDeviceType(leDevice.getDeviceType());
        this.setId(leDevice.getId());
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Keep this sequence in step with the Parcel constructor rather than the field
        // declarations. There, deviceType and deviceId come before deviceAddr.
        parcel.writeString(id);
        parcel.writeString(deviceName);
        parcel.writeString(deviceType);
        parcel.writeString(deviceId);
        parcel.writeString(deviceAddr);
        parcel.writeString(deviceAlias);
        parcel.writeString(devicePsw);
        parcel.writeInt(visibility);
        parcel.writeInt(bondState);
    }

    /**
     * Android uses this to rebuild instances. createFromParcel hands off to the protected
     * constructor, and newArray returns an array of the requested size with all entries null.
     */
    public static final Creator<SubLEDevice> CREATOR = new Creator<SubLEDevice>() {
        @Override
        public SubLEDevice createFromParcel(Parcel in) {
            return new SubLEDevice(in);
        }

        @Override
        public SubLEDevice[] newArray(int size) {
            return new SubLEDevice[size];
        }
    };


}
