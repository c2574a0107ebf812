/*
 * Three distinct integer codes, 1 to 3, kept as static fields that are not final.
 */
package com.mivovex.creativebutton.model.constant;

public class ActivityNotifyCode {
        public static int BACK_BUTTON_ZOOM=1;
        
        public static int GO_CUSTOM_REQUEST_CODE=2;
        
        public static int GO_TO_PRODUCT_IDEA_REQUEST_CODE=3;
        

}
