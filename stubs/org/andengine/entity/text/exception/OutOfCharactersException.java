// Stand-in for the AndEngine 2D engine (org.andengine.*): the text is longer than the Text's character capacity.
package org.andengine.entity.text.exception;

public class OutOfCharactersException extends TextException {
	private static final long serialVersionUID = 3076821980884912905L;

	public OutOfCharactersException() { super(); }
	public OutOfCharactersException(final String pMessage) { super(pMessage); }
}
