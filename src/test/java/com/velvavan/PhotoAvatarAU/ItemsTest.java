package com.velvavan.PhotoAvatarAU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The avatar screen (DispAct) and the items screen (ItemsViewAct) on a face made as a user does.
 * Gallery picks go through Gallery.setSelection and a layout pass, so onItemSelected gets the
 * laid-out view as after a tap or fling; Robolectric's own AbsSpinner shadow would call it at once
 * with a null view unless robolectric.useRealSpinnerSelection is set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class ItemsTest {
	// gallery order in the items screen, top to bottom
	private static final int SPECIAL = 0, EXPRESSION = 1, EYES = 2, TEETH = 3, SKIN = 4;
	private static final int PHOTO_COLOR = 0xFF20C020;

	@Before
	public void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void reset() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		billing.BillingStandIn.setAnswerPaidForTest(false);
	}

	// start -> avatar choice (the second) -> library, answered with a real JPEG; ends on the avatar screen
	private AppMain startWithNewFace() throws Exception {
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO_COLOR);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return UserSteps.startWithFace(1, f);
	}

	private static void openItems(AppMain main) throws Exception {
		UserSteps.tap(main.findViewById(R.id.disp_items_btn));
		for (int i = 0; i < 500 && galleries().size() < 5; i++) {
			Thread.sleep(10);
			UserSteps.idle();
		}
		assertEquals(5, galleries().size());
	}

	private static List<Gallery> galleries() {
		List<Gallery> out = new ArrayList<>();
		collect(PartsSet.itemsView, out);
		return out;
	}

	private static void collect(View v, List<Gallery> out) {
		if (v instanceof Gallery) out.add((Gallery) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	// moves the gallery to the nearest slot showing item (as a fling ends there)
	private static void pick(int gallery, int item) {
		Gallery g = galleries().get(gallery);
		int p = g.getSelectedItemPosition();
		for (int i = 0; i < 12; i++, p++) {
			if (Integer.valueOf(item).equals(g.getAdapter().getView(p, null, g).getTag())) {
				g.setSelection(p);
				UserSteps.idle();
				assertEquals(item, g.getSelectedView().getTag());
				return;
			}
		}
		fail("no slot shows item " + item);
	}

	private static int[] selectedItems() {
		int[] out = new int[5];
		for (int k = 0; k < 5; k++) out[k] = (Integer) galleries().get(k).getSelectedView().getTag();
		return out;
	}

	private static int[] savedItems(AppMain main) {
		int[] items = new int[6];
		PartsSet.checkFaceItems(PartsSet.FaceTable.get("zdata_0"), items, main);
		return items;
	}

	private static Bitmap face() {
		return ((BitmapDrawable) PartsSet.glArea.getDrawable()).getBitmap();
	}

	private static String price() {
		return PartsSet.itemsViewPriceText.getText().toString();
	}

	private static void assertDialog(AppMain main, int id) {
		Dialog d = Shadows.shadowOf(main).getDialogById(id);
		assertTrue("dialog " + id + " showing", d != null && d.isShowing() && d == UserSteps.dialog());
	}

	private static void tapOk() {
		UserSteps.tap(PartsSet.itemsViewConfirmBtn);
	}

	private static Bitmap asset(AppMain main, String path) throws Exception {
		try (InputStream is = main.getAssets().open(path)) {
			return BitmapFactory.decodeStream(is);
		}
	}

	private static TextView findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}

	private static void installZombieBooth(AppMain main) {
		PackageInfo zb = new PackageInfo();
		zb.packageName = "com.velvavan.ZombieBooth";
		zb.applicationInfo = new ApplicationInfo();
		zb.applicationInfo.packageName = zb.packageName;
		Shadows.shadowOf(main.getPackageManager()).installPackage(zb);
	}

	private static void clearWorkDir() {
		File[] files = new File(Const.sdcardAppWorkDir).listFiles();
		if (files != null) for (File f : files) f.delete();
	}

	// ---------------------------------------------------------------- avatar screen (DispAct)

	@Test
	public void avatarScreenDrawsTheFaceFromPhotoAvatarAndItemsAndBackGoesToStart() throws Exception {
		AppMain main = startWithNewFace();
		Bitmap face = face();
		int photo = face.getPixel(face.getWidth() * 15 / 100, face.getHeight() * 15 / 100);
		assertTrue(Integer.toHexString(photo), Color.green(photo) > 2 * Color.red(photo) && Color.green(photo) > 2 * Color.blue(photo));
		Bitmap eye = asset(main, PartsSet.getItemAssetPath(Const.ItemKindEyes, Const.DEFAULT_INDEX_EYES));
		assertEquals(eye.getPixel(eye.getWidth() / 2, eye.getHeight() / 2), face.getPixel(face.getWidth() * 34 / 100, face.getHeight() * 39 / 100));
		Bitmap avatar = BitmapFactory.decodeResource(main.getResources(), Const.AlienIcons[1]);
		assertEquals(avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2), face.getPixel(face.getWidth() * 16 / 100, face.getHeight() * 84 / 100));

		UserSteps.tap(main.findViewById(R.id.disp_back_btn));
		assertEquals(Const.INTENT_START, PartsSet.currIntent);
	}

	@Test
	public void itemsButtonLaysTheItemsScreenOverTheAvatarScreen() throws Exception {
		AppMain main = startWithNewFace();
		openItems(main);
		assertEquals(Const.INTENT_ITEMSVIEW, PartsSet.currIntent);
		assertSame(main.findViewById(R.id.dispbase), PartsSet.itemsView.getParent());
		assertEquals("" + Const.COINS_INITIAL, PartsSet.itemsViewCoinsNumText.getText().toString());
		assertEquals("Price: 0", price());
	}

	@Test
	public void photoAndMovieWriteTheirFilesOpenTheShareScreensAndBackReturnsToTheSameFace() throws Exception {
		AppMain main = startWithNewFace();
		Bitmap face = face();
		File work = new File(Const.sdcardAppWorkDir);

		clearWorkDir();
		UserSteps.tap(main.findViewById(R.id.disp_photo_btn));
		assertEquals(Const.INTENT_SHARE_PHOTO, PartsSet.currIntent);
		File[] shot = work.listFiles();
		assertEquals(1, shot.length);
		Bitmap jpeg = BitmapFactory.decodeFile(shot[0].getPath());
		assertEquals(face.getWidth(), jpeg.getWidth());
		UserSteps.tap(PartsSet.sharePhotoBackButton);
		assertEquals(Const.INTENT_DISP, PartsSet.currIntent);
		assertTrue(face.sameAs(face()));

		clearWorkDir();
		UserSteps.tap(main.findViewById(R.id.disp_movie_btn));
		assertEquals(Const.INTENT_SHARE_MOVIE, PartsSet.currIntent);
		File frame0 = new File(Const.sdcardAppWorkDir + "/zbimg0.jpg");
		assertEquals(face.getWidth(), BitmapFactory.decodeFile(frame0.getPath()).getWidth());
		assertTrue(new File(Const.sdcardAppWorkDir + "/zbimg1.jpg").exists());
		boolean movie = false;
		for (File f : work.listFiles())
			movie |= !f.getName().startsWith("zbimg") && f.length() > frame0.length();
		assertTrue("movie file written", movie);
		UserSteps.tap(PartsSet.shareMovieBackButton);
		assertEquals(Const.INTENT_DISP, PartsSet.currIntent);
		assertTrue(face.sameAs(face()));
	}

	// ---------------------------------------------------------------- items screen (ItemsViewAct)

	@Test
	public void pickingAnItemOrASpecialItemRedrawsTheFaceAndShowsItsPrice() throws Exception {
		AppMain main = startWithNewFace();
		openItems(main);
		Bitmap before = face();
		pick(SKIN, 1);
		assertEquals("Price: 100", price());
		assertNotSame(before, face());
		assertFalse(before.sameAs(face()));

		before = face();
		pick(SPECIAL, 1);
		assertEquals("Price: 1000", price());
		assertFalse(before.sameAs(face()));
	}

	@Test
	public void okWithEnoughCoinsAsksOnceThenPaysAndTheFaceKeepsTheItemAcrossARestart() throws Exception {
		AppMain main = startWithNewFace();
		openItems(main);
		pick(SKIN, 1);
		tapOk();
		assertDialog(main, Const.ALERT_CHANGE_FACE_PARTS_CONFIRM);
		UserSteps.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Const.INTENT_DISP, PartsSet.currIntent);
		assertEquals(400, PartsSet.Coins);

		AppMain again = UserSteps.start();
		assertEquals(400, PartsSet.Coins);
		assertEquals(0, (int) PartsSet.ItemsStatusList.get("key.items.list.sk1"));
		UserSteps.tap(PartsSet.startGalleryIcon);
		Shadows.shadowOf((AlertDialog) UserSteps.dialog()).clickOnItem(0);
		UserSteps.idle();
		openItems(again);
		assertEquals(1, selectedItems()[SKIN]);
		pick(TEETH, 1);
		assertEquals("Price: 300", price());
		tapOk();
		assertNull(Shadows.shadowOf(again).getDialogById(Const.ALERT_CHANGE_FACE_PARTS_CONFIRM));
		assertEquals(Const.INTENT_DISP, PartsSet.currIntent);
		assertEquals(100, PartsSet.Coins);
		assertEquals(1, savedItems(again)[0]);
		assertEquals(1, savedItems(again)[1]);
	}

	@Test
	public void okWithoutEnoughCoinsShows406AndChangesNothing() throws Exception {
		AppMain main = startWithNewFace();
		openItems(main);
		pick(SKIN, 2);
		assertEquals("Price: 900", price());
		tapOk();
		assertDialog(main, Const.ALERT_COIN_SHORTAGE_CONFIRM);
		UserSteps.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Const.INTENT_ITEMSVIEW, PartsSet.currIntent);
		assertEquals(Const.COINS_INITIAL, PartsSet.Coins);
		assertEquals(900, (int) PartsSet.ItemsStatusList.get("key.items.list.sk2"));
		assertEquals(Const.DEFAULT_INDEX_SKIN, savedItems(main)[0]);
	}

	@Test
	public void backWithChangesAsks433AndYesReturnsToTheFaceUnchanged() throws Exception {
		AppMain main = startWithNewFace();
		Bitmap saved = face().copy(Bitmap.Config.ARGB_8888, false);
		openItems(main);
		pick(SKIN, 1);
		UserSteps.tap(PartsSet.itemsViewBackBtn);
		assertDialog(main, Const.ALERT_CONFIRM_BACK);
		UserSteps.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Const.INTENT_DISP, PartsSet.currIntent);
		assertEquals(Const.DEFAULT_INDEX_SKIN, savedItems(main)[0]);
		assertEquals(Const.COINS_INITIAL, PartsSet.Coins);
		assertTrue(saved.sameAs(face()));
	}

	@Test
	public void otherAppItemNeedsZombieBoothInstalledAndIsTakenWhenItIs() throws Exception {
		AppMain main = startWithNewFace();
		openItems(main);
		int zbItem = Const.ItemNumSp0 + 1;
		assertEquals(Const.ITEM_PRICE_AS_ZOMBIEBOOTH, (int) PartsSet.ItemsStatusList.get("key.items.list.sp11"));
		pick(SPECIAL, zbItem);
		tapOk();
		String requires = main.getString(R.string.require_zb_msg);
		assertNotNull(findText(PartsSet.itemsView, requires));
		assertEquals(Const.INTENT_ITEMSVIEW, PartsSet.currIntent);
		assertEquals(Const.DEFAULT_INDEX_SPECIAL, savedItems(main)[4]);

		UserSteps.tap(findText(PartsSet.itemsView, "NO"));
		assertNull(findText(PartsSet.itemsView, requires));
		installZombieBooth(main);
		tapOk();
		assertEquals(Const.INTENT_DISP, PartsSet.currIntent);
		assertEquals(zbItem, savedItems(main)[4]);
		assertEquals(Const.COINS_INITIAL, PartsSet.Coins);
	}

	@Test
	public void coinPlusBuysAPackageOnlyWhenBillingAnswersPaid() throws Exception {
		AppMain main = startWithNewFace();
		openItems(main);
		UserSteps.tap(PartsSet.itemsViewCoinBase);
		Shadows.shadowOf((AlertDialog) UserSteps.dialog()).clickOnItem(0);
		UserSteps.idle();
		assertDialog(main, Const.ALERT_GET_COINS_CONFIRM);
		UserSteps.answer(AlertDialog.BUTTON_POSITIVE);
		assertDialog(main, Const.ALERT_PURCHASE_FAILED);
		assertEquals(Const.COINS_INITIAL, PartsSet.Coins);

		billing.BillingStandIn.setAnswerPaidForTest(true);
		UserSteps.tap(PartsSet.itemsViewCoinBase);
		Shadows.shadowOf((AlertDialog) UserSteps.dialog()).clickOnItem(1);
		UserSteps.idle();
		assertDialog(main, Const.ALERT_GET_COINS_CONFIRM);
		UserSteps.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Const.COINS_INITIAL + 1200, PartsSet.Coins);
		assertEquals("" + (Const.COINS_INITIAL + 1200), PartsSet.itemsViewCoinsNumText.getText().toString());
	}

	@Test
	public void randomFromTheLastSkinEachPressChangesAllFiveKindsLeavesPicksRepricingAndOkChargesThePrice() throws Exception {
		AppMain main = startWithNewFace();
		openItems(main);
		PartsSet.Coins = 10000;
		installZombieBooth(main);
		int lastSkin = Const.ItemNumSkin - 1;
		pick(SKIN, lastSkin);
		tapOk();
		UserSteps.answer(AlertDialog.BUTTON_POSITIVE);
		openItems(main);

		int[] drawn = null;
		for (int press = 0; press < 12; press++) {
			if (selectedItems()[SKIN] != lastSkin) pick(SKIN, lastSkin);
			int[] before = selectedItems();
			Bitmap face = face();
			UserSteps.tap(PartsSet.itemsViewRandomButton);
			drawn = selectedItems();
			for (int k = 0; k < 5; k++) assertNotEquals("press " + press + " gallery " + k, before[k], drawn[k]);
			assertFalse(face.sameAs(face()));
		}
		int drawnPrice = Integer.parseInt(price().split("\n")[0].substring("Price: ".length()));

		pick(SKIN, lastSkin);
		int skinPrice = drawn[SKIN] < 0 ? 0 : PartsSet.ItemsStatusList.get("key.items.list.sk" + drawn[SKIN]);
		int shown = drawnPrice - skinPrice;
		assertEquals("Price: " + shown, price().split("\n")[0]);

		int[] chosen = selectedItems();
		int coins = PartsSet.Coins;
		tapOk();
		int[] saved = savedItems(main);
		assertEquals(Const.INTENT_DISP, PartsSet.currIntent);
		assertEquals(coins - shown, PartsSet.Coins);
		int[] expect = { chosen[SKIN], chosen[TEETH], chosen[EYES], chosen[EXPRESSION], chosen[SPECIAL] };
		for (int k = 0; k < 5; k++) assertEquals("saved item " + k, expect[k], saved[k]);
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void priceSumsThePickedItemsAndOtherAppItemsCostNoCoinsButNameTheirApp() throws Exception {
		AppMain main = startWithNewFace();
		openItems(main);
		pick(SKIN, 1);
		pick(TEETH, 1);
		assertEquals("Price: 400", price());
		pick(SKIN, Const.DEFAULT_INDEX_SKIN);
		assertEquals("Price: 300", price());
		pick(SPECIAL, Const.ItemNumSp0 + 1);
		assertEquals("Price: 300\n+ ZombieBooth", price());
		pick(SPECIAL, Const.ItemNumSp0);
		assertEquals("Price: 300\n+ AlienAvatar", price());
	}

	@Test
	public void galleryAdaptersWrapPositionsOverTheirSlots() throws Exception {
		AppMain main = startWithNewFace();
		openItems(main);
		Gallery skinGallery = galleries().get(SKIN);
		SpinnerAdapter skin = skinGallery.getAdapter();
		int n = Const.ItemNumSkin + 1;
		for (int p : new int[] { 0, 1, n, 2 * n + 1, 4194303, 8388606 }) {
			ImageView v = (ImageView) skin.getView(p, null, skinGallery);
			assertEquals("skin position " + p, p % n - 1, v.getTag());
			if (p % n > 0) assertSame(PartsSet.getItemThumbImage(Const.ItemKindSkin, p % n - 1), ((BitmapDrawable) v.getDrawable()).getBitmap());
		}

		Gallery spGallery = galleries().get(SPECIAL);
		SpinnerAdapter sp = spGallery.getAdapter();
		int slots = Const.ItemNumSp + 1;
		List<Integer> order = new ArrayList<>();
		order.add(-1);
		for (int i = Const.ItemNumSp - 1; i >= Const.ItemNumSp0; i--) order.add(i);
		for (int i = 0; i < Const.ItemNumSp0; i++) order.add(i);
		for (int lap : new int[] { 0, 1, 838860 }) {
			for (int s = 0; s < slots; s++) {
				ImageView v = (ImageView) sp.getView(lap * slots + s, null, spGallery);
				assertEquals("special slot " + s + " lap " + lap, order.get(s), v.getTag());
				if (s > 0) assertSame(PartsSet.getItemThumbImage(Const.ItemKindSpecial, order.get(s)), ((BitmapDrawable) v.getDrawable()).getBitmap());
			}
		}
	}
}
