/*
 * Base for lazily rendered text values; toString delegates to getText, so substitute() inserts the
 * rendered text.
 */
package com.meldelix.mobile.localization;

/**
 * A piece of localized text handed to translate() as a value; it is substituted by its text.
 */
public abstract class ZMLocalizationToken {
    public abstract String getText();

    @Override
    public String toString() {
        return getText();
    }
}
