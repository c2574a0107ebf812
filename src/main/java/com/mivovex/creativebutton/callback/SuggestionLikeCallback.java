/*
 * Applies the reply to a like toggle on a suggestion. An empty success reply flips the
 * suggestion's liked flag, moves its count by one, and redraws the button's number and left icon.
 * Any other text is toasted. Unlike the idea version, the clickable reset and the Error, Invalid
 * and MessageError reactions run directly on the calling thread; only the redraw after Success is
 * posted to the Handler. A network error toasts BaseActivity.server_error, and an invalid session
 * opens LoginActivity.
 */
package com.mivovex.creativebutton.callback;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.SuggestionInfo;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.LoginActivity;

public class SuggestionLikeCallback implements OKClient.RequestCallback {

    private TextView mCurrentLikeButton;
    private SuggestionInfo mSuggestion;
    private BaseActivity mActivity;
    private Handler mHandler;

    private Drawable mIconUnlike;
    private Drawable mIconLiked;

    public SuggestionLikeCallback(BaseActivity activity, TextView tvLike, SuggestionInfo suggestionInfo, Handler handler, Drawable iconUnlike, Drawable iconLiked) {
        mActivity = activity;
        mCurrentLikeButton = tvLike;
        mSuggestion = suggestionInfo;
        mHandler = handler;
        mIconUnlike = iconUnlike;
        mIconLiked = iconLiked;
    }

    @Override
    public void Error() {
        // This runs on the calling thread, not through mHandler, so the view and the toast are
        // touched wherever the client delivers the error.
        mCurrentLikeButton.setClickable(true);
        // 网络错误
        Toast.makeText(mActivity, BaseActivity.server_error,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void Success(String result) {
        // The button is re-enabled before the reply is checked, so it is clickable again even when
        // the reply carries a message and nothing changes.
        mCurrentLikeButton.setClickable(true);
        // Flipped only when the reply is empty, meaning the like change was accepted.
        if (result.length() == 0) {
        mSuggestion.setCurrentUserLiked(!mSuggestion
                .isCurrentUserLiked());
        // The count is read after the flag flip: unliked with 2 becomes liked with 3, and liked
        // with 3 becomes unliked with 2.
        mSuggestion
                .setLikeCount(mSuggestion
                        .isCurrentUserLiked() ? mSuggestion
                        .getLikeCount() + 1 : mSuggestion
                        .getLikeCount() - 1);
        }
        final String ret = result;
        // Only the redraw is posted, and it reads the already-updated model, so it shows the new
        // flag and count together.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (ret.length() == 0) {
                    if (mSuggestion.isCurrentUserLiked()) {
                        mCurrentLikeButton.setText(String
                                .valueOf(mSuggestion
                                        .getLikeCount()));
                        mCurrentLikeButton
                                .setCompoundDrawables(
                                        mIconLiked,
                                        null,
                                        null, null);
                    } else {

                        mCurrentLikeButton.setText(String
                                .valueOf(mSuggestion
                                        .getLikeCount()));
                        mCurrentLikeButton
                                .setCompoundDrawables(
                                        mIconUnlike,
                                        null,
                                        null, null);
                    }
                } else {
                    ToastUtils.show(mActivity, ret,
                            Toast.LENGTH_SHORT);
                }
            }
        });

    }

    @Override
    public void Invalid() {
        mCurrentLikeButton.setClickable(true);
        // Opens the login screen with R.id.layout_suggest under the key "fragment". No like
        // request is retried here.
        mActivity.startActivity(new Intent(mActivity,
                LoginActivity.class).putExtra("fragment",
                R.id.layout_suggest));
    }

    @Override
    public void MessageError(String message) {
        mCurrentLikeButton.setClickable(true);
        ToastUtils.show(mActivity, message, Toast.LENGTH_SHORT);
    }
}
