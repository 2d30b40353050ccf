package com.pridevo.telekomwifi.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import com.intentfilter.wificonnect.WifiConnectionManager;

import java.util.Iterator;
import java.util.List;

/**
 * Wraps the Wi-Fi and connectivity system services. Each manager is fetched from the context on
 * first use and cached in its field.
 */
public class WifiTools {

    private final Context mContext;

    private NetworkInfo networkInfo;
    private NetworkInfo[] networkAllInfo;
    private ConnectivityManager connectivityManager;
    private String mySSID_text = "TelekomWiFi";
    /**
     * Quoted form, e.g. TelekomWiFi becomes "TelekomWiFi" with the quotes. Configured profiles and
     * WifiInfo.getSSID() are compared against this form. Scan results are compared against the
     * plain mySSID_text.
     */
    private String mySSID = String.format("\"%s\"",mySSID_text);
    /**
     * Stays -1 until createWifiProfile enables a profile or getDeviceWifiNetwork finds one.
     */
    private int mySSID_ID = -1;
    private WifiManager mWifimenager = null;
    private WifiConfiguration myWifiPorfile = null;

    public WifiTools(Context context) {
        mContext = context;
    }

    public boolean isWifiEnabe(){
        boolean isEnabled = false;
       if(mWifimenager == null)
           mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        isEnabled = mWifimenager.isWifiEnabled();
        return isEnabled;
    }

    public boolean setWifiPower(Boolean status){
        boolean isEnabled = false;
        if(mWifimenager == null)
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        isEnabled = mWifimenager.setWifiEnabled(status);
        return isEnabled;
    }

    /**
     * Adds a profile only when no configured network has the quoted SSID, so repeated calls do not
     * add duplicates.
     */
    public void setWifiProfile(){
        if(!getDeviceWifiNetwork()) {
            createWifiProfile();
        }
    }

    private WifiConfiguration createOpenWifiConfiguration() {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = mySSID;
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        assignHighestPriority(conf);
        return conf;
    }

