/*
 * Reads and writes cached exam items and paragraphs through DBHelper, keyed by the ids held in
 * Variable.catItemInfo at a given index. open must run before any query method, since each one
 * uses db directly and db is null until then. Writes are update-then-insert upserts. get_Ques_Para
 * reads a row back and fills the item's question and paragraph objects in place, passing the XML
 * blobs through des_decrypt and modXML. getItemIdCount reports whether a stored row matches the
 * item's id and modify value.
 */
package com.PelmeRa.UCat.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.PelmeRa.UCat.modXML;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stCATExamItemInfo;
import com.PelmeRa.UCat.values.stExamParagraph;
import com.PelmeRa.UCat.values.stExamQuestion;
import com.calvaria.sisa.com.util.eSLSUtil;

public class DbController {

	private SQLiteDatabase db;
	private DBHelper dbHelper;

	public DbController(Context context, String dbName) {
		dbHelper = new DBHelper(context, dbName);
	}

	public void open() throws SQLException {
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Returns true when the table already has the named column.
	 */
	public static boolean hasColumn(SQLiteDatabase db, String table, String column) {
		// limit 0 returns no rows, but the cursor still carries the column names; the table name
		// is concatenated because identifiers cannot be bound as ? parameters.
		Cursor c = db.rawQuery("select * from " + table + " limit 0", null);
		try {
			return c.getColumnIndex(column) != -1;
		} finally {
			c.close();
		}
	}

	public void insert_test() {

		try {
			final ContentValues values = new ContentValues();

			// Two calls in the same millisecond share an itemid; SQLiteDatabase.insert reports
			// that conflict by returning -1, not by throwing.
			String currTime = String.valueOf(System.currentTimeMillis());

			values.put("itemid", currTime);

			db.insert("source_item", null, values);

		} catch (SQLException e) {
			Log.d("jaeun", "SQLException " + e.getMessage());
		}

	}

	/**
	 * The update changes an existing row with this catitem, and if none changed the same values
	 * are inserted; oldtoeic is never set, so an insert takes its '0001' default and an update
	 * leaves it as stored.
	 */
	public void update_insert_Ques(stExamQuestion examQues, int selectIndex) {
		String condition_campus_id = "itemid=?";
		String[] condition_args = { String.valueOf(Variable.catItemInfo.get(selectIndex).catitem) };
		ContentValues values = new ContentValues();

		values.put("itemid", Variable.catItemInfo.get(selectIndex).catitem);
		values.put("problem", examQues.questionXML);
		values.put("audioproblem", examQues.audio);
		values.put("imageproblem", examQues.image);
		values.put("correct", examQues.correct);
		values.put("part", examQues.part);
		values.put("entrydate",
				Variable.catItemInfo.get(selectIndex).catmodify);
		values.put("problemexplain", examQues.explainXML);
		values.put( "itementry",
				Variable.catItemInfo.get(selectIndex).catitem
						+ Variable.catItemInfo.get(selectIndex).catmodify);
		int numberRow = db.update("source_item", values, condition_campus_id,
				condition_args);
		if (numberRow < 1) {
			db.insert("source_item", null, values);
		}
	}

	public void get_Ques_Para(int selectIndex) {
		stCATExamItemInfo stItem = Variable.catItemInfo.get(selectIndex);

		stExamQuestion stQues = stItem.stQuestion;
		stExamParagraph stPara = stItem.stParagraph;

		Cursor cursor = null;

		try {
			// For catpara "000000" only source_item is read; otherwise the two tables are joined
			// with no join condition, which yields one row only when both ids exist.
			if (Variable.catItemInfo.get(selectIndex).catpara.equals("000000")) {
				cursor =

				db.rawQuery(
						"select * from source_item where itemid = ?",
						new String[] { String.valueOf(Variable.catItemInfo.get(selectIndex).catitem) });
			} else {
				cursor =

				db.rawQuery("select * from source_item as a, source_paragraph as b where a.itemid = ? and b.paragraphid = ?",
						new String[] {
								String.valueOf(Variable.catItemInfo.get(selectIndex).catitem),
								String.valueOf(Variable.catItemInfo.get(selectIndex).catpara) });

			}
			// When no row matched, moveToFirst returns false and the next getString throws; the
			// catch prints the error, and stQues and stPara keep their earlier values.
			cursor.moveToFirst();

			stQues.itemID = cursor.getString(cursor.getColumnIndex("itemid"));
			stQues.questionXML = cursor.getBlob(cursor.getColumnIndex("problem"));

			if (stQues.questionXML != null) {
				modXML.parsingCBTQues(new eSLSUtil().des_decrypt(stQues.questionXML), stQues);
			}
			stQues.audio = cursor.getBlob(cursor.getColumnIndex("audioproblem"));
			stQues.image = cursor.getBlob(cursor.getColumnIndex("imageproblem"));

			stQues.correct = cursor.getString(cursor.getColumnIndex("correct"));
			stQues.part = cursor.getString(cursor.getColumnIndex("part"));
			stQues.explainXML = cursor.getBlob(cursor.getColumnIndex("problemexplain"));
			
			if (stQues.explainXML != null) {
				modXML.parsingCBTQuesExpl(new eSLSUtil().des_decrypt(stQues.explainXML), stQues);
			}
			stQues.direction = "Mark your answer on your screen";

			if (!stItem.catpara.equals("000000")) {

				stPara.paragraphXML = cursor.getBlob(cursor.getColumnIndex("paragraph"));
				if (stPara.paragraphXML != null) {
					modXML.parsingCBTPara(new eSLSUtil().des_decrypt(stPara.paragraphXML), stPara);
				}

				stPara.exaplainXML = cursor.getBlob(cursor.getColumnIndex("paragraphexplain"));
				if (stPara.exaplainXML != null) {
					modXML.parsingCBTParaExpl(new eSLSUtil().des_decrypt(stPara.exaplainXML), stPara);
				}

				stPara.audioDirection = cursor.getBlob(cursor.getColumnIndex("audiodirect"));
				stPara.audioParagraph = cursor.getBlob(cursor.getColumnIndex("audiopara"));

				stPara.imgParagraph1 = cursor.getBlob(cursor.getColumnIndex("imgpara01"));
				stPara.imgParagraph2 = cursor.getBlob(cursor.getColumnIndex("imgpara02"));
				
				// The third image is read only when toiecstate is 0 and the column exists;
				// otherwise imgParagraph3 keeps its previous value, and the same holds for
				// imgTran3 below.
				if( Variable.userInfo.toiecstate == 0) {
					if ( cursor.getColumnIndex("imgpara03") != -1)
						stPara.imgParagraph3 = cursor.getBlob(cursor.getColumnIndex("imgpara03"));
				}

				stPara.imgTran1 = cursor.getBlob(cursor.getColumnIndex("imgtran01"));
				stPara.imgTran2 = cursor.getBlob(cursor.getColumnIndex("imgtran02"));

				if( Variable.userInfo.toiecstate == 0) {
					if ( cursor.getColumnIndex("imgtran03") != -1)
						stPara.imgTran3 = cursor.getBlob(cursor.getColumnIndex("imgtran03"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Same upsert as update_insert_Ques, keyed by catpara, with part taken from the item info
	 * rather than from examPara.
	 */
	public void update_insert_Para(stExamParagraph examPara, int selectIndex) {

		String condition_campus_id = "paragraphid=?";
		String[] condition_args = { String.valueOf(Variable.catItemInfo.get(selectIndex).catpara) };
		ContentValues values = new ContentValues();
		values.put("paragraphid", Variable.catItemInfo.get(selectIndex).catpara);
		values.put("paragraph", examPara.paragraphXML);
		values.put("audiodirect", examPara.audioDirection);
		values.put("audiopara", examPara.audioParagraph);
		values.put("imgpara01", examPara.imgParagraph1);
		values.put("imgpara02", examPara.imgParagraph2);
		
		// A column left out here stays unchanged by an update and is NULL after an insert.
		if ( Variable.userInfo.toiecstate == 0) {
			if ( examPara.imgParagraph3 != null)
				values.put( "imgpara03", examPara.imgParagraph3);
		}
		
		values.put( "part", Variable.catItemInfo.get(selectIndex).catpart);
		values.put( "entrydate", Variable.catItemInfo.get(selectIndex).catmodify);
		values.put( "paragraphexplain", examPara.exaplainXML);
		values.put( "imgtran01", examPara.imgTran1);
		values.put( "imgtran02", examPara.imgTran2);
		
		if ( Variable.userInfo.toiecstate == 0) {
			if ( examPara.imgTran3 != null)
				values.put( "imgtran03", examPara.imgTran3);
		}
		
		int numberRow = db.update( "source_paragraph", values, condition_campus_id,
				condition_args);
		if (numberRow < 1) {
			db.insert( "source_paragraph", null, values);
		}
	}

	/**
	 * itemid is the primary key, so the count is 0 or 1, with 1 meaning a stored row has this
	 * entrydate; count(*) always returns one row, so moveToFirst succeeds even with no match.
	 */
	public int getItemIdCount(int question_select) {
		int count = 0;

		Cursor cursor = null;

		cursor = db.rawQuery("select count(*) from  source_item where itemid=? and entrydate= ?",
				new String[] {
						String.valueOf(Variable.catItemInfo.get(question_select).catitem),
						String.valueOf(Variable.catItemInfo.get(question_select).catmodify) });

		cursor.moveToFirst();

		count = cursor.getInt(0);

		cursor.close();

		return count;
	}

}
