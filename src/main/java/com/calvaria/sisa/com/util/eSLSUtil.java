/*
 * Bundles static helpers for an Android client: screen size, connectivity checks, one shared
 * progress dialog, input checks, external storage and file deletion, SharedPreferences wrappers,
 * string encryption through DES or native routines, and a socket protocol with a server built on
 * 432-byte little-endian headers. The native library is loaded when the class initialises, so the
 * first use of any member needs it present. Network calls go from the retrying public wrappers
 * into getItem or sendFile. Those read the server's status block and require it to be idle, then
 * write a command header and an ASCII parameter, plus the file bytes for uploads. They then read a
 * reply header whose recorded size decides how many payload bytes to read, and finally send an
 * acknowledgement header. The only shared mutable state is the cached screen size and the single
 * progress dialog.
 */
package com.calvaria.sisa.com.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;

import com.PelmeRa.UCat.R;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Members are static apart from the getBinaryData and uploadFile overloads, sendFile,
 * makeUploadHeader, makeFileInfo and the two bytes-to-number converters, which need an instance to
 * call.
 */
public class eSLSUtil {
    /**
     * Cached screen size shared across the process; 0 means not yet measured, so the first
     * Activity passed in fixes the value until the process ends.
     */
    protected static int DeviceWidth = 0;
    protected static int DeviceHeight = 0;

    /**
     * Port used by the overloads that build their own connection settings instead of taking one.
     */
    public final static int DEFAULT_PORT = 5131;
    public final static String DEFAULT_IP = "";

    static {
        // Static initialiser: if the native library cannot be loaded, class initialisation fails,
        // so even the preference or display helpers become unusable.
        System.loadLibrary("eslsutil");
    }

    /**
     * googlePlayのダウンロード画面を表示
     *
     * @param context
     */
    public static void downloadGooglePlay(Context context, String pkgName) {
        // Opens the store's details page for the given package through a market: URI, which the
        // store app handles.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed when the context is not an Activity, for example an application or
        // service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + pkgName));
        context.startActivity(intent);
    }

    /**
     * 端末縦の解像度を取得
     *
     * @param activity
     * @return 解像度
     */
    public static int getDeviceHeight(Activity activity) {
        // Measures only once; later calls return the cached height even after rotation, unlike
        // getDisplayHeigth which re-measures on every call.
        if (DeviceHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            DeviceHeight = dm.heightPixels;
        }
        return DeviceHeight;
    }

    /**
     * 端末横の解像度を取得
     *
     * @param activity
     * @return 解像度
     */
    public static int getDeviceWidth(Activity activity) {
        // Same caching as getDeviceHeight: width is taken once from the default display and kept
        // in the static field.
        if (DeviceWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            DeviceWidth = dm.widthPixels;
        }
        return DeviceWidth;
    }

