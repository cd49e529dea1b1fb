/*
 * Decodes downloaded exam records into question and paragraph objects, and saves, loads and clears
 * downloaded files. Both set methods walk a flat byte stream of length-prefixed fields and read
 * each value into a text, byte or number slot according to its type digit. They then match the
 * field name case-insensitively to fill the target object, decoding Base64 media and passing
 * decrypted XML to modXML. Parsing errors are rethrown as one generic exception with code 13004
 * for questions or 13006 for paragraphs. The file helpers report failure as false or null.
 */
package com.PelmeRa.UCat;

import android.util.Base64;
import android.util.Log;

import com.PelmeRa.UCat.values.stExamParagraph;
import com.PelmeRa.UCat.values.stExamQuestion;
import com.calvaria.sisa.com.util.eSLSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class modDownload {
	
	public static boolean setQuestionData(byte[] dataStream, stExamQuestion temp) throws Exception{
		// Returns false without parsing when the second character is '0', as with a leading name
		// length of "00". A stream shorter than two bytes throws here, outside the try.
		if(Character.toString((char)dataStream[1]).equals("0")) return false;
		String token = "";
		byte[] data = null;
		String decodeValue = "";
		String numValue = "";
		int intlValue = 0;
		int type = 0;
		int len = 0,loc = 0,temploc = 0,datalen = 0;
		boolean isComplete = true;
		try{
			// record: 2-digit name length, name, 1-digit type, 8-digit data length, data
			while(true){
				// temploc counts records so the error log shows which one failed.
				temploc++;
				len = 0;
				token = "";
				// Worked example: the bytes 04part100000002P5 give length 4, name part, type 1,
				// data length 2 and text P5, which moves loc forward by 2+4+1+8+2 = 17.
				for(int i = 0;i < 2;i++,loc++) token += Character.toString((char)dataStream[loc]);
				len = Integer.parseInt(token);
				if(len != 0){
					token = "";
					for(int i = 0;i < len;i++,loc++) token += Character.toString((char)dataStream[loc]);
					String typeValue = Character.toString((char)dataStream[loc++]);
					numValue = "";
					datalen = 0;
					
					for(int i = 0;i < 8;i++){
						// Masking turns each byte into an unsigned 0–255 char. A non-digit among
						// the 8 characters makes parseInt throw, which aborts the whole parse.
						numValue += Character.toString((char)(dataStream[loc++] & 0x00ff));
					}
					
					datalen = Integer.parseInt(numValue);
					type = Integer.parseInt(typeValue);
					// decodeValue, data and intlValue keep their contents from earlier records, so
					// each name reads the slot its own type last filled. Type 4 is parsed only to
					// reject a malformed float and then falls through to default, and a type digit
					// outside 1–4 consumes no data bytes.
					switch (type) {
					case 1:
						decodeValue = "";
						for(int i = 0;i < datalen;i++,loc++) decodeValue += Character.toString((char)dataStream[loc]);
						break;
					case 2:
						// Only type 2 checks its length against the remaining bytes; a negative or
						// oversized length throws before the array is allocated.
						if(datalen < 0 || datalen > dataStream.length - loc) throw new IndexOutOfBoundsException("data length : " + datalen);
						data = new byte[datalen];
						for(int i = 0;i < datalen;i++,loc++) data[i] = dataStream[loc];
						break;
					case 3:
						numValue = "";
						for(int i = 0;i < datalen;i++,loc++) numValue += Character.toString((char)dataStream[loc]);
						intlValue = Integer.parseInt(numValue);
						break;
					case 4:
						numValue = "";
						for(int i = 0;i < datalen;i++,loc++) numValue += Character.toString((char)dataStream[loc]);
						Float.parseFloat(numValue);					
					default:
						break;
					}
					if (token.toLowerCase().equals("part")) {
						temp.part = decodeValue;
						
						// A part record also sets a fixed English direction line on the question.
						temp.direction = "Mark your answer on your screen";	
					} else if (token.toLowerCase().equals("correct")) {
						temp.correct = decodeValue;
					} else if (token.toLowerCase().equals("audioproblem")) {
						// An empty media field leaves the existing audio or image unchanged.
						if(datalen > 0) temp.audio = Base64.decode(data, Base64.DEFAULT);
					} else if (token.toLowerCase().equals("imageproblem")) {
						if(datalen > 0) temp.image = Base64.decode(data, Base64.DEFAULT);
					} else if (token.toLowerCase().equals("problem")) {
						// questionXML keeps the Base64-decoded bytes as they were before
						// des_decrypt. The decrypted string goes only to modXML.parsingCBTQues,
						// which fills the rest of temp.
						temp.questionXML = Base64.decode(decodeValue, Base64.DEFAULT);
						eSLSUtil util = new eSLSUtil();
						String tempBytes = util.des_decrypt(temp.questionXML);
						modXML.parsingCBTQues(tempBytes, temp);
					} else if (token.toLowerCase().equals("problemexplain")) {
						temp.explainXML = Base64.decode(decodeValue, Base64.DEFAULT);
						eSLSUtil util = new eSLSUtil();
						String tempBytes = util.des_decrypt(temp.explainXML);
						modXML.parsingCBTQuesExpl(tempBytes, temp);
					} else if (token.toLowerCase().equals("oldtoeic")) {
						temp.oldtoeic = intlValue;
					}				
					
					// Parsing stops once fewer than two bytes remain, the width of a name-length
					// field. With 100 bytes, for example, the loop ends when loc reaches 99; a
					// length of 00 also ends it.
					if(loc > dataStream.length - 2) break;
					
					
				}else break;
			}
			return isComplete;
		}catch(Exception e){
			e.printStackTrace();
			Log.i("modDownload setQuestionData()", "test set data temp loc : " + temploc);
			Log.i("modDownload setQuestionData()", "test set data error : " + e.getMessage());
			// The original exception is only logged; callers receive this fixed message with code
			// 13004.
			throw new Exception("データの処理中にエラーが発生しました。\nCode : 13004");
		}
	}
	
	/**
	 * Runs the same record walk as setQuestionData to fill paragraph XML, the audio fields and the
	 * imgpara and imgtran images. Type 3 numbers are validated but not kept.
	 */
	public static boolean setParagraphData(byte[] dataStream, stExamParagraph temp) throws Exception{
		if(Character.toString((char)dataStream[1]).equals("0")) return false;
		String token = "";
		byte[] data = null;
		String decodeValue = "";
		String numValue = "";
		int type = 0;
		int len = 0,loc = 0,temploc = 0,datalen = 0;
		boolean isComplete = true;
		try{
			// record: 2-digit name length, name, 1-digit type, 8-digit data length, data
			while(true){
				temploc++;
				len = 0;
				token = "";
				for(int i = 0;i < 2;i++,loc++) token += Character.toString((char)dataStream[loc]);
				len = Integer.parseInt(token);
				if(len != 0){
					token = "";
					for(int i = 0;i < len;i++,loc++) token += Character.toString((char)dataStream[loc]);
					String typeValue = Character.toString((char)dataStream[loc++]);
					numValue = "";
					datalen = 0;
					
					for(int i = 0;i < 8;i++){
						numValue += Character.toString((char)(dataStream[loc++] & 0x00ff));
					}
					
					datalen = Integer.parseInt(numValue);
					type = Integer.parseInt(typeValue);
					switch (type) {
					case 1:
						decodeValue = "";
						for(int i = 0;i < datalen;i++,loc++) decodeValue += Character.toString((char)dataStream[loc]);
						break;
					case 2:
						if(datalen < 0 || datalen > dataStream.length - loc) throw new IndexOutOfBoundsException("data length : " + datalen);
						data = new byte[datalen];
						for(int i = 0;i < datalen;i++,loc++) data[i] = dataStream[loc];
						break;
					case 3: 
						numValue = "";
						for(int i = 0;i < datalen;i++,loc++) numValue += Character.toString((char)dataStream[loc]);
						Integer.parseInt(numValue);
						break;
					case 4:
						numValue = "";
						for(int i = 0;i < datalen;i++,loc++) numValue += Character.toString((char)dataStream[loc]);
						Float.parseFloat(numValue);					
					default:
						break;
					}
					if (token.toLowerCase().equals("paragraph")) {
						// The text is converted to bytes with the platform default charset before
						// Base64 decoding, and modXML.parsingCBTPara parses the decrypted XML into
						// temp.
						temp.paragraphXML = Base64.decode(decodeValue.getBytes(), Base64.DEFAULT);
						eSLSUtil util = new eSLSUtil();
						String tempBytes = util.des_decrypt(temp.paragraphXML);
						modXML.parsingCBTPara(tempBytes, temp);
					} else if(token.toLowerCase().equals("paragraphexplain")){
						temp.exaplainXML = Base64.decode(decodeValue.getBytes(), Base64.DEFAULT);
						eSLSUtil util = new eSLSUtil();
						String tempBytes = util.des_decrypt(temp.exaplainXML);
						modXML.parsingCBTParaExpl(tempBytes, temp);
					} else if (token.toLowerCase().equals("audiodirect")) {
						if(datalen > 0) temp.audioDirection = Base64.decode(data, Base64.DEFAULT);
					} else if (token.toLowerCase().equals("audiopara")) {
						if(datalen > 0) temp.audioParagraph = Base64.decode(data, Base64.DEFAULT);
					} else if (token.toLowerCase().equals("imgpara01")) {
						if(datalen > 0) temp.imgParagraph1 = Base64.decode(data, Base64.DEFAULT);
					} else if (token.toLowerCase().equals("imgpara02")) {
						if(datalen > 0) temp.imgParagraph2 = Base64.decode(data, Base64.DEFAULT);
					} else if (token.toLowerCase().equals("imgpara03")) {
						if(datalen > 0) temp.imgParagraph3 = Base64.decode(data, Base64.DEFAULT);
					} else if (token.toLowerCase().equals("imgtran01")) {
						if(datalen > 0) temp.imgTran1 = Base64.decode(data, Base64.DEFAULT);
					} else if (token.toLowerCase().equals("imgtran02")) {
						if(datalen > 0) temp.imgTran2 = Base64.decode(data, Base64.DEFAULT);
					} else if (token.toLowerCase().equals("imgtran03")) {
						if(datalen > 0) temp.imgTran3 = Base64.decode(data, Base64.DEFAULT);
					}
					
					
					if(loc > dataStream.length - 2) break;
				}else break;
			}
			return isComplete;
		}catch(Exception e){
			Log.i("modDownload setQuestionData()", "test set data temp loc : " + temploc);
			Log.i("modDownload setQuestionData()", "test set data error : " + e.getMessage());
			throw new Exception("データの処理中にエラーが発生しました。\nCode : 13006");
		}
	}
	
	/**
	 * Deletes only the directory's direct children, not the directory itself, and returns true
	 * when the path does not exist. It returns false at the first entry File.delete cannot remove,
	 * such as a non-empty subdirectory, and entries deleted before that stay deleted.
	 */
	public static boolean deleteDownloadFile(String destnation) {
		File file = new File(destnation);
		if (file.exists()) {
			String[] childrenToDelete = file.list();
			for (int i = 0; i < childrenToDelete.length; i++) {
				File childToDelete = new File(file.getPath() + "/" + childrenToDelete[i]);
				if (!childToDelete.delete()) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 휴대폰 메모리에 파일생성하고 데이터를 저장한다.
	 * @param btResult : 다운받은 파일 btye 배열
	 * @param destnation : 저장할 경로
	 * @param savefileName : 파일명 + 확장자
	 * @return true : 저장 성공, false : 저장 실패
	 */
	public static boolean saveByteArrayData(byte[] btResult, String destnation, String savefileName){
    	boolean returnV = false;           
    	File Dir, savefile = null;  		
    	FileOutputStream newWriteSteram   = null;	        
    	try{ 
    		Dir = new File(destnation);	
    		// Any missing parent directories are created before the file is written.
    		if(!Dir.exists()) {
	    		Dir.mkdirs();
	    	}

			savefile = new File(Dir.getPath() + "/" + savefileName);
    		if(savefile.exists()) savefile.delete();

    		newWriteSteram = new FileOutputStream(savefile);
    		for(int i = 0 ; i < btResult.length; i++ ){
    			newWriteSteram.write(btResult[i]);
    		}
	        
	        try{if(newWriteSteram != null) newWriteSteram.close(); }catch(Exception e){Log.e("modDownload loadFileData()", "test close ouput stream error");}
	        returnV = true;
    	}catch(Exception e){
    		// On failure the partly written file is closed and deleted, and false is returned.
    		try{
    			if(newWriteSteram != null) newWriteSteram.close();
    		}catch(Exception x){
    			x.printStackTrace();
    		}
    		try{
    			if(savefile != null && savefile.exists()) savefile.delete();
    		}catch(Exception x){
    			x.printStackTrace();
    		}
    		Log.e("modDownload loadFileData()", "test save data error");
    		e.printStackTrace();
    	}
    	return returnV;
	}
	
	public static byte[] loadFileData(String path){	        
    	byte[] returnV = null;        	
    	FileInputStream theFile = null;
    	try{
    		theFile = new FileInputStream(path);
	        // The array is sized from available(), taken as the file's remaining length. The loop
	        // keeps reading because one read can return fewer bytes, and if the stream ends early
	        // the rest of the array stays zero.
	        returnV = new byte[theFile.available()];
	        int offset = 0, count;
	        while(offset < returnV.length && (count = theFile.read(returnV, offset, returnV.length - offset)) != -1){
	        	offset += count;
	        }
	        try{if(theFile != null) theFile.close(); }catch(Exception e){Log.e("modDownload loadFileData()", "test close ouput stream error");}
    	}catch(Exception e){
    		// Any failure, such as a missing file, closes the stream and returns null.
    		try{if(theFile != null) theFile.close(); }catch(Exception x){Log.e("modDownload loadFileData()", "test close ouput stream error");}
    		Log.e("modDownload loadFileData()", "test load file data error");
    	}	        
    	return returnV;
	}	
}
