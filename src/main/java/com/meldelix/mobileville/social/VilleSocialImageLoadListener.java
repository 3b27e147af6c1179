package com.meldelix.mobileville.social;

import android.graphics.Bitmap;

/**
 * Defines a listener for social image download events.
 */
public interface VilleSocialImageLoadListener {

    /**
     * Invoked when the image is downloaded successfully.
     *
     * @param id the zid for which the small image is being downloaded
     * @param facebookImage the downloaded image
     */
    public void onDownloadSmallImage(long id, Bitmap facebookImage);

    /**
     * Invoked when there is an error in downloading the image.
     */
    public void onDownloadSmallImageError(long id);
}
