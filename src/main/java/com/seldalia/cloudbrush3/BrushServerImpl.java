/*
 * Talks to the calligraphy server with HTTP GET and turns the JSON replies into BrushInfo,
 * VersionInfo and StartupAd objects. An instance holds a token, either given directly or fetched
 * by getByUuid, and every query sends it as tokenId. Each reply must carry retCode 0 and a data
 * member, otherwise the query throws. The character queries pass the character through the native
 * encode method before URL-encoding it. httpGet is the shared transport and returns the whole
 * response body as text.
 */
package com.seldalia.cloudbrush3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrushServerImpl extends BrushServer {
    static {
        // The native encode method below throws UnsatisfiedLinkError unless this library is
        // loaded; the static block loads it once, when the class is initialised.
        System.loadLibrary("hello-jni");
    }
    
	private static final String tag = BrushServerImpl.class.getName();

	private String token = null;
	
	public BrushServerImpl() {
		
	}
	
	public static BrushServer getByToken(String token) {
		BrushServerImpl bs = new BrushServerImpl();
		bs.token = token;
		return bs;
	}
	
	public static BrushServer getByUuid(Context ctx, String uuid) throws Exception{
		
		Log.d(tag, "uuid is " + uuid);
		
		BrushServerImpl bs = new BrushServerImpl();
		bs.token = getToken(ctx, uuid);
		return bs;
	}
	
	/**
	 * Sends the installed version name (defaulting to "1.0" if the lookup fails) and the uuid,
	 * then returns data.tokenId from a successful reply.
	 */
	private static String getToken(Context ctx, String uuid) throws Exception{
		String curVersionName = "1.0";
		try {
			curVersionName = ctx.getPackageManager().getPackageInfo("com.seldalia.cloudbrush3", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
				
		String token = "";
		String result = httpGet(BrushServerConfig.baseUrl + BrushServerConfig.getTokenMethod + 
				"&curVersion=" + curVersionName + 
				"&uuid=" + uuid);
		JSONObject jo = new JSONObject(result);
		if (!jo.has("retCode") || jo.getInt("retCode") != 0) {
			throw new Exception("no retCode or retCode is not 0 in json result");
		}
		
		if (!jo.has("data")) {
			throw new Exception("no data in json result");
		}
	
		JSONObject dataJo = jo.getJSONObject("data");
		if (dataJo != null) {
			token = dataJo.getString("tokenId");
		}
		
		Log.d(tag, "token received");
		
		return token;
	}

	@Override
	public String getToken() {
		return token;
	}
	
	/**
	 * Returns one BrushInfo per inner array of data, using the array position as the font type.
	 * Each element becomes an SVG entry of type 1, with a PNG thumbnail built from its url field.
	 */
	public BrushInfo[] queryCalligraphyPlain(String cnChar) throws Exception {
		// getBytes and new String both use the platform default charset (UTF-8 on Android); the
		// result is then URL-encoded as UTF-8.
		String cnChar1 = new String(encode(cnChar.getBytes()));
		Log.d(tag, cnChar1);
		String result = httpGet(BrushServerConfig.baseUrl + BrushServerConfig.queryCalligraphyPlainMethod + 
				"&tokenId=" + token + "&cnChar=" + URLEncoder.encode(cnChar1, "utf8"));
		Log.d(tag, result);
		JSONObject rootObj = new JSONObject(result);
		if (!rootObj.has("retCode") || rootObj.getInt("retCode") != 0) {
			throw new Exception("no retCode or retCode is not 0 in json result");
		}
		
		if (!rootObj.has("data")) {
			throw new Exception("no data in json result");
		}
			
		JSONArray array = rootObj.getJSONArray("data");
		
		BrushInfo[] bis = new BrushInfo[array.length()];
		for (int i = 0; i < array.length(); i++) {
			JSONArray biJson = array.getJSONArray(i);
			BrushInfo bi = new BrushInfo(i);
			bis[i] = bi;
			for (int j = 0; j < biJson.length(); j++) {
				JSONObject sbiJson = biJson.getJSONObject(j);
 				SingleBrushInfo sbi = new SingleBrushInfo();
				sbi.setType((short) 1);
				String value = sbiJson.getString("author");
				// org.json getString throws when a key is missing, so a record without author or
				// url aborts the whole query.
				if (value != null) sbi.setAuthor(value);
				value = sbiJson.getString("url");
				
				if (value != null) {
					// For example, url "ab12" gives the thumbnail .../png/ab12.png and the full
					// image .../svg/ab12.svg.
					sbi.setBreviaryUrl("http://api.example/png/" + value + ".png");
					sbi.setUrl("http://api.example/svg/" + value + ".svg");
				}
				
				bi.add(sbi);
			}
		}
		
		return bis;
	}
	
	
	/**
	 * Same shape as queryCalligraphyPlain, but each entry is a JPG of type 2. Its path comes from
	 * the numeric srcId via getJpgName, with thumbnails under /jpgt/ and full images under /jpg/.
	 */
	public BrushInfo[] queryCalligraphyJpgPlain(String cnChar) throws Exception {
		String cnChar1 = new String(encode(cnChar.getBytes()));
		String result = httpGet(BrushServerConfig.baseUrl + BrushServerConfig.queryCalligraphyJpgPlainMethod + 
				"&tokenId=" + token + "&cnChar=" + URLEncoder.encode(cnChar1, "utf8"));
		JSONObject rootObj = new JSONObject(result);
		if (!rootObj.has("retCode") || rootObj.getInt("retCode") != 0) {
			throw new Exception("no retCode or retCode is not 0 in json result");
		}
		
		if (!rootObj.has("data")) {
			throw new Exception("no data in json result");
		}
		
		JSONArray array = rootObj.getJSONArray("data");
		
		BrushInfo[] bis = new BrushInfo[array.length()];
		for (int i = 0; i < array.length(); i++) {
			JSONArray biJson = array.getJSONArray(i);
			BrushInfo bi = new BrushInfo(i);
			bis[i] = bi;
			for (int j = 0; j < biJson.length(); j++) {
				JSONObject sbiJson = biJson.getJSONObject(j);
				SingleBrushInfo sbi = new SingleBrushInfo();
				sbi.setType((short) 2);
				String value = sbiJson.getString("author");
				if (value != null) sbi.setAuthor(value);
				value = sbiJson.getString("srcId"); 
				if (value != null) {
					// Integer.valueOf throws NumberFormatException for a non-numeric srcId, and
					// that exception propagates out of the query.
					value = getJpgName(Integer.valueOf(value));
					sbi.setBreviaryUrl(BrushServerConfig.baseUrl + "/jpgt/" + value + ".jpg");
					sbi.setUrl(BrushServerConfig.baseUrl + "/jpg/" + value + ".jpg");
				}
				bi.add(sbi);
			}
		}
		
		return bis;
	}
	
	/**
	 * Returns null when the server reports a versionCode of 0 or below; otherwise builds a
	 * VersionInfo from the file name, version name and download URL.
	 */
	public VersionInfo queryNewVersion(int curVersionCode)throws Exception
	{
		VersionInfo latestVersion=null;
		String result = httpGet(BrushServerConfig.baseVersionAndAdUrl + BrushServerConfig.queryNewVersionMethod + 
				"&tokenId=" + token + "&curVersion=" + curVersionCode);
		JSONObject jo = new JSONObject(result);
		if (!jo.has("retCode") || jo.getInt("retCode") != 0) {
			throw new Exception("no retCode or retCode is not 0 in json result");
		}
		
		if (!jo.has("data")) {
			throw new Exception("no data in json result");
		}
		
		JSONObject dataJo = jo.getJSONObject("data");
		if (dataJo != null) 
		{
			int versionCode = dataJo.getInt("versionCode");
			if(versionCode>0)
			{
				String fileName = dataJo.getString("fileName");
				String versionName = dataJo.getString("versionName");
				String downloadUrl = dataJo.getString("downloadUrl");
				latestVersion = new VersionInfo(versionCode,fileName,versionName,downloadUrl);
			}
		}		
		return latestVersion;
	}
	
	public StartupAd queryStartupAd() throws Exception
	{
		StartupAd ad = null;
		String result = httpGet(BrushServerConfig.baseVersionAndAdUrl + BrushServerConfig.queryStartupAdMethod + 
				"&tokenId=" + token);
		JSONObject jo = new JSONObject(result);
		if (!jo.has("retCode") || jo.getInt("retCode") != 0) {
			throw new Exception("no retCode or retCode is not 0 in json result");
		}
		
		if (!jo.has("data")) {
			throw new Exception("no data in json result");
		}
		
		JSONObject dataJo = jo.getJSONObject("data");
		if (dataJo != null) 
		{
			int ordinal = dataJo.getInt("adType");
			
			// adType is used as an ordinal into StartupAd.AdType; a value outside the enum's range
			// throws ArrayIndexOutOfBoundsException.
			StartupAd.AdType type = StartupAd.AdType.values()[ordinal];
			if(type == StartupAd.AdType.AD_TYPE_NO)
			{
				ad = StartupAd.getNoAdInstance();
			}
			else if(type == StartupAd.AdType.AD_TYPE_SHOW)
			{
				String url = dataJo.getString("url");
				String adFileName = dataJo.getString("adFileName");
				if(url != null&&adFileName != null)
				{
					ad = new StartupAd(type,adFileName,url);
				}
			}
			else if(type == StartupAd.AdType.AD_TYPE_SKIP)
			{
				String url = dataJo.getString("url");
				String adFileName = dataJo.getString("adFileName");
				String clickUrl = dataJo.getString("clickUrl");
				if(url != null&&adFileName != null&&clickUrl != null)
				{
					ad = new StartupAd(type,adFileName,url,clickUrl);
				}
			}
			
		}		
		// Stays null when the type matches none of the three branches.
		return ad;
	}
	
	/**
	 * Native transform of the character's bytes, implemented in the hello-jni library; its output
	 * format is defined there.
	 */
	public native byte[] encode(byte[] codes);

	
	/**
	 * Splits srcId into a directory part and a file part, each written in base 36, with 36*36 =
	 * 1296 files per directory. For example, srcId 1300 gives 1300/1296 = 1 and 1300%1296 = 4, so
	 * the name is "1/4".
	 */
	private String getJpgName(int srcId) {
		int maxFileCount = 36*36;
		return num2String(srcId / maxFileCount) + "/" + num2String(srcId % maxFileCount);
	}

	/**
	 * Writes the number in base 36 with digits 0-9 then a-z, most significant digit first. For
	 * example, 75 gives 75%36 = 3, then 75/36 = 2, so "23". Zero or a negative number gives "0".
	 */
	private static String num2String(int num) {
		int numTemp = num;
		String num2String = "0123456789abcdefghijklmnopqrstuvwxyz";
		int mode = num2String.length();
		String result = "";
		while (numTemp > 0) {
			int index = numTemp % mode;
			numTemp /= mode;
			result = num2String.substring(index, index + 1) + result;
		}

		if (result.isEmpty()) {
			result = "0";
		}

		return result;
	}

	public static String httpGet(String strUrl) throws Exception {
		Log.d(tag, "connect to : " + strUrl);
		
		HttpURLConnection conn = null;
		StringBuffer result = new StringBuffer();
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set; reads use the connection's default.
			conn.setConnectTimeout(6000);
			conn.setRequestMethod("GET");
			conn.connect();
			InputStream in = new BufferedInputStream(conn.getInputStream());
			// Decodes the body as UTF-8 whatever the response declares, reading 512 chars at a
			// time until read returns -1 at end of stream.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			char[] buf = new char[512];
			while (true) {
				int num = reader.read(buf, 0, buf.length);
				if (num <= 0)
					break;
				result.append(new String(buf, 0, num));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Disconnects whether the read succeeded or threw.
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		String strResult = result.toString();
		Log.d(tag, strResult);

		return strResult;
	}

}
