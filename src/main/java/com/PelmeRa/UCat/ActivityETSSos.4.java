/*
 * Loads the questions of a selected exam into memory and stores them in a local SQLite file,
 * fetching over HTTPS only the items whose cached row is missing or carries a different entry
 * date. It also tears the activity down. The static IS_ALIVE flag links the two: the loading loop
 * checks it before each item and before each progress message, and finishActivity clears it first
 * so a running load stops between items. Results and errors reach the screen as Message objects
 * posted to Handler fields. The progress count goes to hDrawDownloadProgress and error text to
 * hShowInfoDialog, so dialogs change on the handler's thread.
 */
package com.PelmeRa.UCat;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stExamParagraph;
import com.PelmeRa.UCat.values.stExamQuestion;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.YBMLog;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.File;

/**
 * Study screen that holds the views, media players, timers and handlers used while loading and
 * stepping through questions, and that listens for radio group changes, list item clicks and view
 * clicks.
 */
public class ActivityETSSos extends BaseActivity  implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Static, so it is shared by every instance and by any thread running checkItem_N_loadDB. The
     * loop, the progress messages and the method's return value all read it.
     */
    public static boolean IS_ALIVE = false;
    private RelativeLayout layoutFirstPageCenter;
    private FrameLayout layoutMain;
    private FrameLayout layoutTitle;
    private TextView textTitle;
    private ImageButton btnCloseTestMain;
    private ImageButton btnClose;
    private ImageButton btnReturn;
    private FrameLayout layoutStudyDisplay;
    private ViewFlipper layoutQuestion;
    private MediaPlayer mPlayer;
    private MediaPlayer mQuesPlayer;
    private ImageButton btnAnswer;
    private ImageButton btnSend;
    private ImageButton btnMoveNextQuestion;
    private ImageButton btnMovePrevQuestion;
    private FrameLayout layoutQuesNo;
    private ImageView btnMovePrevArrow;
    private ImageView btnMoveNextArrow;
    private ScrollView scrollAnswerSheet;
    private CountDownTimer speakerTimer;
    private CountDownTimer imgspeakerTimer;
    private ProgressBar progressQuestion;
    private AlertdialogStyle style;

    private FrameLayout imgInfo;
    private ScrollView layoutParagraph;
    private TextView textParagraph1;
    private TextView textParagraph2;
    private TextView textParagraph3;
    private ImageView imgParagraph1;
    private ImageView imgParagraph2;
    private ImageView imgParagraph3;

    private LinearLayout layoutMoveType;
    private ImageView btnMoveQuestion;
    private ImageView btnMoveScript;
    private ImageView btnMoveExplanation;

    private ViewFlipper layoutReview;
    private FrameLayout layoutReviewDisplay;
    private CheckBox checkConfuse;

    private LinearLayout layoutFirstPage;
    private TextView textStudyInfo;
    private ImageButton btnStart;
    private ImageButton btnHowToUse;
    private ImageButton btnBack;

    /**
     * Question number labels, released with the other views in finishActivity.
     */
    private TextView[] quesNumber;

    /**
     * Its bar is set to absolute item counts by drawDownloadProgress, for example 3 after the
     * third item.
     */
    private ProgressDialog downloadDialog;

    private Handler hShowMainPage;
    private Handler hDownloadSosData;
    private Handler hDrawDownloadProgress;
    private Handler hPlayQuestion;
    private Handler hPlayParagraphNoAudio;
    private Handler hPlayQuestionNoAudio;
    String message;
    private Handler hUploadAnswer;
    private Handler hDrawAudioProgress;
    private Handler hMoveNextQuestionDisplay;
    private Handler hMovePrevQuestionDisplay;
    private Handler hShowDownloadProgress;
    private Handler hCloseDownloadProgress;
    private Handler hShowAlertDialog;
    private Handler hCloseAlertDialog;
    private Handler hShowInfoDialog;

    /**
     * For each entry in Variable.itemInfo, looks for a cached source_item row with the same itemid
     * and entrydate. On a miss it downloads the item and its paragraph and upserts them. On a hit
     * it reads the blobs back into the entry's stQuestion and stParagraph. Failures inside the try
     * are caught and shown through hShowInfoDialog rather than thrown.
     */
    private boolean checkItem_N_loadDB(String testKind) throws Exception {
        String logName = "ActivityETSSos checkItem_N_loadDB";
        eSLSUtil.log(this, logName + " start");
        eSLSUtil.log(this, "------------------------");
        // Logs each file in FILE_PATH with its size. If the folder does not exist, list() returns
        // null and the length access throws out of the method, before the try below can catch it.
        File folder = new File(Variable.FILE_PATH);
        String[] fList = folder.list();
        for(int i = 0; i < fList.length; i++) {
            eSLSUtil.log(this, (i+1) + ". " + fList[i]);
            eSLSUtil.log(this, "" + new File(folder + "/" + fList[i]).length());
        }
        eSLSUtil.log(this, "------------------------");
        try {
            String dbPath;
            // With sql_url set, the file name is the text after its last slash; for example,
            // ".../x/exam.sqlite" gives FILE_PATH + "exam.sqlite". Otherwise the name is the
            // applyExamId of the selected test item plus ".sqlite".
            if(Variable.examCommInfo.sql_url != null)
                dbPath = Variable.FILE_PATH + Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1);
            else
                dbPath = Variable.FILE_PATH + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId + ".sqlite";
            YBMLog.i(this, "casper", dbPath);
            eSLSUtil.log(this, dbPath);

            // Opened read-write because items missing from the cache are written back into this
            // same file.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            // Older databases lack these columns
            if(db.getVersion() == 0) {
                String sql = "ALTER TABLE source_item ADD oldtoeic TEXT DEFAULT '0001';";
                db.rawQuery(sql, null);
                sql = "ALTER TABLE source_paragraph ADD imgpara03 BLOB;";
                db.rawQuery(sql, null);
                sql = "ALTER TABLE source_paragraph ADD imgtran03 BLOB;";
                db.rawQuery(sql, null);
            }


            // The live flag is checked at the start of each item, so closing the screen ends the
            // loop at the next item boundary.
            int totCount = Variable.itemInfo.size();
            for(int i = 0; i < totCount; i++) {
                if(!IS_ALIVE) break;
                String strItemID = "";
                String strModifyDate = "";
                strModifyDate = Variable.itemInfo.get(i).modifyDate;
                strItemID = Variable.itemInfo.get(i).stQuestion.itemID;
                String paraItemID = Variable.itemInfo.get(i).stParagraph.paraID;
                stExamQuestion stQues = Variable.itemInfo.get(i).stQuestion;
                stExamParagraph stPara = Variable.itemInfo.get(i).stParagraph;
                // Matching on entrydate as well as itemid means a row with a different date counts
                // as a miss. The update below then rewrites that row in place instead of adding a
                // second one.
                Cursor cs = db.rawQuery("select itemid, entrydate from source_item where itemid=? and entrydate=?",
                        new String[] { String.valueOf(strItemID), String.valueOf(strModifyDate) });
                cs.moveToFirst();
                if(cs.getCount() < 1) {
                    //문제 받기
                    WebUtil web = new WebUtil();
                    byte bufItem[];
                    byte bufPara[];
                    WebUtil web_para = new WebUtil();
                    web.setFactor("testkind", testKind);
                    web.setFactor("itemkind", "0001");
                    web.setFactor_End("itemid", stQues.itemID);
                    // A paragraph request is built only when paraID is non-null and not "000000".
                    // The same test guards the paragraph download and the paragraph parse below.
                    if(stPara.paraID != null && !"000000".equals(stPara.paraID)) {
                        web_para.setFactor("testkind", testKind);
                        web_para.setFactor("itemkind", "0002");
                        web_para.setFactor_End("itemid", stPara.paraID);
                    }
                    // The network is checked only on a cache miss, so an exam whose items are all
                    // cached loads offline. Without a network, the alert4 text is thrown and ends
                    // up in the info dialog.
                    ConnectivityManager cmgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(!modGlobal.isAvailableNetwork(cmgr))
                    {
                        throw new Exception(getString(R.string.alert4));
                    }
                    String strItemData = web.getStream("https://items.example/toeic/mobile/study/itemdata.asp");
                    bufItem = strItemData.getBytes();
                    if(stPara.paraID != null && !"000000".equals(stPara.paraID)) {
                        String strParaData = web_para.getStream("https://items.example/toeic/mobile/study/itemdata.asp");
                        bufPara = strParaData.getBytes();
                    } else
                        bufPara = null;

                    // The flag is read again after the downloads, so a close during a request
                    // throws here and nothing is written for this item.
                    boolean alive = IS_ALIVE;
                    if(!alive || bufItem == null) throw new Exception("download question fail");
                    // The throw branch runs only when the question data is set, a paragraph
                    // exists, and setting the paragraph data returns false. Every other outcome
                    // goes to the insert branch.
                    if(alive && modDownload.setQuestionData(bufItem, stQues)
                            && stPara.paraID != null && !"000000".equals(stPara.paraID)
                            && !modDownload.setParagraphData(bufPara, stPara)) {
                        if(IS_ALIVE) throw new Exception("set question data fail");
                    } else {
                        // 문항, 단락 삽입
                        ContentValues values = new ContentValues();
                        values.put("itemid", stQues.itemID);
                        values.put("problem", stQues.questionXML);
                        values.put("audioproblem", stQues.audio);
                        values.put("imageproblem", stQues.image);
                        values.put("correct", stQues.correct);
                        values.put("part", stQues.part);
                        values.put("entrydate", Variable.itemInfo.get(i).modifyDate);
                        values.put("problemexplain", stQues.explainXML);
                        // itementry joins the item id and its modify date; for example, "Q1" and
                        // "X" give "Q1X".
                        values.put("itementry", stQues.itemID + Variable.itemInfo.get(i).modifyDate);
                        // Upsert: update returns the number of changed rows, and 0 means no row
                        // had this itemid, so it is inserted instead.
                        int rs = db.update("source_item", values, "itemid=?", new String[] { String.valueOf(strItemID) });
                        if (rs < 1)
                            db.insert("source_item", null, values);

                        // The paragraph row is written only when paragraph data was downloaded,
                        // which is never for paraID "000000".
                        if (bufPara != null) {
                            ContentValues pvalues = new ContentValues();
                            pvalues.put("paragraphid", stPara.paraID);
                            pvalues.put("paragraph", stPara.paragraphXML);
                            pvalues.put("audiodirect", stPara.audioDirection);
                            pvalues.put("audiopara", stPara.audioParagraph);
                            pvalues.put("imgpara01", stPara.imgParagraph1);
                            pvalues.put("imgpara02", stPara.imgParagraph2);
                            // The third image and translation columns are set only when toiecstate
                            // is 0 and the image exists. Otherwise the update leaves the stored
                            // column as it was.
                            if (Variable.userInfo.toiecstate == 0 && stPara.imgParagraph3 != null)
                                pvalues.put("imgpara03", stPara.imgParagraph3);
                            pvalues.put("part", stQues.part);
                            pvalues.put("entrydate", Variable.itemInfo.get(i).modifyDate);
                            pvalues.put("paragraphexplain", stPara.exaplainXML);
                            pvalues.put("imgtran01", stPara.imgTran1);
                            pvalues.put("imgtran02", stPara.imgTran2);
                            if (Variable.userInfo.toiecstate == 0 && stPara.imgTran3 != null)
                                pvalues.put("imgtran03", stPara.imgTran3);
                            rs = db.update("source_paragraph", pvalues, "paragraphid=?", new String[] { String.valueOf(paraItemID) });
                            if (rs < 1)
                                db.insert("source_paragraph", null, pvalues);
                        }
                    }
                } else {
                    // Cache hit. With no paragraph, only source_item is read. Otherwise a join of
                    // the two tables filtered by both ids returns one row carrying both question
                    // and paragraph columns.
                    if("000000".equals(stPara.paraID))
                        cs = db.rawQuery("select * from source_item where itemid=?",
                                new String[] { String.valueOf(stQues.itemID) });
                    else
                        cs = db.rawQuery("SELECT * FROM source_item as a, source_paragraph as b where a.itemid = ? and b.paragraphid=?",
                                new String[] { String.valueOf(stQues.itemID), String.valueOf(stPara.paraID) });
                    cs.moveToFirst();
                    if(cs.getCount() > 0) {
                        stQues.direction = "Mark your answer on your screen";
                        // The stored XML blobs go through des_decrypt before parsing, and the
                        // parse fills the remaining fields of stQues. A null blob skips parsing
                        // and leaves those fields untouched.
                        stQues.questionXML = cs.getBlob(cs.getColumnIndex("problem"));
                        if(stQues.questionXML != null)
                            modXML.parsingCBTQues(new eSLSUtil().des_decrypt(stQues.questionXML), stQues);

                        stQues.explainXML = cs.getBlob(cs.getColumnIndex("problemexplain"));
                        if(stQues.explainXML != null)
                            modXML.parsingCBTQuesExpl(new eSLSUtil().des_decrypt(stQues.explainXML), stQues);
                        stQues.audio = cs.getBlob(cs.getColumnIndex("audioproblem"));
                        stQues.image = cs.getBlob(cs.getColumnIndex("imageproblem"));
                        stQues.correct = cs.getString(cs.getColumnIndex("correct"));
                        stQues.part = cs.getString(cs.getColumnIndex("part"));

                        if(!"000000".equals(stPara.paraID)) {
                            // This is the same object as stPara, fetched again from itemInfo, so
                            // the values read here land on the shared exam entry.
                            stExamParagraph stParagraph = Variable.itemInfo.get(i).stParagraph;
                            stParagraph.paragraphXML = cs.getBlob(cs.getColumnIndex("paragraph"));
                            if(stParagraph.paragraphXML != null)
                                modXML.parsingCBTPara(new eSLSUtil().des_decrypt(stParagraph.paragraphXML), stParagraph);
                            stParagraph.exaplainXML = cs.getBlob(cs.getColumnIndex("paragraphexplain"));
                            if(stParagraph.exaplainXML != null)
                                modXML.parsingCBTParaExpl(new eSLSUtil().des_decrypt(stParagraph.exaplainXML), stParagraph);
                            stParagraph.audioDirection = cs.getBlob(cs.getColumnIndex("audiodirect"));
                            stParagraph.audioParagraph = cs.getBlob(cs.getColumnIndex("audiopara"));
                            stParagraph.imgParagraph1 = cs.getBlob(cs.getColumnIndex("imgpara01"));
                            stParagraph.imgParagraph2 = cs.getBlob(cs.getColumnIndex("imgpara02"));
                            // getColumnIndex returns -1 when a database has no such column, so the
                            // third image is read only where the column exists.
                            if(Variable.userInfo.toiecstate == 0)
                                if(cs.getColumnIndex("imgpara03") != -1)
                                    stParagraph.imgParagraph3 = cs.getBlob(cs.getColumnIndex("imgpara03"));
                            stParagraph.imgTran1 = cs.getBlob(cs.getColumnIndex("imgtran01"));
                            stParagraph.imgTran2 = cs.getBlob(cs.getColumnIndex("imgtran02"));
                            if(Variable.userInfo.toiecstate == 0)
                                if(cs.getColumnIndex("imgtran03") != -1)
                                    stParagraph.imgTran3 = cs.getBlob(cs.getColumnIndex("imgtran03"));
                        }
                    }
                }
                cs.close();
                // Progress is sent as the count of items finished, in arg1, and only while the
                // screen is alive; the fifth item sends 5.
                if(IS_ALIVE) {
                    Message message = new Message();
                    message.arg1 = i+1;
                    hDrawDownloadProgress.sendMessage(message);
                }
            }
            db.close();
        } catch (Exception e) {
            eSLSUtil.log(this, e.toString());
            Message msg = new Message();
            msg.obj = getString(R.string.alert68) + "\n(" + e.getMessage() + ")";
            hShowInfoDialog.sendMessage(msg);
        }
        // Returns the live flag as read here, so closing the screen during the load yields false.
        boolean result = IS_ALIVE;
        eSLSUtil.log(this, logName + " end");
        return result;
    }

    /**
     * Negative values are ignored, and nothing is drawn after close, because finishActivity clears
     * the flag before it nulls the dialog.
     */
    private void drawDownloadProgress(int progress) {
        if(IS_ALIVE && progress > -1) downloadDialog.setProgress(progress);
    }

    /**
     * Stops playback, timers and queued handler work, then drops view references and clears cached
     * data. The flag is cleared first so any loading thread and progress message stop touching
     * views that are nulled later in this method.
     */
    private void finishActivity() {
        try {
            IS_ALIVE = false;
            // A player is stopped and dropped only while it is playing.
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer = null;
                }
            }

            if (mQuesPlayer != null) {
                // Clearing the prepared listener keeps a prepare that is still pending from
                // calling back into this screen after teardown.
                mQuesPlayer.setOnPreparedListener(null);
            }

            if (mQuesPlayer != null) {
                if (mQuesPlayer.isPlaying()) {
                    mQuesPlayer.stop();
                    mQuesPlayer = null;
                }
            }

            // Timers are cancelled so their ticks no longer run against views about to be nulled.
            if(speakerTimer != null) {
                speakerTimer.cancel();
                speakerTimer = null;
            }

            if(imgspeakerTimer != null) {
                imgspeakerTimer.cancel();
                imgspeakerTimer = null;
            }
            // removeMessages(0) drops only queued messages whose what is 0. A new Message() has
            // what 0 by default, so this covers the progress and dialog messages built in
            // checkItem_N_loadDB.
            hPlayQuestion.removeMessages(0);
            hPlayParagraphNoAudio.removeMessages(0);
            hPlayQuestionNoAudio.removeMessages(0);
            hDrawAudioProgress.removeMessages(0);
            hShowMainPage.removeMessages(0);
            hDownloadSosData.removeMessages(0);
            hDrawDownloadProgress.removeMessages(0);
            hUploadAnswer.removeMessages(0);
            hMoveNextQuestionDisplay.removeMessages(0);
            hMovePrevQuestionDisplay.removeMessages(0);
            hShowDownloadProgress.removeMessages(0);
            hCloseDownloadProgress.removeMessages(0);
            hShowAlertDialog.removeMessages(0);
            hCloseAlertDialog.removeMessages(0);
            // View references are dropped so the view tree can be released after the screen
            // closes.
            layoutTitle = null;
            btnCloseTestMain = null;
            textTitle = null;
            btnClose = null;
            btnSend = null;
            btnAnswer = null;
            btnReturn = null;
            layoutQuesNo = null;
            btnMoveNextArrow = null;
            btnMovePrevArrow = null;
            quesNumber = null;
            layoutParagraph = null;
            textParagraph1 = null;
            textParagraph2 = null;
            textParagraph3 = null;
            imgParagraph1 = null;
            imgParagraph2 = null;
            imgParagraph3 = null;
            layoutStudyDisplay = null;
            layoutQuestion = null;
            checkConfuse = null;
            layoutReviewDisplay = null;
            layoutReview = null;
            layoutMoveType = null;
            btnMoveQuestion = null;
            btnMoveScript = null;
            btnMoveExplanation = null;
            btnMovePrevQuestion = null;
            btnMoveNextQuestion = null;
            progressQuestion = null;
            scrollAnswerSheet = null;
            layoutMain = null;
            imgInfo = null;
            layoutFirstPage = null;
            layoutFirstPageCenter = null;
            textStudyInfo = null;
            btnStart = null;
            btnHowToUse = null;
            btnBack = null;
            speakerTimer = null;
            imgspeakerTimer = null;
            // Dialogs still on screen are dismissed before their references are dropped.
            if(downloadDialog != null) {
                if(downloadDialog.isShowing())
                    downloadDialog.dismiss();
            }
            downloadDialog = null;
            if(style != null) {
                if(style.isShowing())
                    style.dismiss();
            }
            style = null;
            // Clears cached data through modGlobal, then asks the VM to collect the released
            // objects.
            modGlobal.clearCacheData(this);
            System.gc();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
