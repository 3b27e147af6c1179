/*
 * Shows a frameless dialog fragment holding a WebView that loads a survey URL with JavaScript
 * enabled. The URL comes from the constructor. It is saved in the instance-state bundle under
 * "url" and read back in onCreateView when the fragment is re-created. The dialog closes either
 * from the cancel button or when the page navigates to the close URL, which SurveyWebViewClient
 * intercepts. Each dismissal then reports through the inherited _controller when it is set.
 */
package com.meldelix.zooville.ui.surveys;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;

import org.andengine.R;

public class SurveyDialog extends ZDialogFragment
{	
	public final static String SURVEY_DIALOG_TAG = SurveyDialog.class.getSimpleName();
	private final static String CLOSE_URL = "http://close";
	private String _url;
	
	/**
	 * Needed so the framework can re-create the fragment; _url is then null until onCreateView
	 * restores it from the saved bundle.
	 */
	public SurveyDialog() {}

	public SurveyDialog(String url)
	{
		super();
		_url = url;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putString("url", _url);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// restore the url after re-creation
		if (savedInstanceState != null)
		{
			_url = savedInstanceState.getString("url");
		}
		
		// inflate the custom view
		View view = inflater.inflate(R.layout.survey_dialog_layout, container, false);
		
		// webview showing the survey
		WebView webview = (WebView)view.findViewById(R.id.content_webview);
		webview.setWebViewClient(new SurveyWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(_url);
		
		// cancellation button
		ImageButton cancelButton = (ImageButton)view.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new ShieldedOnClickListener(){

			@Override
			public void onClickImpl(View v)
			{
				dismiss();
			}
			
		});
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// make sure there are no sounds playing out of this dialog
		setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
	}

	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);

		if (_controller != null)
		{
		    // Reached for both the cancel button and the close URL, since both go through
		    // dismiss().
		    _controller.count("nps", "action", "dismissed", null, null, null, "1");
		}
	}
	
	/**
	 * A simple little WebViewClient that intercepts requests to the close URL
	 * (with an optional trailing slash) and dismisses the dialog.
	 * 
	 */
	private class SurveyWebViewClient extends WebViewClient
	{	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returns false for the close URL after dismissing; any other URL is loaded by this
			// code into the same WebView and true is returned.
			boolean loadUrl = true;

			if (url != null && url.matches(CLOSE_URL + '/' + '?'))
			{
				dismiss();
				loadUrl = false;
			}
			else
			{
				view.loadUrl(url);
			}
			
			return loadUrl;
		}
	}
}
