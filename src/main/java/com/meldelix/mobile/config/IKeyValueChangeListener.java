package com.meldelix.mobile.config;

/**
 * Told when a stored value changes; scope names the store (e.g. BaseUserSettings.TAG).
 */
public interface IKeyValueChangeListener {
    void keyChanged(String scope, String key, Object newValue, Object oldValue);
}
