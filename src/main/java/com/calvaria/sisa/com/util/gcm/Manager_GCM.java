/*
 * Keeps a Context and a project ID given at construction, and offers a static check that a string
 * is non-null and not blank.
 */
package com.calvaria.sisa.com.util.gcm;

import android.content.Context;

public class Manager_GCM {
	
	String mProgjectID;
	Context mCtx;
	
	public Manager_GCM(final Context context, final String projectID) {
		this.mCtx = context;
		this.mProgjectID = projectID;
	}
	
	public static boolean IsValidStringData(final String msg) 
	{
		if (msg == null) return false;
		else if (msg.trim().equals("")) return false;
		
		return true;
	}
}
