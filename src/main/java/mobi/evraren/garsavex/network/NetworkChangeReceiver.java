package mobi.evraren.garsavex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.util.Log;

/**
 * Receives CONNECTIVITY_ACTION and joins Singleton's offline timer: losing the connection starts
 * the timer, getting it back ends the timer and clears a timeout that has already happened.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final Log log = Log.getInstance(NetworkChangeReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        Singleton singleton = Singleton.getInstance(context);
        if (isConnected(context)) {
            log.d("Network connection available");
            singleton.endOfflineTimer();
            singleton.resetNetworkStatus();
        } else {
            log.d("Network connection lost");
            singleton.startOfflineTimer();
        }
    }

    private boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
