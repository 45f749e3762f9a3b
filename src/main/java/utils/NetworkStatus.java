/*
 * Classifies the active network into small int codes by its transport.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class NetworkStatus {

    // 0 = no connection, 1 = Wi-Fi, 2 = mobile, 3 = any other transport.
    public static int getType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // A network without the internet capability counts as no connection, even when it runs
        // over Wi-Fi.
        if (nc == null || !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            return 0;
        // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reports 1.
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
            return 1;
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            return 2;
        return 3;
    }
}
