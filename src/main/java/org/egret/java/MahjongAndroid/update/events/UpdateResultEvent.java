package org.egret.java.MahjongAndroid.update.events;

/** The config names the game to enter. */
public class UpdateResultEvent {
	public final String gameId;
	public final String codeUrl;
	public final String updateUrl;

	public UpdateResultEvent(String gameId, String codeUrl, String updateUrl) {
		this.gameId = gameId;
		this.codeUrl = codeUrl;
		this.updateUrl = updateUrl;
	}
}
