// Stand-in for the AndEngine 2D engine (org.andengine.util.*): stream reading, copying and quiet closing.
package org.andengine.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class StreamUtils {
	public static final int IO_BUFFER_SIZE = 8 * 1024;
	private static final int END_OF_STREAM = -1;

	public static final String readFully(final InputStream pInputStream) throws IOException { return streamToString(pInputStream); }
	public static final String streamToString(final InputStream pInputStream) throws IOException {
		return new String(streamToBytes(pInputStream), Charset.forName("UTF-8"));
	}

	public static final byte[] streamToBytes(final InputStream pInputStream) throws IOException { return streamToBytes(pInputStream, END_OF_STREAM); }
	/** Reads up to pReadLimit bytes (-1: to the end of the stream). */
	public static final byte[] streamToBytes(final InputStream pInputStream, final int pReadLimit) throws IOException {
		if(pInputStream == null) { throw new IOException("InputStream is null!"); }
		final ByteArrayOutputStream os = new ByteArrayOutputStream((pReadLimit == END_OF_STREAM) ? IO_BUFFER_SIZE : pReadLimit);
		copy(pInputStream, os, pReadLimit);
		return os.toByteArray();
	}

	public static final void copy(final InputStream pInputStream, final OutputStream pOutputStream) throws IOException { copy(pInputStream, pOutputStream, END_OF_STREAM); }
	public static final void copy(final InputStream pInputStream, final OutputStream pOutputStream, final long pByteLimit) throws IOException {
		final byte[] buf = new byte[IO_BUFFER_SIZE];
		long left = pByteLimit;
		int read;
		while(left != 0 && (read = pInputStream.read(buf, 0, (left < 0) ? buf.length : (int) Math.min(buf.length, left))) != END_OF_STREAM) {
			pOutputStream.write(buf, 0, read);
			if(left > 0) { left -= read; }
		}
		pOutputStream.flush();
	}

	public static final boolean copyAndClose(final InputStream pInputStream, final OutputStream pOutputStream) {
		try {
			copy(pInputStream, pOutputStream);
			return true;
		} catch (final IOException e) {
			return false;
		} finally {
			close(pInputStream);
			close(pOutputStream);
		}
	}

	/** Closes, ignoring null and errors. */
	public static final void close(final Closeable pCloseable) {
		if(pCloseable != null) {
			try { pCloseable.close(); } catch (final IOException e) { /* ignored */ }
		}
	}

	public static final void flushCloseStream(final OutputStream pOutputStream) {
		if(pOutputStream != null) {
			try { pOutputStream.flush(); } catch (final IOException e) { /* ignored */ }
			close(pOutputStream);
		}
	}
}
