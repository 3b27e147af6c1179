/*
 * Base class for a grid cell that shows a friend or neighbor picture. It chooses between two
 * default bitmaps, a cached small image read from device storage, or a fresh download. Subclasses
 * supply the spinner and image display. The download callbacks pass results to updateImage and
 * reset _hasRequestedImageDownload, which getRefreshedImage uses to decide when to read the disk
 * cache.
 */
package com.meldelix.zooville.ui.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import com.meldelix.mobileville.social.VilleSocialImageLoadListener;
import com.meldelix.mobileville.social.VilleSocialManager;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.toybox.facebook.listeners.FacebookFriendImageListener;
import com.meldelix.toybox.utils.CurrentDevice;
import com.meldelix.zooville.social.ZooVilleFacebookManager;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractFriendGridCell extends FrameLayout implements
	FacebookFriendImageListener, VilleSocialImageLoadListener
{
    protected long _facebookId;
    protected VilleSocialNeighbor _neighbor;
    protected boolean _hasRequestedImageDownload = false;
    
    protected ZooVilleFacebookManager _facebookManager;

    public AbstractFriendGridCell(final Context context, final ZooVilleFacebookManager mFacebookManager) {
        super(context);
        _facebookManager = mFacebookManager;
    }

    public void setFacebookId(final long facebookId) {
    	_facebookId = facebookId;
    }

    public long getFacebookId() {
    	return _facebookId;
    }

    /**
     * A null neighbor, or a community neighbor that is not a mock user, gets
     * defaultCommunityBitmap, and a community mock user gets defaultMockUserBitmap. Other
     * neighbors return the cached file if one decodes; otherwise a download starts unless
     * localOnly is set, and the default is returned for now.
     */
    protected Bitmap getRefreshedImage(final Bitmap defaultMockUserBitmap, final Bitmap defaultCommunityBitmap, final boolean localOnly) {
        Bitmap bitmap = defaultCommunityBitmap;
    	
        if(_neighbor!=null) {
        	if (VilleSocialManager.SocialType.COMMUNITY == _neighbor.getType()) {
        		if (_neighbor.isMockUser()) {
        			bitmap = defaultMockUserBitmap;
        		}
        	} else {

        		if(_hasRequestedImageDownload) {
        			Bitmap diskBmp = null;
        			InputStream cacheStream = null;
        			// A read or decode failure leaves diskBmp null, so control falls through to a
        			// new request.
        			try {
        				cacheStream = CurrentDevice.getCacheFileInputStream(getContext(), _neighbor.getSmallImageFileName());
        				diskBmp = BitmapFactory.decodeStream(cacheStream);
        			} catch (IOException e) {
        			} finally {
        				if (cacheStream != null) {
        					try {
        						cacheStream.close();
        					} catch (IOException e) { }
        				}
        			}
        			if (diskBmp != null) {
        				bitmap = diskBmp;
        				return bitmap;
        			}
        		}

        		if (!localOnly) {
        			// The flag is set before the request, so a later refresh reads the cache file
        			// first.
        			_hasRequestedImageDownload = true;
        			_neighbor.requestDownloadSmallImage(this);
        			showUpdateSpinner();
        		}
        	}
        }
        
        return bitmap;
    }

	@Override
	public void onDownloadImage(final long id, final Bitmap image) {
		// Images for any other id are ignored, but the flag and spinner are reset either way.
		if (_facebookId == id) {
			if (image != null) {
				updateImage(image);
			}
		}

		_hasRequestedImageDownload = false;
		hideUpdateSpinner();
	}

	@Override
	public void onDownloadImageError(final long id) {
		// The flag stays set after an error, so the next refresh tries the disk cache before
		// requesting again.
		_hasRequestedImageDownload = true;
		hideUpdateSpinner();
	}

	@Override
	public void onDownloadSmallImage(final long id, final Bitmap image) {
		// The match here uses the neighbor's zid, not _facebookId.
		if ((id == _neighbor.getZid()) && (image != null)) {
			updateImage(image);
		}

		_hasRequestedImageDownload = false;
		hideUpdateSpinner();
	}

	@Override
	public void onDownloadSmallImageError(final long id) {
		_hasRequestedImageDownload = true;
		hideUpdateSpinner();
	}
	
	protected abstract void hideUpdateSpinner();
	protected abstract void showUpdateSpinner();
	protected abstract void updateImage(final Bitmap image);
}
