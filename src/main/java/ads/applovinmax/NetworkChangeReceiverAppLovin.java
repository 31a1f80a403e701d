/*
 * Handles a broadcast by reading the mobile and Wi-Fi connection states and writing the result
 * into two static flags owned by other classes. The two flags get opposite values: online sets the
 * AppLovin flag true and the Unity activity flag false, and offline reverses both.
 */
package ads.applovinmax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class NetworkChangeReceiverAppLovin extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.e("internet!!!", "onReceive:");
        try {
            // If this lookup or any later call throws, the catch swallows it and neither flag is
            // written.
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Either mobile or Wi-Fi being connected counts as online. A network type the device
            // lacks (no radio for it) counts as not connected.
            final NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Only the CONNECTED state counts, so states such as CONNECTING leave the device
            // treated as offline.
            if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {

                // connected to internet
                Log.e("internet!!!", "onReceive:  internet connected");
                AppLovinAdManager.connectionFlag.setValue(true);
                // The Unity flag is set to the inverse of the AppLovin flag.
                UnityPlayerActivity.connectionFlag.setValue(false);

            } else {
                Log.e("internet!!!", "onReceive: not internet connection");
                AppLovinAdManager.connectionFlag.setValue(false);
                // The offline branch writes false and true, reversing the values written in the
                // online branch.
                UnityPlayerActivity.connectionFlag.setValue(true);

            }
        } catch (Exception | Error e) {
        }
    }
}
