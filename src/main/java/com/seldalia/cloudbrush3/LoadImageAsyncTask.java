/*
 * Downloads one bitmap off the UI thread through BrushServer.returnBitMap and puts it into an
 * ImageView, trying up to three times until a result is non-null. A direct url, when given, takes
 * priority over the SingleBrushInfo's breviary URL, and a SingleBrushInfo also keeps the bitmap.
 */
package com.seldalia.cloudbrush3;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class LoadImageAsyncTask extends AsyncTask<String, Integer, Bitmap>{
	private final static String tag = LoadImageAsyncTask.class.getName();
	private String url = null;
	private ImageView iv = null;
	private SingleBrushInfo sbi = null;
		
	public LoadImageAsyncTask(String url, ImageView iv ) {
        this.url = url;
        this.iv = iv;
    }
	
	public LoadImageAsyncTask(SingleBrushInfo sbi, ImageView iv ) {
        this.sbi = sbi;
        this.iv = iv;
    }
	
	@Override 
	protected void onPreExecute() { 
	}
	
	@Override 
	protected Bitmap doInBackground(String... params) {
		Bitmap bm = null;
		int i = 0;
		
		while (i < 3) {
			if (url != null) {
				bm = BrushServer.returnBitMap(url);	
			}
			else {
				bm = BrushServer.returnBitMap(sbi.getBreviaryUrl());	
			}
			
			if (bm != null) {
				break;
			}
			
			i++;
		}
		
		return bm;
	}
	
	@Override  
	protected void onProgressUpdate(Integer... progresses) {
	}
	
	@Override 
	protected void onPostExecute(Bitmap bm) { 
		// Runs even after three failed tries, and then sets the view to null.
		iv.setImageBitmap(bm);
		
		if (sbi != null) {
			sbi.setBm(bm);
		}
	}
	
	@Override
	protected void onCancelled() {
	}
}
