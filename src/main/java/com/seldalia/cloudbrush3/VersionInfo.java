/*
 * Immutable holder of a version code, version name, file name and download URL, fixed in the
 * constructor and only read through getters.
 */
package com.seldalia.cloudbrush3;

public class VersionInfo {
	private int versionCode;
	private String fileName;
	private String versionName;
	private String downloadUrl;
	
	public VersionInfo(int versionCode, String fileName, String versionName, String downloadUrl) {
		this.versionCode = versionCode;
		this.fileName = fileName;
		this.versionName = versionName;
		this.downloadUrl = downloadUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getFileName() {
		return fileName;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
