/*
 * Withdraws an account from the values typed on this screen. onClick checks that each field is
 * filled, then startSecession shows a wait dialog, reads the fields on the UI thread and sends
 * them from a background thread as one GET request. That thread parses the XML reply and posts the
 * outcome to hResult. hResult runs on the main thread, closes the wait dialog and shows the
 * result. On success its OK button returns to the login screen.
 */
package com.PelmeRa.UCat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.eSLSUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Withdrawal screen, started from Settings: id, name, password and a reason. Confirm sends them to
 * the member host (secession_ok.asp, the password DES-encrypted as for login_ok.asp); the reply's
 * <server> attribute 0 is "1" on success, otherwise <errmsg> says why.
 */
public class SecessionActivity extends BaseActivity implements OnClickListener {
	private EditText edit_id, edit_name, edit_pwd, edit_cause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secession_layout);
		edit_id = (EditText) findViewById(R.id.edit_id);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		edit_cause = (EditText) findViewById(R.id.edit_cause);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn) {
			finish();
		} else if (v.getId() == R.id.confirm_btn) {
			// Fields are checked in this order: id, name, password, reason; the first empty one
			// shows its toast and nothing is sent. The password is not trimmed, so a password of
			// spaces only passes.
			if (edit_id.getText().toString().trim().length() < 1)
				showToast(getString(R.string.alert36));
			else if (edit_name.getText().toString().trim().length() < 1)
				showToast(getString(R.string.alert35));
			else if (edit_pwd.getText().toString().length() < 1)
				showToast(getString(R.string.alert37));
			else if (edit_cause.getText().toString().trim().length() < 1)
				showToast("退会理由を入力してください。");
			else
				startSecession();
		}
	}

	private void startSecession() {
		eSLSUtil.loadWaitDlg(this, "", getString(R.string.alert49));
		// The values are captured here on the UI thread as finals, so the worker never touches the
		// views.
		final String id = edit_id.getText().toString().trim();
		final String name = edit_name.getText().toString().trim();
		final String pwd = edit_pwd.getText().toString();
		final String cause = edit_cause.getText().toString().trim();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String isOK = null;
				String errmsg = null;
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					// The id, name and reason are URL-encoded as UTF-8; the password goes in as
					// des_encrypt returns it.
					URL url = new URL("https://www.app-host.example/toeic/mobile/member/secession_ok.asp?userid="
							+ URLEncoder.encode(id, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8")
							+ "&passwd=" + eSLSUtil.des_encrypt(pwd) + "&cause=" + URLEncoder.encode(cause, "UTF-8"));
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(10000);
					is = conn.getInputStream();

					XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
					xpp.setInput(is, "utf-8");
					String tag = null;
					// tag holds the element open at the moment and is cleared on every END_TAG, so
					// only text directly inside <errmsg> is kept. The first attribute of <server>
					// is read by position, whatever its name.
					for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
						if (eventType == XmlPullParser.START_TAG) {
							tag = xpp.getName();
							if ("server".equals(tag))
								isOK = xpp.getAttributeValue(0);
						} else if (eventType == XmlPullParser.TEXT && "errmsg".equals(tag)) {
							errmsg = xpp.getText();
						} else if (eventType == XmlPullParser.END_TAG) {
							tag = null;
						}
					}
					// The finally block closes the stream again and ignores any error from that
					// second close.
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception ignored) {
						}
					}
					if (conn != null)
						conn.disconnect();
				}
				// A failed connection or parse leaves isOK null, which gives the generic alert5
				// text. If the reply has server "1" but also an errmsg, the errmsg is still sent
				// and is treated as a failure.
				if (!"1".equals(isOK) && errmsg == null)
					errmsg = getString(R.string.alert5);
				// obj null means success, as hResult expects. The handler was created on the main
				// thread during construction, so the message is handled there.
				hResult.sendMessage(hResult.obtainMessage(0, errmsg));
			}
		}).start();
	}

	// obj: the refusal message, or null when the account was withdrawn
	private Handler hResult = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the dialog opened by startSecession before the worker started.
			eSLSUtil.closeWaitDlg();
			final boolean done = msg.obj == null;
			final AlertdialogStyle style = new AlertdialogStyle(SecessionActivity.this,
					done ? "退会手続きが完了しました。" : msg.obj.toString(), true, false, false);
			style.setPositiveBtn("OK", new OnClickListener() {
				@Override
				public void onClick(View v) {
					style.dismiss();
					if (done) {
						// back to the login screen, closing Home and Settings of the withdrawn account
						Intent intent = new Intent(SecessionActivity.this, LoginActivity.class);
						// If LoginActivity is already in the task, the screens above it are
						// finished rather than stacked under a new login.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
			});
			// The dialog cannot be dismissed with Back, so the success path only goes on through
			// OK.
			style.setCancelable(false);
			style.show();
		}
	};

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
