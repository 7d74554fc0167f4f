/*
 * Asks the server for the current startup ad on a background thread and, when the ad carries a
 * file that differs from the one recorded in shared preferences, downloads that file into
 * app-private storage. Back on the main thread, onPostExecute records the result. It writes the ad
 * file name and click URL into the same preferences file, along with the day of the check. The
 * constructor reads the stored ad name once. doInBackground compares the server's ad against that
 * name, and deleteStartupAd uses it to remove the old file.
 */
package com.seldalia.cloudbrush3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckStartupAdAsyncTask extends AsyncTask<String, Integer, StartupAd>{
    private static final String tag = CheckStartupAdAsyncTask.class.getName();
    private Context ctx = null;
    private BrushServer bs = null;

    /**
     * Name of the ad file already on disk, as read from preferences at construction; it is an
     * empty string when none is stored.
     */
    private String curStartupAdFileName = null;
    
    public CheckStartupAdAsyncTask(Context ctx, BrushServer bs){
        this.ctx = ctx;
        this.bs = bs;
        // Read only here, so a preference change made after construction is not seen by this task.
        this.curStartupAdFileName = ctx.getSharedPreferences(ConstParam.GLOBAL_DB_NAME, Context.MODE_PRIVATE).
                getString(ConstParam.CURRENT_STARTUP_AD_NAME, "");
    }
    
    @Override
    protected void onPreExecute(){

    }
    
    @Override
    protected StartupAd doInBackground(String... params) {
        StartupAd ad = null;
        try {
            // A failed query is logged and treated like no ad: null is returned and onPostExecute
            // writes nothing.
            ad = bs.queryStartupAd();
        }catch(Exception e){
            Log.e(tag, "ad query failed", e);
        }
        
        if(ad == null){
            return ad;
        }
        
        // Only the SKIP and SHOW types come with a file to fetch. Any other type, such as NO, is
        // passed on unchanged for onPostExecute to handle.
        if(ad.getType() != StartupAd.AdType.AD_TYPE_SKIP && ad.getType() != StartupAd.AdType.AD_TYPE_SHOW){
            return ad;
        }
        
        // A matching name means the file is already stored, so the download is skipped, but
        // onPostExecute still rewrites the name, the click URL and the check day.
        if(ad.getAdFileName().equals(this.curStartupAdFileName)){
            Log.d(tag, "same ad");
            return ad;
        }
        
        try {
       	downloadStartupAd(ad);
        }catch(Exception e){
            Log.e(tag, "ad download failed", e);
            // On failure, both the previously stored ad and the partly written new file are
            // removed. Returning null then keeps onPostExecute from recording the failed ad.
            deleteStartupAd();
            ctx.deleteFile(ad.getAdFileName());
            return null;
        }
        return ad;
    }

    /**
     * Clears the stored ad name and click URL with a synchronous commit. It then deletes the file
     * named by the value read at construction, not a freshly read one, and skips the delete when
     * that name is null or empty.
     */
    public void deleteStartupAd(){
        SharedPreferences sp = ctx.getSharedPreferences(ConstParam.GLOBAL_DB_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.remove(ConstParam.CURRENT_STARTUP_AD_NAME);
        e.remove(ConstParam.CURRENT_STARTUP_AD_CLICK_URL);
        e.commit();
        if(curStartupAdFileName != null && !curStartupAdFileName.isEmpty()){
            ctx.deleteFile(curStartupAdFileName);
        }
    }
    
    /**
     * Copies the ad URL's response body into a private file named after the ad, creating or
     * overwriting it. The file is opened before connecting, so a connection failure still leaves
     * an empty file behind, which the caller then deletes.
     */
    private void downloadStartupAd(StartupAd ad) throws Exception {
        Log.d(tag, "downloading " + ad.getUrl());
        OutputStream out = ctx.openFileOutput(ad.getAdFileName(), Context.MODE_PRIVATE);
        URL myFileUrl =new URL(ad.getUrl());
        HttpURLConnection conn = null;
        byte[] buf = new byte[512];
        int num;
        int totalSize = 0;
        try {
            conn = (HttpURLConnection)myFileUrl.openConnection();
            conn.setConnectTimeout(6000);
            conn.setRequestMethod("GET");
            conn.connect();
            InputStream in = conn.getInputStream();
            // read returns -1 at end of stream, which ends the loop; totalSize is only used for
            // the final log line.
            while((num=in.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, num);
                totalSize += num;
            }
            in.close();
            out.close();
        }catch(IOException e) {
            throw e;
        }finally{
                if(conn != null) {
                    conn.disconnect();
                }
                out.close();
        }
        Log.d(tag, "download startup ad " + ad.getAdFileName() + " ok, size " + totalSize);
    }
    
    @Override
    protected void onPostExecute(StartupAd ad){
        if(ad == null){
            return;
        }
        SharedPreferences sp = ctx.getSharedPreferences(ConstParam.GLOBAL_DB_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();        
        // NO clears the stored ad and its file. SHOW stores the name and drops any click URL. SKIP
        // stores the name and keeps a click URL only when it is non-empty. An unknown type is just
        // logged, yet the check day is still written below.
        if(ad.getType() == StartupAd.AdType.AD_TYPE_NO){
            Log.d(tag, "no ad");
            // deleteStartupAd commits through its own editor, so in this branch the later commit
            // of e only adds the check day.
            deleteStartupAd();
        }else if(ad.getType() == StartupAd.AdType.AD_TYPE_SHOW){
            e.putString(ConstParam.CURRENT_STARTUP_AD_NAME, ad.getAdFileName());
            e.remove(ConstParam.CURRENT_STARTUP_AD_CLICK_URL);
        }else if(ad.getType() == StartupAd.AdType.AD_TYPE_SKIP){
            e.putString(ConstParam.CURRENT_STARTUP_AD_NAME, ad.getAdFileName());
            if(ad.getClickUrl() == null || ad.getClickUrl().isEmpty()){
                e.remove(ConstParam.CURRENT_STARTUP_AD_CLICK_URL);
            }else{
                e.putString(ConstParam.CURRENT_STARTUP_AD_CLICK_URL, ad.getClickUrl());
            }
        }else{
            Log.e(tag, "unsupported ad type " + ad.getType());
        }
        
        // The date formatted as yyyyMMdd and parsed as an int gives an eight-digit number that
        // grows each day, so stored days can be compared numerically.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int curDay = Integer.valueOf(sdf.format(new Date()));
        e.putInt(ConstParam.KEY_CHECK_STARTUP_AD_DAY, curDay);
        e.commit();
    }
    
    @Override
    protected void onProgressUpdate(Integer... progresses){

    }
    
    @Override
    protected void onCancelled(){

    }
    
    private int getVersionCode(Context context){
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo("com.szy.update", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
