/*
 * Runs voice chat through one record file and one play file in the app's cache directory. initApi
 * sets those files and must run before any other call. recordStop reads the AMR recording back and
 * sends it to the game as base64 with its length. recordPlay decodes the game's base64 into the
 * play file and plays it. Every answer goes through send to the engine's sendToJs interface, so
 * Constants.gameEngine must be set. At most one recorder and one player exist, because each start
 * releases the one before it.
 */
package org.egret.java.MahjongAndroid.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import org.egret.java.MahjongAndroid.Constants;
import org.egret.java.MahjongAndroid.utils.Base64;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records with MediaRecorder and plays with MediaPlayer. Each command answers the game with its cmd
 * and a code: 0 done, -1 failed.
 */
public class VoiceChatApi implements IVoiceAPI {

	private static final String TAG = "VoiceChatApi";

	private static VoiceChatApi sInstance;

	private Context mContext;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private File mRecordFile;
	private File mPlayFile;
	/**
	 * Wall-clock time of the last start that succeeded; voiceTime is measured from it.
	 */
	private long mRecordStartTime;

	public static synchronized VoiceChatApi getInstance() {
		if (null == sInstance) {
			sInstance = new VoiceChatApi();
		}
		return sInstance;
	}

	@Override
	public void initApi(Context context) {
		mContext = context;
		mRecordFile = new File(context.getCacheDir(), "voice_record.amr");
		mPlayFile = new File(context.getCacheDir(), "voice_play.amr");
	}

	/** Answers whether the app may record (code 0) or not (-1). */
	@Override
	public void recordInit(JSONObject data) {
		// Checks with this process's own pid and uid, so the answer reflects this app's grant.
		boolean allowed = mContext.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid())
				== PackageManager.PERMISSION_GRANTED;
		send("recordInit", allowed ? 0 : -1, null);
	}

	@Override
	public void recordStart() {
		// An unfinished recorder is released and the old file deleted, so a stale recording can't
		// be read back later.
		releaseRecorder();
		mRecordFile.delete();
		try {
			mRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, format, encoder, file, prepare, start. Calls
			// made out of order throw.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mRecordFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
			mRecordStartTime = System.currentTimeMillis();
			send("recordStart", 0, null);
		} catch (Exception e) {
			Log.e(TAG, "recordStart", e);
			// Dropping the half-built recorder makes a later recordStop answer -1.
			releaseRecorder();
			send("recordStart", -1, null);
		}
	}

	/** Passes the recording to the game: voiceBase64 and voiceTime, its length in ms. */
	@Override
	public void recordStop() {
		if (null == mRecorder) {
			send("recordStop", -1, null);
			return;
		}
		// Measured before stop. For example, a start at 1000 and a stop at 3500 give a voiceTime
		// of 2500.
		long time = System.currentTimeMillis() - mRecordStartTime;
		try {
			// stop throws when no audio was captured, as when it comes right after start. The
			// catch then answers -1.
			mRecorder.stop();
			byte[] voice = read(mRecordFile);
			if (0 == voice.length) {
				throw new IllegalStateException("nothing recorded");
			}
			JSONObject data = new JSONObject();
			data.put("voiceBase64", Base64.encode(voice));
			data.put("voiceTime", time);
			send("recordStop", 0, data);
		} catch (Exception e) {
			Log.e(TAG, "recordStop", e);
			send("recordStop", -1, null);
		} finally {
			// The recorder is released on every path, so each stop ends the session.
			releaseRecorder();
		}
	}

	/** Plays a recording; the game hears (code 0) when it ends. */
	@Override
	public void recordPlay(String voiceBase64) {
		// Any sound still playing is cut off, and no completion answer is sent for it.
		releasePlayer();
		try {
			// Bad base64 throws here; the catch below answers -1.
			try (OutputStream out = new FileOutputStream(mPlayFile)) {
				out.write(android.util.Base64.decode(voiceBase64, android.util.Base64.DEFAULT));
			}
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(mPlayFile.getAbsolutePath());
			// The player is released before answering, so code 0 arrives only once the sound has
			// ended.
			mPlayer.setOnCompletionListener(player -> {
				releasePlayer();
				send("recordPlay", 0, null);
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "recordPlay", e);
			releasePlayer();
			send("recordPlay", -1, null);
		}
	}

	@Override
	public void recordPlayStop() {
		// Answers 0 even when nothing was playing.
		releasePlayer();
		send("recordPlayStop", 0, null);
	}

	@Override
	public void destroy() {
		releaseRecorder();
		releasePlayer();
	}

	private void releaseRecorder() {
		if (null != mRecorder) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void releasePlayer() {
		if (null != mPlayer) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private static byte[] read(File file) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}

	/**
	 * Failures to build or send the message are only logged, so no command throws back to its
	 * caller.
	 */
	private static void send(String cmd, int code, JSONObject data) {
		try {
			JSONObject msg = new JSONObject();
			msg.put("cmd", cmd);
			msg.put("code", code);
			// data is always an object, left empty when none is given.
			msg.put("data", null != data ? data : new JSONObject());
			Constants.gameEngine.callEgretInterface("sendToJs", msg.toString());
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
}
