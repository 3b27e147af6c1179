/*
 * Single-method callback interface receiving a boolean outcome from an asynchronous check.
 */
package com.meldelix.sdk.util;

/**
 * Result of JavascriptBridgeTest.isBridgeBroken.
 */
public interface BridgeTestListener {
    void testResult(boolean isBridgeBroken);
}
