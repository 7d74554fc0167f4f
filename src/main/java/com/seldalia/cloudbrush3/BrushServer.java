/*
 * Abstract client for the calligraphy server, plus static helpers. getInstance reads a saved token
 * from the "cloudbrush" preferences and wraps it in a BrushServerImpl. With no saved token it
 * starts an asynchronous token fetch keyed by a device-derived id and returns null, so callers
 * must handle null. returnBitMap downloads and decodes an image over HTTP. Subclasses implement
 * the character queries, the version check and the startup-ad query.
 */
package com.seldalia.cloudbrush3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public abstract class BrushServer {

	private static final String tag = BrushServer.class.getName();
	
	/**
	 * Builds the id from the device id, the SIM serial and the Android id, turning each missing
	 * value into an empty string. The Android id's hash gives the high 64 bits; the device-id hash
	 * shifted left 32, ORed with the SIM-serial hash, gives the low 64 bits.
	 */
	private static String getMyUUID(Context ctx) {
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice, tmSerial, androidId;
		tmDevice = tm.getDeviceId();
		if (tmDevice == null)
			tmDevice = "";
		tmSerial = tm.getSimSerialNumber();
		if (tmSerial == null)
			tmSerial = "";
		androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null)
			androidId = "";
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();

		if (uniqueId == null || uniqueId.isEmpty())
			uniqueId = Build.SERIAL;
		if (uniqueId == null || uniqueId.isEmpty())
			uniqueId = String.valueOf(System.currentTimeMillis());

		return uniqueId;
	}

	public static void refreshToken(Context ctx) {
		String id = getMyUUID(ctx);
		Log.d(tag, "my uuid is " + id);
		// Runs asynchronously, so no token is available when this method returns.
		new GetTokenAsyncTask(ctx).execute(id);
	}

	public static BrushServer getInstance(Context ctx) {
		BrushServer bs = null;

		SharedPreferences sp = ctx.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
		String token = sp.getString("token", "");
		// With no stored token, this returns null after starting the fetch.
		if (token.isEmpty()) {
			refreshToken(ctx);
		} else {
			Log.d(tag, "create BrushServer with local token");
			bs = BrushServerImpl.getByToken(token);
		}

		return bs;
	}

	public static Bitmap returnBitMap(String url) {
		Log.d(tag, "downloading " + url);
		URL myFileUrl = null;
		Bitmap bitmap = null;

		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null if the data is not a decodable image; an IOException is
			// printed and also leaves the result null.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bitmap;
	}

	public abstract String getToken();
	public abstract BrushInfo[] queryCalligraphyPlain(String cnChar) throws Exception;
	public abstract BrushInfo[] queryCalligraphyJpgPlain(String cnChar) throws Exception;
	public abstract VersionInfo queryNewVersion(int curVersionCode) throws Exception;
	public abstract StartupAd queryStartupAd() throws Exception;
}
