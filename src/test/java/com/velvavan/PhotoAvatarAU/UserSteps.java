package com.velvavan.PhotoAvatarAU;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What a user does in the tests: start the app as Android would, touch a view, answer a dialog.
 */
final class UserSteps {

	private UserSteps() {
	}

	static AppMain start() {
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		idle();
		return main;
	}

	// start -> avatar choice -> photo library, the pick answered with the JPEG as Android would;
	// ends on the avatar screen of the new face
	static AppMain startWithFace(int avatar, File jpeg) {
		AppMain main = start();
		tap(PartsSet.startStartButton);
		tap(((ViewGroup) PartsSet.nariSelListContent.getChildAt(avatar)).getChildAt(0));
		tap(PartsSet.imageInputSelectLibrary);
		ShadowActivity sa = Shadows.shadowOf(main);
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		idle();
		assertEquals(Const.INTENT_DISP, PartsSet.currIntent);
		return main;
	}

	// The screens act on ACTION_UP in their touch listeners, as a finger lifted on the view.
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		idle();
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	// which: AlertDialog.BUTTON_POSITIVE / BUTTON_NEGATIVE / BUTTON_NEUTRAL
	static void answer(int which) {
		dialog().getButton(which).performClick();
		idle();
	}
}
