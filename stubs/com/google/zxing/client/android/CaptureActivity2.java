package com.google.zxing.client.android;

import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.ui.StubScreen;

/**
 * Stand-in for the barcode camera scanner: shows its title and what it was given.
 */
public class CaptureActivity2 extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StubScreen.show(this, "扫一扫");
	}
}
