/*
 * Drives the photo and movie share screens of AppMain end to end under Robolectric. Each test
 * opens a screen with openShare or openSwitches, taps controls through UserSteps, and then checks
 * files, started intents, toasts, dialogs and stored preferences. Twitter tests run a
 * TwitterStandIn HTTP server on port 18089, which writes posted status text and images into a kept
 * folder. Facebook uploads are read back from a facebook-standin folder under the app's files dir.
 * The share activities work on other threads, so settle polls until none of their frames remain
 * before results are read, and tearDown settles again before the server stops.
 */
package com.velvavan.PhotoAvatarAU;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Button;
import android.widget.CompoundButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import twitter.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class ShareTest {

	/**
	 * Added after every shared description. Its leading space is what separates it from the typed
	 * text, so a description plus LINK gives the text, one space, then the link.
	 */
	private static final String LINK = " http://share.example/app";
	/**
	 * The share screens' current photo. Save, mail and upload results are compared with this file,
	 * byte for byte or by size.
	 */
	private static final String SNAPSHOT = Const.sdcardAppWorkDir + "/snapshot_tmp.jpg";
	/**
	 * The share screens' current movie, compared byte for byte with saved, mailed and uploaded
	 * copies.
	 */
	private static final String MOVIE = Const.sdcardAppWorkDir + "/movie_tmp.mjpeg";

	/**
	 * Gives each test fresh folders for the face JPEG and the Twitter server's kept files, removed
	 * after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set only by the Twitter tests, so tearDown must null-check it.
	 */
	private TwitterStandIn twitter;

	@After
	public void tearDown() throws Exception {
		// Settle first so no share thread is still running when the server stops or the next test
		// starts.
		settle();
		if (twitter != null) twitter.stop();
	}

	@Test
	public void sharePhotoSaveCopiesSnapshotAndConfirms() throws Exception {
		AppMain main = openShare(R.id.disp_photo_btn);
		Set<String> before = listSnapshots();
		UserSteps.tap(PartsSet.sharePhotoSaveButton);
		// Exactly one name must appear in the snapshot dir after the tap; the test fails on zero
		// or several.
		File saved = onlyNewSnapshot(before);
		assertTrue(saved.getName().endsWith(".jpg"));
		assertArrayEquals(bytes(new File(SNAPSHOT)), bytes(saved));
		// The confirmation is a managed dialog, looked up by its id on the activity.
		assertShowing(main, Const.ALERT_PHOTO_SAVED);
	}

	@Test
	public void sharePhotoMailSendsDescriptionAndSavedImage() throws Exception {
		AppMain main = openShare(R.id.disp_photo_btn);
		PartsSet.sharePhotoDescription.setText("My new face");
		UserSteps.tap(PartsSet.sharePhotoMailButton);
		// Mail goes out through startActivityForResult, so the shadow records it with its request
		// code instead of launching anything.
		ShadowActivity.IntentForResult mail = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Const.REQUEST_SEND_EMAIL, mail.requestCode);
		assertEquals(Intent.ACTION_SEND, mail.intent.getAction());
		assertEquals("My new face" + LINK, mail.intent.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = mail.intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment is a copy inside the snapshot dir, not the work file itself, yet its
		// bytes must match the work snapshot.
		assertTrue(stream.getPath().startsWith(Const.sdcardAppSnapshotDir + "/"));
		assertArrayEquals(bytes(new File(SNAPSHOT)), bytes(new File(stream.getPath())));

		// A successful mail result must leave the app on the photo share screen, with no pending
		// switch to another screen.
		Shadows.shadowOf(main).receiveResult(mail.intent, Activity.RESULT_OK, null);
		UserSteps.idle();
		assertEquals(Const.INTENT_SHARE_PHOTO, PartsSet.currIntent);
		assertEquals(Const.INTENT_SHARE_PHOTO, PartsSet.nextIntent);
	}

	@Test
	public void sharePhotoTwitterSignsInKeepsTokenAcrossRestartAndPosts() throws Exception {
		// The server keeps tokens and posts in this folder, so the same folder serves both the
		// sign-in and the later post.
		File kept = tmp.newFolder("twitter");
		// The port must match the authorize URL prefix checked in answerSignIn.
		twitter = TwitterStandIn.start(18089, kept);
		AppMain main = openSwitches(R.id.disp_photo_btn);
		answerSignIn(main, null);
		assertTrue(PartsSet.sharePhotoToggleTwitter.isChecked());
		// A successful sign-in stores both the access token and its secret in this private
		// preferences file.
		SharedPreferences tokens = main.getSharedPreferences(Const.TW_ACCESS_TOKEN_PLIST, Context.MODE_PRIVATE);
		assertNotNull(tokens.getString(Const.KEY_TW_ACCESSTOKEN, null));
		assertNotNull(tokens.getString(Const.KEY_TW_ACCESSTOKEN_SECRET, null));

		// Opening the screen again must show the toggle on without a second sign-in.
		openSwitches(R.id.disp_photo_btn);
		assertTrue(PartsSet.sharePhotoToggleTwitter.isChecked());
		UserSteps.tap(PartsSet.sharePhotoUploadButton);
		// The post runs on a background thread, so wait for it before reading the server's files.
		settle();
		String desc = PartsSet.sharePhotoDescription.getText().toString();
		String tag = main.getResources().getString(R.string.hash_tag);
		// The first post is numbered 1. Its text is the description, LINK, one space, then the
		// hash tag string resource.
		assertEquals(desc + LINK + " " + tag, read(new File(kept, "status-1.txt")));
		assertArrayEquals(bytes(new File(SNAPSHOT)), bytes(new File(kept, "status-1.jpg")));
	}

	@Test
	public void sharePhotoFacebookSignsInAndUploadsPhotoWithCaption() throws Exception {
		AppMain main = openSwitches(R.id.disp_photo_btn);
		// Facebook needs no user step here: one tap turns the toggle on.
		UserSteps.tap(PartsSet.sharePhotoToggleFacebook);
		assertTrue(PartsSet.sharePhotoToggleFacebook.isChecked());
		UserSteps.tap(PartsSet.sharePhotoUploadButton);
		// Uploads land here as numbered pairs: 1.txt holds the caption, and 1.jpg or 1.avi holds
		// the media.
		File fb = new File(main.getFilesDir(), "facebook-standin");
		assertEquals(PartsSet.sharePhotoDescription.getText() + LINK, read(new File(fb, "1.txt")));
		// Only the dimensions are compared, so the uploaded JPEG need not match the snapshot byte
		// for byte.
		Bitmap up = BitmapFactory.decodeFile(new File(fb, "1.jpg").getPath());
		Bitmap shot = BitmapFactory.decodeFile(SNAPSHOT);
		assertEquals(shot.getWidth(), up.getWidth());
		assertEquals(shot.getHeight(), up.getHeight());
		// The photo screen's toast is capitalised and the movie screen's is not.
		assertEachUploadSays("Uploading...", PartsSet.sharePhotoUploadButton);
	}

	@Test
	public void shareMovieSaveCopiesMovieAndConfirms() throws Exception {
		AppMain main = openShare(R.id.disp_movie_btn);
		Set<String> before = listSnapshots();
		UserSteps.tap(PartsSet.shareMovieSaveButton);
		File saved = onlyNewSnapshot(before);
		// The movie copy keeps the .mjpeg extension of the work file.
		assertTrue(saved.getName().endsWith(".mjpeg"));
		assertArrayEquals(bytes(new File(MOVIE)), bytes(saved));
		assertShowing(main, Const.ALERT_MOVIE_SAVED);
	}

	@Test
	public void shareMovieMailSendsDescriptionAndMovie() throws Exception {
		AppMain main = openShare(R.id.disp_movie_btn);
		PartsSet.shareMovieDescription.setText("Watch me");
		UserSteps.tap(PartsSet.shareMovieMailButton);
		ShadowActivity.IntentForResult mail = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Const.REQUEST_SEND_EMAIL, mail.requestCode);
		assertEquals(Intent.ACTION_SEND, mail.intent.getAction());
		assertEquals("Watch me" + LINK, mail.intent.getStringExtra(Intent.EXTRA_TEXT));
		// Unlike photo mail, the movie is attached straight from the work file, which must not be
		// empty.
		assertEquals(Uri.fromFile(new File(MOVIE)), mail.intent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(new File(MOVIE).length() > 0);

		Shadows.shadowOf(main).receiveResult(mail.intent, Activity.RESULT_OK, null);
		UserSteps.idle();
		assertEquals(Const.INTENT_SHARE_MOVIE, PartsSet.currIntent);
		assertEquals(Const.INTENT_SHARE_MOVIE, PartsSet.nextIntent);
	}

	@Test
	public void shareMovieFacebookSignsInAndUploadsMovieWithDescription() throws Exception {
		AppMain main = openSwitches(R.id.disp_movie_btn);
		UserSteps.tap(PartsSet.shareMovieToggleFacebook);
		assertTrue(PartsSet.shareMovieToggleFacebook.isChecked());
		UserSteps.tap(PartsSet.shareMovieUploadButton);
		File fb = new File(main.getFilesDir(), "facebook-standin");
		assertEquals(PartsSet.shareMovieDescription.getText() + LINK, read(new File(fb, "1.txt")));
		// The movie's bytes arrive unchanged but are stored under an .avi name.
		assertArrayEquals(bytes(new File(MOVIE)), bytes(new File(fb, "1.avi")));
		assertEachUploadSays("uploading...", PartsSet.shareMovieUploadButton);
	}

	@Test
	public void newAddressDialogOkWritesBackCancelKeepsOld() throws Exception {
		AppMain main = UserSteps.start();
		String[] address = { "old@x" };
		// Cancel must run first. It leaves the shared array untouched, so the second round still
		// starts from the original value; with OK first, the second round's opening check would
		// fail.
		for (int button : new int[] { R.id.newaddress_dialog_cancel, R.id.newaddress_dialog_ok }) {
			// An accepted address is written into slot 0 of the array the dialog was given.
			NewAddressDialog dialog = new NewAddressDialog(main, address);
			dialog.show();
			UserSteps.idle();
			assertEquals("old@x", dialog.newAddressText.getText().toString());
			dialog.newAddressText.setText("new@x");
			UserSteps.tap(dialog.findViewById(button));
			assertFalse(dialog.isShowing());
			assertEquals(button == R.id.newaddress_dialog_ok ? "new@x" : "old@x", address[0]);
		}
	}

	// rules

	@Test
	public void wrongTwitterPinIsRefusedAndNothingStored() throws Exception {
		twitter = TwitterStandIn.start(18089, tmp.newFolder("twitter"));
		AppMain main = openSwitches(R.id.disp_photo_btn);
		// A wrong PIN must be refused: the toggle stays off, upload stays disabled, no token is
		// stored, and reopening keeps it off.
		answerSignIn(main, "wrong");
		assertFalse(PartsSet.sharePhotoToggleTwitter.isChecked());
		assertFalse(PartsSet.sharePhotoUploadButton.isEnabled());
		SharedPreferences tokens = main.getSharedPreferences(Const.TW_ACCESS_TOKEN_PLIST, Context.MODE_PRIVATE);
		assertNull(tokens.getString(Const.KEY_TW_ACCESSTOKEN, null));

		openSwitches(R.id.disp_photo_btn);
		assertFalse(PartsSet.sharePhotoToggleTwitter.isChecked());
	}

	@Test
	public void photoSwitchesEnableUploadAndPersistAcrossRestart() throws Exception {
		// Toggle and upload button must agree at every step. Each tap flips both, and each
		// reopening must restore the last state.
		openSwitches(R.id.disp_photo_btn);
		assertSwitch(PartsSet.sharePhotoToggleFacebook, PartsSet.sharePhotoUploadButton, false);
		UserSteps.tap(PartsSet.sharePhotoToggleFacebook);
		assertSwitch(PartsSet.sharePhotoToggleFacebook, PartsSet.sharePhotoUploadButton, true);
		openSwitches(R.id.disp_photo_btn);
		assertSwitch(PartsSet.sharePhotoToggleFacebook, PartsSet.sharePhotoUploadButton, true);
		UserSteps.tap(PartsSet.sharePhotoToggleFacebook);
		assertSwitch(PartsSet.sharePhotoToggleFacebook, PartsSet.sharePhotoUploadButton, false);
		openSwitches(R.id.disp_photo_btn);
		assertSwitch(PartsSet.sharePhotoToggleFacebook, PartsSet.sharePhotoUploadButton, false);
	}

	@Test
	public void movieSwitchesEnableUploadAndPersistAcrossRestart() throws Exception {
		openSwitches(R.id.disp_movie_btn);
		assertSwitch(PartsSet.shareMovieToggleFacebook, PartsSet.shareMovieUploadButton, false);
		UserSteps.tap(PartsSet.shareMovieToggleFacebook);
		assertSwitch(PartsSet.shareMovieToggleFacebook, PartsSet.shareMovieUploadButton, true);
		openSwitches(R.id.disp_movie_btn);
		assertSwitch(PartsSet.shareMovieToggleFacebook, PartsSet.shareMovieUploadButton, true);
		UserSteps.tap(PartsSet.shareMovieToggleFacebook);
		assertSwitch(PartsSet.shareMovieToggleFacebook, PartsSet.shareMovieUploadButton, false);
		openSwitches(R.id.disp_movie_btn);
		assertSwitch(PartsSet.shareMovieToggleFacebook, PartsSet.shareMovieUploadButton, false);
	}

	// helpers

	private static void assertEachUploadSays(String message, Button upload) throws Exception {
		// The first upload has already shown a toast, so check its text. A second tap must then
		// add exactly one more toast with the same text.
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		int shown = ShadowToast.shownToastCount();
		UserSteps.tap(upload);
		settle();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** Starts AppMain, makes a face from a picked JPEG and taps the avatar screen's Photo or Movie button. */
	private AppMain openShare(int dispButton) throws Exception {
		// Face index 0 is made from the JPEG that facePhoto draws.
		AppMain main = UserSteps.startWithFace(0, facePhoto());
		UserSteps.tap(main.findViewById(dispButton));
		return main;
	}

	/** openShare, then the Share button that slides in the switch panel; waits for the Twitter check. */
	private AppMain openSwitches(int dispButton) throws Exception {
		AppMain main = openShare(dispButton);
		// The photo and movie screens each have their own Share button; settle then waits for the
		// Twitter check that runs in the background.
		UserSteps.tap(dispButton == R.id.disp_photo_btn ? PartsSet.sharePhotoShareButton : PartsSet.shareMovieShareButton);
		settle();
		return main;
	}

	/** Taps the Twitter toggle, reads the PIN from the sign-in page and types it (or a wrong one) back. */
	private void answerSignIn(AppMain main, String wrong) throws Exception {
		UserSteps.tap(PartsSet.sharePhotoToggleTwitter);
		// The sign-in page is opened for result, with the request code used later to route the PIN
		// back.
		ShadowActivity.IntentForResult web = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Const.REQUEST_TWITTER_AUTH, web.requestCode);
		assertEquals(TwitterWebviewAct.class.getName(), web.intent.getComponent().getClassName());
		String url = web.intent.getStringExtra("URL");
		// The URL is passed as the failure message so a wrong address shows in the report.
		assertTrue(url, url.startsWith("http://127.0.0.1:18089/oauth/authorize"));
		String page;
		// Fetches the authorize page from the running server to learn the PIN it expects.
		try (InputStream is = new URL(url).openStream()) {
			page = new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The PIN is the run of digits inside the element whose id is oauth_pin.
		Matcher m = Pattern.compile("id=\"oauth_pin\">([0-9]+)<").matcher(page);
		assertTrue(page, m.find());
		// A wrong PIN keeps the length and changes only the first digit, to 1 if it was 9 and to 9
		// otherwise. For example, 4711 becomes 9711 and 9123 becomes 1123, so it never equals the
		// real PIN.
		String pin = wrong == null ? m.group(1) : (m.group(1).startsWith("9") ? "1" : "9") + m.group(1).substring(1);
		// The PIN returns as the "pincode" extra, as the web activity would hand it back.
		Shadows.shadowOf(main).receiveResult(web.intent, Activity.RESULT_OK, new Intent().putExtra("pincode", pin));
		settle();
	}

	/** Runs the main looper until no thread of the share screens is working (at most 10 s). */
	private static void settle() throws InterruptedException {
		// 500 rounds with a 20 ms sleep give the 10 s limit. Idling the looper each round lets UI
		// work posted by the threads run.
		for (int i = 0; i < 500; i++) {
			UserSteps.idle();
			if (!shareThreadAlive()) {
				// One more idle runs anything the last thread posted just before it ended.
				UserSteps.idle();
				return;
			}
			Thread.sleep(20);
		}
		fail("the share screen's background work did not end in 10 s");
	}

	private static boolean shareThreadAlive() {
		// Checks every live thread except the test thread itself.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread()) continue;
			// a thread just started has not entered its Runnable yet
			if (e.getValue().length == 0 && e.getKey().getName().startsWith("Thread-")) return true;
			for (StackTraceElement s : e.getValue()) {
				// The prefix match also catches nested and anonymous classes, such as
				// SharePhotoAct$1.
				if (s.getClassName().startsWith(SharePhotoAct.class.getName())
						|| s.getClassName().startsWith(ShareMovieAct.class.getName())) return true;
			}
		}
		return false;
	}

	private File facePhoto() throws Exception {
		// Draws a 240 by 320 skin-toned picture with a disc at 120,150 of radius 60; a default
		// Paint fills it in opaque black.
		Bitmap bmp = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.rgb(230, 190, 160));
		c.drawCircle(120, 150, 60, new android.graphics.Paint());
		File f = tmp.newFile();
		try (FileOutputStream os = new FileOutputStream(f)) {
			// Quality 90 JPEG, written into a temporary file that the rule removes.
			assertTrue(bmp.compress(Bitmap.CompressFormat.JPEG, 90, os));
		}
		return f;
	}

	private static void assertShowing(AppMain main, int dialogId) {
		// Returns null when the activity never created that dialog, which the assert reports with
		// the id.
		Dialog d = Shadows.shadowOf(main).getDialogById(dialogId);
		assertNotNull("dialog " + dialogId, d);
		assertTrue(d.isShowing());
	}

	private static void assertSwitch(CompoundButton toggle, Button upload, boolean on) {
		assertEquals(on, toggle.isChecked());
		assertEquals(on, upload.isEnabled());
	}

	private static Set<String> listSnapshots() {
		// File.list returns null when the dir does not exist, which counts here as an empty set.
		String[] names = new File(Const.sdcardAppSnapshotDir).list();
		return new HashSet<String>(Arrays.asList(names == null ? new String[0] : names));
	}

	private static File onlyNewSnapshot(Set<String> before) {
		Set<String> now = listSnapshots();
		// The set difference leaves only the names added since before was taken.
		now.removeAll(before);
		assertEquals(now.toString(), 1, now.size());
		return new File(Const.sdcardAppSnapshotDir, now.iterator().next());
	}

	private static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	private static String read(File f) throws Exception {
		return new String(bytes(f), StandardCharsets.UTF_8);
	}
}
