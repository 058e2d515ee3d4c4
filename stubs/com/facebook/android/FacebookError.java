// Stand-in for the Facebook Android SDK's FacebookError, which cannot be had here (see README).
// The Facebook stand-in reports with it a call it cannot serve or one made before sign-in.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
