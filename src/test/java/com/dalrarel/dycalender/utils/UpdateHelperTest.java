/*
 * Runs a local HTTP server on the port of BuildConfig.UPDATE_URL, mapping each request path onto
 * files under stubs/update-server. Each test starts CalendarActivity and follows its update check
 * through the offer, the download, and then the installer or the failure dialog. The helpers poll
 * the main looper, because the check and the download finish on worker threads and only post their
 * dialogs and intents there.
 */
package com.dalrarel.dycalender.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalrarel.dycalender.BuildConfig;
import com.dalrarel.dycalender.CalendarActivity;
import com.dalrarel.dycalender.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Supplier;

/** The update check at start, against the stand-in's files served on the configured port. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
	private static final File STUB = new File("stubs/update-server");

	private HttpServer server;

	/**
	 * Read on the server's thread, so volatile makes the test thread's write visible there.
	 */
	private volatile boolean apkMissing;

	private CalendarActivity activity;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(BuildConfig.UPDATE_URL).getPort()), 0);
		server.createContext("/", exchange -> {
			File file = new File(STUB, exchange.getRequestURI().getPath());
			// Missing files, and any .apk while apkMissing is set, answer 404, which read turns
			// into a failed download.
			if (!file.isFile() || (apkMissing && file.getName().endsWith(".apk"))) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Up to 100 rounds of 50 ms, about five seconds. Each round runs posted main-thread work, then
	 * returns the first non-null value.
	 */
	private static <T> T await(Supplier<T> what) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = what.get();
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private static Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so a finished progress dialog is skipped.
		return d != null && d.isShowing() ? d : null;
	}

	private AlertDialog startAndAcceptTheOffer() throws Exception {
		activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		// The offer appears only after the worker posts it, hence the wait.
		AlertDialog offer = (AlertDialog) await(UpdateHelperTest::latestDialog);
		assertEquals(activity.getString(R.string.version_update_prompt_title),
				shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return offer;
	}

	@Test
	public void offersTheNewerVersionDownloadsItAndStartsTheInstaller() throws Exception {
		AlertDialog offer = startAndAcceptTheOffer();
		String message = new org.json.JSONObject(new String(Files.readAllBytes(
				new File(STUB, "update.json").toPath()), "UTF-8")).getString("message");
		assertEquals(message, ((TextView) offer.findViewById(R.id.update_msg)).getText().toString());

		Intent install = await(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's file URI points at the downloaded copy, which must match the served APK
		// byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(STUB, "dycalender.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aFailedDownloadShowsTheFailureDialog() throws Exception {
		apkMissing = true;
		AlertDialog offer = startAndAcceptTheOffer();
		Dialog failure = await(() -> {
			Dialog d = latestDialog();
			// ProgressDialog extends AlertDialog, so both it and the offer are excluded to reach
			// the failure dialog.
			return d instanceof AlertDialog && d != offer
					&& !(d instanceof android.app.ProgressDialog) ? d : null;
		});
		assertEquals(activity.getString(R.string.download_failed_title),
				shadowOf((AlertDialog) failure).getTitle().toString());
		assertEquals(activity.getString(R.string.download_failed_content),
				((TextView) failure.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void anUnreachableServerShowsNothing() throws Exception {
		server.stop(0);
		activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		// Twenty rounds of 50 ms give the failed connection time to end without posting anything.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(null, latestDialog());
	}
}
