/*
 * Adds one to the share count shown on a TextView once a share request succeeds, and posts that
 * change through the given Handler; the other three outcomes do nothing.
 */
package com.mivovex.creativebutton.callback;

import android.os.Handler;
import android.widget.TextView;

import com.mivovex.creativebutton.presenters.net.OKClient;

public class IdeaAddShareCallback implements OKClient.RequestCallback {

    private TextView mCurrentShareButton;
    private Handler mHandler;

    public IdeaAddShareCallback(TextView tvShare, Handler handler) {
        mCurrentShareButton = tvShare;
        mHandler = handler;
    }

    @Override
    public void Error() {

    }

    @Override
    public void Success(String result) {
        String shareInfo = mCurrentShareButton.getText().toString();
        // Only a label that starts with a digit is parsed and bumped, so "7" becomes "8"; any
        // other label text is left as it is.
        if (Character.isDigit(shareInfo.charAt(0))) {
            //本身就是中文的话，不处理
            final int count = Integer.valueOf(shareInfo);
            // The new text is set inside a posted Runnable, so the view changes on the Handler's
            // thread rather than on the thread that delivers the reply.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mCurrentShareButton.setText(String.valueOf(count + 1));
                }
            });
        }

    }

    @Override
    public void Invalid() {

    }

    @Override
    public void MessageError(String message) {

    }
}
