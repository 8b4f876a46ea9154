/*
 * Broadcast receiver that copies connectivity changes into the process-wide flag
 * Globals.IsConnectedToInternet. When connectivity is reported, it also sends an in-process
 * "wifi-connection-estabilished" broadcast through LocalBroadcastManager for listeners inside the
 * app.
 */
package evvivo.androidmenu.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import evvivo.androidmenu.Globals;

public class ConnectivityReceiver extends BroadcastReceiver {

    private Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {
        ctx=context;

        // The extra defaults to false, so an intent without EXTRA_NO_CONNECTIVITY is treated as
        // connected.
        if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
        {
            Log.d("", "WIFI Connection estabilished!: ");
            Globals.IsConnectedToInternet=true;
            Intent pushintent = new Intent("wifi-connection-estabilished");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(pushintent);
        }
        else
        {
            Log.d("", "WIFI Connection lost!: ");
            Globals.IsConnectedToInternet=false;
        }
    }
}
