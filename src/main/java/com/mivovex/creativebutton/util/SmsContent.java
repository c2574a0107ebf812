/*
 * Watches the SMS store. On every change notification it queries the inbox newest first and reads
 * only the latest message's body. It puts the first standalone six-digit run into the code field,
 * with the caret after it.
 */
package com.mivovex.creativebutton.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库，把最新一条短信中的6位验证码填入输入框
 */
public class SmsContent extends ContentObserver {

    /**
     * The lookarounds reject digits on either side, so "1234567" gives no match while "code
     * 123456." gives 123456.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    private Activity activity;
    private EditText codeText;

    /**
     * @param handler onChange runs on its thread, so pass one of the UI thread
     */
    public SmsContent(Activity activity, Handler handler, EditText codeText) {
        super(handler);
        this.activity = activity;
        this.codeText = codeText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"body"}, null, null, "date desc");
        // A null cursor means the provider gave no result, so the field is left unchanged.
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                Matcher matcher = CODE.matcher(cursor.getString(0));
                if (matcher.find()) {
                    codeText.setText(matcher.group());
                    // Moves the caret after the inserted digits so further typing appends to them.
                    codeText.setSelection(matcher.group().length());
                }
            }
        } finally {
            cursor.close();
        }
    }
}
