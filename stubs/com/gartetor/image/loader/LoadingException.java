package com.gartetor.image.loader;

/**
 * Stand-in for the framework's image loading error: why a load failed.
 */
public class LoadingException extends Exception {
	private static final long serialVersionUID = 1L;

	public LoadingException(String message, Throwable cause) {
		super(message, cause);
	}
}
