package com.PelmeRa.UCat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.PelmeRa.UCat.storage.DbController;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stCATExamItemInfo;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.AutoAnswerUpload;
import com.calvaria.sisa.com.util.SocketCmd;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;
import java.util.ArrayList;

public class ActivityETSCAT extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    public static boolean IS_ALIVE;

    private TextView textTestName;
    private TextView textTestDate;
    private TextView textId;
    private TextView textName;


    private ImageButton btnStart;
    private int nTestIndex;
    private int nTestItemIndex;

    private DbController dbController;

    private MediaPlayer mPlayer;
    private MediaPlayer mQuesPlayer;
    private boolean bAudioPlay;
    private boolean bQuesAudioPlay;

    private CountDownTimer testTimer_lc;
    private CountDownTimer testTimer_rc;
    private CountDownTimer waitTimer;

    private long waitLeftTime;
    private long leftTime;

    private ProgressDialog downloadDialog;
    private AlertdialogStyle style;

    private Handler hShowMainPage;
    private Handler hShowNextPage;
    private Handler hShowInfoDialog;
    private Handler hShowDownloadProgress;
    private Handler hCloseDownloadProgress;


    private Handler hPlayPartDirectionAudio;
    private Handler hPlayQuestion;
    private Handler hPlayParagraphNoAudio;
    private Handler hPlayQuestionNoAudio;

    /**
     * Uploads the answers with command 32, then pulls and answers any remaining items of the part,
     * closes the part with command 33 "2" and, for parts below 6, preloads the next part. All
     * network work runs off the UI thread. The UI learns the outcome only through hShowNextPage,
     * which the finally block always sends, even after an exception.
     */
    private void endTest() {
        ArrayList<stCATExamItemInfo> ansItems = new ArrayList<>();
        showProgressDialog(getString(R.string.alert104));
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        // Each pass sends either the pending view items or, when none are pending,
                        // the whole catItemInfo list. parsingCAT_itemData plus getViewItem can
                        // refill nViewItemInfo, so the loop repeats until the server leaves no
                        // pending view item. If the server keeps returning items, this loop never
                        // ends.
                        do {
                            ansItems.clear();
                            if (Variable.nViewItemInfo.size() > 0) {
                                for (int i = 0; i < Variable.nViewItemInfo.size(); i++) {
                                    ansItems.add(Variable.nViewItemInfo.get(i));
                                }

                            } else {
                                for (int i = 0; i < Variable.catItemInfo.size(); i++) {
                                    ansItems.add(Variable.catItemInfo.get(i));
                                }
                            }
                            try {
                                String sXmlSend = AutoAnswerUpload.commandXML0032(ansItems);
                                String sXmlRecv = eSLSUtil.getStringData((short) 32, sXmlSend);
                                if (modXML.parsingCAT_itemData(sXmlRecv)) {
                                    getViewItem();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (Variable.nViewItemInfo.size() > 0);
                        // The last batch that was sent is appended back to nViewItemInfo once the
                        // upload loop has emptied it.
                        for (int i = 0; i < ansItems.size(); i++) {
                            Variable.nViewItemInfo.add(ansItems.get(i));
                        }
                        // While more questions are needed, each pass requests the current part's
                        // items with command 33 "1", refreshes the view items, and uploads answers
                        // with command 32. A failed pass is only logged, and the loop asks
                        // requestQuestionNeed again.
                        while (requestQuestionNeed()) {
                            try {
                                int nStepPart = getStepPart();
                                String sXMLSend = SocketCmd.commandXML0033(nStepPart, "1");
                                String sXMLRecv = eSLSUtil.getStringData((short) 33, sXMLSend);
                                // IS_ALIVE goes false when the user cancels the progress dialog.
                                // In that case the reply is not parsed, so no new items are loaded
                                // into a closing activity.
                                if (IS_ALIVE && modXML.parsingCAT_itemData(sXMLRecv)) {

                                    getViewItem();
                                    ansItems.clear();
                                    if (Variable.nViewItemInfo.size() > 0) {
                                        for (int i = 0; i < Variable.nViewItemInfo.size(); i++) {
                                            ansItems.add(Variable.nViewItemInfo.get(i));
                                        }

                                    } else {
                                        for (int i = 0; i < Variable.catItemInfo.size(); i++) {
                                            ansItems.add(Variable.catItemInfo.get(i));
                                        }
                                    }

                                    String sXmlSend = AutoAnswerUpload.commandXML0032(ansItems);
                                    String sXmlRecv = eSLSUtil.getStringData((short) 32, sXmlSend);
                                    if (modXML.parsingCAT_itemData(sXmlRecv)) {
                                        // getViewItem is called here only when the reply actually
                                        // left items in catItemInfo.
                                        if (Variable.catItemInfo.size() > 0) {
                                            getViewItem();
                                        }
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // arg1 is 1 only when the items of the next part were requested and the progress closed
                        int nNextPart = 0;
                        try {
                            // "2" closes the current step part. Its progress state becomes "0003"
                            // only when checkRecvXML returns an empty string, meaning no error
                            // text.
                            int nStepPart  = getStepPart();
                            String sXMLSend = SocketCmd.commandXML0033(nStepPart, "2");
                            if (modXML.checkRecvXML(eSLSUtil.getStringData((short) 33, sXMLSend)).equals("")) {
                                Variable.progressInfo_cat.get(nStepPart).state = "0003";
                                // Parts below 6 have a following part. Its number is read from the
                                // catpart of the first view item, so nViewItemInfo must not be
                                // empty at this point; an empty list throws and is caught below,
                                // leaving nNextPart at 0.
                                if (nStepPart < 6) {
                                    int nPart = Integer.parseInt(Variable.nViewItemInfo.get(0).catpart);
                                    sXMLSend = SocketCmd.commandXML0033(nPart, "1");
                                    String sXMLRecv = eSLSUtil.getStringData((short) 33, sXMLSend);
                                    if (IS_ALIVE && modXML.parsingCAT_itemData(sXMLRecv)) {
                                        dbController.open();
                                        for (int i = 0; i < Variable.catItemInfo.size(); i++) {
                                            // An item with no stored record is downloaded and
                                            // written to the database. Otherwise its question and
                                            // paragraph are read from the database, which avoids
                                            // fetching it again.
                                            if (dbController.getItemIdCount(i) < 1) {
                                                checkItem_N_loadDB("0002", i);
                                            } else {
                                                dbController.get_Ques_Para(i);
                                            }

                                        }
                                        dbController.close();
                                    }

                                    hCloseDownloadProgress.sendEmptyMessage(0);
                                    // Set only after the next part was requested; nNextPart tells
                                    // the next-page handler whether items for a new part are
                                    // ready.
                                    nNextPart = 1;

                                } else {
                                    // For the last part, "3" is sent after the close and its reply
                                    // is ignored.
                                    String sXmlSend = SocketCmd.commandXML0033(nStepPart, "3");
                                    eSLSUtil.getStringData((short)33, sXmlSend);
                                    hCloseDownloadProgress.sendEmptyMessage(0);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Message message = new Message();
                            message.arg1 = nNextPart;
                            hShowNextPage.sendMessage(message);
                        }
                    }
                }
        ).start();

    }


    private void showMainPage() {
        try {
            textTestName = (TextView) findViewById(R.id.textETSCbtTestName);
            textTestName.setTypeface(Typeface.SERIF);
            textTestName.setText(Variable.testInfoItems.get(nTestIndex).items.get(nTestItemIndex).testName);

            textTestDate = (TextView) findViewById(R.id.textETSCbtTestDate);
            textTestDate.setTypeface(Typeface.SERIF);
            String sDateTime = Variable.examCommInfo.frDate;
            String sDate = sDateTime;
            // Only an 8-character value is treated as yyyyMMdd and shown as yyyy-MM-dd. Any other
            // length is shown unchanged.
            if (sDateTime.length() == 8) {
                sDate = sDateTime.substring(0, 4) + "-" + sDateTime.substring(4, 6) + "-" + sDateTime.substring(6);
            }
            textTestDate.setText(sDate);

            textId = (TextView) findViewById(R.id.textETSCbtId);
            textId.setTypeface(Typeface.SERIF);
            textId.setText(Variable.loginInfo.ID);

            textName = (TextView) findViewById(R.id.textETSCbtName);
            textName.setTypeface(Typeface.SERIF);
            textName.setText(Variable.examCommInfo.name);

            // The start button becomes clickable only after all header fields have been filled.
            // Any failure above goes to the info dialog instead.
            btnStart.setClickable(true);
            ((ImageButton) findViewById(R.id.btnETSCbtTestInfo)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            display(2);
                        }
                    }
            );
            ((ImageButton) findViewById(R.id.btnETSCbtUsingThisProgram)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            display(3);
                        }
                    }
            );
        } catch (Exception e) {
            Message message = new Message();
            message.obj = getString(R.string.alert14);
            hShowInfoDialog.sendMessage(message);
        }
    }

    /**
     * Flow: HTTP ready call, then command 31 to register the client and fetch CAT data, then
     * command 33 "1" to fetch the current part's items, then caching of each item in the database,
     * then the main page.
     */
    private void downloadCATData() {
        showProgressDialog(getString(R.string.alert49));
        Variable.downloadCATDataThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            modHTTP http = new modHTTP();
                            String sURL;
                            if (Variable.userInfo.toiecstate == 1) {
                                sURL = "https://www.exam-host.example/toeic/mobile/study/app_readyclient.asp?applyexamid=" + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId;
                            } else {
                                sURL = "https://www.exam-host.example/toeic/mobile/study/app_readyclient_ntt.asp?applyexamid=" + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId;
                            }
                            http.getHTTP_VodStream(sURL, false);
                            Context context = ActivityETSCAT.this;
                            String sVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                            // The version sent with command 31 is the package versionName with "a"
                            // appended.
                            sVersion += "a";
                            String sXmlSend = SocketCmd.commandXML0031(getIPAddress(), sVersion);
                            String sXmlRecv = eSLSUtil.getStringData((short) 31, sXmlSend);

                            Log.d("devlog", sXmlRecv);
                            String sRes = modXML.checkRecvXML(sXmlRecv);
                            if (sRes.equals("")) {
                                if (IS_ALIVE) {
                                    if (modXML.parsingCATData(sXmlRecv)) {
                                        hCloseDownloadProgress.sendEmptyMessage(0);
                                        int nStepPart = getStepPart();
                                        // A step part of 100 or more encodes a part that is
                                        // finished but not yet closed. For example, 103 closes
                                        // part 3 with "2" and then requests part 4.
                                        if (nStepPart >= 100) {
                                            nStepPart -= 100;
                                            sXmlSend = SocketCmd.commandXML0033(nStepPart, "2");
                                            if (modXML.checkRecvXML(eSLSUtil.getStringData((short) 33, sXmlSend)).equals("")) {
                                                Variable.progressInfo_cat.get(nStepPart).state = "0003";
                                            }
                                            nStepPart += 1;

                                        }
                                        sXmlSend = SocketCmd.commandXML0033(nStepPart, "1");
                                        Log.d("devlog", sXmlSend);
                                        sXmlRecv = eSLSUtil.getStringData((short) 33, sXmlSend);
                                        Log.d("devlog", sXmlRecv);
                                        // The spinner is closed and reopened with alert63 while
                                        // the items are being stored.
                                        hCloseDownloadProgress.sendEmptyMessage(0);
                                        Message message = new Message();
                                        message.obj = getString(R.string.alert63);
                                        hShowDownloadProgress.sendMessage(message);
                                        if (IS_ALIVE && modXML.parsingCAT_itemData(sXmlRecv)) {
                                            dbController.open();
                                            for (int i = 0; i < Variable.catItemInfo.size(); i++) {
                                                if (dbController.getItemIdCount(i) < 1) {
                                                    checkItem_N_loadDB("0002", i);
                                                } else {
                                                    dbController.get_Ques_Para(i);
                                                }
                                            }
                                            dbController.close();
                                            hCloseDownloadProgress.sendEmptyMessage(0);
                                            hShowMainPage.sendEmptyMessage(0);

                                        } else if (IS_ALIVE) {
                                            hCloseDownloadProgress.sendEmptyMessage(0);
                                            Message message1 = new Message();
                                            message1.obj = getString(R.string.alert70);
                                            hShowInfoDialog.sendMessage(message1);
                                        }
                                        // This repeats the close so no spinner stays open
                                        // whichever branch ran; closing an already-closed dialog
                                        // is expected to be harmless here.
                                        hCloseDownloadProgress.sendEmptyMessage(0);
                                    } else if (IS_ALIVE) {
                                        Message message = new Message();
                                        message.obj = getString(R.string.alert71);
                                        hShowInfoDialog.sendMessage(message);
                                    }
                                }

                            } else {
                                Message message = new Message();
                                message.obj = sRes;
                                hShowInfoDialog.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (IS_ALIVE) {
                                Message message = new Message();
                                message.obj = getString(R.string.alert65) + "\n" + e.getMessage();
                                hShowInfoDialog.sendMessage(message);
                            }
                        } finally {
                            if (ActivityETSCbt.IS_ALIVE) {
                                hCloseDownloadProgress.sendEmptyMessage(0);
                            }
                        }
                    }
                }
        );
        // The thread object is always stored in Variable.downloadCATDataThread, but it is started
        // only when a network is available. Otherwise the user gets alert4 instead.
        if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Variable.downloadCATDataThread.start();
        } else {
            Message message = new Message();
            message.obj = getString(R.string.alert4);
            hShowInfoDialog.sendMessage(message);
        }
    }


    /**
     * Returns true on success and throws on any failure. Callers therefore never see false, and an
     * exception aborts their whole item loop.
     */
    private boolean checkItem_N_loadDB(String sTestKind, int nCurViewItem) throws Exception {
        WebUtil webQuest = new WebUtil();
        WebUtil webPara = new WebUtil();
        byte[] bQuestion = null;
        byte[] bParagraph = null;
        webQuest.setFactor("testkind", sTestKind);
        webQuest.setFactor("itemkind", "0001");
        webQuest.setFactor("itemid", Variable.catItemInfo.get(nCurViewItem).catitem);
        // A catpara of null or "000000" means the item has no paragraph, so no paragraph request
        // is prepared and bParagraph stays null.
        if (Variable.catItemInfo.get(nCurViewItem).catpara != null && !Variable.catItemInfo.get(nCurViewItem).catpara.equals("000000")) {
            webPara.setFactor("testkind", sTestKind);
            webPara.setFactor("itemkind", "0002");
            webPara.setFactor("itemid", Variable.catItemInfo.get(nCurViewItem).catpara);
        }

        if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            bQuestion = webQuest.getStream("https://www.exam-host.example/toeic/mobile/study/itemdata.asp").getBytes();
            if (Variable.catItemInfo.get(nCurViewItem).catpara != null && !Variable.catItemInfo.get(nCurViewItem).catpara.equals("000000")) {
                bParagraph = webPara.getStream("https://www.exam-host.example/toeic/mobile/study/itemdata.asp").getBytes();
            }

            // IS_ALIVE is sampled once so both checks below see the same value, even if the user
            // cancels during the download.
            boolean bAlive = IS_ALIVE;
            if (bAlive && bQuestion != null) {

                // An exception is thrown only when the question parsed but a required paragraph
                // did not. Every other result, including an item with no paragraph, goes on to the
                // database write.
                if (bAlive && modDownload.setQuestionData(bQuestion, Variable.catItemInfo.get(nCurViewItem).stQuestion)
                        && Variable.catItemInfo.get(nCurViewItem).catpara != null && !Variable.catItemInfo.get(nCurViewItem).catpara.equals("000000")
                        && !modDownload.setParagraphData(bParagraph, Variable.catItemInfo.get(nCurViewItem).stParagraph)) {
                    if (IS_ALIVE) {
                        throw new Exception("set question data fail");
                    }

                } else {
                    dbController.update_insert_Ques(Variable.catItemInfo.get(nCurViewItem).stQuestion, nCurViewItem);
                    // A paragraph row is written only when paragraph bytes were downloaded.
                    if (bParagraph != null) {
                        dbController.update_insert_Para(Variable.catItemInfo.get(nCurViewItem).stParagraph, nCurViewItem);
                    }
                }

            } else {
                throw new Exception("download question fail");
            }

        } else {
            throw new Exception(getString(R.string.alert4));
        }
        return true;
    }

    private void showInfoDialog(String sMessage) {
        // Result code 3001 tells the caller the screen ended through this dialog.
        this.setResult(3001);
        if (testTimer_rc != null && leftTime > -1) {
            testTimer_rc.cancel();
        }
        // Because of the else-if chain, at most one of the listening timer, the two players, or
        // the wait timer is stopped here. bAudioPlay and bQuesAudioPlay record which player was
        // paused.
        if (testTimer_lc != null && leftTime > -1) {
            testTimer_lc.cancel();

        } else if (mPlayer != null && mPlayer.isPlaying()) {
            bAudioPlay = true;
            bQuesAudioPlay = false;
            mPlayer.pause();

        } else if (mQuesPlayer != null && mQuesPlayer.isPlaying()) {
            bAudioPlay = false;
            bQuesAudioPlay = true;
            mQuesPlayer.pause();

        } else if (waitTimer != null && waitLeftTime > -1) {
            waitTimer.cancel();

        }
        // Queued playback messages are dropped so no audio or question step starts behind the
        // modal dialog.
        hPlayParagraphNoAudio.removeMessages(0);
        hPlayPartDirectionAudio.removeMessages(0);
        hPlayQuestion.removeMessages(0);
        hPlayQuestionNoAudio.removeMessages(0);
        style = new AlertdialogStyle(this, sMessage, true, false, false);
        style.setPositiveBtn("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                style.dismiss();
                finishActivity();
                finish();

            }
        });
        style.setCancelable(false);
        // The dialog is shown only while the activity is alive, so a late message from a worker
        // thread after finish() does not show it.
        if (IS_ALIVE) {
            style.show();
        }
    }

    /**
     * Both the back key and Cancel clear IS_ALIVE before finishing, with result -1. Background
     * threads check that flag and stop parsing and posting dialogs.
     */
    private void showDownloadProgress(String sMessage) {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(sMessage);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadDialog.setCancelable(false);
        downloadDialog.setOnKeyListener(
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            downloadDialog.dismiss();
                            IS_ALIVE = false;
                            setResult(-1);
                            finish();
                        }
                        // Returning false lets the default key handling also run after the back
                        // key has been handled here.
                        return false;
                    }
                }
        );
        downloadDialog.setButton(
                "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IS_ALIVE = false;
                        setResult(-1);
                        finish();
                    }
                }
        );
        downloadDialog.show();
    }

}
