/*
 * Fetches a server handle for the uuid passed as the first execute argument, trying up to three
 * times. On the main thread it stores the handle's token in preferences under KEY_TOKEN, and a
 * null handle or an empty token leaves the stored token unchanged.
 */
package com.seldalia.cloudbrush3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

public class GetTokenAsyncTask extends AsyncTask<String, Integer, BrushServer>{
    private static final String tag = GetTokenAsyncTask.class.getName();
    private Context ctx = null;
    
    public GetTokenAsyncTask(Context ctx){
        this.ctx = ctx;
    }
    
    @Override
    protected void onPreExecute(){

    }
    
    @Override
    protected BrushServer doInBackground(String... params) {
        BrushServer bs = null;
        int i = 0;
        while(i < 3){
            try {
                // If execute was given no arguments, params[0] throws inside the try, so each
                // attempt counts as a failure and null is returned after three tries.
                bs = BrushServerImpl.getByUuid(this.ctx, params[0]);
                break;
            }catch(Exception e){
                Log.d(tag, String.valueOf(e.getMessage()));
                ++i;
            }
        }
        return bs;
    }
    
    @Override
    protected void onPostExecute(BrushServer bs){
        // Nothing is written unless a non-empty token arrived.
        if(bs == null || bs.getToken() == null || bs.getToken().isEmpty()){
            return;
        }
        Log.d(tag, "token received");
        SharedPreferences sp = this.ctx.getSharedPreferences(ConstParam.GLOBAL_DB_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ConstParam.KEY_TOKEN, bs.getToken());
        editor.commit();
    }
    
    @Override
    protected void onProgressUpdate(Integer... progresses){

    }
    
    @Override
    protected void onCancelled(){

    }
}
