package com.meldelix.toybox.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.meldelix.toybox.R;
import com.meldelix.toybox.ToyboxConstants;
import com.meldelix.toybox.facebook.listeners.FacebookFriendImageListener;
import com.meldelix.toybox.utils.BitmapCache;
import com.meldelix.toybox.utils.SDUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class FacebookImageHandler {
    private static final String LOG_TAG = "FacebookImageHandler";
    
    public static final int IMG_CACHE_SIZE = 25;
 
    // Number of requests allowed at any one time
    public static final int MAX_REQUESTS_OUTSTANDING = 10;
    
    // Number of download requests to queue up in case of dynamic loads
    // like new friends
    public static final int MAX_REQUESTS_QUEUED = 10;
    
    private static final String FB_IMAGE_LOC = "FBImages";
    
    /**
     * Rejection handler that ignores all.
     * 
     * This handler only logs the rejection.
     */
    private static class FacebookRejectedExecutionHandler implements RejectedExecutionHandler {

        /**
         * A dropped task never calls its listener, so a caller waiting on onDownloadImage or
         * onDownloadImageError for that id hears nothing.
         */
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            if (ToyboxConstants.DEBUG_MODE) {
                Log.d(LOG_TAG, "Rejected execution of runnable to download facebook image");
            }
        }

    }
    
    private BlockingQueue<Runnable> mWorkQueue = new ArrayBlockingQueue<Runnable>(
            MAX_REQUESTS_QUEUED);

    /**
     * The core threads may time out, so workers start on demand, up to 10, and idle ones exit after
     * 60 seconds. Extra tasks wait in the 10-slot queue; once 10 are running and 10 are queued,
     * further tasks go to the rejection handler and are dropped.
     */
    private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(
            MAX_REQUESTS_OUTSTANDING, MAX_REQUESTS_OUTSTANDING, 60L, TimeUnit.SECONDS, mWorkQueue,
            new FacebookRejectedExecutionHandler());
    {
        mThreadPoolExecutor.allowCoreThreadTimeOut(true);
    }
    private BitmapCache mImageCache = new BitmapCache(IMG_CACHE_SIZE);
    private Bitmap mDefaultFacebookImage;
    
    private enum ImageType {
        /**
         * These values are appended as the picture URL query: Full asks for the large size,
         * Preview for the normal one.
         */
        Full("type=large"), Preview("type=normal");
        
        private final String mUrlProperty;
        private ImageType(final String urlProperty) {
            this.mUrlProperty = urlProperty;
        }
        public String getUrlProperty() {
            return mUrlProperty;
        }
    }
    
    private class FacebookFetchImageCommand implements Runnable {
        private final ImageType mImageType;
        private final long mFbId;
        private final FacebookFriendImageListener mListener;
        private final Context mContext;
        /**
         * This shadows the outer LOG_TAG, so download messages are logged under a different tag
         * from the handler's own.
         */
        private static final String LOG_TAG = "gwf_fb";
        
        public FacebookFetchImageCommand(final Context context, final ImageType imageType, 
                final long fbId, final FacebookFriendImageListener listener) {
            this.mContext = context;
            this.mImageType = imageType;
            this.mFbId = fbId;
            this.mListener = listener;
        }

        @Override
        public void run() {
            boolean errorLoadingImage = false;
            
            // The cache is checked again when the task runs, because an earlier queued task for
            // the same id may already have stored the image.
            Bitmap fbImage = getFBImage(mContext, mFbId);
            if (fbImage != null) {
                if (ToyboxConstants.DEBUG_MODE) {
                    Log.i(LOG_TAG, String
                        .format("Image already loaded for user %d", mFbId));
                }
                
                if (mListener != null) {
                    mListener.onDownloadImage(mFbId, fbImage);
                }
            } else {
                // The id is formatted with %d, so the Graph picture URL always holds a plain
                // decimal number.
                final String url = String.format(Locale.US,
                        "http://graph.facebook.com/%d/picture?%s", mFbId,
                        mImageType.getUrlProperty());
                if (ToyboxConstants.DEBUG_MODE) {
                    Log.i(LOG_TAG, String
                                    .format("Loading image for user %d (%s)", mFbId,
                                                    url));
                }
                final HttpClient httpClient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpClient
                                .getParams(), 30000);
                HttpConnectionParams.setSocketBufferSize(httpClient
                                .getParams(), 8192);

                final HttpGet httpGet = new HttpGet(url);
                try {
                    HttpResponse resp = httpClient.execute(httpGet);
                    InputStream is = resp.getEntity().getContent();
                    Bitmap bm = BitmapFactory.decodeStream(is);
                    is.close();
                    if (bm == null) {
                        errorLoadingImage = true;
                    } else {
                        // The image is written to disk before the cache, so a later getFBImage
                        // finds it in memory or reloads it from storage.
                        saveFBImage(mContext, bm, mFbId);
                        saveFBImageToCache(bm, mFbId);

                        if (mListener != null) {
                            mListener.onDownloadImage(mFbId, bm);
                        }
                    }
                } catch (ClientProtocolException e) {
                    errorLoadingImage = true;
                    if (ToyboxConstants.DEBUG_MODE) {
                        Log.e(LOG_TAG, "Error while loading facebook picture", e);
                    }
                } catch (IOException e) {
                    errorLoadingImage = true;
                    if (ToyboxConstants.DEBUG_MODE) {
                        Log.e(LOG_TAG, "Error while loading facebook picture", e);
                    }
                } catch (Exception e) {
                    errorLoadingImage = true;
                    if (ToyboxConstants.DEBUG_MODE) {
                        Log.e(LOG_TAG, "Error while loading facebook picture", e);
                    }
                } finally {
                    httpClient.getConnectionManager().shutdown();
                    // Any failure, including a stream that decodes to null, removes the disk file
                    // and the cache entry before the listener hears of the error, so a
                    // half-written image is not served on the next fetch.
                    if (errorLoadingImage) {
                        deleteFBImage(mContext, mFbId);
                        deleteFBImageFromCache(mFbId);
                        if (mListener != null) {
                            mListener.onDownloadImageError(mFbId);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Retrieve the preview (small) Facebook image for the user.
     * 
     * @param context Current state context, used for loading resources and writing to disk.
     * @param fbId Facebook ID for user in question
     * @param forceFbLoad Whether or not to force a download or just assume the local file
     *        is up to date.
     * @param emptyImageIfNotFriend If true, no Facebook download is attempted when the image
     *        is not found locally
     * @param listener Facebook image listener to receive notification if image is not found locally
     * @return Existing image in the cache or local storage or a quick response image while
     *         one is being downloaded
     */
    public Bitmap fetchFriendImage(final Context context, final long fbId, 
            final boolean forceFbLoad, final boolean emptyImageIfNotFriend,
            final FacebookFriendImageListener listener, final FacebookUser user) {
        // Forcing a load deletes both the disk and the memory copy first, so the lookup below
        // misses and a download is queued.
        if (forceFbLoad) {
            if (ToyboxConstants.DEBUG_MODE) {
                Log.i(LOG_TAG,
                                String.format("Clear image from cache/disk  %d", fbId));
            }
            deleteFBImage(context, fbId); 
            deleteFBImageFromCache(fbId);
        }
        
        Bitmap img = getFBImage(context, fbId);
        
        if (img != null) {
            if (ToyboxConstants.DEBUG_MODE) {
                Log.i(LOG_TAG,
                                String.format(
                                                "Retrieve image from cache/disk  %d",
                                                fbId));
            }
            if (listener != null) {
                listener.onDownloadImage(fbId, img);
            }
        }
        else {
            // With no user, or when emptyImageIfNotFriend is set, nothing is downloaded and only
            // the default image comes back.
            if (!emptyImageIfNotFriend && user != null) {
                FacebookFriend fbFriend = user.getFacebookFriendById(fbId);
                // Ids outside the loaded friend list get the default image straight away, without
                // a download or a listener call. Before friends are loaded, every id takes this
                // path.
                if (fbFriend == null) {
                    img = getDefaultFacebookImage(context);
                    return img;
                }
                if (ToyboxConstants.DEBUG_MODE) {
                    Log.i(LOG_TAG,
                                    String.format(
                                                    "Create task to fetch from server  %d",
                                                    fbId));
                }

                // Submit a new task to download the image
                FacebookFetchImageCommand facebookFetchCommand = 
                    new FacebookFetchImageCommand(
                            context, ImageType.Preview, fbFriend.getFacebookId(), listener);
                mThreadPoolExecutor.execute(facebookFetchCommand);
            }
            
            if (ToyboxConstants.DEBUG_MODE) {
                Log.i(LOG_TAG, String.format(
                                "Return default image for now %d", fbId));
            }
            
            // Return the default empty image
            img = getDefaultFacebookImage(context);
        }
        
        return img;
    }
    
    /**
     * Retrieve the preview (small) Facebook image for the user.
     * 
     * @param context Current state context, used for loading resources and writing to disk.
     * @param userId Facebook ID for user in question
     * @param forceFbLoad Whether or not to force a download or just assume the local file
     *        is up to date.
     * @param emptyImageIfNotFriend If true, no Facebook download is attempted when the image
     *        is not found locally
     * @param listener Facebook image listener to receive notification if image is not found locally
     * @return Existing image in the cache or local storage or a quick response image while
     *         one is being downloaded
     */
    public Bitmap fetchImageByUserID(final Context context, final long userId, 
            final boolean forceFbLoad, final boolean emptyImageIfNotFriend,
            final FacebookFriendImageListener listener, final FacebookUser user) {
        if (forceFbLoad) {
            if (ToyboxConstants.DEBUG_MODE) {
                Log.i(LOG_TAG,
                                String.format("Clear image from cache/disk  %d", userId));
            }
            deleteFBImage(context, userId); 
            deleteFBImageFromCache(userId);
        }
        
        Bitmap img = getFBImage(context, userId);
        
        if (img != null) {
            if (ToyboxConstants.DEBUG_MODE) {
                Log.i(LOG_TAG,
                                String.format(
                                                "Retrieve image from cache/disk  %d",
                                                userId));
            }
            if (listener != null) {
                listener.onDownloadImage(userId, img);
            }
        }
        else {
            // Unlike fetchFriendImage, this downloads for any id once a user is given, without
            // checking the friend list.
            if (!emptyImageIfNotFriend && user != null) {
                if (ToyboxConstants.DEBUG_MODE) {
                    Log.i(LOG_TAG,
                                    String.format(
                                                    "Create task to fetch from server  %d",
                                                    userId));
                }

                // Submit a new task to download the image
                FacebookFetchImageCommand facebookFetchCommand = 
                    new FacebookFetchImageCommand(
                            context, ImageType.Preview, userId, listener);
                mThreadPoolExecutor.execute(facebookFetchCommand);
            }
            
            if (ToyboxConstants.DEBUG_MODE) {
                Log.i(LOG_TAG, String.format(
                                "Return default image for now %d", userId));
            }
            
            // Return the default empty image
            img = getDefaultFacebookImage(context);
        }
        
        return img;
    }
    
    /**
     * Pending downloads are dropped from the queue in both modes. Tasks already running still
     * finish and call their listeners.
     */
    public void clearCache(final Context context, final boolean shouldRemoveAll) {
        if (shouldRemoveAll) {
            mImageCache.clear();
        } else {
            mImageCache.clearPurged();
        }
        
        // Clear any pending requests in the queue
        mThreadPoolExecutor.getQueue().clear();
    }
    
    // Access the facebook image from the cache or local storage if possible
    private Bitmap getFBImage(final Context context, final long fid) {
        Bitmap img = mImageCache.get(fid);
        if (img == null) {
          img = SDUtils.checkSDForBitmap(context, fid, FB_IMAGE_LOC);
          if (img != null) {
              mImageCache.put(fid, img);
          }
        }
        return img;
    }
    
    /**
     * Saves a preview image to the image cache.
     * 
     * @param image Raw image data
     * @param fbId Facebook ID to associate the image with
     */
    private void saveFBImageToCache(final Bitmap image, final long fbId) {
        mImageCache.put(fbId, image);
    }
    
    /**
     * Deletes a preview image from the image cache.
     * 
     * @param fid Facebook ID associate with the image
     */
    private void deleteFBImageFromCache(final long fid) {
        mImageCache.remove(fid);
    }
    
    /**
     * Saves the preview image to storage.
     * 
     * @param context Current state context for use accessing resources
     * @param image Raw image data
     * @param fbId Facebook ID to associate with image
     */
    private void saveFBImage(final Context context, final Bitmap image, final long fbId) {
        SDUtils.saveBitmapToSD(context, image, fbId, FB_IMAGE_LOC);
    }

    /**
     * Deletes a preview image from storage.
     * 
     * @param fbId Facebook ID associate with the image
     * @param context Current state context for use accessing resources
     */
    private void deleteFBImage(final Context context, final long fbId) {
        SDUtils.deleteFBImageFromSD(context, fbId, FB_IMAGE_LOC);
    }

    /**
     * Retrieves the default Facebook image used when a preview image cannot be found.
     * 
     * @param context Current state context for use accessing resources
     * @return Default/blank Facebook image
     */
    private synchronized Bitmap getDefaultFacebookImage(final Context context) {
        if (mDefaultFacebookImage == null) {
            mDefaultFacebookImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.tbox_facebook_blank);
        }
        
        return mDefaultFacebookImage;
    }  
    
}
