/*
 * Shows the home screen. It fetches a status XML document on a background thread, parses it into
 * three screen items, and fills the test, notice and question panels from those items. When the
 * document carries an allowidn value, it then opens an allow_dialog and posts the user's choice
 * back in a second request. Handlers built in the constructor carry each UI step back to the
 * creating thread, so the worker threads only ever post messages to them. The static IS_ALIVE flag
 * is set by initVariable and cleared by finishActivity, and it gates the layout refresh and every
 * dialog. Messages that arrive after teardown therefore do nothing.
 */
package com.PelmeRa.UCat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stMainScreenInfo;
import com.PelmeRa.UCat.values.stScreenItemInfo;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each handler ignores msg.what, and every sender uses what 0. finishActivity relies on that
     * when it removes pending messages by that code.
     */
    private Handler hShowMainPage;
    private Handler hShowMainPageLayout;
    private Handler hShowProgressDialog;
    private Handler hCloseProgressDialog;
    private Handler hShowAlertDialog;
    private Handler hCloseAlertDialog;
    private Handler hShowInfoDialog;
    /**
     * Posts from the allow request land here. A message whose obj is null is dropped without
     * showing anything.
     */
    private Handler allowHandler;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private ImageButton btnBackLogin;
    private FrameLayout layoutItemTest;
    private LinearLayout layoutItemNotice;
    /**
     * These three values are written by the worker threads or the dialog listener and read on the
     * main thread. allowidn being non-empty after a load is what opens the allow_dialog.
     */
    private String allowidn = "";
    private String possibletime = "";
    private String aloginstate = "";
    /**
     * The flag is static, so every instance of the activity reads and writes the same value.
     */
    public static boolean IS_ALIVE = false;
    private TextView textTestMsg3;
    private TextView textTestMsg4;
    private TextView count;
    private TextView home_count;
    private TextView textNoticeMsg1;
    private TextView textNoticeMsg2;
    private TextView textNoticeMsg3;
    private ImageButton btnTest;
    private ImageButton btnNotice;
    private ImageButton btnQna;
    private ProgressBar study_progress;
    private ProgressBar home_study_progress;

    private static final int ALLOW = 0;
    private static final int NOT_ALLOW = 1;


    public HomeActivity() {
        super();

        // Handler() with no Looper binds to the thread running the constructor. Messages posted
        // from the worker threads are therefore handled on that thread, where views and dialogs
        // may be touched.
        hShowMainPage = new Handler() {
            public void handleMessage(Message msg) {
                showMainPage();
            }
        };

        hShowMainPageLayout = new Handler() {
            public void handleMessage(Message msg) {
                showMainPageLayout();
            }
        };

        // A non-null obj is shown through showAllowDialog. Its OK button only closes the dialog
        // and leaves the activity running.
        allowHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    showAllowDialog(msg.obj.toString());
                }
            }
        };

        hShowProgressDialog = new Handler() {
            public void handleMessage(Message msg) {
                showProgressDialog();
            }
        };

        hCloseProgressDialog = new Handler() {
            public void handleMessage(Message msg) {
                closeProgressDialog();
            }
        };

        // Routes through showAlertDialog, which sets RESULT_FAIL before the dialog closes the
        // activity. hShowInfoDialog below sets RESULT_OK instead.
        hShowAlertDialog = new Handler() {
            public void handleMessage(Message msg) {
                showAlertDialog(msg.obj.toString());
            }
        };

        hCloseAlertDialog = new Handler() {
            public void handleMessage(Message msg) {
                closeAlertDialog();
            }
        };

        hShowInfoDialog = new Handler() {
            public void handleMessage(Message msg) {
                showInfoDialog(msg.obj.toString());
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home);
        // Failure is the default result, so a caller sees RESULT_FAIL unless back navigation or an
        // info dialog replaces it.
        setResult(Variable.RESULT_FAIL);
        try {
            // Views must be bound before showMainPage runs, because enableLayoutItem dereferences
            // them. Posting the message rather than calling directly defers the load until
            // onCreate has returned.
            initControl();
            initVariable();
            hShowMainPage.sendEmptyMessage(0);
        } catch (Exception e) {
            Message message = new Message();
            message.obj = getString(R.string.alert14);
            hShowAlertDialog.sendMessage(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every child screen is started with REQUEST_RESULT. A child that reports RESULT_FAIL
        // closes this screen too, and any other result reloads the home data from the server.
        if (requestCode == Variable.REQUEST_RESULT) {
            if (resultCode == Variable.RESULT_FAIL) {
                finishActivity();
                finish();
            } else {
                hShowMainPage.sendEmptyMessage(0);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Leaving with back reports success to the caller.
        setResult(Variable.RESULT_OK);
        finishActivity();
        finish();
    }


    /**
     * IS_ALIVE is cleared first, so any handler that still runs finds the activity gone and
     * returns early. Only six handlers have their what-0 messages removed here; hShowInfoDialog
     * and allowHandler rely on the IS_ALIVE checks in the methods they call. The view fields are
     * nulled, so this must only run on the way out: enableLayoutItem and showMainPageLayout
     * dereference them.
     */
    private void finishActivity() {
        try {
            IS_ALIVE = false;
            hShowMainPage.removeMessages(0);
            hShowProgressDialog.removeMessages(0);
            hCloseProgressDialog.removeMessages(0);
            hShowAlertDialog.removeMessages(0);
            hCloseAlertDialog.removeMessages(0);
            hShowMainPageLayout.removeMessages(0);

            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
            alertDialog = null;

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            progressDialog = null;

            btnBackLogin = null;
            layoutItemTest = null;
            textTestMsg3 = null;
            textTestMsg4 = null;
            count = null;
            home_count = null;
            layoutItemNotice = null;
            textNoticeMsg1 = null;
            textNoticeMsg2 = null;
            textNoticeMsg3 = null;
            btnTest = null;
            btnNotice = null;
            btnQna = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds views and click listeners. Any failure is logged and rethrown, so onCreate posts its
     * alert.
     */
    private void initControl() throws Exception {
        try {
            btnBackLogin = findViewById(R.id.btnBackLogin);
            btnBackLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(Variable.RESULT_OK);
                    finishActivity();
                    finish();
                }
            });
            // The settings button is routed to this activity's own onClick(View).
            findViewById(R.id.setting_button).setOnClickListener(this);
            // When Variable.fontTypeface is set, only textMainGoodsName receives it. The other
            // text views below get Typeface.SERIF, so fontTypeface acts only as a switch for them.
            if (Variable.fontTypeface != null) {
                ((TextView) findViewById(R.id.textMainGoodsName)).setTypeface(Variable.fontTypeface);
            }

            // Test Layout
            layoutItemTest = findViewById(R.id.layoutItemTest);
            textTestMsg3 = findViewById(R.id.textItemTestMsg3);
            if (Variable.fontTypeface != null) {
                textTestMsg3.setTypeface(Typeface.SERIF);
            }
            textTestMsg4 = findViewById(R.id.textItemTestMsg4);
            if (Variable.fontTypeface != null) {
                textTestMsg4.setTypeface(Typeface.SERIF);
            }
            study_progress = findViewById(R.id.progress);
            // Both bars use a maximum of 100, so the progress values from the server are read as
            // percentages.
            study_progress.setMax(100);
            home_study_progress = findViewById(R.id.home_progress);
            home_study_progress.setMax(100);
            count = findViewById(R.id.count);
            if (Variable.fontTypeface != null) {
                count.setTypeface(Typeface.SERIF);
            }
            home_count = findViewById(R.id.home_count);
            if (Variable.fontTypeface != null) {
                home_count.setTypeface(Typeface.SERIF);
            }

            // Notice Layout
            layoutItemNotice = findViewById(R.id.layoutItemNotice);
            // The notice panel and btnNotice both open the notice screen. layoutItemTest gets no
            // listener here; showMainPageLayout binds it only when the test item has content.
            layoutItemNotice.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startNotice();
                }
            });
            textNoticeMsg1 = findViewById(R.id.textItemNoticeMsg1);
            if (Variable.fontTypeface != null) {
                textNoticeMsg1.setTypeface(Typeface.SERIF);
            }
            textNoticeMsg2 = findViewById(R.id.textItemNoticeMsg2);
            if (Variable.fontTypeface != null) {
                textNoticeMsg2.setTypeface(Typeface.SERIF);
            }
            textNoticeMsg3 = findViewById(R.id.textItemNoticeMsg3);
            if (Variable.fontTypeface != null) {
                textNoticeMsg3.setTypeface(Typeface.SERIF);
            }

            btnTest = findViewById(R.id.btnItemTest);
            btnTest.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startTest();
                }
            });

            btnNotice = findViewById(R.id.btnItemNotice);
            btnNotice.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startNotice();
                }
            });

            btnQna = findViewById(R.id.btnItemQna);
            btnQna.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startQna();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            // Rethrowing lets onCreate post the alert14 message.
            throw e;
        }

    }


    /**
     * Marks the activity live, so the handlers' dialog and layout calls take effect from here on.
     */
    private void initVariable() {
        IS_ALIVE = true;
    }


    /**
     * With no usable network, an info dialog is shown at once, and its OK finishes with RESULT_OK.
     * Otherwise the panels are hidden and disabled, a spinner is posted, and a worker thread does
     * the request.
     */
    private void showMainPage() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (modGlobal.isAvailableNetwork(connectivityManager)) {
            enableLayoutItem(false);
            hShowProgressDialog.sendEmptyMessage(0);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    boolean isOK = true;
                    String errmsg = null;
                    HttpURLConnection httpURLConnection = null;
                    InputStream inputStream = null;

                    try {
                        // Variable.loginInfo and Variable.userInfo must be filled before this
                        // runs. A null here is caught by the generic catch and ends in the Code :
                        // 1000 dialog.
                        String userid = Variable.loginInfo.ID;
                        String membersn = Variable.userInfo.membersn;
                        String curricode = Variable.userInfo.curricode;
                        String coursecode = Variable.userInfo.coursecode;
                        // The typed user id is URL-encoded; the other values are appended as-is.
                        String address = "https://www.learning-app.example/toeic/mobile/" + "study/main.asp" + "?userid=" + URLEncoder.encode(userid, "UTF-8") + "&membersn=" + membersn + "&curricode=" + curricode + "&coursecode=" + coursecode;

                        URL url = new URL(address);
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                        // The same timeout applies to connecting and to reading the response.
                        httpURLConnection.setConnectTimeout(10000);
                        httpURLConnection.setReadTimeout(10000);

                        inputStream = httpURLConnection.getInputStream();
                        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                        XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

                        xmlPullParser.setInput(inputStream, "utf-8");

                        int eventType = xmlPullParser.getEventType();

                        String tagName = null;
                        stScreenItemInfo stScreenItemInfo = null;

                        // A small state machine over pull events: tagName holds the element just
                        // opened until its end tag clears it. stScreenItemInfo is the item being
                        // built between a screenitem start and end.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG: {
                                    tagName = xmlPullParser.getName();

                                    // Each load replaces Variable.mainScreenInfo with a fresh
                                    // instance, so items from an earlier load are dropped before
                                    // new ones are added.
                                    if ("screenitems".equals(tagName)) {
                                        Variable.mainScreenInfo = null;
                                        Variable.mainScreenInfo = new stMainScreenInfo();
                                    }

                                    // getAttributeValue(0) takes the first attribute whatever its
                                    // name. Here that attribute becomes the item's state, which
                                    // startTest compares with SERVICE_OPEN.
                                    if ("screenitem".equals(tagName)) {
                                        stScreenItemInfo = new stScreenItemInfo();
                                        stScreenItemInfo.state = xmlPullParser.getAttributeValue(0);
                                    }

                                    // The first attribute of a msgitem element is its "new" flag,
                                    // and its text is stored in the TEXT case below. These
                                    // elements must sit inside a screenitem, since they write into
                                    // the current item.
                                    if ("msgitem1".equals(tagName)) {
                                        stScreenItemInfo.msgItem1New = xmlPullParser.getAttributeValue(0);
                                    }

                                    if ("msgitem2".equals(tagName)) {
                                        stScreenItemInfo.msgItem2New = xmlPullParser.getAttributeValue(0);
                                    }

                                    if ("msgitem3".equals(tagName)) {
                                        stScreenItemInfo.msgItem3New = xmlPullParser.getAttributeValue(0);
                                    }

                                    // Resetting on each start tag means an empty allowidn element
                                    // leaves the field empty. The TEXT case only overwrites it
                                    // with non-empty text.
                                    if ("allowidn".equals(tagName)) {
                                        allowidn = "";
                                    }

                                    if ("possibletime".equals(tagName)) {
                                        possibletime = "";
                                    }
                                    if ("errmsg".equals(tagName)) {
                                        // nextText() reads the element text and leaves the parser
                                        // on its end tag; any non-empty text marks the load as
                                        // failed below.
                                        errmsg = xmlPullParser.nextText();
                                        if (errmsg.isEmpty()) {
                                            errmsg = null;
                                        }
                                    }

                                    break;
                                }
                                case XmlPullParser.TEXT: {
                                    // tagName is cleared at each end tag, so text between tags
                                    // is not matched against the closed tag's name.
                                    if (tagName != null) {

                                        // For example, <itemtitle>Unit 3</itemtitle> gives
                                        // START_TAG (tagName becomes itemtitle), then TEXT (title
                                        // becomes Unit 3), then END_TAG (tagName cleared).
                                        // Whitespace right after a container start tag such as
                                        // screenitem reaches here too, but it matches no branch.
                                        if ("itemtitle".equals(tagName)) {
                                            stScreenItemInfo.title = xmlPullParser.getText();
                                        } else if ("msgitem1".equals(tagName)) {
                                            stScreenItemInfo.msgItem1 = xmlPullParser.getText();
                                        } else if ("msgitem2".equals(tagName)) {
                                            stScreenItemInfo.msgItem2 = xmlPullParser.getText();
                                        } else if ("msgitem3".equals(tagName)) {
                                            stScreenItemInfo.msgItem3 = xmlPullParser.getText();
                                        } else if ("progress".equals(tagName)) {
                                            stScreenItemInfo.progress = xmlPullParser.getText();
                                        } else if ("msgitem4".equals(tagName)) {
                                            stScreenItemInfo.msgItem4 = xmlPullParser.getText();
                                        } else if ("count".equals(tagName)) {
                                            stScreenItemInfo.count = xmlPullParser.getText();
                                        } else if ("home_progress".equals(tagName)) {
                                            stScreenItemInfo.home_progress = xmlPullParser.getText();
                                        } else if ("home_count".equals(tagName)) {
                                            stScreenItemInfo.home_count = xmlPullParser.getText();
                                        } else if ("allowidn".equals(tagName)) {
                                            if (!xmlPullParser.getText().isEmpty()) {
                                                allowidn = xmlPullParser.getText();
                                            }
                                        } else if ("possibletime".equals(tagName)) {
                                            if (!xmlPullParser.getText().isEmpty()) {
                                                possibletime = xmlPullParser.getText();
                                            }
                                        }
                                    }

                                    break;
                                }
                                case XmlPullParser.END_TAG: {
                                    tagName = xmlPullParser.getName();

                                    // Items are appended in document order. showMainPageLayout
                                    // reads index 0 as the test panel, 1 as the notice panel and 2
                                    // as the question panel.
                                    if ("screenitem".equals(tagName)) {
                                        Variable.mainScreenInfo.screenItems.add(stScreenItemInfo);
                                        stScreenItemInfo = null;
                                    }

                                    tagName = null;

                                    break;
                                }
                            }

                            // Advances to the next event.
                            eventType = xmlPullParser.next();
                        }

                        inputStream.close();

                        // Text in an errmsg element fails the load even when all items parsed.
                        if (errmsg != null) {
                            isOK = false;
                        }

                    } catch (IllegalArgumentException e1) {
                        isOK = false;
                        errmsg = "Connection fail.";
                    } catch (Exception e2) {
                        isOK = false;

                        e2.printStackTrace();
                    } finally {
                        closeConnection(inputStream, httpURLConnection);
                        // There are three outcomes. A failure with no server text posts the fixed
                        // Code : 1000 message. A failure with text closes the spinner and shows
                        // that text. Both dialogs finish the activity with RESULT_OK on OK.
                        // Success schedules the layout refresh.
                        if (!isOK) {
                            if (errmsg == null) {
                                Message message = new Message();
                                message.obj = "\u30c7\u30fc\u30bf\u3092\u8aad\u307f\u8fbc\u3081\u307e\u305b\u3093\u3002\nCode : 1000";
                                hShowInfoDialog.sendMessage(message);
                            } else {
                                hCloseProgressDialog.sendEmptyMessage(0);
                                Message message = new Message();
                                message.obj = errmsg;
                                hShowInfoDialog.sendMessage(message);
                            }
                        } else {
                            // The layout is applied after a 1000 ms delay, and the spinner stays
                            // up until showMainPageLayout closes it.
                            hShowMainPageLayout.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                }
            });

            thread.start();
        } else {
            showInfoDialog("\u30c7\u30fc\u30bf\u53d7\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\nCode : 13001");
        }
    }


    /**
     * Runs on the main thread once a load succeeds. It needs at least three parsed items. Any
     * exception, such as a missing item or non-numeric progress text, posts alert14 through
     * hShowAlertDialog, which ends with RESULT_FAIL.
     */
    private void showMainPageLayout() {
        try {
            if (IS_ALIVE) {
                /* Test Status */
                stScreenItemInfo stScreenItemInfo = Variable.mainScreenInfo.screenItems.get(0);

                // When all four messages of the test item are empty, its texts are cleared and the
                // panel's click listener is removed, so tapping the panel does nothing.
                if (stScreenItemInfo.msgItem1.equals("") && stScreenItemInfo.msgItem2.equals("") && stScreenItemInfo.msgItem3.equals("") && stScreenItemInfo.msgItem4.equals("")) {
                    textTestMsg3.setText("");
                    textTestMsg4.setText("");
                    count.setText("");
                    home_count.setText("");
                    layoutItemTest.setOnClickListener(null);
                } else {
                    textTestMsg3.setText(stScreenItemInfo.msgItem3);
                    textTestMsg4.setText(stScreenItemInfo.msgItem4);
                    count.setText(stScreenItemInfo.count);
                    home_count.setText(stScreenItemInfo.home_count);
                    // The progress text must be a plain integer. For example, "45" fills 45 of the
                    // 100 set in initControl, while "45%" throws and takes the outer catch.
                    study_progress.setProgress(Integer.parseInt(Variable.mainScreenInfo.screenItems.get(0).progress));
                    home_study_progress.setProgress(Integer.parseInt(Variable.mainScreenInfo.screenItems.get(0).home_progress));
                    layoutItemTest.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            startTest();
                        }
                    });
                }

                /* Notice Status */
                stScreenItemInfo = Variable.mainScreenInfo.screenItems.get(1);

                // An empty notice item shows the alert78 string in the first line and blanks the
                // other two.
                if (stScreenItemInfo.msgItem1.equals("") && stScreenItemInfo.msgItem2.equals("") && stScreenItemInfo.msgItem3.equals("") && stScreenItemInfo.msgItem4.equals("")) {
                    textNoticeMsg1.setText(getString(R.string.alert78));
                    textNoticeMsg2.setText("");
                    textNoticeMsg3.setText("");
                } else {
                    textNoticeMsg1.setText(stScreenItemInfo.msgItem1);

                    // A flag of "1" puts the icon_new drawable at the right end of the line.
                    // Otherwise the drawables are cleared, so an icon left from an earlier load
                    // does not linger.
                    if ("1".equals(stScreenItemInfo.msgItem1New)) {
                        textNoticeMsg1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_new), null);
                    } else {
                        textNoticeMsg1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }

                    textNoticeMsg2.setText(stScreenItemInfo.msgItem2);

                    if ("1".equals(stScreenItemInfo.msgItem2New)) {
                        textNoticeMsg2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_new), null);
                    } else {
                        textNoticeMsg2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }

                    textNoticeMsg3.setText(stScreenItemInfo.msgItem3);

                    if ("1".equals(stScreenItemInfo.msgItem3New)) {
                        textNoticeMsg3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_new), null);
                    } else {
                        textNoticeMsg3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }

                // This check runs after either branch and trims the flags. It only ever switches
                // the button to the "new" background; nothing here switches it back.
                if ("1".equals(stScreenItemInfo.msgItem1New.trim()) || "1".equals(stScreenItemInfo.msgItem2New.trim()) || "1".equals(stScreenItemInfo.msgItem3New.trim())) {
                    btnNotice.setBackgroundResource(R.drawable.selector_btn_main_item_notice_new);
                }

                /* QnA Status */
                stScreenItemInfo = Variable.mainScreenInfo.screenItems.get(2);

                if ("1".equals(stScreenItemInfo.msgItem1New.trim()) || "1".equals(stScreenItemInfo.msgItem2New.trim()) || "1".equals(stScreenItemInfo.msgItem3New.trim())) {
                    btnQna.setBackgroundResource(R.drawable.selector_btn_main_item_qna_new);
                }

                // Visibility and clicks come back only after all three items have been applied,
                // and then the spinner is closed.
                enableLayoutItem(true);

                hCloseProgressDialog.sendEmptyMessage(0);

                // A non-empty allowidn from the load opens the allow_dialog with possibletime. The
                // choice it reports is sent back to the server.
                if (!allowidn.isEmpty()) {

                    final allow_dialog allow_dialog = new allow_dialog(this, possibletime);

                    allow_dialog.setDialogListener(new allow_dialog.CustomDialogListener() {

                        @Override
                        public void onClicked(int check) {
                            // A check of 0 sends "a" and 1 sends "c". Any other value leaves
                            // aloginstate as it was from an earlier choice.
                            if (check == 0) {
                                aloginstate = "a";
                            } else if (check == 1) {
                                aloginstate = "c";
                            }

                            // Another worker thread, built like the one in showMainPage. It copies
                            // allowidn and aloginstate into locals before building the address.
                            Thread thread = new Thread(new Runnable() {
                                public void run() {
                                    String isOK = null;
                                    String message = null;
                                    HttpURLConnection httpURLConnection = null;
                                    InputStream inputStream = null;

                                    try {

                                        String userid = Variable.loginInfo.ID;
                                        String curricode = Variable.userInfo.curricode;
                                        String allowidn_temp = allowidn;
                                        String aloginstate_temp = aloginstate;
                                        String address = "https://www.learning-app.example/toeic/mobile/" + "member/login_request.asp" + "?userid=" + URLEncoder.encode(userid, "UTF-8") + "&curricode=" + curricode
                                                + "&allowidn=" + allowidn_temp + "&aloginstate=" + aloginstate_temp;

                                        URL url = new URL(address);
                                        httpURLConnection = (HttpURLConnection) url.openConnection();
                                        httpURLConnection.setConnectTimeout(10000);
                                        httpURLConnection.setReadTimeout(10000);

                                        inputStream = httpURLConnection.getInputStream();
                                        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                                        XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

                                        xmlPullParser.setInput(inputStream, "utf-8");

                                        int eventType = xmlPullParser.getEventType();
                                        String tagName = null;

                                        while (eventType != XmlPullParser.END_DOCUMENT) {
                                            switch (eventType) {
                                                case XmlPullParser.START_TAG: {
                                                    tagName = xmlPullParser.getName();

                                                    // The first attribute of the server element is the
                                                    // result code, and the text of msg is the message to
                                                    // show.
                                                    if ("server".equals(tagName)) {
                                                        isOK = xmlPullParser.getAttributeValue(0);
                                                    }
                                                    break;
                                                }
                                                case XmlPullParser.TEXT: {
                                                    if (tagName != null) {
                                                        if ("msg".equals(tagName)) {
                                                            message = xmlPullParser.getText();
                                                        }
                                                    }
                                                    break;
                                                }
                                                case XmlPullParser.END_TAG: {
                                                    tagName = null;
                                                    break;
                                                }
                                            }

                                            eventType = xmlPullParser.next();
                                        }

                                        inputStream.close();

                                    } catch (IllegalArgumentException e1) {
                                        isOK = "-1";

                                        e1.printStackTrace();
                                    } catch (Exception e2) {
                                        isOK = "-1";

                                        e2.printStackTrace();
                                    } finally {
                                        closeConnection(inputStream, httpURLConnection);
                                        // isOK stays null when no server tag arrives and then
                                        // takes the same path as any other result code.
                                        if ("-1".equals(isOK)) {
                                            Message message_allow = new Message();
                                            message_allow.obj = getString(R.string.alert5);
                                            allowHandler.sendMessage(message_allow);
                                        } else {
                                            // Both branches post the parsed msg text, so a code of
                                            // "1" and any other code produce the same dialog.
                                            if ("1".equals(isOK)) {
                                                Message message_allow = new Message();
                                                // message can be null when no msg element arrives;
                                                // allowHandler then shows no dialog.
                                                message_allow.obj = message;
                                                allowHandler.sendMessage(message_allow);
                                            } else {
                                                Message message_allow = new Message();
                                                message_allow.obj = message;
                                                allowHandler.sendMessage(message_allow);
                                            }
                                        }
                                    }
                                }
                            });

                            thread.start();

                        }

                    });

                    allow_dialog.show();
                }
            }
        } catch (Exception e) {
            Message message = new Message();
            message.obj = getString(R.string.alert14);
            hShowAlertDialog.sendMessage(message);
        }

    }


    /**
     * INVISIBLE keeps the views' space, so the layout does not shift while data loads. The six
     * controls' clickability follows the same flag, and the two progress bars are left as they
     * are.
     */
    private void enableLayoutItem(boolean flag) {
        boolean visibleFlag = flag;
        int visibility = View.VISIBLE;

        if (flag) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }

        textTestMsg3.setVisibility(visibility);
        textTestMsg4.setVisibility(visibility);
        count.setVisibility(visibility);
        home_count.setVisibility(visibility);


        textNoticeMsg1.setVisibility(visibility);
        textNoticeMsg2.setVisibility(visibility);
        textNoticeMsg3.setVisibility(visibility);


        btnBackLogin.setClickable(visibleFlag);
        layoutItemTest.setClickable(visibleFlag);
        layoutItemNotice.setClickable(visibleFlag);
        btnTest.setClickable(visibleFlag);
        btnNotice.setClickable(visibleFlag);
        btnQna.setClickable(visibleFlag);
    }


    private void startTest() {
        // Only the first two test messages are checked here, while showMainPageLayout checks all
        // four. When both are empty, the tap is ignored silently. An open service starts the study
        // screen; any other state shows alert79 and leaves this screen open.
        if (Variable.mainScreenInfo.screenItems.get(0).msgItem1.equals("") && Variable.mainScreenInfo.screenItems.get(0).msgItem2.equals("")) {
            return;
        } else if (Variable.mainScreenInfo.screenItems.get(0).state.equals(stScreenItemInfo.SERVICE_OPEN)) {
            startActivityForResult(new Intent(this, MyStudyMainActivity.class), Variable.REQUEST_RESULT);
        } else {
            showInfoDialog2(getString(R.string.alert79));
        }
    }


    private void startNotice() {
        // Whatever the child returns comes back through onActivityResult, which either closes this
        // screen or reloads it.
        startActivityForResult(new Intent(this, NoticeActivity.class), Variable.REQUEST_RESULT);
    }

    private void startQna() {
        startActivityForResult(new Intent(this, QnaActivity.class), Variable.REQUEST_RESULT);
    }


    /**
     * The positive button has an empty handler, so pressing it just dismisses the dialog. Because
     * it is not cancelable, that button is the only way to close it.
     */
    private void showAllowDialog(String msg) {
        if (!IS_ALIVE) {
            return;
        }
        alertDialog = new AlertDialog.Builder(this).setPositiveButton("\u78ba\u8a8d", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        alertDialog.requestWindowFeature(1);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(msg);
        alertDialog.show();
    }


    /**
     * The spinner cannot be cancelled. Releasing the back key instead tears the screen down and
     * finishes with RESULT_OK. Returning false leaves the key event unconsumed.
     */
    private void showProgressDialog() {
        if (IS_ALIVE) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.requestWindowFeature(1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.alert52));
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            finishActivity();
                            setResult(Variable.RESULT_OK);
                            finish();
                        }
                    }
                    return false;
                }
            });
            progressDialog.show();
        }
    }


    /**
     * The field is left set after dismissing. The next showProgressDialog simply replaces it.
     */
    private void closeProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Alerts end the screen with RESULT_FAIL, while showInfoDialog(String) uses RESULT_OK. Both go
     * through the two-argument form below.
     */
    private void showAlertDialog(String msg) {
        showInfoDialog(msg, Variable.RESULT_FAIL);
    }


    private void showInfoDialog(String msg) {
        showInfoDialog(msg, Variable.RESULT_OK);
    }


    /**
     * The result is set as soon as the dialog appears. Its OK button finishes the activity, so the
     * result stands even if other messages arrive first.
     */
    private void showInfoDialog(String msg, int result) {
        if (IS_ALIVE) {
            setResult(result);
            alertDialog = new AlertDialog.Builder(this).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finishActivity();
                    finish();
                }
            }).create();
            alertDialog.requestWindowFeature(1);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(msg);
            alertDialog.show();
        }
    }

    /**
     * Unlike showInfoDialog, OK only dismisses this dialog and the activity keeps running.
     */
    private void showInfoDialog2(String msg) {
        if (IS_ALIVE) {
            alertDialog = new AlertDialog.Builder(this).setPositiveButton("OK", null).create();
            alertDialog.requestWindowFeature(1);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(msg);
            alertDialog.show();
        }
    }

    private void closeAlertDialog() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * A failure while closing the stream is logged and does not stop the disconnect. Either
     * argument may be null.
     */
    private static void closeConnection(InputStream inputStream, HttpURLConnection httpURLConnection) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
    }

    private void goSetting() {
        Intent i = new Intent(this, SettingActivity.class);
        startActivity(i);
    }

    /**
     * Only the settings button is routed here. The other controls have their own anonymous
     * listeners.
     */
    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.setting_button) {
            goSetting();
        }
    }
}
