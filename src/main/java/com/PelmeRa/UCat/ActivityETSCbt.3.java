/*
 * Runs a computer-based test screen inside one activity by switching which layouts are visible,
 * with display(p) as the single router: 1 is the start page, 2 the test-structure page, 3 the
 * instructions page, 4 and 5 step through part directions and questions, and 6 and 7 end the test.
 * The question flow reads the shared lists in Variable (progressInfo_cbt, itemInfo) through
 * nProgressIndex and nItemIndex, and records in arrSawDirection which parts have already shown
 * their direction screen. Ending the test uploads unchecked answers and then starts a
 * ThreadUpload. Failures in the page builders go to hShowInfoDialog as a Message carrying an alert
 * string.
 */
package com.PelmeRa.UCat;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.NestedScrollView;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.modGlobal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Acts as its own click and radio-group listener; the close button's listener is replaced each
 * time page 2 or 3 is shown, so it always returns to the start page.
 */
public class ActivityETSCbt extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private ImageButton btnClose, btnStart;
    /**
     * nTestIndex and nTestItemIndex pick the test shown on the start page from
     * Variable.testInfoItems; nItemIndex is the current position in Variable.itemInfo.
     */
    private int nTestIndex, nTestItemIndex, nItemIndex;
    /**
     * Index into Variable.progressInfo_cbt and, in the question flow, into arrSawDirection, as
     * part number minus one.
     */
    private int nProgressIndex;
    private RelativeLayout layoutMain;
    private LinearLayout layoutTitle, layoutQuesNo;
    private FrameLayout layoutQuesDisplay;
    private ViewFlipper layoutQuestion;
    private RelativeLayout layoutTestInfoBg;
    private ImageView imgTestInfoBg;
    private CheckBox checkConfuse;
    private TextView textTestName, textTestDate, textId, textName, textTitle;
    /**
     * Question counts (Info) and minute figures (Time) for the listening and reading sections,
     * rebuilt each time page 2 is shown.
     */
    int LCInfo, RCInfo, LCTime, RCTime;
    private Handler hShowInfoDialog;
    private MediaPlayer mPlayer;
    private ScrollView layoutParagraph;
    public Boolean[] arrSawDirection; // whether each part's direction has been shown
    private int currnttView; // 3:question page, 4:part direction page

    /**
     * Number of the page most recently passed to display, set before that page is built.
     */
    private int CURRENT_DISPLAY = 0;

    /**
     * Shows page p and may recurse: page 4 always hands on to 5 or 6, and page 5 hands on to 6
     * once nItemIndex runs past the item list. Any exception while building a page is printed and
     * reported as alert14 through hShowInfoDialog.
     */
    private void display(int p) {
        int i;
        try {

            CURRENT_DISPLAY = p;

            switch (p) {

                case 1: // Test Start page
                    layoutMain.setVisibility(View.VISIBLE);
                    layoutTitle.setVisibility(View.GONE);
                    // Declared in case 1 but visible to the later cases of the same switch, which
                    // must assign it again because a jump to their label skips this
                    // initialization.
                    NestedScrollView layoutETSInfo = findViewById(R.id.ETSInfoLayout);
                    imgTestInfoBg.setVisibility(View.GONE);
                    layoutETSInfo.setVisibility(View.GONE);
                    layoutTestInfoBg.setVisibility(View.GONE);
                    layoutQuesNo.setVisibility(View.GONE);
                    layoutQuesDisplay.setVisibility(View.GONE);
                    layoutQuestion.setVisibility(View.GONE);
                    layoutParagraph.setVisibility(View.GONE);
                    showMainPage();
                    break;

                case 2: // Test Info page

                    layoutMain.setVisibility(View.GONE);
                    layoutTitle.setVisibility(View.VISIBLE);
                    layoutQuesDisplay.setVisibility(View.VISIBLE);

                    layoutTestInfoBg.setVisibility(View.VISIBLE);
                    imgTestInfoBg.setVisibility(View.GONE);
                    layoutETSInfo = findViewById(R.id.ETSInfoLayout);
                    layoutETSInfo.setVisibility(View.GONE);
                    layoutQuestion.setVisibility(View.GONE);
                    layoutParagraph.setVisibility(View.GONE);
                    checkConfuse.setVisibility(View.GONE);

                    // The per-part text views get the custom font only when one is loaded;
                    // otherwise they keep their layout typeface.
                    if (Variable.fontTypeface != null) {

                        TextView txtLCInfo = findViewById(R.id.txtETSCbtTestInfoLCInfo);
                        txtLCInfo.setTypeface(Variable.fontTypeface);

                        TextView txtLCTime = findViewById(R.id.txtETSCbtTestInfoLCTime);
                        txtLCTime.setTypeface(Variable.fontTypeface);

                        TextView txtRCInfo = findViewById(R.id.txtETSCbtTestInfoRCInfo);
                        txtRCInfo.setTypeface(Variable.fontTypeface);

                        TextView txtRCTime = findViewById(R.id.txtETSCbtTestInfoRCTime);
                        txtRCTime.setTypeface(Variable.fontTypeface);

                        TextView txtPart1Info = findViewById(R.id.txtETSCbtTestInfoPart1Info);
                        txtPart1Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart2Info = findViewById(R.id.txtETSCbtTestInfoPart2Info);
                        txtPart2Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart3Info = findViewById(R.id.txtETSCbtTestInfoPart3Info);
                        txtPart3Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart4Info = findViewById(R.id.txtETSCbtTestInfoPart4Info);
                        txtPart4Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart5Info = findViewById(R.id.txtETSCbtTestInfoPart5Info);
                        txtPart5Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart6Info = findViewById(R.id.txtETSCbtTestInfoPart6Info);
                        txtPart6Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart7Info = findViewById(R.id.txtETSCbtTestInfoPart7Info);
                        txtPart7Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart1Time = findViewById(R.id.txtETSCbtTestInfoPart1Time);
                        txtPart1Time.setTypeface(Variable.fontTypeface);

                        TextView txtPart2Time = findViewById(R.id.txtETSCbtTestInfoPart2Time);
                        txtPart2Time.setTypeface(Variable.fontTypeface);

                        TextView txtPart3Time = findViewById(R.id.txtETSCbtTestInfoPart3Time);
                        txtPart3Time.setTypeface(Variable.fontTypeface);

                        TextView txtPart4Time = findViewById(R.id.txtETSCbtTestInfoPart4Time);
                        txtPart4Time.setTypeface(Variable.fontTypeface);

                        TextView txtPart5Time = findViewById(R.id.txtETSCbtTestInfoPart5Time);
                        txtPart5Time.setTypeface(Variable.fontTypeface);

                        TextView txtPart6Time = findViewById(R.id.txtETSCbtTestInfoPart6Time);
                        txtPart6Time.setTypeface(Variable.fontTypeface);

                        TextView txtPart7Time = findViewById(R.id.txtETSCbtTestInfoPart7Time);
                        txtPart7Time.setTypeface(Variable.fontTypeface);
                    }
                    // Reset because the totals are fields and page 2 can be opened again from the
                    // start page.
                    LCInfo = 0;
                    RCInfo = 0;
                    LCTime = 0;
                    RCTime = 0;
                    // Each progress entry's part string is parsed as an integer; a non-numeric
                    // part throws and lands in the outer catch. Parts 1 to 4 count toward L/C and
                    // parts 5 to 7 toward R/C.
                    for (i = 0; i < Variable.progressInfo_cbt.size(); i++) {
                        switch (Integer.parseInt(Variable.progressInfo_cbt.get(i).part)) {
                            case 1:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart1Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                LCTime += Variable.progressInfo_cbt.get(i).examTime;
                                break;
                            case 2:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart2Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                LCTime += Variable.progressInfo_cbt.get(i).examTime;
                                break;
                            case 3:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart3Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                LCTime += Variable.progressInfo_cbt.get(i).examTime;
                                break;
                            case 4:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart4Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                LCTime += Variable.progressInfo_cbt.get(i).examTime;
                                break;
                            case 5:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart5Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                RCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                // R/C time is assigned from the part 5 entry alone, while parts 6
                                // and 7 add only to the question count.
                                RCTime = Variable.progressInfo_cbt.get(i).examTime;
                                break;
                            case 6:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart6Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                RCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                break;
                            case 7:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart7Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                RCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                break;
                        }
                    }

                    // approximate L/C time in minutes by question count
                    if (LCInfo>=100) {
                        // The summed L/C time is replaced by a fixed figure chosen by question
                        // count: 100 or more gives 45, 50 to 99 gives 23, 25 to 49 gives 12; under
                        // 25 the summed examTime is kept.
                        LCTime = 45;
                    } else if (LCInfo>=50) {
                        LCTime = 23;
                    } else if (LCInfo>=25) {
                        LCTime = 12;
                    }

                    ((TextView)findViewById(R.id.txtETSCbtTestInfoLCTime)).setText("L/C("+LCInfo+"問, 約"+LCTime+"分)");
                    ((TextView)findViewById(R.id.txtETSCbtTestInfoRCTime)).setText("R/C("+RCInfo+"問, 約"+RCTime/60+"分)");

                    // The R/C line above divides RCTime by 60 with integer division, so a value of
                    // 4500 shows as 75.
                    textTitle.setText("テストの構成");
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            display(1);
                        }
                    });
                    break;

                case 3: // Using This Program info page

                    layoutMain.setVisibility(View.GONE);
                    layoutTitle.setVisibility(View.VISIBLE);
                    layoutQuesDisplay.setVisibility(View.VISIBLE);

                    layoutTestInfoBg.setVisibility(View.GONE);

                    layoutQuestion.setVisibility(View.GONE);
                    layoutParagraph.setVisibility(View.GONE);
                    checkConfuse.setVisibility(View.GONE);

                    layoutETSInfo = findViewById(R.id.ETSInfoLayout);
                    layoutETSInfo.setVisibility(View.VISIBLE);

                    // The instructions text comes from a string resource, so it can change without
                    // touching this code.
                    TextView ETSInfoTextview = findViewById(R.id.ETSInfotv);
                    ETSInfoTextview.setText(R.string.cbt_info);

                    textTitle.setText("テストの受け方");
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            display(1);
                        }
                    });
                    break;

                case 4: // Question page -> Paragraph start page

                    layoutTitle.setVisibility(View.VISIBLE);
                    layoutQuesDisplay.setVisibility(View.VISIBLE);

                    layoutMain.setVisibility(View.GONE);

                    // A result of -1 raises alert65 but still falls through to the bounds check
                    // below, with nItemIndex left at its previous value.
                    nProgressIndex = getCurrentProgressIndex();
                    if (nProgressIndex == -1) {
                        showInfoDialog(getString(R.string.alert65));
                    } else {
                        nItemIndex = getCurrentItemIndex();
                    }
                    // Past the end of either list means there is nothing left to ask, so the test
                    // is finished through page 6.
                    if (nProgressIndex >= Variable.progressInfo_cbt.size() || nItemIndex >= Variable.itemInfo.size()) {
                        display(6);
                        break;
                    }

                    // Every normal path through page 4 ends on page 5, which chooses between
                    // direction and question.
                    display(5);
                    break;

                case 5:

                    // Guards the itemInfo lookup below, since page 5 can be reached directly after
                    // nItemIndex is advanced.
                    if (nItemIndex >= Variable.itemInfo.size()) {
                        display(6);
                        break;
                    }

                    // The item's part number chooses the slot in arrSawDirection; for example part
                    // "3" gives index 2, so the array must have a slot for every part number used.
                    nProgressIndex = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part) - 1;
                    // The first item of a part shows the part direction on black and marks it
                    // seen, so the next call to page 5 for the same item shows the question
                    // itself.
                    if (!arrSawDirection[nProgressIndex]) {
                        layoutQuesDisplay.setBackgroundColor(Color.BLACK);
                        layoutQuestion.setBackgroundColor(Color.BLACK);

                        displayPartDirection(nProgressIndex + 1);

                        arrSawDirection[nProgressIndex] = true;
                        currnttView = 4;
                    } else {
                        layoutQuesDisplay.setBackgroundColor(Color.WHITE);
                        layoutQuestion.setBackgroundColor(Color.WHITE);
                        // Stops any audio still playing from the direction screen before the
                        // question appears.
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.stop();
                        }
                        // The question is located by the start position of the item's paragraph
                        // rather than by nItemIndex.
                        displayQuestion(Variable.itemInfo.get(nItemIndex).stParagraph.sPos);
                        currnttView = 3;
                    }
                    // Runs for both direction and question screens, using the same nItemIndex.
                    setArrowImage(nItemIndex);
                    break;

                case 6: // All questions answered: upload answers

                    // Pages 6 and 7 both end and upload the test and differ only in the alert text
                    // shown.
                    endTest();
                    showInfoDialog(getString(R.string.alert62));
                    break;
                case 7:
                    endTest();
                    showInfoDialog(getString(R.string.alert61));
                    break;
            }
        } catch (Exception e) {
            // The message is posted instead of shown directly so the dialog is raised through the
            // handler.
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = getString(R.string.alert14);
            hShowInfoDialog.sendMessage(msg);
        }
    }

    /**
     * Unchecked answers are handled first, then the upload thread is started from the current item
     * with a mode value of 3.
     */
    private void endTest() {
        uploadUnCheckAnswer();
        ThreadUpload thUpload = new ThreadUpload(nItemIndex, 3);
        thUpload.execute();
    }

    /**
     * Fills the start page with the selected test's name, the exam start date, the login ID and
     * the candidate name, and wires the two info buttons to pages 2 and 3. A missing entry or null
     * field ends in the catch, which reports alert14 without printing the stack trace.
     */
    private void showMainPage() {

        try {
            textTestName = findViewById(R.id.textETSCbtTestName);
            textTestName.setTypeface(Typeface.SERIF);
            textTestName.setText(Variable.testInfoItems.get(nTestIndex).items.get(nTestItemIndex).testName);
            textTestDate = findViewById(R.id.textETSCbtTestDate);
            textTestDate.setTypeface(Typeface.SERIF);
            String date = Variable.examCommInfo.frDate;
            // Only an eight-character date is split with hyphens, as "12345678" becomes
            // "1234-56-78"; any other length is shown unchanged.
            if(date.length() == 8) {
                date = date.substring(0,4) + "-" + date.substring(4,6) + "-" + date.substring(6);
            }

            textTestDate.setText(date);
            textId = findViewById(R.id.textETSCbtId);
            textId.setTypeface(Typeface.SERIF);
            textId.setText(Variable.loginInfo.ID);
            textName = findViewById(R.id.textETSCbtName);
            textName.setTypeface(Typeface.SERIF);
            textName.setText(Variable.examCommInfo.name);
            // The start button is made clickable again each time the start page is built.
            btnStart.setClickable(true);

            ImageButton btnETSInfo = findViewById(R.id.btnETSCbtTestInfo);
            btnETSInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    display(2);
                }
            });

            ImageButton btnUsingProgram = findViewById(R.id.btnETSCbtUsingThisProgram);
            btnUsingProgram.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    display(3);
                }
            });
        } catch (Exception e) {
            Message msg = new Message();
            msg.obj = getString(R.string.alert14);
            hShowInfoDialog.sendMessage(msg);
        }
    }

    /**
     * Returns the device's IPv4 address as dotted text, or an empty string when none is found or
     * the connection check fails.
     */
    private String getIPAddress() {

        String ip = "";

        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // The checkWiFi result chooses the method: 0 scans the network interfaces, 1 asks the
        // WifiManager, and -1 or any other value reports alert4.
        int status = modGlobal.checkWiFi(connectivityManager);
        switch (status) {
            case 0:
                try {
                    // Every non-loopback IPv4 address overwrites ip, so with several interfaces
                    // the last one enumerated wins; an error during the scan is only logged and
                    // keeps whatever was found so far.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                String ipAddress = inetAddress.getHostAddress().toString();

                                ip = ipAddress;
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e("ActivityETSCbt getIPAddress", "test get ip error : " + ex.toString());
                }
                break;
            case 1:
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                // getIpAddress packs the address with its first octet in the lowest byte, so the
                // bytes are read from low to high; for example 0x0100A8C0 becomes 192.168.0.1.
                ip = String.format("%d.%d.%d.%d", (ipAddress & 0xFF), (ipAddress >> 8 & 0xFF), (ipAddress >> 16 & 0xFF), ((ipAddress >> 24) & 0xFF));

                break;
            case -1:
            default:
                // No address is set on this path, so the caller receives the empty string after
                // the alert is posted.
                Message msg = new Message();
                msg.obj = getString(R.string.alert4);
                hShowInfoDialog.sendMessage(msg);
                break;
        }
        return ip;
    }


}
