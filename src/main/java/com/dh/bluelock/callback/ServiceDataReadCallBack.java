package com.dh.bluelock.callback;

/**
 * What BluetoothBoardService reports, as BlueLockPub's receiver hands it on.
 */
public interface ServiceDataReadCallBack {
	/**
	 * dataType: the reply's command code as two hex digits; data: the reply frame as hex text
	 */
	void onDataArrived(String dataType, String data);

	/**
	 * status: 0 disconnected, 1 connecting, 2 connected
	 */
	void onDeviceConnStatus(int status);
}
