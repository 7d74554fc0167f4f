/*
 * Checks the server for a newer app version on a background thread, then reacts on the UI thread.
 * doInBackground calls queryNewVersion with the installed version code and records any failure in
 * isError. onPostExecute then either reports the error, or stores today's date as the last check
 * day and shows an update dialog through UpdateManager when a newer version exists. Silent mode
 * suppresses the "no update" toasts.
 */
package com.seldalia.cloudbrush3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.szy.update.UpdateManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckNewVersionAsyncTask extends AsyncTask<String, Integer, VersionInfo> {

	private static final String tag = CheckNewVersionAsyncTask.class.getName();

	private Context ctx = null;
	private BrushServer bs = null;
	
	private int curVersionCode = 0;
	private boolean isSilence = false;
	
	/**
	 * Set on the background thread and read in onPostExecute; AsyncTask makes the write visible
	 * there.
	 */
	private boolean isError = false;
	
	public CheckNewVersionAsyncTask(Context ctx, BrushServer bs, boolean isSilence) {
		this.ctx = ctx;
		this.bs = bs;
		this.isSilence = isSilence;
		
		// Read once at construction; stays 0 if the package lookup fails.
		this.curVersionCode = getVersionCode(ctx);
		Log.d(tag, "current version is " + curVersionCode);
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected VersionInfo doInBackground(String... params) {
		VersionInfo latestVersion = null;
		
		try {
			latestVersion = bs.queryNewVersion(curVersionCode);
		} catch (Exception e) {
			Log.e(tag, "version check failed", e);
			latestVersion = null;
			isError = true;
		}

		return latestVersion;
	}

	@Override
	protected void onProgressUpdate(Integer... progresses) {

	}

	@Override
	protected void onPostExecute(VersionInfo newVersion) {
		if (isError) {
			Log.d(tag, "some thing error when checking new verison");
			// A failed check shows the same "no update" message as a successful check that finds
			// nothing.
			if (! isSilence) Toast.makeText(this.ctx, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		} else {	
			// The day is stored as a yyyyMMdd integer, so later days compare greater. It is saved
			// only after a successful check, so a failure keeps the previous day.
			int curDay = Integer.valueOf((new SimpleDateFormat("yyyyMMdd")).format(new Date()));
			SharedPreferences sp = ctx.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = sp.edit();
			e.putInt("last_check_new_version_day", curDay);
			e.commit();
			
			if (newVersion == null) {
				if (! isSilence) Toast.makeText(this.ctx, R.string.soft_update_no, Toast.LENGTH_LONG).show();
				Log.d(tag, "no new verison");
			} else {
				// A non-null result means the server reported a positive version code;
				// UpdateManager presents the dialog for it.
				UpdateManager um = new UpdateManager(this.ctx, newVersion);
				um.showNoticeDialog();
			}
		}
	}

	@Override
	protected void onCancelled() {

	}
	
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					"com.seldalia.cloudbrush3", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
