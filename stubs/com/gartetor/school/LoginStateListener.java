package com.gartetor.school;

/**
 * Stand-in for the framework's login state callback.
 */
public interface LoginStateListener {
	void loginStart(int accountType);

	void loginFinish(int accountType);

	void updateUI(int accountType);

	void loginError(int accountType, String msg);

	void onCompeleteInfoDialogDismiss(int accountType);
}
