/*
 * Keeps the app's shared state in static fields that every screen reads and writes, and moves that
 * state to and from SharedPreferences, asset files and image files. loadSavedState must run first:
 * it reads the item catalogue, fills the per-kind item counts in Const, and fills ItemsStatusList,
 * coins, virus, the face table and the share settings. The screens then change the fields and call
 * the matching update method to store them. Item thumbnails and captured frames go through one
 * locked bitmap cache keyed by prefix plus index. The same class also grants sister-app install
 * bonuses, launches apps and scales layout sizes.
 */
package com.velvavan.PhotoAvatarAU;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.android.Facebook;
import com.kddi.market.alml.lib.ALMLClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds only static members: the views of the screen on show, the state every screen shares and
 * the saved state behind it (SharedPreferences under the Const names), and a small bitmap cache.
 * Nothing here is synchronized except the bitmap cache, which the items screen fills from a
 * worker thread.
 */
public class PartsSet {

	/*-------------------------------------------------------------------------------*/
	/*                                   Views                                       */
	/*-------------------------------------------------------------------------------*/

	// start screen
	public static RelativeLayout startTopbar = null;
	public static RelativeLayout startBtmbar = null;
	public static RelativeLayout startAppsbar = null;
	public static ImageButton startStartButton = null;
	public static RelativeLayout startIconZBBase = null;
	public static RelativeLayout startIconHBBase = null;
	public static RelativeLayout startIconAABase = null;
	public static ImageView startIconZB = null;
	public static ImageView startIconHB = null;
	public static ImageView startIconAA = null;
	public static ImageView startLargeIcon = null;
	public static ImageView startIconOvlyZB = null;
	public static ImageView startIconOvlyHB = null;
	public static ImageView startIconOvlyPS = null;
	public static ImageView startIconOvlyHF = null;
	public static ImageButton startInfoBtn = null;
	public static RelativeLayout startGalleryIconBase = null;
	public static ImageView startGalleryIcon = null;
	public static ImageView startLogoZombie = null;

	// avatar choice
	public static RelativeLayout nariSelTopbar = null;
	public static Button nariSelBackBtn = null;
	public static TextView nariSelTopbarTitle = null;
	public static ScrollView nariSelListScroll = null;
	public static RelativeLayout nariSelListContent = null;

	// image input select
	public static TextView imageInputSelectTitle = null;
	public static TextView imageInputSelectInstruction = null;
	public static TextView imageInputSelectBtmInstruction = null;
	public static RelativeLayout imageInputSelectTopbar = null;
	public static RelativeLayout imageInputSelectBtmbar = null;
	public static ImageButton imageInputSelectCamera = null;
	public static ImageButton imageInputSelectLibrary = null;
	public static ImageButton imageInputSelectFacebook = null;
	public static Button imageInputSelectBackButton = null;
	public static ImageView imageInputSelectLargeIcon = null;
	public static RelativeLayout imageInputSelectHowtoBase = null;
	public static ImageView imageInputSelectHowto = null;

	// info
	public static RelativeLayout infoTopbar = null;
	public static RelativeLayout infoZBBase = null;
	public static RelativeLayout infoHBBase = null;
	public static ImageView infoTopbarLogo = null;
	public static Button infoBackBtn = null;
	public static ImageButton infoFacebookBtn = null;
	public static ImageButton infoTwitterBtn = null;
	public static RelativeLayout infoCreditsBase = null;
	public static TextView infoAlsoBy = null;
	public static ImageView infoZBBtn = null;
	public static ImageView infoZBOverlay = null;
	public static ImageView infoHBBtn = null;
	public static ImageView infoHBOverlay = null;

	// avatar screen and the items screen laid over it
	public static ImageView glArea = null;
	public static RelativeLayout itemsView = null;
	public static RelativeLayout itemsViewTopbar = null;
	public static Button itemsViewBackBtn = null;
	public static RelativeLayout itemsViewCoinBase = null;
	public static ImageButton itemsViewCoinBtn = null;
	public static TextView itemsViewCoinsNumText = null;
	public static ImageView itemsViewCoinBg = null;
	public static ImageView itemsViewCoinIcon = null;
	public static RelativeLayout itemsViewBtmbar = null;
	public static Button itemsViewConfirmBtn = null;
	public static TextView itemsViewPriceText = null;
	public static ImageButton itemsViewRandomButton = null;
	public static TextView itemsViewRandomTxt = null;
	public static ImageView itemsViewBtmCoinIcon = null;

	// share photo
	public static TextView sharePhotoTitle = null;
	public static RelativeLayout sharePhotoTopBar = null;
	public static Button sharePhotoBackButton = null;
	public static Button sharePhotoUploadButton = null;
	public static ImageButton sharePhotoSaveButton = null;
	public static TextView sharePhotoSaveText = null;
	public static ImageButton sharePhotoMailButton = null;
	public static TextView sharePhotoMailText = null;
	public static RelativeLayout sharePhotoBtmBar = null;
	public static ImageButton sharePhotoShareButton = null;
	public static TextView sharePhotoShareText = null;
	public static ImageView sharePhotoImage = null;
	public static ImageView sharePhotoMessageBack = null;
	public static EditText sharePhotoDescription = null;
	public static RelativeLayout sharePhotoSwitchesBase = null;
	public static RelativeLayout sharePhotoMethodTwitter = null;
	public static ImageView sharePhotoMethodTwitterBg = null;
	public static TextView sharePhotoLabelTwitter = null;
	public static ToggleButton sharePhotoToggleTwitter = null;
	public static Button sharePhotoSettingTwitter = null;
	public static RelativeLayout sharePhotoMethodFacebook = null;
	public static ImageView sharePhotoMethodFacebookBg = null;
	public static TextView sharePhotoLabelFacebook = null;
	public static ToggleButton sharePhotoToggleFacebook = null;
	public static Button sharePhotoSettingFacebook = null;

	// share movie
	public static TextView shareMovieTitle = null;
	public static RelativeLayout shareMovieTopBar = null;
	public static Button shareMovieBackButton = null;
	public static Button shareMovieUploadButton = null;
	public static RelativeLayout shareMovieBtmBar = null;
	public static ImageButton shareMovieShareButton = null;
	public static TextView shareMovieShareText = null;
	public static ImageButton shareMovieSaveButton = null;
	public static TextView shareMovieSaveText = null;
	public static ImageButton shareMovieMailButton = null;
	public static TextView shareMovieMailText = null;
	public static ImageView shareMovieMessageBack = null;
	public static EditText shareMovieDescription = null;
	public static RelativeLayout shareMovieSwitchesBase = null;
	public static RelativeLayout shareMovieMethodFacebook = null;
	public static ImageView shareMovieMethodFacebookBg = null;
	public static TextView shareMovieLabelFacebook = null;
	public static ToggleButton shareMovieToggleFacebook = null;
	public static ToggleButton shareMovieToggleYoutube = null;
	public static Button shareMovieSettingFacebook = null;
	public static RelativeLayout shareMovieVideoBase = null;
	public static ImageView shareMovieFrameImage = null;

