/*
 * Shows an image named by a url, which comes from code or from the image_url layout attribute. A
 * cache hit is shown at once. Otherwise a background thread reads and decodes the bitmap, caches
 * it, and posts it to the main thread. The main thread shows the bitmap only if the view still
 * wants that url. _imageUrl is the state shared between the caller and the loader: every
 * setImageUrl overwrites it, and it decides which finished load gets shown.
 */
package com.meldelix.mobile.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.meldelix.dreamzoo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView that loads its picture off the UI thread. The url is an http(s) address, an asset path
 * or a file path; loaded bitmaps are kept in a small shared cache.
 */
public class ZMAsyncImageView extends ImageView {
	private static final String TAG = ZMAsyncImageView.class.getSimpleName();
	/**
	 * Static, so every instance shares it, keyed by the url string; sizeOf is not overridden, so
	 * the 16 counts entries rather than bytes.
	 */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(16);

	/**
	 * Views may only be changed on the main thread, so loader results are posted through this
	 * handler.
	 */
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	private String _imageUrl;

	public ZMAsyncImageView(Context context) {
		super(context);
	}

	public ZMAsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZMAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZMAsyncImageView);
			String url = a.getString(R.styleable.ZMAsyncImageView_image_url);
			a.recycle();
			if (url != null) {
				setImageUrl(url);
			}
		}
	}

	public String getImageUrl() {
		return _imageUrl;
	}

	/**
	 * Starts loading the image; a later call wins over an earlier one still loading. Null or empty
	 * clears the image.
	 */
	public void setImageUrl(final String url) {
		// Stored before any early return, so a load still running for an older url finds a
		// mismatch and is not shown.
		_imageUrl = url;
		if (url == null || url.length() == 0) {
			setImageDrawable(null);
			return;
		}
		Bitmap cached = sCache.get(url);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		// The loader only needs assets, so it takes the application context rather than the view's
		// context.
		final Context appContext = getContext().getApplicationContext();
		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(appContext, url);
				// Failed loads are not cached, so a later call with the same url tries again.
				if (bitmap != null) {
					sCache.put(url, bitmap);
				}
				_mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only the latest request is shown.
						if (url.equals(_imageUrl) && bitmap != null) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}, TAG);
		// A daemon thread does not keep the process alive while a slow download is pending.
		loader.setDaemon(true);
		loader.start();
	}

	/**
	 * Picks the source by this order: an http or https prefix, then an existing file, and an asset
	 * path for everything else. Any exception is logged and gives null. A stream that
	 * BitmapFactory cannot decode also gives null.
	 */
	private static Bitmap load(Context context, String url) {
		InputStream in = null;
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// 15 seconds for the connect and 15 for each read, so a stalled server cannot hold
				// the thread indefinitely.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				in = connection.getInputStream();
			} else if (new File(url).isFile()) {
				in = new FileInputStream(url);
			} else {
				in = context.getAssets().open(url);
			}
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.w(TAG, "could not load image " + url + ": " + e);
			return null;
		} finally {
			// The stream is closed on every path; errors from close are dropped, so they never
			// replace the result.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}
}
