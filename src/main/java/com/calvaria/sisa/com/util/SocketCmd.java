/*
 * Builds XML request strings for socket commands 31, 32 and 33. Each names the application exam id
 * of the test item picked by Variable.nTestIndex and Variable.nTestItemIndex. All values are read
 * from static state in Variable, which must be filled before any call.
 */
package com.calvaria.sisa.com.util;

import android.os.Build;
import android.util.Log;

import com.PelmeRa.UCat.values.Variable;

public class SocketCmd {
	
	/**
	 * Adds the member id (usercorp followed by the login ID), the caller's IP and version, the
	 * Android release and SDK level joined by a dash such as "13-33", and brand-model. The XML is
	 * logged before it is returned.
	 */
	public static String commandXML0031(String clientIp, String Version) {
		StringBuffer strCmd = new StringBuffer();		
		strCmd.append("<?xml version='1.0' encoding='euc-kr'?>"
				+"<client>"
				+"<cmd>31</cmd>"
				+"<applyexamid>"+Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId+"</applyexamid>"
				+"<memberid>"+(Variable.userInfo.usercorp + Variable.loginInfo.ID)+"</memberid>"
				+"<clientip>"+clientIp+"</clientip>"
				+"<version>"+Version+"</version>"
				+"<os_info>"+ Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT+"</os_info>"
				+"<device_info>"+Build.BRAND + "-" + Build.MODEL+"</device_info>"
				+"</client>");		
		Log.d("SocketCmd", "stateCmmd = " + strCmd.toString());
		return strCmd.toString();
		
		}
	
	/**
	 * Emits one item per nViewItemInfo entry, in list order. Entry 0 supplies solvnum and the
	 * part, so an empty list throws IndexOutOfBoundsException.
	 */
	public static String commandXML0032(){
		StringBuffer strCmd = new StringBuffer();
		strCmd.append("<?xml version='1.0' encoding ='euc-kr'?>"
				+"<client>"
				+"<cmd>32</cmd>"
				+"<applyexamid>"+Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId+"</applyexamid>"
				+"<akey>"+ Variable.examCommInfo.accessKey+"</akey>"
				+"<solvnum>"+Variable.nViewItemInfo.get(0).catsolvnum+"</solvnum>"
				+"<response>");
       for (int i = 0 ; i < Variable.nViewItemInfo.size(); i++) {
	        strCmd.append("<item>"
	        		+"<part>"+ Variable.nViewItemInfo.get(i).catpart+"</part>"
	        		+"<examno>"+ Variable.nViewItemInfo.get(i).catexamno+"</examno>"
	        		+"<itemid>"+ Variable.nViewItemInfo.get(i).catitem+"</itemid>"
	        		+"<answer>"+ Variable.nViewItemInfo.get(i).catAnswer+"</answer>"
	        		+"<correct>"+ Variable.nViewItemInfo.get(i).catcorrect+"</correct>"
	        		+"<ischeck>"+Variable.nViewItemInfo.get(i).check+"</ischeck>"
	        		+"</item>");      
	    	} // for
			// catpart is 1-based here: part "2" reads progressInfo_cat index 1.
			strCmd.append("</response>"
					+"<usedtime>"+Variable.progressInfo_cat.get(Integer.parseInt(Variable.nViewItemInfo.get(0).catpart)-1).usedTime+"</usedtime>" 
					+"</client>");


		return strCmd.toString();
	}
	
	
	
	/**
	 * Here part is a 0-based index into progressInfo_cat, and that entry supplies both the part
	 * and the usedtime values.
	 */
	public static String commandXML0033(int part, String step) {
	          
		StringBuffer strCmd = new StringBuffer();
	 	   strCmd.append("<?xml version ='1.0' encoding='euc-kr'?>"
	 	   		+"<client>"
	 	   		+"<cmd>33</cmd>"
	 	   		+"<applyexamid>"+Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId+"</applyexamid>"
	 	   		+"<akey>"+Variable.examCommInfo.accessKey+"</akey>"
				+"<part>"+Variable.progressInfo_cat.get(part).part+"</part>"
				+"<step>"+step+"</step>"
				+"<usedtime>"+Variable.progressInfo_cat.get(part).usedTime+"</usedtime>" 
				+"</client>");
	 	   return strCmd.toString();
	
	}

	
}
