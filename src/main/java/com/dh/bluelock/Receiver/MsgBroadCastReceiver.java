package com.dh.bluelock.Receiver;

import android.content.BroadcastReceiver;

/**
 * The receiver of the SDK's own broadcasts (scanDevice, bondDevice, connDevice, dataArrive).
 */
public abstract class MsgBroadCastReceiver extends BroadcastReceiver {
}
