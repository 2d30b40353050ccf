/*
 * Keeps three HTML banners (Global, Head, Footer) in the app's files directory. installBanner
 * seeds each missing work copy from the bundled banners asset folder. refreshBannner then fetches
 * each type from the ad server and either overwrites or deletes the work copy, depending on the
 * reply size. chekingBannerInstall reports whether a usable work copy is present. The asset
 * manager and HTTP client are created lazily and reused across calls, and a type with neither a
 * bundled asset nor a long enough download has no work file.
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Banner {

    /**
     * Replaced in the constructor by a path under getFilesDir(); %s takes the banner type, so
     * "Head" gives ".../banners-bannerHead.html".
     */
    private String urlWorkFormat = "/data/data/com.pridevo.telekomwifi/files/banners-banner%s.html";
    private String urlInitFormat = "file:///android_asset/banners/banner%s.html";
    /**
     * %s becomes the type query parameter, e.g. type=Footer for the footer banner.
     */
    private String httpBannerUrl = "https://wifi.carrier.example/adServer/?type=%s&platform=android";
    /**
     * Both installBanner and refreshBannner process the types in this order.
     */
    private String banerType[] = new String[]{"Global", "Head", "Footer"};
    private final Context mContext;
    private OkHttpClient httpClient = null;
    private AssetManager am = null;


    public Banner(Context context) {
        this.mContext = context;
        this.urlWorkFormat = mContext.getFilesDir().getPath() + "/banners-banner%s.html";
    }

    /**
     * Returns true once the loop over all three types finishes; a type whose copy fails is only
     * logged, because checkingFileInit's own return value is ignored here.
     */
    public boolean installBanner() {
        boolean result = false;
        try {
            Log.d("BANNER", "start");
            for (String type : this.banerType) {
                Log.d("BANNER", "Baner " + type);
                //Validiranje i instalacija baneva
                checkingFileInit(type);
            }
            Log.d("BANNER", "end");
            result = true;
        } catch (Exception e) {
            Log.d("BANNER", "error");
        }
        return result;
    }

    /**
     * True only when the work file for the type exists and is longer than 5000 bytes; a file of
     * 5000 bytes or fewer, a missing file, or an error all give false.
     */
    public boolean chekingBannerInstall(String type) {
        boolean result = false;
        try {
            File baner = new File(createFileUrl(urlWorkFormat,type));
            if(baner.exists() && baner.length() > 5000){
                result=true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    //Vaida da li postoji baner koji je prekopiran u work direktorijum
    //ako ne postoji tada prekopira od pocetne
    private boolean checkingFileInit(String type) {
        boolean result = false;
        try {
            Log.d("BANNER cheking file",type);
            // Only types that ship a bundled asset are seeded; the bare name, e.g.
            // "bannerHead.html", is looked up inside the banners folder.
            if (this.isAssetExist("banner" + type + ".html")) {
                Log.d("Banner:", "Aplikacija je zapakovana sa " + type + " banerom");
                File fileDestinacion = new File(createFileUrl(this.urlWorkFormat, type));
                // An existing work copy is kept, so a banner already downloaded by refreshBannner
                // is not overwritten by the bundled one.
                if (!fileDestinacion.exists()) {
                    Log.d("Banner:","Aplikacija nema work "+type+" banner prekopiran");
                    if(copyInitBanner("banners/banner" + type + ".html", createFileUrl(this.urlWorkFormat, type))){
                        Log.d("Banner:","Aplikacija uspjesno installira "+type+" banner");
                    }else{
                        Log.d("Banner:","Aplikacija nije instalirala "+type+" banner");
                    }
                }
            }
            // Set even when no asset exists or the copy fails; only an exception leaves this
            // false.
            result = true;
        } catch (Exception e) {
            Log.d("BANNER ERROR:",e.getMessage().toString());
            Log.d("BANNER cheking","error");
        }
        return result;
    }

    private boolean isAssetExist(String name) {
        boolean result = false;
        try {
            // The AssetManager is fetched on first use and cached for later lookups.
            if(this.am ==null){
                this.am = mContext.getResources().getAssets();
            }
            // Lists only the banners asset folder, so name must be a bare file name without the
            // folder prefix.
            List<String> mapList = Arrays.asList(this.am.list("banners"));
            if (mapList.contains(name)) {
                Log.d("BANNER Cheking2:","postoji "+name);
                result = true;
            }else{
                Log.d("BANNER Cheking2:","ne postoji "+name);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("BANNER Cheking2:","ERROR2");
        }
        return result;
    }

    private String createFileUrl(String url, String type) {
        return String.format(url, type);
    }

    /**
     * Streams the asset to the destination in 1024-byte chunks, creating or truncating the file;
     * any failure returns false.
     */
    private boolean copyInitBanner(String name, String fileDestinacion) {
        boolean result = false;
        try {
            //Iscitavanje iz /assets folder i upisivanje u work folder
            InputStream in = mContext.getAssets().open(name);
            OutputStream out = new FileOutputStream(fileDestinacion);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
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
     * Returns true after all three types are tried; each download handles its own errors, so one
     * failed type does not stop the rest.
     */
    public boolean refreshBannner() {
        boolean result = false;
        try {
            for (String f : this.banerType) {
                //Azuriranje baneva ako postoji konekcija
                //Download sa servera, u doslucaju da ne postoji download koristi se work banner => unutrasnji
                this.downloadBanner(f);
            }
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    private boolean downloadBanner(String type){
        boolean result = false;
        try {
            // One OkHttpClient is built on first use and reused for every later download.
            if (this.httpClient == null) {
                this.httpClient = new OkHttpClient();
            }
            Request requestDownload = new Request.Builder()
                    .url(String.format(this.httpBannerUrl, type))
                    .build();
            // execute() blocks until the server answers, so this must run off Android's main
            // thread.
            Response response = this.httpClient.newCall(requestDownload).execute();
            // A status outside 200–299 skips both branches, leaving the work file untouched and
            // returning false.
            if (response.isSuccessful()) {
                String buff = response.body().string();
                Log.d("downloadBaner",buff.length()+"");

                // A reply of at most 10000 characters counts as no banner, so the work copy is
                // deleted and chekingBannerInstall returns false for that type until a longer
                // reply arrives; e.g. 8000 characters deletes the file, while 12000 characters
                // overwrites it.
                if (buff.length() <=10000) {
                    Log.d("downloadBaner",buff.length()+"");
                    File delOldBanner = new File(createFileUrl(this.urlWorkFormat, type));
                    if (delOldBanner.exists()) {
                        delOldBanner.delete();
                    }
                    result = true;
                } else {
                    OutputStreamWriter out = new FileWriter(createFileUrl(this.urlWorkFormat, type));
                    out.write(buff);
                    out.close();
                    result = true;
                }
            }
            response.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
}
