// Stand-in for the Egret runtime, the game engine that runs the HTML5 game, which can't be had here. It
// keeps the options and the loading view, makes the engine view, logs each call and keeps every message
// the app passes to the game; call() is the game's side of egret.ExternalInterface.call.
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretGameEngine {

	private static final String TAG = "EgretGameEngine";

	/** Every message that the app passed to the game, in order, of all engines. */
	public static final List<String> messages = new ArrayList<>();

	private final Map<String, Object> mInterfaces = new HashMap<>();
	private HashMap<String, Object> mOptions;
	private View mLoadingView;
	private FrameLayout mView;

	public void game_engine_set_options(HashMap<String, Object> options) {
		Log.i(TAG, "game_engine_set_options " + options);
		mOptions = options;
	}

	public void game_engine_set_loading_view(View loadingView) {
		Log.i(TAG, "game_engine_set_loading_view " + loadingView.getClass().getSimpleName());
		mLoadingView = loadingView;
	}

	/** Registers an object whose callback(String) gets the game's calls under this name. */
	public void setRuntimeInterface(String name, Object runtimeInterface) {
		Log.i(TAG, "setRuntimeInterface " + name);
		mInterfaces.put(name, runtimeInterface);
	}

	/** Makes the engine view: the loading view until the game draws. */
	public void game_engine_init(Context context) {
		Log.i(TAG, "game_engine_init gameId=" + mOptions.get("egret.runtime.gameId"));
		mView = new FrameLayout(context);
		if (null != mLoadingView) {
			mView.addView(mLoadingView);
		}
	}

	public View game_engine_get_view() {
		return mView;
	}

	public void game_engine_onPause() {
		Log.i(TAG, "game_engine_onPause");
	}

	public void game_engine_onResume() {
		Log.i(TAG, "game_engine_onResume");
	}

	public void game_engine_onStop() {
		Log.i(TAG, "game_engine_onStop");
	}

	/** The app's message to the game, through the game's interface of that name. */
	public void callEgretInterface(String name, String message) {
		Log.i(TAG, "callEgretInterface " + name + " " + message);
		messages.add(message);
	}

	/** The game calls the app through the runtime interface registered under the name. */
	public void call(String name, String message) throws Exception {
		Object runtimeInterface = mInterfaces.get(name);
		Method callback = runtimeInterface.getClass().getMethod("callback", String.class);
		callback.setAccessible(true);
		callback.invoke(runtimeInterface, message);
	}
}
