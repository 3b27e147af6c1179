/*
 * Holds one neighbor's profile, parsed from a single server JSON entry, and fetches that
 * neighbor's picture. The constructor fixes the social type from facebookId and the transaction
 * key, and the manager may later change it with setType. An image request stores its listener. It
 * then either reports a null bitmap at once, when there is no URL, or starts an async download.
 * When that download completes, the bytes are decoded and handed to the same stored listener.
 */
package com.meldelix.mobileville.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldelix.mobile.assets.DownloadAssetCommand;
import com.meldelix.mobile.assets.DownloadDelegate;
import com.meldelix.mobile.assets.DownloadStatus;
import com.meldelix.toybox.utils.RemoteServiceAsyncTask;

import org.json.JSONObject;

public class VilleSocialNeighbor implements DownloadDelegate {
	private static final String TAG = VilleSocialNeighbor.class.getSimpleName();

	private static final String ASSET_FOLDER = "neighborAssets/";

	private Context _context;
	private long _zid;
	private long _originalZid;
	private long _fbId;
	private VilleSocialManager.SocialType _type;
	private String _zooName;
	private boolean _isMale;
	private String _picUrl;
	private String _picBigUrl;
	private boolean _isPlaying;
	private int _level;
	private boolean _recentlyVisited;
	private boolean _isRecommended;
	private boolean _isMock;
	
	private VilleSocialImageLoadListener _imageLoadListener;

	/**
	 * The manager's parser passes both ids as nonzero values, copying one into the other when the
	 * entry lacked it.
	 */
	public VilleSocialNeighbor(Context context, long originalZid, long zid, JSONObject neighbourData, String transactionKey) {
        _fbId = 0;

		_context = context;
		_originalZid= originalZid;
		_zid = zid;

		// With no data, type is UNKNOWN and every profile field keeps its default: null strings,
		// level 0, false flags.
		if (neighbourData == null) {
			_type = VilleSocialManager.SocialType.UNKNOWN;
		} else { 
			_fbId = neighbourData.optLong("facebookId", 0);
			// Without a facebookId, the key decides the type. For example, an "invitedFBUsers"
			// entry still becomes FACEBOOK, while a "neighbors" entry becomes ZOOCODE.
			if (_fbId == 0) {
				if("recommendedCommunityMembers".equals(transactionKey))
					_type = VilleSocialManager.SocialType.COMMUNITY;
				else if ("invitedFBUsers".equals(transactionKey))
					_type = VilleSocialManager.SocialType.FACEBOOK;
				else 
					_type = VilleSocialManager.SocialType.ZOOCODE;
			} else {
				_type = VilleSocialManager.SocialType.FACEBOOK;
			}

			// Name falls back to "first_name", then to "Anonymous".
			_zooName = neighbourData.optString("name", neighbourData.optString("first_name", "Anonymous"));
			_picUrl = neighbourData.optString("pic", "");
			_picBigUrl = neighbourData.optString("pic_big", "");
			_level = neighbourData.optInt("level", -1);
			_recentlyVisited = neighbourData.optBoolean("recently_visited", false);
			_isRecommended = neighbourData.optBoolean("recommended", false);
			_isMale = neighbourData.optString("sex", "").equals("M");
			// Non-Facebook neighbors always count as playing; Facebook ones do only when
			// "alreadyPlaying" is the string "true".
			_isPlaying = (_type != VilleSocialManager.SocialType.FACEBOOK) || neighbourData.optString("alreadyPlaying", "").equals("true");
			_isMock = neighbourData.optBoolean("isMock", false);
		}
	}

	
	public long getZid() { return(_zid); }
	public long getOriginalZid() { return(_originalZid); }

	public long getFacebookId() { return(_fbId); }

	public VilleSocialManager.SocialType getType() { return(_type); }
	public void setType(VilleSocialManager.SocialType socialType) { _type = socialType; }
	
	public String getZooName() { return(_zooName); }
	public boolean isMale() { return(_isMale); }

	public boolean isPlaying() { return(_isPlaying); }
	public int getLevel() { return(_level); }
	
	public String getPicSmallUrl() { return(_picUrl); }
	
	public boolean isRecommended() { return(_isRecommended); }
	public boolean didVisitRecently() { return(_recentlyVisited); }
	
	public boolean isMockUser() { return(_isMock); }
	
	
	/**
	 * Cache path keyed by zid: zid 42 gives "neighborAssets/sm/42.jpg", and the large variant uses
	 * "lg/".
	 */
	public String getSmallImageFileName() {
		return ASSET_FOLDER + "sm/" + _zid + ".jpg";
	}
	
	public String getLargeImageFileName() {
		return ASSET_FOLDER + "lg/" + _zid + ".jpg";
	}
	

	public void requestDownloadSmallImage(VilleSocialImageLoadListener imageLoadListener) {
		requestImageDownload(getSmallImageFileName(), _picUrl, imageLoadListener);
		}	

	public void requestDownloadLargeImage(VilleSocialImageLoadListener imageLoadListener){
		requestImageDownload(getLargeImageFileName(), _picBigUrl, imageLoadListener);
		}	

	
	private void requestImageDownload(String fileName, String url, VilleSocialImageLoadListener imageLoadListener){
		// Only one listener is kept, so a later request replaces the earlier one. Both sizes
		// report through onDownloadSmallImage.
		_imageLoadListener = imageLoadListener ;
		// A null or empty URL gives the listener a null bitmap immediately, with no download.
		if (_imageLoadListener != null && (url == null || url.length() == 0))
			_imageLoadListener.onDownloadSmallImage(_zid, null);
		else
			(new RemoteServiceAsyncTask(_context, new DownloadAssetCommand(_context, Long.toString(getZid()), url, fileName, this))).execute();
	}
	@Override
	public void downloadCompleted(String id, Object content,
			DownloadStatus status) {
		if (_imageLoadListener != null){
			// Anything other than a byte array, or bytes BitmapFactory cannot decode, reaches the
			// listener as null.
			if (content != null && (content instanceof byte[])) {
				Bitmap bitMap;
				byte[] contentBytes = (byte[]) content;
				bitMap= BitmapFactory.decodeByteArray(contentBytes, 0, contentBytes.length);		
				_imageLoadListener.onDownloadSmallImage(_zid, bitMap);
			} else {
				_imageLoadListener.onDownloadSmallImage(_zid, null);
			}
		}
	}
}
