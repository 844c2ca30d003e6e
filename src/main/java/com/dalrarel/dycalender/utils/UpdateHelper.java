/*
 * Runs the update check off the main thread: it fetches the JSON and compares its versionCode with
 * the installed one. Only when the server's is higher does it post an offer dialog. Accepting
 * starts a second worker that downloads into the app's external files folder under a progress
 * dialog, then posts back either the installer launch or a failure dialog. All UI work goes
 * through mainHandler, and all network work stays on the two worker threads.
 */
package com.dalrarel.dycalender.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrarel.dycalender.BuildConfig;
import com.dalrarel.dycalender.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server, at BuildConfig.UPDATE_URL, for its description of the newest version:
 * {"versionCode": …, "versionName": …, "message": …, "apkUrl": …}, apkUrl taken relative to
 * that address. A newer version is offered, downloaded and handed to the package installer. A
 * server that can't be reached, or no newer version, shows nothing.
 */
public class UpdateHelper {
	private static final String TAG = "UpdateHelper";

	/**
	 * Milliseconds, applied to connecting and to reading alike.
	 */
	private static final int TIMEOUT = 10000;

	private final Context context;

	/**
	 * Bound to the main looper so worker threads can hand dialog work to the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public UpdateHelper(Context context) {
		this.context = context;
	}

	public void startCheckUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(BuildConfig.UPDATE_URL);
					// Any failure here throws into the catch below and shows nothing: an
					// unreachable server, a non-200 answer, malformed JSON, or a missing
					// versionCode or apkUrl.
					final JSONObject info = new JSONObject(new String(read(url), "UTF-8"));
					int installed = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
					// An equal versionCode counts as up to date.
					if (info.getInt("versionCode") <= installed) {
						return;
					}
					// Resolves apkUrl against the update address like a relative link, so a bare
					// file name replaces the last path segment.
					final URL apk = new URL(url, info.getString("apkUrl"));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// optString gives "" when message is absent, so unlike the keys read
							// above, a missing message still shows the dialog.
							showUpdateDialog(info.optString("message"), apk);
						}
					});
				} catch (Exception e) {
					Log.d(TAG, "no update: " + e);
				}
			}
		}).start();
	}

	private void showUpdateDialog(String message, final URL apk) {
		View view = LayoutInflater.from(context).inflate(R.layout.update, null);
		((TextView) view.findViewById(R.id.update_msg)).setText(message);
		new AlertDialog.Builder(context)
				.setTitle(R.string.version_update_prompt_title)
				.setView(view)
				.setPositiveButton(R.string.version_update_prompt_button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								download(apk);
							}
						})
				.setNegativeButton(R.string.version_update_prompt_button_cancel, null)
				.show();
	}

	private void download(final URL apk) {
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setTitle(R.string.version_download_prompt_title);
		// Not cancelable, so the dialog stays until the worker posts its result and dismisses it.
		progress.setCancelable(false);
		progress.show();
		// Named after the last segment of the APK's path, and an existing file of that name is
		// overwritten.
		final File file = new File(context.getExternalFilesDir(null),
				new File(apk.getPath()).getName());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					OutputStream os = new FileOutputStream(file);
					try {
						os.write(read(apk));
					} finally {
						os.close();
					}
					ok = true;
				} catch (Exception e) {
					Log.w(TAG, "download failed", e);
				}
				final boolean done = ok;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (done) {
							install(file);
						} else {
							new AlertDialog.Builder(context)
									.setTitle(R.string.download_failed_title)
									.setMessage(R.string.download_failed_content)
									.setPositiveButton(android.R.string.ok, null)
									.show();
						}
					}
				});
			}
		}).start();
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// Needed when the context is not an Activity, because starting an activity from another
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The whole body of a GET; an answer other than 200 throws. */
	private static byte[] read(URL url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			// With a non-empty buffer, read never returns 0, so the loop stops only at end of
			// stream (-1).
			while ((length = is.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			is.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
