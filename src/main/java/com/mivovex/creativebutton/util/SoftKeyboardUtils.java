/*
 * Hides or toggles the soft keyboard for an activity; callers pass the service name in RootAc, and
 * closeInPut acts only when both the service and a focused view exist.
 */
package com.mivovex.creativebutton.util;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtils {
	public static void closeInPut(Activity context,String RootAc) {
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(RootAc);
	    if (imm != null&& context.getCurrentFocus() != null) {
	        imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),0);
	    }
	}
	
    public static void openInPut(Activity Context,String RootAc){
    	InputMethodManager imm = (InputMethodManager) Context.getSystemService(RootAc);
	    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	
    }
}
