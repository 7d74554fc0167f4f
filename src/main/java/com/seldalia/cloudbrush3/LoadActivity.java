/*
 * Shows a splash image for two seconds, then starts MainActivity and finishes itself. onCreate
 * picks the image: a stored startup ad file named in the "cloudbrush" preferences if it decodes,
 * otherwise the bundled launch picture. Only the ad gets a click target, read from the same
 * preferences. onResume schedules the shared runnable and onPause removes it, so the two-second
 * wait starts again each time the screen comes back, for example after the ad's link was opened.
 */
package com.seldalia.cloudbrush3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class LoadActivity extends Activity {
    private static final String tag = LoadActivity.class.getName();
    private static final int LOAD_DISPLAY_TIME = 2000;
    private static final String KEY_BITMAP_OPTS_SAMPLE_SIZE = "bitmap_opts_samele_size";

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
            // finish() drops this screen from the back stack, so Back from MainActivity does not
            // return to the splash.
            Intent mainIntent = new Intent(LoadActivity.this,MainActivity.class);
            LoadActivity.this.startActivity(mainIntent);
            LoadActivity.this.finish();
        }
    };
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Must run before setContentView, because Android rejects window feature requests once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        
        setContentView(R.layout.activity_load);
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        
        ImageView iv = (ImageView)findViewById(R.id.launch_view);
        Bitmap bm = null;
        
        try {
        	// Any failure here, including a missing ad file from openFileInput, lands in the catch
        	// below and falls back to the launch picture.
        	bm = getStartupAd();
        }
        catch (Exception e) {
            Log.e(tag, e.getMessage());
            bm = null;
        }

	    String clickUrl = null;

        if (bm == null) {
        	try {
				bm = getLaunchPic();
			} catch (Exception e) {
	            Log.e(tag, e.getMessage());
			}
        }
        else {
        	// The click URL is read only when an ad was decoded, so the launch picture never
        	// becomes clickable; an absent key yields an empty string and no listener.
        	if (bm != null) {
        		SharedPreferences prefs = getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
        		clickUrl = prefs.getString("startup_ad_click_url", "");
                Log.d(tag, "click url is " + clickUrl);
        	}
        }
        
        if (bm != null) {        	
        	iv.setImageBitmap(bm);
        }
        
        final String urlText = clickUrl;
        
	    if (urlText != null && !urlText.isEmpty()) {
	    	iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancels the pending jump so opening the link does not also start
					// MainActivity; onResume posts it again on return.
					handler.removeCallbacks(runnable);
					Uri uri = Uri.parse(urlText);
		            Intent intent=new Intent(Intent.ACTION_VIEW, uri);
		            startActivity(intent);
				}
			});
		}
        
        BrushServer.refreshToken(this);
    }
    

    @Override  
    protected void onResume() {
    	super.onResume();
    	handler.postDelayed(runnable, LOAD_DISPLAY_TIME);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	handler.removeCallbacks(runnable);
    }
    
    /**
     * Returns null when no ad name is stored or reading fails; an unopenable file throws to the
     * caller. The ad keeps its own sample-size key, separate from the launch picture's.
     */
    private Bitmap getStartupAd() throws Exception {
        Bitmap bitmap = null;
        SharedPreferences prefs = getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
        String startupAdName = prefs.getString("startup_ad", "");
        
	    if ((startupAdName != null)
	            && (!startupAdName.isEmpty())) {
	        Log.d(tag, "startup AD name is " + startupAdName);
	        FileInputStream fis = this.openFileInput(startupAdName);
	        byte[] bytes;
	        
	        try {
		        bytes = readStream(fis);
		        
		        if (bytes == null) {
		        	return bitmap;
		        }
	        }
	        catch (Exception e) {
	            Log.e(tag, e.getMessage());
	            return bitmap;
	        }
	        
	        bitmap = SafeBitmap.get(this, bytes, "cloudbrush", "startup_ad_bitmap_opts_samele_size");
	    }
	    else {
	        Log.d(tag, "ad not found");
	    }
	    
	    return bitmap;
    }


    /**
     * Copies the whole stream into memory in 1 KB chunks and closes the input even when a read
     * throws; an empty stream gives a zero-length array.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
		
        try {
            while((len = inStream.read(buffer)) != -1){
                outStream.write(buffer, 0, len);
            }
        } finally {
            inStream.close();
        }
		
        outStream.close();
        return outStream.toByteArray();
    }
    
    private Bitmap getLaunchPic() throws Exception {
        return SafeBitmap.get(this, R.drawable.lauach_screen, "cloudbrush", KEY_BITMAP_OPTS_SAMPLE_SIZE);
    }    
}
