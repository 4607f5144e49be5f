/*
 * Reads Wi-Fi and connectivity state from Android system services. The gateway lookup runs in
 * stages: it checks Wi-Fi through PeelCloud.isWifiConnected, takes the DHCP gateway address, turns
 * it into a textual IP, then scans the kernel ARP table with parseMacAddressFrom until a row for
 * that IP yields a nonzero MAC. The other methods are independent one-shot queries, and no state
 * is kept between calls.
 */
package com.allefen.srv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.allefen.srv.Statics;
import com.allefen.srv.cloud.PeelCloud;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.URL;

public class NetworkUtil {

    final static String LOG_TAG = NetworkUtil.class.getName();

    /**
     * Strips every double-quote character, not only an outer pair, so a quoted HomeNet becomes
     * HomeNet; a null or empty SSID becomes the empty string, so this never returns null.
     */
    public static String getFormattedSSID( ) {
        String ssid = getCurrentSSID( Statics.appContext() );

        if ( !TextUtils.isEmpty( ssid ) ) {
            ssid = ssid.replace("\"", "");
        } else {
            ssid = "";
        }

        return ssid;
    }

    /**
     * Gives null when the manager is missing, Wi-Fi is off, there is no connection info or
     * anything throws; otherwise the SSID as reported, possibly quoted.
     */
    public static String getCurrentSSID( Context context ) {

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService( Context.WIFI_SERVICE );

            if ( wifiManager != null && wifiManager.isWifiEnabled() ) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if ( wifiInfo != null ) {
                    return wifiInfo.getSSID();
                }
            }
        } catch ( Exception e ){
            Log.e( LOG_TAG, "getCurrentSSID", e );
        }

        return null;
    }

    /**
     * Gives the empty string when Wi-Fi is down, the manager is missing or the gateway can't be
     * resolved, but null when no ARP row matches, so callers must handle both.
     */
    public static String getGatewayMacAddress() {

        if ( !PeelCloud.isWifiConnected() ) {
            Log.d( LOG_TAG, "WiFi is disconnected" );
            return "";
        }

        WifiManager wifi = (WifiManager) Statics.appContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if ( wifi == null ) {
            return "";
        }

        DhcpInfo dhcpInfo = wifi.getDhcpInfo();
        // The gateway int holds the IPv4 bytes lowest first, so 0x0101A8C0 formats as 192.168.1.1.
        String address = Formatter.formatIpAddress( dhcpInfo.gateway );

        Log.d( LOG_TAG, "###address=" + address );

        String ip = null;
        try {
            // The http prefix lets URL parse the address as a host; getByName on an IP literal
            // needs no DNS lookup. Any failure leaves ip null, giving the empty string.
            address = "http://" + address;

            InetAddress inetAddress = InetAddress.getByName( new URL(address).getHost() );
            ip = inetAddress.getHostAddress();

            Log.d( LOG_TAG, "###ip=" + ip );
        } catch (Exception e) {
            Log.d( LOG_TAG, "###got exception trying to find inetAdrr e=" + e.getMessage() );
        }

        if ( TextUtils.isEmpty( ip ) ) {
            return "";
        } else {
            return getMacFromArpCache( ip );
        }
    }

    /**
     * Reads at most 1000 lines and returns the first matching row's MAC that isn't all zeros; such
     * rows are skipped and scanning goes on. Null ip, no match or a read error gives null.
     */
    public static String getMacFromArpCache(String ip) {

        if ( ip == null ) {
            return null;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));

            String line;
            int limit = 1000;
            int current = 0;
            while ( current++ < limit && ( line = br.readLine() ) != null ) {

                String mac = parseMacAddressFrom( line, ip );
                if ( mac != null && !"00:00:00:00:00:00".equalsIgnoreCase(mac) ) {
                    if ( br != null ) {
                        try {
                            br.close();
                        } catch (Exception e) {
                        }
                    }
                    return mac;
                }
            }
        } catch (Exception e) {
            Log.d( LOG_TAG, "getMacFromArpCache got exception e=" + e.getMessage() );
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    /*
        IP address       HW type     Flags       HW address            Mask     Device
        10.0.0.2         0x1         0x2         00:11:22:33:44:55     *        eth0
    */
    private static String parseMacAddressFrom( String line, String ip ) {
        if ( TextUtils.isEmpty(line) || TextUtils.isEmpty( ip ) ) {
            return null;
        }

        String [] info = line.split( " +" );

        if ( info.length < 4 ) {
            return null;
        }

        if ( !ip.trim().equals( info[0] ) ) {
            return null;
        } else {
            Log.d( LOG_TAG, "found matching ip for ip=" + ip );
        }

        String rawValue = info[ 3 ];

        if ( TextUtils.isEmpty( rawValue ) ) {
            return null;
        }

        // Each dot matches any character, so only the shape is checked: six two-character groups
        // joined by colons.
        if ( rawValue.matches("..:..:..:..:..:..") ) {
            return rawValue;
        }

        return null;
    }

    /**
     * True while the active network, on any transport, is connected or connecting; no manager or
     * no active network gives false.
     */
    public static boolean isNetworkConnected() {
        Context ctx = Statics.appContext();
        ConnectivityManager connectivity =
                (ConnectivityManager) ctx.getSystemService( Context.CONNECTIVITY_SERVICE );

        if ( connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } else {
            return false;
        }
    }
}
