/*
 * Runs Android's JsonReader over one top-level JSON value and replays it as SAJContentHandler
 * calls between startDocument and endDocument. readValue walks the value recursively and brackets
 * each container with start and end events, and parseNumber turns numbers into Long or Double.
 * Errors that mean bad input are rethrown as SAJParserException, and other I/O errors pass through
 * unchanged. The handler must be set before parse is called.
 */
package com.meldelix.mobile.json;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Reader;

/**
 * Streaming JSON parser: reads one JSON value from a reader and feeds its events to the content
 * handler. Syntax errors become SAJParserException; read errors stay IOException.
 */
public class SAJParser {
    private SAJContentHandler _handler;

    public SAJParser() {
    }

    public void setContentHandler(SAJContentHandler handler) {
        _handler = handler;
    }

    public SAJContentHandler getContentHandler() {
        return _handler;
    }

    /**
     * @param closeReader close the reader once the document is read (or failed)
     */
    public void parse(Reader in, boolean closeReader) throws SAJParserException, IOException {
        if (_handler == null) {
            throw new SAJParserException("no content handler");
        }
        JsonReader reader = new JsonReader(in);
        try {
            _handler.startDocument();
            readValue(reader);
            // A second top-level value or any other leftover input is rejected here, and
            // endDocument is sent only after this check passes.
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new SAJParserException("trailing data after the JSON value");
            }
            _handler.endDocument();
        } catch (IllegalStateException e) {
            throw new SAJParserException(e.getMessage(), e);
        } catch (NumberFormatException e) {
            throw new SAJParserException(e.getMessage(), e);
        } catch (IOException e) {
            // Syntax errors are matched by class name, and an EOFException means the text ended
            // inside a value; any other IOException is rethrown unchanged.
            if (e.getClass().getSimpleName().equals("MalformedJsonException") || e instanceof java.io.EOFException) {
                throw new SAJParserException(e.getMessage(), e);
            }
            throw e;
        } finally {
            if (closeReader) {
                // Close errors are swallowed so they never replace the result or the exception
                // already in flight.
                try { in.close(); } catch (Throwable t) { }
            }
        }
    }

    private void readValue(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                reader.beginObject();
                _handler.startObject();
                while (reader.hasNext()) {
                    // Each key is sent before the events of its value, so the handler pairs them
                    // by order alone.
                    _handler.key(reader.nextName());
                    readValue(reader);
                }
                reader.endObject();
                _handler.endObject();
                break;
            case BEGIN_ARRAY:
                reader.beginArray();
                _handler.startArray();
                while (reader.hasNext()) {
                    readValue(reader);
                }
                reader.endArray();
                _handler.endArray();
                break;
            case STRING:
                _handler.value(reader.nextString());
                break;
            case NUMBER:
                _handler.value(parseNumber(reader.nextString()));
                break;
            case BOOLEAN:
                _handler.value(Boolean.valueOf(reader.nextBoolean()));
                break;
            case NULL:
                reader.nextNull();
                _handler.value(null);
                break;
            default:
                throw new IllegalStateException("unexpected " + reader.peek());
        }
    }

    private static Object parseNumber(String s) {
        // The check runs on the literal text: "42" gives Long 42, "4.2" and "1e3" give Double, and
        // "99999999999999999999" overflows Long.valueOf and falls through to Double 1.0E20.
        if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
            try {
                return Long.valueOf(s);
            } catch (NumberFormatException e) {
                // too large for a long
            }
        }
        return Double.valueOf(s);
    }
}
