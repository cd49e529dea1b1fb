/*
 * Reads XML responses with XmlPullParser and writes the results into the static state held in
 * Variable, or into an object the caller passes in. parsingCBTData and parsingSOSData fill
 * exam-wide fields. They then cut fixed-width list strings into per-item records and work out
 * paragraph and part index ranges. parsingCATData fills per-part progress, and parsingCAT_itemData
 * must come after it, because each appended item's sequence number is built from those part
 * counts. Every parser routes a text event by the most recent start tag and, where present, by a
 * section flag. Parse, number and index errors are rethrown as a generic Exception that carries a
 * code.
 */
package com.PelmeRa.UCat;

import android.util.Log;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stCATExamItemInfo;
import com.PelmeRa.UCat.values.stCatExamProgInfo;
import com.PelmeRa.UCat.values.stExamItemInfo;
import com.PelmeRa.UCat.values.stExamParagraph;
import com.PelmeRa.UCat.values.stExamProgressInfo;
import com.PelmeRa.UCat.values.stExamQuestion;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.File;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All methods are static and read or write the shared Variable fields, so the order of calls
 * matters and results add up across calls where a list is not cleared.
 */
public class modXML
{	
	/**
	 * With bSwap true it escapes &, <, > and " into entities, for example "a<b" becomes "a&lt;b".
	 * The parsers in this class call it only with false.
	 */
	private static String changeCharacter(String strSource, boolean bSwap)
	{
		String strRet = strSource;
		
		if(bSwap)
		{
			// The & is escaped first so that the & inside the entities added on the next lines is
			// not escaped again; "<" becomes "&lt;", not "&amp;lt;".
			strRet = strSource.replace("&", "&amp;");
			strRet = strRet.replace("<", "&lt;");
			strRet = strRet.replace(">", "&gt;");
			strRet = strRet.replace("\"", "&quot;");
		}
		else
		{
			// Decoding &amp; yields "&&", not "&". This is therefore not the inverse of the bSwap
			// branch; for example, "a&amp;b" becomes "a&&b". &amp; is replaced first, so an
			// encoded "&amp;lt;" becomes "&&lt;" and is not turned into "<".
			strRet = strRet.replace("&amp;", "&&");
			strRet = strRet.replace("&lt;", "<");
			strRet = strRet.replace("&gt;", ">");
			strRet = strRet.replace("&quot;", "\"");
		}
		
		return strRet;
	}
	
	/**
	 * Fills Variable.progressInfo_cbt, Variable.examCommInfo and Variable.itemInfo from one
	 * response. It reads the whole document first. Only after that does it decode the item lists,
	 * link items that share a paragraph, and record each part's start and end item index. It
	 * returns false if ActivityETSCbt.IS_ALIVE is cleared before the end of the document.
	 */
	public static boolean parsingCBTData(String rec_xml) throws Exception
	{
		try
		{				
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlsr = factory.newPullParser();
			xmlsr.setInput(new StringReader(rec_xml)); 
			int eventType = xmlsr.getEventType();				
			
			// At most one section flag is true after a section start tag. Text is handled only by
			// the branch of the active flag, so the same tag name, such as "state", can mean
			// different things in different sections.
			boolean isExamComm = false, 
					isUserInfo = false, 
					isProgressInfo = false, 
					isItemInfo = false;
					
			String isOK = "";
			String strTag = "";
			String strText = "";
			String part_list		= "",
				   para_list		= "",
				   item_list		= "",
				   answer_list		= "",
				   modify_list		= "",
				   correct_list		= "",
				   check_list		= "";
				   			
			// Holds the index of the progress entry added last. It starts at -1 so that the first
			// "parts" tag makes it 0. Progress text that arrives before any "parts" tag would
			// index -1 and end in the 13003 exception.
			int nProgressInfo_cnt = -1;
			// Each pass handles one pull event. The loop also stops when ActivityETSCbt.IS_ALIVE
			// becomes false, which the check after the loop turns into a false return.
			while((eventType != XmlPullParser.END_DOCUMENT)&&(ActivityETSCbt.IS_ALIVE==true))
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					strTag = xmlsr.getName();
					if(strTag.equals("server"))
					{
					 	// The status is read from the first attribute of the server tag. A value
					 	// of "0" is only logged and does not stop parsing.
					 	isOK = xmlsr.getAttributeValue(0);
					 	if(isOK.equals("0"))
					 	{
					 		Log.d("modXML parsingLoginData()", "test isOK : "+isOK);					 		
					 	}
					}
					else if(strTag.equals("progress_info"))
					{
						isProgressInfo=true;
						isItemInfo=false;
						isExamComm=false;
						isUserInfo=false;
					}
					else if(strTag.equals("parts"))
					{
						// Each "parts" start tag appends one progress entry. The part fields that
						// follow are written into that entry until the next "parts" tag.
						Variable.progressInfo_cbt.add(new stExamProgressInfo());
						nProgressInfo_cnt++;
					}
					else if(strTag.equals("item_info"))
					{
						isProgressInfo=false;
						isItemInfo=true;
						isExamComm=false;
						isUserInfo=false;
					}
					else if(strTag.equals("exam_comm"))
					{
						isProgressInfo=false;
						isItemInfo=false;
						isExamComm=true;
						isUserInfo=false;
					}
					else if(strTag.equals("user_info"))
					{
						isProgressInfo=false;
						isItemInfo=false;
						isExamComm=false;
						isUserInfo=true;
					}

				 }
				 else if(eventType == XmlPullParser.TEXT)
				 {
					// strTag is not cleared on end tags. Any text event, including whitespace that
					// follows an end tag, is therefore routed by the name of the last start tag.
					// The text is decoded with changeCharacter(false) first.
					strText = xmlsr.getText();
					strText = changeCharacter(strText, false);
					if(isProgressInfo)
					{
						if(strTag.equals("part"))
						{
							Variable.progressInfo_cbt.get(nProgressInfo_cnt).part = strText;
						}
						else if(strTag.equals("etime"))
						{
							// The part code must already have been read in the same "parts" block.
							// Its examTime is also copied into part1 to part4 for codes "0001" to
							// "0004"; other codes are kept only in the progress entry.
							Variable.progressInfo_cbt.get(nProgressInfo_cnt).examTime = Integer.parseInt(strText);
							
							if     (Variable.progressInfo_cbt.get(nProgressInfo_cnt).part.equals("0001")) Variable.part1 = Variable.progressInfo_cbt.get(nProgressInfo_cnt).examTime;
							else if(Variable.progressInfo_cbt.get(nProgressInfo_cnt).part.equals("0002")) Variable.part2 = Variable.progressInfo_cbt.get(nProgressInfo_cnt).examTime;
							else if(Variable.progressInfo_cbt.get(nProgressInfo_cnt).part.equals("0003")) Variable.part3 = Variable.progressInfo_cbt.get(nProgressInfo_cnt).examTime;
							else if(Variable.progressInfo_cbt.get(nProgressInfo_cnt).part.equals("0004")) Variable.part4 = Variable.progressInfo_cbt.get(nProgressInfo_cnt).examTime;
						}
						else if(strTag.equals("probnum"))
						{
							Variable.progressInfo_cbt.get(nProgressInfo_cnt).quesCnt = Integer.parseInt(strText);
						}
						else if(strTag.equals("state"))
						{
							Variable.progressInfo_cbt.get(nProgressInfo_cnt).state = strText;
						}
						else if(strTag.equals("utime"))
						{
							Variable.progressInfo_cbt.get(nProgressInfo_cnt).usedTime = Integer.parseInt(strText);
						}
						else if(strTag.equals("solvnum"))
						{
							Variable.progressInfo_cbt.get(nProgressInfo_cnt).solvedQuesCnt = Integer.parseInt(strText);
						}
						
					}
					else if(isItemInfo)
					{
						// The item lists are stored whole and cut up only after parsing, because
						// the length of itemlist sets how many items there are.
						if(strTag.equals("partlist"))
						{
							part_list = strText;
						}
						else if(strTag.equals("paralist"))
						{
							para_list = strText;
						}
						else if(strTag.equals("itemlist"))
						{
							item_list = strText;
						}
						else if(strTag.equals("answlist"))
						{
							answer_list = strText;
						}
						else if(strTag.equals("modifylist"))
						{
							modify_list = strText;
						}
						else if(strTag.equals("correctlist"))
						{
							correct_list = strText;
						}
						else if(strTag.equals("checklist"))
						{
							check_list = strText;
						}
						else if("sql_info".equals(strTag))
						{
							Variable.examCommInfo.sql_url = strText;
						}
					}
					else if(isExamComm)
					{
						if(strTag.equals("akey"))
						{
							Variable.examCommInfo.accessKey = strText;
						}
						else if(strTag.equals("pakey"))
						{
							Variable.examCommInfo.preAccessKey = strText;
						}						
						else if(strTag.equals("frdate"))
						{
							Variable.examCommInfo.frDate = strText;
						}
						else if(strTag.equals("todate"))
						{
							Variable.examCommInfo.toDate = strText;
						}						
						else if(strTag.equals("coursecode"))
						{
							Variable.examCommInfo.courseCode = strText;
						}
						else if(strTag.equals("goodscode"))
						{
							Variable.examCommInfo.goodsCode = strText;
						}
						else if(strTag.equals("goodsname"))
						{
							Variable.examCommInfo.goodsName = strText;
						}
					}
					else if(isUserInfo)
					{
						if(strTag.equals("username"))
						{
							Variable.examCommInfo.name = strText;
						}
						else if(strTag.equals("guest"))
						{
							// guest 값은 사용하지 않음
						}
						else if(strTag.equals("regno"))
						{
							Variable.examCommInfo.regno = strText;
						}						
					}
				}
				eventType = xmlsr.next(); 
			}
			
