/*
 * Runs a calligraphy query for one word on a background thread and hands the BrushInfo array to a
 * QueryResultHolder on the UI thread. QUERY_TYPE_SVG selects the plain query; any other type
 * selects the JPG query.
 */
package com.seldalia.cloudbrush3;

import android.os.AsyncTask;
import android.util.Log;

public class QueryBrushTask extends AsyncTask <String, Integer, BrushInfo[]> {
	private static final String tag = QueryBrushTask.class.getName();
	BrushServer bs = null;
	String qryWord = null;
	public static final int QUERY_TYPE_SVG = 1;
	public static final int QUERY_TYPE_JPG = 2;
	int queryType;
	QueryResultHolder hodler = null;
		
	public QueryBrushTask(BrushServer bs, String qryWord, int queryType, QueryResultHolder hodler) {
        this.bs = bs;
        this.qryWord = qryWord;
        this.queryType = queryType;
        this.hodler = hodler;
    }
	
	@Override 
	protected void onPreExecute() {
	}
	
	@Override
	protected BrushInfo[] doInBackground(String... params) {
		BrushInfo[] bis = null;

		// Up to three attempts. The first call that returns without throwing ends the loop even if
		// it returned null, and three failures pass null to the holder.
		for (int i = 0; i < 3; i++) {
			try {
				if (queryType == QUERY_TYPE_SVG) {
					bis = bs.queryCalligraphyPlain(qryWord);
				} else {
					bis = bs.queryCalligraphyJpgPlain(qryWord);
				}
				break;
			} catch (Exception e) {
				Log.d(tag, String.valueOf(e.getMessage()));
			}
		}
		return bis;
	}
	
	@Override  
	protected void onProgressUpdate(Integer... progresses) {
	}
	
	@Override 
	protected void onPostExecute(BrushInfo[] result) { 
		hodler.set(result);
	}
	
	@Override
	protected void onCancelled() {
	}
}
