package org.egret.java.MahjongAndroid.update.events;

public class GetRemoteConfigFailEvent {
	/** true the first time: the fetch is to be tried again. */
	public final boolean isReTry;

	public GetRemoteConfigFailEvent(boolean isReTry) {
		this.isReTry = isReTry;
	}
}
