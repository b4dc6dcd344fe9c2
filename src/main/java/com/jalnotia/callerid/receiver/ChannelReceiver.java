/*
 * Receives a broadcast that carries a "referrer" string extra and saves any non-empty value
 * through AppPrefs.saveChannel, logging it first when LogUtil logging is on.
 */
package com.jalnotia.callerid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.LogUtil;

public class ChannelReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent==null)
		{
			return;
		}
		try {
			String channel=intent.getStringExtra("referrer");
			// A missing or empty referrer returns early and leaves the saved channel unchanged.
			if(channel==null||channel.equals(""))
			{
				return ;
			}
			if(LogUtil.enabled){
				LogUtil.log("channel", channel);
			}
			AppPrefs.saveChannel(context, channel);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
