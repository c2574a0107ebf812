/*
 * Runs the guide pages and their dot indicator. runIsFirst skips the guide when the model's
 * isFirst check returns true. Otherwise it records the visit, starts the pages and requests the
 * product type list with this presenter as the OkHttp callback. A successful reply is parsed on
 * the callback thread and sent to the handler, which stores the list and saves it through
 * IdeaModel.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.mivovex.creativebutton.model.bean.ProductTypeInfo;
import com.mivovex.creativebutton.model.mactivity.LinkPageModel;
import com.mivovex.creativebutton.model.mfragment.IdeaModel;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.LinkPageView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class LinkPagePresenters implements okhttp3.Callback {

    /**
     * Static and set only in runIsFirst; nothing here resets it.
     */
    public static Boolean linkPageIsRun = false;
    private final int PRODUCT_LIST_CHANGED = 1;
    private LinkPageModel linkPageModel;
    private LinkPageView linkView;
    private BaseActivity activity;
    private IdeaModel mIdeaModel;
    /**
     * Replaced as a whole by the handler rather than merged.
     */
    private ArrayList<ProductTypeInfo> productCateList = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PRODUCT_LIST_CHANGED:
                    // 存储产品列表
                    productCateList = (ArrayList<ProductTypeInfo>) msg.obj;
                    mIdeaModel.updateProductsStorage(productCateList);
                    break;
                default:
                    break;
            }
        }
    };

    public LinkPagePresenters(LinkPageView linkPageView, BaseActivity activity) {

        this.linkView = linkPageView;
        this.activity = activity;
        linkPageModel = new LinkPageModel();
        mIdeaModel = new IdeaModel(activity);
    }

    /**
     * Only the dot at position is white. With 3 dots and position 1 they become gray, white, gray;
     * a position outside the array leaves all of them gray.
     */
    public void setDotColor(ImageView[] dot, int position) {

        for (int j = 0; j < dot.length; j++) {
            if (j != position) {
                linkView.grayDot(dot[j]);
            } else {
                linkView.whiteDot(dot[j]);
            }
        }
    }

    public ArrayList<View> getViewPagerList() {
        return linkPageModel.getImageList(activity);
    }

    public ImageView[] getDotArray() {
        return linkPageModel.getDotImageArray(activity);
    }

    /**
     * The visit is recorded before the pages start, so the next call to isFirst can take the skip
     * path.
     */
    public void runIsFirst() {
        if (linkPageModel.isFirst(activity)) {
            linkView.skip();
        } else {
            linkPageIsRun = true;
            linkPageModel.setIsFirst(activity);
            linkView.setResourseAndChange();
            // 进入引导页时更新产品列表
            linkPageModel.getProductType(this);
        }
    }

    /**
     * A failed request is ignored; the stored product list is not changed.
     */
    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        if (response.isSuccessful()) {
            // The body is read once here; a later read of the same response would fail.
            String responseString = response.body().string();
            try {
                ArrayList<ProductTypeInfo> list = mIdeaModel.getProductsFromServer(responseString);
                Message message = Message.obtain();
                message.what = PRODUCT_LIST_CHANGED;
                message.obj = list;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Unsuccessful responses are closed so their connection is released, because their
            // body is never read.
            response.close();
        }
    }
}
