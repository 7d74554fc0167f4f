/*
 * Holds the server base addresses, a retry count, and the query paths that BrushServerImpl appends
 * to a base address. Each path already carries its action parameter, so callers add further
 * parameters starting with "&".
 */
package com.seldalia.cloudbrush3;

public class BrushServerConfig {

	public final static String baseUrl = "http://api.example";
	
	public final static String baseVersionAndAdUrl = "http://update.example";
	public final static int maxTryTimes = 3;

	
	public final static String getTokenMethod = "/class/action.php?action=getToken&appId=3";
	public final static String queryCalligraphyPlainMethod = "/class/action.php?action=queryShufaSvg";
	public final static String queryCalligraphyJpgPlainMethod = "/class/action.php?action=queryShufaJpg";
	public final static String queryNewVersionMethod = "/class/action.php?action=queryNewVersionMethod";
	public final static String queryStartupAdMethod = "/class/action.php?action=queryStartupAdMethod";
}
