package com.zentalix.zb.defaulted.vo;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/** Thin layer over WifiManager for joining a camera's access point and rejoining the saved ones. */
public class MyWifiManager {
    private final WifiManager wifiManager;

    public MyWifiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /** SSIDs of the last scan, without blanks or repeats; also starts a new scan. */
    public List<String> getAllWifi() {
        wifiManager.startScan();
        List<String> ssids = new ArrayList<String>();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                if (r.SSID != null && r.SSID.length() > 0 && !ssids.contains(r.SSID)) {
                    ssids.add(r.SSID);
                }
            }
        }
        return ssids;
    }

    /** Adds (or reuses) a WPA network config for ssid and switches to it. */
    public boolean connectWifi(String ssid, String password) {
        String quoted = "\"" + ssid + "\"";
        int netId = -1;
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration c : configs) {
                if (quoted.equals(c.SSID)) {
                    netId = c.networkId;
                    break;
                }
            }
        }
        if (netId == -1) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quoted;
            if (password == null || password.length() == 0) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            }
            netId = wifiManager.addNetwork(config);
        }
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }

    public WifiInfo getmWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    public void disConnectionWifi(int netId) {
        wifiManager.disableNetwork(netId);
        wifiManager.disconnect();
    }

    /** Re-enables every saved network and lets the system rejoin the best one. */
    public void linkAvailableWifi() {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration c : configs) {
                wifiManager.enableNetwork(c.networkId, false);
            }
        }
        wifiManager.reconnect();
    }
}
