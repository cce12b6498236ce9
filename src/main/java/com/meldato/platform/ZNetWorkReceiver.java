/*
 * Listens for connectivity broadcasts and, unless silenced, passes the active network's
 * availability (1 or 0) and type to native code through Gamejni.onNetworkState. A receiver starts
 * silenced, so setSilence(false) must be called before anything is reported.
 */
package com.meldato.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldato.util.ZLog;

public class ZNetWorkReceiver extends BroadcastReceiver {
	private static final String TAG = "ZNetWorkReceiver";
	
	private NetworkInfo mNetInfo;
	private ConnectivityManager mConnectMgr;
	private boolean mSilence = true;
	
	public void setSilence( boolean silence ){
		this.mSilence = silence;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if ( intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			mConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			mNetInfo = mConnectMgr.getActiveNetworkInfo();
			boolean state = false;
			// With no active network, state stays false and type stays 0, which is the same value
			// as ConnectivityManager.TYPE_MOBILE.
			int type = 0;
			if (mNetInfo != null) {
				state = mNetInfo.isAvailable();
				type = mNetInfo.getType();
				ZLog.e(TAG, "network "+mNetInfo.toString());
			}
			// The report goes out on a new thread after a 2 second pause, so onReceive returns at
			// once. The values sent are the ones captured when the broadcast arrived.
			if (!mSilence){
				final int state1 = state?1:0;
				final int type1 = type;
				new Thread(new Runnable(){

					@Override
					public void run() {
						
						try {
							Thread.sleep(2000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Gamejni.onNetworkState(state1, type1);
					}
					
				}).start();
			}
		}

	}

}
