package com.mivovex.creativebutton.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Small helpers used everywhere: view look-up, dp conversion, the WeChat app id and objects kept
 * in the app's private files.
 */
public class V {

    /**
     * findViewById without the cast.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T f(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T f(View view, int id) {
        return (T) view.findViewById(id);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The same WeChat app id serves sharing, login and payment.
     */
    public static String getWxAppId(Context context) {
        return ShareUtils.FRIEND_APPID;
    }

    public static void saveToFile(Context context, String name, Serializable object) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
            context.deleteFile(name);
        }
    }

    /**
     * The object saved under name, or null when there is none or it can't be read.
     */
    public static Object readFromFile(Context context, String name) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
            Object object = in.readObject();
            return object;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteFile(Context context, String name) {
        context.deleteFile(name);
    }
}
