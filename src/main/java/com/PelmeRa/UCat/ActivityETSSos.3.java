/*
 * Loads the selected exam's data on a worker thread and reports progress and results through
 * Handler messages. The worker posts device and client details to a login endpoint and checks the
 * XML reply. It then makes sure a local sqlite file exists for the exam, downloading it when the
 * reply names a URL, and loads it before signalling the main page. The exam is chosen through the
 * shared indices Variable.nTestIndex and Variable.nTestItemIndex into Variable.testInfoItems, so
 * these must be set before downloadSOSData runs.
 */
package com.PelmeRa.UCat;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.PelmeRa.UCat.storage.DbController;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.DownloadProg;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

/**
 * The worker thread never touches views directly; every result, error and progress change is sent
 * as a Message to one of the Handler fields below.
 */
public class ActivityETSSos extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Static and checked by the worker before parsing, after downloading and before most messages,
     * so a run whose flag has turned false ends without showing anything.
     */
    public static boolean IS_ALIVE = false;
    private DbController dbController;

    private ProgressDialog downloadDialog;
    /**
     * When true, an extra streaming request is made before the login request; the rest of the flow
     * is the same either way.
     */
    private boolean IS_STUDY;

    private Handler hShowMainPage;

    /**
     * Codes 6, 7, 8 and 10 choose the completion text from Variable.progressInfo_sos.mode; every
     * other code always gets alert63.
     */
    private int goodsCode;

    private Handler hShowDownloadProgress;
    private Handler hCloseDownloadProgress;

    private Handler hShowInfoDialog;

    String message;

    /**
     * The thread is created every time, but it is started only when a network is available;
     * otherwise the user sees alert4 at once.
     */
    private void downloadSOSData() {
        showProgressDialog();
        // Kept in a static field so other code can reach the running download; it is assigned even
        // when it is never started.
        Variable.downloadSOSDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String clientip = getIPAddress();
                    // The "a" suffix is appended to the installed versionName before it is sent as
                    // the version factor.
                    String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "a";

                    if (IS_STUDY) {

                        //스트리밍 goodsid 호출//
                        modHTTP http = new modHTTP();
                        String url = "";
                        // A toiecstate of 1 selects the first endpoint and any other value the
                        // second; both pass the same applyExamId.
                        if (Variable.userInfo.toiecstate == 1)
                            url = "https://www.exam-service.example/toeic/mobile/study/app_readyclient.asp?applyexamid=" + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId;
                        else//ntt용
                            url = "https://www.exam-service.example/toeic/mobile/study/app_readyclient_ntt.asp?applyexamid=" + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId;

                        http.getHTTP_VodStream(url, false);
                    }

                    WebUtil webUtil = new WebUtil();
                    webUtil.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
                    // usercorp and the login ID are joined with no separator.
                    webUtil.setFactor("memberid", Variable.userInfo.usercorp + Variable.loginInfo.ID);
                    webUtil.setFactor("clientip", String.valueOf(clientip));
                    // Sent as release and SDK level joined by a hyphen, for example "13-33".
                    webUtil.setFactor("os_info", String.valueOf(android.os.Build.VERSION.RELEASE) + "-" + String.valueOf(android.os.Build.VERSION.SDK_INT));
                    webUtil.setFactor("device_info", String.valueOf(android.os.Build.BRAND) + "-" + String.valueOf(android.os.Build.MODEL));
                    // setFactor_End adds the last factor, and it is called just before getStream
                    // sends the request.
                    webUtil.setFactor_End("version", String.valueOf(version));

                    String result = webUtil.getStream("https://www.exam-service.example/toeic/mobile/member/userlogin.asp");

                    // Only an empty result continues; any other text is shown to the user
                    // unchanged as the error.
                    String resultMessage = modXML.checkRecvXML(result);
                    if (resultMessage.equals("")) {
                        // Because of the short-circuit, parsing is skipped when the flag is false,
                        // and the else branch then also stays silent.
                        if (IS_ALIVE && modXML.parsingSOSData(result)) {
                            // DB file name: taken from the download URL if there is one, otherwise from the exam id
                            String sqlite = "";
                            boolean known;
                            if (Variable.examCommInfo.sql_url != null) {
                                // Keeps the text after the last slash, so "a/b/x.sqlite" gives
                                // "x.sqlite"; with no slash, lastIndexOf gives -1 and the whole
                                // URL is kept.
                                sqlite = Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1);
                                known = true;
                            } else {
                                sqlite = Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId + ".sqlite";
                                known = false;
                            }

                            // An existing file skips every download step and goes straight to the
                            // completion message.
                            if (eSLSUtil.isExternalFileExist(ActivityETSSos.this, Variable.FILE_PATH + sqlite)) {
                                // 이미 받은 경우에는 다운로드 하지 않음
                            } else {
                                // The open dialog is closed first and then shown again with the
                                // new text, so only one progress dialog is visible.
                                hCloseDownloadProgress.sendEmptyMessage(0);
                                Message msg1 = new Message();
                                msg1.obj = getString(R.string.alert66);
                                hShowDownloadProgress.sendMessage(msg1);

                                // A return here, or in any later failure branch, still runs the
                                // finally block, which closes the dialog.
                                if (!eSLSUtil.externalMemoryAvailable()) {
                                    Message msg = new Message();
                                    msg.obj = getString(R.string.alert67);
                                    hShowInfoDialog.sendMessage(msg);
                                    return;
                                } else {
                                    // Only a known URL is downloaded; without one, a DbController
                                    // is opened and closed once on the exam-id file path.
                                    if (known) {
                                        eSLSUtil.deleteFile(Variable.FILE_PATH, sqlite);
                                        DownloadProg downloadProg = new DownloadProg(ActivityETSSos.this, Variable.examCommInfo.sql_url, Variable.FILE_PATH, sqlite);

                                        // The checks run in order: connection, then external
                                        // storage, then the download itself. Each failure posts
                                        // its own message and stops the worker.
                                        if (!downloadProg.connection()) {
                                            Message msg = new Message();
                                            msg.obj = getString(R.string.alert68);
                                            hShowInfoDialog.sendMessage(msg);
                                            return;
                                        } else {
                                            if (!downloadProg.checkExternal()) {
                                                Message msg = new Message();
                                                msg.obj = getString(R.string.alert69);
                                                hShowInfoDialog.sendMessage(msg);
                                                return;
                                            } else {
                                                downloadProg.downloadFlag = true;
                                                // The dialog maximum comes from getMax() before
                                                // downloading() receives the dialog to update.
                                                downloadDialog.setMax(downloadProg.getMax());
                                                if (downloadProg.downloading(downloadDialog)) {
                                                    // After a successful download, a false flag ends the
                                                    // worker quietly instead of continuing to load the
                                                    // data.
                                                    if (IS_ALIVE) {
                                                        hCloseDownloadProgress.sendEmptyMessage(0);
                                                        Message msg = new Message();
                                                        msg.obj = getString(R.string.alert49);
                                                        hShowDownloadProgress.sendMessage(msg);
                                                    } else {
                                                        return;
                                                    }
                                                } else {
                                                    Message msg = new Message();
                                                    msg.obj = getString(R.string.alert70);
                                                    hShowInfoDialog.sendMessage(msg);
                                                    return;
                                                }
                                            }
                                        }
                                    } else {
                                        dbController = new DbController(ActivityETSSos.this, Variable.FILE_PATH + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId + ".sqlite");
                                        dbController.open();
                                        dbController.close();
                                    }
                                }
                            }

                            hCloseDownloadProgress.sendEmptyMessage(0);
                            Message msg = new Message();

                            // Example: goodsCode 7 with mode 2 shows alert63, goodsCode 7 with any
                            // other mode shows alert97, and goodsCode 3 shows alert63.
                            switch (goodsCode) {
                                case 6:
                                case 7:
                                case 8:
                                case 10:
                                    if (Variable.progressInfo_sos.mode == 2) {
                                        msg.obj = getString(R.string.alert63);
                                    } else {
                                        msg.obj = getString(R.string.alert97);
                                    }
                                    break;
                                default:
                                    msg.obj = getString(R.string.alert63);
                                    break;
                            }
                            hShowDownloadProgress.sendMessage(msg);

                            if (IS_ALIVE) {
                                // The main page is requested only when checkItem_N_loadDB returns
                                // true; a false result is reported as alert68.
                                if (checkItem_N_loadDB("0002")) {
                                    hShowMainPage.sendEmptyMessage(0);
                                } else {
                                    if (IS_ALIVE) {
                                        Message msg1 = new Message();
                                        msg1.obj = getString(R.string.alert68);
                                        hShowInfoDialog.sendMessage(msg1);
                                    }
                                }
                            }
                        } else {
                            if (IS_ALIVE) {
                                Message msg1 = new Message();
                                msg1.obj = getString(R.string.alert71);
                                hShowInfoDialog.sendMessage(msg1);
                            }
                        }
                    } else {
                        Message msg = new Message();
                        msg.obj = resultMessage;
                        hShowInfoDialog.sendMessage(msg);
                    }

                } catch (Exception e) {
                    if (IS_ALIVE) {
                        Message msg = new Message();
                        msg.obj = getString(R.string.alert65) + "\n" + e.getMessage();
                        hShowInfoDialog.sendMessage(msg);
                    }
                } finally {
                    // Runs on every exit path, including the early returns, so the progress dialog
                    // is never left open while the flag is true.
                    if (IS_ALIVE) {
                        hCloseDownloadProgress.sendEmptyMessage(0);
                    }
                }
            }
        });

        // The network check runs on the calling thread before the worker is started.
        if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
            Variable.downloadSOSDataThread.start();
        } else {
            showInfoDialog(getString(R.string.alert4));
        }
    }



}
