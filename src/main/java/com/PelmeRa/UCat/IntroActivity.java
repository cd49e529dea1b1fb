/*
 * Runs the startup screen: it fetches version, notice and banner data from the update server as
 * XML, decides whether to prompt for an update, show a notice or continue, then checks permissions
 * and opens LoginActivity. checkVerExecu runs on an AsyncTask worker thread, so it never builds
 * dialogs itself; it posts messages to the handler, whose handleMessage runs on the main thread
 * and shows dialogs or starts the permission check. Dialog buttons feed back into the same handler
 * with MSG_CONFIRM or MSG_UPDATE, and the continuing paths end in nextActivity or finish. onCreate
 * must set preferences, permission and data before any MSG_UPDATE or MSG_CONFIRM is handled.
 */
package com.PelmeRa.UCat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.PelmeRa.UCat.values.Variable;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.calvaria.sisa.com.util.BannerData;
import com.calvaria.sisa.com.util.NoticeData;
import com.calvaria.sisa.com.util.Permission;
import com.calvaria.sisa.com.util.YBMFont;
import com.calvaria.sisa.com.util.XMLServerData;
import com.calvaria.sisa.com.util.eSLSUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntroActivity extends Activity implements Permission.PermissionResponse {



    /**
     * Handler message codes: MSG_UPDATE and MSG_CONFIRM share one branch that checks permissions
     * and moves on, MSG_ERROR, MSG_CONFIRM_ALERT and MSG_UPDATE_ALERT build dialogs, and
     * MSG_CHKVER reruns the server check.
     */
    private static final int MSG_UPDATE = 0;
    private static final int MSG_ERROR = 2;
    private static final int MSG_UPDATE_ALERT = 1;
    private static final int MSG_CONFIRM = 4;	// 확인 후 권한 확인으로 넘어가는 메시지
    private static final int MSG_CONFIRM_ALERT = 5;
    private static final int MSG_CHKVER = 8;

    private String checkMsg = "";
    private String serverTime = "";
    private String startDate = "";
    private String endDate = "";
    /**
     * Opened in onCreate as "pref"; nextActivity reads and writes the isFirstLaunch flag through
     * it.
     */
    private SharedPreferences preferences;

    public final boolean isDebug = false;

    /**
     * Permission list the handler passes to permission.isPermission; on API 33+ it also lists
     * POST_NOTIFICATIONS, although permission itself is built with READ_PHONE_STATE only.
     */
    String[] data;

    /**
     * Built in onCreate with this activity as its response, so its results come back through
     * Permission(boolean, boolean).
     */
    Permission permission;


    // 권한설정이 잘됐을때 다음화면으로 넘어간다
    public void nextActivity() {





        // Reached from the handler, the permission callback and the TedPermission listener;
        // notipermission is rebuilt on each call and its DefaultPermission list is handed to
        // TedPermission below.
        notipermission = new Permission(
                this,
                new String[]{
                        android.Manifest.permission.POST_NOTIFICATIONS,


                },
                this);

        // isFirstLaunch reads as true when it was never stored, so only the very first run on API
        // 33+ detours through the notification permission request.
        if (Variable.getPrefs(preferences, "isFirstLaunch", true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            try {
                // The flag is cleared before the request because both listener callbacks call
                // nextActivity again; with the flag false that second call skips this block and
                // goes on to the channel and LoginActivity instead of asking again.
                Variable.setPrefs(preferences, "isFirstLaunch", false);
                TedPermission.create()
                        .setPermissionListener(Notipermissionlistener)
                        .setPermissions(notipermission.DefaultPermission)
                        .check();
                // Returning leaves the intro screen showing until the listener calls back.
                return;
            } catch (Exception e) {
                // A failure while starting the request is rethrown unchecked, so it propagates to
                // whichever caller reached nextActivity.
                throw new RuntimeException(e);
            }

        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is registered before leaving, so notifications posted later on API 26+
            // have a channel to use.
            MyFirebaseMessagingService.creatchannel(this);
        }

        Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
        startActivity(intent);
        // finish removes the intro screen from the back stack, so Back from LoginActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intro drawable as window background serves as the splash image while the check runs.
        getWindow().setBackgroundDrawableResource(R.drawable.intro);


        preferences = getSharedPreferences("pref",MODE_PRIVATE);

        // 기본 SERIF 글꼴을 앱 글꼴로 교체
        YBMFont.setDefaultFont(getApplicationContext(),"SERIF", "font/RixMGoM1.ttf");

        // Both branches request only READ_PHONE_STATE through permission; they differ in data,
        // which on API 33+ also names POST_NOTIFICATIONS for the handler's isPermission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = new Permission(
                    this,
                    new String[]{
                            android.Manifest.permission.READ_PHONE_STATE ,

                    },
                    this);

            data = new String[]{android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.POST_NOTIFICATIONS
            };
        }   else {
            permission = new Permission(
                    this,
                    new String[]{
                            android.Manifest.permission.READ_PHONE_STATE ,
                    },
                    this);


            data = new String[]{android.Manifest.permission.READ_PHONE_STATE
            };
        }

        // The first entry of getExternalFilesDirs is the primary app-specific external directory;
        // the trailing separator lets file names be appended directly.
        Variable.FILE_PATH = getExternalFilesDirs("")[0].toString() + File.separator;
        // 버전을 체크해서 최신버전인지 확인
        new AsyncTask<Void, Void, Integer>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                // Network download and XML parsing run here, off the main thread.
                return checkVerExecu();
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Only code 1, meaning nothing was shown, continues from here, after 3 s that keep
                // the splash visible; codes 0, 2 and 3 have already posted their own handler
                // message, so posting MSG_UPDATE as well would run the next step twice or skip
                // past a dialog.
                if ( result == 1 ) {
                    handler.sendEmptyMessageDelayed(MSG_UPDATE, 3000);
                }
            }
        }.execute();
   }


    protected void onPause() {
        super.onPause();
        // The delayed MSG_UPDATE is dropped only when the activity is finishing, so a queued
        // message cannot open LoginActivity after the user has left; a pause without finishing
        // keeps it.
        if (isFinishing()) {
            handler.removeMessages(MSG_UPDATE);
        }
    }


    // 서버의 버전/공지 정보를 확인하고 결과 코드를 돌려준다 (1: 정상)
    private int checkVerExecu() {
        // Result codes: 0 update dialog posted, 1 nothing posted, 2 error or plain continue
        // posted, 3 confirm dialog posted; each code except 1 has already queued a handler
        // message.
        int updateYN = 0;
        String updateMsg = "";
        XMLServerData versionData = checkVersionNew(IntroActivity.this);
        if ( versionData == null ) {
            // 오류 메시지는 띄우지 않고 권한 확인 후 다음 화면으로 넘어간다
            if( eSLSUtil.check3G(IntroActivity.this) || eSLSUtil.checkWIFI(IntroActivity.this) || eSLSUtil.checkWIMAX(IntroActivity.this)){
                showAlarmAlert(MSG_UPDATE , "データの読み込み中にエラーが発生しました。");
            }else{
                showAlarmAlert(MSG_UPDATE , "네트워크 연결에 실패하였습니다. 네트워크 연결을 확인하시고 다시 시도해주세요.");
            }

            // Returning 2 rather than 1 keeps onPostExecute from posting a second MSG_UPDATE.
            return 2;
        }

        // 현재 설치되어있는 APP 버전확인.
        try {
            PackageInfo pinfo = null;
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            int appVersionCode = 0;
            int updateVersionCode = 0;
            // Dotted versions are compared part by part with versionName, and the two codes are
            // set only to force appVersionCode < updateVersionCode. Example: server 1.3.0 against
            // installed 1.2.5 ties on part 0, then 3 > 2 sets versionCode-1 and versionCode,
            // flagging an update; installed 1.4.0 stops at 3 < 4 with both codes 0, and equal
            // versions also leave both 0.
            if( versionData.appVer.contains(".") ){	// .기준으로 숫자가 인쇄되어있을때
                String inversion = pinfo.versionName;
                String[] s = versionData.appVer.split("\\.");
                String[] ins = inversion.split("\\.");
                // Only the common prefix is compared, so 1.2 against 1.2.1 ties and flags nothing;
                // a non-numeric part throws NumberFormatException, which the catch below treats as
                // a read error.
                for (int i = 0; i < s.length && i < ins.length; i++) {
                    if ( Integer.parseInt(s[i]) > Integer.parseInt(ins[i])) {
                        appVersionCode = pinfo.versionCode - 1;
                        updateVersionCode = pinfo.versionCode;
                        break;
                    }
                    if ( Integer.parseInt(s[i]) < Integer.parseInt(ins[i])) {
                        break;
                    }
                }
            } else {	// 숫자형태로 인쇄되어있을때.
                // A plain number is compared as a version code, e.g. server 42 against installed
                // 41 flags an update.
                appVersionCode = pinfo.versionCode;
                updateVersionCode = Integer.parseInt(versionData.appVer);
            }
            if ( appVersionCode < updateVersionCode ) {
                updateYN = 1;
            }

            // With no notices this whole block is skipped and the method returns 1.
            if ( versionData.noticeArrayList != null ) {
                int cnt = versionData.noticeArrayList.size();

                // 버전업데이트시 기존에 성공/실패등등의 메시지 보다 업데이트를 우선으로 한다.
                if ( updateYN == 1 ) {
                    String tempNoticeId = "";
                    String tempNoticeMsg = "새로운 버전이 있습니다. 업데이트 후 실행해 주세요.";
                    // The first 0006 or 0005 notice in list order supplies the text, and its id
                    // later decides in showUpdateAlert whether a later button appears.
                    for(int i = 0 ; i < cnt ; i++) {
                        // 새버전 업데이트 로직
                        if(versionData.noticeArrayList.get(i).noticeId.equals("0006")) {
                            tempNoticeMsg = versionData.noticeArrayList.get(i).noticeMsg;
                            tempNoticeId = "0006";
                            break;
                        } else if (versionData.noticeArrayList.get(i).noticeId.equals("0005")) {
                            tempNoticeMsg = versionData.noticeArrayList.get(i).noticeMsg;
                            tempNoticeId = "0005";
                            break;
                        }
                    }
                    updateMsg = tempNoticeId;

                    // If neither id occurs, tempNoticeId stays empty, no update dialog is posted,
                    // and the notice loop below runs as for a current version.
                    if ( !updateMsg.equals("")) {	// 업데이트가 있을때.
                        showUpdateAlert( updateMsg, tempNoticeMsg );
                        return 0;
                    }
                }

                // The first matching notice in list order decides. 0004 is shown as an error that
                // closes the app. 0003 and 0002 show a confirm dialog, whose OK sends MSG_CONFIRM
                // on to the permission check.
                for(int i = 0 ; i < cnt ; i++) {
                    if(versionData.noticeArrayList.get(i).noticeId.equals("0004")) {
                        showAlarmAlert(MSG_ERROR, versionData.noticeArrayList.get(i).noticeMsg);
                        return 2;
                    } else if (versionData.noticeArrayList.get(i).noticeId.equals("0003")) {
                        showAlarmAlert(MSG_CONFIRM_ALERT, versionData.noticeArrayList.get(i).noticeMsg);
                        return 3;
                    } else if (versionData.noticeArrayList.get(i).noticeId.equals("0002")) {
                        showAlarmAlert(MSG_CONFIRM_ALERT, versionData.noticeArrayList.get(i).noticeMsg);
                        return 3;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure above also continues to the permission check through MSG_UPDATE;
            // returning 2 keeps the caller from posting it again.
            showAlarmAlert(MSG_UPDATE , "データの読み込み中にエラーが発生しました。");
            return 2;
        }
        return 1;
    }
    /**
     * Downloads the version XML and maps it into an XMLServerData, or returns null when the server
     * flag is not 1 or any step throws; every exception is caught and printed, so the caller only
     * ever sees null. It runs on the worker thread and casts context to Activity for the screen
     * size, so it needs an Activity.
     */
    public XMLServerData checkVersionNew(Context context){
        try {
            // 원격에서 불러오기위해서.
            String pkgName = context.getPackageName();
            int versionCode = context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;

            WebUtil versionCheckWeb = new WebUtil();
            versionCheckWeb.setFactor("appid", "0040");
            versionCheckWeb.setFactor("store", "0000");
            versionCheckWeb.setFactor("platform", "0003");

            InputStream data = null;
            // The response stream goes straight to the parser; a network failure surfaces as an
            // IOException caught at the end.
            data = versionCheckWeb.getStreamI("https://app-updates.example/mobile/version/version_chk.asp");

            DocumentBuilderFactory dbFactory  = DocumentBuilderFactory.newInstance();
            // 외부 엔티티를 처리하지 않도록 DOCTYPE 선언을 막는다.
            try {
                // A parser that does not know this feature throws ParserConfigurationException,
                // and the fallback then only turns off entity reference expansion.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                dbFactory.setExpandEntityReferences(false);
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document inputData = dBuilder.parse(data);

            // 변환한 문서에서 XPath를 생성한다.
            XPath xPath = XPathFactory.newInstance().newXPath();

            //노드셋을 얻는다.
            Node node = (Node)xPath.evaluate("//server", inputData, XPathConstants.NODE);
            // The server element's isok attribute must be exactly 1; anything else yields null,
            // which checkVerExecu handles as a read or network error.
            String isOk = node.getAttributes().getNamedItem("isok").getTextContent();
            if( isOk == null || !isOk.equals("1")) {
                return null;
            }

            XMLServerData xmlServerData = new XMLServerData();
            // The time attribute is copied as text without parsing.
            xmlServerData.serverTime = node.getAttributes().getNamedItem("time").getTextContent();

            // 값가져올부분 세팅
            Node child_appver = (Node)xPath.evaluate("//app_info/appver", inputData, XPathConstants.NODE);
            Node child_osver_min = (Node)xPath.evaluate("//app_info/osver_min", inputData, XPathConstants.NODE);
            Node child_version = (Node)xPath.evaluate("//source_db/version", inputData, XPathConstants.NODE);
            Node child_url = (Node)xPath.evaluate("//source_db/url", inputData, XPathConstants.NODE);

            // appver, version and url are required, since getTextContent on a missing node throws
            // and the method returns null; osver_min alone is optional and falls back to "0"
            // below.
            xmlServerData.appVer = child_appver.getTextContent();

            if(child_osver_min == null || child_osver_min.getTextContent().equals("")){
                xmlServerData.minappVer = "0";
            } else {
                xmlServerData.minappVer = child_osver_min.getTextContent();
            }

            xmlServerData.dbVerString = child_version.getTextContent();
            xmlServerData.dbUrlString = child_url.getTextContent();


            // 공지사항 가져오기
            NodeList tempNotiArrayList = (NodeList)xPath.evaluate("//noti_info/notice", inputData, XPathConstants.NODESET);
            if( tempNotiArrayList != null && tempNotiArrayList.getLength() > 0 ) {
                int n = tempNotiArrayList.getLength();
                xmlServerData.noticeArrayList = new ArrayList<NoticeData>();

                Node child_noticeid = null;
                Node child_message = null;

                // Ids and messages are fetched as two flat lists and paired by index j, so each
                // notice needs one noticeid and one message in the same order; a shorter list
                // gives null from item(j), and the method returns null.
                NodeList child_noticeid_list = (NodeList) xPath.evaluate("//noti_info/notice/noticeid", inputData, XPathConstants.NODESET);
                NodeList child_message_list = (NodeList) xPath.evaluate("//noti_info/notice/message", inputData, XPathConstants.NODESET);
                for (int j = 0; j < n; j++) {
                    NoticeData temp = new NoticeData();
                    // 값가져올부분 세팅
                    child_noticeid = child_noticeid_list.item(j);
                    child_message = child_message_list.item(j);
                    temp.noticeId = child_noticeid.getTextContent();
                    temp.noticeMsg = child_message.getTextContent();
                    xmlServerData.noticeArrayList.add(temp);
                }
            }


            int width_pixel = eSLSUtil.getDeviceWidth((Activity)context);
            int height_pixel = eSLSUtil.getDeviceHeight((Activity)context);


            // Compares the real width with the width a 16:9 screen of this height would have,
            // using integer division. Example: 1080x1920 gives 1920*9/16 = 1080, a gap of 0, so
            // 0001; 1080x2400 gives 1350, a gap of 270 > 100, so 0002.
            int moltiplier = height_pixel * 9 ;
            int width_abc = Math.abs(moltiplier/16 - width_pixel);

            String imageKind = "";
            if( width_abc > 100) {
                imageKind = "0002";	// 비율모드일때 (16:9 정도 넘어가는 기기)
            } else {
                imageKind = "0001";	// 전체 올인원 모드일때
            }

            // Banner 초기화.
            NodeList banners = (NodeList)xPath.evaluate("//banners/banner", inputData, XPathConstants.NODESET);

            if( banners != null && banners.getLength() > 0 ) {
                int n = banners.getLength();
                xmlServerData.bannerArrayList = new ArrayList<BannerData>();

                Node child_level = null;
                Node child_bannerID = null;
                Node child_imagekind = null;
                Node child_adimage = null;
                Node child_adlink = null;
                Node child_adweb = null;
                Node child_hide_hour = null;
                Node child_hide_message = null;

                // As with notices, each banner's children are paired by index, and level comes
                // from the banner element's own attribute; any missing child or attribute makes
                // the method return null.
                NodeList child_bannerID_list = (NodeList) xPath.evaluate("//banners/banner/bannerid", inputData, XPathConstants.NODESET);
                NodeList child_imagekind_list = (NodeList) xPath.evaluate("//banners/banner/imagekind", inputData, XPathConstants.NODESET);
                NodeList child_adimage_list = (NodeList) xPath.evaluate("//banners/banner/ad_image", inputData, XPathConstants.NODESET);
                NodeList child_adlink_list = (NodeList) xPath.evaluate("//banners/banner/ad_link", inputData, XPathConstants.NODESET);
                NodeList child_adweb_list = (NodeList) xPath.evaluate("//banners/banner/ad_web", inputData, XPathConstants.NODESET);
                NodeList child_hide_hour_list = (NodeList) xPath.evaluate("//banners/banner/hide_hour", inputData, XPathConstants.NODESET);
                NodeList child_hide_message_list = (NodeList) xPath.evaluate("//banners/banner/hide_message", inputData, XPathConstants.NODESET);

                for(int j = 0 ; j < n ; j++) {
                    BannerData temp = new BannerData();

                    // 값가져올부분 세팅
                    child_level = banners.item(j);
                    child_bannerID = child_bannerID_list.item(j);
                    child_imagekind = child_imagekind_list.item(j);
                    child_adimage = child_adimage_list.item(j);
                    child_adlink = child_adlink_list.item(j);
                    child_adweb = child_adweb_list.item(j);
                    child_hide_hour = child_hide_hour_list.item(j);
                    child_hide_message = child_hide_message_list.item(j);

                    temp.level = child_level.getAttributes().getNamedItem("level").getTextContent();			// 어트리뷰트
                    temp.bannerId = child_bannerID.getTextContent();
                    temp.imageKind = child_imagekind.getTextContent();
                    temp.adImage = child_adimage.getTextContent();
                    temp.adLink = child_adlink.getTextContent();
                    temp.adWeb = child_adweb.getTextContent();
                    temp.hideHour = child_hide_hour.getTextContent();
                    temp.hideMsg = child_hide_message.getTextContent();

                    // Only banners whose imagekind matches the code chosen for this screen are
                    // kept, so bannerArrayList can end up empty even when the server sent banners.
                    if ( temp.imageKind.equals(imageKind)) {
                        xmlServerData.bannerArrayList.add(temp);
                    }
                }
            }

            return xmlServerData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Runs on the worker thread, so it only posts MSG_UPDATE_ALERT and the handler builds the
     * dialog; arg1 carries the button layout and obj the text. Message.obtain takes a message from
     * the shared pool.
     */
    private void showUpdateAlert(String noticeId, String noticeMsg ) {
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_ALERT;
        msg.obj	 = noticeMsg;
        if(noticeId.equals("0005")){
            msg.arg1 = 0 ;	// 나중에하기 버튼 표시
        } else {
            msg.arg1 = 1;	// 업데이트 버튼만 표시
        }
        handler.sendMessage(msg);
    }
    Permission notipermission;
    Permission.PermissionResponse NotipermissionResponse;


     /**
      * Both outcomes continue the same way; the second nextActivity call passes the first-launch
      * block because the flag is already false.
      */
     PermissionListener Notipermissionlistener=new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            nextActivity();
        }


        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            nextActivity();
        }
    };

    /**
     * type becomes msg.what and so selects the handler branch; only MSG_ERROR and
     * MSG_CONFIRM_ALERT display the text.
     */
    private void showAlarmAlert(int type, String msg) {
        Message message = new Message();
        message.what = type;
        message.obj = msg;
        handler.sendMessage(message);
    }

    // type: -1 종료, 0 확인, 1 업데이트
    private void AlertDialog(String title, String message, String PosBtn, String NegBtn, int type){

        // An empty string leaves out the title, message or that button, so "" as NegBtn gives a
        // one-button dialog; setCancelable(false) blocks Back and outside touches, so a button
        // press is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
        builder.setCancelable(false);
        if(title.length()>0){
            builder.setTitle(title);
        }
        if(message.length()>0){
            builder.setMessage(message);
        }
        if(PosBtn.length()>0){
            builder.setPositiveButton(PosBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // type 1 equals MSG_UPDATE_ALERT: it opens the Play Store listing and closes
                    // the app. type 0 sends MSG_CONFIRM, which goes on like MSG_UPDATE.
                    switch (type) {
                        case 0:
                            handler.sendEmptyMessage(MSG_CONFIRM);
                            break;
                        case MSG_UPDATE_ALERT:
                            eSLSUtil.downloadGooglePlay(IntroActivity.this.getApplicationContext(), "com.PelmeRa.UCat");
                            IntroActivity.this.finish();
                            break;
                        case -1:
                            IntroActivity.this.finish();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        if(NegBtn.length()>0){
            builder.setNegativeButton(NegBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the update dialog passes a negative label; choosing it waits 100 ms and
                    // then continues as if no update existed.
                    if ( type == MSG_UPDATE_ALERT) {
                        handler.sendEmptyMessageDelayed(MSG_UPDATE, 100);
                    }
                }
            });
        }
        builder.show();
    }

    // 핸들러
    private Handler handler = new Handler() {
        // The handler is created with the activity on the main thread, so messages sent from the
        // worker thread are handled here on the UI thread; the isFinishing check stops dialogs and
        // navigation once the activity is closing.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if( msg == null || isFinishing() ) {
                return;
            }
            switch( msg.what ) {
                case MSG_ERROR: {
                    AlertDialog("お知らせ", msg.obj.toString(), "確認", "",-1);
                }
                break;
                case MSG_CONFIRM_ALERT: {
                    AlertDialog("お知らせ", msg.obj.toString(), "確認", "",0);
                }
                break;
                case MSG_CONFIRM:
                case MSG_UPDATE: {
                // When isPermission reports the listed permissions missing, checkPermission(null,
                // true) asks for them and the answer returns through Permission(boolean, boolean).
                if(permission.isPermission(data)){
                    nextActivity();
                } else {
                    try {
                        permission.checkPermission(null,true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
                break;
                // 버전 재확인
                case MSG_CHKVER: {
                    // Reruns the whole server check; a result of 1 continues at once with
                    // MSG_CONFIRM, without the 3 s delay used in onCreate.
                    new AsyncTask<Void, Void, Integer>(){
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }
                        @Override
                        protected Integer doInBackground(Void... voids) {
                            return checkVerExecu();
                        }
                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            if ( result == 1 ) {
                                handler.sendEmptyMessage(MSG_CONFIRM);
                            }
                        }
                    }.execute();
                }   // MSG_CHKVER
                break;
                case MSG_UPDATE_ALERT:{
                    // arg1 0 comes from a 0005 notice and adds the later button; a 0006 notice
                    // gives arg1 1, and its single button opens the store listing and closes the
                    // app.
                    if ( msg.arg1 == 0 ) {
                        AlertDialog("お知らせ", (String) msg.obj, "업데이트", "나중에하기",1);
                    } else {
                        AlertDialog("お知らせ", (String) msg.obj, "업데이트", "",1);
                    }
                } // MSG_UPDATE_ALERT
                break;
            }
        }
    };

    //권한 체크 응답
    @Override
    public void Permission(boolean isPermission, boolean isAlert) {
        // With isAlert set a denial closes the app; without it the outcome is ignored and startup
        // continues.
        if(isAlert) {
            if (isPermission) {
                nextActivity();
            } else {
                finish();
            }
        } else {
            nextActivity();
        }
    }
}
