// Stand-in for the Facebook Android SDK's Facebook class (sign-in), which cannot be had here
// (see README): no Facebook server is reached. authorize signs in at once, with no dialog, and
// gives the stand-in its keep folder, new File(activity.getFilesDir(), "facebook-standin"),
// where AsyncFacebookRunner keeps what is uploaded.
package com.facebook.android;

import java.io.File;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {

	// null until authorize has signed in
	File keepDir = null;

	public Facebook(String appId) {
	}

	/**
	 * The listener is answered before authorize returns, on the caller's thread (the UI thread,
	 * where the real sign-in dialog answers too).
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		File dir = new File(activity.getFilesDir(), "facebook-standin");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			listener.onFacebookError(new FacebookError("cannot make " + dir));
			return;
		}
		keepDir = dir;
		Bundle values = new Bundle();
		values.putString("access_token", "standin-access-token");
		listener.onComplete(values);
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
