/*
 * Mutable state holding two separate unread counts, internal and Rong, plus an updated flag.
 * Changing a count does not touch the flag, so callers must set and clear it themselves.
 */
package com.mivovex.creativebutton.model.bean;

public class NoticeState {

    private int mInternalUnreadCount = 0;

    private int mRongUnreadCount = 0;

    private boolean mUpdated = false;

    public int getInternalUnreadCount() {
        return this.mInternalUnreadCount;
    }

    public void setInternalUnreadCount(int unreadCount) {
        this.mInternalUnreadCount = unreadCount;
    }

    public int getRongUnreadCount()  {
        return this.mRongUnreadCount;
    }

    public void setRongUnreadCount(int unreadCount) {
        this.mRongUnreadCount = unreadCount;
    }

    public boolean isUpdated() {
        return this.mUpdated;
    }

    public void setUpdated(boolean value) {
        this.mUpdated = value;
    }
}
