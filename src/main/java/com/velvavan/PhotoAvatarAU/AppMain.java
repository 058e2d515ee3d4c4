/*
 * Runs the app's single Activity: it reads the screen size, makes the app folders, loads saved
 * state into the shared PartsSet statics and builds the shared ad strip and bar bitmaps before
 * opening the start screen. The screen classes call back into the public swt and display methods,
 * which either build a screen object once and reload it later or build a new one on every switch
 * (nari select and both share screens). Photos from the camera, the gallery or Facebook go through
 * decodeFacePhoto and then makeNewFace, which saves the face and opens it on the avatar screen.
 * Coin and spirit purchases and the dialogs made by id in onCreateDialog are handled here, and
 * PartsSet.currIntent decides which share screen receives pause, resume and activity-result calls.
 */
package com.velvavan.PhotoAvatarAU;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

/**
 * The one Activity of the app. The screens (StartAct, NariSelectAct, DispAct, ...) are plain
 * classes that build themselves on this Activity's content view; this class keeps the current
 * screen objects, switches between them, and takes what Android hands back to the Activity
 * (activity results, pause/resume, managed dialogs) to the screen it belongs to.
 */
public class AppMain extends Activity {

	/**
	 * Each screen field stays null until its screen is first shown, and the object is then kept.
	 * That is why the lifecycle and result hooks below check for null before passing a call on.
	 */
	private StartAct startAct = null;
	private NariSelectAct nariSelectAct = null;
	private ImageInputSelectAct imageInputSelectAct = null;
	private InfoAct infoAct = null;
	private DispAct dispAct = null;
	private ItemsViewAct itemsViewAct = null;
	private SharePhotoAct sharePhotoAct = null;
	private ShareMovieAct shareMovieAct = null;

	// face shown on the avatar screen (index into PartsSet.FaceTable)
	private int currentFaceIndex = 0;

	/**
	 * Read once in onCreate. makeAdviewBase divides the width by 320 to turn layout units into
	 * pixels.
	 */
	private float screenWidth;
	private float screenHeight;

	// Purchasable packages, in the order of Const.coinPackages; the coins added are the ones
	// ItemsViewAct.itemBillingNext counts for that coinItemId.
	private static final String[] COIN_ITEM_IDS = { Const.ITEM_ID_COINS_2400, Const.ITEM_ID_COINS_5500,
													Const.ITEM_ID_COINS_12000, Const.ITEM_ID_COINS_32000 };
	/**
	 * Parallel to COIN_ITEM_IDS, and both are indexed by getCoinItemId. For example, index 1 buys
	 * ITEM_ID_COINS_5500 and adds 1200 coins.
	 */
	private static final int[] COIN_ADD_NUMS = { 400, 1200, 3000, 10000 };

	// -1 stands for the infinite package
	private static final CharSequence[] VIRUS_PACKAGES = { "10 spirits", "20 spirits", "30 spirits",
														   "40 spirits", "50 spirits", "Unlimited spirits" };
	/**
	 * VIRUS_PACKAGES, VIRUS_ITEM_IDS and VIRUS_ADD_NUMS must keep the same length and order,
	 * because purchaseVirus indexes all three with the list position the user tapped.
	 */
	private static final String[] VIRUS_ITEM_IDS = { Const.ITEM_ID_VIRUS_10, Const.ITEM_ID_VIRUS_20,
													 Const.ITEM_ID_VIRUS_30, Const.ITEM_ID_VIRUS_40,
													 Const.ITEM_ID_VIRUS_50, Const.ITEM_ID_VIRUS_INF };
	/**
	 * The last entry is negative. purchaseVirus tests for that to set VirusInfinite instead of
	 * adding a count.
	 */
	private static final int[] VIRUS_ADD_NUMS = { Const.VIRUS_QUANTITY_10, Const.VIRUS_QUANTITY_20,
												  Const.VIRUS_QUANTITY_30, Const.VIRUS_QUANTITY_40,
												  Const.VIRUS_QUANTITY_50, -1 };

	/**
	 * Kept in Const.sdcardAppWorkDir. showCamera deletes any old copy, so when onActivityResult
	 * finds the file it was written by the capture that just returned.
	 */
	private static final String CAMERA_FILE_NAME = "camera_tmp.jpg";
	// longest side of a photo taken in as a face
	private static final int FACE_PHOTO_MAX_SIDE = 1024;