			// Returns before touching itemInfo when parsing stopped early. Stopping early leaves
			// eventType short of END_DOCUMENT.
			if(!(ActivityETSCbt.IS_ALIVE==true) || eventType != XmlPullParser.END_DOCUMENT)
			{
				return false;
			}
			
			// The item count is the itemlist length divided by 6. The other lists are read at
			// fixed widths per item: part 4, para 6, answer 1, modify 8, correct 1 and check 1.
			// For example, an 18-character itemlist gives 3 items, and item i=2 reads part chars
			// 8..12 and modify chars 16..24. A shorter list throws
			// StringIndexOutOfBoundsException, which is reported as 13003.
			int nCount = item_list.length()/6;
			int prePos = -1;
			int preAfterPos = -1;
			// Holds the paragraph ID of the current run of items. It starts as "000000", the ID
			// that marks an item with no shared paragraph.
			String strRefPara = "000000";
			boolean bLoadEnd = true;
			
			for(int i = 0; i<nCount; i++)
			{
				// Each new item is read back with get(i). That reaches the item just added only
				// when itemInfo is empty on entry; unlike parsingSOSData, this method does not
				// clear it.
				Variable.itemInfo.add(new stExamItemInfo());
				Variable.itemInfo.get(i).stParagraph = new stExamParagraph();
				Variable.itemInfo.get(i).stQuestion = new stExamQuestion();

				Variable.itemInfo.get(i).part = part_list.substring(i*4, 4+(i*4));
				Variable.itemInfo.get(i).stParagraph.paraID = para_list.substring(i*6, 6+(i*6));
				Variable.itemInfo.get(i).stQuestion.itemID = item_list.substring(i*6, 6+(i*6));
				Variable.itemInfo.get(i).userAnswer = answer_list.substring(i, i+1);
				Variable.itemInfo.get(i).modifyDate = modify_list.substring(i*8, 8+(i*8));
				Variable.itemInfo.get(i).correct = correct_list.substring(i, i+1);
								
				// Any check character other than "1" is stored as "0".
				String strCheck = check_list.substring(i, 1+i);
				if(strCheck.equals("1"))
				{
					Variable.itemInfo.get(i).check = "1";										
				}
				else
				{					
					Variable.itemInfo.get(i).check = "0";
				}
					
				// Parts above 4 get section "0002" and the others "0001"; for example, part "0005"
				// gives "0002". A non-numeric part code throws here.
				if(Integer.parseInt(Variable.itemInfo.get(i).part)>4)
				{					
					Variable.itemInfo.get(i).section = "0002"; 
				}
				else
				{
					Variable.itemInfo.get(i).section ="0001"; 
				}
					
				//파트별 문항 수 집계. 
				Variable.QUESTION_MAX[Integer.parseInt(Variable.itemInfo.get(i).part)-1]++;
					
				// seqNo is 1-based over all items. partSeqNo is the running count in
				// QUESTION_MAX[part-1] after the increment. So the third item of part "0002" gets
				// 3, provided that counter started at zero.
				Variable.itemInfo.get(i).seqNo = i+1;
				Variable.itemInfo.get(i).partSeqNo = Variable.QUESTION_MAX[Integer.parseInt(Variable.itemInfo.get(i).part)-1]; //QUESTION_MAX를 문제 인덱스 용도로 사용 해야함. 
				
				
				// An item with paraID "000000" forms a range of its own and leaves strRefPara
				// unchanged.
				if(Variable.itemInfo.get(i).stParagraph.paraID.equals("000000"))
				{
					Variable.itemInfo.get(i).stParagraph.sPos = i;
					Variable.itemInfo.get(i).stParagraph.ePos = i;
				}
				else
				{
					// A new paraID starts a run at i and saves that start in prePos. A repeated
					// paraID joins the run with sPos set to the run's start. The ePos set here is
					// only provisional and is completed by the backward pass below.
					if(!Variable.itemInfo.get(i).stParagraph.paraID.equals(strRefPara))
					{
						Variable.itemInfo.get(i).stParagraph.sPos = i;
						Variable.itemInfo.get(i).stParagraph.ePos = i;
						
						strRefPara = Variable.itemInfo.get(i).stParagraph.paraID;
						prePos = i;
					}
					else
					{					
						Variable.itemInfo.get(i).stParagraph.sPos = prePos;
						Variable.itemInfo.get(i).stParagraph.ePos = i;	
					}
				}
			}
							
