/*
 * Listens for connectivity broadcasts and copies whether the active network is connected into the
 * shared SeeChatEngine.isConnectedToInternet flag. It also keeps the last active network type in a
 * static field so each connected broadcast can log whether the type changed.
 * setLastActiveNetworkName seeds that field from the current network.
 */
package chat.see.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.application.Constants;

public class NetworkStateReceivers extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceivers";
    /**
     * Null until seeded, and null never equals a type name, so the first connected broadcast
     * without seeding logs changed=true.
     */
    private static String lastActiveNetworkName = null;

    public static void setLastActiveNetworkName (Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null)
            lastActiveNetworkName = network.getTypeName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a manager the flag keeps its previous value.
        if(cm == null)
            Log.i(TAG, "Connectivity Manager is null!");
        else {
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                SeeChatEngine.isConnectedToInternet = true;
                String networkName =  network.getTypeName();
                boolean changed = false;
                boolean connectedOrConnecting = network.isConnectedOrConnecting();
                boolean connected = network.isConnected();
                // Moving from WIFI to MOBILE, say, stores MOBILE and logs changed=true; a second
                // MOBILE broadcast logs false.
                if (!networkName.equals(lastActiveNetworkName)) {
                    lastActiveNetworkName = networkName;
                    changed = true;
                }
                Log.i(TAG, Constants.ACTION_NETWORK_STATUS_CHANGED+" name="+network.getTypeName()+
                        " changed="+changed+
                        " connected="+connected+
                        " connectedOrConnecting="+connectedOrConnecting);
            }else{
                // No active network, or one not yet connected, counts as offline.
                SeeChatEngine.isConnectedToInternet = false;
            }
        }
    }
}
