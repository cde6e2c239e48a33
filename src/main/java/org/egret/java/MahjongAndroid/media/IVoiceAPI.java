package org.egret.java.MahjongAndroid.media;

import android.content.Context;

import org.json.JSONObject;

/** Voice chat: recordings go to the game as base64, and the game's recordings are played. */
public interface IVoiceAPI {

	void initApi(Context context);

	void recordInit(JSONObject data);

	void recordStart();

	void recordStop();

	void recordPlay(String voiceBase64);

	void recordPlayStop();

	void destroy();
}
