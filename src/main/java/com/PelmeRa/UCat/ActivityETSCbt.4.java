package com.PelmeRa.UCat;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stExamItemInfo;
import com.PelmeRa.UCat.values.stExamParagraph;
import com.PelmeRa.UCat.values.stExamQuestion;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.DownloadProg;
import com.calvaria.sisa.com.util.YBMLog;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.File;

public class ActivityETSCbt extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    public static boolean IS_ALIVE;

    private int nTestIndex; // 시험 회차 인덱스
    private int nTestItemIndex; // 시험 세트 인덱스

    private ProgressDialog downloadDialog;

    private Handler hShowInfoDialog;
    private Handler hShowDownloadProgress;
    private Handler hCloseDownloadProgress;
    private Handler hDrawProgress;
    private Handler hShowMainPage;


    private void downloadCBTData() {
        showProgressDialog();

        Variable.downloadCBTDataThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = "";
                    String url_toeic = "https://www.exam-service.example/toeic/mobile/study/app_readyclient.asp?applyexamid=";
                    String url_toeic2 = "https://www.exam-service.example/toeic/mobile/study/app_readyclient_ntt.asp?applyexamid=";

                    String ip = getIPAddress();
                    String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "a";

                    if (Variable.userInfo.toiecstate == 1) {
                        url = url_toeic + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId;
                    } else {
                        url = url_toeic2 + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId;
                    }

                    modHTTP http = new modHTTP();
                    http.getHTTP_VodStream(url, false);

                    WebUtil mWeb = new WebUtil(); // parameter setting
                    mWeb.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
                    mWeb.setFactor("memberid", Variable.userInfo.usercorp + Variable.loginInfo.ID);
                    mWeb.setFactor("clientip", ip + "");
                    mWeb.setFactor("os_info", Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT);
                    mWeb.setFactor("device_info", Build.BRAND + "-" + Build.MODEL);
                    mWeb.setFactor_End("version", version + "");

                    String strUrl = "https://www.exam-service.example/toeic/mobile/member/userlogin.asp";    // 회원과 시험회차에 따른 DB File 경로 수신
                    String recvStr = mWeb.getStream(strUrl);

                    YBMLog.i(ActivityETSCbt.this, "exam-app", "url = " + recvStr);
                    String errStr = modXML.checkRecvXML(recvStr);
                    if (errStr.equals("")) {
                        if (IS_ALIVE) {
                            if (modXML.parsingCBTData(recvStr)) {

                                if (!eSLSUtil.isExternalFileExist(ActivityETSCbt.this, Variable.FILE_PATH + Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1))) { // DB File download

                                    hCloseDownloadProgress.sendEmptyMessage(0);

                                    Message msgMessage = new Message();
                                    msgMessage.obj = getString(R.string.alert66);
                                    hShowDownloadProgress.sendMessage(msgMessage);

                                    // sdcard available check
                                    if (!eSLSUtil.externalMemoryAvailable()) {

                                        Message msgMessage1 = new Message();
                                        msgMessage1.obj = getString(R.string.alert67);
                                        hShowInfoDialog.sendMessage(msgMessage1);
                                        return;
                                    }

                                    eSLSUtil.deleteFile(Variable.FILE_PATH, Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1));

                                    DownloadProg dld = new DownloadProg(ActivityETSCbt.this, Variable.examCommInfo.sql_url, Variable.FILE_PATH, Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1));
                                    if (!dld.connection()) { // DB 접속
                                        Message msgMessage1 = new Message();
                                        msgMessage1.obj = getString(R.string.alert68);
                                        hShowInfoDialog.sendMessage(msgMessage1);
                                        return;
                                    }

                                    if (!dld.checkExternal()) {
                                        Message msgMessage1 = new Message();
                                        msgMessage1.obj = getString(R.string.alert69);
                                        hShowInfoDialog.sendMessage(msgMessage1);
                                        return;
                                    }

                                    dld.downloadFlag = true;

                                    downloadDialog.setMax(dld.getMax()); // set max of filesize
                                    if (!dld.downloading(downloadDialog)) {
                                        Message msgMessage1 = new Message();
                                        msgMessage1.obj = getString(R.string.alert70);
                                        hShowInfoDialog.sendMessage(msgMessage1);

                                        return;
                                    }

                                    if (!IS_ALIVE) {
                                        return;
                                    }

                                    hCloseDownloadProgress.sendEmptyMessage(0);

                                    Message msgMessage2 = new Message();
                                    msgMessage2.obj = getString(R.string.alert49);
                                    hShowDownloadProgress.sendMessage(msgMessage2);
                                }

                                hCloseDownloadProgress.sendEmptyMessage(0);

                                Message msgMessage = new Message();
                                msgMessage.obj = getString(R.string.alert63); // db 체크 시작 메시지
                                hShowDownloadProgress.sendMessage(msgMessage);

                                // item check and db load
                                if (IS_ALIVE) {
                                    if (checkItem_N_loadDB("0002")) {
                                        hShowMainPage.sendEmptyMessage(0);
                                    } else if (IS_ALIVE) {
                                        Message msgMessage4 = new Message();
                                        msgMessage4.obj = getString(R.string.alert70);
                                        hShowInfoDialog.sendMessage(msgMessage4);
                                    }
                                }

                            } else if (IS_ALIVE) {
                                Message msgMessage3 = new Message();
                                msgMessage3.obj = getString(R.string.alert71);
                                hShowInfoDialog.sendMessage(msgMessage3);
                            }
                        }

                    } else {
                        Message msgMessage = new Message();
                        msgMessage.obj = errStr;
                        hShowInfoDialog.sendMessage(msgMessage);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    if(IS_ALIVE) {
                        Message msgMessage = new Message();
                        msgMessage.obj = getString(R.string.alert65) + "\n" + e1.getMessage();
                        hShowInfoDialog.sendMessage(msgMessage);
                    }
                } finally {

                    if (IS_ALIVE) {
                        hCloseDownloadProgress.sendEmptyMessage(0);
                    }
                }
            }

        });

        if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Variable.downloadCBTDataThread.start();
        } else {
            Message msgMessage = new Message();
            msgMessage.obj = getString(R.string.alert4);
            hShowInfoDialog.sendMessage(msgMessage);
            return;
        }
    }

    private boolean checkItem_N_loadDB(String part) throws Exception { // CBT DB Table Check, Insert

        eSLSUtil.log(this, "ActivityETSCbt checkItem_N_loadDB start");
        eSLSUtil.log(this, "------------------------");
        File file = new File(Variable.FILE_PATH);
        String[] flist = file.list();
        for (int kk=0; kk < flist.length; kk++) {
            eSLSUtil.log(this, (kk+1) + ". " + flist[kk]);
            eSLSUtil.log(this, "" + (new File(file + "/" + flist[kk]).length()));
        }
        eSLSUtil.log(this, "------------------------");

        try {
            String sqlite_file = Variable.FILE_PATH + Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1); // sqlite 파일의 위치 지정
            eSLSUtil.log(this, sqlite_file);
            SQLiteDatabase myDB = SQLiteDatabase.openDatabase(sqlite_file, null, SQLiteDatabase.OPEN_READWRITE); // write able 로 오픈

            if (myDB.getVersion() == 0) {
                myDB.rawQuery("ALTER TABLE source_item ADD COLUMN oldtoeic TEXT;", null);
                myDB.rawQuery("ALTER TABLE source_paragraph ADD COLUMN imgpara03 BLOB;", null);
                myDB.rawQuery("ALTER TABLE source_paragraph ADD COLUMN imgtran03 BLOB;", null);
            }

            int itemSize = Variable.itemInfo.size();

            for (int ii = 0; ii < itemSize; ii++) {
                if (!IS_ALIVE)
                    break;

                stExamItemInfo info = Variable.itemInfo.get(ii);
                String iDate = info.modifyDate;
                String itemID = info.stQuestion.itemID;
                String paraID = info.stParagraph.paraID;

                stExamQuestion stQuestion = Variable.itemInfo.get(ii).stQuestion;
                stExamParagraph stParagraph = Variable.itemInfo.get(ii).stParagraph;

                // DB item_id check
                Cursor cur = myDB.rawQuery("select itemid, entrydate from source_item where itemid=? and entrydate=?", new String[] { String.valueOf(itemID), String.valueOf(iDate) });
                cur.moveToFirst();

                // DB data insert
                if (cur.getCount() < 1) {

                    WebUtil mWeb1 = new WebUtil();
                    WebUtil mWeb2 = new WebUtil();

                    mWeb1.setFactor("testkind", part);
                    mWeb1.setFactor("itemkind", "0001");
                    mWeb1.setFactor_End("itemid", stQuestion.itemID); // question data

                    if (stParagraph.paraID != null && !"000000".equals(stParagraph.paraID)) {
                        mWeb2.setFactor("testkind", part);
                        mWeb2.setFactor("itemkind", "0002");
                        mWeb2.setFactor_End("itemid", stParagraph.paraID); // paragraph data
                    }

                    if (!modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                        throw new Exception(getString(R.string.alert4));
                    }

                    String iteminfo1 = mWeb1.getStream("https://www.exam-service.example/toeic/mobile/study/itemdata.asp");
                    byte[] itemData1 = iteminfo1.getBytes();

                    byte[] itemData2 = null;
                    if (stParagraph.paraID != null && !"000000".equals(stParagraph.paraID)) {
                        String iteminfo2 = mWeb2.getStream("https://www.exam-service.example/toeic/mobile/study/itemdata.asp");
                        itemData2 = iteminfo2.getBytes();
                    }

                    if (!IS_ALIVE || itemData1 == null)
                        throw new Exception("download question fail");

                    if (IS_ALIVE && modDownload.setQuestionData(itemData1, stQuestion) && stParagraph.paraID != null && !"000000".equals(stParagraph.paraID) && !modDownload.setParagraphData(itemData2, stParagraph)) { // item parse, paragraph exist, paragraph parse
                        if (IS_ALIVE) {
                            throw new Exception("set question data fail");
                        }
                    } else {
                        ContentValues cv;

                        // question table insert
                        cv = new ContentValues();
                        cv.put("itemid", stQuestion.itemID);
                        cv.put("problem", stQuestion.questionXML);
                        cv.put("audioproblem", stQuestion.audio);
                        cv.put("imageproblem", stQuestion.image);
                        cv.put("correct", stQuestion.correct);
                        cv.put("part", stQuestion.part);
                        cv.put("entrydate", Variable.itemInfo.get(ii).modifyDate);
                        cv.put("problemexplain", stQuestion.explainXML);

                        cv.put("itementry", stQuestion.itemID + Variable.itemInfo.get(ii).modifyDate);

                        int iupdates = myDB.update("source_item", cv, "itemid=?", new String[] { String.valueOf(itemID) });
                        if (iupdates < 1)
                            myDB.insert("source_item", null, cv);

                        // paragraph table insert
                        if (itemData2 != null) {
                            cv = new ContentValues();
                            cv.put("paragraphid", stParagraph.paraID);
                            cv.put("paragraph", stParagraph.paragraphXML);
                            cv.put("audiodirect", stParagraph.audioDirection);
                            cv.put("audiopara", stParagraph.audioParagraph);
                            cv.put("imgpara01", stParagraph.imgParagraph1);
                            cv.put("imgpara02", stParagraph.imgParagraph2);
                            if (Variable.userInfo.toiecstate == 0) {
                                if (stParagraph.imgParagraph3 != null) {
                                    cv.put("imgpara03", stParagraph.imgParagraph3);
                                }
                            }
                            cv.put("part", stQuestion.part);
                            cv.put("entrydate", Variable.itemInfo.get(ii).modifyDate);
                            cv.put("paragraphexplain", stParagraph.exaplainXML);
                            cv.put("imgtran01", stParagraph.imgTran1);
                            cv.put("imgtran02", stParagraph.imgTran2);
                            if (Variable.userInfo.toiecstate == 0) {
                                if (stParagraph.imgTran3 != null) {
                                    cv.put("imgtran03", stParagraph.imgTran3);
                                }
                            }

                            int iupdatep = myDB.update("source_paragraph", cv, "paragraphid=?", new String[] { String.valueOf(paraID) });
                            if (iupdatep < 1)
                                myDB.insert("source_paragraph", null, cv);
                        }
                    }
                } else {

                    if ("000000".equals(stParagraph.paraID)) {
                        cur = myDB.rawQuery("select * from source_item where itemid=?", new String[] { String.valueOf(stQuestion.itemID) });
                    } else {
                        cur = myDB.rawQuery("select * from source_item as a, source_paragraph as b where a.itemid = ? and b.paragraphid=?", new String[] { String.valueOf(stQuestion.itemID), String.valueOf(stParagraph.paraID) });
                    }
                    cur.moveToFirst();

                    // DB item_id check
                    if (cur.getCount() > 0) {
                        stQuestion.direction = "Mark your answer on your screen";

                        stQuestion.questionXML = cur.getBlob(cur.getColumnIndex("problem"));
                        if (stQuestion.questionXML != null) {
                            eSLSUtil etil = new eSLSUtil();
                            modXML.parsingCBTQues(etil.des_decrypt(stQuestion.questionXML), stQuestion);
                        }

                        stQuestion.explainXML = cur.getBlob(cur.getColumnIndex("problemexplain"));
                        if (stQuestion.explainXML != null) {
                            eSLSUtil etil = new eSLSUtil();
                            modXML.parsingCBTQuesExpl(etil.des_decrypt(stQuestion.explainXML), stQuestion);
                        }

                        stQuestion.audio = cur.getBlob(cur.getColumnIndex("audioproblem"));
                        stQuestion.image = cur.getBlob(cur.getColumnIndex("imageproblem"));
                        stQuestion.correct = cur.getString(cur.getColumnIndex("correct"));
                        stQuestion.part = cur.getString(cur.getColumnIndex("part"));

                        if (!"000000".equals(stParagraph.paraID)) { // paragraph exist check
                            stExamParagraph eStPara = Variable.itemInfo.get(ii).stParagraph;

                            // paragraph
                            eStPara.paragraphXML = cur.getBlob(cur.getColumnIndex("paragraph"));
                            if (eStPara.paragraphXML != null) {
                                eSLSUtil etil = new eSLSUtil();
                                modXML.parsingCBTPara(etil.des_decrypt(eStPara.paragraphXML), eStPara);
                            }

                            eStPara.exaplainXML = cur.getBlob(cur.getColumnIndex("paragraphexplain"));
                            if (eStPara.exaplainXML != null) {
                                eSLSUtil etil = new eSLSUtil();
                                modXML.parsingCBTParaExpl(etil.des_decrypt(eStPara.exaplainXML), eStPara);
                            }

                            eStPara.audioDirection = cur.getBlob(cur.getColumnIndex("audiodirect"));
                            eStPara.audioParagraph = cur.getBlob(cur.getColumnIndex("audiopara"));
                            eStPara.imgParagraph1 = cur.getBlob(cur.getColumnIndex("imgpara01"));
                            eStPara.imgParagraph2 = cur.getBlob(cur.getColumnIndex("imgpara02"));
                            if (Variable.userInfo.toiecstate == 0) {
                                if (cur.getColumnIndex("imgpara03") != -1) { // 없는 column일 경우에 index는 -1임
                                    eStPara.imgParagraph3 = cur.getBlob(cur.getColumnIndex("imgpara03"));
                                }
                            }
                        }
                    }
                }
                cur.close();

                if (IS_ALIVE) {
                    Message drawmess = new Message();
                    drawmess.arg1 = ii + 1;
                    hDrawProgress.sendMessage(drawmess);
                }
            }
            myDB.close();
        } catch (Exception e1) {
            eSLSUtil.deleteFile(Variable.FILE_PATH, Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1));
            eSLSUtil.log(this, e1.toString());

            Message msgMessage1 = new Message();
            msgMessage1.obj = getString(R.string.alert68);
            hShowInfoDialog.sendMessage(msgMessage1);
        }

        eSLSUtil.log(this, "checkItem_N_loadDB end");
        return IS_ALIVE;
    }

    private void drawDownloadProgress(int size) {
        if (IS_ALIVE && size > -1) {
            downloadDialog.setProgress(size);
        }
    }
}
