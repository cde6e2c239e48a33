package org.egret.java.MahjongAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: the host's part under Robolectric. It serves the config server's stand-in (stubs/server/),
 * launches MahjongActivity, runs the services the app starts and allows the permissions it asks for, then
 * hands each line of the game file (-Dgame=FILE, one sendToNative JSON a line) to the app and prints what
 * the app passes to the game. -Dserver=none leaves the config server down.
 */
@RunWith(RobolectricTestRunner.class)
public class MahjongStart {

	/** Serves a folder as the config server, at the address of config.properties. */
	public static HttpServer serve(File root) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static ShadowActivity.PermissionsRequest sAllowed;
	private static Dialog sShown;

	/** One turn of the host: runs started services, allows asked permissions, lets 100 ms pass. */
	@SuppressWarnings("unchecked")
	public static void step(Activity activity) throws Exception {
		Intent service;
		while (null != (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())) {
			if (null == service.getComponent()) {
				continue;
			}
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
			Robolectric.buildService(type, service).create().startCommand(0, 1);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (null != dialog && dialog != sShown && dialog.isShowing()) {
			sShown = dialog;
			boolean isAlert = dialog instanceof AlertDialog;
			CharSequence message = isAlert ? shadowOf((AlertDialog) dialog).getMessage() : "";
			System.out.println("shown: " + dialog.getClass().getSimpleName() + " " + message);
			if (isAlert && String.valueOf(message).contains("权限")) {
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (null != request && request != sAllowed) {
			sAllowed = request;
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
					new int[request.requestedPermissions.length]);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(10);
	}

	/** Host turns until done holds, 10 s of the app's time at most. */
	public static void pumpUntil(Activity activity, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			step(activity);
		}
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		HttpServer server = "none".equals(System.getProperty("server")) ? null : serve(new File("stubs/server"));
		try {
			MahjongActivity activity = Robolectric.buildActivity(MahjongActivity.class).setup().get();
			pumpUntil(activity, () -> null != Constants.gameEngine);
			if (null == Constants.gameEngine) {
				pumpUntil(activity, () -> false);
				System.out.println("the game was not entered");
				return;
			}
			int printed = 0;
			for (String line : Files.readAllLines(new File(System.getProperty("game", "stubs/game.txt")).toPath())) {
				if (line.isBlank()) {
					continue;
				}
				System.out.println("game -> app: " + line);
				Constants.gameEngine.call("sendToNative", line);
				for (int i = 0; i < 30; i++) {
					step(activity);
				}
				for (; printed < EgretGameEngine.messages.size(); printed++) {
					System.out.println("app -> game: " + EgretGameEngine.messages.get(printed));
				}
			}
		} finally {
			if (null != server) {
				server.stop(0);
			}
		}
	}
}
