/*
 * A share sheet with three icons. A tap on any of them passes the activity and that icon's view ID
 * to ShareUtils.ideaShareInit and then closes the dialog. The ShareUtils is built from the
 * constructor's activity and ShareInfo after CustomDialog has already run initView, so initView
 * only finds and wires the icons.
 */
package com.mivovex.creativebutton.view.customview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.ShareInfo;
import com.mivovex.creativebutton.util.ShareUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class IdeaShareDialog extends CustomDialog implements View.OnClickListener{

    private ImageView iv_wechat,iv_friend,iv_sina;
    private ShareUtils shareUtils;
    private ShareInfo shareInfo;

    protected IdeaShareDialog(Context context) {
        super(context);
    }

    public IdeaShareDialog(BaseActivity activity, int theme,ShareInfo shareInfo) {
        super(activity, theme);
        this.shareInfo=shareInfo;
        shareUtils = new ShareUtils(activity,shareInfo);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_idea_share);
        iv_wechat= (ImageView) findViewById(R.id.ideaShare_wetchat);
        iv_friend= (ImageView) findViewById(R.id.ideaShare_friend);
        iv_sina= (ImageView) findViewById(R.id.ideaShare_sina);
        iv_friend.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ideaShare_wetchat:
                // The first two icons write the same title into the ShareInfo held here before
                // sharing. Because the object is changed in place, a later tap on the third icon
                // keeps that title instead of the caller's.
                shareInfo.share_title="电脑自动生成idea，是这样的：";
                shareUtils.ideaShareInit(activity, R.id.ideaShare_wetchat);
                break;
            case R.id.ideaShare_friend:
                shareInfo.share_title="电脑自动生成idea，是这样的：";
                shareUtils.ideaShareInit(activity,R.id.ideaShare_friend);
                break;
            case R.id.ideaShare_sina:
                // The third icon shares with whatever title the ShareInfo already has.
                shareUtils.ideaShareInit(activity,R.id.ideaShare_sina);
                break;
        }
        // Runs after each of the three cases, once the share call returns.
        dismiss();
    }
}
