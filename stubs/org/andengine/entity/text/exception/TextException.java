// Stand-in for the AndEngine 2D engine (org.andengine.*): a text entity error (unchecked).
package org.andengine.entity.text.exception;

import org.andengine.util.exception.AndEngineRuntimeException;

public class TextException extends AndEngineRuntimeException {
	private static final long serialVersionUID = 3153741917393853394L;

	public TextException() { super(); }
	public TextException(final String pMessage) { super(pMessage); }
}
