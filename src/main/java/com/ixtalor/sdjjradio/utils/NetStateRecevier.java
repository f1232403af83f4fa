/*
 * Listens for connectivity-change broadcasts and records in the static netCanUse flag whether a
 * network is available. It relays the result as a NetPlayTip broadcast whose "netStatus" extra is
 * "netCanUse" or "netNOUse". The relay is sent only while LiveAudioPlayService.jjpdAudioServie is
 * non-null; the flag is updated either way.
 */
package com.ixtalor.sdjjradio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;

public class NetStateRecevier extends BroadcastReceiver {

    /**
     * Starts true, so it reads as available until the first connectivity broadcast reports
     * otherwise.
     */
    public static boolean netCanUse = true;
    public static String NetPlayTip = "com.sdjjgb.NetPlayTip";

    String Tag = "NetStateRecevier";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fetched before the action is checked; a null result, meaning no active network, takes
        // the unavailable branch below.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        // Broadcasts with any other action are ignored, with no change to netCanUse.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.d(Tag, "网络状态已经改变");
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                String name = activeNetInfo.getTypeName();
                Log.d(Tag, "当前网络名称：" + name);
                netCanUse = true;
                if(null != LiveAudioPlayService.jjpdAudioServie){
                    Intent callAudioServiceintent=new Intent(NetPlayTip);
                    callAudioServiceintent.putExtra("netStatus", "netCanUse");
                    context.sendBroadcast(callAudioServiceintent);
                }
            } else {
                Log.d(Tag, "没有可用网络");
                netCanUse = false;
                if(null != LiveAudioPlayService.jjpdAudioServie){
                    Intent callAudioServiceintent=new Intent(NetPlayTip);
                    callAudioServiceintent.putExtra("netStatus", "netNOUse");
                    context.sendBroadcast(callAudioServiceintent);
                }
            }
        }
    }

}
