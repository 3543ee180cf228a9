package com.dh.bluelock.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The lock's frames as hex text. A request is its command code (15 read info, 16 set config,
 * 17 read config, 18 password, 19 name, 1A read input, 1B open, 1C close), then its fields: a
 * text as its byte length in two hex digits and its UTF-8 bytes, a number as four hex digits.
 * A reply is the same command code, the device id as a text, the result in two hex digits (0 is
 * success), then the numbers of its payload.
 */
public class Utils {

	public static String buildReadLockInfoO2O(String password) {
		return "15" + text(password);
	}

	public static String buildSetDeviceConfigO2O(String deviceId, String password, int advInt,
			int connectInt, int txPower, int activetime) {
		return "16" + text(deviceId) + text(password) + Int2HexStr(advInt, 4)
				+ Int2HexStr(connectInt, 4) + Int2HexStr(txPower, 4) + Int2HexStr(activetime, 4);
	}

	public static String buildReadDeviceConfigO2O(String deviceId, String password) {
		return "17" + text(deviceId) + text(password);
	}

	public static String buildChangePswO2O(String deviceId, String oldpassword, String newpassword) {
		return "18" + text(deviceId) + text(oldpassword) + text(newpassword);
	}

	public static String buildModifyNameO2O(String deviceId, String password, String deviceName) {
		return "19" + text(deviceId) + text(password) + text(deviceName);
	}

	public static String buildReadInputO2O(String deviceId, String password) {
		return "1A" + text(deviceId) + text(password);
	}

	public static String buildOpenDeviceO2O(String deviceId, String password) {
		return "1B" + text(deviceId) + text(password);
	}

	public static String buildCloseDeviceO2O(String deviceId, String password) {
		return "1C" + text(deviceId) + text(password);
	}

	/** 0 command, 1 device id, 2 result, 3 lock status */
	public static List<String> parseReadLockInfoO2O(String data) {
		return parseReply(data);
	}

	/** 0 command, 1 device id, 2 result */
	public static List<String> parseSetDeviceConfigO2O(String data) {
		return parseReply(data);
	}

	/** 0 command, 1 device id, 2 result, 3 advInt, 4 connectInt, 5 txPower */
	public static List<String> parseReadDeviceConfigO2O(String data) {
		return parseReply(data);
	}

	/** 0 command, 1 device id, 2 result */
	public static List<String> parseChangePswO2O(String data) {
		return parseReply(data);
	}

	/** 0 command, 1 device id, 2 result */
	public static List<String> parseModifyNameO2O(String data) {
		return parseReply(data);
	}

	/** 0 command, 1 device id, 2 result, 3 switch status */
	public static List<String> parseReadInputO2O(String data) {
		return parseReply(data);
	}

	/** 0 command, 1 device id, 2 result */
	public static List<String> parseOpenDeviceO2O(String data) {
		return parseReply(data);
	}

	/** 0 command, 1 device id, 2 result */
	public static List<String> parseCloseDeviceO2O(String data) {
		return parseReply(data);
	}

	private static List<String> parseReply(String data) {
		List<String> list = new ArrayList<String>();
		list.add(data.substring(0, 2));
		int end = 4 + 2 * hexStr2Int(data.substring(2, 4));
		list.add(new String(hexStr2Bytes(data.substring(4, end)), StandardCharsets.UTF_8));
		list.add(data.substring(end, end + 2));
		for (int i = end + 2; i < data.length(); i += 4) {
			list.add(data.substring(i, i + 4));
		}
		return list;
	}

	/** A null text, such as a password never stored, goes out empty. */
	private static String text(String value) {
		byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
		return Int2HexStr(bytes.length, 2) + bytes2HexStr(bytes);
	}

	public static int hexStr2Int(String hex) {
		return Integer.parseInt(hex, 16);
	}

	public static String Int2HexStr(int value, int digits) {
		return String.format("%0" + digits + "X", value);
	}

	public static byte[] hexStr2Bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) hexStr2Int(hex.substring(2 * i, 2 * i + 2));
		}
		return bytes;
	}

	public static String bytes2HexStr(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(Int2HexStr(b & 0xFF, 2));
		}
		return hex.toString();
	}
}
