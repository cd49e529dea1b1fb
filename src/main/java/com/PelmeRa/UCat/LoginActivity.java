/*
 * Login screen that restores saved site, ID and password values from shared preferences, sends
 * them to a remote login endpoint on a background thread, and opens HomeActivity or a
 * certification screen depending on the reply. The login thread never touches views directly: it
 * posts to Handlers created with the activity on the main thread (show or close the progress
 * dialog, show an alert, open the main screen), or uses runOnUiThread. Results of the login are
 * kept in the shared static Variable.loginInfo and Variable.userInfo, which other screens read
 * afterwards. The login button is disabled while a request is in flight and is re-enabled by
 * closing the progress dialog, dismissing an alert, or returning from a child activity.
 */
package com.PelmeRa.UCat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stLoginInfo;
import com.PelmeRa.UCat.values.stUserInfo;
import com.PelmeRa.UCat.views.BaseActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.YBMLog;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.gcm.GCMRegister;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @brief 로그인 Activity
 * @see Activity
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

  /**
   * Preference file and keys shared with other classes for the push device ID and the push on or
   * off flag.
   */
  public static final String PREF_CLIENT_INFO = "pref_client_info";
  public static final String PREF_CLIENT_PUSH_DEVICE_ON = "pref_client_push_on";
  public static final String PREF_CLIENT_PUSH_DEVICE_ID = "pref_client_push_device_id";
  /**
   * Preference file holding the remember-me checkbox states and the saved site, ID and password
   * values below.
   */
  private final String PREF_CHECK_LOGIN_INFO = "pref_login_info";
  private final String PREF_CHECK_SITE = "pref_check_site";
  private final String PREF_SITE = "pref_site";
  private final String PREF_CHECK_ID = "pref_check_id";
  private final String PREF_ID_DATA = "pref_id_data";
  private final String PREF_CHECK_PW = "pref_check_pw";
  private final String PREF_PW_DATA = "pref_pw_data";

  /**
   * Result code a child activity returns to mean certification finished and the main screen should
   * open.
   */
  private final int AFTER_CERT = 100;

  private EditText editSite;
  private EditText editId;
  private EditText editPw;

  private CheckBox checkSite;
  private CheckBox checkId;
  private CheckBox checkPw;
  private Button login_button;

  private ProgressDialog loginDialog;
  private AlertDialog alertDialog;
  private AlertdialogStyle style;

  private SharedPreferences prefLoginData;

  private InputMethodManager mIMM;

  /**
   * Used both as a preference file name and as the key inside it; stays true until delteTempFile
   * runs after the first successful login.
   */
  private final String PREF_CHECK_FIRST_START = "pref_first_start";

  /**
   * Holds the latest login thread; a new one is created on each startLoginThread call.
   */
  private Thread loginThread;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_login);

    // The stored push device ID is loaded before any request builds its query string.
    SharedPreferences pref = getSharedPreferences(PREF_CLIENT_INFO, MODE_PRIVATE);
    Variable.CLIENT_PUSH_DEVICE_ID = pref.getString(PREF_CLIENT_PUSH_DEVICE_ID, "");

    // Must run before initControl, which applies Variable.fontTypeface to the text fields as they
    // are found.
    setFont();

    initControl();

    initGCM();

    // If music is already playing when the screen opens, the user is warned with an alert.
    AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
    if (am.isMusicActive()) {
      showAlertDialog(getString(R.string.alert80));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Reads from the "pref" file, not PREF_CLIENT_INFO; the value "push" is a sentinel meaning
    // nothing was stored yet, in which case the current in-memory flag is written so later
    // launches find "Y" or "N".
    SharedPreferences sharedpref = getSharedPreferences("pref", MODE_PRIVATE);

    String push_pref = Variable.getPrefs(sharedpref, PREF_CLIENT_PUSH_DEVICE_ON, "push");
    if (push_pref == "push" || push_pref.equals("push")) {
      Variable.setPrefs(sharedpref, PREF_CLIENT_PUSH_DEVICE_ON, Variable.CLIENT_PUSH_DEVICE_ON);
    } else if (push_pref == "Y" || push_pref.equals("Y")) {
      Variable.CLIENT_PUSH_DEVICE_ON = "Y";
    } else if (push_pref == "N" || push_pref.equals("N")) {
      Variable.CLIENT_PUSH_DEVICE_ON = "N";
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Both HomeActivity and the certification screen opened by goCert2 use REQUEST_RESULT, so
    // their result codes are handled here together.
    switch (requestCode) {
      case Variable.REQUEST_RESULT:
        // A failure from the child saves login data and closes this screen too, passing
        // RESULT_FAIL up to its own caller.
        if (resultCode == Variable.RESULT_FAIL) {
          finishActivity();
          setResult(Variable.RESULT_FAIL);
          finish();
        } else if (resultCode == AFTER_CERT) {
          hShoweSLSMain.sendEmptyMessage(0);
        } else {
          // Any other result re-enables the button that onClick disabled before starting the
          // login.
          login_button.setClickable(true);
        }
        break;
    }
  }

  /**
   * Saves preferences through saveLoginData(true) before nulling the view fields, since
   * saveLoginData reads them; after this, methods that touch these fields would throw, so every
   * caller follows it with finish().
   */
  private void finishActivity() {
    try {
      modGlobal.clearCacheData(this);
      saveLoginData(true);
      editId = null;
      editPw = null;
      editSite = null;
      checkSite = null;
      checkId = null;
      checkPw = null;
      login_button = null;
      System.gc();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Touches reach the default handler only once a progress dialog exists and is not showing;
    // before the first login attempt loginDialog is null, so false is returned.
    if (loginDialog != null && !loginDialog.isShowing()) {
      return super.onTouchEvent(event);
    } else {
      return false;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // While the login progress dialog is showing, the back key skips the default handling, so
      // the exit confirmation cannot appear mid-request; ProgressDialog is an AlertDialog, so it
      // can be passed here.
      if (checkAvailableBtnLogin(loginDialog)) {
        if (!login_button.isClickable()) {
          login_button.setClickable(true);
        }
        return super.onKeyDown(keyCode, event);
      } else {
        return false;
      }
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Returns true when no dialog exists or it is not showing, i.e. when back-key handling may
   * proceed.
   */
  private static boolean checkAvailableBtnLogin(AlertDialog dialog) {
    if (dialog == null) {
      return true;
    } else {
      if (dialog != null) {
        return !((dialog != null) && dialog.isShowing());
      } else {
        return true;
      }
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event){
    // Mirrors onKeyDown so the key-up half of the back press is handled the same way.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (checkAvailableBtnLogin(loginDialog)) {
        if (!login_button.isClickable()) {
          login_button.setClickable(true);
        }
        return super.onKeyUp(keyCode, event);
      } else {
        return false;
      }
    } else {
      return super.onKeyUp(keyCode, event);
    }
  }

  @Override
  public void onBackPressed() {
    // Back always asks for confirmation; only "Yes" saves login data and closes the screen.
    final AlertdialogStyle style =
            new AlertdialogStyle(this, getString(R.string.alert51), true, true, false);
    style.setPositiveBtn("Yes", new OnClickListener() {
      @Override
      public void onClick(View v) {
        finishActivity();
        finish();
      }
    });

    style.setNegativeBtn("No", new OnClickListener() {
      @Override
      public void onClick(View v) {
        style.dismiss();
      }
    });

    style.setCancelable(false);
    style.show();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Any touch anywhere first hides the soft keyboard and clears focus, then is dispatched
    // normally.
    if (getCurrentFocus() != null) {
      InputMethodManager inputMethodManager =
              (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
      getCurrentFocus().clearFocus();
    }
    return super.dispatchTouchEvent(event);
  }

  /**
   * Created on the main thread, so messages sent from the login thread are handled on the UI
   * thread; a message with a null obj shows nothing.
   */
  private Handler hShowAlertDialog = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.obj != null) {
        showAlertDialog(msg.obj.toString());
      }
    }
  };

  /**
   * Loads saved values, wires up listeners and fills the fields; any exception during setup is
   * reported with alert14 instead of crashing.
   */
  private void initControl() {
    try {
      Variable.userInfo = new stUserInfo();
      prefLoginData = getSharedPreferences(PREF_CHECK_LOGIN_INFO, MODE_PRIVATE);
      SharedPreferences prefFristStart =
              getSharedPreferences(PREF_CHECK_FIRST_START, MODE_PRIVATE);

      // Until the first successful login clears this flag, every launch forces all three remember
      // checkboxes on.
      boolean isFristStart = eSLSUtil.getPrefs(prefFristStart, PREF_CHECK_FIRST_START, true);
      if (isFristStart) {
        eSLSUtil.setPrefs(prefLoginData, PREF_CHECK_ID, true);
        eSLSUtil.setPrefs(prefLoginData, PREF_CHECK_PW, true);
        eSLSUtil.setPrefs(prefLoginData, PREF_CHECK_SITE, true);
      }

      boolean isCheckSite = eSLSUtil.getPrefs(prefLoginData, PREF_CHECK_SITE, false);
      // When no site was saved, the field starts with "lr".
      String site = eSLSUtil.getPrefs(prefLoginData, PREF_SITE, "lr");

      boolean isCheckId = eSLSUtil.getPrefs(prefLoginData, PREF_CHECK_ID, false);
      String id = eSLSUtil.getPrefs(prefLoginData, PREF_ID_DATA, "");

      boolean isCheckPw = eSLSUtil.getPrefs(prefLoginData, PREF_CHECK_PW, false);
      eSLSUtil AES = new eSLSUtil();
      // The stored password is run back through eSLSUtil.des_decrypt, the inverse call of the
      // des_encrypt used when saveLoginData stores it.
      String pw = eSLSUtil.des_decrypt(eSLSUtil.getPrefs(prefLoginData, PREF_PW_DATA, ""));

      checkSite = (CheckBox) findViewById(R.id.btnCheckSite);
      checkId = (CheckBox) findViewById(R.id.btnCheckId);
      checkPw = (CheckBox) findViewById(R.id.btnCheckPw);

      login_button = (Button) findViewById(R.id.login_button);
      login_button.setOnClickListener(this);

      editSite = (EditText) findViewById(R.id.editSite);

      editSite.addTextChangedListener(new TextWatcher() {
        String Site = "";
        boolean flag = false;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Typing exactly "trial" or "TRIAL" appends an underscore and moves the cursor to the
          // end; flag blocks a second append when setText re-enters this callback.
          if ((s.toString().equals("trial") && !flag) || (s.toString().equals("TRIAL") && !flag)) {
            flag = true;
            editSite.setText(s.toString() + "_");
            editSite.setSelection(editSite.getText().toString().length());
          } else if (before < 5 && flag) {
            flag = false;
          }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          Site = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {/* Unused */}
      });

      if (Variable.fontTypeface != null) editSite.setTypeface(Variable.fontTypeface);

      editId = (EditText) findViewById(R.id.editId);
      if (Variable.fontTypeface != null) editId.setTypeface(Variable.fontTypeface);

      editId.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {/* Unused */}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {/* Unused */}

        @Override
        public void afterTextChanged(Editable s) {
          // Spaces are stripped as they are typed, e.g. "ab c" becomes "abc" with the cursor at 3;
          // the re-entrant call from setText finds no spaces and stops.
          String id = s.toString().replaceAll(" ", "");
          if (!s.toString().equals(id)) {
            editId.setText(id);
            editId.setSelection(id.length());
          }
        }
      });

      editPw = (EditText) findViewById(R.id.editPw);
      if (Variable.fontTypeface != null) editPw.setTypeface(Variable.fontTypeface);
      editPw.setOnEditorActionListener(new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          switch (actionId) {
            // The keyboard "done" action on the password field starts a login directly, without
            // onClick's checks or button disabling; checkLoginData still rejects empty fields.
            case EditorInfo.IME_ACTION_DONE:
              startLoginThread();
              break;
          }
          return false;
        }
      });
      mIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

      mIMM.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);

      editSite.setText(site);
      editId.setText(id);
      editPw.setText(pw);

      checkSite.setChecked(isCheckSite);
      checkId.setChecked(isCheckId);
      checkPw.setChecked(isCheckPw);

      DisplayMetrics displaymetrics = new DisplayMetrics();
      this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
      try {
        // A display width of 480 marks a phone, 800 leaves Variable.IS_PHONE as it was, and any
        // other width marks a non-phone.
        if (modGlobal.getDisplayWidth(this) == 480) {
          Variable.IS_PHONE = true;
        } else if (modGlobal.getDisplayWidth(this) != 800) {
          Variable.IS_PHONE = false;
        }
      } catch (Exception ex) {
        requestShowAlertDialogHandler(getString(R.string.alert17));
      }

      findViewById(R.id.find_pw).setOnClickListener(this);
      findViewById(R.id.join_button).setOnClickListener(this);
      findViewById(R.id.cert_button).setOnClickListener(this);
    } catch (Exception ex) {
      requestShowAlertDialogHandler(getString(R.string.alert14));
    }
  }

  /**
   * True while the shared download thread is running; login waits for it to end.
   */
  private boolean IsAliveThreads() {
    if (Variable.downloadTestInfoThread != null) {
      if (Variable.downloadTestInfoThread.isAlive()) {
        return true;
      }
    }
    return false;
  }

  private void startLoginThread() {
    ConnectivityManager connectivity =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean isConnect = modGlobal.isAvailableNetwork(connectivity);

    // With no network, the progress dialog is closed and an alert is shown instead of starting a
    // thread.
    if ( !isConnect ) {
      hCloseLoginDialog.sendEmptyMessageDelayed(0, 0);
      requestShowAlertDialogHandler("\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u306b\u3064\u306a\u304c\u308a\u306b\u304f\u3044\u72b6\u614b\u3067\u3059\u3002\nCode : 10");
    } else {
      loginThread = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            if (checkLoginData()) {
              hShowLoginDialog.sendEmptyMessageDelayed(0, 0);

              // Polls every 500 ms; the loop breaks when i reaches 21, so at most 20 sleeps (about
              // 10 s) are made and i <= 20 means the download thread ended in time.
              int i = 0;
              while (IsAliveThreads()) {
                i++;
                if (i > 20) break;
                /* (20 * 500 ms = 10 sec) */
                Thread.sleep(500);
              }

              if (i <= 20) {
                // Order matters: if requestPushActive throws, the temp-file cleanup and preference
                // save are skipped and the catch below shows alert12, even though the login itself
                // succeeded.
                if (requestLogin()) {

                  requestPushActive();

                  delteTempFile();
                  saveLoginData(false);

                  // bookconfirm "1" goes straight to the main screen after 100 ms; any other value
                  // shows a dialog instead.
                  if ("1".equals(Variable.userInfo.bookconfirm)) {
                    hShoweSLSMain.sendEmptyMessageDelayed(0, 100);
                  } else {
                    // Dialogs must be built on the UI thread, so this block is posted from the
                    // login thread.
                    runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        hCloseLoginDialog.sendEmptyMessageDelayed(0, 0);
                        final AlertdialogStyle style;
                        // For site LRCBT or LR (any case) the dialog offers certification through
                        // goCert2; other sites only get an informational OK dialog.
                        if (Variable.loginInfo.userCorp.equalsIgnoreCase("LRCBT")
                                || Variable.loginInfo.userCorp.equalsIgnoreCase("LR")) {
                          style = new AlertdialogStyle(LoginActivity.this, true, true, false);
                          style.setMessage(getString(R.string.alert81));
                          style.setPositiveBtn(getString(R.string.alert82), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                              goCert2();
                              style.dismiss();
                            }
                          });
                          style.setNegativeBtn("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                              style.dismiss();
                            }
                          });
                        } else {
                          style = new AlertdialogStyle(LoginActivity.this, true, false, false);
                          style.setMessage(getString(R.string.alert102));
                          style.setPositiveBtn("OK", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                              style.dismiss();
                            }
                          });
                        }

                        style.setCancelable(true);
                        style.show();
                      }
                    });
                  }
                } else {
                  // A rejected login shows the server's errmsg; if none was sent the handler
                  // ignores the null and nothing is shown.
                  hCloseLoginDialog.sendEmptyMessageDelayed(0, 0);
                  requestShowAlertDialogHandler(Variable.loginInfo.errmsg);
                }
              } else {
                hCloseLoginDialog.sendEmptyMessageDelayed(0, 0);
                requestShowAlertDialogHandler(getString(R.string.alert15));
              }
            } else {
              // Empty site, ID or password: no progress dialog was opened, so only the alert is
              // requested.
              YBMLog.writeLog(LoginActivity.this, Variable.loginInfo.errmsg);
              requestShowAlertDialogHandler(Variable.loginInfo.errmsg);
            }
          } catch (Exception ex) {
            // Any exception from the requests or parsing, including a non-numeric coursecode, ends
            // here with a generic alert.
            YBMLog.writeLog(LoginActivity.this, ex.toString());
            hCloseLoginDialog.sendEmptyMessageDelayed(0, 0);
            requestShowAlertDialogHandler(getString(R.string.alert12));
          }
        }
      });
      loginThread.start();
    }
  }

  /**
   * Runs only once per install: on the first successful login it clears the first-start flag and
   * removes the temporary folder.
   */
  private void delteTempFile() {
    try {
      SharedPreferences pref = getSharedPreferences(PREF_CHECK_FIRST_START, MODE_PRIVATE);
      if (eSLSUtil.getPrefs(pref, PREF_CHECK_FIRST_START, true)) {
        /* 최초 앱 시작시 체크 */
        eSLSUtil.setPrefs(pref, PREF_CHECK_FIRST_START, false);
        /* 임시폴더 삭제 */
        modGlobal.deleteTempFile();
      }
    } catch (Exception ex) {
      Log.e("LoginActivity delteTempFile", "Error : " + ex.getMessage());
    }
  }

  @SuppressWarnings("deprecation")
  private void setFont() {
    try {
      // The font is looked up under the first app-specific external files directory; on any
      // failure fontTypeface is null and the fields keep their default typeface.
      String sPath = getExternalFilesDirs("")[0].toString() + "/ybm/font/";
      boolean result = modGlobal.fontSet(this, sPath, "RixMGoM", 3);
      if (result) {
        Variable.fontTypeface = Typeface.createFromFile(sPath + "RixMGoM" + ".ttf");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      Variable.fontTypeface = null;
    }
  }

  /**
   * Unlike onClick, nothing is trimmed here, so a field holding only spaces passes this check.
   */
  private boolean checkLoginData() {
    String userCorp = editSite.getText().toString();
    String userID = editId.getText().toString();
    String userPW = editPw.getText().toString();
    if ((userCorp == null) || (userID == null) || (userPW == null)) {
      return false;
    }

    if (("".equals(userCorp)) || ("".equals(userID)) || ("".equals(userPW))) {
      return false;
    }
    return true;
  }

  /**
   * Sends the push on or off flag, user ID, device token and curriculum code as a GET query; the
   * response body is opened and closed unread.
   */
  private void requestPushActive() throws Exception {
    HttpURLConnection serverConn = null;
    HttpURLConnection urlConn = null;
    StringBuilder sb = new StringBuilder("https://www.app-host.example/toeic/mobile/help/push_active.asp?pushactive=");
    try {
      sb.append(Variable.CLIENT_PUSH_DEVICE_ON);
      sb.append("&userid=");
      sb.append(URLEncoder.encode(Variable.loginInfo.ID, "UTF-8"));
      sb.append("&deviceid=");
      sb.append(GCMRegister.regid);
      sb.append("&curricode=");
      sb.append(Variable.userInfo.curricode);
      sb.append("&deviceos=android");

      URL url = new URL(sb.toString());

      serverConn = (HttpURLConnection) url.openConnection();
      // Both timeouts are 10 s; a timeout throws out of this method to the login thread's catch.
      urlConn = (HttpURLConnection) url.openConnection();
      urlConn.setConnectTimeout(10000);
      urlConn.setReadTimeout(10000);
      InputStream is = urlConn.getInputStream();
      is.close();
    } catch (IllegalArgumentException ile) {
      // An IllegalArgumentException from building or opening the URL is rethrown as a generic
      // "Connection fail." exception.
      throw new Exception("Connection fail.");
    } catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Returns true only when the reply has no errmsg and carries a non-empty membersn; the parsed
   * fields fill Variable.userInfo as a side effect.
   */
  private boolean requestLogin() throws Exception {
    HttpURLConnection urlConn = null;

    StringBuilder sb = new StringBuilder("https://www.app-host.example/toeic/mobile/member/login_ok.asp?siteurl=");
    try {
      // A fresh stLoginInfo per attempt, so an errmsg from an earlier attempt does not carry over.
      Variable.loginInfo = new stLoginInfo();
      Variable.loginInfo.userCorp = editSite.getText().toString();
      Variable.loginInfo.ID = editId.getText().toString();
      Variable.loginInfo.encpytPW = eSLSUtil.des_encrypt(editPw.getText().toString());    //password 암호화
      eSLSUtil AES = new eSLSUtil();
      System.setProperty("javax.net.debug", "ssl");
      // Site, ID and the des_encrypt output are URL-encoded; the device token and push flag are
      // appended as they stand.
      sb.append(URLEncoder.encode(Variable.loginInfo.userCorp, "UTF-8"));
      sb.append("&userid=");
      sb.append(URLEncoder.encode(Variable.loginInfo.ID, "UTF-8"));
      sb.append("&passwd=");
      sb.append(URLEncoder.encode(Variable.loginInfo.encpytPW, "UTF-8"));
      sb.append("&deviceid=");
      // The token arrives asynchronously from initGCM, so this appends whatever GCMRegister.regid
      // holds at this moment.
      sb.append(GCMRegister.regid);
      sb.append("&pushactive=");
      sb.append(Variable.CLIENT_PUSH_DEVICE_ON);
      sb.append("&deviceos=android");
      eSLSUtil AES1 = new eSLSUtil();
      YBMLog.writeLog(this, eSLSUtil.des_encrypt("1234"));

      URL url = new URL(sb.toString());

      urlConn = (HttpURLConnection) url.openConnection();
      urlConn.setConnectTimeout(10000);
      urlConn.setReadTimeout(10000);
      InputStream is = urlConn.getInputStream();

      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      XmlPullParser xmlParser = factory.newPullParser();

      xmlParser.setInput(is, "utf-8");
      String xmlTag = null;
      int xmlEvent = xmlParser.getEventType();
      while (xmlEvent != XmlPullParser.END_DOCUMENT) {
        switch (xmlEvent) {
          case XmlPullParser.START_DOCUMENT:
            break;
          // Each text node is credited to the most recent start tag; END_TAG resets it so
          // whitespace between elements is not assigned to any field.
          case XmlPullParser.START_TAG:
            xmlTag = xmlParser.getName();
            break;
          case XmlPullParser.TEXT:
            if (xmlTag != null) {
              if ("membersn".equals(xmlTag)) {
                Variable.userInfo.membersn = xmlParser.getText();
              }else if ("curricode".equals(xmlTag)) {
                Variable.userInfo.curricode = xmlParser.getText();
              }else if ("coursecode".equals(xmlTag)) {
                Variable.userInfo.coursecode = xmlParser.getText();
                // Course codes below 38 set toiecstate to 1, others to 0, e.g. "37" gives 1 and
                // "38" gives 0; a non-numeric value throws NumberFormatException.
                if( Integer.parseInt(Variable.userInfo.coursecode) < 38 ){
                  Variable.userInfo.toiecstate = 1;
                }else{
                  Variable.userInfo.toiecstate = 0;
                }
              }else if ("bookconfirm".equals(xmlTag)) {
                Variable.userInfo.bookconfirm = xmlParser.getText();
              }else if ("usercorp".equals(xmlTag)) {
                Variable.userInfo.usercorp = xmlParser.getText();
              }
              else if ("errmsg".equals(xmlTag)) {
                Variable.loginInfo.errmsg = xmlParser.getText();
              }
            }
            break;
          case XmlPullParser.END_TAG:
            xmlTag = null;
            break;
        }
        xmlEvent = xmlParser.next();
      }
      is.close();

      if (Variable.loginInfo.errmsg == null) {
        return Variable.userInfo.membersn != null && !"".equals(Variable.userInfo.membersn);
      }
      return false;
    } catch (IllegalArgumentException ile) {
      YBMLog.writeLog(this, ile.toString());
      throw new Exception("Connection fail.");
    } catch (Exception ex) {
      YBMLog.writeLog(this, ex.toString());
      throw ex;
    } finally {
      if (urlConn != null) {
        urlConn.disconnect();
      }
    }
  }

  /**
   * Called with false from the login thread after a successful login and with true when the screen
   * closes; checkbox states are always saved, and each value is saved or cleared according to its
   * checkbox.
   */
  private void saveLoginData(boolean isFinish) {
    eSLSUtil.setPrefs(prefLoginData, PREF_CHECK_SITE, checkSite.isChecked());
    eSLSUtil.setPrefs(prefLoginData, PREF_CHECK_ID, checkId.isChecked());
    eSLSUtil.setPrefs(prefLoginData, PREF_CHECK_PW, checkPw.isChecked());

    try {
      // In each branch the current site text is stored as is.
      if (checkSite.isChecked()) {
        String site = editSite.getText().toString();
        if (isFinish) {
          if ("CBT".equalsIgnoreCase(site) || "MURC".equalsIgnoreCase(site) || "LRCBT".equalsIgnoreCase(site)) {
            eSLSUtil.setPrefs(prefLoginData, PREF_SITE, site);
          } else {
            eSLSUtil.setPrefs(prefLoginData, PREF_SITE, site);
          }
        } else {
          eSLSUtil.setPrefs(prefLoginData, PREF_SITE, editSite.getText().toString());
        }
      } else {
        eSLSUtil.setPrefs(prefLoginData, PREF_SITE, "");
        // Clearing the field goes through runOnUiThread because this method can run on the login
        // thread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            editSite.setText("");
          }
        });
      }

      if (checkId.isChecked()) {
        eSLSUtil.setPrefs(prefLoginData, PREF_ID_DATA, editId.getText().toString());
      } else {
        eSLSUtil.setPrefs(prefLoginData, PREF_ID_DATA, "");
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            editId.setText("");
          }
        });
      }

      if (checkPw.isChecked()) {
        eSLSUtil AES = new eSLSUtil();
        // The password is stored only through eSLSUtil.des_encrypt, matching the des_decrypt in
        // initControl.
        eSLSUtil.setPrefs(prefLoginData, PREF_PW_DATA, eSLSUtil.des_encrypt(editPw.getText().toString()));
      } else {
        eSLSUtil.setPrefs(prefLoginData, PREF_PW_DATA, "");
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            editPw.setText("");
          }
        });
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Lets the login thread, or onActivityResult with a delay-free message, open the main screen on
   * the UI thread.
   */
  private Handler hShoweSLSMain = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      starteSLSMainActivity();
    }
  };

  private void starteSLSMainActivity() {
    // Re-enables the button and closes the progress dialog before leaving, so both are reset when
    // the user comes back.
    login_button.setClickable(true);
    hCloseLoginDialog.sendEmptyMessageDelayed(0, 0);
    if (Variable.userInfo != null) {
      Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
      // Started for result so a RESULT_FAIL from HomeActivity also closes this screen in
      // onActivityResult.
      startActivityForResult(intent, Variable.REQUEST_RESULT);
    } else {
      Log.e("LogActivity starteSLSMainActivity()", "test userinfo is null");
      requestShowAlertDialogHandler(getString(R.string.alert83));
    }
  }

  /**
   * The dialog is kept in the style field so closeAlertDialog can dismiss it; pressing OK also
   * re-enables the login button.
   */
  private void showAlertDialog(String message) {
    style = new AlertdialogStyle(LoginActivity.this, message, true, false, false);
    style.setPositiveBtn("OK", new OnClickListener() {
      @Override
      public void onClick(View v) {
        closeAlertDialog();
      }
    });
    style.setCancelable(false);
    style.show();
  }

  private void closeAlertDialog() {
    if (style != null && style.isShowing()) {
      style.dismiss();
    }

    if (!login_button.isClickable()) {
      login_button.setClickable(true);
    }
  }

  private Handler hShowLoginDialog = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      showLoginDialog();
    }
  };

  /**
   * Not cancelable, so the user cannot dismiss it while the request runs; only closeLoginDialog
   * removes it.
   */
  private void showLoginDialog() {
    loginDialog = new ProgressDialog(LoginActivity.this);
    loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    loginDialog.setCancelable(false);
    loginDialog.setMessage(getString(R.string.alert53));
    loginDialog.show();
  }

  private Handler hCloseLoginDialog = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      closeLoginDialog();
    }
  };

  /**
   * Safe to call when no dialog was ever shown; it also restores the login button, which is how
   * most failure paths re-enable it.
   */
  private void closeLoginDialog() {
    if (loginDialog != null && loginDialog.isShowing()) {
      loginDialog.dismiss();
    }

    if (!login_button.isClickable()) {
      login_button.setClickable(true);
    }
  }

  /**
   * Wraps the text in a Message so alerts can be requested from any thread.
   */
  private void requestShowAlertDialogHandler(String str) {
    Message msg = new Message();
    msg.obj = str;
    hShowAlertDialog.sendMessage(msg);
  }

  private void goFindPW() {
    Intent intent = new Intent(LoginActivity.this, FindPWActivity.class);
    startActivity(intent);
  }

  private void goJoin() {
    Intent intent = new Intent(LoginActivity.this, UserJoinActivity.class);
    startActivity(intent);
  }

  /**
   * Opens certification as type 1 with empty ID and site, and does not wait for a result.
   */
  private void goCert() {
    Intent intent = new Intent(LoginActivity.this, CertificationActivity.class);
    intent.putExtra("type", 1);
    intent.putExtra("id", "");
    intent.putExtra("site", "");
    startActivity(intent);
  }

  /**
   * Opens certification as type 0 for result; a result of AFTER_CERT then opens the main screen.
   */
  private void goCert2() {
    hCloseLoginDialog.sendEmptyMessageDelayed(0, 0);

    Intent intent = new Intent(LoginActivity.this, CertificationActivity.class);
    intent.putExtra("type", 0);
    startActivityForResult(intent, Variable.REQUEST_RESULT);
  }

  private void showToast(String str) {
    Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onClick(View v) {
    int layoutID = v.getId();

    switch (layoutID) {
      case R.id.login_button:
        // Checks run in order: site present, then full-width ID and password text converted by
        // eSLSUtil.toHalfChar, then both empty, ID empty, password empty.
        if (editSite.getText().toString().trim().length() < 1) {
          showToast(getString(R.string.alert98));
        } else {
          if (eSLSUtil.isFullWord(editId.getText().toString().trim())) {
            editId.setText(eSLSUtil.toHalfChar(editId.getText().toString().trim()));
          }

          if (eSLSUtil.isFullWord(editPw.getText().toString().trim())) {
            editPw.setText(eSLSUtil.toHalfChar(editPw.getText().toString().trim()));
          }

          if (editId.getText().toString().trim().length() < 1 && editPw.getText().toString().trim().length() < 1) {
            showToast(getString(R.string.alert44));
          } else {
            if (editId.getText().toString().trim().length() < 1) {
              showToast(getString(R.string.alert36));
            } else if (editPw.getText().toString().trim().length() < 1) {
              showToast(getString(R.string.alert37));
            } else {
              // Disabled before the thread starts so repeated taps cannot start parallel logins;
              // closing the dialog or alert re-enables it.
              login_button.setClickable(false);
              startLoginThread();
            }
          }
        }

        break;
      case R.id.find_pw:
        goFindPW();
        break;
      case R.id.join_button:
        goJoin();
        break;
      case R.id.cert_button:
        goCert();
        break;
    }
  }

  /**
   * Requests the messaging token asynchronously and stores it in GCMRegister.regid when it
   * arrives; failures to obtain it are not reported to the user.
   */
  private void initGCM() {
    try {
      FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
        @Override
        public void onSuccess(String s) {
          GCMRegister.regid = s;
          Log.d("FcmToken", GCMRegister.regid);
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
