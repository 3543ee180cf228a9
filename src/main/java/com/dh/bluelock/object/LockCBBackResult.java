package com.dh.bluelock.object;

import java.util.List;

/**
 * What a BlueLockPubCallBack call carries: a result code and a list whose elements depend on the
 * call (LEDevice for a scan, the state as a String for a connection).
 */
public class LockCBBackResult {
	private int result;
	private List callBackReslet;

	public LockCBBackResult(int result, List callBackReslet) {
		this.result = result;
		this.callBackReslet = callBackReslet;
	}

	public List getCallBackReslet() {
		return callBackReslet;
	}

	public void setCallBackReslet(List callBackReslet) {
		this.callBackReslet = callBackReslet;
	}
}