	/**
	 * The order matters here. The screen size is read first because makeAdviewBase scales by it.
	 * The folders and saved state are ready, and the shared views and bitmaps exist, before the
	 * first screen is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		prepareStorage();
		PartsSet.loadSavedState(this);
		// Stored so that the coin-shortage dialog offers its "Get coins" button only when billing
		// reports support.
		PartsSet.GPIAP_PurchaseEffective = billing.BillingStandIn.isBillingSupported();

		makeAdviewBase();
		makeCommonBarBitmaps();

		// Built after PartsSet.admobAdviewBase and the bar bitmaps exist, because screens place
		// them into their own layouts, as DispAct does.
		startAct = new StartAct(this);
		// the start screen of this process has been built: later start screens take the daily bonus
		PartsSet.startupAtFirst = false;
	}

	/**
	 * Only the share screen named by PartsSet.currIntent is paused. The other screens get no pause
	 * call from here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The share screens keep their upload state and e-mail panel across another Activity
		// (mail, contacts, Twitter sign-in) through their own onPause/onResume.
		if (PartsSet.currIntent == Const.INTENT_SHARE_PHOTO && sharePhotoAct != null) {
			sharePhotoAct.onPause();
		}
		else if (PartsSet.currIntent == Const.INTENT_SHARE_MOVIE && shareMovieAct != null) {
			shareMovieAct.onPause();
		}
	}

	/**
	 * Mirrors onPause: only the current share screen is resumed, so its upload state and e-mail
	 * panel come back after the other Activity returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (PartsSet.currIntent == Const.INTENT_SHARE_PHOTO && sharePhotoAct != null) {
			sharePhotoAct.onResume();
		}
		else if (PartsSet.currIntent == Const.INTENT_SHARE_MOVIE && shareMovieAct != null) {
			shareMovieAct.onResume();
		}
	}

	/**
	 * Each folder is made with mkdirs only if it is missing. A failure is only logged, and startup
	 * goes on.
	 */
	private void prepareStorage() {
		String[] dirs = { Const.sdcardAppDir, Const.sdcardAppDataDir, Const.sdcardAppWorkDir,
						  Const.sdcardAppSnapshotDir, Const.sdcardAppImageDir };
		for (int i = 0; i < dirs.length; i++) {
			File f = new File(dirs[i]);
			if (!f.exists() && !f.mkdirs()) {
				Log.e("APP MAIN", "cannot make folder " + dirs[i]);
			}
		}
		// Ends with "/" so that callers can append a file name directly.
		Const.workDir = getFilesDir() + "/";
	}

	/**
	 * Plain stand-in for the ad view: a grey 50-unit strip with an "Ad" label. The screens move it
	 * into their root (Tools.replaceViewParent) while GPIAP_PAYED is false.
	 */
	private void makeAdviewBase() {
		// Layout units are based on a 320-unit-wide screen. A 480-pixel-wide display gives 1.5, so
		// each unit height is multiplied by 1.5.
		float baserat = screenWidth / 320.0f;

		RelativeLayout rl = new RelativeLayout(this);
		rl.setBackgroundColor(0xFF808080);
		RelativeLayout.LayoutParams lprl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lprl.width = (int)screenWidth;
		lprl.height = (int)(Const.ADMOB_VIEW_HEIGHT * baserat);
		// Pinned to the bottom left so that, once a screen moves it into its root, it sits under
		// the bottom bar. DispAct raises that bar by ADMOB_VIEW_HEIGHT to leave room for it.
		lprl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lprl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl.setLayoutParams(lprl);

		TextView tv = new TextView(this);
		tv.setText("Ad");
		tv.setTextColor(0xFFFFFFFF);
		tv.setTextSize(12);
		tv.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lptv = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lptv.addRule(RelativeLayout.CENTER_IN_PARENT);
		tv.setLayoutParams(lptv);
		rl.addView(tv);

		// One view is kept in PartsSet and moved from screen to screen by Tools.replaceViewParent
		// rather than rebuilt each time.
		PartsSet.admobAdviewBase = rl;
	}

