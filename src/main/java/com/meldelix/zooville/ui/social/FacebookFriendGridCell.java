/*
 * A grid cell view for one Facebook friend, with two bottom modes and an "invited" overlay that
 * can replace both. init inflates the cell layout into this view and keeps references to its
 * parts. setCheckLayoutVisible switches between the post-button mode and the invite-checkbox mode,
 * showOverlay hides both modes behind the overlay, and _inviteOverlayShown records which case is
 * active. Images are set through loadFriendImage, through updateImage, or by the asynchronous
 * onDownloadImage callback. The callback and updateImage both post their bitmap to the view's UI
 * thread.
 */
package com.meldelix.zooville.ui.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.views.TTFTextView;

import org.andengine.R;

public class FacebookFriendGridCell extends AbstractFriendGridCell {

    protected TextView _friendName;
    protected TextView _postButton;
    protected ImageView _checkbox;
    protected ImageView _uncheckedImageView;
    protected ImageView _facebookImageView;
    protected TTFTextView _invitedOverlay;
    protected ViewGroup _inviteBottomLayout;
    protected ViewGroup _postBottomLayout;
    protected ImageView _friendImage;
    protected boolean _inviteOverlayShown;
    /**
     * This flag is public and starts true. The post selector clears it, and nothing in this class
     * reads it.
     */
    public boolean _shouldUseCheckLayout = true;

    public FacebookFriendGridCell(Context context, ZooVilleFacebookManager facebookManager) {
        super(context, facebookManager);
        init(context, facebookManager);
    }

    protected void init(Context context, ZooVilleFacebookManager facebookManager) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to the cell, and
        // the findViewById calls below depend on that.
        inflater.inflate(R.layout.facebook_friend_grid_cell_layout, this);

        setSoundEffectsEnabled(false);

        // Cache references to sub-views
        _friendImage = (ImageView)findViewById(R.id.friend_image);
        _friendName = (TextView)findViewById(R.id.friend_name);
        _postButton = (TextView)findViewById(R.id.post_button);
        _checkbox = (ImageView)findViewById(R.id.invite_checkbox);
        _facebookImageView = (ImageView)findViewById(R.id.facebook_icon);
        _inviteBottomLayout = (ViewGroup)findViewById(R.id.invite_friend_bottom_layout);
        _uncheckedImageView = (ImageView)findViewById(R.id.invite_empty_checkbox);
        _postBottomLayout = (ViewGroup)findViewById(R.id.post_friend_bottom_layout);
        _invitedOverlay = (TTFTextView) findViewById(R.id.invited_text_overlay);
        _inviteOverlayShown = false;
    }

    public void localize(ZMLocalization lm){
        _postButton.setText(lm.translate("Main", "PostButton_android"));
    }

    // Load friend image into cell
    public void loadFriendImage(VilleSocialNeighbor thisFriend, Bitmap defaultMockUserBitmap, Bitmap defaultCommunityBitmap, boolean localOnly) {
        _neighbor = thisFriend;
        // The neighbor is recorded before the image is requested. localOnly and both fallback
        // bitmaps are passed to getRefreshedImage unchanged.
        _friendImage.setImageBitmap(getRefreshedImage(defaultMockUserBitmap, defaultCommunityBitmap, localOnly));
    }

    public String getFriendName() {
        return _friendName.getText().toString();
    }

    public void setFriendName(CharSequence friendName) {
        _friendName.setText(friendName);
    }

    public void setActionText(CharSequence actionText) {
        _postButton.setText(actionText);
    }

    /**
     * Passing true shows the invite checkbox area and removes the post area and button. Passing
     * false does the reverse. Both cases hide the overlay and clear its flag.
     */
    public void setCheckLayoutVisible(boolean visible) {
        _postBottomLayout.setVisibility(visible?View.GONE:View.VISIBLE);
        _postButton.setVisibility(visible?View.GONE:View.VISIBLE);
        _inviteBottomLayout.setVisibility(visible?View.VISIBLE:View.GONE);
        _invitedOverlay.setVisibility(View.GONE);
        _inviteOverlayShown = false;
    }

    /**
     * All three bottom parts become GONE, so only the "invited" text remains until
     * setCheckLayoutVisible is called again.
     */
    public void showOverlay() {
        _postBottomLayout.setVisibility(View.GONE);
        _postButton.setVisibility(View.GONE);
        _inviteBottomLayout.setVisibility(View.GONE);
        _invitedOverlay.setVisibility(View.VISIBLE);
        _inviteOverlayShown = true;
    }

    /**
     * The checked and unchecked images swap between VISIBLE and INVISIBLE, not GONE, so the box
     * keeps its space in the layout.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            _checkbox.setVisibility(View.VISIBLE);
            _uncheckedImageView.setVisibility(View.INVISIBLE);
        } else {
            _checkbox.setVisibility(View.INVISIBLE);
            _uncheckedImageView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isInviteOverlayShown() {
        return _inviteOverlayShown;
    }

    /**
     * These spinner and level hooks do nothing in this cell.
     */
    protected void showUpdateSpinner() {
    }

    protected void hideUpdateSpinner() {
    }

    public void hideLevel() {
    }

    // Helpers for loading FB images
    @Override
    public void onDownloadImage(long facebookId, Bitmap bmp) {
        Log.d(getClass().getSimpleName(), "onDownloadImage called");
        // A bitmap whose id differs from this cell's current _facebookId is dropped. post hands a
        // matching bitmap to the UI thread, because the callback may arrive on another thread.
        if (_facebookId == facebookId) {
            final Bitmap image = bmp;
            post(new Runnable() {
                @Override
                public void run() {
                    _friendImage.setImageBitmap(image);
                }
            });
        }
    }

    @Override
    public void onDownloadImageError(long facebookId) {
        Log.d(getClass().getSimpleName(), "onDownloadImageError called");
        // Just skip updating the image since an error occurred
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float pixelDensity = getContext().getResources().getDisplayMetrics().density;
        // Logs the size in dp, so w = 201 at density 2.0 gives (201 - 0.5) / 2 = 100.25.
        Log.d("FBFriendGridCell", "Width: " + (w - 0.5f)/pixelDensity
                + " Height: " + (h - 0.5f)/pixelDensity);
    }

    @Override
    protected void updateImage(final Bitmap image) {
        // Unlike onDownloadImage, this applies the bitmap with no id check.
        post(new Runnable() {
            @Override
            public void run() {
                _friendImage.setImageBitmap(image);
            }

        });
    }

}