	// mail address panel of both share screens
	public static RelativeLayout mailAddressesBase = null;
	public static Button mailAddressesAddButton = null;
	public static ScrollView mailAddressesListBase = null;

	// shared pieces AppMain makes
	public static RelativeLayout admobAdviewBase = null;
	public static Bitmap commonTopbarBmp = null;
	public static Bitmap commonBtmbarBmp = null;
	public static Bitmap commonBtmbarLBmp = null;
	public static Bitmap commonBtmbarSBmp = null;
	public static Bitmap commonAppsbarBmp = null;

	/*-------------------------------------------------------------------------------*/
	/*                                   State                                       */
	/*-------------------------------------------------------------------------------*/

	public static int currIntent = Const.INTENT_NONE;
	public static int nextIntent = Const.INTENT_NONE;
	public static int currentAvatarId = 0;

	/**
	 * Stored under KEY_BILLED_ITEM_COINS by updateBilledItemsState; loadSavedState treats a
	 * missing key as a first run.
	 */
	public static int Coins = Const.COINS_INITIAL;
	public static int Virus = Const.VIRUS_INITIAL;
	public static boolean VirusInfinite = false;
	public static boolean VirusUpdateBonusAdded = false;
	public static int VirusUpdateBonusNum = 0;
	public static boolean GPIAP_PAYED = false;
	public static boolean GPIAP_PurchaseEffective = false;
	public static boolean coinConsumptionConfirmed = false;

	public static boolean startupAtFirst = true;
	public static boolean startupInstructionVirus = false;
	public static boolean startupInstructionCoin = false;
	public static boolean justAfterInstallation = false;
	/**
	 * Time of the previous start as loadSavedState found it; on the first run ever it equals the
	 * current start time, because the lookup defaults to now.
	 */
	public static long previousTimeMillis = 0;
	/**
	 * Set by checkDate when a new day is found. Only loadSavedState clears it, so it stays true
	 * for the rest of the process.
	 */
	public static boolean dateUpdated = false;

	public static boolean AppInstalledZombieBooth = false;
	public static boolean AppInstalledHauntedBooth = false;
	public static boolean AppInstalledHauntedBoothFree = false;
	public static boolean AppInstalledHauntedBoothAU = false;

	public static boolean itemsViewSkinHasNone = true;

	/** "zdata_" + index -> face name. */
	public static HashMap<String, String> FaceTable = new HashMap<String, String>();
	/**
	 * Count of face slots stored so far, and the index addFace gives to the next face. Slots whose
	 * stored name is missing are skipped when loading, so FaceTable can hold fewer entries than
	 * this count.
	 */
	public static int FaceListNum = 0;

	/** "key.items.list.<kind>" + index -> price still to pay; 0 = owned. */
	public static HashMap<String, Integer> ItemsStatusList = new HashMap<String, Integer>();

	public static String SharePhotoEmailAddresses = "";
	public static boolean SharePhotoEmailOn = false;
	public static boolean SharePhotoTwitterOn = false;
	public static boolean SharePhotoFacebookOn = false;
	public static boolean SharePhotoTwitterValid = false;
	public static boolean SharePhotoFacebookValid = false;

	public static String ShareMovieEmailAddresses = "";
	public static boolean ShareMovieEmailOn = false;
	public static boolean ShareMovieFacebookOn = false;
	public static boolean ShareMovieYoutubeOn = false;
	public static boolean ShareMovieFacebookValid = false;
	public static boolean ShareMovieYoutubeValid = false;

	public static Facebook facebook = null;
	public static ALMLClient mAlmlClient = new ALMLClient();

	// bitmap cache behind getCachedBitmapWithFile and the item thumbnails
	private static final HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	// item catalogue (assets item_dll/items.txt): directory prefix -> prices in index order
	private static final String ITEM_CATALOGUE = Const.ITEM_LIST_DATA_NAME + "/items.txt";
	/**
	 * Catalogue lines whose name, with trailing digits removed, is not one of these prefixes are
	 * logged and dropped. Each prefix always gets a list, even an empty one, so the size lookups
	 * after parsing never find null.
	 */
	private static final String[] ITEM_DIR_PREFIXES = {"skin", "teeth", "eyebase", "eyeout", "expression", "sp", "ssp"};
	/**
	 * Replaced by a fresh map on each loadItemCatalogue call, so a second load never appends to
	 * old prices.
	 */
	private static HashMap<String, ArrayList<Integer>> itemCatalogue = new HashMap<String, ArrayList<Integer>>();

	// installation bonus record: one boolean per sister app package
	private static final String KEY_INSTALLATION_BONUS_PREF = "key.installation.bonus.";

	/**
	 * The last millisecond used for a face name. Two addFace calls within the same millisecond get
	 * t and t+1, so their names and files never collide within one process.
	 */
	private static long lastFaceMillis = 0;

