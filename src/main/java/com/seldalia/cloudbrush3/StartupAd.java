/*
 * Immutable description of a startup ad: an AdType of none, show or skip, a local file name, a URL
 * and an optional click URL. getNoAdInstance returns the none case with all strings null, and the
 * three-argument constructor leaves clickUrl null.
 */
package com.seldalia.cloudbrush3;

public class StartupAd {
	private AdType type;
	private String adFileName;
	private String url;
	private String clickUrl;

	public static StartupAd getNoAdInstance() {
		return new StartupAd(AdType.AD_TYPE_NO, null, null);
	}

	public enum AdType {
		AD_TYPE_NO, AD_TYPE_SHOW, AD_TYPE_SKIP
	};

	public StartupAd(AdType type, String adFileName, String url) {
		this.type = type;
		this.adFileName = adFileName;
		this.url = url;
		this.clickUrl = null;
	}

	public StartupAd(AdType type, String adFileName, String url, String clickUrl) {
		this.type = type;
		this.adFileName = adFileName;
		this.url = url;
		this.clickUrl = clickUrl;
	}

	public AdType getType() {
		return type;
	}

	public String getAdFileName() {
		return adFileName;
	}

	public String getUrl() {
		return url;
	}

	public String getClickUrl() {
		return clickUrl;
	}
}
