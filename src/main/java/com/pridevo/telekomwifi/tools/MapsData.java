/*
 * Keeps hotspot and homespot JSON map data in the app's files directory. instalData seeds each
 * missing file from the bundled www asset folder. refreshData later downloads each type from the
 * map server and overwrites the stored file only with a successful, large enough reply. Both walk
 * the same type list, and the asset manager and HTTP client are created lazily and reused. Errors
 * are logged and swallowed per type, so one type failing does not stop the other.
 */
package com.pridevo.telekomwifi.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MapsData {


    private String urlOnlineFormat = "https://wifi.carrier.example/mapserver/%s.json";
    /**
     * Replaced in the constructor with a path under getFilesDir(); "hotspot" becomes
     * ".../mapsjson-hotspot.json".
     */
    private String urlOfflineFormat = "/data/data/com.pridevo.telekomwifi/files/mapsjson-%s.json";
    private String urlInitFormat = "file:///android_asset/banners/%s.json";
    /**
     * Both instalData and refreshData process these types in this order.
     */
    private String dataType[] = new String[]{"hotspot", "homespot"};
    private final Context mContext;
    private OkHttpClient httpClient = null;
    private AssetManager am = null;

    public MapsData(Context context){
        this.mContext = context;
        this.urlOfflineFormat = mContext.getFilesDir().getPath() + "/mapsjson-%s.json";
    }

    /**
     * Returns true once both types have been checked; the outcome of each copy is only logged.
     */
    public boolean instalData() {
        boolean result = false;
        try {
            for (String type : this.dataType) {
                //Validiranje i instalacija mapa
                checkingFileInit(type);
            }
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    //Vaida da li postoji json koji je prekopiran u work direktorijum
    //ako ne postoji tada prekopira od pocetne
    private boolean checkingFileInit(String type){
        boolean result = false;
        try {
            // Only types whose JSON ships in the www asset folder are seeded, e.g. "hotspot.json".
            if(this.isAssetExist(type+".json")) {
                Log.d("MAPSDATA:", "Aplikacija je zapakovana sa " + type + " json");
                File fileDestinacion = new File(createFileUrl(this.urlOfflineFormat, type));
                // An existing file, whether seeded earlier or downloaded, is not replaced here, so
                // bundled data cannot overwrite downloaded data.
                if (!fileDestinacion.exists()) {
                    Log.d("MAPSDATA:","Aplikacija nema work "+type+" json prekopiran");
                    if(copyInitData("www/"+type+".json", createFileUrl(this.urlOfflineFormat, type))){
                        Log.d("MAPSDATA:","Aplikacija uspjesno installira "+type+" json");
                    }else{
                        Log.d("MAPSDATA:","Aplikacija nije instalirala "+type+" json");
                    }
                }
            }
            result = true;
        } catch (Exception e) {

        }

        return result;
    }



    /**
     * Lists the www asset folder on each call, using an AssetManager cached on first use; a
     * listing error returns false.
     */
    private boolean isAssetExist(String name) {
        boolean result = false;
        try {
            if(this.am ==null){
                this.am = mContext.getResources().getAssets();
            }
            List<String> mapList = Arrays.asList(this.am.list("www"));
            if (mapList.contains(name)) {
                Log.d("MAPSDATA :","postoji "+name);
                result = true;
            }else{
                Log.d("MAPSDATA:","ne postoji "+name);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("BANNER Cheking2:","ERROR2");
        }
        return result;
    }

    private String createFileUrl(String url, String type){
        return String.format(url,type);
    }

    /**
     * Copies the asset in 512-byte chunks, creating or truncating the destination; returns true
     * only when the whole stream was copied without an exception.
     */
    private boolean copyInitData(String name, String fileDestinacion){
        boolean result = false;
        try {
            //Iscitavanje iz /assets folder i upisivanje u work folder
            InputStream in = mContext.getAssets().open(name);
            OutputStream out = new FileOutputStream(fileDestinacion);
            byte[] buf = new byte[512];
            int len;
            while ((len = in.read(buf)) > 0) {
                Log.d("mapsfile","Copy "+name);
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return true;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Tries each type in turn; downloadData catches its own errors, so one failed type does not
     * stop the next.
     */
    public boolean refreshData(){
        boolean result = false;
        try {
            for (String f : this.dataType) {
                //Azuriranje podataka mapa ako postoji konekcija
                Log.d("mapsdata",f);
                this.downloadData(f);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean downloadData(String type){
        // Starts true and turns false only on an exception, so an error status or a short body
        // still returns true even though nothing is written.
        boolean result = true;
        try {
            Log.d("mapsdata","usao");
            if(this.httpClient == null) {
                // Built once with a connect timeout just under one second and a 15-second read
                // timeout, then reused for both types.
                this.httpClient = new OkHttpClient().newBuilder().connectTimeout(999, TimeUnit.MILLISECONDS).readTimeout(15000, TimeUnit.MILLISECONDS).build();
            }
            Request requestDownload = new Request.Builder()
                    .url(String.format(this.urlOnlineFormat,type))
                    .build();
            // execute() blocks until the reply arrives, so this must run off Android's main
            // thread.
            Response response = this.httpClient.newCall(requestDownload).execute();

            // Only a successful answer with a body over 500 chars replaces the stored file; an error
            // status or a shorter body leaves it as it was.
            String buff = response.body().string();
            // For example, a 200 reply of 300 characters leaves the file alone, while a 200 reply
            // of 20000 characters replaces it.
            if(response.isSuccessful() && buff.length() > 500) {
                // FileWriter truncates the target before writing, so the new JSON fully replaces
                // the old content.
                OutputStreamWriter out = new FileWriter(createFileUrl(this.urlOfflineFormat, type));
                Log.d("mapsfile", "Copy " + createFileUrl(this.urlOfflineFormat, type));
                out.write(buff);
                out.close();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            result = false;
        }
        return result;
    }
}
