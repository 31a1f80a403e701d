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
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Either mobile or Wi-Fi being connected counts as online. If a network type is
            // absent, the exception is swallowed and both flags keep their old values.
            if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                // connected to internet
                Log.e("internet!!!", "onReceive:  internet connected");
                AppLovinAdManager.connectionFlag.setValue(new Boolean(true));
                // The Unity flag has the opposite sense: true means offline.
                UnityPlayerActivity.connectionFlag.setValue(false);

            } else {
                Log.e("internet!!!", "onReceive: not internet connection");
                AppLovinAdManager.connectionFlag.setValue(new Boolean(false));
                UnityPlayerActivity.connectionFlag.setValue(true);

            }
        } catch (Exception | Error e) {
        }
    }
}
