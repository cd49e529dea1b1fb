/*
 * Shows a web-based exam report in a WebView for the apply-exam id passed in the launching Intent,
 * and reports back to the caller through the activity result. onCreate wires the views, then
 * drives the rest through Handlers: one shows a spinner, one loads the report page after a
 * one-second delay, one closes the spinner after a page finishes, and one shows a blocking error
 * dialog. The back key, the back button, the error dialog and a failed child result all call
 * finishActivity first, which cancels queued handler messages and releases the views and dialogs,
 * then set RESULT_OK or RESULT_FAIL and finish.
 */
package com.PelmeRa.UCat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.modGlobal;

public class ActivityReport extends BaseActivity{


    /**
     * Intent extra key for the exam-apply id that showReportPage appends to the report URL.
     */
    public static final String INTENT_DATA_REPORT_APPLY_ID = "applyid";
    public static final String INTENT_DATA_REPORT_MEMBER_ID = "memberid";

    private TextView textTitle;
    private ImageButton btnBackHome;
    private ProgressDialog progressDialog;
    private AlertDialog  alertDialog;;
    private WebView webviewReport;
    private String applyExamId = "";

    /**
     * Raw display height in pixels read in onCreate; initControl compares it with 1280 to choose
     * the WebView height.
     */
    int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_report);

        // The default result is failure, so the caller sees RESULT_FAIL unless an exit path
        // replaces it with RESULT_OK.
        setResult(Variable.RESULT_FAIL);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        height = display.getHeight();

        try {
            initControl();
            initVariable();

            hShowProgressDialog.sendEmptyMessage(0);

            // The WebView stays hidden until onPageFinished reveals it, and the first load is
            // posted with a 1000 ms delay while the spinner is already queued.
            webviewReport.setVisibility(View.INVISIBLE);
            hShowReportPage.sendEmptyMessageDelayed(0, 1000);

        } catch (Exception e) {
            // Any failure during setup ends in a non-cancelable alert whose OK button finishes
            // with RESULT_FAIL.
            Message msg = new Message();
            msg.obj = getString(R.string.alert14);
            hShowAlertDialog.sendMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is a normal exit: clean up, then report RESULT_OK.
        finishActivity();
        setResult(Variable.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a failure from the child started with REQUEST_RESULT is passed on; any other result
        // leaves this screen open.
        if (requestCode == Variable.REQUEST_RESULT && resultCode == Variable.RESULT_FAIL) {
            finishActivity();
            setResult(Variable.RESULT_FAIL);
            finish();
        }
    }

    private void initVariable() throws Exception {
        Intent sData = getIntent();
        applyExamId = sData.getStringExtra(INTENT_DATA_REPORT_APPLY_ID);
    }

    private void finishActivity() {
        try {
            // Every message sent to these handlers here has what 0, so removing what 0 drops
            // queued load, spinner and alert calls that could otherwise run after the fields below
            // are set to null.
            hShowReportPage.removeMessages(0);
            hShowProgressDialog.removeMessages(0);
            hCloseProgressDialog.removeMessages(0);
            hShowAlertDialog.removeMessages(0);

            textTitle				= null;
            btnBackHome				= null;

            // onPageFinished null-checks webviewReport because it is set to null here while a load
            // may still complete.
            if(webviewReport != null) {
                webviewReport.freeMemory();
            }
            webviewReport			= null;
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog			= null;

            if(alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;

            // Errors during cleanup are only printed, so the caller's setResult and finish still
            // run.
            System.gc();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initControl() throws Exception {


        textTitle = (TextView)findViewById(R.id.textTitle_report);
        if(Variable.fontTypeface != null) {
            textTitle.setTypeface(Variable.fontTypeface);
        }

        btnBackHome = (ImageButton)findViewById(R.id.btnBackHome_report);
        btnBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
                setResult(Variable.RESULT_OK);
                finish();
            }
        });


        int displayWidth = modGlobal.getDisplayWidth(this);
        webviewReport = (WebView)findViewById(R.id.webviewReport);
        webviewReport.getSettings().setAllowFileAccessFromFileURLs(false);
        webviewReport.clearCache(true);
        // Only a display exactly 1280 pixels tall gets a fixed height from
        // modGlobal.getDisplayHeight; any other height wraps the content. The width is the display
        // width plus 10, with layout weight 1.
        if(height == 1280) {
            webviewReport.setLayoutParams(new LinearLayout.LayoutParams(displayWidth + 10, modGlobal.getDisplayHeight(this), 1));
        }else {
            webviewReport.setLayoutParams(new LinearLayout.LayoutParams(displayWidth + 10, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        webviewReport.setFocusable(true);
        webviewReport.setFocusableInTouchMode(false);
        webviewReport.getSettings().setJavaScriptEnabled(true);
        webviewReport.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Links open in this same WebView: each one shows the spinner, hides the view and loads
        // here, and returning true keeps the system from handling the URL itself.
        webviewReport.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                hShowProgressDialog.sendEmptyMessage(0);
                webviewReport.setVisibility(View.INVISIBLE);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(webviewReport != null) {
                    webviewReport.setVisibility(View.VISIBLE);
                }
                // Closes the spinner 100 ms after the page is made visible.
                hCloseProgressDialog.sendEmptyMessageDelayed(0, 100);
            }
        });
    }


    /**
     * Handlers built with the no-argument constructor use the Looper of the thread that creates
     * the activity, so their work runs on the UI thread after onCreate returns.
     */
    private Handler hShowReportPage = new Handler() {
        public void handleMessage(android.os.Message msg) {
            showReportPage();
        }
    };

    /**
     * Loads the report for applyExamId, appended to the query string as is; if the extra was
     * absent the value is null and concatenation writes the text null.
     */
    private void showReportPage() {
        hShowProgressDialog.sendEmptyMessage(0);
        webviewReport.clearCache(true);

        String applyId = applyExamId;

        String url = "https://www.report-host.example/toeic/eslscatjpclient/report_show_m.asp?applyexamid=" + applyId;
        webviewReport.loadUrl(url);
    }

    private Handler hShowProgressDialog = new Handler() {
        public void handleMessage(android.os.Message msg) {
            showProgressDialog();
        }
    };

    /**
     * The guard stops a second spinner from stacking on one that is visible; a dismissed dialog is
     * replaced with a new one.
     */
    private void showProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.alert74));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Window features must be requested before show, so this call comes first.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.show();
    }

    private Handler hCloseProgressDialog = new Handler() {
        public void handleMessage(android.os.Message msg) {
            closeProgressDialog();
        }
    };

    /**
     * Dismisses without clearing the field, so showProgressDialog later finds a non-showing dialog
     * and builds a fresh one.
     */
    private void closeProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private Handler hShowAlertDialog = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Expects msg.obj to hold the alert text, as onCreate sets it.
            String alertMsg = msg.obj.toString();
            showAlertDialog(alertMsg);
        }
    };

    /**
     * setCancelable(false) leaves OK as the only way out, and OK always ends the screen with
     * RESULT_FAIL.
     */
    private void showAlertDialog(String msg) {
        alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishActivity();
                        setResult(Variable.RESULT_FAIL);
                        finish();
                    }
                }).create();

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(msg);
        alertDialog.show();
    }
}
