package com.calnolix.product.certificate.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * <p>
 * 功   能： 网络状态改变接收器。
 * </p>
 */
final class NetworkReceiver extends BroadcastReceiver {
	
	/*
	 * Handler
	 */
	final CertificateHandler owner;
	
	/**
	 * 构造函数
	 * 
	 * @param certHandler Handler 宿主
	 */
	NetworkReceiver(CertificateHandler certHandler) {
		owner = certHandler;
	}
	
	/**
	 * 网络连接状态广播处理。
	 * 网络连接，设备就会向自己的发一个更新身份的消息。
	 * 
	 * @param context Context
	 * @param intent Intent
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

		if (info.isConnected()) {
			CertificateHelper.logInfo("-- Refresh the identifier!");

			synchronized (owner) {
				owner.helper.appId = null;
			}
			
			owner.sendEmptyMessage(CertificateHandler.MSG_GET_IDENTIFIER);
		}
	}
}
