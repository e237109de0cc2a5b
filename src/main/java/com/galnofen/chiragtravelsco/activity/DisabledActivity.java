/*
 * Shows a notice while the service has the application switched off, and offers nothing else.
 */
package com.galnofen.chiragtravelsco.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.booking.SessionStore;

/**
 * Shown while the service has switched the application off (a "0" in the enable flags). It offers
 * nothing to go on with: the text is the uploading message of the last version check, or a plain
 * notice, and back closes the whole task.
 */
public class DisabledActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disabled);

		String message = new SessionStore(this).getUploadingMessage();
		// A blank or whitespace-only message leaves the layout's own text in place.
		if (message.trim().length() > 0)
			((TextView) findViewById(R.id.tv_disabledMessage)).setText(message);
	}

	@Override
	public void onBackPressed() {
		// finishAffinity also finishes the activities under this one that share its affinity, not
		// only this screen.
		finishAffinity();
	}
}
