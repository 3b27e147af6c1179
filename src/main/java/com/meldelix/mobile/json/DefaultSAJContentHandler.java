/*
 * Assembles a JSON tree from streaming parse events. Each start event creates a container,
 * attaches it to the current parent and pushes it; each end event pops it. Keys wait on their own
 * list until the next value or container uses them. startDocument resets all state, so one handler
 * can be reused for several documents.
 */
package com.meldelix.mobile.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an org.json tree from the parser's events.
 */
public class DefaultSAJContentHandler implements SAJContentHandler {
    /**
     * Holds the open containers, innermost last; when it is empty, the next value becomes the
     * root.
     */
    private final ArrayList<Object> _stack = new ArrayList<Object>();
    private final ArrayList<String> _keys = new ArrayList<String>();
    private Object _root;

    public DefaultSAJContentHandler() {
    }

    @Override
    public void startDocument() {
        _stack.clear();
        _keys.clear();
        _root = null;
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startObject() {
        JSONObject o = new JSONObject();
        add(o);
        _stack.add(o);
    }

    @Override
    public void endObject() {
        _stack.remove(_stack.size() - 1);
    }

    @Override
    public void startArray() {
        JSONArray a = new JSONArray();
        add(a);
        _stack.add(a);
    }

    @Override
    public void endArray() {
        _stack.remove(_stack.size() - 1);
    }

    @Override
    public void key(String name) {
        _keys.add(name);
    }

    @Override
    public void value(Object value) {
        // Null becomes JSONObject.NULL because JSONObject.put with a null value removes the key
        // instead of storing it.
        add(value == null ? JSONObject.NULL : value);
    }

    private void add(Object value) {
        if (_stack.isEmpty()) {
            _root = value;
            return;
        }
        Object parent = _stack.get(_stack.size() - 1);
        if (parent instanceof JSONArray) {
            ((JSONArray) parent).put(value);
        } else {
            // Each key is used by the very next value or container start, so a key followed by an
            // object is consumed before that object's own keys arrive.
            String key = _keys.remove(_keys.size() - 1);
            try {
                ((JSONObject) parent).put(key, value);
            } catch (JSONException e) {
                // JSONObject.put rejects, for example, NaN or infinite numbers. The checked
                // exception is rethrown unchecked, so it propagates out of the event method.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The document's top-level value. */
    public Object getRoot() {
        return _root;
    }

    /** The document when it is an object, else null. */
    public JSONObject getJSONObject() {
        return (_root instanceof JSONObject) ? (JSONObject) _root : null;
    }
}
