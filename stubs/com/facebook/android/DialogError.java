// Stand-in for the Facebook Android SDK's DialogError (the sign-in dialog's error), which cannot
// be had here (see README). Only the type is used: the callers take it in
// Facebook.DialogListener.onError and print it. The stand-in never raises it.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
