/*
 * Callback contract for a streaming JSON reader: events arrive strictly nested, with each object
 * member given as key() followed by its value's events, and scalars passed through value().
 */
package com.meldelix.mobile.json;

/**
 * Receives the events of a SAJParser in document order ("Simple API for JSON", like SAX).
 * Values are String, Long, Double, Boolean or null.
 */
public interface SAJContentHandler {
    void startDocument();

    void endDocument();

    void startObject();

    void endObject();

    void startArray();

    void endArray();

    /** The name of the next member of the current object. */
    void key(String name);

    void value(Object value);
}