	/*-------------------------------------------------------------------------------*/
	/*                                  Start up                                     */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Everything AppMain loads at the start of the app: the item counts and prices from the
	 * catalogue with the saved price list, coins and virus, the paid flag, the face table, the
	 * confirmed coin use, the share settings and the time stamp. On the first run ever (no coins
	 * stored yet) the initial coins and virus are stored and the first-run flags are set.
	 */
	public static void loadSavedState(Context ctx) {
		// per-process start values
		startupAtFirst = true;
		// These fields are static and can outlive an activity, so each load resets them to start
		// values rather than trusting what a previous run left.
		dateUpdated = false;
		VirusUpdateBonusAdded = false;
		VirusUpdateBonusNum = 0;
		currIntent = Const.INTENT_NONE;
		nextIntent = Const.INTENT_NONE;
		currentAvatarId = Const.DEFAULT_INDEX_AVATAR;
		itemsViewSkinHasNone = true;
		facebook = null;
		// The cache is locked because a worker thread may be filling item thumbnails while this
		// runs.
		synchronized (imageCache) {
			imageCache.clear();
		}

		// Must run before the putCatalogueStatus calls, which take both the item counts and the
		// default prices from the catalogue.
		loadItemCatalogue(ctx);

		// items status list
		ItemsStatusList.clear();
		SharedPreferences isp = ctx.getSharedPreferences(Const.ITEMS_STATUS_LIST_PREFERENCE, Context.MODE_PRIVATE);
		// For each catalogue item, a stored value wins and the catalogue price is only the
		// default. An item bought earlier (stored 0) therefore stays owned even if its catalogue
		// price changes.
		putCatalogueStatus(isp, "skin", Const.KEY_ITEMS_STATUS_LIST_SKIN_PREF);
		putCatalogueStatus(isp, "teeth", Const.KEY_ITEMS_STATUS_LIST_TEETH_PREF);
		putCatalogueStatus(isp, "eyebase", Const.KEY_ITEMS_STATUS_LIST_EYES_IN_PREF);
		putCatalogueStatus(isp, "eyeout", Const.KEY_ITEMS_STATUS_LIST_EYES_OUT_PREF);
		putCatalogueStatus(isp, "expression", Const.KEY_ITEMS_STATUS_LIST_EXPRESSION_PREF);
		putCatalogueStatus(isp, "sp", Const.KEY_ITEMS_STATUS_LIST_SPECIAL_PREF0);
		putCatalogueStatus(isp, "ssp", Const.KEY_ITEMS_STATUS_LIST_SPECIAL_PREF1);

		// coins and virus
		SharedPreferences bp = ctx.getSharedPreferences(Const.BILLED_ITEMS_STATE_PLIST, Context.MODE_PRIVATE);
		// The coins key is the only first-run test. Once updateBilledItemsState has stored coins,
		// later starts always take the else branch.
		if (!bp.contains(Const.KEY_BILLED_ITEM_COINS)) {
			Log.e("PARTS SET", "first run: initial coins and virus");
			Coins = Const.COINS_INITIAL;
			Virus = Const.VIRUS_INITIAL;
			VirusInfinite = false;
			startupInstructionVirus = true;
			startupInstructionCoin = true;
			justAfterInstallation = true;
			// Stores the initial values at once, so the next start reads them instead of being
			// treated as a first run again.
			updateBilledItemsState(ctx);
		}
		else {
			Coins = bp.getInt(Const.KEY_BILLED_ITEM_COINS, Const.COINS_INITIAL);
			Virus = bp.getInt(Const.KEY_BILLED_ITEM_VIRUS, Const.VIRUS_INITIAL);
			VirusInfinite = bp.getBoolean(Const.KEY_BILLED_ITEM_VIRUS_INFINITE, false);
			startupInstructionVirus = false;
			startupInstructionCoin = false;
			justAfterInstallation = false;
		}

		// The paid flag and the confirmed coin use default to false when nothing was ever stored.
		GPIAP_PAYED = ctx.getSharedPreferences(Const.GPIAP_PAYED_PREFERENCE, Context.MODE_PRIVATE)
				.getBoolean(Const.KEY_GPIAP_PAYED, false);
		coinConsumptionConfirmed = ctx.getSharedPreferences(Const.PLIST_CONFIRMED_COIN_CONSUMPTION, Context.MODE_PRIVATE)
				.getBoolean(Const.KEY_CONFIRMED_COIN_CONSUMPTION, false);

		// face table
		FaceTable.clear();
		SharedPreferences fp = ctx.getSharedPreferences(Const.DATA_TABLE_NAME, Context.MODE_PRIVATE);
		FaceListNum = fp.getInt(Const.DATA_NUM_KEY, 0);
		// Keys run "zdata_0" up to FaceListNum-1, the same scheme addFace writes.
		for (int i = 0; i < FaceListNum; i++) {
			String name = fp.getString(Const.FACE_TABLE_KEY_PREF + i, null);
			if (name != null) FaceTable.put(Const.FACE_TABLE_KEY_PREF + i, name);
		}

		// The share settings load last among the stored values; the screens edit the fields later
		// and store them with the matching update methods.
		checkSharePhotoSettings(ctx);
		checkShareMovieSettings(ctx);

		// time stamp of the previous start; this start becomes the next one's previous
		long now = System.currentTimeMillis();
		SharedPreferences tp = ctx.getSharedPreferences(Const.TIME_STAMP_PREFERENCE, Context.MODE_PRIVATE);
		// Reads the old stamp before overwriting it. The commit after it makes the current start
		// the value the next start will read.
		previousTimeMillis = tp.getLong(Const.KEY_PREV_TIME_STAMP, now);
		tp.edit().putLong(Const.KEY_PREV_TIME_STAMP, now).commit();

		Log.e("PARTS SET", "loaded: coins = " + Coins + ", virus = " + Virus + ", faces = " + FaceListNum);
	}