    /**
     * WIFI ステータスチェック
     *
     * @return
     */
    public static boolean checkWIFI(Context context) {
        // Any exception from the system service lookup or the network query is logged and reported
        // as not connected.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            // Uses the legacy per-type query, so the result reflects only the Wi-Fi interface, not
            // whether another network is active.
            return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 3G ステータスチェック
     *
     * @return
     */
    public static boolean check3G(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            // Same check as checkWIFI but for the mobile data interface.
            return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * WIMAX ステータスチェック
     *
     * @return
     */
    public static boolean checkWIMAX(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // A device without a WiMAX interface gives null network info, which is reported as not
        // connected.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    /**
     * The single progress dialog shared by loadWaitDlg and closeWaitDlg; null means none is
     * showing.
     */
    public static ProgressDialog pDlg = null;

    /**
     * プログレスダイアログ
     *
     * @param context
     * @param caption
     * @param message
     */
    public static void loadWaitDlg(Context context, String caption, String message) {
        // While a dialog is showing, further calls are ignored, so only one wait dialog exists at
        // a time; closeWaitDlg must run before a new caption can appear.
        if (pDlg == null) {
            try {
                // Indeterminate dialog; if show throws, for example because the window is gone,
                // the error is swallowed and pDlg stays null.
                pDlg = ProgressDialog.show(context, caption, message, true);
                if (pDlg != null) {
                    // Not cancelable, so the dialog stays up until closeWaitDlg is called.
                    pDlg.setCancelable(false);
                }
            } catch (Throwable t) {

            }
        }
    }

    /**
     * プログレスダイアログ非表示
     */
    public static void closeWaitDlg() {
        if (pDlg != null) {
            try {
                // Dismiss errors are swallowed, and the field is cleared regardless so the next
                // loadWaitDlg can create a fresh dialog.
                pDlg.dismiss();
            } catch (Throwable t) {

            }
            pDlg = null;
        }
    }

    /**
     * デバイスの横幅取得
     *
     * @param mActivity
     * @return
     */
    public static int getDisplayWidth(Activity mActivity) {
        // Re-measures every call, so it follows orientation changes, unlike the cached
        // getDeviceWidth.
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * デバイスの縦幅取得
     *
     * @param mActivity
     * @return
     */
    public static int getDisplayHeigth(Activity mActivity) {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Eメール入力チェック
     *
     * @param ed_email
     * @return
     */
    public static String checkEmail(Context context, EditText ed_email) {
        // Returns a localized error message when the text is invalid and null when it is valid, so
        // callers test for null to mean success.
        String email = ed_email.getText().toString().trim();
        boolean isValid = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$").matcher(email).matches();
        if (!isValid) {
            return context.getString(R.string.alert91);
        } else {
            return null;
        }
    }

    /**
     * password パテーン チャック
     *
     * @param context
     * @param pwd
     * @return
     */
    public static String checkPassPatern(Context context, String pwd) {
        // Only ASCII letters and digits, at least one character; an empty password or one
        // containing a symbol returns the error message, a match returns null.
        boolean isValid = Pattern.compile("^[A-Za-z0-9]+$").matcher(pwd).matches();
        if (!isValid) {
            return context.getString(R.string.alert93);
        } else {
            return null;
        }
    }

    /**
     * 外部ストレージの状態をチェック
     *
     * @return
     */
    public static boolean externalMemoryAvailable() {
        // True only in the fully mounted, read-write state; read-only mounts count as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 外部の残容量を取得
     *
     * @return
     */
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Both values are longs, so the product does not overflow int: 1000 free blocks of
            // 4096 bytes give 4,096,000 bytes.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            // -1 marks storage that is not mounted, distinct from a real size of 0.
            return -1;
        }
    }

    /**
     * 外部ファイルの存在チェック
     *
     * @param filePath
     * @return
     */
    public static boolean isExternalFileExist(Context context, String filePath) {
        Log.i("isExternalFileExist", "FilePath = " + filePath);
        File file = new File(filePath);
        // canRead means a file that exists but cannot be read also gives false.
        return file.canRead();
    }

    /**
     * 指定フォルダを削除
     *
     * @param folderPath
     */
    @SuppressWarnings("resource")
    public static boolean deleteFolder(String folderPath) {
        File folder = new File(folderPath);
        // A path that is not a directory skips the loop and is deleted directly as a file by the
        // final delete.
        if (folder.isDirectory()) {
            File[] childFile = folder.listFiles();
            // listFiles returns null when the directory cannot be listed; the method then gives up
            // without deleting anything.
            if (childFile == null) {
                return false;
            }
            if (childFile.length > 0) {
                for (int i = 0; i < childFile.length; i++) {
                    if (childFile[i].isFile()) {
                        boolean result = childFile[i].delete();
                        Log.i("", childFile[i] + ":" + result + " delete");
                    } else {
                        // Recurses depth first so each subfolder is emptied before its own delete;
                        // the recursive result is not checked.
                        deleteFolder(childFile[i].getAbsolutePath());
                    }
                }
            }
        }
        Log.i("", folder + " folder delete");
        // The returned value reports only whether the top folder itself was removed, which fails
        // if any child could not be deleted.
        return folder.delete();
    }

    /**
     * 指定ファイルを削除
     *
     * @param folderPath
     */
    public static boolean deleteFile(String folderPath, String fName) {
        File file = new File(folderPath);
        if (file.exists() == false) {
            return false;
        }
        // fName is concatenated without a separator, so folderPath must end with one: "/a/b/" +
        // "c.txt" gives "/a/b/c.txt".
        File delFile = new File(folderPath + fName);
        if (delFile.exists()) {
            delFile.delete();
            // True means the file was found and a delete was attempted; the delete result itself
            // is not returned.
            return true;
        }
        return false;
    }

    /**
     * データ取得
     *
     * @param prefs        SharedPreferences
     * @param prefsName    string型アイテマの設定名
     * @param defaultValue
     * @return pref_value アイテマの値
     */
    public static String getPrefs(SharedPreferences prefs, String prefsName, String defaultValue) {
        return prefs.getString(prefsName, defaultValue);
    }

    /**
     * データ取得
     *
     * @param prefs        SharedPreferences
     * @param prefsName    int型アイテマの設定名
     * @param defaultValue
     * @return pref_value アイテマの値
     */
    public static int getPrefs(SharedPreferences prefs, String prefsName, int defaultValue) {
        return prefs.getInt(prefsName, defaultValue);
    }

    /**
     * データ取得
     *
     * @param prefs        SharedPreferences
     * @param prefsName    boolean型アイテマの設定名
     * @param defaultValue
     * @return pref_value アイテマの値
     */
    public static boolean getPrefs(SharedPreferences prefs, String prefsName, boolean defaultValue) {
        return prefs.getBoolean(prefsName, defaultValue);
    }

    /**
     * データ保存
     *
     * @param prefs     SharedPreferences
     * @param prefsName string型アイテマの設定名
     * @param prefsData 保存データ
     * @return 処理結果
     */
    public static boolean setPrefs(SharedPreferences prefs, String prefsName, String prefsData) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(prefsName, prefsData);
        // commit writes synchronously and returns whether the write reached storage, which is the
        // result passed back to callers.
        return e.commit();
    }

    /**
     * データ保存
     *
     * @param prefs     SharedPreferences
     * @param prefsName int型アイテマの設定名
     * @param prefsData 保存データ
     * @return 処理結果
     */
    public static boolean setPrefs(SharedPreferences prefs, String prefsName, int prefsData) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(prefsName, prefsData);
        return e.commit();
    }

    /**
     * データ保存
     *
     * @param prefs     SharedPreferences
     * @param prefsName boolean型アイテマの設定名
     * @param prefsData 保存データ
     * @return 処理結果
     */
    public static boolean setPrefs(SharedPreferences prefs, String prefsName, boolean prefsData) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(prefsName, prefsData);
        return e.commit();
    }

    /**
     * 保存データ削除
     *
     * @param prefs     SharedPreferences
     * @param prefsName データ削除アイテマの設定名
     * @return 処理結果
     */
    public static boolean deletePrefs(SharedPreferences prefs, String prefsName) {
        SharedPreferences.Editor e = prefs.edit();
        // Removing a missing key still commits and normally reports success.
        e.remove(prefsName);
        return e.commit();
    }

    //一時的暗号化処理
    public static String des_decrypt(String data) throws Exception {
        // The key comes from this literal, encoded with the platform default charset; DESKeySpec
        // uses its first 8 bytes.
        String skey = "Mx4Tq9Lp";
        byte rawKeyData[] = skey.getBytes(); // 鍵

        DESKeySpec dks = new DESKeySpec(rawKeyData);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");

        SecretKey key = skf.generateSecret(dks);

        // ECB without padding requires the input length to be a multiple of the 8-byte DES block,
        // or doFinal throws.
        javax.crypto.Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        // Two hex characters per byte: "0AFF" becomes {0x0A, 0xFF}; an odd trailing character is
        // ignored.
        byte[] encrypedData = new byte[data.length() / 2];
        for (int i = 0; i < encrypedData.length; i++) {
            String str = data.substring(i * 2, i * 2 + 2);
            // Parsing as long and then narrowing lets "FF" (255) become byte -1 instead of failing
            // the byte range check.
            byte num = (byte) Long.parseLong(str, 16);
            encrypedData[i] = num;
        }

        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decrypedData = cipher.doFinal(encrypedData);

        // The plaintext is read as UTF-16LE, and trim removes the trailing spaces the encrypt side
        // added to fill the block.
        return (new String(decrypedData, "UTF-16LE")).trim();
    }

    /**
     * Same DES decryption as the String overload but takes raw cipher bytes instead of hex text.
     */
    public static String des_decrypt(byte[] data) throws Exception {
        String skey = "Mx4Tq9Lp";
        byte rawKeyData[] = skey.getBytes(); // 鍵

        DESKeySpec dks = new DESKeySpec(rawKeyData);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");

        SecretKey key = skf.generateSecret(dks);

        javax.crypto.Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decrypedData = cipher.doFinal(data);

        return (new String(decrypedData, "UTF-16LE")).trim();
    }

    //一時的暗号化処理
    public static String des_encrypt(String data ) throws Exception {
        // Pads with 4 - (length % 4) spaces so the UTF-16LE bytes fill whole 8-byte DES blocks: 5
        // chars get 3 spaces, making 8 chars and 16 bytes. A length already divisible by 4 still
        // gets 4 spaces.
        int nCutNum = data.length() % 4;
        nCutNum = 4 - nCutNum;

        for (int i = 0; i < nCutNum; i++) {
            data += " ";
        }
        String skey = "Mx4Tq9Lp";
        byte rawKeyData[] = skey.getBytes(); // 鍵

        DESKeySpec dks = new DESKeySpec(rawKeyData);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");

        SecretKey key = skf.generateSecret(dks);

        javax.crypto.Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

        cipher.init(Cipher.ENCRYPT_MODE, key);
        // UTF-16LE gives 2 bytes per char, so 4 padded chars form exactly one DES block.
        byte[] encrypedData = cipher.doFinal(data.getBytes("UTF-16LE"));

        String encData = "";

        for (int i = 0; i < encrypedData.length; i++) {
            // 0xff:1111 1111 → 00ff : これが HexString
            String hex = "00" + Integer.toHexString((int) encrypedData[i] & 0xff);

            // 00ff → ff
            hex = hex.substring(hex.length() - 2);
            // Repeated string concatenation builds the hex text; its length is twice the cipher
            // byte count.
            encData += hex;
        }

        return encData.toUpperCase();
    }

    public static String encryptData(String data ) throws Exception {
        // Same padding rule as des_encrypt, so the byte count handed to the native routine is a
        // multiple of 8.
        int nCutNum = data.length() % 4;
        nCutNum = 4 - nCutNum;
        try {

            for (int i = 0; i < nCutNum; i++) {
                data += " ";
            }

            byte[] arrPreBuffer = data.getBytes("UTF-16LE");
            // The output buffer matches the input length; the native routine fills it in place and
            // its long return value is ignored.
            byte[] arrBuffer = new byte[arrPreBuffer.length];

            Encrypt(arrBuffer.length, arrPreBuffer, arrBuffer);

            String encData = "";

            for (int i = 0; i < arrBuffer.length; i++) {
                // 0xff:1111 1111 → 00ff : これが HexString
                String hex = "00" + Integer.toHexString((int) arrBuffer[i] & 0xff);

                // 00ff → ff
                hex = hex.substring(hex.length() - 2);
                encData += hex;
            }

            return encData.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including from the native call, is replaced by a generic conversion
            // error with code 1060, so the original cause only appears in the printed stack trace.
            throw new Exception("データ変換エラー\nCode : 1060");
        }
    }

    public static String decryptData(String data ) throws Exception {
        try {
            // Hex pairs are parsed into ints 0..255 rather than bytes because the native Decrypt
            // takes an int array.
            int[] arrPreBuffer = new int[data.length() / 2];
            byte[] arrBuffer = new byte[arrPreBuffer.length];

            for (int i = 0; i < arrPreBuffer.length; i++) {
                String str = data.substring(i * 2, i * 2 + 2);
                int num = (int) Long.parseLong(str, 16);
                arrPreBuffer[i] = num;
            }
            Decrypt(arrBuffer.length, arrPreBuffer, arrBuffer);
            // Output is read as UTF-16LE and trimmed to drop the space padding added by
            // encryptData.
            return (new String(arrBuffer, "UTF-16LE")).trim();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("データ変換エラー\nCode : 1061");
        }
    }

    public static String decryptData(byte[] data ) throws Exception {
        try {

            // Raw-byte variant: the cipher bytes go straight to the native Decrypt2 with a
            // same-size output buffer.
            byte[] arrBuffer = new byte[data.length];

            Decrypt2(arrBuffer.length, data, arrBuffer);
            return (new String(arrBuffer, "UTF-16LE")).trim();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("データ変換エラー\nCode : 1061");
        }
    }

    /**
     * Implemented in the eslsutil native library; each routine takes the length and writes its
     * result into the supplied output array.
     */
    private static native long Encrypt(long len, byte[] arrPreBuffer,
                                       byte[] arrBuffer);

    private static native long Decrypt(long len, int[] arrPreBuffer,
                                       byte[] arrBuffer);

    private static native long Decrypt2(long len, byte[] arrPreBuffer,
                                        byte[] arrBuffer);

    /**
     * サーバーからデータを受信する GetData ファンクション
     *
     * @param cmd
     *            サーバーとの取引命令
     * @param param
     *            サーバーとの取引命令のパラメーター値
     * @return 取引成功の場合、また、失敗の場合は null が戻る。 取引が成功する場合 , 取引が終了されるまで同じ命令を繰り返し与えて
     *         措置的に失敗と判断する。
     * @throws Exception
     */
    public byte[] getBinaryData(short cmd, String param) throws Exception {
        // Builds default connection settings on the default port and delegates to the overload
        // with explicit settings.
        return getBinaryData(new S_ESLS_CP_CONNECT("", DEFAULT_PORT, 5, 500), cmd, param);
    }

    /**
     * サーバーからデータを受信する GetData ファンクション
     *
     * @param conn
     *            サーバー接続情報詳細設定
     * @param cmd
     *            サーバーとの取引命令
     * @param param
     *            サーバーとの取引命令のパラメーター値
     * @return 取引成功の場合、また、失敗の場合は null が戻る。 取引が成功する場合 , 取引が終了されるまで同じ命令を繰り返し与えて
     *         措置的に失敗と判断する。
     * @throws Exception
     */
    public byte[] getBinaryData(S_ESLS_CP_CONNECT conn, short cmd, String param) throws Exception {
        byte[] retArr = null;
        try {
            // Retries up to conn.nRetry times, sleeping conn.nInterval ms only after a null
            // result; an exception from getItem ends the loop at once and is rethrown.
            for (int i = 0; i < conn.nRetry; i++) {
                retArr = getItem(conn, cmd, param);

                if (retArr == null) {
                    Log.i("eSLSSock getBinaryData()", "test fail to get data (" + (i + 1) + ")");
                    Thread.sleep(conn.nInterval);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // Null only if every attempt returned null or nRetry is zero or less.
        return retArr;
    }

    /**
     * サーバーからデータを受信する GetData ファンクション
     *
     * @param cmd
     *            サーバーとの取引命令
     * @param param
     *            サーバーとの取引命令のパラメーター値
     * @return 取引成功の場合は受信文字列、失敗の場合は空文字が戻る。
     * @throws Exception
     */
    public static String getStringData(short cmd, String param) throws Exception {
        // Uses default connection settings and decodes the reply as Shift_JIS.
        return getStringData(new S_ESLS_CP_CONNECT("", DEFAULT_PORT, 5, 500), cmd, param, "SJIS");
    }

    /**
     * サーバーからデータを受信する GetData ファンクション
     *
     * @param conn
     *            サーバー接続情報詳細設定
     * @param cmd
     *            サーバーとの取引命令
     * @param param
     *            サーバーとの取引命令のパラメーター値
     * @param encoding
     *            string値のエンコーディング
     * @return 取引成功の場合は受信文字列、失敗の場合は空文字が戻る。
     */
    public static String getStringData(S_ESLS_CP_CONNECT conn, short cmd, String param, String encoding) throws Exception {
        byte[] retArr = null;
        // Unlike getBinaryData, retries back to back with no sleep between attempts, and
        // exceptions propagate directly.
        for (int i = 0; i < conn.nRetry; i++) {
            retArr = getItem(conn, cmd, param);
            if (retArr != null) {
                return new String(retArr, encoding);
            }
        }
        // An empty string, not null, signals that no attempt produced data.
        return "";
    }

    /**
     * サーバーへファイルを送信するファンクション
     *
     * @param cmd
     *            サーバーとの取引命令
     * @param param
     *            サーバーとの取引命令のパラメーター値
     * @param filePath
     *            ファイルPath
     * @return
     * @throws Exception
     */
    public String uploadFile(short cmd, String param, String filePath) throws Exception {
        // Default connection settings and Shift_JIS decoding of the server reply.
        return uploadFile(new S_ESLS_CP_CONNECT("", DEFAULT_PORT, 5, 500), cmd, param, filePath, "SJIS");
    }

    /**
     * サーバーへファイルを送信するファンクション
     *
     * @param conn
     *            サーバー接続情報詳細設定
     * @param cmd
     *            サーバーとの取引命令
     * @param param
     *            サーバーとの取引命令のパラメーター値
     * @param filePath
     *            ファイルPath
     * @param encoding
     *            string値のエンコーディング
     * @return
     * @throws Exception
     */
    public String uploadFile(S_ESLS_CP_CONNECT conn, short cmd, String param, String filePath, String encoding) throws Exception {
        byte[] retArr = null;
        // Retries sendFile without delay; each attempt opens a new socket and resends the whole
        // file.
        for (int i = 0; i < conn.nRetry; i++) {
            retArr = sendFile(conn, cmd, param, filePath);
            if (retArr != null) {
                return new String(retArr, encoding);
            }
        }
        return "";
    }

    /**
     * @param conn
     * @param cmd
     * @param param
     * @param filePath
     * @return
     * @throws Exception
     */
    private byte[] sendFile(S_ESLS_CP_CONNECT conn, short cmd, String param, String filePath) throws Exception {
        // One upload exchange on a fresh socket: read status, require idle, send upload header and
        // name, send file bytes, read reply header and payload, send acknowledgement. The socket
        // is closed in finally on every path.
        TransHeader tHeader = new TransHeader();
        byte[] returnData = new byte[0];
        InetAddress inetAddr = InetAddress.getByName(conn.IP);
        Socket socket = new Socket(inetAddr, conn.PORT);
        try {
            DataOutputStream oos = new DataOutputStream(socket.getOutputStream());
            // Uploads allow 20 s per blocking read, twice the 10 s used by getItem.
            socket.setSoTimeout(20000);
            socket.setTcpNoDelay(false);
            int fileSize = 0;
            byte[] fileInfo = null;
            byte[] statusData = null;
            /* サーバー統制情報現況受信 -> サーバー接続. */
            statusData = receive(socket);
            if (statusData == null) {
                Log.i("eSLSSock getItem()", "Fail to receive status data");
                throw new Exception("サーバーに接続できません。後ほど再接続してください。\nCode : 12001");
            }
            /* サーバー統制情報現況受信成功後 , ヘッダー分析と命令. */
            tHeader.analysis(statusData);
            // Any status other than idle aborts with code 12002 before anything is written to the
            // server.
            if (tHeader.wStatus != ID_IDLE) {
                Log.i("eSLSSock getItem()", "test Server is busy");
                throw new Exception("サーバーに接続できません。後ほど再接続してください。\nCode : 12002");
            }
            /* ヘッダー データと実際のデータをReceiveファイル. */
            fileSize = (int) new File(filePath).length();
            try {
                byte[] nameBytes = param.getBytes("ASCII");
                // The upload header carries the parameter byte count and the file size, and the
                // parameter bytes follow right after it.
                fileInfo = makeUploadHeader(cmd, nameBytes.length, fileSize);
                oos.write(fileInfo, 0, fileInfo.length);
                oos.flush();
                oos.write(nameBytes, 0, nameBytes.length);
                oos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("eSLSSock getItem()", "test Server is busy");
                throw new Exception("サーバーに接続できません。後ほど再接続してください。\nCode : 12003");
            }
            // ============= ヘッダーData送信と ==================
            // 実際のData送信
            // =======================================

            byte[] fileData = new byte[fileSize];
            DataInputStream fis = new DataInputStream(new FileInputStream(filePath));
            // The whole file is read into memory and written in one call after the header and
            // name.
            fis.readFully(fileData);
            fis.close();
            oos.write(fileData, 0, fileData.length);
            oos.flush();
            /*================= サーバー統制情報受信. (ヘッダー+情報の交替で受信) =====================*/
            statusData = receive(socket, SIZE_TRANS_HEADER);
            /*================= サーバー部分 success 通知 情報受信. =====================*/
            tHeader.analysis(statusData);
            /* Infoに記録されたサイズを受信 */
            returnData = receive(socket, (int) tHeader.cDataInfo[0].dwDataSize);
                /* Dataを送信成功したよう情報送信. */
            try {
                // The acknowledgement is sent only after the full payload has been read.
                byte[] buf = makeSendSuccessHeader();
                oos.write(buf, 0, buf.length);
                oos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("eSLSSock getItem()", "test Server is busy");
                throw new Exception("データ受信に失敗しました。\nCode : 1020");
            }
            return returnData;
        } finally {
            socket.close();
        }
    }

    /**
     * ソケット通信を設定して、サーバーからデータを受信する private ファンクション.
     */
    private static byte[] getItem(S_ESLS_CP_CONNECT conn, short cmd, String param) throws Exception {
        // One request exchange on a fresh socket with a 10 s read timeout; the socket is closed in
        // finally whether the call returns or throws.
        TransHeader tHeader = new TransHeader();
        byte[] returnData = new byte[0];
        InetAddress inetAddr = InetAddress.getByName(conn.IP);
        Socket socket = new Socket(inetAddr, conn.PORT);
        try {
            DataOutputStream oos = new DataOutputStream(socket.getOutputStream());
            socket.setSoTimeout(10000);
            socket.setTcpNoDelay(false);
            byte[] statusData = null;
            // ======= サーバー統制情報現況受信 -> サーバー接続.===========//
            statusData = receive(socket);
            if (statusData == null) {
                Log.i("eSLSSock getItem()", "Fail to receive status data");
                throw new Exception("サーバーに接続できません。後ほど再接続してください。\nCode : 12001");
            }
            // ============= サーバー統制情報現況受信成功後 , ヘッダー分析と命令. ============= //
            tHeader.analysis(statusData);
            // The server must report the idle status before a command is sent; otherwise code
            // 12002 is thrown.
            if (tHeader.wStatus != ID_IDLE) {
                Log.i("eSLSSock getItem()", "test Server is busy");
                throw new Exception("サーバーに接続できません。後ほど再接続してください。\nCode : 12002");
            }

            try {
                // The parameter is sent as ASCII, and its byte count is written into the command
                // header so the server knows how many bytes follow.
                byte[] nameBytes = param.getBytes("ASCII");
                statusData = makeCommandHeader(cmd, nameBytes.length);
                oos.write(statusData, 0, statusData.length);
                oos.flush();
                oos.write(nameBytes, 0, nameBytes.length);
                oos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("eSLSSock getItem()", "test Server is busy");
                throw new Exception("サーバーに接続できません。後ほど再接続してください。\nCode : 12003");
            }
            /*================= サーバー統制情報受信. (ヘッダー+情報の交替で受信) =====================*/
            statusData = receive(socket, SIZE_TRANS_HEADER);
        
            /*================= サーバー部分 success 通知 情報受信. =====================*/
            tHeader.analysis(statusData);

            /* Infoに記録されたサイズを受信 */
            returnData = receive(socket, (int) tHeader.cDataInfo[0].dwDataSize);

            /*================== データを送信成功したよう情報送信. ===================*/
            try {
                // Tells the server the payload was received; a write failure here turns the whole
                // call into error 1020 even though data was read.
                byte[] buf = makeSendSuccessHeader();
                oos.write(buf, 0, buf.length);
                oos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("eSLSSock getItem()", "test Server is busy");
                throw new Exception("データ受信に失敗しました。\nCode : 1020");
            }
            return returnData;
        } finally {
            socket.close();
        }
    }

    /**
     * Reads in 5120-byte chunks and keeps going only while a read fills the whole buffer; the
     * first short read ends the message. A 7000-byte message arriving as 5120 then 1880 bytes
     * gives two reads.
     */
    private static byte[] receive(Socket socket) throws Exception {
        byte[] data = new byte[DATA_UNITSIZE];
        byte[] result = new byte[0];
        try {
            DataInputStream ois = new DataInputStream(socket.getInputStream());
            int length = 0;
            do {
                length = ois.read(data);
                result = appandByteArray(result, data, length);
            } while (length == DATA_UNITSIZE);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("データ受信に失敗しました。\nCode : 1021");
        }

        return result;
    }

    /**
     * Reads exactly nSize bytes, asking for at most 5120 at a time and accepting short reads:
     * nSize 12000 asks for 5120, 5120, then 1760 if each read is full.
     */
    private static byte[] receive(Socket socket, int nSize) throws Exception {
        byte[] data = new byte[DATA_UNITSIZE];
        byte[] result = new byte[0];
        try {
            DataInputStream ois = new DataInputStream(socket.getInputStream());
            int nReadSize = 0;
            int nAddSize = 0;
            do {
                nAddSize = nSize - nReadSize;
                if (nAddSize >= DATA_UNITSIZE) {
                    nAddSize = DATA_UNITSIZE;
                }
                // read may return fewer bytes than asked, so the actual count is what advances
                // nReadSize and what gets appended.
                nAddSize = ois.read(data, 0, nAddSize);
                nReadSize += nAddSize;
                result = appandByteArray(result, data, nAddSize);
            } while (nReadSize < nSize);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("データ受信に失敗しました。\nCode : 1021");
        }
        return result;
    }

    /**
     * Returns a new array of the source followed by the first idxAppand bytes of arrAppand;
     * neither input is modified.
     */
    private static byte[] appandByteArray(byte[] arrSource, byte[] arrAppand, int idxAppand) {
        byte[] total = new byte[arrSource.length + idxAppand];
        int idx = 0;
        for (int i = 0; i < arrSource.length; i++) {
            total[idx] = arrSource[i];
            idx++;
        }
        for (int i = 0; i < idxAppand; i++) {
            total[idx] = arrAppand[i];
            idx++;
        }
        return total;
    }

    /**
     * Little-endian: {0x34, 0x12} gives 0x1234; masking the low byte stops sign extension from
     * setting the high bits.
     */
    public short convertBytesToShort(byte[] buffer) {
        short value;
        value = (short) (buffer[0] & 0x00ff);
        value |= (short) (buffer[1] << 8 & 0xff00);
        return value;
    }

    /**
     * Little-endian, low byte first: 0x1234 gives {0x34, 0x12}, the order every header field in
     * this file uses.
     */
    public static byte[] convertShortToBytes(short value) {
        byte[] buffer = new byte[2];
        buffer[0] = (byte) (value & 0x00ff);
        buffer[1] = (byte) (value >> 8 & 0xff);
        return buffer;
    }

    /**
     * Little-endian 4-byte decode; each byte is masked after shifting so a negative byte like 0xFF
     * adds 0xFF, not -1.
     */
    public int convertBytesToInt(byte[] buffer) {
        int value;
        value = buffer[0] & 0x000000ff;
        value |= buffer[1] << 8 & 0x0000ff00;
        value |= buffer[2] << 16 & 0x00ff0000;
        value |= buffer[3] << 24 & 0xff000000;
        return value;
    }

    /**
     * Little-endian: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] convertIntToBytes(int value) {
        byte[] buffer = new byte[4];
        buffer[0] = (byte) (value & 0x000000ff);
        buffer[1] = (byte) (value >> 8 & 0xff);
        buffer[2] = (byte) (value >> 16 & 0xff);
        buffer[3] = (byte) (value >> 24 & 0xff);
        return buffer;
    }

    /**
     * 受信成功のflg
     *
     * @return
     */
    private static byte[] makeSendSuccessHeader() {
        // A 432-byte header that is all zero except the receive-success code in bytes 6-7.
        byte[] buffer = new byte[SIZE_TRANS_HEADER];
        byte[] total;
        total = convertShortToBytes(ID_STA_RECV_SUCC);
        for (int i = 0; i < SIZE_TRANS_HEADER; i++) {
            buffer[i] = 0;
        }
        for (int i = 0; i < total.length; i++) {
            buffer[i + 6] = total[i];
        }
        return buffer;
    }

    /**
     * Builds a 432-byte request header: identity at bytes 0-1, command at 4-5, stream flag at
     * 40-41 and 44-45, parameter length at 48-51, all other bytes zero.
     */
    private static byte[] makeCommandHeader(short command, int length) {
        byte[] total = null;
        byte[] buffer = new byte[SIZE_TRANS_HEADER];

        //データ番号
        total = convertShortToBytes(ID_IDENTITY);

        //命令
        //4byte目
        byte[] wCommand = convertShortToBytes(command);

        byte[] wStatus = convertShortToBytes(ID_FLAG_STREAM);
        byte[] wFlag = convertShortToBytes(ID_FLAG_STREAM);
        byte[] dwDataSize = convertIntToBytes(length);

        for (int i = 0; i < SIZE_TRANS_HEADER; i++) {
            buffer[i] = 0;
        }
        for (int i = 0; i < total.length; i++) {
            buffer[i] = total[i];
        }

        for (int i = 0; i < wCommand.length; i++) {
            buffer[i + 4] = wCommand[i];
        }

        for (int i = 0; i < wStatus.length; i++) {
            buffer[i + 40] = wStatus[i];
        }

        for (int i = 0; i < wFlag.length; i++) {
            buffer[i + 44] = wFlag[i];
        }

        for (int i = 0; i < dwDataSize.length; i++) {
            buffer[i + 48] = dwDataSize[i];
        }

        return buffer;
    }

    /**
     * Same layout as makeCommandHeader, but bytes 40-41 carry the file flag, and it adds the file
     * flag value at 68-69, the file size at 72-75 and the 5120-byte unit size at 236-239 (72 +
     * 164).
     */
    private byte[] makeUploadHeader(short cmd, int length, int fileSize) {
        byte[] total = null;
        byte[] buffer = new byte[SIZE_TRANS_HEADER];

        //データ番号
        total = convertShortToBytes(ID_IDENTITY);
        //命令
        //4byte目
        byte[] wCommand = convertShortToBytes(cmd);

        byte[] wStatus = convertShortToBytes(ID_FLAG_FILE);
        byte[] wFlag = convertShortToBytes(ID_FLAG_STREAM);
        byte[] dwDataSize = convertIntToBytes(length);

        byte[] nCount = convertShortToBytes(ID_FLAG_FILE);
        byte[] dwFileSize = convertIntToBytes(fileSize);
        byte[] unitSize = convertIntToBytes(DATA_UNITSIZE);

        for (int i = 0; i < SIZE_TRANS_HEADER; i++) {
            buffer[i] = 0;
        }
        for (int i = 0; i < total.length; i++) {
            buffer[i] = total[i];
        }

        for (int i = 0; i < wCommand.length; i++) {
            buffer[i + 4] = wCommand[i];
        }

        for (int i = 0; i < wStatus.length; i++) {
            buffer[i + 40] = wStatus[i];
        }

        for (int i = 0; i < wFlag.length; i++) {
            buffer[i + 44] = wFlag[i];
        }

        for (int i = 0; i < dwDataSize.length; i++) {
            buffer[i + 48] = dwDataSize[i];
        }

        for (int i = 0; i < nCount.length; i++) {
            buffer[i + 68] = nCount[i];
        }

        for (int i = 0; i < dwFileSize.length; i++) {
            buffer[i + 72] = dwFileSize[i];
        }

        for (int i = 0; i < unitSize.length; i++) {
            buffer[i + 72 + 164] = unitSize[i];
        }
        return buffer;
    }

    private byte[] makeFileInfo(String filePath, int size) {
        return makeFileInfo(filePath, null, null, size);
    }

    /**
     * Builds a 784-byte block with the ASCII path from offset 0 and the size little-endian in
     * bytes 780-783.
     */
    private byte[] makeFileInfo(String filePath, String tempFileDir,
                                String key, int size) {
        byte[] buffer = new byte[SIZE_FILE_INFO];
        byte[] total;
        try {
            for (int i = 0; i < SIZE_FILE_INFO; i++) {
                buffer[i] = 0;
            }
            // When no path is given but both a directory and a key are, the path becomes directory
            // + backslash + key.
            if ((filePath == null || filePath.trim().equals(""))
                    && (tempFileDir != null && !tempFileDir.trim().equals(""))
                    && (key != null && !key.trim().equals(""))) {
                filePath = tempFileDir + "\\" + key;
            }
            if (filePath.equals("")) {
                // An empty path after that substitution yields null instead of a block.
                return null;
            } else {
                total = filePath.getBytes("ASCII");
                for (int i = 0; i < total.length; i++) {
                    buffer[i] = total[i];
                }

                total = convertIntToBytes(size);
                for (int i = 0; i < total.length; i++) {
                    buffer[i + 780] = total[i];
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An unsupported encoding also yields null, so callers must handle null for both
            // cases.
            return null;
        }
        return buffer;
    }

    /**
     * 全角文字チェック
     *
     * @param source
     * @return
     */
    public static boolean isFullWord(String source) {
        byte low;
        byte high;
        // Encodes as Shift_JIS and walks the bytes in pairs, requiring each pair to be a
        // double-byte character.
        byte[] res = source.getBytes(Charset.forName("SJIS"));
        for (int i = 0; i < res.length; i += 2) {
            low = res[i];
            // As signed bytes, -127..-97 and -32..-17 are the Shift_JIS lead-byte ranges 0x81-0x9F
            // and 0xE0-0xEF.
            if (((low >= -127) && (low <= -97)) || ((low >= -32) && (low <= -17))) {
                high = res[i + 1];
                // 64..126 and -128..-4 are the trail-byte ranges 0x40-0x7E and 0x80-0xFC.
                if (((high >= 64) && (high <= 126)) || ((high >= -128) && (high <= -4))) {
                    continue;
                }
            }
            // Any single-byte character such as ASCII or halfwidth katakana makes the whole string
            // not full-width; an empty string returns true.
            return false;
        }
        return true;
    }

    /**
     * 半角文字チェック
     *
     * @param source
     * @return
     */
    public static boolean isHalfWord(String source) {
        byte low;
        byte high;
        byte[] res = source.getBytes(Charset.forName("SJIS"));
        // Steps one byte at a time and returns false on the first lead and trail pair found;
        // halfwidth katakana (0xA1-0xDF) lie outside the lead ranges and count as half-width.
        for (int i = 0; i < res.length; i++) {
            low = res[i];
            if (((low >= -127) && (low <= -97)) || ((low >= -32) && (low <= -17))) {
                high = res[i + 1];
                if (((high >= 64) && (high <= 126)) || ((high >= -128) && (high <= -4))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 全角⇒半角
     *
     * @param QJStr
     * @return String
     */
    public static String toHalfChar(String QJStr) {
        StringBuffer outStrBuf = new StringBuffer();
        char char1;
        int len = QJStr.length();
        for (int i = 0; i < len; i++) {
            char1 = QJStr.charAt(i);
            // Fullwidth forms U+FF01..U+FF5E map to ASCII by subtracting 0xFEE0 (65248): 'Ａ' 65313
            // becomes 'A' 65.
            if (char1 >= 65281 && char1 <= 65374) {
                char1 = (char) (((int) char1) - 65248);
            } else if (char1 == 12288) {
                char1 = (char) 32;
            }
            outStrBuf.append(char1);
        }
        return outStrBuf.toString();
    }

    /**
     * 半角⇒全角
     *
     * @param Qstr
     * @return String
     */
    public static String toFullChar(String Qstr) {
        // A null input gives null instead of throwing.
        if (Qstr == null)
            return null;
        StringBuffer outStrBuf = new StringBuffer();
        char char1;
        int len = Qstr.length();
        for (int i = 0; i < len; i++) {
            char1 = Qstr.charAt(i);
            // Printable ASCII 33..126 is shifted up by 65248 into the fullwidth block: 'A' 65
            // becomes 65313.
            if (char1 >= 33 && char1 <= 126) {
                char1 = (char) (((int) char1) + 65248);
            } else if (char1 == 32) {
                char1 = (char) 12288;
            }
            outStrBuf.append(char1);
        }
        return outStrBuf.toString();
    }


    public static void log(Context mContext, String LogText){
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; the date is formatted as yyyy/MM/dd.
        String LogDate = String.format("%04d/%02d/%02d",cal.get(Calendar.YEAR),cal.get(Calendar.MONTH) + 1,cal.get(Calendar.DATE));
        String LogTime = String.format("%02d:%02d:%02d",cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));

        //フォルダが無いときはフォルダを作る
        File logFolder = new File(mContext.getExternalFilesDir(null).getPath() + "/ybm");
        if (logFolder.exists() == false) {
            logFolder.mkdirs();
        }
        //ファイルが無いときはファイルを作る
        File logFile = new File( mContext.getExternalFilesDir(null).getPath() + "/ybm/ucat.log.txt" );
        if (logFile.exists() == false) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //書き込み
        try {
            // Opens in append mode each call and closes right away, so each line is flushed but
            // every call pays the file-open cost.
            BufferedWriter bw = new BufferedWriter( new FileWriter( logFile,true ) );
            // Each line is date, space, time, three tabs, then the text.
            bw.append( LogDate + " " + LogTime + "\t\t\t" + LogText  );
            bw.newLine();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static final short ID_FLAG_STREAM = 0x0001; //データのタイプ
    private static final short ID_FLAG_FILE = 0x0002;
    /**
     * Status value the server's first status block must carry in wStatus before any command is
     * sent.
     */
    private static final short ID_IDLE = 2001;
    /**
     * Written into bytes 0-1 of every outgoing request and upload header.
     */
    private static final short ID_IDENTITY = 7409;
    private static final short ID_STA_RECV_SUCC = 2011; //受信成功
    /**
     * Byte size of every header sent or received in the protocol, including the acknowledgement.
     */
    private static final int SIZE_TRANS_HEADER = 432;
    private static final int SIZE_TRANS_DATA_INFO = 264;
    /**
     * Size of the block built by makeFileInfo; its last four bytes hold the size field.
     */
    private static final int SIZE_FILE_INFO = 784;
    /**
     * 5120 bytes: the chunk size for socket reads, also sent to the server in the upload header.
     */
    private static final int DATA_UNITSIZE = 5*1024;
}
