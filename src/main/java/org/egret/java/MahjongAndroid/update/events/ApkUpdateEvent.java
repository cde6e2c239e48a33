package org.egret.java.MahjongAndroid.update.events;

/** The config names a newer app version. */
public class ApkUpdateEvent {
	public final String version;
	public final String newVersion;
	public final String downUrl;

	public ApkUpdateEvent(String version, String newVersion, String downUrl) {
		this.version = version;
		this.newVersion = newVersion;
		this.downUrl = downUrl;
	}
}
