/*
 * Base unchecked exception for mesh errors; its four constructors pass message and cause straight
 * to RuntimeException.
 */
package com.meldelix.mobileville.mesh.exception;

/**
 * Extending RuntimeException lets methods throw this without declaring it, and callers are not
 * forced to catch it.
 */
public class MeshException extends RuntimeException {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 5972882907534292584L;

	// ===========================================================
	// Constructors
	// ===========================================================

	public MeshException() {

	}

	public MeshException( final String pMessage ) {

		super( pMessage );
	}

	public MeshException( final Throwable pThrowable ) {

		super( pThrowable );
	}

	public MeshException( final String pMessage, final Throwable pThrowable ) {

		super( pMessage, pThrowable );
	}
}
