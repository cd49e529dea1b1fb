/*
 * Screen that sends a three-part serial number to a server, either for a book check (type 0) or
 * for a renewal that also needs a site, user ID and password (any other type). init lays out the
 * form for the type read from the launching intent. The OK button runs checkInputDate, which
 * validates the fields and checks the network before startCert sends a GET request on a background
 * thread and parses the XML reply. The loadWaitDlg call in checkInputDate is matched by
 * closeWaitDlg on every exit, including the finally block of the request thread. On success a
 * dialog returns result code 100 to the caller.
 */
package com.PelmeRa.UCat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CertificationActivity extends BaseActivity implements View.OnClickListener {
	private TextView site_edit;
	private EditText id_edit, pw_edit, serial1_edit, serial2_edit, serial3_edit;
	InputMethodManager imm;			// 키보드 컨트롤
	
	/**
	 * Set once from the intent in init; checkInputDate reads it to decide which fields must be
	 * filled.
	 */
	private int type = 0;		// 0. 교재 인증, 1. 이용 업데이트
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.certification_layout);
        
        init();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Each input that holds focus has its soft keyboard hidden, so the keyboard does not stay
		// open while the screen is paused.
		if (site_edit.isFocusable())
			imm.hideSoftInputFromWindow(site_edit.getWindowToken(), 0);
		
		if (id_edit.isFocused())
			imm.hideSoftInputFromWindow(id_edit.getWindowToken(), 0);
		if (pw_edit.isFocused())
			imm.hideSoftInputFromWindow(pw_edit.getWindowToken(), 0);
		if (serial1_edit.isFocused())
			imm.hideSoftInputFromWindow(serial1_edit.getWindowToken(), 0);
		if (serial2_edit.isFocused())
			imm.hideSoftInputFromWindow(serial2_edit.getWindowToken(), 0);
		if (serial3_edit.isFocused())
			imm.hideSoftInputFromWindow(serial3_edit.getWindowToken(), 0);
	}
	
	private void init() {
		// 키보드 컨트롤
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
		
		site_edit = (TextView) findViewById(R.id.site_edit);
		site_edit.setOnClickListener(this);
		
		id_edit = (EditText) findViewById(R.id.id_edit);
		pw_edit = (EditText) findViewById(R.id.pw_edit);
		
		serial1_edit = (EditText) findViewById(R.id.serial1_edit);
		// The first two serial boxes each move focus to the next box once they hold 4 characters,
		// so the user can type the serial straight through; the third box has no watcher.
		serial1_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() >= 4)
					serial2_edit.requestFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		serial2_edit = (EditText) findViewById(R.id.serial2_edit);
		serial2_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() >= 4)
					serial3_edit.requestFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		serial3_edit = (EditText) findViewById(R.id.serial3_edit);
		
		(findViewById(R.id.top_layout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping either background area hides the keyboard of whichever view has focus;
				// the null check covers a tap when nothing is focused.
				if (getCurrentFocus() != null)
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		(findViewById(R.id.layoutCertification)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getCurrentFocus() != null)
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		
		TextView title = (TextView) findViewById(R.id.title);
		TextView explain = (TextView) findViewById(R.id.explain_text);
		// A missing extra defaults to 0, the book-check form.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			title.setText("教材認証");
			explain.setText("シアリアルナンバー(12桁)を入力してください。\n" +
					"シリアルナンバーをお持ちでない場合には、\n下記サイトで購入することができます。\n" +
					"https://www.book-shop.example/u-cat/cbtbuy.html");
			
			// For type 0 the site, ID and password rows are hidden, and checkInputDate skips their
			// checks, so only the serials are required.
			findViewById(R.id.site_layout).setVisibility(View.GONE);
			findViewById(R.id.id_layout).setVisibility(View.GONE);
			findViewById(R.id.pw_layout).setVisibility(View.GONE);
			
			site_edit.setVisibility(View.GONE);
			id_edit.setVisibility(View.GONE);
			pw_edit.setVisibility(View.GONE);
			
		} else {
			title.setText("利用更新");
			explain.setText("新しく購入したシリアルナンバー入力");
			
			// For a renewal the ID and site come from the intent when given, otherwise from the
			// stored login info.
			String id = getIntent().getStringExtra("id");
			String site = getIntent().getStringExtra("site");
			if (id == null)
				id_edit.setText(Variable.loginInfo.ID);
			else
				id_edit.setText(id);
			if (site == null)
				site_edit.setText(Variable.loginInfo.userCorp);
			else
				site_edit.setText(site);
		}
	}
	
	// type : 0. 교재 인증, 1. 이용 업데이트
	private void startCert(final int type) {
		new Thread(new Runnable() {
			// These are fields of the Runnable, not locals, so the finally block and the UI-thread
			// runnables can read them; both stay null if the request or parsing throws.
			String isOK = null;
			String errmsg = null;
			
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					StringBuilder urlBuilder = new StringBuilder();
					// A book check identifies the user by the stored curricode and login ID; a
					// renewal sends the typed site and ID, and the password after passing it
					// through des_encrypt.
					if (type == 0) {
						urlBuilder.append("https://www.test-portal.example/toeic/mobile/member/book_confirm.asp?")
								.append("curricode=").append(Variable.userInfo.curricode)
								.append("&userid=").append(Variable.loginInfo.ID);
					} else {
						urlBuilder.append("https://www.test-portal.example/toeic/mobile/member/renew_confirm.asp?")
								.append("siteurl=").append(site_edit.getText().toString().trim())
								.append("&userid=").append(id_edit.getText().toString().trim())
								.append("&password=");
						eSLSUtil eSLSUtil = new eSLSUtil();
						urlBuilder.append(eSLSUtil.des_encrypt(pw_edit.getText().toString()));
					}
					// The three trimmed serial parts are appended for both types.
					urlBuilder.append("&serial1=").append(serial1_edit.getText().toString().trim())
							.append("&serial2=").append(serial2_edit.getText().toString().trim())
							.append("&serial3=").append(serial3_edit.getText().toString().trim());
					
					URL url = new URL(urlBuilder.toString());
					conn = (HttpURLConnection) url.openConnection();
					// Only the connect step gets a 10-second limit; a failure throws into the
					// catch and ends as the failure toast.
					conn.setConnectTimeout(10000);
					is = conn.getInputStream();

					XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
					XmlPullParser xpp = parserFactory.newPullParser();
					xpp.setInput(is, "utf-8");
					
					int eventType = xpp.getEventType();
					String tag = null, strParsing = null;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
							case XmlPullParser.START_TAG :
								tag = xpp.getName();
								// The first attribute of the server element holds the status; only
								// the value "1" counts as success below.
								if ("server".equals(tag)) {
									isOK = xpp.getAttributeValue(0);
								}
								break;
							case XmlPullParser.TEXT :
								// Text is kept only while the last tag seen is errmsg; that text
								// becomes the toast message on failure.
								if (tag != null) {
									strParsing = xpp.getText();
									if ("errmsg".equals(tag)) {
										errmsg = strParsing;
									}
								}
								break;
							case XmlPullParser.END_TAG :
								tag = xpp.getName();
								xpp.next();
								break;
						}
						eventType = xpp.next();
					}
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					eSLSUtil.closeWaitDlg();
					
					// Any status other than "1", including an exception that leaves isOK null,
					// shows errmsg, or the alert75 string when the server sent none.
					if (!"1".equals(isOK)) {
						if (errmsg == null)
							errmsg = getString(R.string.alert75);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(errmsg);
							}
						});
					} else {
						// bookconfirm is set to "1" after either type succeeds, before the dialog
						// is shown.
						Variable.userInfo.bookconfirm = "1";
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder dialog = new AlertDialog.Builder(CertificationActivity.this);
								// Not cancelable, so OK is the only way out; it returns result
								// code 100 and closes the screen.
								dialog.setCancelable(false);
								dialog.setMessage(type == 0 ? R.string.alert47 : R.string.alert48);
								dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										setResult(100);
										finish();
									}
								});
								dialog.show();
							}
						});
					}
				}
			}
		}).start();
	}
	
	private void checkInputDate() {
		// The dialog opens before validation, so each early return below calls closeWaitDlg; on
		// the request path startCert's finally closes it instead.
		eSLSUtil.loadWaitDlg(this, "", getString(R.string.alert76));
		
		try {
			if (type != 0) {
				if ((site_edit.getText().toString().trim()).length() < 1) {
					showToast(getString(R.string.alert99));
					
					eSLSUtil.closeWaitDlg();
					return;
				}
				if ((id_edit.getText().toString().trim()).length() < 1) {
					showToast(getString(R.string.alert36));
					
					eSLSUtil.closeWaitDlg();
					return;
				}
				// Unlike site and ID, the password is checked untrimmed, so any character counts
				// as input.
				if ((pw_edit.getText().toString()).length() < 1) {
					showToast(getString(R.string.alert37));
					
					eSLSUtil.closeWaitDlg();
					return;
				}
			}
			// Both types reach this check; each of the three serial boxes must hold at least one
			// non-space character.
			if ((serial1_edit.getText().toString().trim()).length() < 1 ||
					(serial2_edit.getText().toString().trim()).length() < 1 ||
					(serial3_edit.getText().toString().trim()).length() < 1) {
				showToast(getString(R.string.alert45));

				eSLSUtil.closeWaitDlg();
				return;
			}

			// The request starts only when modGlobal reports a network; otherwise a toast with
			// code 10 is shown.
			if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)))
				startCert(type);
			else {
				showToast("ネットワークにつながりにくい状態です。\nCode : 10");
				
				eSLSUtil.closeWaitDlg();
			}
		} catch (Exception e) {
			// Any exception during validation is shown as its text, and the dialog is closed.
			showToast(e.toString());
			
			eSLSUtil.closeWaitDlg();
		}
	}
	
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button :
				finish();
				break;
			case R.id.ok_button :
				checkInputDate();
				break;
			case R.id.site_edit :
				getSiteList();
				break;
		}
	}
	
	/**
	 * Offers a fixed list of two site names; the chosen name is written into site_edit, a
	 * clickable TextView rather than an editable field. The list is copied into a CharSequence
	 * array because setItems takes one.
	 */
	private void getSiteList() {
		final ArrayList<String> array = new ArrayList<String>();
		array.add("lr");
		array.add("lrcbt");
		
		CharSequence[] mArray = new CharSequence[array.size()];
		for (int i = 0; i < mArray.length; i++)
			mArray[i] = array.get(i);

		AlertDialog.Builder siteDLG = new AlertDialog.Builder(this);
		siteDLG.setTitle("Site");
		siteDLG.setItems(mArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				site_edit.setText(array.get(which));
			}
		});
		siteDLG.setPositiveButton("Close", null);
		siteDLG.show();
	}
}
