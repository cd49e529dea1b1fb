/*
 * Loads custom fonts into shared static Typeface fields and can replace a Typeface static field by
 * reflection. An instance holds a Context and three font file names. Each newinstall method copies
 * its asset from the font asset folder into the app's external files directory, unless a file of
 * exactly 2625372 bytes is already there. It then builds a Typeface from that file and stores it
 * in font, fontBold or fontYbmSpell. The three methods differ only in the name and field they use,
 * and setDefaultFont works without an instance.
 */
package com.calvaria.sisa.com.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class YBMFont {
	
	public static Typeface face = null;
	/**
	 * Filled by newinstall, while fontBold and fontYbmSpell are filled by newinstallBold and
	 * newinstallYBMSpell. Each stays null until its method has run, and a later run replaces it.
	 */
	public static Typeface font = null;
	public static Typeface fontBold = null;
	public static Typeface fontYbmSpell = null;
	
	/**
	 * Each name is used both as the file name under the font asset folder and as the name of the
	 * copy in the external files directory.
	 */
	private Context context;
	private String fontName;
	private String fontBoldName;
	private String ybm_spell;
	
	/**
	 * Only stores its arguments; nothing is copied or loaded until a newinstall method is called.
	 */
	public YBMFont(Context contex, String fontName, String fontBoldName, String ybm_spell){
		this.context = contex;
		this.fontName = fontName;
		this.fontBoldName = fontBoldName;
		this.ybm_spell = ybm_spell;
		
	}

	/**
	 * Loads the asset at path replaceFont into a Typeface and hands it to replaceFont, which
	 * writes it into the Typeface static field named fontfield. Later reads of that field then get
	 * the new face.
	 */
	public static void setDefaultFont(Context context, String fontfield, String replaceFont) {
		Typeface customFont = Typeface.createFromAsset(context.getAssets(), replaceFont);
		replaceFont(fontfield, customFont);
	}

	/**
	 * Looks the name up among Typeface's own declared fields, lifts the access check and sets the
	 * field with a null receiver, which works only for a static field. A missing name or refused
	 * access is printed and swallowed, and the field is left unchanged.
	 */
	protected static void replaceFont(String staticTypefaceFieldName, Typeface newTypeface) {
		try {
			Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			staticField.setAccessible(true);
			staticField.set(null, newTypeface);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies and loads on the calling thread, so the caller waits for the whole file copy.
	 */
	public void newinstall()
	{

        // 저장할 경로를 지정한다. 이 경우에는 /Android/data/package-name/files 가 기본 경로가 된다.
        File dir = context.getExternalFilesDir(null);
        // 경로가 없는 경우 에러를 방지하기 위해 디렉토리를 생성한다.
        if (!dir.exists()) {
            // The copy target must exist, since createNewFile and FileOutputStream below fail with
            // IOException in a missing directory.
            dir.mkdirs();
        }

        // assets/font 의 폰트 파일을 /Android/data/패키지명/files/ 경로에 복사한다.
        int FILE_SIZE = 2625372;

        	final String ASSETS_FILENAME = fontName;
        	final String DB_FILE_NAME = fontName;

            AssetManager am = context.getResources().getAssets();
            
            // 파일 크기가 다르면 다시 복사한다.
            File file = new File(dir + "/" + DB_FILE_NAME);
            // File.length() is 0 for a missing file, so a first run always copies. An existing
            // file of any other size is deleted and rewritten, while one of exactly 2625372 bytes
            // is reused without checking its content.
            if (file.length() != FILE_SIZE) {
                InputStream inputStream = null;
                BufferedInputStream  bufferedInputStream = null;
                FileOutputStream outputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    // 기존 파일을 지운다.
                    file.delete();
                    // 파일을 생성한다.
                    file.createNewFile();

                    // An asset missing under this name throws IOException here, which the catch
                    // below handles.
                    inputStream = am.open("font/" + ASSETS_FILENAME);
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    
                    outputStream = new FileOutputStream(file);
                    bufferedOutputStream = new BufferedOutputStream(outputStream);

                    int nRead = 0;
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks. read returns -1 at end of stream, and each pass
                    // writes only nRead bytes, which may be fewer than 1024.
                    while ((nRead = bufferedInputStream.read(buffer, 0, 1024)) != -1) {
                        bufferedOutputStream.write(buffer, 0, nRead);
                    }
                    // 모두 쓰기를 끝내면 플러쉬를 한다.
                    bufferedOutputStream.flush();
                } catch (IOException e) {
                    // The error is only printed. Execution goes on through finally to
                    // createFromFile below, which reads whatever was written.
                    e.printStackTrace();
                } finally {
                    // 쓰기를 끝냈으면 스트림등 열린 항목을 모두 닫아 메모리 누수를 예방한다.
                	if (inputStream != null) {
                		try { inputStream.close(); } catch (Exception e) {}
                	}
                	if (bufferedInputStream != null) {
                		try { bufferedInputStream.close(); } catch (Exception e) {}
                	}
                    if (outputStream != null) {
                    	try { outputStream.close(); } catch (Exception e) {}
                    }
                    if (bufferedOutputStream != null) {
                    	try { bufferedOutputStream.close(); } catch (Exception e) {}
                    }
                }
            }
		// Runs whether or not a copy happened, so a file of the expected size is loaded straight
		// from disk.
		font = Typeface.createFromFile(dir + "/" + DB_FILE_NAME);
	}
	
	/**
	 * Same steps as newinstall, using fontBoldName and storing the result in fontBold.
	 */
	public void newinstallBold()
	{

        // 저장할 경로를 지정한다. 이 경우에는 /Android/data/package-name/files 가 기본 경로가 된다.
        File dir = context.getExternalFilesDir(null);
        // 경로가 없는 경우 에러를 방지하기 위해 디렉토리를 생성한다.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // assets/font 의 폰트 파일을 /Android/data/패키지명/files/ 경로에 복사한다.
        int FILE_SIZE = 2625372;

        	final String ASSETS_FILENAME = fontBoldName;
        	final String DB_FILE_NAME = fontBoldName;

            AssetManager am = context.getResources().getAssets();
            
            // 파일 크기가 다르면 다시 복사한다.
            File file = new File(dir + "/" + DB_FILE_NAME);
            // Uses the same test as newinstall: only a file of exactly 2625372 bytes skips the
            // copy, whatever the size of the bold asset.
            if (file.length() != FILE_SIZE) {
                InputStream inputStream = null;
                BufferedInputStream  bufferedInputStream = null;
                FileOutputStream outputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    // 기존 파일을 지운다.
                    file.delete();
                    // 파일을 생성한다.
                    file.createNewFile();

                    inputStream = am.open("font/" + ASSETS_FILENAME);
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    
                    outputStream = new FileOutputStream(file);
                    bufferedOutputStream = new BufferedOutputStream(outputStream);

                    int nRead = 0;
                    byte[] buffer = new byte[1024];
                    while ((nRead = bufferedInputStream.read(buffer, 0, 1024)) != -1) {
                        bufferedOutputStream.write(buffer, 0, nRead);
                    }
                    // 모두 쓰기를 끝내면 플러쉬를 한다.
                    bufferedOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // 쓰기를 끝냈으면 스트림등 열린 항목을 모두 닫아 메모리 누수를 예방한다.
                	if (inputStream != null) {
                		try { inputStream.close(); } catch (Exception e) {}
                	}
                	if (bufferedInputStream != null) {
                		try { bufferedInputStream.close(); } catch (Exception e) {}
                	}
                    if (outputStream != null) {
                    	try { outputStream.close(); } catch (Exception e) {}
                    }
                    if (bufferedOutputStream != null) {
                    	try { bufferedOutputStream.close(); } catch (Exception e) {}
                    }
                }
            }
		fontBold = Typeface.createFromFile(dir + "/" + DB_FILE_NAME);
	}
	
  /**
   * Same steps as newinstall for the file named ybm_spell, storing the loaded face in
   * fontYbmSpell.
   */
  public void newinstallYBMSpell(){
		
        // 저장할 경로를 지정한다. 이 경우에는 /Android/data/package-name/files 가 기본 경로가 된다.
        File dir = context.getExternalFilesDir(null);
        // 경로가 없는 경우 에러를 방지하기 위해 디렉토리를 생성한다.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // assets/font 의 폰트 파일을 /Android/data/패키지명/files/ 경로에 복사한다.
        int FILE_SIZE = 2625372;

        	final String ASSETS_FILENAME = ybm_spell;
        	final String DB_FILE_NAME = ybm_spell;

            AssetManager am = context.getResources().getAssets();
            
            // 파일 크기가 다르면 다시 복사한다.
            File file = new File(dir + "/" + DB_FILE_NAME);
            // A file of exactly 2625372 bytes is reused; any other size, including 0 for a missing
            // file, starts a fresh copy.
            if (file.length() != FILE_SIZE) {
                InputStream inputStream = null;
                BufferedInputStream  bufferedInputStream = null;
                FileOutputStream outputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    // 기존 파일을 지운다.
                    file.delete();
                    // 파일을 생성한다.
                    file.createNewFile();

                    inputStream = am.open("font/" + ASSETS_FILENAME);
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    
                    outputStream = new FileOutputStream(file);
                    bufferedOutputStream = new BufferedOutputStream(outputStream);

                    int nRead = 0;
                    byte[] buffer = new byte[1024];
                    while ((nRead = bufferedInputStream.read(buffer, 0, 1024)) != -1) {
                        bufferedOutputStream.write(buffer, 0, nRead);
                    }
                    // 모두 쓰기를 끝내면 플러쉬를 한다.
                    bufferedOutputStream.flush();
                } catch (IOException e) {
                    // As in newinstall, a failed copy is only printed, and the load below still
                    // runs.
                    e.printStackTrace();
                } finally {
                    // 쓰기를 끝냈으면 스트림등 열린 항목을 모두 닫아 메모리 누수를 예방한다.
                	if (inputStream != null) {
                		try { inputStream.close(); } catch (Exception e) {}
                	}
                	if (bufferedInputStream != null) {
                		try { bufferedInputStream.close(); } catch (Exception e) {}
                	}
                    if (outputStream != null) {
                    	try { outputStream.close(); } catch (Exception e) {}
                    }
                    if (bufferedOutputStream != null) {
                    	try { bufferedOutputStream.close(); } catch (Exception e) {}
                    }
                }
            }
		fontYbmSpell = Typeface.createFromFile(dir + "/" + DB_FILE_NAME);
	}
}
