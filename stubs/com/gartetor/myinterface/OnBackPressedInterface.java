package com.gartetor.myinterface;

/**
 * Stand-in for the framework's back-key hook: answers true when it handled the back key.
 */
public interface OnBackPressedInterface {
	boolean onBackPressed();
}