	/**
	 * The bar backgrounds every screen shares, decoded once (the screens fall back to the drawable
	 * where one is null).
	 */
	private void makeCommonBarBitmaps() {
		// BitmapFactory.decodeResource gives null if a drawable cannot be decoded, which is the
		// case the screens' drawable fallback covers.
		PartsSet.commonTopbarBmp = BitmapFactory.decodeResource(getResources(), R.drawable.header_bg);
		PartsSet.commonBtmbarBmp = BitmapFactory.decodeResource(getResources(), R.drawable.bar_bottom_s);
		PartsSet.commonBtmbarLBmp = BitmapFactory.decodeResource(getResources(), R.drawable.bar_bottom_s);
		PartsSet.commonBtmbarSBmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_select);
		PartsSet.commonAppsbarBmp = BitmapFactory.decodeResource(getResources(), R.drawable.bar_apps);
	}

	/*-------------------------------------------------------------------------------*/
	/*                              screen switches                                  */
	/*-------------------------------------------------------------------------------*/

	private void showStart() {
		// The start screen is built only the first time. Every later return reloads the same
		// object.
		if (startAct == null) {
			startAct = new StartAct(this);
		}
		else {
			startAct.reload();
		}
	}

	/**
	 * Unlike most screens, a new NariSelectAct is made on each switch, and it replaces the
	 * previous one.
	 */
	public void swtStartToNariSelect() {
		nariSelectAct = new NariSelectAct(this);
	}

	/**
	 * The nari select, select, info and avatar screens all return to the start screen through
	 * showStart.
	 */
	public void swtNariSelToStart() {
		showStart();
	}

	public void swtSelectToStart() {
		showStart();
	}

	public void displayInfo() {
		if (infoAct == null) {
			infoAct = new InfoAct(this);
		}
		else {
			infoAct.reload();
		}
	}

	public void dismissInfo() {
		showStart();
	}

	/**
	 * The chosen avatar is stored in PartsSet before the image input screen is built or reloaded,
	 * where other classes can read it.
	 */
	public void swtNariSelToImageInputSelect(int avatarId) {
		PartsSet.currentAvatarId = avatarId;
		if (imageInputSelectAct == null) {
			imageInputSelectAct = new ImageInputSelectAct(this);
		}
		else {
			imageInputSelectAct.reload();
		}
	}

	/**
	 * The face index is remembered so that backToDisp and swtDispToItems work on the same face.
	 * The DispAct object is built once and then reloaded for the new index.
	 */
	public void swtStartToDisp(int faceIndex) {
		currentFaceIndex = faceIndex;
		if (dispAct == null) {
			dispAct = new DispAct(this, faceIndex);
		}
		else {
			dispAct.reload(faceIndex);
		}
	}

	// back to the avatar screen of the current face
	private void backToDisp() {
		swtStartToDisp(currentFaceIndex);
	}

	public void swtItemToDisp() {
		backToDisp();
	}

	/**
	 * The share screen's own onPause runs before the switch, just as it would when the Activity
	 * pauses. The object itself stays referenced.
	 */
	public void swtSharePhotoToDisp() {
		if (sharePhotoAct != null) sharePhotoAct.onPause();
		backToDisp();
	}

	public void swtShareMovieToDisp() {
		if (shareMovieAct != null) shareMovieAct.onPause();
		backToDisp();
	}

	public void swtDispToStart() {
		showStart();
	}

	/**
	 * The items screen receives the current DispAct so that it can redraw the face through
	 * reloadFacePartsFromItemsView while items are tried. On later visits it is reloaded with the
	 * same face index.
	 */
	public void swtDispToItems() {
		if (itemsViewAct == null) {
			itemsViewAct = new ItemsViewAct(this, dispAct, currentFaceIndex);
		}
		else {
			itemsViewAct.reload(currentFaceIndex, dispAct);
		}
	}

	/**
	 * A new share screen is made for each snapshot, given the temporary JPEG that DispAct wrote
	 * and the path to save it to.
	 */
	public void swtDispToSharePhoto(String tmpJpeg, String savePath) {
		sharePhotoAct = new SharePhotoAct(this, tmpJpeg, savePath);
	}

	public void swtDispToShareMovie(String tmpMovie, String destPath) {
		shareMovieAct = new ShareMovieAct(this, tmpMovie, destPath);
	}

	/**
	 * Saved faces to choose from (the start screen's gallery icon).
	 */
	public void displayGallery() {
		// List positions match face indices, whose names come from FaceTable under
		// FACE_TABLE_KEY_PREF plus the index. Tapping the third entry, "Face 3", opens face index
		// 2.
		final int num = PartsSet.FaceListNum;
		if (num <= 0) {
			showToast("No faces saved yet.");
			return;
		}
		CharSequence[] names = new CharSequence[num];
		for (int i = 0; i < num; i++) {
			names[i] = "Face " + (i + 1) + " : " + PartsSet.FaceTable.get(Const.FACE_TABLE_KEY_PREF + i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Saved faces");
		builder.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				swtStartToDisp(which);
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	/**
	 * The toast is posted to the UI thread, so this may be called from the Facebook callbacks or
	 * from any other thread.
	 */
	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(AppMain.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*-------------------------------------------------------------------------------*/
	/*                               photo sources                                   */
	/*-------------------------------------------------------------------------------*/

	private File getCameraFile() {
		// The same path is used to hand the camera its output and to read the result back in
		// onActivityResult.
		return new File(Const.sdcardAppWorkDir, CAMERA_FILE_NAME);
	}

	/**
	 * The parent folder is made first and any stale capture is deleted. That way, the file
	 * existing afterwards means this capture wrote it.
	 */
	public void showCamera() {
		File f = getCameraFile();
		f.getParentFile().mkdirs();
		if (f.exists()) f.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(intent, Const.REQUEST_CAMERA);
	}

	/**
	 * The picked image comes back as a Uri in data.getData(), which onActivityResult decodes.
	 */
	public void showPhotoLibrary() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, Const.REQUEST_PHOTO_LIBRARY);
	}

	/**
	 * Signs in through the Facebook stand-in, reads "me/photos" and lets the user pick one of the
	 * photos to make a new face of it.
	 */
	public void showAlbumFacebook() {
		// The Facebook object is made once and kept in PartsSet, so later calls reuse the same
		// session object.
		if (PartsSet.facebook == null) {
			PartsSet.facebook = new Facebook(Const.FB_APP_ID);
		}
		// Asks for the user_photos permission. On success, the photo request is started on the UI
		// thread. Both error paths reset nextIntent through facebookAlert, while cancelling resets
		// it directly.
		PartsSet.facebook.authorize(this, new String[] { "user_photos" }, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				runOnUiThread(new Runnable() {
					public void run() {
						requestFacebookPhotos();
					}
				});
			}
			public void onFacebookError(FacebookError e) {
				Log.e("FB", "Authorization Error");
				facebookAlert(Const.ALERT_FACEBOOK_AUTH_ERROR);
			}
			public void onError(DialogError e) {
				Log.e("FB", "Authorization Dialog Error");
				facebookAlert(Const.ALERT_FACEBOOK_AUTH_ERROR);
			}
			public void onCancel() {
				Log.e("FB", "Authorization cancel");
				PartsSet.nextIntent = Const.INTENT_NONE;
			}
		});
	}

	/**
	 * Runs on the UI thread because the Facebook callbacks may arrive on other threads. nextIntent
	 * is reset before the managed dialog is shown.
	 */
	private void facebookAlert(final int id) {
		runOnUiThread(new Runnable() {
			public void run() {
				PartsSet.nextIntent = Const.INTENT_NONE;
				showDialog(id);
			}
		});
	}

	/**
	 * AsyncFacebookRunner makes the request off the UI thread, so a successful reply is passed
	 * back with runOnUiThread before any dialog is built. All four failure callbacks show the same
	 * sign-in error alert.
	 */
	private void requestFacebookPhotos() {
		AsyncFacebookRunner runner = new AsyncFacebookRunner(PartsSet.facebook);
		runner.request("me/photos", new Bundle(), "GET", new AsyncFacebookRunner.RequestListener() {
			public void onComplete(final String response, Object state) {
				runOnUiThread(new Runnable() {
					public void run() {
						showFacebookPhotoList(response);
					}
				});
			}
			public void onIOException(IOException e, Object state) {
				Log.e("FB", "me/photos ioexception");
				facebookAlert(Const.ALERT_FACEBOOK_AUTH_ERROR);
			}
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				Log.e("FB", "me/photos filenotfoundexception");
				facebookAlert(Const.ALERT_FACEBOOK_AUTH_ERROR);
			}
			public void onMalformedURLException(MalformedURLException e, Object state) {
				Log.e("FB", "me/photos malformedurlexception");
				facebookAlert(Const.ALERT_FACEBOOK_AUTH_ERROR);
			}
			public void onFacebookError(FacebookError e, Object state) {
				Log.e("FB", "me/photos facebookerror");
				facebookAlert(Const.ALERT_FACEBOOK_AUTH_ERROR);
			}
		}, null);
	}

	// response: {"data":[{"id":"..","name":"<caption>","source":"<url>"}, ...]}
	private void showFacebookPhotoList(String response) {
		// optString with a default means a missing field never throws. A photo without a caption
		// is listed as "Photo n", so the second one becomes "Photo 2". An unparsable reply shows
		// the sign-in error alert instead.
		final String[] sources;
		CharSequence[] names;
		try {
			JSONArray data = new JSONObject(response).getJSONArray("data");
			sources = new String[data.length()];
			names = new CharSequence[data.length()];
			for (int i = 0; i < data.length(); i++) {
				JSONObject photo = data.getJSONObject(i);
				sources[i] = photo.optString("source", "");
				String name = photo.optString("name", "");
				names[i] = name.length() > 0 ? name : "Photo " + (i + 1);
			}
		} catch (JSONException e) {
			Log.e("FB", "me/photos answer not understood: " + response);
			facebookAlert(Const.ALERT_FACEBOOK_AUTH_ERROR);
			return;
		}
		// A reply whose "data" array is empty shows the no-album alert rather than an empty list.
		if (sources.length == 0) {
			facebookAlert(Const.ALERT_FACEBOOK_NO_ALBUM);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Facebook photos");
		builder.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The tapped entry's source is read through decodeFacePhoto. A null result makes
				// makeNewFace show its "could not be read" toast.
				Bitmap bmp = decodeFacePhoto(Uri.parse(sources[which]));
				makeNewFace(bmp);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PartsSet.nextIntent = Const.INTENT_NONE;
			}
		});
		builder.show();
	}

	/**
	 * The camera and library requests reset nextIntent whether or not the user finished. Sharing
	 * requests are passed on to the current share screen, and any other request code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("APP MAIN", "onActivityResult request = " + requestCode + ", result = " + resultCode);

		if (requestCode == Const.REQUEST_CAMERA) {
			PartsSet.nextIntent = Const.INTENT_NONE;
			// The full-size file written through EXTRA_OUTPUT is preferred. Only when it is
			// missing is the picture in the "data" extra used.
			if (resultCode == RESULT_OK) {
				Bitmap bmp = null;
				File f = getCameraFile();
				if (f.exists()) {
					bmp = decodeFacePhoto(Uri.fromFile(f));
				}
				else if (data != null && data.getExtras() != null) {
					// some cameras give only a small picture in "data"
					bmp = (Bitmap)data.getExtras().get("data");
				}
				// The call is reached even when neither source gave a picture. makeNewFace then
				// shows a toast for the null bitmap.
				makeNewFace(bmp);
			}
		}
		else if (requestCode == Const.REQUEST_PHOTO_LIBRARY) {
			PartsSet.nextIntent = Const.INTENT_NONE;
			// A cancelled pick, or a result without a Uri, leaves everything as it was.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				makeNewFace(decodeFacePhoto(data.getData()));
			}
		}
		else if (requestCode == Const.REQUEST_TWITTER_AUTH || requestCode == Const.REQUEST_PICK_CONTACT
				|| requestCode == Const.REQUEST_SEND_EMAIL) {
			// Chosen by PartsSet.currIntent. If neither share screen is current, the result is
			// dropped.
			if (PartsSet.currIntent == Const.INTENT_SHARE_PHOTO && sharePhotoAct != null) {
				sharePhotoAct.onActivityResult(requestCode, resultCode, data);
			}
			else if (PartsSet.currIntent == Const.INTENT_SHARE_MOVIE && shareMovieAct != null) {
				shareMovieAct.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Reads the picture at uri (file or content), scaled down so its longest side is at most
	 * FACE_PHOTO_MAX_SIDE. Null when it cannot be read.
	 */
	private Bitmap decodeFacePhoto(Uri uri) {
		// The whole picture is read into memory first, because it is decoded twice (once for its
		// size, once for real) and the stream cannot be rewound. Any read error, or a null stream,
		// gives null.
		byte[] bytes;
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(uri);
			if (is == null) return null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			bytes = bos.toByteArray();
		} catch (Exception e) {
			Log.e("APP MAIN", "cannot read photo " + uri + " : " + e);
			return null;
		} finally {
			if (is != null) {
				try { is.close(); } catch (IOException e) { }
			}
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated.
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		// The sample size doubles until the long side fits. A 3264 x 2448 photo gives 3264/1 and
		// 3264/2 = 1632, both over 1024, then 3264/4 = 816, so the sample is 4 and the result is
		// 816 x 612.
		int longside = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (longside / sample > FACE_PHOTO_MAX_SIDE) {
			sample *= 2;
		}
		// New Options are used so that inJustDecodeBounds is off and the second pass returns real
		// pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	// saves the photo as a new face (PartsSet.addFace) and opens it on the avatar screen
	private void makeNewFace(Bitmap bmp) {
		// nextIntent is reset first, so every outcome below, including failure, leaves no pending
		// intent.
		PartsSet.nextIntent = Const.INTENT_NONE;
		if (bmp == null) {
			showToast("The photo could not be read.");
			return;
		}
		// PartsSet.addFace returns the new face's index, and a negative value means the photo was
		// not saved.
		int index = PartsSet.addFace(bmp, this);
		Log.e("APP MAIN", "new face index = " + index);
		if (index < 0) {
			showToast("The photo could not be saved.");
			return;
		}
		swtStartToDisp(index);
	}

	/*-------------------------------------------------------------------------------*/
	/*                                 purchases                                     */
	/*-------------------------------------------------------------------------------*/

	/**
	 * The coin packages of Const.coinPackages; the choice is confirmed with dialog 405 and then
	 * bought through the billing stand-in.
	 */
	public void swtItemToCoin() {
		// The tapped position is stored on the items screen, where getCoinItemId reads it when the
		// confirmation dialog is built and when the purchase runs.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Get coins");
		builder.setItems(Const.coinPackages, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With no items screen, the choice is not stored, and getCoinItemId falls back to
				// package 0.
				if (itemsViewAct != null) itemsViewAct.coinItemId = which;
				// the text names the package, so the cached dialog is made again
				removeDialog(Const.ALERT_GET_COINS_CONFIRM);
				showDialog(Const.ALERT_GET_COINS_CONFIRM);
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	/**
	 * Without an items screen this gives 0. An index out of range becomes the last package, so a
	 * stored 7 with four packages becomes 3.
	 */
	private int getCoinItemId() {
		int index = (itemsViewAct != null) ? itemsViewAct.coinItemId : 0;
		if (index < 0 || index >= COIN_ITEM_IDS.length) index = COIN_ITEM_IDS.length - 1;
		return index;
	}

	/**
	 * If the purchase does not go through, the failure dialog is shown and nothing is added. On
	 * success, index 2 adds 3000 coins, PartsSet.updateBilledItemsState is told, and the coin
	 * label is refreshed only if the items screen is current.
	 */
	private void purchaseCoins() {
		int index = getCoinItemId();
		if (!billing.BillingStandIn.purchase(COIN_ITEM_IDS[index])) {
			Log.e("BILLING", "coin purchase not paid: " + COIN_ITEM_IDS[index]);
			showDialog(Const.ALERT_PURCHASE_FAILED);
			return;
		}
		PartsSet.Coins += COIN_ADD_NUMS[index];
		PartsSet.updateBilledItemsState(this);
		if (itemsViewAct != null && PartsSet.currIntent == Const.INTENT_ITEMSVIEW) {
			itemsViewAct.updateCoinsLabel();
		}
		showToast(COIN_ADD_NUMS[index] + " coins added.");
	}

	/**
	 * The spirit ("virus") packages, bought through the billing stand-in like the coins.
	 */
	public void swtStartToVirus() {
		// Once spirits are unlimited, the package list is not shown again.
		if (PartsSet.VirusInfinite) {
			showToast("You already have unlimited spirits.");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Get spirits");
		builder.setItems(VIRUS_PACKAGES, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				purchaseVirus(which);
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	/**
	 * The index is the tapped list position. "30 spirits" is index 2 and adds
	 * Const.VIRUS_QUANTITY_30, while the last package sets VirusInfinite instead. The label is
	 * refreshed only on the start screen.
	 */
	private void purchaseVirus(int index) {
		if (!billing.BillingStandIn.purchase(VIRUS_ITEM_IDS[index])) {
			Log.e("BILLING", "virus purchase not paid: " + VIRUS_ITEM_IDS[index]);
			showDialog(Const.ALERT_PURCHASE_FAILED);
			return;
		}
		if (VIRUS_ADD_NUMS[index] < 0) {
			PartsSet.VirusInfinite = true;
		}
		else {
			PartsSet.Virus += VIRUS_ADD_NUMS[index];
		}
		PartsSet.updateBilledItemsState(this);
		if (startAct != null && PartsSet.currIntent == Const.INTENT_START) {
			startAct.updateVirusLabel();
		}
		showToast(VIRUS_PACKAGES[index] + " added.");
	}

	/*-------------------------------------------------------------------------------*/
	/*                                  dialogs                                      */
	/*-------------------------------------------------------------------------------*/

	private AlertDialog makeAlert(String title, String msg) {
		// A null title leaves the dialog untitled. OK has no listener, so it only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null) builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", null);
		return builder.create();
	}

	/**
	 * No has no listener, so only Yes runs an action.
	 */
	private AlertDialog makeConfirm(String title, String msg, DialogInterface.OnClickListener yes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("Yes", yes);
		builder.setNegativeButton("No", null);
		return builder.create();
	}

	/**
	 * Android calls this once per id and caches the dialog it returns. The price texts are
	 * refreshed in onPrepareDialog, and the coin confirmation is removed and rebuilt by
	 * swtItemToCoin instead.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Not cancelable, so it stays on screen until code dismisses it.
		case Const.PROGRESS_DIALOG_BLANK: {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("Loading...");
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			return pd;
		}
		case Const.ALERT_GET_ITEM_CONFIRM:
			return makeConfirm("Get item", getItemConfirmMessage(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (itemsViewAct != null) itemsViewAct.doGetItem();
						}
					});
		// The package name is fixed when the dialog is built, which is why swtItemToCoin removes
		// the cached copy before each showing.
		case Const.ALERT_GET_COINS_CONFIRM:
			return makeConfirm("Get coins", "Buy " + Const.coinPackages[getCoinItemId()].toString().trim() + "?",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							purchaseCoins();
						}
					});
		case Const.ALERT_COIN_SHORTAGE_CONFIRM: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Not enough coins");
			builder.setMessage("You do not have enough coins for these items.");
			builder.setPositiveButton("OK", null);
			// The "Get coins" button is added only when billing was reported as supported in
			// onCreate.
			if (PartsSet.GPIAP_PurchaseEffective) {
				builder.setNeutralButton("Get coins", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						swtItemToCoin();
					}
				});
			}
			return builder.create();
		}
		// Yes records the confirmation both in PartsSet and in SharedPreferences, so it outlives
		// the process, and then lets the items screen go on.
		case Const.ALERT_CHANGE_FACE_PARTS_CONFIRM:
			return makeConfirm("Use coins", getCoinUseConfirmMessage(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PartsSet.coinConsumptionConfirmed = true;
							// commit writes the preference before the items screen continues.
							SharedPreferences prefs = getSharedPreferences(Const.PLIST_CONFIRMED_COIN_CONSUMPTION, Context.MODE_PRIVATE);
							prefs.edit().putBoolean(Const.KEY_CONFIRMED_COIN_CONSUMPTION, true).commit();
							if (itemsViewAct != null) itemsViewAct.confirmItemsViewNext();
						}
					});
		case Const.ALERT_PHOTO_SAVED:
			return makeAlert(null, "The photo has been saved.");
		case Const.ALERT_MOVIE_SAVED:
			return makeAlert(null, "The movie has been saved.");
		case Const.ALERT_CONFIRM_BACK:
			return makeConfirm("Discard changes", "Go back without keeping the items you chose?",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (itemsViewAct != null) itemsViewAct.dismiss();
						}
					});
		case Const.ALERT_INSTRUCTION_VIRUS:
			return makeAlert("Welcome",
					"Tap Start, choose an avatar and take or pick a photo of a face to make your own avatar."
					+ " The faces you made are kept behind the picture at the bottom left.");
		case Const.ALERT_INSTRUCTION_COIN:
			return makeAlert("Items",
					"Choose skin, teeth, eyes, expression and special items below, or tap Random."
					+ " Items with a price are paid with coins when you tap OK. Tap + to get more coins.");
		case Const.ALERT_INSTALLATION_BONUS_HB:
			return makeAlert("Installation bonus",
					"Thank you for installing HauntedBooth! You got " + Const.COINS_INC_INSTALL + " coins.");
		case Const.ALERT_INSTALLATION_BONUS_ZB:
			return makeAlert("Installation bonus",
					"Thank you for installing ZombieBooth! You got " + Const.COINS_INC_INSTALL + " coins.");
		case Const.ALERT_PURCHASE_FAILED:
			return makeAlert("Purchase failed", "The purchase was not completed. Nothing was added.");
		case Const.ALERT_FACEBOOK_AUTH_ERROR:
			return makeAlert("Facebook", "Could not sign in to Facebook or read your photos.");
		case Const.ALERT_FACEBOOK_NO_ALBUM:
			return makeAlert("Facebook", "There are no photos in your Facebook album.");
		// Any id not named above is looked up among the au Market messages. If that also fails,
		// the id is logged and Activity's default result, null, is returned.
		default:
			String msg = getAlmlMessage(id);
			if (msg != null) {
				return makeAlert("au Market", msg);
			}
			Log.e("APP MAIN", "no dialog for id " + id);
			return super.onCreateDialog(id);
		}
	}

	/**
	 * The price is 0 when no items screen exists.
	 */
	private String getItemConfirmMessage() {
		int price = (itemsViewAct != null) ? itemsViewAct.currentItemPrice : 0;
		return "Get this item for " + price + " coins?";
	}

	/**
	 * The total is 0 when no items screen exists.
	 */
	private String getCoinUseConfirmMessage() {
		int price = (itemsViewAct != null) ? itemsViewAct.currentPriceAll : 0;
		return "The chosen items cost " + price + " coins. Use your coins?";
	}

	// the prices in these texts change between showings of the cached dialogs
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Only the two price confirmations get their message replaced here. Every other cached
		// dialog is shown as it was built.
		super.onPrepareDialog(id, dialog);
		if (id == Const.ALERT_GET_ITEM_CONFIRM) {
			((AlertDialog)dialog).setMessage(getItemConfirmMessage());
		}
		else if (id == Const.ALERT_CHANGE_FACE_PARTS_CONFIRM) {
			((AlertDialog)dialog).setMessage(getCoinUseConfirmMessage());
		}
	}

	// the au market (ALML) errors ItemsViewAct maps its result codes to
	private String getAlmlMessage(int id) {
		// Gives null for any id not listed, which onCreateDialog takes as "no such dialog".
		switch (id) {
		case Const.ALERT_ALML_APPLICATION_ERROR:
			return "An error occurred in the application.";
		case Const.ALERT_ALML_ILLEGAL_ACCESS:
			return "The access was not allowed.";
		case Const.ALERT_ALML_NEED_VERSION_UP:
			return "Please update the au Market app.";
		case Const.ALERT_ALML_UPDATING:
			return "The au Market app is being updated. Please try again later.";
		case Const.ALERT_ALML_AUTH_ERROR:
			return "au ID authentication failed.";
		case Const.ALERT_ALML_SERVER_MAINTENANCE:
			return "The au Market server is under maintenance. Please try again later.";
		case Const.ALERT_ALML_SERVER_ERROR:
			return "An error occurred on the au Market server.";
		case Const.ALERT_ALML_CONNECT_ERROR:
			return "Could not connect to the au Market server.";
		case Const.ALERT_CANNOT_CONNECT_TO_AU_MARKET_APP:
			return "Could not connect to the au Market app.";
		case Const.ALERT_ALML_PERMISSION_ERROR:
			return "The app lacks a permission au Market needs.";
		case Const.ALERT_ALML_CAPTCHA_ERROR:
			return "The image authentication failed.";
		case Const.ALERT_ALML_ITEM_BUY_CANCEL:
			return "The purchase was cancelled.";
		case Const.ALERT_ALML_ALREADY_BOUGHT:
			return "You have already bought this item.";
		case Const.ALERT_ALML_NOT_REGISTERED:
			return "This item is not registered on au Market.";
		case Const.ALERT_ALML_PC_RELATION_ERROR:
			return "Your au ID is not linked for this purchase.";
		case Const.ALERT_ALML_OVER_CREDIT_LIMIT:
			return "The purchase is over your credit limit.";
		case Const.ALERT_ALML_MARKET_APP_DISCONNECT:
			return "The connection to the au Market app was lost.";
		case Const.ALERT_FATAL_ERROR:
			return "An unexpected error occurred.";
		default:
			return null;
		}
	}
}
