/*
 * Holds the lookup inputs for one noun and renders it on first request through
 * ZMLocalization.resolveToken, which picks the form that matches the count and tags. The result is
 * cached in _text, so the token keeps returning its first rendering even if the localization is
 * initialized again later.
 */
package com.meldelix.mobile.localization;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A noun from the string tables, chosen by count and grammatical tags ("singular", "plural",
 * "definite", ...) when it is rendered. Any argument may be null; with no localization the text
 * is the key (or "").
 */
public class ZMLocalizationObjectToken extends ZMLocalizationToken {
    private final String _package;
    private final String _key;
    private final Integer _count;
    private final Set<String> _tags;
    private final ZMLocalization _localization;
    private String _text;

    public ZMLocalizationObjectToken(String pkg, String key, Integer count, Set<String> tags, ZMLocalization localization) {
        _package = pkg;
        _key = key;
        _count = count;
        // The tags are copied, so later changes to the caller's set do not alter this token; a
        // null set becomes an empty one.
        _tags = (tags == null) ? Collections.<String>emptySet() : new LinkedHashSet<String>(tags);
        _localization = localization;
    }

    public String getPackage() {
        return _package;
    }

    public String getKey() {
        return _key;
    }

    public Integer getCount() {
        return _count;
    }

    public Set<String> getTags() {
        return Collections.unmodifiableSet(_tags);
    }

    @Override
    public String getText() {
        // Rendering happens at most once, because every later call returns the cached text.
        if (_text == null) {
            if (_localization == null || _key == null) {
                _text = (_key == null) ? "" : _key;
            } else {
                _text = _localization.resolveToken(_package, _key, _count, _tags);
            }
        }
        return _text;
    }
}
