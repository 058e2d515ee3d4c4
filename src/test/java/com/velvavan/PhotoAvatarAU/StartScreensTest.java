/*
 * Drives AppMain from its start screen through UserSteps taps. Each test checks the screen reached
 * (PartsSet.currIntent), the views PartsSet holds, dialogs, started intents and stored values.
 * Robolectric shadows record started activities and dialogs, and install uses the shadow package
 * manager to add sister apps that have a launcher activity. laterStartScreen goes to the info
 * screen and back without a restart; the tests use this path to make the start screen repeat its
 * checks for installation bonuses, the instruction dialog and the daily bonus. Face tests feed a
 * JPEG in through the camera, the library or Facebook, then finish with assertShowsFace, which
 * reads the avatar screen's log.
 */
package com.velvavan.PhotoAvatarAU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/**
 * The start screen and what it leads to: sister-app icons and bonus, info, avatar choice, photo
 * sources, gallery and the daily bonus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class StartScreensTest {

	/**
	 * Package name of one sister app, used for its icon and its bonus checks.
	 */
	private static final String ZB = Const.GP_APP_PACKAGE_ZOMBIEBOOTH;

	@Test
	public void startsOnStartScreenWithInstructionOnlyOnFirstRun() {
		AppMain main = UserSteps.start();
		assertEquals(Const.INTENT_START, PartsSet.currIntent);
		assertSame(main.findViewById(R.id.start_start_btn), PartsSet.startStartButton);
		assertSame(main.findViewById(R.id.start_info_btn), PartsSet.startInfoBtn);
		assertSame(main.findViewById(R.id.start_gallery_icon), PartsSet.startGalleryIcon);
		assertSame(main.findViewById(R.id.start_icon_zb), PartsSet.startIconZB);
		// The first start shows the instruction dialog, and a positive answer dismisses it.
		assertTrue(showing(main, Const.ALERT_INSTRUCTION_VIRUS));
		UserSteps.answer(AlertDialog.BUTTON_POSITIVE);

		// Coming back through info must not show it again, and a fresh start must not even create
		// it.
		laterStartScreen();
		assertEquals(Const.INTENT_START, PartsSet.currIntent);
		assertFalse(showing(main, Const.ALERT_INSTRUCTION_VIRUS));
		assertNull(shadowOf(UserSteps.start()).getDialogById(Const.ALERT_INSTRUCTION_VIRUS));
	}

	@Test
	public void sisterAppIconsOpenMarketThenLaunchInstalledApp() {
		AppMain main = UserSteps.start();
		UserSteps.tap(PartsSet.startIconZB);
		// Not yet installed: the icon opens the market details page for the package.
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=" + ZB), market.getData());

		// Once a launcher activity exists for the package, the same icon starts that activity
		// instead.
		ComponentName launcher = install(ZB);
		UserSteps.tap(PartsSet.startIconZB);
		assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());

		UserSteps.tap(PartsSet.startIconHB);
		// For this icon the market page is the free edition's.
		assertEquals(Uri.parse("market://details?id=" + Const.GP_APP_PACKAGE_HAUNTEDBOOTH_FREE), viewed(main));
		ComponentName free = install(Const.GP_APP_PACKAGE_HAUNTEDBOOTH_FREE);
		// This icon is tapped again only after the start screen has been re-entered.
		laterStartScreen();
		UserSteps.tap(PartsSet.startIconHB);
		assertEquals(free, shadowOf(main).getNextStartedActivity().getComponent());
	}

	@Test
	public void sisterAppInstalledGivesItsBonusOnce() {
		AppMain main = UserSteps.start();
		// Baseline coins before any sister app is installed.
		int coins = PartsSet.Coins;
		install(ZB);
		// Re-entering the start screen notices the install and adds one COINS_INC_INSTALL.
		laterStartScreen();
		assertEquals(coins + Const.COINS_INC_INSTALL, PartsSet.Coins);
		assertTrue(showing(main, Const.ALERT_INSTALLATION_BONUS_ZB));
		UserSteps.answer(AlertDialog.BUTTON_POSITIVE);

		// A second re-entry leaves coins at baseline plus one bonus and shows no dialog.
		laterStartScreen();
		assertEquals(coins + Const.COINS_INC_INSTALL, PartsSet.Coins);
		assertFalse(showing(main, Const.ALERT_INSTALLATION_BONUS_ZB));

		install(Const.GP_APP_PACKAGE_HAUNTEDBOOTH_FREE);
		laterStartScreen();
		// Each sister app pays once: baseline plus two bonuses, with only the second app's dialog
		// showing.
		assertEquals(coins + 2 * Const.COINS_INC_INSTALL, PartsSet.Coins);
		assertTrue(showing(main, Const.ALERT_INSTALLATION_BONUS_HB));
		assertFalse(showing(main, Const.ALERT_INSTALLATION_BONUS_ZB));
	}

	@Test
	public void hauntedBoothEditionsCountAsOneBonusAndCoinsSurviveRestart() {
		// Installed before the first start, so the first start itself pays the bonus on top of
		// COINS_INITIAL.
		install(Const.GP_APP_PACKAGE_HAUNTEDBOOTH);
		AppMain first = UserSteps.start();
		int coins = PartsSet.Coins;
		assertEquals(Const.COINS_INITIAL + Const.COINS_INC_INSTALL, coins);
		assertTrue(showing(first, Const.ALERT_INSTALLATION_BONUS_HB));

		// Swaps the installed edition for the two others before starting again.
		shadowOf(first.getPackageManager()).deletePackage(Const.GP_APP_PACKAGE_HAUNTEDBOOTH);
		install(Const.GP_APP_PACKAGE_HAUNTEDBOOTH_FREE);
		install(Const.GP_APP_PACKAGE_HAUNTEDBOOTH_AU);
		AppMain again = UserSteps.start();
		// Coins equal the earlier total after a fresh start, so they are stored. Neither other
		// edition pays again or creates the dialog, on start or on re-entry.
		assertEquals(coins, PartsSet.Coins);
		assertNull(shadowOf(again).getDialogById(Const.ALERT_INSTALLATION_BONUS_HB));
		laterStartScreen();
		assertEquals(coins, PartsSet.Coins);
		assertNull(shadowOf(again).getDialogById(Const.ALERT_INSTALLATION_BONUS_HB));
	}

	@Test
	public void infoScreenLinksAndBack() {
		AppMain main = UserSteps.start();
		UserSteps.tap(PartsSet.startInfoBtn);
		assertEquals(Const.INTENT_INFO, PartsSet.currIntent);

		UserSteps.tap(PartsSet.infoTwitterBtn);
		assertEquals(Uri.parse("https://microblog.example/app-maker"), viewed(main));
		UserSteps.tap(PartsSet.infoHBBtn);
		assertEquals(Uri.parse("market://details?id=" + Const.GP_APP_PACKAGE_HAUNTEDBOOTH_FREE), viewed(main));

		// Back returns to the start screen and rebinds PartsSet to the start screen's views.
		UserSteps.tap(PartsSet.infoBackBtn);
		assertEquals(Const.INTENT_START, PartsSet.currIntent);
		assertSame(main.findViewById(R.id.start_start_btn), PartsSet.startStartButton);
	}

	@Test
	public void avatarChoiceShowsChosenIconOnPhotoSourceScreen() {
		UserSteps.start();
		UserSteps.tap(PartsSet.startStartButton);
		// The start button leads to avatar selection, and its back button returns to the start
		// screen.
		assertEquals(Const.INTENT_NARI_SELECT, PartsSet.currIntent);
		UserSteps.tap(PartsSet.nariSelBackBtn);
		assertEquals(Const.INTENT_START, PartsSet.currIntent);

		toPhotoSources(2);
		assertEquals(Const.INTENT_IMAGE_INPUT_SELECT, PartsSet.currIntent);
		// The large icon must be the AlienIcons entry for the chosen index, checked through the
		// resource id its drawable was created from.
		assertEquals(Const.AlienIcons[2],
				shadowOf(PartsSet.imageInputSelectLargeIcon.getBackground()).getCreatedFromResId());
		UserSteps.tap(PartsSet.imageInputSelectBackButton);
		assertEquals(Const.INTENT_START, PartsSet.currIntent);
	}

	@Test
	public void cameraPhotoBecomesNewFaceOnAvatarScreen() throws IOException {
		AppMain main = UserSteps.start();
		toPhotoSources(2);
		UserSteps.tap(PartsSet.imageInputSelectCamera);
		// The camera is started for result with an EXTRA_OUTPUT URI chosen by the app.
		IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to the URI the app supplied, so the test puts a 120 by 90 JPEG there
		// and returns RESULT_OK with no data.
		jpeg(new File(out.getPath()), 120, 90);
		shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
		UserSteps.idle();

		assertEquals(1, PartsSet.FaceListNum);
		String face = PartsSet.FaceTable.get(Const.FACE_TABLE_KEY_PREF + 0);
		// The stored photo keeps width 120, while the thumbnail beside it is THUMB_SIZE wide.
		assertEquals(120, BitmapFactory.decodeFile(PartsSet.getFacePhotoPath(face)).getWidth());
		assertEquals(Const.THUMB_SIZE, BitmapFactory.decodeFile(Const.sdcardAppDataDir + "/" + face + Const.THUMB_SUFFIX).getWidth());
		// checkFaceItems fills six slots. Slot 5 must equal 2, the avatar picked by
		// toPhotoSources(2).
		int[] items = new int[6];
		PartsSet.checkFaceItems(face, items, main);
		assertEquals(2, items[5]);
		assertShowsFace(0, face);
	}

	@Test
	public void libraryPickBecomesNewFace() throws IOException {
		AppMain main = UserSteps.start();
		toPhotoSources(0);
		UserSteps.tap(PartsSet.imageInputSelectLibrary);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = jpeg(new File(main.getFilesDir(), "picked.jpg"), 80, 100);
		// The library answer carries the picked file as a file Uri in the result data.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		UserSteps.idle();

		assertEquals(1, PartsSet.FaceListNum);
		String face = PartsSet.FaceTable.get(Const.FACE_TABLE_KEY_PREF + 0);
		// The stored photo keeps the picked height of 100.
		assertEquals(100, BitmapFactory.decodeFile(PartsSet.getFacePhotoPath(face)).getHeight());
		assertShowsFace(0, face);
	}

	@Test
	public void facebookAlbumSaysEmptyThenGivesUploadedPhotoAsFace() throws IOException {
		AppMain main = UserSteps.start();
		toPhotoSources(1);
		UserSteps.tap(PartsSet.imageInputSelectFacebook);
		// With nothing uploaded, the Facebook source shows an alert and adds no face.
		assertTrue(showing(main, Const.ALERT_FACEBOOK_NO_ALBUM));
		UserSteps.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, PartsSet.FaceListNum);

		// After a 64 by 48 photo is uploaded, the Facebook source lists the photos by caption.
		uploadToFacebook(main, jpeg(new File(main.getFilesDir(), "up.jpg"), 64, 48), "my face");
		UserSteps.tap(PartsSet.imageInputSelectFacebook);
		AlertDialog list = UserSteps.dialog();
		assertEquals("my face", shadowOf(list).getItems()[0].toString());
		shadowOf(list).clickOnItem(0);
		UserSteps.idle();

		assertEquals(1, PartsSet.FaceListNum);
		String face = PartsSet.FaceTable.get(Const.FACE_TABLE_KEY_PREF + 0);
		assertEquals(64, BitmapFactory.decodeFile(PartsSet.getFacePhotoPath(face)).getWidth());
		assertShowsFace(0, face);
	}

	@Test
	public void galleryOpensPickedFaceAndIsHarmlessWhenEmpty() {
		AppMain main = UserSteps.start();
		// With no faces the gallery icon does nothing: the screen stays the same and the latest
		// dialog is the one from before.
		Dialog before = UserSteps.dialog();
		UserSteps.tap(PartsSet.startGalleryIcon);
		assertEquals(Const.INTENT_START, PartsSet.currIntent);
		assertSame(before, UserSteps.dialog());

		Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		// Two faces from the same bitmap give two gallery entries; picking index 1 opens the
		// second face.
		PartsSet.addFace(photo, main);
		PartsSet.addFace(photo, main);
		UserSteps.tap(PartsSet.startGalleryIcon);
		AlertDialog gallery = UserSteps.dialog();
		assertEquals(2, shadowOf(gallery).getItems().length);
		shadowOf(gallery).clickOnItem(1);
		UserSteps.idle();
		assertShowsFace(1, PartsSet.FaceTable.get(Const.FACE_TABLE_KEY_PREF + 1));
	}

	@Test
	public void dailyBonusOnLaterStartScreenOfNewDayOnly() {
		// An old stored date: the first start itself gives no daily bonus.
		storeDate(20000101);
		UserSteps.start();
		assertEquals(Const.VIRUS_INITIAL, PartsSet.Virus);

		// Re-entering the start screen adds one Virus and stores today's date; a second re-entry
		// on the same day adds nothing.
		laterStartScreen();
		assertEquals(Const.VIRUS_INITIAL + 1, PartsSet.Virus);
		assertEquals(today(), storedDate());
		laterStartScreen();
		assertEquals(Const.VIRUS_INITIAL + 1, PartsSet.Virus);
	}

	@Test
	public void dailyBonusNotForClockSetBackNorOnRestartAndVirusPersists() {
		UserSteps.start();
		// A stored date in the future gives no bonus, and the stored value is left as it is.
		storeDate(99991231);
		laterStartScreen();
		assertEquals(Const.VIRUS_INITIAL, PartsSet.Virus);
		assertEquals(99991231, storedDate());

		// An old date gives the bonus on re-entry. Storing the old date again and restarting shows
		// that a start does not pay it and does not rewrite the date, and that Virus survives the
		// restart.
		storeDate(20000101);
		laterStartScreen();
		storeDate(20000101);
		UserSteps.start();
		assertEquals(Const.VIRUS_INITIAL + 1, PartsSet.Virus);
		assertEquals(20000101, storedDate());
	}

	/*----------------------------------- steps -----------------------------------*/

	private static void laterStartScreen() {
		// Checks that the info screen was really reached before going back.
		UserSteps.tap(PartsSet.startInfoBtn);
		assertEquals(Const.INTENT_INFO, PartsSet.currIntent);
		UserSteps.tap(PartsSet.infoBackBtn);
	}

	private static void toPhotoSources(int avatarId) {
		UserSteps.tap(PartsSet.startStartButton);
		// Avatar icons are tagged with their int id. findViewWithTag compares with equals, so the
		// boxed Integer matches.
		View icon = PartsSet.nariSelListContent.findViewWithTag(avatarId);
		UserSteps.tap(icon);
	}

	private static boolean showing(AppMain main, int dialogId) {
		// false when the dialog was never created or has been dismissed.
		Dialog d = shadowOf(main).getDialogById(dialogId);
		return d != null && d.isShowing();
	}

	private static Uri viewed(AppMain main) {
		// Each call takes the next recorded started intent, which must be a VIEW, and returns its
		// data URI.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getData();
	}

	// the avatar screen is open on face index `index`, whose photo it has read
	private static void assertShowsFace(int index, String face) {
		assertEquals(Const.INTENT_DISP, PartsSet.currIntent);
		// The avatar screen's image view must have a drawable set.
		assertNotNull(PartsSet.glArea.getDrawable());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DISP ACT");
		// The last line logged under "DISP ACT" must name this index and face.
		assertEquals("face " + index + " = " + face, logs.get(logs.size() - 1).msg);
		// No line may report a missing face photo, even one logged earlier.
		for (ShadowLog.LogItem l : logs) assertFalse(l.msg, l.msg.startsWith("no face photo"));
	}

	private static ComponentName install(String pkg) {
		// A minimal package entry; the application info repeats the package name.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// The launcher activity is named by the package plus ".Main", and install returns it for
		// comparison with started intents.
		ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		// A MAIN/LAUNCHER filter lets a launch-intent lookup for the package resolve to this
		// activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		return launcher;
	}

	private static File jpeg(File f, int w, int h) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// An opaque solid colour fill, so the JPEG decodes at exactly the given size.
		b.eraseColor(0xFF3080C0);
		// Creates the parent dir when it is missing, as for the camera's output path.
		f.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(f)) {
			assertTrue(b.compress(Bitmap.CompressFormat.JPEG, 90, os));
		}
		return f;
	}

	// as SharePhotoAct uploads: signed in, then "photos.upload" with the picture and caption
	private static void uploadToFacebook(AppMain main, File photo, String caption) throws IOException {
		Facebook fb = new Facebook(Const.FB_APP_ID);
		fb.authorize(main, new String[] { "publish_stream" }, noop(Facebook.DialogListener.class));
		Bundle params = new Bundle();
		params.putString("method", "photos.upload");
		params.putString("caption", caption);
		// The picture goes in as raw JPEG bytes under the "picture" key.
		params.putByteArray("picture", java.nio.file.Files.readAllBytes(photo.toPath()));
		new AsyncFacebookRunner(fb).request(null, params, "POST", noop(AsyncFacebookRunner.RequestListener.class), null);
	}

	private static <T> T noop(Class<T> type) {
		// A dynamic proxy that ignores every callback and returns null from each method.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> null));
	}

	private static void storeDate(int yyyymmdd) {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the next start or re-entry reads the new value.
		app.getSharedPreferences(Const.DATE_PREFERENCE, Context.MODE_PRIVATE).edit().putInt(Const.KEY_DATE, yyyymmdd).commit();
	}

	private static int storedDate() {
		Context app = RuntimeEnvironment.getApplication();
		// -1 when no date has been stored.
		return app.getSharedPreferences(Const.DATE_PREFERENCE, Context.MODE_PRIVATE).getInt(Const.KEY_DATE, -1);
	}

	private static int today() {
		Calendar c = Calendar.getInstance();
		// Encodes today as a yyyymmdd integer. Calendar months count from 0, so month index 2 and
		// day 7 add 300 + 7 to the year times 10000, and later days give larger numbers.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}
}
