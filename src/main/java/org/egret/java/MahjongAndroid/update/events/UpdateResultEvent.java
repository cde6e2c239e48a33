package org.egret.java.MahjongAndroid.update.events;

/** The config names the game to enter. */
public class UpdateResultEvent {
	public final String gameId;
	public final String cordUrl;
	public final String updateUrl;

	public UpdateResultEvent(String gameId, String cordUrl, String updateUrl) {
		this.gameId = gameId;
		this.cordUrl = cordUrl;
		this.updateUrl = updateUrl;
	}
}
