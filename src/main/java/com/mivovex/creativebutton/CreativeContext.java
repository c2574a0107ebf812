package com.mivovex.creativebutton;

import android.content.Context;

import com.mivovex.creativebutton.model.bean.NoticeState;

/**
 * Process-wide holder of the injected Context and one shared NoticeState; both live in static
 * fields, so every caller sees the same state.
 */
public class CreativeContext {

    private static String TAG = "CreativeContext";
    private static CreativeContext mCreativeContext;
    private static NoticeState mNoticeState;

    public Context Context;

    private CreativeContext() {
        if (mNoticeState == null) {
            mNoticeState = new NoticeState();
        }
    }

    private CreativeContext(Context injectContext) {
        this.Context = injectContext;
        mCreativeContext = this;
        if (mNoticeState == null) {
            mNoticeState = new NoticeState();
        }
    }

    /**
     * Replaces any instance that getInstance() created earlier without a Context.
     */
    public static void init(Context injectContext) {
        mCreativeContext = new CreativeContext(injectContext);
    }

    public static CreativeContext getInstance() {
        if (mCreativeContext == null) {
            mCreativeContext = new CreativeContext();
        }
        return mCreativeContext;
    }

    public static NoticeState getNoticeState() {
        if (mNoticeState == null) {
            mNoticeState = new NoticeState();
        }

        return mNoticeState;
    }

    public static void setInternalUnreadNotice(int newInternalUnreadChange) {
        setNoticeState(newInternalUnreadChange, true);
    }

    public static void setRongUnreadNotice(int newRongUnreadChange) {
        setNoticeState(newRongUnreadChange, false);
    }

    /**
     * Clears only the updated flag; both unread counts keep their values.
     */
    public static void resetNoticeStatus() {
        NoticeState nState = getNoticeState();
        nState.setUpdated(false);
        mNoticeState = nState;
    }

    /**
     * Stores the given value (it does not add it) in one counter and marks the state updated.
     * isLeanCloud true selects the internal count, false the Rong count.
     */
    private static void setNoticeState(int newUnreadChange, boolean isLeanCloud) {
        synchronized (mNoticeState) {
            NoticeState nState = getNoticeState();
            if (isLeanCloud) {
                nState.setInternalUnreadCount(newUnreadChange);
            } else {
                nState.setRongUnreadCount(newUnreadChange);
            }

            nState.setUpdated(true);
            mNoticeState = nState;
        }
    }

}
