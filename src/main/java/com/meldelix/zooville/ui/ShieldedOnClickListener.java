/*
 * Click listener that runs onClickImpl for the first click and ignores later clicks until
 * reEnableClicks is called. The atomic compare-and-set lets only one of several racing clicks
 * through. disableClicks blocks clicks without any click having occurred.
 */
package com.meldelix.zooville.ui;

import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ShieldedOnClickListener implements View.OnClickListener
{
	private AtomicBoolean _enableClicks;

	public ShieldedOnClickListener()
	{
		_enableClicks = new AtomicBoolean(true);
	}

	@Override
	public void onClick(View v)
	{
		if (_enableClicks.compareAndSet(true, false) )
		{
			onClickImpl(v);
		}
	}

	public void reEnableClicks()
	{
		_enableClicks.getAndSet(true);
	}

	public void disableClicks()
	{
		_enableClicks.getAndSet(false);
	}

	public abstract void onClickImpl(View v);
}
