/*
 * Wraps the system Wi-Fi and connectivity services behind one shared object. getInstance creates
 * that object once, and its constructor fetches the two managers that every other method reads.
 * Query methods turn the active network, the Wi-Fi link and DHCP data into int codes, booleans and
 * dotted address strings. Control methods switch Wi-Fi on, drop a configured network, set the
 * preferred network type, or reach a hidden mobile-data call through reflection. isWifiDisabled
 * and isWifiEnabled overwrite the shared wifiManager field before reading it, and the other Wi-Fi
 * methods use whatever that field holds.
 */
package com.belveria.wallet.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkHelper {
    /**
     * Holds the object built by getInstance; because the field is public, code can also read or
     * replace it directly.
     */
    public static NetworkHelper instance;
    private ConnectivityManager connectivityManager;
    private Context context;
    private MobileDataCallback listener;
    private WifiManager wifiManager;

    /**
     * Base class for mobile-data change listeners; the method body is empty, so subclasses
     * override only what they need.
     */
    public abstract static class MobileDataCallback {
        public void onMobileDataChanged(boolean enabled) {
        }
    }

    /**
     * Codes returned by getActiveNetworkType, which hands back value rather than the constant
     * itself: 0 for none, 1 for cellular and 2 for Wi-Fi.
     */
    public enum NetworkType {
        INVALID(0),
        Cellular(1),
        WIFI(2);
        
        public int value;

        NetworkType(int value) {
            this.value = value;
        }
    }

    /**
     * Only the Context passed on the first call is kept; later calls return the same object and
     * ignore their argument.
     */
    public static NetworkHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkHelper(context);
        }
        return instance;
    }

    public NetworkHelper(Context context) {
        this.context = context;
        // "wifi" and "connectivity" are the values of Context.WIFI_SERVICE and
        // Context.CONNECTIVITY_SERVICE.
        this.wifiManager = (WifiManager) context.getSystemService("wifi");
        this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
    }

    // Invokes the hidden setMobileDataEnabled of the connectivity service through reflection
    public void setMobileDataEnabled(boolean enabled) {
        try {
            Method setMobileDataEnabledMethod;
            // Reads the private mService field from the manager's runtime class, then looks up
            // setMobileDataEnabled(boolean) on that object's own runtime class with
            // getDeclaredMethod, which finds only methods declared directly on that class.
            Class<?> ConnectivityManagerClass = Class.forName(this.connectivityManager.getClass().getName());
            Field iConnectivityManagerField = ConnectivityManagerClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(this.connectivityManager);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, Boolean.valueOf(enabled));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e2) {
            e2.printStackTrace();
        } catch (SecurityException e3) {
            e3.printStackTrace();
        } catch (NoSuchMethodException e4) {
            e4.printStackTrace();
        } catch (IllegalArgumentException e5) {
            e5.printStackTrace();
        } catch (IllegalAccessException e6) {
            e6.printStackTrace();
        } catch (InvocationTargetException e7) {
            e7.printStackTrace();
        }
    }

    public void preferCellular() {
        // 0 is ConnectivityManager.TYPE_MOBILE.
        this.connectivityManager.setNetworkPreference(0);
    }

    public void preferWifi() {
        // 1 is ConnectivityManager.TYPE_WIFI.
        this.connectivityManager.setNetworkPreference(1);
    }

    public int getActiveNetworkType() {
        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as INVALID, as does a connected type
        // named neither WIFI nor MOBILE, for example ETHERNET; names are compared without regard
        // to case.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            String type = activeNetworkInfo.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                return NetworkType.WIFI.value;
            }
            if (type.equalsIgnoreCase("MOBILE")) {
                return NetworkType.Cellular.value;
            }
        }
        return NetworkType.INVALID.value;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            // Both flags must hold, so a network that is available but still connecting gives
            // false.
            return activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
        }
        return false;
    }

    public boolean isWifiConnected() {
        // 1 is ConnectivityManager.TYPE_WIFI; a null result gives false.
        NetworkInfo wifiNetworkInfo = this.connectivityManager.getNetworkInfo(1);
        if (wifiNetworkInfo != null) {
            if (!wifiNetworkInfo.isAvailable() || !wifiNetworkInfo.isConnected()) {
                return false;
            }
            return true;
        }
        return false;
    }

    public WifiManager getWifiManager() {
        return this.wifiManager;
    }

    public void enableWifi() {
        if (!this.wifiManager.isWifiEnabled()) {
            this.wifiManager.setWifiEnabled(true);
        }
    }

    public void disableNetwork(int networkId) {
        if (this.wifiManager != null) {
            this.wifiManager.disableNetwork(networkId);
            this.wifiManager.disconnect();
        }
    }

    public int getConnectedNetworkId() {
        if (this.wifiManager != null) {
            // -1 is returned only when no manager is held; otherwise the id comes from the current
            // connection info.
            return this.wifiManager.getConnectionInfo().getNetworkId();
        }
        return -1;
    }

    public boolean isWifiDisabled() {
        // Reassigns the shared field, so later calls to other methods use this fresh manager; 1 is
        // WifiManager.WIFI_STATE_DISABLED, so the transitional disabling state gives false.
        this.wifiManager = (WifiManager) this.context.getSystemService("wifi");
        return this.wifiManager.getWifiState() == 1;
    }

    public boolean isWifiEnabled() {
        this.wifiManager = (WifiManager) this.context.getSystemService("wifi");
        // 3 is WifiManager.WIFI_STATE_ENABLED; the enabling and unknown states give false here and
        // also in isWifiDisabled.
        return this.wifiManager.getWifiState() == 3;
    }

    public void startWifiScan() {
        this.wifiManager.startScan();
    }

    public String getSsid() {
        // Strips every double quote, so an SSID reported as HomeNet wrapped in quotes comes back
        // as HomeNet.
        return this.wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }

    public String getBssid() {
        String extPeerAddr = this.wifiManager.getConnectionInfo().getBSSID();
        if (StringUtils.isBlank(extPeerAddr)) {
            return "";
        }
        return extPeerAddr.replace("\"", "");
    }

    public int getNetworkId() {
        return this.wifiManager.getConnectionInfo().getNetworkId();
    }

    public void disconnectWifi() {
        if (this.wifiManager != null) {
            // Takes the id from the current connection, so it disables whichever network is joined
            // at the time of the call.
            this.wifiManager.disableNetwork(this.wifiManager.getConnectionInfo().getNetworkId());
            this.wifiManager.disconnect();
        }
    }

    public String getGatewayAddress() {
        DhcpInfo dhcpInfo = this.wifiManager.getDhcpInfo();
        // Reads the lowest byte as the first octet, so 0x0101A8C0 gives 192.168.1.1. Widening to
        // long leaves the low 32 bits that the masks read unchanged.
        long gt = dhcpInfo.gateway;
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (gt & 255))).append('.').append(String.valueOf((int) ((gt >> 8) & 255))).append('.').append(String.valueOf((int) ((gt >> 16) & 255))).append('.').append(String.valueOf((int) ((gt >> 24) & 255)));
        return sb.toString();
    }

    public String getIpAddress() {
        int i;
        WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            i = 0;
        } else {
            i = wifiInfo.getIpAddress();
        }
        byte[] addressBytes = {(byte) (255 & i), (byte) ((i >> 8) & 255), (byte) ((i >> 16) & 255), (byte) ((i >> 24) & 255)};
        try {
            InetAddress myaddr = InetAddress.getByAddress(addressBytes);
            return myaddr.getHostAddress().toString();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return "";
        }
    }

    @TargetApi(21)
    public boolean is5GHzWifi() {
        if (Build.VERSION.SDK_INT >= 21) {
            // getFrequency reports MHz and the version check limits the call to API 21 and later;
            // any 2.4 GHz channel, exactly 5000 MHz, or an older device gives false.
            return this.wifiManager.getConnectionInfo().getFrequency() > 5000;
        }
        return false;
    }
}
