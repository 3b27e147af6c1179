/*
 * Narrower MeshException for failures while parsing mesh animation data; each constructor hands
 * its message and cause up the chain unchanged.
 */
package com.meldelix.mobileville.mesh.exception;

/**
 * Because this extends MeshException, a handler for MeshException also catches parse failures,
 * while callers can still catch this type alone.
 */
public class MeshAnimationParseException extends MeshException {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = -8259278489882786693L;

	// ===========================================================
	// Constructors
	// ===========================================================

	public MeshAnimationParseException() {

	}

	public MeshAnimationParseException( final String pMessage ) {

		super( pMessage );
	}

	public MeshAnimationParseException( final Throwable pThrowable ) {

		super( pThrowable );
	}

	public MeshAnimationParseException( final String pMessage, final Throwable pThrowable ) {

		super( pMessage, pThrowable );
	}
}
