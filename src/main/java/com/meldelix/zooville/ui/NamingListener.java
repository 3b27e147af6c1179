/*
 * Receives each newly generated full name and whether a rate limit was hit.
 */
package com.meldelix.zooville.ui;

public interface NamingListener
{
	void onNewNameGenerated(String newFullName, boolean hasHitRateLimit);
}