	private static void loadItemCatalogue(Context ctx) {
		itemCatalogue = new HashMap<String, ArrayList<Integer>>();
		for (int i = 0; i < ITEM_DIR_PREFIXES.length; i++) {
			itemCatalogue.put(ITEM_DIR_PREFIXES[i], new ArrayList<Integer>());
		}
		InputStream is = null;
		try {
			is = ctx.getAssets().open(ITEM_CATALOGUE);
			// Each useful line is "<prefix><digits> <price>", with fields split on runs of
			// whitespace. Prices are appended in line order, so an item's index is its position
			// among its kind's lines, not the digits in its name.
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) continue;
				String[] cols = line.split("\\s+");
				if (cols.length < 2) continue;
				// "<prefix><5 digits> <price>"; items of a kind are listed in index order
				String prefix = cols[0].replaceAll("[0-9]+$", "");
				ArrayList<Integer> prices = itemCatalogue.get(prefix);
				if (prices == null) {
					Log.e("PARTS SET", "unknown item directory " + cols[0]);
					continue;
				}
				// A price that does not parse throws out of the whole loop. Lines already read
				// keep their prices, and the rest of the file is skipped.
				prices.add(Integer.parseInt(cols[1]));
			}
		}
		catch (IOException e) {
			Log.e("PARTS SET", "item catalogue not readable: " + e);
		}
		catch (NumberFormatException e) {
			Log.e("PARTS SET", "item catalogue has a bad price: " + e);
		}
		finally {
			if (is != null) {
				try { is.close(); } catch (IOException e) { }
			}
		}

		// The counts come from the list sizes, whatever parsing managed. An unreadable file leaves
		// every count at 0, so every gallery is empty.
		Const.ItemNumSkin = itemCatalogue.get("skin").size();
		Const.ItemNumTeeth = itemCatalogue.get("teeth").size();
		Const.ItemNumEyesIn = itemCatalogue.get("eyebase").size();
		Const.ItemNumEyesOut = itemCatalogue.get("eyeout").size();
		Const.ItemNumEyes = Const.ItemNumEyesIn + Const.ItemNumEyesOut;
		Const.ItemNumExpression = itemCatalogue.get("expression").size();
		Const.ItemNumSp0 = itemCatalogue.get("sp").size();
		Const.ItemNumSp1 = itemCatalogue.get("ssp").size();
		Const.ItemNumSp = Const.ItemNumSp0 + Const.ItemNumSp1;
		// No catalogue lines feed mouth or scar, so those kinds always have zero items.
		Const.ItemNumMouth = 0;
		Const.ItemNumScar = 0;
	}

	/**
	 * Only indices that have a catalogue price get a status entry, so ItemsStatusList has exactly
	 * as many keys per kind as the catalogue has lines for it.
	 */
	private static void putCatalogueStatus(SharedPreferences isp, String dirPrefix, String keyPrefix) {
		ArrayList<Integer> prices = itemCatalogue.get(dirPrefix);
		for (int i = 0; i < prices.size(); i++) {
			String key = keyPrefix + i;
			ItemsStatusList.put(key, isp.getInt(key, prices.get(i)));
		}
	}

	/*-------------------------------------------------------------------------------*/
	/*                               Saved state                                     */
	/*-------------------------------------------------------------------------------*/

	public static void updateBilledItemsState(Context ctx) {
		// Coins, virus and the infinite flag are always written together in one commit, so the
		// stored three never mix values from different moments.
		SharedPreferences.Editor e = ctx.getSharedPreferences(Const.BILLED_ITEMS_STATE_PLIST, Context.MODE_PRIVATE).edit();
		e.putInt(Const.KEY_BILLED_ITEM_COINS, Coins);
		e.putInt(Const.KEY_BILLED_ITEM_VIRUS, Virus);
		e.putBoolean(Const.KEY_BILLED_ITEM_VIRUS_INFINITE, VirusInfinite);
		e.commit();
	}

	/**
	 * Stores the current time under its own preference. Nothing in this class reads it back.
	 */
	public static void updateVirusTimeStamp(Context ctx) {
		ctx.getSharedPreferences(Const.VIRUS_TIME_STAMP_PREFERENCE, Context.MODE_PRIVATE).edit()
			.putLong(Const.KEY_PREV_VIRUS_TIME_STAMP, System.currentTimeMillis()).commit();
	}

	/**
	 * Sets dateUpdated once a new calendar day has begun since the stored date, and stores today.
	 * The date is kept as an int yyyymmdd; the first call ever only stores it. A clock set back
	 * before the stored day gives nothing and keeps the stored day.
	 */
	public static void checkDate(Context ctx) {
		Calendar c = Calendar.getInstance();
		// Month and day are each below 100, so year*10000 + month*100 + day orders the same way as
		// the calendar. That makes the plain int comparison below valid, even across a year
		// change.
		int today = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
		SharedPreferences dp = ctx.getSharedPreferences(Const.DATE_PREFERENCE, Context.MODE_PRIVATE);
		int stored = dp.getInt(Const.KEY_DATE, -1);
		// -1 is the missing-value marker. No real yyyymmdd value is negative, so it can only mean
		// no date was stored yet.
		if (stored < 0) {
			dp.edit().putInt(Const.KEY_DATE, today).commit();
		}
		else if (today > stored) {
			dateUpdated = true;
			dp.edit().putInt(Const.KEY_DATE, today).commit();
		}
		Log.e("PARTS SET", "checkDate stored = " + stored + ", today = " + today + ", updated = " + dateUpdated);
	}

	public static void checkSharePhotoSettings(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(Const.SHARE_PHOTO_PLIST, Context.MODE_PRIVATE);
		SharePhotoEmailAddresses = sp.getString(Const.KEY_SHARE_PHOTO_EMAIL_ADDRESSES, "");
		// Guards against a null stored string, so the screens can always call string methods on
		// the field without a null check.
		if (SharePhotoEmailAddresses == null) SharePhotoEmailAddresses = "";
		SharePhotoTwitterValid = sp.getBoolean(Const.KEY_SHARE_PHOTO_TWITTER_VALID, false);
		SharePhotoFacebookValid = sp.getBoolean(Const.KEY_SHARE_PHOTO_FACEBOOK_VALID, false);
		SharePhotoEmailOn = sp.getBoolean(Const.KEY_SHARE_PHOTO_EMAIL_ON, false);
		SharePhotoTwitterOn = sp.getBoolean(Const.KEY_SHARE_PHOTO_TWITTER_ON, false);
		SharePhotoFacebookOn = sp.getBoolean(Const.KEY_SHARE_PHOTO_FACEBOOK_ON, false);
	}

	public static void updateSharePhotoSettings(Context ctx) {
		SharedPreferences.Editor e = ctx.getSharedPreferences(Const.SHARE_PHOTO_PLIST, Context.MODE_PRIVATE).edit();
		// A null field is written as "", matching what checkSharePhotoSettings expects to read
		// back.
		e.putString(Const.KEY_SHARE_PHOTO_EMAIL_ADDRESSES, SharePhotoEmailAddresses == null ? "" : SharePhotoEmailAddresses);
		e.putBoolean(Const.KEY_SHARE_PHOTO_TWITTER_VALID, SharePhotoTwitterValid);
		e.putBoolean(Const.KEY_SHARE_PHOTO_FACEBOOK_VALID, SharePhotoFacebookValid);
		e.putBoolean(Const.KEY_SHARE_PHOTO_EMAIL_ON, SharePhotoEmailOn);
		e.putBoolean(Const.KEY_SHARE_PHOTO_TWITTER_ON, SharePhotoTwitterOn);
		e.putBoolean(Const.KEY_SHARE_PHOTO_FACEBOOK_ON, SharePhotoFacebookOn);
		e.commit();
	}

	public static void checkShareMovieSettings(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(Const.SHARE_MOVIE_PLIST, Context.MODE_PRIVATE);
		ShareMovieEmailAddresses = sp.getString(Const.KEY_SHARE_MOVIE_EMAIL_ADDRESSES, "");
		if (ShareMovieEmailAddresses == null) ShareMovieEmailAddresses = "";
		// The YouTube and Facebook flags mirror the photo settings. The movie screen keeps no
		// Twitter setting.
		ShareMovieYoutubeValid = sp.getBoolean(Const.KEY_SHARE_MOVIE_YOUTUBE_VALID, false);
		ShareMovieFacebookValid = sp.getBoolean(Const.KEY_SHARE_MOVIE_FACEBOOK_VALID, false);
		ShareMovieEmailOn = sp.getBoolean(Const.KEY_SHARE_MOVIE_EMAIL_ON, false);
		ShareMovieYoutubeOn = sp.getBoolean(Const.KEY_SHARE_MOVIE_YOUTUBE_ON, false);
		ShareMovieFacebookOn = sp.getBoolean(Const.KEY_SHARE_MOVIE_FACEBOOK_ON, false);
	}

	public static void updateShareMovieSettings(Context ctx) {
		SharedPreferences.Editor e = ctx.getSharedPreferences(Const.SHARE_MOVIE_PLIST, Context.MODE_PRIVATE).edit();
		// Same null-to-empty rule as the photo settings, so the stored string is never null.
		e.putString(Const.KEY_SHARE_MOVIE_EMAIL_ADDRESSES, ShareMovieEmailAddresses == null ? "" : ShareMovieEmailAddresses);
		e.putBoolean(Const.KEY_SHARE_MOVIE_YOUTUBE_VALID, ShareMovieYoutubeValid);
		e.putBoolean(Const.KEY_SHARE_MOVIE_FACEBOOK_VALID, ShareMovieFacebookValid);
		e.putBoolean(Const.KEY_SHARE_MOVIE_EMAIL_ON, ShareMovieEmailOn);
		e.putBoolean(Const.KEY_SHARE_MOVIE_YOUTUBE_ON, ShareMovieYoutubeOn);
		e.putBoolean(Const.KEY_SHARE_MOVIE_FACEBOOK_ON, ShareMovieFacebookOn);
		e.commit();
	}

	/*-------------------------------------------------------------------------------*/
	/*                                    Faces                                      */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Saves a new face: its photo (JPEG) and a THUMB_SIZE thumbnail (PNG) under sdcardAppDataDir,
	 * its entry in the face table and the current avatar id. Returns the new face index, or -1
	 * when the photo cannot be written (nothing is added then).
	 */
	public static int addFace(Bitmap photo, Context ctx) {
		long t = System.currentTimeMillis();
		// Moves the timestamp forward by 1 whenever the clock gives the same or an earlier
		// millisecond than the last face, which keeps names strictly increasing.
		if (t <= lastFaceMillis) t = lastFaceMillis + 1;
		lastFaceMillis = t;
		String name = "face" + t;

		// The return value is ignored; a directory that cannot be made shows up as the IOException
		// from the first write.
		new File(Const.sdcardAppDataDir).mkdirs();
		try {
			// The full photo is written first, as JPEG at quality 90; the thumbnail goes beside it
			// as lossless PNG.
			writeBitmap(photo, Bitmap.CompressFormat.JPEG, 90, getFacePhotoPath(name));

			// square thumbnail cut from the middle of the photo
			int w = photo.getWidth(), h = photo.getHeight();
			int side = Math.min(w, h);
			// Crops the largest centred square. A 640x480 photo gives side 480, x offset
			// (640-480)/2 = 80, y offset 0.
			Bitmap sq = Bitmap.createBitmap(photo, (w - side) / 2, (h - side) / 2, side, side);
			Bitmap thumb = Bitmap.createScaledBitmap(sq, Const.THUMB_SIZE, Const.THUMB_SIZE, true);
			writeBitmap(thumb, Bitmap.CompressFormat.PNG, 100, Const.sdcardAppDataDir + "/" + name + Const.THUMB_SUFFIX);
		}
		catch (IOException e) {
			Log.e("PARTS SET", "addFace: cannot write the photo of " + name + ": " + e);
			return -1;
		}

		// The table and the count change only after both files are written, so a failed write
		// leaves FaceListNum and the stored table as they were.
		int index = FaceListNum;
		FaceTable.put(Const.FACE_TABLE_KEY_PREF + index, name);
		FaceListNum++;
		// The name and the new count go in one commit, so a stored count never points past a
		// stored name.
		ctx.getSharedPreferences(Const.DATA_TABLE_NAME, Context.MODE_PRIVATE).edit()
			.putString(Const.FACE_TABLE_KEY_PREF + index, name)
			.putInt(Const.DATA_NUM_KEY, FaceListNum)
			.commit();
		// Each face has its own preference file, named face name plus SUFFIX_ITEM_PLIST. It starts
		// with only the avatar id; checkFaceItems supplies defaults for the item keys until
		// updateFaceItems writes them.
		ctx.getSharedPreferences(name + Const.SUFFIX_ITEM_PLIST, Context.MODE_PRIVATE).edit()
			.putInt(Const.KEY_AVATAR_ID, currentAvatarId)
			.commit();
		Log.e("PARTS SET", "addFace " + name + " at index " + index);
		return index;
	}

	/**
	 * Turns a false result from compress into an IOException, so the caller's one catch handles
	 * both a failed open and a failed encode. The stream is closed in every case.
	 */
	private static void writeBitmap(Bitmap bmp, Bitmap.CompressFormat format, int quality, String path) throws IOException {
		FileOutputStream os = new FileOutputStream(path);
		try {
			if (!bmp.compress(format, quality, os)) throw new IOException("compress failed: " + path);
		}
		finally {
			os.close();
		}
	}

	public static String getFacePhotoPath(String faceName) {
		return Const.sdcardAppDataDir + "/" + faceName + ".jpg";
	}

	/**
	 * items[0..4] = skin, teeth, eyes, expression, special (Const.DEFAULT_INDEX_* when not saved),
	 * items[5] = the face's avatar id.
	 */
	public static void checkFaceItems(String faceName, int[] items, Context ctx) {
		// items must have at least 5 slots. Slot 5 is filled only when the array is longer, so
		// callers that do not need the avatar id can pass 5.
		SharedPreferences fp = ctx.getSharedPreferences(faceName + Const.SUFFIX_ITEM_PLIST, Context.MODE_PRIVATE);
		items[0] = fp.getInt(Const.KEY_ITEM_PLIST_SKIN, Const.DEFAULT_INDEX_SKIN);
		items[1] = fp.getInt(Const.KEY_ITEM_PLIST_TEETH, Const.DEFAULT_INDEX_TEETH);
		items[2] = fp.getInt(Const.KEY_ITEM_PLIST_EYES, Const.DEFAULT_INDEX_EYES);
		items[3] = fp.getInt(Const.KEY_ITEM_PLIST_EXPRESSION, Const.DEFAULT_INDEX_EXPRESSION);
		items[4] = fp.getInt(Const.KEY_ITEM_PLIST_SPECIAL, Const.DEFAULT_INDEX_SPECIAL);
		if (items.length > 5) items[5] = fp.getInt(Const.KEY_AVATAR_ID, Const.DEFAULT_INDEX_AVATAR);
	}

	/** Saves items[0..4] (skin, teeth, eyes, expression, special); the avatar id is kept. */
	public static void updateFaceItems(String faceName, int[] items, Context ctx) {
		// Writes only the five item keys, so the KEY_AVATAR_ID stored by addFace survives every
		// update.
		ctx.getSharedPreferences(faceName + Const.SUFFIX_ITEM_PLIST, Context.MODE_PRIVATE).edit()
			.putInt(Const.KEY_ITEM_PLIST_SKIN, items[0])
			.putInt(Const.KEY_ITEM_PLIST_TEETH, items[1])
			.putInt(Const.KEY_ITEM_PLIST_EYES, items[2])
			.putInt(Const.KEY_ITEM_PLIST_EXPRESSION, items[3])
			.putInt(Const.KEY_ITEM_PLIST_SPECIAL, items[4])
			.commit();
	}

	/*-------------------------------------------------------------------------------*/
	/*                                    Items                                      */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Asset path of an item's image: kinds 0 skin, 2 eyes (index below ItemNumEyesIn: inner
	 * "eyebase", else outer "eyeout"), 6 special (index below ItemNumSp0: "sp", else "ssp"),
	 * 9 expression, 10 teeth, with the whole-kind index. Null for no item (index < 0) or another
	 * kind.
	 */
	public static String getItemAssetPath(int kind, int index) {
		if (index < 0) return null;
		String prefix;
		// Eyes and special items are split into two directories each. The whole-kind index becomes
		// a local index inside the second directory: with ItemNumEyesIn = 12, eyes index 15 gives
		// "eyeout" and local 3.
		int local = index;
		if (kind == Const.ItemKindSkin) {
			prefix = "skin";
		}
		else if (kind == Const.ItemKindEyes) {
			if (index < Const.ItemNumEyesIn) {
				prefix = "eyebase";
			}
			else {
				prefix = "eyeout";
				local = index - Const.ItemNumEyesIn;
			}
		}
		else if (kind == Const.ItemKindSpecial) {
			if (index < Const.ItemNumSp0) {
				prefix = "sp";
			}
			else {
				prefix = "ssp";
				local = index - Const.ItemNumSp0;
			}
		}
		else if (kind == Const.ItemKindExpression) {
			prefix = "expression";
		}
		else if (kind == Const.ItemKindTeeth) {
			prefix = "teeth";
		}
		else {
			return null;
		}
		// The local index is zero-padded to five digits, so the example above gives
		// ITEM_LIST_DATA_NAME + "/eyeout00003/thumb.png".
		return Const.ITEM_LIST_DATA_NAME + "/" + prefix + String.format("%05d", local) + "/thumb.png";
	}

	// ItemsStatusList key of an item: kinds 2 and 6 take the whole-kind index, the others the local one
	private static String getItemsStatusKey(int kind, int index) {
		switch (kind) {
		case Const.ItemKindSkin:
			// The keys built here match those filled by loadSavedState only for kinds that have
			// catalogue entries. loadSavedState puts no mouth or scar keys, so those kinds find an
			// entry only if other code added one.
			return Const.KEY_ITEMS_STATUS_LIST_SKIN_PREF + index;
		case Const.ItemKindMouth:
			return Const.KEY_ITEMS_STATUS_LIST_MOUTH_PREF + index;
		case Const.ItemKindEyes:
			if (index < Const.ItemNumEyesIn) return Const.KEY_ITEMS_STATUS_LIST_EYES_IN_PREF + index;
			return Const.KEY_ITEMS_STATUS_LIST_EYES_OUT_PREF + (index - Const.ItemNumEyesIn);
		case Const.ItemKindEyesOut:
			return Const.KEY_ITEMS_STATUS_LIST_EYES_OUT_PREF + index;
		case Const.ItemKindEyesIn:
			return Const.KEY_ITEMS_STATUS_LIST_EYES_IN_PREF + index;
		case Const.ItemKindScar:
			return Const.KEY_ITEMS_STATUS_LIST_SCAR_PREF + index;
		case Const.ItemKindSpecial:
			if (index < Const.ItemNumSp0) return Const.KEY_ITEMS_STATUS_LIST_SPECIAL_PREF0 + index;
			return Const.KEY_ITEMS_STATUS_LIST_SPECIAL_PREF1 + (index - Const.ItemNumSp0);
		case Const.ItemKindSpecial0:
			return Const.KEY_ITEMS_STATUS_LIST_SPECIAL_PREF0 + index;
		case Const.ItemKindSpecial1:
			return Const.KEY_ITEMS_STATUS_LIST_SPECIAL_PREF1 + index;
		case Const.ItemKindExpression:
			return Const.KEY_ITEMS_STATUS_LIST_EXPRESSION_PREF + index;
		case Const.ItemKindTeeth:
			return Const.KEY_ITEMS_STATUS_LIST_TEETH_PREF + index;
		default:
			return null;
		}
	}

	/**
	 * Saves the ItemsStatusList entry of one item. Kinds 0,1,3,4,5,7,8,9,10 take the local index,
	 * 2 (eyes) and 6 (special) the whole-kind index.
	 */
	public static void updateItemsStatusListWithItemIndex(int kind, int index, Context ctx) {
		// Writes the value already in ItemsStatusList, not a value passed in. A purchase is stored
		// only if the caller changes the map entry before calling this.
		if (index < 0) return;
		String key = getItemsStatusKey(kind, index);
		if (key == null) return;
		Integer price = ItemsStatusList.get(key);
		if (price == null) {
			Log.e("PARTS SET", "no items status entry " + key);
			return;
		}
		ctx.getSharedPreferences(Const.ITEMS_STATUS_LIST_PREFERENCE, Context.MODE_PRIVATE).edit()
			.putInt(key, price).commit();
	}

	// cache key prefix and item count of a gallery kind (ItemImageAdapter's prefixes)
	private static String getItemThumbPreffix(int kind) {
		// These prefixes become cache keys with the item index appended, for example prefix + "7".
		// The same prefixes are later used to remove a whole kind from the cache.
		switch (kind) {
		case Const.ItemKindSkin: return Const.ItemThumbPreffixSkin;
		case Const.ItemKindEyes: return Const.ItemThumbPreffixEyes;
		case Const.ItemKindSpecial: return Const.ItemThumbPreffixSpecial;
		case Const.ItemKindExpression: return Const.ItemThumbPreffixExpression;
		case Const.ItemKindTeeth: return Const.ItemThumbPreffixTeeth;
		default: return null;
		}
	}

	private static int getItemNum(int kind) {
		switch (kind) {
		case Const.ItemKindSkin: return Const.ItemNumSkin;
		// Eyes and special count both of their directories, so gallery indices run over the inner
		// or first part and then the outer or second part.
		case Const.ItemKindEyes: return Const.ItemNumEyes;
		case Const.ItemKindSpecial: return Const.ItemNumSp;
		case Const.ItemKindExpression: return Const.ItemNumExpression;
		case Const.ItemKindTeeth: return Const.ItemNumTeeth;
		default: return 0;
		}
	}

	// the item's thumbnail from the assets; one not owned yet gets a coin mark in its corner
	private static Bitmap loadItemThumb(int kind, int index, Context ctx) {
		String path = getItemAssetPath(kind, index);
		if (path == null) return null;
		Bitmap bmp = null;
		InputStream is = null;
		try {
			is = ctx.getAssets().open(path);
			bmp = BitmapFactory.decodeStream(is);
		}
		catch (IOException e) {
			Log.e("PARTS SET", "item thumbnail missing: " + path);
			return null;
		}
		finally {
			if (is != null) {
				try { is.close(); } catch (IOException e) { }
			}
		}
		if (bmp == null) return null;

		// A price above 0 means the item is not owned yet. Owned items (0) and items with no
		// status entry get no mark.
		Integer price = ItemsStatusList.get(getItemsStatusKey(kind, index));
		if (price != null && price > 0) {
			// Asset bitmaps may not be mutable, so the mark is drawn on a mutable ARGB_8888 copy.
			// If the copy fails, the plain thumbnail is returned.
			Bitmap marked = bmp.copy(Bitmap.Config.ARGB_8888, true);
			if (marked != null) {
				Canvas c = new Canvas(marked);
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				// The radius scales with the thumbnail: for a 140-pixel-wide one, r = 20. That
				// gives a first circle of radius 21 centred at (119, 21) and a second of radius 19
				// over it, leaving a 2-pixel ring.
				float r = marked.getWidth() / 7.0f;
				p.setColor(0xff5a3c00);
				c.drawCircle(marked.getWidth() - r - 1, r + 1, r + 1, p);
				p.setColor(0xffffc800);
				c.drawCircle(marked.getWidth() - r - 1, r + 1, r - 1, p);
				bmp = marked;
			}
		}
		return bmp;
	}

	/** Loads every item thumbnail of a gallery kind (0, 2, 6, 9, 10) into the cache. */
	public static void initItemThumbImages(int kind, Context ctx) {
		String pref = getItemThumbPreffix(kind);
		if (pref == null) return;
		int num = getItemNum(kind);
		// Loads outside the lock and takes it once per item. A reader calling getItemThumbImage on
		// another thread can therefore see the early thumbnails while later ones are still
		// loading.
		for (int i = 0; i < num; i++) {
			Bitmap bmp = loadItemThumb(kind, i, ctx);
			synchronized (imageCache) {
				if (bmp != null) imageCache.put(pref + i, bmp);
			}
		}
	}

	public static Bitmap getItemThumbImage(int kind, int index) {
		String pref = getItemThumbPreffix(kind);
		if (pref == null) return null;
		synchronized (imageCache) {
			// Returns null until initItemThumbImages has cached that index, or after the kind was
			// removed from the cache.
			return imageCache.get(pref + index);
		}
	}

	/** Reloads one thumbnail, e.g. after the item was bought (it loses its coin mark). */
	public static void updateItemThumbImage(int kind, int index, Context ctx) {
		String pref = getItemThumbPreffix(kind);
		if (pref == null || index < 0) return;
		// Rereads the current ItemsStatusList price, so the map must already show 0 for the mark
		// to go. A failed load leaves the old cached thumbnail in place.
		Bitmap bmp = loadItemThumb(kind, index, ctx);
		synchronized (imageCache) {
			if (bmp != null) imageCache.put(pref + index, bmp);
		}
	}

	public static void deleteItemThumbImages(int kind, Context ctx) {
		String pref = getItemThumbPreffix(kind);
		if (pref == null) return;
		removeCachedBitmapsWithPreffix(pref);
	}

	/*-------------------------------------------------------------------------------*/
	/*                                Bitmap cache                                   */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Decodes the file into a bitmap kept in the cache under key. With reload false a bitmap
	 * already cached under key is returned as it is; with reload true the file is read again.
	 * Returns null (and drops the key) when the file cannot be decoded.
	 */
	public static Bitmap getCachedBitmapWithFile(String path, String key, boolean reload) {
		// Decoding happens inside the lock, so other threads using the cache wait for the file to
		// be read.
		synchronized (imageCache) {
			if (!reload) {
				Bitmap b = imageCache.get(key);
				if (b != null) return b;
			}
			Bitmap b = BitmapFactory.decodeFile(path);
			if (b != null) {
				imageCache.put(key, b);
			}
			else {
				Log.e("PARTS SET", "cannot decode " + path);
				// Drops any older bitmap under the key, so after a failed reload no caller
				// receives an outdated image.
				imageCache.remove(key);
			}
			return b;
		}
	}

	private static void removeCachedBitmap(String key) {
		synchronized (imageCache) {
			imageCache.remove(key);
		}
	}

	private static void removeCachedBitmapsWithPreffix(String pref) {
		synchronized (imageCache) {
			Iterator<String> it = imageCache.keySet().iterator();
			while (it.hasNext()) {
				// Removing through the iterator is what allows deleting entries while walking the
				// key set without a ConcurrentModificationException.
				if (it.next().startsWith(pref)) it.remove();
			}
		}
	}

	// Screens whose images are not kept in the cache have nothing to drop.
	public static void releaseStartActBmps() {
	}

	public static void releaseGalleryListView() {
	}

	public static void releaseDispBitmap() {
	}

	public static void releaseCameraBitmap() {
	}

	public static void releaseConfirmBitmap() {
	}

	public static void releaseImageInput() {
	}

	public static void releaseInfo() {
	}

	public static void releaseAlbumFacebook() {
	}

	public static void releaseItemsViewImages() {
		deleteItemsViewImages();
	}

	public static void deleteItemsViewImages() {
		// Clears all five gallery kinds. Any other cache key that happens to start with one of
		// these prefixes is removed too.
		removeCachedBitmapsWithPreffix(Const.ItemThumbPreffixSkin);
		removeCachedBitmapsWithPreffix(Const.ItemThumbPreffixEyes);
		removeCachedBitmapsWithPreffix(Const.ItemThumbPreffixSpecial);
		removeCachedBitmapsWithPreffix(Const.ItemThumbPreffixExpression);
		removeCachedBitmapsWithPreffix(Const.ItemThumbPreffixTeeth);
	}

	public static void releaseSharePhotoImages() {
		// This and deleteSharePhotoImages drop the same single key; the movie pair below does the
		// same for the frame image.
		removeCachedBitmap(Const.IMG_CAPTURED_IMAGE);
	}

	public static void deleteSharePhotoImages() {
		removeCachedBitmap(Const.IMG_CAPTURED_IMAGE);
	}

	public static void releaseShareMovieImages() {
		removeCachedBitmap(Const.IMG_MOVIE_FRAME);
	}

	public static void deleteShareMovieImages() {
		removeCachedBitmap(Const.IMG_MOVIE_FRAME);
	}

	/*-------------------------------------------------------------------------------*/
	/*                                Sister apps                                    */
	/*-------------------------------------------------------------------------------*/

	public static boolean checkInstallationOfPackage(String pkg, Context ctx) {
		return Tools.checkInstallation(pkg, ctx);
	}

	public static void checkInstallationsNoCount(Context ctx) {
		AppInstalledZombieBooth = checkInstallationOfPackage(Const.GP_APP_PACKAGE_ZOMBIEBOOTH, ctx);
		AppInstalledHauntedBooth = checkInstallationOfPackage(Const.GP_APP_PACKAGE_HAUNTEDBOOTH, ctx);
		AppInstalledHauntedBoothFree = checkInstallationOfPackage(Const.GP_APP_PACKAGE_HAUNTEDBOOTH_FREE, ctx);
		AppInstalledHauntedBoothAU = checkInstallationOfPackage(Const.GP_APP_PACKAGE_HAUNTEDBOOTH_AU, ctx);
	}

	/**
	 * Checks the sister apps and gives Const.COINS_INC_INSTALL coins once per sister app found
	 * installed for the first time: ZombieBooth (alert 449) and HauntedBooth (alert 445), whose
	 * three editions count as one app. Each package found is remembered in
	 * APP_INSTALLATION_PREFFERENCE, so a bonus is never given twice.
	 */
	public static void processInstallationBonus(Context ctx) {
		// Refreshes the four AppInstalled flags before the checks, so the bonus always reflects
		// the packages present right now.
		checkInstallationsNoCount(ctx);
		SharedPreferences ip = ctx.getSharedPreferences(Const.APP_INSTALLATION_PREFFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = ip.edit();

		boolean zbBonus = false;
		// A package earns the bonus only when it is installed and its record in
		// APP_INSTALLATION_PREFFERENCE is still false.
		if (AppInstalledZombieBooth && !ip.getBoolean(KEY_INSTALLATION_BONUS_PREF + Const.GP_APP_PACKAGE_ZOMBIEBOOTH, false)) {
			zbBonus = true;
			e.putBoolean(KEY_INSTALLATION_BONUS_PREF + Const.GP_APP_PACKAGE_ZOMBIEBOOTH, true);
		}

		String[] hbPkgs = {Const.GP_APP_PACKAGE_HAUNTEDBOOTH, Const.GP_APP_PACKAGE_HAUNTEDBOOTH_FREE, Const.GP_APP_PACKAGE_HAUNTEDBOOTH_AU};
		boolean[] hbInstalled = {AppInstalledHauntedBooth, AppInstalledHauntedBoothFree, AppInstalledHauntedBoothAU};
		boolean hbRewarded = false;
		boolean hbFound = false;
		for (int i = 0; i < hbPkgs.length; i++) {
			// Reads the stored records, not the editor, so these checks see only what was
			// committed before this call. If one edition was rewarded earlier, finding another
			// edition now gives nothing: hbRewarded is true.
			if (ip.getBoolean(KEY_INSTALLATION_BONUS_PREF + hbPkgs[i], false)) hbRewarded = true;
			if (hbInstalled[i]) {
				hbFound = true;
				// Every HB edition found is recorded even when no bonus follows, so that later
				// installing a second edition is treated as already rewarded.
				e.putBoolean(KEY_INSTALLATION_BONUS_PREF + hbPkgs[i], true);
			}
		}
		boolean hbBonus = hbFound && !hbRewarded;

		// Nothing new to record, so nothing is committed. When only already-rewarded HB editions
		// were found, the records are committed again but no coins are given.
		if (!zbBonus && !hbFound) return;
		e.commit();
		if (!zbBonus && !hbBonus) return;

		// Both bonuses can come in one call: 2 * COINS_INC_INSTALL coins, stored together by one
		// updateBilledItemsState.
		if (zbBonus) Coins += Const.COINS_INC_INSTALL;
		if (hbBonus) Coins += Const.COINS_INC_INSTALL;
		updateBilledItemsState(ctx);
		Log.e("PARTS SET", "installation bonus: zb = " + zbBonus + ", hb = " + hbBonus + ", coins = " + Coins);

		// Dialogs need an Activity. With any other Context the coins are still given and stored,
		// but no alert is shown.
		if (ctx instanceof Activity) {
			if (zbBonus) ((Activity)ctx).showDialog(Const.ALERT_INSTALLATION_BONUS_ZB);
			if (hbBonus) ((Activity)ctx).showDialog(Const.ALERT_INSTALLATION_BONUS_HB);
		}
	}

	public static void startZB(Context ctx) {
		launchPackage(Const.GP_APP_PACKAGE_ZOMBIEBOOTH, ctx);
	}

	public static void startHB(Context ctx) {
		launchPackage(Const.GP_APP_PACKAGE_HAUNTEDBOOTH, ctx);
	}

	public static void startHBFree(Context ctx) {
		launchPackage(Const.GP_APP_PACKAGE_HAUNTEDBOOTH_FREE, ctx);
	}

	public static void startHBAU(Context ctx) {
		launchPackage(Const.GP_APP_PACKAGE_HAUNTEDBOOTH_AU, ctx);
	}

	public static void gotoZB(Context ctx) {
		openMarketPage(Const.GP_APP_PACKAGE_ZOMBIEBOOTH, ctx);
	}

	public static void gotoHBFree(Context ctx) {
		openMarketPage(Const.GP_APP_PACKAGE_HAUNTEDBOOTH_FREE, ctx);
	}

	private static void launchPackage(String pkg, Context ctx) {
		// The package manager gives null when it finds no launch activity for the package. The
		// fallback MAIN/LAUNCHER intent then either resolves or ends in the
		// ActivityNotFoundException caught below.
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(pkg);
		}
		startActivitySafely(intent, ctx);
	}

	private static void openMarketPage(String pkg, Context ctx) {
		startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)), ctx);
	}

	private static void startActivitySafely(Intent intent, Context ctx) {
		// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context that
		// is not an Activity, such as the application context.
		if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			Log.e("PARTS SET", "no activity for " + intent);
		}
	}

	/*-------------------------------------------------------------------------------*/
	/*                                   Layout                                      */
	/*-------------------------------------------------------------------------------*/

	/** Layout params of w x h design units (basescale wide) on a screenWidth-pixel screen. */
	public static RelativeLayout.LayoutParams getRLLParams(float w, float h, float basescale, float screenWidth) {
		// Both sides scale by screenWidth / basescale and are truncated to int. For example, w =
		// 100 with basescale 640 on a 1080-pixel screen gives 100 * 1080 / 640 = 168.75, which
		// becomes 168 pixels.
		return new RelativeLayout.LayoutParams((int)(w * screenWidth / basescale), (int)(h * screenWidth / basescale));
	}
}
