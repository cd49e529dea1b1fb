/*
 * Downloads one file over HTTP GET into localPath + fileName and reports progress. Calls go in
 * order: connection() opens the link and reads the size into max, checkExternal() compares free
 * space against it, and the caller sets downloadFlag to true. downloading() then copies the body
 * in 10 KB chunks. current counts copied bytes for getCurrent() and an optional ProgressDialog.
 */
package com.calvaria.sisa.com.util;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DownloadProg {

    private URL                         url = null;
    /**
     * Content length reported by the server, or -1 when it sends none.
     */
    public int                            max;
    /**
     * Starts at 0 and is never reset, so each instance serves one download.
     */
    private int                            current = 0;
    private HttpURLConnection            conn = null;
    private String                        downloadPath;
    private String                        localPath;
    private String                        fileName;
    /**
     * Read on every chunk inside downloading(). It must be true for a copy to run and for
     * downloading() to return true.
     */
    public boolean                        downloadFlag = false;

    Context context;

    public DownloadProg(Context context, String download_path, String local_path, String file_name) {
        downloadPath = download_path;
        localPath = local_path;
        fileName = file_name;
        this.context = context;

    }

    /**
     * Only the file name is encoded, as EUC-KR with "+" turned into "%20"; a URL or connection
     * error returns false.
     */
    public boolean connection() {
        try {

            // 파일명 부분만 EUC-KR로 인코딩
            String lastStr = downloadPath.substring(0, downloadPath.lastIndexOf("/")+1);
            // Example: a path ending in "dir/a b.mp3" keeps everything through the last slash and
            // encodes "a b.mp3" to "a%20b.mp3". With no slash, lastIndexOf gives -1 and the whole
            // path is encoded.
            String finalStr = downloadPath.substring(downloadPath.lastIndexOf("/")+1);
            String encodedUrlstr = lastStr + URLEncoder.encode(finalStr, "EUC-KR").replace("+", "%20");                
            url = new URL(encodedUrlstr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET"); // 방식 지정
            conn.setDoInput(true); // 입력 설정
            conn.setDoOutput(false); // 출력 설정
            conn.connect(); // 연결
            // conn stays open for downloading(), which reads its body, so connection() must
            // succeed first.
            max = conn.getContentLength(); // 전체파일크기

        } catch (Exception e) {
            e.printStackTrace();
            YBMLog.e(context, "casper", e.toString());
            return false;
        }
        return true;
    }
    public boolean checkExternal()
    {  
        long avaliableSize = eSLSUtil.getAvailableExternalMemorySize();
        // Requires free space of at least twice the file size; for example, a 50 MB file needs 100
        // MB free. The long cast keeps the doubling from overflowing int. A max of -1 makes the
        // limit -2, so any free space passes.
        if(avaliableSize >= (long) max * 2 ) 
            return true;            
        else 
            return false;   
    }

    public boolean downloading(ProgressDialog pd) { // 다운로드작업시작. pd는 null일 수 있음
        File f = null;
        boolean failed = false;
        InputStream in = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // Each read copies at most 10240 bytes into this buffer.
            byte[] buffer = new byte[10240];
            File filetest = null;
            int read = 0;
            in = conn.getInputStream();
            bis = new BufferedInputStream(in);

            // fileName is appended to localPath with no separator, so localPath must end with one.
            filetest = new File(localPath);
            if (!filetest.exists())
                filetest.mkdirs();
            f = new File(localPath +fileName);
            f.deleteOnExit();
            // createNewFile leaves an existing file in place, and the FileOutputStream below
            // truncates it.
            f.createNewFile();

            fos = new FileOutputStream(f);
            bos = new BufferedOutputStream(fos);

            do {

                read = bis.read(buffer);
                // Copying continues while read is positive; clearing
                // downloadFlag stops it and deletes the partial file. A stream that ends
                // before max bytes is a failed download.
                if (read > 0) {
                    if (downloadFlag == false) { // 다운로드 중단 시 파일 삭제
                        f.delete();
                        break;
                    }
                    // Example: max 25000 gives reads of 10240, 10240 and 4520, so current reaches
                    // 25000 and the next read of -1 ends the loop normally.
                    current += read;
                    if (pd != null)
                        pd.setProgress(current);

                    bos.write(buffer, 0, read);
                } else {
                    // When max is -1, current < max never holds, so any end of stream counts as
                    // complete.
                    if (current < max)
                        throw new EOFException(current + " of " + max + " bytes");
                    break;
                }
            } while (true);

            bos.flush(); // 파일 작성의 끝
            // Progress goes back to 0 once the file is flushed.
            if (pd != null)
                pd.setProgress(0);
        } catch (Exception e) {
            // Any failure, including the short-stream EOFException, sets failed and deletes the
            // partial file.
            e.printStackTrace();
            YBMLog.i("down", e.toString());
            failed = true;
            if(f != null)
                f.delete();
            e.printStackTrace();
        }

        finally {
            // The outermost stream closes first, so bos flushes into fos before fos closes; the
            // connection is dropped after the streams.
            closeQuietly(bos);
            closeQuietly(fos);
            closeQuietly(bis);
            closeQuietly(in);
            if (conn != null)
                conn.disconnect();
            // The result is downloadFlag, and false if the copy failed; the caller must set it
            // true before the call.
            return downloadFlag && !failed;
        }
    }

    /**
     * Skips null and swallows close errors, so each later close in the finally block still runs.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Exception e) {
        }
    }

    public int getMax() {
        return max;
    }

    public int getCurrent() {
        return current;
    }
}