			//end pos
			preAfterPos = Variable.itemInfo.size()-1;
			// The backward pass gives every item of a paragraph run the index of the run's last
			// item as ePos. For paraIDs [000000, P, P, Q], sPos is 0,1,1,3; walking down from i=3
			// sets ePos to 0,2,2,3. It reads the last element, so itemInfo must not be empty here.
			prePos = Variable.itemInfo.get(preAfterPos).stParagraph.sPos;
			for(int i=Variable.itemInfo.size()-1; i>=0; i--)
			{
				if(Variable.itemInfo.get(i).stParagraph.sPos == prePos)
				{
					Variable.itemInfo.get(i).stParagraph.ePos = preAfterPos;
				}
				else
				{
					Variable.itemInfo.get(i).stParagraph.ePos = i;	
					prePos = Variable.itemInfo.get(i).stParagraph.sPos;
					preAfterPos = i;
				}
			}
						
			// 파트별 문항 시작/끝 위치
			prePos = 0;
			String strCompPart = "";
			int nExamParPos = 0;
			// Each progress entry takes the consecutive items from prePos whose part equals its
			// own. For example, parts 0001 with 3 items and 0002 with 2 items give ranges 0..2 and
			// 3..4.
			for(int i = 0 ; i<Variable.progressInfo_cbt.size(); i++)
			{
				strCompPart = Variable.progressInfo_cbt.get(i).part;
				nExamParPos = prePos;
				// Only consecutive matches are counted, so items must be grouped by part in the
				// same order as the progress entries. A part with no items there gets ePos = sPos
				// - 1.
				while(nExamParPos<Variable.itemInfo.size())
				{
					if(strCompPart.equals(Variable.itemInfo.get(nExamParPos).part))
					{
						nExamParPos++;
					}
					else
					{
						break;
					}
				}
				Variable.progressInfo_cbt.get(i).sPos = prePos;
				Variable.progressInfo_cbt.get(i).ePos = nExamParPos-1;

				prePos = nExamParPos;
			}
			// bLoadEnd is never changed after it is set, so a full parse returns true.
			return bLoadEnd;
		}
		catch (Exception e)
		{
			 // Any failure, including number and substring errors, is logged and replaced by an
			 // Exception with code 13003. The original exception is not attached as its cause.
			 Log.i("modXML parsingCBTData()", "test parsing error : "+e.getMessage());
			 e.printStackTrace();
			 
			 throw new Exception("データの処理中にエラーが発生しました。\n" + "Code : 13003");
		}
	}
	
	/**
	 * Fills Variable.progressInfo_cat and Variable.examCommInfo. Unlike parsingCBTData, it builds
	 * no items. parsingCAT_itemData depends on the part counts written here to number its items,
	 * so this method must run first.
	 */
	public static boolean parsingCATData(String rec_xml) throws Exception
	{
	try
	{				
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlsr = factory.newPullParser();
		xmlsr.setInput(new StringReader(rec_xml)); 
		int eventType = xmlsr.getEventType();				
		
		boolean isExamComm = false, 
				isUserInfo = false, 
				isProgressInfo = false;
				
		String isOK = "";
		String strTag = "";
		String strText = "";	
		// Index of the last progress entry added. It starts at -1 so that the first "parts" tag
		// makes it 0.
		int nProgressInfo_cnt = -1;		
				
		while((eventType != XmlPullParser.END_DOCUMENT)&&(ActivityETSCAT.IS_ALIVE==true))
		{
			if(eventType == XmlPullParser.START_TAG)
			{
				strTag = xmlsr.getName();
				if(strTag.equals("server"))
				{
				 	isOK = xmlsr.getAttributeValue(0);
				 	if(isOK.equals("0"))
				 	{
				 		Log.d("modXML parsingLoginData()", "test isOK : "+isOK);					 		
				 	}
				}
				else if(strTag.equals("progress_info"))
				{
					isProgressInfo=true;
					
					isExamComm=false;
					isUserInfo=false;
				}
				else if(strTag.equals("parts"))
				{
					// Each "parts" tag appends one entry, which receives the part fields that
					// follow it.
					Variable.progressInfo_cat.add(new stCatExamProgInfo());
					nProgressInfo_cnt++;
				}
				else if(strTag.equals("exam_comm"))
				{
					isProgressInfo=false;
					
					isExamComm=true;
					isUserInfo=false;
				}
				else if(strTag.equals("user_info"))
				{
					isProgressInfo=false;
					
					isExamComm=false;
					isUserInfo=true;
				}

			 }
			 else if(eventType == XmlPullParser.TEXT)
			 {
				strText = xmlsr.getText();
				// Text is decoded and routed by the last start tag within the active section.
				// Whitespace after an end tag is routed the same way.
				strText = changeCharacter(strText, false);
				if(isProgressInfo)
				{
					if(strTag.equals("part"))
					{
						Variable.progressInfo_cat.get(nProgressInfo_cnt).part = strText;
					}
					else if(strTag.equals("etime"))
					{
						Variable.progressInfo_cat.get(nProgressInfo_cnt).examTime = Integer.parseInt(strText);
						
						if     (Variable.progressInfo_cat.get(nProgressInfo_cnt).part.equals("0001")) Variable.part1 = Variable.progressInfo_cat.get(nProgressInfo_cnt).examTime;
						else if(Variable.progressInfo_cat.get(nProgressInfo_cnt).part.equals("0002")) Variable.part2 = Variable.progressInfo_cat.get(nProgressInfo_cnt).examTime;
						else if(Variable.progressInfo_cat.get(nProgressInfo_cnt).part.equals("0003")) Variable.part3 = Variable.progressInfo_cat.get(nProgressInfo_cnt).examTime;
						else if(Variable.progressInfo_cat.get(nProgressInfo_cnt).part.equals("0004")) Variable.part4 = Variable.progressInfo_cat.get(nProgressInfo_cnt).examTime;
					}
					else if(strTag.equals("paranum"))
					{
						Variable.progressInfo_cat.get(nProgressInfo_cnt).paraCnt = Integer.parseInt(strText);
					}
					else if(strTag.equals("partnum"))
					{
						// partnum fills quesCnt. getSeqno adds up these counts across earlier
						// parts to offset item numbers.
						Variable.progressInfo_cat.get(nProgressInfo_cnt).quesCnt = Integer.parseInt(strText);
					}
					else if(strTag.equals("state"))
					{
						Variable.progressInfo_cat.get(nProgressInfo_cnt).state = strText;
					}
					else if(strTag.equals("utime"))
					{
						Variable.progressInfo_cat.get(nProgressInfo_cnt).usedTime = Integer.parseInt(strText);
					}
					else if(strTag.equals("solvnum"))
					{
						Variable.progressInfo_cat.get(nProgressInfo_cnt).solvedQuesCnt = Integer.parseInt(strText);
					}
					
				}
				else if(isExamComm)
				{
					if(strTag.equals("akey"))
					{
						Variable.examCommInfo.accessKey = strText;
					}
					else if(strTag.equals("frdate"))
					{
						Variable.examCommInfo.frDate = strText;
					}						
					else if(strTag.equals("coursecode"))
					{
						Variable.examCommInfo.courseCode = strText;
					}
					else if(strTag.equals("goodscode"))
					{
						Variable.examCommInfo.goodsCode = strText;
					}
					else if(strTag.equals("goodsname"))
					{
						Variable.examCommInfo.goodsName = strText;
					}
					else if(strTag.equals("probcnt"))
					{
						// probcnt is kept as the raw string and is not parsed as a number.
						Variable.examCommInfo.probcnt = strText;
					}
				}
				else if(isUserInfo)
				{
					if(strTag.equals("username"))
					{
						Variable.examCommInfo.name = strText;
					}
					else if(strTag.equals("guest"))
					{
						// guest 값은 사용하지 않음
					}
					else if(strTag.equals("regno"))
					{
						Variable.examCommInfo.regno = strText;
					}						
				}
			}
			eventType = xmlsr.next(); 
		}
        
		// A cleared ActivityETSCAT.IS_ALIVE gives false. Otherwise the result is true only when
		// the end of the document was reached.
		if(!(ActivityETSCAT.IS_ALIVE==true))
		{
			return false;
		}
		
		if(eventType == XmlPullParser.END_DOCUMENT)
		{					
			return true;
		}
		
		return false;
							
	}
	catch (Exception e) 
	{
		 Log.i("modXML parsingCBTData()", "test parsing error : "+e.getMessage());
		 e.printStackTrace();		 
		 throw new Exception("データの処理中にエラーが発生しました。\n" + "Code : 13003");
	}
		
	}
	
	/**
	 * Parses one part's item batch and appends its items to Variable.catItemInfo without clearing
	 * it. Every new item gets fixed defaults and a global sequence number from getSeqno.
	 */
	public static boolean parsingCAT_itemData(String rec_xml) throws Exception
	{
		try
		{				
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlsr = factory.newPullParser();
			xmlsr.setInput(new StringReader(rec_xml)); 
			int eventType = xmlsr.getEventType();				
			
			String strTag = "";
			String strText = "";
			String part = "";
			String c_is = "";
			String s_list ="";
			String p_list ="";
			String i_list ="";
			String ex_list="";
			String m_list ="";
			String c_list ="";
			
				// This loop does not check IS_ALIVE. The flag is tested only after the whole
				// document has been read.
				while(eventType != XmlPullParser.END_DOCUMENT)
			{
					if(eventType == XmlPullParser.START_TAG)
					{
						strTag = xmlsr.getName();
						if(strTag.equals("item_info"))
						{
							// The first attribute of item_info holds the item count. It is used
							// only to decide whether any items are built.
							c_is = xmlsr.getAttributeValue(0);
						} //아이템 갯수
					 }
					 else if(eventType == XmlPullParser.TEXT)
					 {
						strText = xmlsr.getText();
						strText = changeCharacter(strText, false);
							if(strTag.equals("part"))
							{
								part =strText;
							}
							else if(strTag.equals("solvnumlist"))
							{
								s_list = strText;
							}
							else if(strTag.equals("paralist"))
							{
								p_list = strText;
							}
							else if(strTag.equals("itemlist"))
							{
								i_list = strText;
							}
							else if(strTag.equals("examnolist"))
							{
								ex_list = strText;
							}
							else if(strTag.equals("correctlist"))
							{
								c_list = strText;
							}
							else if(strTag.equals("modifylist"))
							{
								m_list = strText;
							}
						}
					eventType = xmlsr.next(); 
			}
					
			// The list size before this batch. New items are stored at k_i + m.
			int k_i = Variable.catItemInfo.size(); //원래 사이즈
			
			if(!(ActivityETSCAT.IS_ALIVE==true))
			{
				return false;
			}
			
			if(eventType == XmlPullParser.END_DOCUMENT)
			{		
				// An empty count string, which happens when no item_info tag appeared, makes
				// parseInt throw and surfaces as 13004. A count of 0 returns true without adding
				// items.
				if(Integer.parseInt(c_is)>0)
				{
				// The number of items built comes from the length of correctlist, not from the
				// count attribute. The other lists are cut at fixed widths: solvnum 3, para 6,
				// item 6, examno 3, correct 1 and modify 8. For example, m=2 reads solvnum chars
				// 6..9 and modify chars 16..24.
				int k_o = c_list.length();
				
				for(int m =0 ; m<k_o; m++)
					{
					Variable.catItemInfo.add(new stCATExamItemInfo());
					Variable.catItemInfo.get(k_i+m).stParagraph = new stExamParagraph();
					Variable.catItemInfo.get(k_i+m).stQuestion = new stExamQuestion();
				
					Variable.catItemInfo.get(k_i+m).catpart = part;
					Variable.catItemInfo.get(k_i+m).catsolvnum = s_list.substring(3*m, 3+3*m); //문제풀이 갯수
					Variable.catItemInfo.get(k_i+m).catpara = p_list.substring(6*m, 6+6*m); // 보기 넘버
					Variable.catItemInfo.get(k_i+m).catitem = i_list.substring(6*m, 6+6*m); //문제 넘버
					Variable.catItemInfo.get(k_i+m).catexamno = ex_list.substring(m*3,3+3*m); //시험지 내 문제 순서
					Variable.catItemInfo.get(k_i+m).catcorrect = c_list.substring(m, m+1); //정답 세우기
					Variable.catItemInfo.get(k_i+m).catmodify = m_list.substring(8*m, 8+8*m);
					
					// As in the CBT loader, parts above 4 go to section "0002" and the others to
					// "0001".
					int k = Integer.parseInt(Variable.catItemInfo.get(k_i+m).catpart);
					
					if(k>4)
					{
						Variable.catItemInfo.get(k_i+m).section = "0002";
					}else
					{
						Variable.catItemInfo.get(k_i+m).section = "0001";
					}						
					
					// Every new item starts unchecked and with catAnswer "N", whatever the server
					// sent.
					Variable.catItemInfo.get(k_i+m).check= "0";
					Variable.catItemInfo.get(k_i+m).catAnswer = "N"; //기본적으로 N 처리
					// getSeqno reads Variable.progressInfo_cat, so parsingCATData must already
					// have filled it.
					Variable.catItemInfo.get(k_i+m).catSeqno = getSeqno(Variable.catItemInfo.get(k_i+m));
					}
					
				}
				return true;
			}
			
			return false;
		}
		catch (Exception e) 
		{
			 Log.i("modXML parsingCBTQues()", "test parsing error : "+e.getMessage());
			 e.printStackTrace();
			 throw new Exception("データの処理中にエラーが発生しました。\n" + "Code : 13004");
		}
	}
	
	
	
	/**
	 * Returns the item's position over all parts: the quesCnt of every part listed before the
	 * item's part, plus the item's examno. For example, with part counts 10 and 12 and an item in
	 * the second part with examno "005", it returns 15.
	 */
	private static int getSeqno(stCATExamItemInfo item)
	{
		int step1 = 0, step2 = 0;
		
		for(int i = 0 ; i<Variable.progressInfo_cat.size(); i++){
			if(item.catpart.equals(Variable.progressInfo_cat.get(i).part )) {
				step2 = Integer.parseInt(item.catexamno);
				break;
			}
			// This line is reached only for parts before the match. If no part matches, step2
			// stays 0 and the result is the sum of all part counts.
			step1 += Variable.progressInfo_cat.get(i).quesCnt;
		}
		step1 += step2;
		return step1;
	}
	
	/**
	 * Fills the caller's stTmpQuestion with the question text and the choice texts. It returns
	 * true after a full parse and throws with code 13004 on any error.
	 */
	public static boolean parsingCBTQues(String rec_xml,
			stExamQuestion stTmpQuestion) throws Exception {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlsr = factory.newPullParser();
			xmlsr.setInput(new StringReader(rec_xml));
			int eventType = xmlsr.getEventType();

			String strTag = "";
			String strText = "";

			int nExPos = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					strTag = xmlsr.getName();
					if (strTag.equals("example")) {
						// Each "example" start tag allocates a new four-slot array, but nExPos is
						// not reset. A fifth ex text in the document therefore indexes past the
						// array, and the exception surfaces as code 13004.
						stTmpQuestion.ex = new String[4];
					}
				} else if (eventType == XmlPullParser.TEXT) {
					strText = xmlsr.getText();
					strText = changeCharacter(strText, false);

					// Whitespace-only text is skipped, so the gaps between elements do not
					// overwrite the field of the last start tag.
					if (!strText.trim().equals("")) {
						if (strTag.equals("question")) {
							stTmpQuestion.question = strText;
						} else if (strTag.equals("ex")) {
							stTmpQuestion.ex[nExPos++] = strText;
						}
					}

				}
				eventType = xmlsr.next();
			}

			// The loop only exits at END_DOCUMENT, so this returns true; parse errors leave
			// through the catch instead.
			if (eventType == XmlPullParser.END_DOCUMENT) {
				return true;
			}

			return false;

		} catch (Exception e) {
			Log.i("modXML parsingCBTQues()",
					"test parsing error : " + e.getMessage());
			e.printStackTrace();
			throw new Exception("データの処理中にエラーが発生しました。\n" + "Code : 13004");
		}
	}
	
	/**
	 * Fills the explanation fields of the caller's stTmpQuestion: explQues, explEx, point and
	 * voca. Failures are reported with code 13005.
	 */
	public static boolean parsingCBTQuesExpl(String rec_xml, stExamQuestion stTmpQuestion) throws Exception
	{
	try
	{				
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlsr = factory.newPullParser();
		xmlsr.setInput(new StringReader(rec_xml)); 
		int eventType = xmlsr.getEventType();				
		
		String strTag = "";
		String strText = "";				
				
		int nExPos = 0;
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			if(eventType == XmlPullParser.START_TAG)
			{
				strTag = xmlsr.getName();
				if(strTag.equals("example"))
				{
					stTmpQuestion.explEx = new String[4];
				}
			 }
			 else if(eventType == XmlPullParser.TEXT)
			 {
				strText = xmlsr.getText();
				strText = changeCharacter(strText, false);

				// Only exactly empty text is skipped, not whitespace-only text as in
				// parsingCBTQues. Whitespace after an element's end tag is therefore written into
				// the field of the last start tag.
				if(!strText.equals(""))
				{
					if(strTag.equals("question"))
					{
						stTmpQuestion.explQues = strText;
					}
					else if(strTag.equals("ex"))
					{
						stTmpQuestion.explEx[nExPos++] = strText;
					}
					else if(strTag.equals("expl"))
					{
						stTmpQuestion.point = strText;
					}
					else if(strTag.equals("voca"))
					{
						stTmpQuestion.voca = strText;
					}
				}
				
			}
			eventType = xmlsr.next(); 
		}
		
		// Reached only at END_DOCUMENT, so a completed parse returns true.
		if(eventType == XmlPullParser.END_DOCUMENT)
		{					
			return true;
		}
		
		return false;
							
	}
	catch (Exception e) 
	{
		 Log.i("modXML parsingCBTQuesExpl()", "test parsing error : "+e.getMessage());
		 e.printStackTrace();
		 throw new Exception("データの処理中にエラーが発生しました。\n" + "Code : 13005"); 
	}
		
	}
	
	/**
	 * Fills the caller's stTmpParagraph with the direction text and up to three para blocks. Each
	 * block's first attribute goes into TypeContentN and its text into contentN. For example, two
	 * para elements fill slots 1 and 2, and a fourth one is ignored. Failures are reported with
	 * code 13006.
	 */
	public static boolean parsingCBTPara(String rec_xml, stExamParagraph stTmpParagraph) throws Exception
	{
	try
	{				
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlsr = factory.newPullParser();
		xmlsr.setInput(new StringReader(rec_xml)); 
		int eventType = xmlsr.getEventType();				
		
		String strTag = "";
		String strText = "";
		// A 1-based slot number for the current para. Values above 3 match no switch case, so
		// their attributes and text are dropped.
		int nParaPos = 1;
		
		boolean bLoadEnd = true;		
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			if(eventType == XmlPullParser.START_TAG)
			{
				strTag = xmlsr.getName();
				
				if(strTag.equals("para"))
				{
					switch(nParaPos)
					{
						case 1:
							// The type is taken from the first attribute of the para element,
							// whatever its name.
							stTmpParagraph.TypeContent1 = xmlsr.getAttributeValue(0);
							break;
						case 2:
							stTmpParagraph.TypeContent2 = xmlsr.getAttributeValue(0);
							break;
						case 3:
							stTmpParagraph.TypeContent3 = xmlsr.getAttributeValue(0);
							break;
					}
				}
			 }
			 else if(eventType == XmlPullParser.TEXT)
			 {
				strText = xmlsr.getText();
				strText = changeCharacter(strText, false);

				if(!strText.equals(""))    
				{
					if(strTag.equals("direct"))
					{
						stTmpParagraph.direction = strText;
					}
					else if(strTag.equals("para"))
					{
						switch(nParaPos)
						{
							case 1:
								stTmpParagraph.content1 = strText;
								break;
							case 2:
								stTmpParagraph.content2 = strText;
								break;
							case 3:
								stTmpParagraph.content3 = strText;
								break;
						}
					}
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				// 마지막 시작 태그 기준으로 para 순번 증가
				if(strTag.equals("para"))
				{
					nParaPos++;
				}
			 
			}
			eventType = xmlsr.next(); 
		}

		// The loop ends only at END_DOCUMENT, so bLoadEnd is always true here.
		if(eventType == XmlPullParser.END_DOCUMENT)
		{					
			bLoadEnd = true;
		}
		else
		{
			bLoadEnd = false;
		}			
		
		return bLoadEnd;
							
	}
	catch (Exception e) 
	{
		 Log.i("modXML parsingCBTPara()", "test parsing error : "+e.getMessage());
		 e.printStackTrace();
		throw new Exception("データの処理中にエラーが発生しました。\n" + "Code : 13006");
	}
		
	}
	
	/**
	 * Fills the explanation parts of stTmpParagraph. The tran and voca elements each have their
	 * own slots 1 to 3, holding the first attribute as a type and the text as content. Failures
	 * are reported with code 13007.
	 */
	public static boolean parsingCBTParaExpl(String rec_xml, stExamParagraph stTmpParagraph) throws Exception
	{
	try
	{				
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlsr = factory.newPullParser();
		xmlsr.setInput(new StringReader(rec_xml)); 
		int eventType = xmlsr.getEventType();				
		
		String strTag = "";
		String strText = "";
		
		// The two counters are independent, so tran and voca elements can be interleaved and each
		// still fills its own slots in order.
		int nTranPos = 1;
		int nVocaPos = 1;
		
		boolean bLoadEnd = true;		
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			if(eventType == XmlPullParser.START_TAG)
			{
				strTag = xmlsr.getName();
				if(strTag.equals("tran"))
				{
					switch(nTranPos)
					{
						case 1:
							stTmpParagraph.TypeexplContent1 = xmlsr.getAttributeValue(0);
							break;
						case 2:
							stTmpParagraph.TypeexplContent2 = xmlsr.getAttributeValue(0);
							break;
						case 3:
							stTmpParagraph.TypeexplContent3 = xmlsr.getAttributeValue(0);
							break;
					}
				}
				
				// This is a separate test rather than an else branch. That is harmless here, since
				// a tag name cannot match both.
				if(strTag.equals("voca"))
				{
					switch(nVocaPos)
					{
						case 1:
							stTmpParagraph.TypeVoca1 = xmlsr.getAttributeValue(0);
							break;
						case 2:
							stTmpParagraph.TypeVoca2 = xmlsr.getAttributeValue(0);
							break;
						case 3:
							stTmpParagraph.TypeVoca3 = xmlsr.getAttributeValue(0);
							break;
					}
				}
				
			 }
			 else if(eventType == XmlPullParser.TEXT)
			 {
				strText = xmlsr.getText();
				strText = changeCharacter(strText, false);

				if(!strText.equals(""))  
				{
					if(strTag.equals("tran"))
					{
						switch(nTranPos)
						{
							case 1:
								stTmpParagraph.explContent1 = strText;
								break;
							case 2:
								stTmpParagraph.explContent2 = strText;
								break;
							case 3:
								stTmpParagraph.explContent3 = strText;
								break;
							}
					}
					
					if(strTag.equals("voca"))
					{
						switch(nVocaPos)
						{
							case 1:
								stTmpParagraph.explVoca1 = strText;
								break;
							case 2:
								stTmpParagraph.explVoca2 = strText;
								break;
							case 3:
								stTmpParagraph.explVoca3 = strText;
								break;
							}
					}
				}
			
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				// 마지막 시작 태그 기준으로 tran/voca 순번 증가
				if(strTag.equals("tran"))
				{
					// The counter advances when the last start tag before this end tag was tran. A
					// tag nested inside tran would keep it from advancing.
					nTranPos++;
				}
				else if(strTag.equals("voca"))
				{
					nVocaPos++;
				}
			}
			eventType = xmlsr.next(); 
		}

		// The loop exits only at END_DOCUMENT, so this branch always sets true.
		if(eventType == XmlPullParser.END_DOCUMENT)
		{					
			bLoadEnd = true;
		}
		else
		{
			bLoadEnd = false;
		}			
		
		return bLoadEnd;
							
	}
	catch (Exception e) 
	{
		 Log.i("modXML parsingCBTParaExpl()", "test parsing error : "+e.getMessage());
		 e.printStackTrace();
		throw new Exception("データの処理中にエラーが発生しました。\n" + "Code : 13007");
	}
		
	}
	
	/**
	 * Returns "" when the server tag's first attribute is "1". Otherwise it returns the server's
	 * error message, or the fixed code-1000 message when there is none. Blank input returns that
	 * fixed message without parsing, and malformed XML throws with code 1000.
	 */
	public static String checkRecvXML(String rec_xml) throws Exception
	{
		try
		{
			if(rec_xml.trim().equals(""))
				return "データを読み込めません。\nCode : 1000";
			
			XmlPullParserFactory factory = null;
			XmlPullParser xmlsr = null;
			
			factory = XmlPullParserFactory.newInstance();
			xmlsr = factory.newPullParser();
			xmlsr.setInput(new StringReader(rec_xml)); 
			int xmlEventType = xmlsr.getEventType();			
			String strText = "";
			String strTag = "";
			String strErrMag = "";
			String strCode = "";
			while (xmlEventType != XmlPullParser.END_DOCUMENT)
			{
				if(xmlEventType == XmlPullParser.START_TAG)
				{
					strTag = xmlsr.getName();
					if("server".equals(strTag))
					{
						// Only the value "1" counts as success. Any other value, or a missing
						// server tag, leads to an error message.
						strCode = xmlsr.getAttributeValue(0);
					}
				}
				else if(xmlEventType == XmlPullParser.TEXT)
				{
					// The errmsg text is used without changeCharacter and prefixed with a label. A
					// later errmsg text replaces an earlier one.
					strText = xmlsr.getText();
					if ("errmsg".equals(strTag))
					{
						strErrMag = "[Server Message]\n" + strText;
					}
				}
								
				xmlEventType = xmlsr.next();
			}			
			
			if ("1".equals(strCode))
			{
				return "";
			}
			else
			{
				if (strErrMag.length() > 0)
                    return strErrMag;
				else
					return "データを読み込めません。\nCode : 1000";
			}				
		}			
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new Exception("データを読み込めません。\n" + "Code : 1000");
		}
	}
	
	/**
	 * Works like parsingCBTData but clears itemInfo first. It reads a resume mode and position
	 * into Variable.progressInfo_sos, builds items and paragraph ranges, and ensures the FILE_PATH
	 * directory exists. Any failure is rethrown with code 1000 and nothing is logged.
	 */
	public static boolean parsingSOSData(String rec_xml) throws Exception
	{
		try
		{				
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlsr = factory.newPullParser();
			xmlsr.setInput(new StringReader(rec_xml)); 
			int eventType = xmlsr.getEventType();				

			boolean isExamComm = false, 
					isUserInfo = false, 
					isProgressInfo = false, 
					isItemInfo = false;
					
			String strTag = "";
			String strText = "";
			String part_list		= "",
				   para_list		= "",
				   item_list		= "",
				   answer_list		= "",
				   modify_list		= "",
				   correct_list		= "",
				   check_list		= "";
				   			
			while((eventType != XmlPullParser.END_DOCUMENT)&&(ActivityETSSos.IS_ALIVE==true))
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					strTag = xmlsr.getName();
					if(strTag.equals("server"))
					{
					 	String isOK = xmlsr.getAttributeValue(0);
					 	if(isOK.equals("0"))
					 	{
					 		Log.d("modXML parsingSOSData()", "test isOK : "+isOK);					 		
					 	}
					}
					else if(strTag.equals("progress_info"))
					{
						isProgressInfo = true;
						isItemInfo = false;
						isExamComm = false;
						isUserInfo = false;
					}																			
					else if(strTag.equals("item_info"))
					{
						isProgressInfo = false;
						isItemInfo = true;
						isExamComm = false;
						isUserInfo = false;
					}
					else if(strTag.equals("exam_comm"))
					{
						isProgressInfo = false;
						isItemInfo = false;
						isExamComm = true;
						isUserInfo = false;
					}
					else if(strTag.equals("user_info"))
					{
						isProgressInfo = false;
						isItemInfo = false;
						isExamComm = false;
						isUserInfo = true;
					}

				 }
				 else if(eventType == XmlPullParser.TEXT)
				 {
					strText = xmlsr.getText();
					// Unlike the CBT and CAT parsers, text here is used as read, without
					// changeCharacter.
					if(isProgressInfo)
					{
						if(strTag.equals("mode"))
						{
							// mode can also be set by the exam_comm state below. Whichever of the
							// two appears later in the document decides its final value.
							Variable.progressInfo_sos.mode = Integer.parseInt(strText);
						}
						else if(strTag.equals("seqno"))
						{
							Variable.progressInfo_sos.seqNo = Integer.parseInt(strText);
						}
					}
					else if(isItemInfo)
					{
						if(strTag.equals("partlist"))
						{
							part_list = strText;
						}
						else if(strTag.equals("paralist"))
						{
							para_list = strText;
						}
						else if(strTag.equals("itemlist"))
						{
							item_list = strText;
						}
						else if(strTag.equals("answlist"))
						{
							answer_list = strText;
						}
						else if("modifylist".equals(strTag))
						{
							modify_list = strText;
						}
						else if("correctlist".equals(strTag))
						{
							correct_list = strText;
						}
						else if("checklist".equals(strTag))
						{
							check_list = strText;
						}
						else if("version".equals(strTag))
						{
							// 버전 정보는 여기서 사용하지 않음
						}
						else if("url".equals(strTag))
						{
							// url 정보는 여기서 사용하지 않음
						}
						else if("sql_info".equals(strTag))
						{
							Variable.examCommInfo.sql_url = strText;
						}
					}
					else if(isExamComm)
					{
						if(strTag.equals("akey"))
						{
							Variable.examCommInfo.accessKey = strText;
						}
						else if(strTag.equals("pakey"))
						{
							Variable.examCommInfo.preAccessKey = strText;
						}						
						else if(strTag.equals("frdate"))
						{
							Variable.examCommInfo.frDate = strText;
						}
						else if(strTag.equals("todate"))
						{
							Variable.examCommInfo.toDate = strText;
						}						
						else if(strTag.equals("coursecode"))
						{
							Variable.examCommInfo.courseCode = strText;
						}
						else if(strTag.equals("goodscode"))
						{
							Variable.examCommInfo.goodsCode = strText;
						}
						else if(strTag.equals("goodsname"))
						{
							Variable.examCommInfo.goodsName = strText;
						}
						else if(strTag.equals("state"))
						{
							// A state of "0003" sets mode to 2, and any other state sets it to 1.
							Variable.examCommInfo.state = strText;
							if (strText.equals("0003"))
								Variable.progressInfo_sos.mode = 2;
							else
								Variable.progressInfo_sos.mode = 1;
						}
					}
					else if(isUserInfo)
					{
						if(strTag.equals("username"))
						{
							Variable.examCommInfo.name = strText;
						}
						else if(strTag.equals("guest"))
						{
							// guest 값은 사용하지 않음
						}
					}
				}
				eventType = xmlsr.next(); 
			}
			
			if(!(ActivityETSSos.IS_ALIVE==true) || eventType != XmlPullParser.END_DOCUMENT)
			{
				return false;
			}
			
			int nCount = item_list.length()/6;
			int prePos = -1;
			int preAfterPos = -1;
			String strRefPara = "000000";
			boolean bLoadEnd = true;
			
			// Clearing the list first means get(i) below always addresses the item just added.
			Variable.itemInfo.clear();
			
			for(int i = 0; i<nCount; i++)
			{
				Variable.itemInfo.add(new stExamItemInfo());
				Variable.itemInfo.get(i).stParagraph = new stExamParagraph();
				Variable.itemInfo.get(i).stQuestion = new stExamQuestion();

				Variable.itemInfo.get(i).part = part_list.substring(i*4, 4+(i*4));
				Variable.itemInfo.get(i).stParagraph.paraID = para_list.substring(i*6, 6+(i*6));
				Variable.itemInfo.get(i).stQuestion.itemID = item_list.substring(i*6, 6+(i*6));
				Variable.itemInfo.get(i).userAnswer = answer_list.substring(i, i+1);
				Variable.itemInfo.get(i).modifyDate = modify_list.substring(i*8, 8+(i*8));
				Variable.itemInfo.get(i).correct = correct_list.substring(i, i+1);
								
				String strCheck = check_list.substring(i, 1+i);
				if(strCheck.equals("1"))
				{
					Variable.itemInfo.get(i).check = "1";										
				}
				else
				{					
					Variable.itemInfo.get(i).check = "0";
				}
					
				if(Integer.parseInt(Variable.itemInfo.get(i).part)>4)
				{					
					Variable.itemInfo.get(i).section = "0002"; 
				}
				else
				{
					Variable.itemInfo.get(i).section ="0001"; 
				}
					
				//파트별 문항 수 집계. 
				Variable.QUESTION_MAX[Integer.parseInt(Variable.itemInfo.get(i).part)-1]++;
					
				// seqNo is 1-based. The partSeqNo and paragraph range steps below match
				// parsingCBTData, including the need for a non-empty list before the backward
				// pass.
				Variable.itemInfo.get(i).seqNo = i+1;
				
				Variable.itemInfo.get(i).partSeqNo = Variable.QUESTION_MAX[Integer.parseInt(Variable.itemInfo.get(i).part)-1]; //QUESTION_MAX를 문제 인덱스 용도로 사용 해야함. 
				
				
				if(Variable.itemInfo.get(i).stParagraph.paraID.equals("000000"))
				{
					Variable.itemInfo.get(i).stParagraph.sPos = i;
					Variable.itemInfo.get(i).stParagraph.ePos = i;
				}
				else
				{
					if(!Variable.itemInfo.get(i).stParagraph.paraID.equals(strRefPara))
					{
						Variable.itemInfo.get(i).stParagraph.sPos = i;
						Variable.itemInfo.get(i).stParagraph.ePos = i;
						
						strRefPara = Variable.itemInfo.get(i).stParagraph.paraID;
						prePos = i;
					}
					else
					{					
						Variable.itemInfo.get(i).stParagraph.sPos = prePos;
						Variable.itemInfo.get(i).stParagraph.ePos = i;						
					}
				}				
			}
							
			//end pos
			preAfterPos = Variable.itemInfo.size()-1;
			prePos = Variable.itemInfo.get(preAfterPos).stParagraph.sPos;
			for(int i=Variable.itemInfo.size()-1; i>=0; i--)
			{
				if(Variable.itemInfo.get(i).stParagraph.sPos == prePos)
				{
					Variable.itemInfo.get(i).stParagraph.ePos = preAfterPos;
				}
				else
				{
					Variable.itemInfo.get(i).stParagraph.ePos = i;	
					prePos = Variable.itemInfo.get(i).stParagraph.sPos;
					preAfterPos = i;
				}
			}
			
			// The resume position is 1-based (display reads item seqNo - 1); it is clamped to 0
			// when it falls outside the loaded items, so the item read later is in range.
			if (Variable.progressInfo_sos.seqNo < 0 || Variable.progressInfo_sos.seqNo > Variable.itemInfo.size())
			{
				Variable.progressInfo_sos.seqNo = 0;
			}
			
			// Creates the directory named by Variable.FILE_PATH if it is missing. The result of
			// mkdirs is not checked, so a failure here does not change the return value.
			File nomedia = new File(Variable.FILE_PATH);
			if(!nomedia.exists()) {
				nomedia.mkdirs();
			}
			return bLoadEnd;
							
		}
		catch (Exception e) 
		{
			 e.printStackTrace();
			 throw new Exception("データを読み込めません。\n" + "Code : 1000");
		}
			
	}
	
	/**
	 * Sets the push flags on the given object from the push, push1, push2 and push3 elements. It
	 * returns true once the whole document has been read and throws with code 1000 on any error.
	 */
	public static boolean parsingGetPushState(String rec_xml, Struct.TEST_PUSH push) throws Exception
	{
	try {
		if (push == null)
			push = new Struct.TEST_PUSH();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlsr = factory.newPullParser();
		xmlsr.setInput(new StringReader(rec_xml));
		int eventType = xmlsr.getEventType();

		String strTag = "";
		String strText = "";

		while ((eventType != XmlPullParser.END_DOCUMENT)) {
			if (eventType == XmlPullParser.START_TAG) {
				// Tag names are trimmed and lowercased, so "Push1" and "push1" are treated the
				// same.
				strTag = xmlsr.getName().trim().toLowerCase();
			} else if (eventType == XmlPullParser.TEXT) {
				strText = xmlsr.getText().trim();

				strText = modGlobal.changeCharacter(strText, false);

				if ((strText != null) && (!strText.equals(""))) {
					if (strTag.equals("push")) {
						// A flag becomes true only when the trimmed text equals STATE_PUSH_ON, and
						// any other non-empty text makes it false. A flag whose element is absent
						// keeps its previous value.
						push.bGetPush = (strText.equals(Struct.TEST_PUSH.STATE_PUSH_ON));
					} else if (strTag.equals("push1")) {
						push.bGetPush1 = (strText.equals(Struct.TEST_PUSH.STATE_PUSH_ON));
					} else if (strTag.equals("push2")) {
						push.bGetPush2 = (strText.equals(Struct.TEST_PUSH.STATE_PUSH_ON));
					} else if (strTag.equals("push3")) {
						push.bGetPush3 = (strText.equals(Struct.TEST_PUSH.STATE_PUSH_ON));
					}
				}

			}
			eventType = xmlsr.next();
		}

		return true;
	} catch (Exception e) {
		Log.e("modXML parsingGetPushState()"
				, "test parsing error : " + e.getMessage());
		e.printStackTrace();
		throw new Exception("データを読み込めません。\nCode : 1000");
	}
	}
}
