/*
 * Serializable record for one image: its id, full and thumbnail paths, selection flag, bucket and
 * item indices, and an orientation value.
 */
package com.mivovex.creativebutton.library.album;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String   imageId;
    public String   imagePath;
    public String   thumbnailPath;
    public boolean  isSelected  = false;
    public int      index_bucket;
    public int      index_item;
    public int      orientation ;

}
