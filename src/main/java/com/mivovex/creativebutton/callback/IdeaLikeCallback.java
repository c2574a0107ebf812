/*
 * Applies the reply to a like toggle on an idea. An empty success reply flips the idea's liked
 * flag, moves its count by one, and redraws the button's number and left icon. Any other reply
 * text, and any MessageError text, is shown as a toast. Every outcome makes the button clickable
 * again. All view changes run in Runnables posted to the Handler, while the model change in
 * Success happens first on the calling thread.
 */
package com.mivovex.creativebutton.callback;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.model.bean.BreifIdeaInfo;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class IdeaLikeCallback implements OKClient.RequestCallback {

    private TextView mCurrentLikeButton;
    private BreifIdeaInfo mIdea;
    private BaseActivity mActivity;
    private Handler mHandler;

    private Drawable mIconUnlike;
    private Drawable mIconLiked;

    public IdeaLikeCallback(BaseActivity activity, View textview, BreifIdeaInfo idea, Handler handler, Drawable iconUnlike, Drawable iconLiked) {
        mCurrentLikeButton = (TextView) textview;
        mIdea = idea;
        mActivity = activity;
        mHandler = handler;
        mIconUnlike = iconUnlike;
        mIconLiked = iconLiked;
    }

    @Override
    public void Error() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mCurrentLikeButton.setClickable(true);

            }
        });
    }

    @Override
    public void Success(String result) {
        // The liked flag and count flip only when the reply is empty; the reply text also decides whether
        // the button shows the new state or a toast.
        if (result.length() == 0) {
            mIdea.setCurrentUserLiked(!mIdea.isCurrentUserLiked());
            // The flag is flipped before the count is read, so the count follows the new state:
            // unliked with 5 becomes liked with 6, and liked with 6 becomes unliked with 5.
            mIdea.setLikeCount(mIdea.isCurrentUserLiked() ? mIdea.getLikeCount() + 1 : mIdea.getLikeCount() - 1);
        }
        final String ret = result;
        // The reply is copied into a final local so the posted Runnable can check it again later
        // on the Handler's thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mCurrentLikeButton.setClickable(true);
                if (ret.length() == 0) {
                    if (mIdea.isCurrentUserLiked()) {
                        mCurrentLikeButton.setText(String.valueOf(mIdea.getLikeCount()));
                        // setCompoundDrawables uses each drawable's existing bounds, so the icons
                        // passed to the constructor need their bounds set beforehand or nothing is
                        // drawn.
                        mCurrentLikeButton.setCompoundDrawables(mIconLiked, null, null, null);
                    } else {
                        mCurrentLikeButton.setText(String.valueOf(mIdea.getLikeCount()));
                        mCurrentLikeButton.setCompoundDrawables(mIconUnlike, null, null, null);
                    }
                } else {
                    ToastUtils.show(mActivity, ret, Toast.LENGTH_SHORT);
                }
            }
        });

    }

    @Override
    public void Invalid() {
        // Error only posts the re-enable, so goLogin runs at once without waiting for the button
        // to be enabled.
        Error();
        mActivity.goLogin();
    }

    @Override
    public void MessageError(final String message) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mCurrentLikeButton.setClickable(true);
                ToastUtils.show(mActivity, message, Toast.LENGTH_SHORT);
            }
        });

    }
}
