/*
 * Settings screen that wires its buttons to going back, clearing downloaded files, certification,
 * the purchase page, account withdrawal and a push notification toggle. Each onResume first reads
 * the system notification permission and then calls init, which reconciles it with the "Y"/"N"
 * push flag stored in the "pref" preferences. The result is mirrored in
 * Variable.CLIENT_PUSH_DEVICE_ON and in the push button image. Push changes are reported by
 * starting loginRun on a new thread, which calls requestPushActive. That method reads
 * Variable.CLIENT_PUSH_DEVICE_ON when it runs, so the field is set before each thread starts.
 */
package com.PelmeRa.UCat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.Permission;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.gcm.GCMRegister;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Refreshed in onResume before init runs, so coming back from the system notification settings
     * re-evaluates it; both init and the push click read it.
     */
    private boolean isNotiPermission = false;

    Button push;
    Permission permission;
    String[] data ;
    /**
     * Preference key under which init and onClick store the push flag as "Y" or "N".
     */
    public final static String PREF_CLIENT_PUSH_DEVICE_ON = "pref_client_push_on";

    /**
     * Format templates for String.format; the set template has eleven %s slots and the get
     * template has the first seven of them, in the same order.
     */
    public static String URL_PUSH_SET	="http://www.push-service.example/mobile/esls/eslscat/Esls_Push_setting.asp?userid=%s&curricode=%s&coursecode=%s&deviceid=%s&platform=%s&appid=%s&kind=%s&push=%s&push1=%s&push2=%s&push3=%s";
    public static String URL_PUSH_GET	="http://www.push-service.example/mobile/esls/eslscat/Esls_Push_setting.asp?userid=%s&curricode=%s&coursecode=%s&deviceid=%s&platform=%s&appid=%s&kind=%s";
    public static String APP_ID			="Esls_Android";
    public static String PLATFORM_ANDROID ="2";
    public static String KIND_PUSH_SET_STATE	="0001";
    public static String KIND_PUSH_GET_STATE	="0000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reading the permission before init matters because init's first two branches choose by
        // it.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        isNotiPermission = notificationManagerCompat.areNotificationsEnabled();

        init();

    }

    private void init() {
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.reset_button).setOnClickListener(this);
        findViewById(R.id.purchase_input).setOnClickListener(this);
        findViewById(R.id.num_input).setOnClickListener(this);
        findViewById(R.id.secession_button).setOnClickListener(this);

        push = findViewById(R.id.push_button);

        SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        String setting = Variable.getPrefs(pref,SettingActivity.PREF_CLIENT_PUSH_DEVICE_ON ,"push");

        // Three outcomes: a "Y" flag with notifications allowed keeps push on; a "Y" flag with
        // notifications blocked forces "N" and tells the server; any other stored value ends as
        // "N" with no request. For example, if the user blocks notifications in system settings
        // while the flag is "Y", the next resume writes "N" and sends pushactive=N.
        if((setting=="Y" || setting.equals("Y")) && isNotiPermission){
            push.setBackgroundResource(R.drawable.push_btn_on);
            Variable.CLIENT_PUSH_DEVICE_ON = "Y";
            Variable.setPrefs(pref, SettingActivity.PREF_CLIENT_PUSH_DEVICE_ON, "Y");

        }else if((setting=="Y" || setting.equals("Y")) && !isNotiPermission){
            push.setBackgroundResource(R.drawable.push_btn_off);
            Variable.CLIENT_PUSH_DEVICE_ON = "N";
            Variable.setPrefs(pref, SettingActivity.PREF_CLIENT_PUSH_DEVICE_ON, "N");

            try {
                // The catch covers only starting the thread; network errors are caught inside
                // requestPushActive.
                new Thread(loginRun).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            push.setBackgroundResource(R.drawable.push_btn_off);
            Variable.CLIENT_PUSH_DEVICE_ON = "N";
            Variable.setPrefs(pref, SettingActivity.PREF_CLIENT_PUSH_DEVICE_ON, "N");
        }

        push.setOnClickListener(this);

        // Shows the renew row only for corp code LR or LRCBT in any letter case;
        // Variable.loginInfo and its userCorp must be non-null when this screen resumes, since
        // equalsIgnoreCase is called on userCorp.
        if(Variable.loginInfo.userCorp.equalsIgnoreCase("LRCBT") ||
                Variable.loginInfo.userCorp.equalsIgnoreCase("LR")) {
            ((RelativeLayout) findViewById(R.id.layout_renew)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) findViewById(R.id.layout_renew)).setVisibility(View.GONE);
        }

        ((TextView)findViewById(R.id.userid_txt)).setText(Variable.loginInfo.ID);
    }
    private void goCert() {
        // What type 1 selects is decided by CertificationActivity.
        Intent intent = new Intent(this, CertificationActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void showAlertReset() {
        // Confirmation dialog: OK runs startReset and then dismisses, Cancel only dismisses, and
        // cancel is turned off so one of the two buttons has to be chosen.
        final AlertdialogStyle style = new AlertdialogStyle(this, getString(R.string.alert42), true, true, false);
        style.setPositiveBtn("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReset();
                style.dismiss();
            }
        });
        style.setNegativeBtn("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                style.dismiss();
            }
        });
        style.setCancelable(false);
        style.show();
    }

    private void startReset() {

        eSLSUtil.loadWaitDlg(this, "", getString(R.string.alert49));
        new Thread(new Runnable() {
            // Carries the outcome from the catch block to the finally block; it stays true unless
            // deleteFolder throws.
            boolean isOK = true;
            @Override
            public void run() {
                try {
                    eSLSUtil.deleteFolder(Variable.FILE_PATH);
                } catch(final Exception e) {
                    isOK = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final AlertdialogStyle style = new AlertdialogStyle(SettingActivity.this, e.toString(), true, false, false);
                            style.setPositiveBtn("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    style.dismiss();
                                }
                            });
                            style.setCancelable(false);
                            style.show();
                        }
                    });
                } finally {
                    // Closing the wait dialog in finally removes it on both success and failure;
                    // the success dialog follows only when nothing was thrown, so a failure shows
                    // just the error dialog with the exception's toString.
                    eSLSUtil.closeWaitDlg();
                    // 리셋 완료후 작업 수행
                    if(isOK) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final AlertdialogStyle style = new AlertdialogStyle(SettingActivity.this,
                                        getString(R.string.alert54), true, false, false);
                                style.setPositiveBtn("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        style.dismiss();
                                    }
                                });
                                style.setCancelable(false);
                                style.show();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private void goPurchase() {
        final Uri uri = Uri.parse("https://www.book-shop.example/process/login.php");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void goSecession() {
        startActivity(new Intent(this, SecessionActivity.class));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.back_button) {
            finish();
        } else if(id == R.id.secession_button) {
            goSecession();
        } else if(id == R.id.reset_button) {
            showAlertReset();
        } else if(id == R.id.num_input) {
            goCert();
        } else if(id == R.id.purchase_input) {
            goPurchase();
        } else if(id == R.id.push_button){
            SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
            // The toggle decides from the stored flag, not the button image; init has already
            // written "Y" or "N", so those are the two cases handled.
            String setting = Variable.getPrefs(pref,SettingActivity.PREF_CLIENT_PUSH_DEVICE_ON ,"push");

            // Turning push off takes effect at once, and a warning dialog then explains that
            // important study notices will not arrive.
            if(setting=="Y" || setting.equals("Y")){
                push.setBackgroundResource(R.drawable.push_btn_off);
                Variable.CLIENT_PUSH_DEVICE_ON = "N";
                Variable.setPrefs(pref, SettingActivity.PREF_CLIENT_PUSH_DEVICE_ON, "N");

                final AlertdialogStyle style = new AlertdialogStyle(this, "Push通知受信をOFFに設定すると、学習に関する重要なお知らせを受信できません。", true, false, false);
                style.setPositiveBtn("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        style.dismiss();
                    }
                });
                style.setCancelable(false);
                style.show();
            }else if(setting=="N" || setting.equals("N")){
                // Turning push on succeeds only when notifications are allowed; otherwise the flag
                // stays "N" and the dialog offers the system settings, and the new permission is
                // picked up in onResume when the user comes back.
                if(isNotiPermission){
                    push.setBackgroundResource(R.drawable.push_btn_on);
                    Variable.CLIENT_PUSH_DEVICE_ON = "Y";
                    Variable.setPrefs(pref, SettingActivity.PREF_CLIENT_PUSH_DEVICE_ON, "Y");
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("端末が通知オフになってます\n").setMessage("Push通知を受け取るには「設定」をタップし、端末の設定画面で\n「通知を許可」をオンにしてください。");
                    builder.setPositiveButton("設定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = null;
                            // API 26 and later open the app's notification settings page by
                            // package name; older versions open the app details screen through a
                            // package: URI.
                            if (Build.VERSION.SDK_INT >= 26) {
                                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            } else {
                                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                            }
                            startActivity(intent);
                        }
                    });

                    builder.setNegativeButton("許可しない", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.create().show();
                }
            }

            // Runs after every push click, including the blocked-permission case where the flag
            // did not change, so the server then receives "N" again.
            try {
                new Thread(loginRun).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by init and the push click; each use starts a new Thread with this same Runnable, so
     * quick repeated taps can send overlapping requests.
     */
    private Runnable loginRun = new Runnable() {
        @Override
        public void run() {
            requestPushActive();
        }
    };

    /**
     * Sends the push on/off state by GET, for example
     * pushactive=N&userid=...&deviceid=...&curricode=...&deviceos=android. Only the user id is
     * URL-encoded, and the response body is not read.
     */
    private void requestPushActive() {
        StringBuilder url_sb = new StringBuilder();
        // The pushactive value is read from the static field when this runs on the worker thread,
        // not when the thread was started.
        url_sb.append("https://www.learning-app.example/toeic/mobile/help/push_active.asp?");

        try {

            // 푸시설정 on/off 값
            url_sb.append("pushactive=");
            url_sb.append(Variable.CLIENT_PUSH_DEVICE_ON);
            url_sb.append("&");
            url_sb.append("userid=");
            url_sb.append(URLEncoder.encode(Variable.loginInfo.ID, "UTF-8"));
            url_sb.append("&");
            url_sb.append("deviceid=");
            url_sb.append(GCMRegister.regid);
            url_sb.append("&");
            url_sb.append("curricode=");
            url_sb.append(Variable.userInfo.curricode);
            url_sb.append("&");
            url_sb.append("deviceos=android");
            String url = url_sb.toString();
            Log.d("setting", "url_sb : " + url_sb);


            HttpURLConnection conn_read = (HttpURLConnection)
                    (new URL(url)).openConnection();
            HttpURLConnection conn_ttvod 			= (HttpURLConnection)(new URL(url)).openConnection();

            // The connect and read timeouts are 10 seconds each.
            conn_ttvod.setConnectTimeout(10000);
            conn_ttvod.setReadTimeout(10000);
            // openConnection does not contact the server; getInputStream sends the GET and throws
            // an IOException for an HTTP error status, and the stream is closed at once because
            // only the request matters.
            InputStream is = conn_ttvod.getInputStream();
            is.close();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
