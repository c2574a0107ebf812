/*
 * Supplies the data for publishing a work: the device image buckets from AlbumHelper, a
 * placeholder ImageItem, the idea id carried by the launching Intent, and the idea text from
 * Client. publishWork reads the idea id again from the same Intent and passes the chosen files to
 * UpImage.formUpload. The upload address is built from the product id and idea id.
 */
package com.mivovex.creativebutton.model.mactivity;

import android.content.Intent;

import com.mivovex.creativebutton.library.album.AlbumHelper;
import com.mivovex.creativebutton.library.album.ImageBucket;
import com.mivovex.creativebutton.library.album.ImageItem;
import com.mivovex.creativebutton.model.bean.ResponseInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.UpImage;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import java.util.List;
import java.util.Map;

public class PublishWorkModel {
    private ImageItem special;

    public PublishWorkModel() {

    }

    public List<ImageBucket> getAllImageBucket(BaseActivity activity) {
        AlbumHelper albumHelper = AlbumHelper.getHelper();
        albumHelper.init(activity.getApplicationContext());
        return albumHelper.getImagesBucketList(true);
    }

    public ImageItem getAddImage() {
        if (special == null) {
            special = new ImageItem();
            // Each call on one model returns the same placeholder instance, always marked with
            // imageId "-1".
            special.imageId = "-1";
        }
        return special;
    }

    public int getIdeaID(Intent intent) {
        // A missing entityId extra yields 0.
        int ideaID = intent.getIntExtra("entityId", 0);
        return ideaID;
    }

    public ResponseInfo getIdeaStr(BaseActivity activity, int ideaID,
                                   int taskVirtualProductId) {

        return Client.getIdeadText(activity, ideaID, taskVirtualProductId);
    }

    public String publishWork(BaseActivity activity, Intent intent, int virtualProductID, Map<String, String> fileMap) {
        int ideaID = getIdeaID(intent);
        // Because the idea id comes from the intent here too, the address uses the same id
        // getIdeaID returns, which is 0 when the extra is absent.
        String address = URLName.getUploadWorksApiUrl(virtualProductID, ideaID);
        return UpImage.formUpload(activity, address, fileMap);

    }
}
