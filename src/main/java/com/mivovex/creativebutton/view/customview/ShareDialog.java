/*
 * Shows share targets and hands the tapped one to ShareUtils. setData stores the ShareInfo in the
 * ShareUtils made by the constructor. Each click passes the tapped view's id to shareInit and then
 * closes the dialog.
 */
package com.mivovex.creativebutton.view.customview;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.ShareInfo;
import com.mivovex.creativebutton.util.ShareUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class ShareDialog extends CustomDialog implements View.OnClickListener {

    private LinearLayout main_share_LL;
    private ImageView friend_IV;
    private ImageView qqzone_IV;
    private ImageView wetchat_IV;
    private ImageView iv_Sina;
    private TextView tv_hint1;
    SharedPreferences preferences;

    private ShareUtils shareUtils;

    public ShareDialog(BaseActivity activity, int theme) {
        super(activity, theme);
        // Created once per dialog, so ShareInfo from setData stays with this instance across
        // shows.
        shareUtils = new ShareUtils(activity, null);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.layout_share);

        main_share_LL = (LinearLayout) findViewById(R.id.main_share);
        friend_IV = (ImageView) findViewById(R.id.friend);
        wetchat_IV = (ImageView) findViewById(R.id.wetchat);
        iv_Sina = (ImageView) findViewById(R.id.sina);
        tv_hint1 = (TextView) findViewById(R.id.share_hint1);
        addListener();
    }

    /**
     * Listeners go on the friend, wetchat and sina views only; one onClick serves all three, told
     * apart only by view id.
     */
    private void addListener() {
        friend_IV.setOnClickListener(this);
        wetchat_IV.setOnClickListener(this);
        iv_Sina.setOnClickListener(this);
    }

    public void setData(ShareInfo shareinfo) {
        this.shareUtils.setShareInfo(shareinfo);
    }

    @Override
    public void onClick(View v) {
        shareUtils.shareInit(activity, v.getId());
        dismiss();
    }

    /**
     * Both arguments are ignored; this behaves the same as show().
     */
    public void show(int trigger_view_id, int height) {
        show();
    }
}
