/*
 * Wraps WifiManager and ConnectivityManager calls around one fixed open network. The name is kept
 * twice: bare in mySSID_text, and quoted in mySSID, because configured networks store SSIDs in
 * quotes while scan results report them bare. The system services are fetched lazily into fields
 * on first use. The profile's network id is cached in mySSID_ID by getDeviceWifiNetwork or
 * createWifiProfile, and connMySSID needs one of them to have run first. setWifiProfile ties these
 * together by adding an open, top-priority profile only when no configured entry is found.
 */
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

public class WifiTools {

    private final Context mContext;
    private NetworkInfo networkInfo;
    private NetworkInfo[] networkAllInfo;
    private ConnectivityManager connectivityManager;

    //wifi

    private String mySSID_text = "TelekomWiFi";
    /**
     * The quoted form, matching how WifiConfiguration.SSID holds configured networks.
     */
    private String mySSID = String.format("\"%s\"", mySSID_text);
    /**
     * -1 means no id is known yet; connMySSID passes the value on unchanged.
     */
    private int mySSID_ID = -1;
    private WifiManager mWifimenager = null;
    private WifiConfiguration myWifiPorfile = null;

    public WifiTools(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Reports whether the Wi-Fi radio is on, not whether it is connected.
     */
    public boolean isWifiEnabe(){
        if (mWifimenager == null ){
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        return mWifimenager.isWifiEnabled();
    }
    /**
     * Returns WifiManager's result, which is false when the change is refused.
     */
    public boolean setWifiPower(Boolean on) {
        if(mWifimenager == null){
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        return mWifimenager.setWifiEnabled(on);
    }

    /**
     * Adds the profile only when no configured entry has the quoted SSID, so repeated calls don't
     * add duplicates. getDeviceWifiNetwork also initialises mWifimenager here, and
     * createWifiProfile relies on that, because it calls addNetwork without a null check.
     */
    public void setWifiProfile(){
        if(!getDeviceWifiNetwork())
        {
            createWifiProfile();
        }
    }

    /**
     * The configuration is built once and kept in myWifiPorfile, so later calls pass the same
     * object to addNetwork, with the priority computed on the first call.
     */
    private int  createWifiProfile(){

        if(myWifiPorfile == null){
            myWifiPorfile = new WifiConfiguration();
            myWifiPorfile.SSID = mySSID;
            myWifiPorfile.status =  WifiConfiguration.Status.ENABLED;
            myWifiPorfile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            myWifiPorfile.priority = 100;
            assignHighestPriority(myWifiPorfile);
        }

        int res = mWifimenager.addNetwork(myWifiPorfile);

        // Returns the new network id (0 is a valid id), or -1 when addNetwork fails. mySSID_ID
        // changes only if enableNetwork also succeeds.
        if (res >= 0){
            boolean b = mWifimenager.enableNetwork(res, true);
            if(b)
                mySSID_ID = res;
        }else
            res = -1;
        return  res;
    }

    /**
     * Stores the active NetworkInfo in networkInfo, which isWifiConnected reads right after;
     * returns false when there is no active network.
     */
    public boolean isConnected(){
        if (connectivityManager == null){
            connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isWifiConnected(){
        // The short-circuit keeps getType from being called when isConnected returned false.
        return  isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True only when the active network is Wi-Fi and its SSID equals the name in either its bare
     * or quoted form.
     */
    public boolean isConnectedTelekomWifi(){
        if (mWifimenager == null){
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        if (isWifiConnected()) {
            WifiInfo wifiInfo = mWifimenager.getConnectionInfo();
            Log.d("wifi get wigi", wifiInfo.getSSID()+" bsss:"+wifiInfo.getBSSID());
            // the SSID may be reported with or without surrounding quotes
            if( mySSID_text.equals(wifiInfo.getSSID()) || mySSID.equals(wifiInfo.getSSID())) {
                return true;
            }
        }
        return false;
    }

    //remove my SSID

    private boolean  removeMySSID(){
        if (mWifimenager == null){
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        // Returns true after removing the first matching entry, or when no networks are configured
        // at all (the list is null while Wi-Fi is off). Returns false when no matching entry was
        // removed.
        List<WifiConfiguration> listWifi = mWifimenager.getConfiguredNetworks();
        if(listWifi != null && !listWifi.isEmpty()) {
            for(WifiConfiguration curent : listWifi){
                // Compares against the quoted form, as configured networks store it.
                if(curent.SSID.equals(mySSID)){
                    if (mWifimenager.removeNetwork(curent.networkId)){
                        return  true;
                    }
                }
            }
        }else {
            return true;
        }
        return false;
    }

    /**
     * startScan only requests a scan, and getScanResults returns the results of the last completed
     * scan, so this call may see older results. Scan results report SSIDs bare, which is why
     * mySSID_text is used.
     */
    public boolean isTelekomWiFIAvalibe(){
        if (mWifimenager == null){
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        mWifimenager.startScan();
        List<ScanResult> res = mWifimenager.getScanResults();
        if (!res.isEmpty()){
            for(ScanResult curent : res){
                if (curent.SSID.equals(mySSID_text)){
                    return  true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when a configured entry has the quoted SSID, and caches that entry's id in
     * mySSID_ID. Returns false when nothing matches or when the list is empty or null.
     */
    public boolean getDeviceWifiNetwork(){

        if (mWifimenager == null){
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }

        // The list is null while Wi-Fi is off.
        List<WifiConfiguration> listWifi = mWifimenager.getConfiguredNetworks();
        if(listWifi != null && !listWifi.isEmpty()) {
            for(WifiConfiguration curent : listWifi){
                if(curent.SSID.equals(mySSID)){
                    if(curent.networkId != mySSID_ID){
                        mySSID_ID = curent.networkId;
                    }
                    return  true;
                }
            }
        }else {
            return false;
        }
        return false;
    }

    /**
     * Uses mySSID_ID as set earlier by getDeviceWifiNetwork or createWifiProfile. enableNetwork
     * with true disables the other configured networks, so reconnect then targets this one. The
     * method returns true whatever the calls report.
     */
    public boolean connMySSID(){
        if (mWifimenager == null){
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        //disconnect from current network
        mWifimenager.disconnect();
        //enable wifi network
        mWifimenager.enableNetwork(mySSID_ID, true);
        mWifimenager.reconnect();

        return true;
    }


    /**
     * Returns the MAC address from the current connection info.
     */
    public String getWifiMacAddress() {
        if (mWifimenager == null){
            mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo nInfo = mWifimenager.getConnectionInfo();
        String macAddress = nInfo.getMacAddress();
        return macAddress;
    }

    private WifiConfiguration createOpenWifiConfiguration() {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = mySSID;
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        assignHighestPriority(conf);
        return conf;
    }

    /**
     * The priority only ever grows, so it ends above every configured priority whatever the list
     * order. For example, a start of 100 with existing priorities 50 and 120 becomes 121.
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
     * bindProcessToNetwork routes this process's sockets through the given network. Any exception
     * is only printed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setNewtworkInternet(Network network){
        try {
            if(connectivityManager==null)
                connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.bindProcessToNetwork(network);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only logs each network's toString, describeContents and hashCode; nothing is returned or
     * stored.
     */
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


    /**
     * Drops the current connection; configured networks are left in place.
     */
    public void disconnect(){
        try{
            if(mWifimenager == null)
                mWifimenager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

            mWifimenager.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

   /**
    * Returns the dotted IPv4 address only while connected over Wi-Fi to the quoted SSID. In every
    * other case, including an exception, it returns null.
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
              if (wInfo.getSSID().equals(mySSID)) {
                  ip = Formatter.formatIpAddress(wInfo.getIpAddress());
              }
          }
       } catch (Exception e) {
           e.printStackTrace();
       }
    return ip;
    }

    /**
     * Only constructs a WifiConnectionManager and discards it, so any effect comes from that
     * constructor.
     */
    public void android6(){
        new WifiConnectionManager(mContext);

    }

}