    /**
     * Leaves config.priority one above the highest existing priority, whatever the list order. For
     * example, a start of 1 with existing 3 and 7 goes 1, 4, 8. A null list leaves the priority
     * unchanged.
     */
    private void assignHighestPriority(WifiConfiguration config) {
        if(mWifimenager == null)
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> existingConfigs = mWifimenager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (config.priority <= existingConfig.priority) {
                    config.priority = existingConfig.priority + 1;
                }
            }
        }
    }

    /**
     * Builds the profile once and reuses it on later calls. Returns the added network id, or -1
     * when adding fails. mySSID_ID changes only if enabling succeeds.
     */
    private int createWifiProfile(){
        int result = -1;
        if(myWifiPorfile == null) {
            myWifiPorfile = new WifiConfiguration();
            myWifiPorfile.SSID = mySSID;
            myWifiPorfile.status = WifiConfiguration.Status.ENABLED;
            myWifiPorfile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            myWifiPorfile.priority = 1;
            assignHighestPriority(myWifiPorfile);
        }
        // On the first build, assignHighestPriority has already set mWifimenager.
        result = mWifimenager.addNetwork(myWifiPorfile);
        if (result > 0) {
            boolean isEnabled = mWifimenager.enableNetwork(result, true);
            if (isEnabled){
               mySSID_ID = result;
            }
        }else
            result =-1;
        return result;
    }


    /**
     * Also stores the active NetworkInfo in networkInfo, which isWifiConnected reads next. Any
     * exception, including no active network, yields false.
     */
    public boolean isConnected() {
        boolean status = false;
        try {
            Log.d("Android:",Build.VERSION.SDK_INT+"");

            if(connectivityManager==null)
                connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo  = connectivityManager.getActiveNetworkInfo();
            status = networkInfo.isConnected();

        }catch (Exception e){
        }
        return status;
    }

    /**
     * Routes all of this process's traffic over the given network. Needs API 23.
     */
    @TargetApi(23)
    public void setNewtworkInternet(Network network){
        try {
            if(connectivityManager==null)
                connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.bindProcessToNetwork(network);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public boolean isWifiConnected(){
        boolean status = true;
            try {
                // isConnected must run first so networkInfo is fresh before getType is read.
                if(isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                    status = true;
                    Log.d("Wifitools","uredjaj zakacen na wifi");
                }else
                    status = false;
            }catch (Exception e){
                e.printStackTrace();
                status = false;
            }
        return status;
    }

    public boolean isConnectedTelekomWifi() {
        boolean status = false;
        try {
            if(mWifimenager == null)
                mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

         if(isWifiConnected()) {
             WifiInfo wifiInfo = mWifimenager.getConnectionInfo();
             Log.d("wifi get wigi", wifiInfo.getSSID() + " bsss:" + wifiInfo.getBSSID());
             Log.d(wifiInfo.getSSID(), " " + mySSID_text);
             // WifiInfo reports a UTF-8 SSID in quotes, hence the comparison with the quoted
             // mySSID.
             if (wifiInfo.getSSID().toString().equals(mySSID.toString())) {
                 status = true;
             } else
                 status = false;
         }
        }catch (Exception e){
            status = false;
        }
     return status;
    }


    /**
     * Removes only the first matching profile that the system accepts. Returns true when nothing
     * is configured and false when no match is removed.
     */
    private boolean removeMySSID(){  //clear my old wifi
        boolean status = false;
        if (mWifimenager == null)
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> listWifi = mWifimenager.getConfiguredNetworks();
        if (!listWifi.isEmpty()) {
            Iterator<WifiConfiguration> iterator = listWifi.iterator();
                while (iterator.hasNext()) {
                    WifiConfiguration curent = iterator.next();
                    if (curent.SSID.equals(mySSID))
                        if (mWifimenager.removeNetwork(curent.networkId)) {
                            status = true;
                            break;
                        }
            }
        }else {
            status = true;
        }

    return status;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void getWifiNet(){
        try {
            if(connectivityManager==null)
                connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
           Network[] getAllNetwork = connectivityManager.getAllNetworks();
            for (Network n : getAllNetwork){
                Log.d("WifiTools",""+n.toString());
                Log.d("WifiTools",""+n.describeContents());
                Log.d("WifiTools",""+n.hashCode());
                Log.d("WifiTools","////////////////////");
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }


    public void disconnect(){
        try{
            if(mWifimenager == null)
                mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

            mWifimenager.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isTelekomWiFIAvalibe(){
        boolean status = false;
        if (mWifimenager == null)
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        // startScan only requests a scan. getScanResults returns the latest completed results,
        // which may be older.
        mWifimenager.startScan();
        List<ScanResult> res = mWifimenager.getScanResults();
        if (!res.isEmpty()) {
            Iterator<ScanResult> iterator = res.iterator();
            while (iterator.hasNext()) {
                ScanResult curent = iterator.next();
                if (mySSID_text.equals(curent.SSID.toString())) {
                    status = true;
                    break;
                }
            }
        }else
            status = false;
        return status;
    }


   /**
    * Returns a dotted IPv4 string only while on Wi-Fi with the matching SSID, otherwise null. The
    * int is little-endian, e.g. 0x0100A8C0 gives 192.168.0.1.
    */
   public String getMyIP(){
        String ip = null;
       try {
           if(mWifimenager == null)
               mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
          WifiInfo wifiInfo = mWifimenager.getConnectionInfo();
           Log.d("Wifitools IP",wifiInfo.toString());
           Log.d("Wifitools IP",wifiInfo.getSSID());
          if (isWifiConnected()) {
              WifiInfo wInfo = mWifimenager.getConnectionInfo();
              Log.d("Wifitools IP",wInfo.getSSID());
              if (wInfo.getSSID().toString().equals(mySSID.toString())) {
                  ip = Formatter.formatIpAddress(wInfo.getIpAddress());
              }
          }
       } catch (Exception e) {
           e.printStackTrace();
       }
    return ip;
    }

    /**
     * Stores the matching profile's networkId in mySSID_ID so connMySSID can enable it.
     */
    public boolean getDeviceWifiNetwork(){
        boolean state = false;
        if(mWifimenager == null)
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        List<WifiConfiguration> listWifi = mWifimenager.getConfiguredNetworks();
        if (!listWifi.isEmpty()) {
             Iterator<WifiConfiguration> iterator = listWifi.iterator();
                  while (iterator.hasNext()) {
                      WifiConfiguration curent = iterator.next();
                      if (curent.SSID.equals(mySSID)) {
                          Log.d("WIFI", "Postoji telekom profil");
                          if (!(curent.networkId == mySSID_ID))
                              mySSID_ID = curent.networkId;
                          state = true;
                          break;
                      }
                      state = false;
                  }
        }else{
            state = false;
            Log.d("WIFI", "Nema telekom wifi");
        }
    return state;
    }

    /**
     * Drops the current link, then enables the stored id with disableOthers set. Returns true
     * whatever the outcome.
     */
    public boolean connMySSID(){
        if(mWifimenager == null)
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifimenager.disconnect();
        mWifimenager.enableNetwork(mySSID_ID, true);
        return true;
    }

    public void android6(){
        // The manager is only constructed; no reference is kept.
        new WifiConnectionManager(mContext);

    }

}
