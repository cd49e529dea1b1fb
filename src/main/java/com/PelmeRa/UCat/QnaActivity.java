/*
 * Shows the site's Q&A list for the current course and login ID in a WebView, with buttons to go
 * home or switch to the test or notice screens. It follows the same load sequence as the notice
 * screen. initControl wires the controls, showQnaPage hides the WebView and posts a spinner, and
 * onPageFinished posts a delayed close that reveals the page. It also shows JavaScript alert and
 * confirm prompts as custom dialogs and rewrites target=_blank links so they open outside the app.
 * All buttons share one click handler keyed by view id, and finishActivity clears queued handler
 * messages, views and dialogs before each exit.
 */
package com.PelmeRa.UCat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stScreenItemInfo;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.modGlobal;

import java.util.Locale;

/**
 * Q&A Screen Class(Q&A)
 */
public class QnaActivity extends Activity implements View.OnClickListener {

    private WebView webviewQna;

    /**
     * Kept as fields so finishActivity can null them; the Q&A button is local because it gets no
     * listener.
     */
    private TextView textTitle;
    private ImageButton btnBackHome;
    private ImageButton btnHome;
    private ImageButton btnTest;
    private ImageButton btnNotice;

    private ProgressDialog progressDialog;
    /**
     * style holds whichever custom dialog was shown last: a JavaScript prompt, the error alert or
     * the info dialog. finishActivity dismisses only that one.
     */
    private AlertdialogStyle style;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_qna);
        // Fail stays the result unless back, home or a screen switch replaces it.
        setResult(Variable.RESULT_FAIL);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            initControl();
            showQnaPage();
        } catch (Exception e) {
            Message msg = new Message();
            msg.obj = getString(R.string.alert14);
            hShowAlertDialog.sendMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
        setResult(Variable.RESULT_OK);
        finish();
    }

    /**
     * Method for initializing component
     */
    private void initControl() throws Exception {
        textTitle = findViewById(R.id.textTitle_qna);
        if (Variable.fontTypeface != null)
            textTitle.setTypeface(Variable.fontTypeface);
        // The title is set in code rather than taken from the layout.
        textTitle.setText("Q&A");

        btnBackHome = findViewById(R.id.btnBackHome_qna);
        btnBackHome.setOnClickListener(this);

        btnHome = findViewById(R.id.btnItemHome_qna);
        btnHome.setOnClickListener(this);

        btnTest = findViewById(R.id.btnItemTest_qna);
        btnTest.setOnClickListener(this);

        btnNotice = findViewById(R.id.btnItemNotice_qna);
        btnNotice.setOnClickListener(this);
        // Index 1 is read as the notice entry and index 2 as the Q&A entry. A "1" after trim in
        // any New field selects the highlighted background, and a null field throws into
        // onCreate's catch.
        stScreenItemInfo infoNotice = Variable.mainScreenInfo.screenItems.get(1);
        if ("1".equals(infoNotice.msgItem1New.trim()) ||
                "1".equals(infoNotice.msgItem2New.trim()) ||
                "1".equals(infoNotice.msgItem3New.trim())) {
            btnNotice.setBackgroundResource(R.drawable.selector_btn_main_item_notice_new);
        }

        ImageButton btnQna = findViewById(R.id.btnItemQna_qna);
        stScreenItemInfo infoQna = Variable.mainScreenInfo.screenItems.get(2);
        if ("1".equals(infoQna.msgItem1New.trim()) ||
                "1".equals(infoQna.msgItem2New.trim()) ||
                "1".equals(infoQna.msgItem3New.trim())) {
            btnQna.setBackgroundResource(R.drawable.selector_btn_main_item_qna_new);
        }

        int displayWidth = modGlobal.getDisplayWidth(this);
        // Display width plus 10 pixels with weight 1; for example, a 720-pixel display gives a
        // width of 730.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(displayWidth + 10, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        webviewQna = findViewById(R.id.webviewQna);
        webviewQna.setLayoutParams(layoutParam);
        webviewQna.getSettings().setJavaScriptEnabled(true);
        // Turns off saved form passwords and file-URL access to other files. With multiple windows
        // enabled and the default onCreateWindow returning false, requests for a new window are
        // not opened. The _blank link rewrite in onPageFinished sends those links outside instead.
        webviewQna.getSettings().setSavePassword(false);
        webviewQna.getSettings().setAllowFileAccessFromFileURLs(false);
        webviewQna.getSettings().setSupportMultipleWindows(true);
        webviewQna.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                style = new AlertdialogStyle(QnaActivity.this, message, true, true, false);
                // 긍정 버튼
                style.setPositiveBtn("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                        // 다이얼로그 종료
                        style.dismiss();
                    }
                });
                // 부정 버튼
                style.setNegativeBtn("Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.cancel();
                        // 다이얼로그 종료
                        style.dismiss();
                    }
                });
                // 밖을 눌러도 꺼지지 않도록 설정
                style.setCancelable(false);
                // 다이얼로그 보이기
                style.show();

                return true;

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                style = new AlertdialogStyle(QnaActivity.this, message, true, false, false);
                // 긍정 버튼
                style.setPositiveBtn("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                        // 다이얼로그 종료
                        style.dismiss();
                    }
                });
                // 밖을 눌러도 꺼지지 않도록 설정
                style.setCancelable(false);
                // 다이얼로그 보이기
                style.show();

                return true;

            }
        });

        webviewQna.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {


                if (urlNewString.startsWith("newtab:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString.substring(7)));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (!isSiteUrl(urlNewString)) { //Open external
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(urlNewString);
                }

                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Rewrites every anchor whose target is _blank to target the same frame and
                // prefixes its absolute href with newtab:. A tap on such a link then reaches
                // shouldOverrideUrlLoading, which sends it outside the app. Loading a javascript:
                // URL runs the script on the current page, and it runs again after each page
                // finishes.
                String javascript = "javascript: " +
                        "var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {" +
                        "var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {" +
                        "link.setAttribute('target','_self');link.href = 'newtab:'+link.href;}}}";

                view.loadUrl(javascript);
                // The spinner closes 100 ms after each finished page; dismissing it again once it
                // is closed does nothing.
                hCloseProgressDialog.sendEmptyMessageDelayed(0, 100);
            }
        });

    }

    /**
     * Same host check as the notice screen: http or https only, with a host equal to the site
     * domain or ending in a dot plus that domain. The host is lowercased with the root locale
     * first.
     */
    private static boolean isSiteUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return false;
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("learnsite.example") || host.endsWith(".learnsite.example");
    }

    /**
     * Method for display Q&A page
     */
    private void showQnaPage() {

        String curricode = Variable.userInfo.curricode;
        String userid = Variable.loginInfo.ID;

        // The WebView stays hidden until closeProgressDialog makes it visible after the page
        // finishes.
        webviewQna.setVisibility(View.INVISIBLE);
        hShowProgressDialog.sendEmptyMessage(0);
        // The login ID is URL-encoded; curricode is appended as it is.
        webviewQna.loadUrl("https://www.learnsite.example/toeic/mobile/help/qna_list.asp?curricode=" + curricode + "&userid=" + Uri.encode(userid));
    }

    /**
     * Method to finish QnaActivity
     */
    private void finishActivity() {
        try {
            // All three Handlers receive only what-0 messages in this class, so this clears every
            // queued spinner or alert request.
            hShowProgressDialog.removeMessages(0);
            hCloseProgressDialog.removeMessages(0);
            hShowAlertDialog.removeMessages(0);

            textTitle = null;
            btnBackHome = null;
            btnHome = null;
            btnTest = null;
            btnNotice = null;

            // The null checks make a repeated call harmless, since each exit path calls this
            // method.
            if (webviewQna != null) {
                webviewQna.freeMemory();
            }
            webviewQna = null;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;

            // Only the dialog currently held in style is dismissed, whichever of the custom
            // dialogs that is.
            if (style != null && style.isShowing()) {
                style.dismiss();
            }
            style = null;

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTest() {
        // Index 0 is read as the test entry: both message fields empty means no action, and an
        // open state moves to MyStudyMainActivity. Any other state shows an info dialog and stays
        // here.
        if (Variable.mainScreenInfo.screenItems.get(0).msgItem1.equals("") && Variable.mainScreenInfo.screenItems.get(0).msgItem2.equals("")) {
            return;
        }
        if (Variable.mainScreenInfo.screenItems.get(0).state.equals(stScreenItemInfo.SERVICE_OPEN)) {
            startActivityForResult(new Intent(this, MyStudyMainActivity.class), Variable.REQUEST_RESULT);
            finishActivity();
            setResult(Variable.RESULT_MOVE);
            finish();
        } else {
            showInfoDialog2(getString(R.string.alert79));
        }

    }

    private void startNotice() {
        // Opens the notice screen and finishes this one with the move result. The notice screen
        // hands back to Q&A the same way.
        startActivityForResult(new Intent(this, NoticeActivity.class), Variable.REQUEST_RESULT);
        finishActivity();
        setResult(Variable.RESULT_MOVE);
        finish();
    }

    /**
     * Method for showing progress dialog
     */
    private void showProgressDialog() {
        // A new spinner is built on each call; requestWindowFeature has to come before show.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.alert74));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.show();
    }

    /**
     * Method for closing progress dialog
     */
    private void closeProgressDialog() {
        // Also reveals the WebView, which showQnaPage hid before loading.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (webviewQna != null) {
            webviewQna.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method for showing alert dialog
     */
    private void showAlertDialog(String msg) {
        // AlertDialog 본문내용 설정
        style = new AlertdialogStyle(QnaActivity.this, msg, true, false, false);
        // Positive Button 이벤트
        style.setPositiveBtn("OK", new View.OnClickListener() {
            // The dialog cannot be cancelled, so OK is the only way out of a setup error, and it
            // finishes with fail.
            @Override
            public void onClick(View v) {
                finishActivity();
                setResult(Variable.RESULT_FAIL);
                finish();
            }
        });
        // 밖을 눌러도 꺼지지 않도록 설정
        style.setCancelable(false);
        // 다이얼로그 보이기
        style.show();
    }

    /**
     * Same non-cancellable custom dialog, but OK only dismisses it and the screen stays open.
     */
    private void showInfoDialog2(String msg) {

        // AlertDialog 본문내용 설정
        style = new AlertdialogStyle(QnaActivity.this, msg, true, false, false);
        // Positive Button 이벤트
        style.setPositiveBtn("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 다이얼로그 종료
                style.dismiss();
            }
        });
        // 밖을 눌러도 꺼지지 않도록 설정
        style.setCancelable(false);
        // 다이얼로그 보이기
        style.show();
    }

    @Override
    public void onClick(View v) {
        // Back and home both finish with OK. The Q&A button has no listener, so its id does not
        // reach this method.
        int id = v.getId();
        if (id == R.id.btnBackHome_qna) {
            finishActivity();
            setResult(Variable.RESULT_OK);
            finish();
        } else if (id == R.id.btnItemHome_qna) {
            finishActivity();
            setResult(Variable.RESULT_OK);
            finish();
        } else if (id == R.id.btnItemTest_qna) {
            startTest();
        } else if (id == R.id.btnItemNotice_qna) {
            startNotice();
        }
    }

    //---------------------------------------------------------------------------
    // Handler for QnaActivity Class
    //---------------------------------------------------------------------------
    private Handler hShowProgressDialog = new Handler() {
        // Created during construction on the main thread, so the dialog work in handleMessage runs
        // there.
        public void handleMessage(Message msg) {
            showProgressDialog();
        }
    };

    private Handler hCloseProgressDialog = new Handler() {
        public void handleMessage(Message msg) {
            closeProgressDialog();
        }
    };

    private Handler hShowAlertDialog = new Handler() {
        public void handleMessage(Message msg) {
            // obj is the text set in onCreate's catch block.
            showAlertDialog(msg.obj.toString());
        }
    };
}
