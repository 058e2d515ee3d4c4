package com.velvavan.PhotoAvatarAU;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The avatar screen of one saved face, built on AppMain like the other screens. The items screen
 * (ItemsViewAct) is laid over its R.id.dispbase, and the share screens come back to it.
 *
 * The real app's 3D renderer is not rebuilt: a plain stand-in draws the face into PartsSet.glArea
 * from its inputs, the face photo as the background square, the chosen items' images in fixed
 * spots over it and the avatar icon in a corner.
 */
public class DispAct {
	private AppMain appMain = null;
	private int faceIndex = 0;
	private String faceName = null;

	private float screenWidth;
	private float screenHeight;

	// skin, teeth, eyes, expression, special, avatar id (PartsSet.checkFaceItems)
	private int[] faceItems = new int[6];
	// the items drawn now: the saved ones, or the ones the items screen is trying
	private int skinIndex, teethIndex, eyesIndex, expressionIndex, specialIndex;

	private Bitmap facePhoto = null;
	private Bitmap dispBitmap = null;

	private RelativeLayout dispTopbar = null;
	private RelativeLayout dispBtmbar = null;
	private Button dispBackBtn = null;
	private Button dispItemsBtn = null;
	private Button dispPhotoBtn = null;
	private Button dispMovieBtn = null;

	// edge of the square face image in pixels
	private static final int FACE_BMP_SIZE = 480;
	private static final int MOVIE_FRAME_NUM = 8;

	public DispAct(AppMain main, int findex) {
		appMain = main;
		faceIndex = findex;
		onCreate();
	}

	/**
	 * Builds the screen again for face findex, with the items saved for it.
	 */
	public void reload(int findex) {
		faceIndex = findex;
		onCreate();
	}

	private void onCreate() {
		PartsSet.currIntent = Const.INTENT_DISP;
		appMain.setContentView(R.layout.disp);
		Display display = appMain.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		faceName = PartsSet.FaceTable.get(Const.FACE_TABLE_KEY_PREF + faceIndex);
		PartsSet.checkFaceItems(faceName, faceItems, appMain);
		skinIndex = faceItems[0];
		teethIndex = faceItems[1];
		eyesIndex = faceItems[2];
		expressionIndex = faceItems[3];
		specialIndex = faceItems[4];
		Log.e("DISP ACT", "face " + faceIndex + " = " + faceName);

		onResume();
	}

	private void onPause() {
		PartsSet.glArea.setImageBitmap(null);
		dispBitmap = null;
		facePhoto = null;
	}

	private void onResume() {
		// only this screen's images are kept
		PartsSet.nextIntent = Const.INTENT_NONE;
		PartsSet.releaseStartActBmps();
		PartsSet.releaseGalleryListView();
		PartsSet.releaseImageInput();
		PartsSet.releaseCameraBitmap();
		PartsSet.releaseConfirmBitmap();
		PartsSet.releaseAlbumFacebook();
		PartsSet.releaseInfo();

		facePhoto = BitmapFactory.decodeFile(PartsSet.getFacePhotoPath(faceName));
		if (facePhoto == null) {
			Log.e("DISP ACT", "no face photo at " + PartsSet.getFacePhotoPath(faceName));
		}

		initView();
		initButtons();
		drawFace();
	}

	private void initView() {
		float basescale = 320.0f;
		float baserat = screenWidth / basescale;

		Tools.setBackgroundToRelativeLayoutVertLong(appMain, screenHeight, R.id.dispbase);

		// top bar
		dispTopbar = (RelativeLayout)appMain.findViewById(R.id.disp_topbar);
		RelativeLayout.LayoutParams lptop = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lptop.width = (int)screenWidth;
		lptop.height = (int)(Const.TOPBAR_HEIHGT * baserat);
		lptop.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lptop.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		dispTopbar.setLayoutParams(lptop);
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonTopbarBmp, R.drawable.header_bg,
				appMain, Const.TOPBAR_HEIHGT * baserat, R.id.disp_topbar);

		dispBackBtn = (Button)appMain.findViewById(R.id.disp_back_btn);
		RelativeLayout.LayoutParams lpback = PartsSet.getRLLParams(Const.BACK_BTN_WIDTH, Const.BACK_BTN_HEIGHT, basescale, screenWidth);
		lpback.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpback.addRule(RelativeLayout.CENTER_VERTICAL);
		lpback.leftMargin = (int)(Const.BACK_BTN_LEFT_MARGIN * baserat);
		dispBackBtn.setLayoutParams(lpback);
		dispBackBtn.setBackgroundResource(R.drawable.bt_back);
		dispBackBtn.setTextColor(0xffffffff);

		// bottom bar, lifted over the ad strip unless the ad-free item is bought
		float btmbary = 0;
		if (!PartsSet.GPIAP_PAYED) {
			btmbary = Const.ADMOB_VIEW_HEIGHT;
			Tools.replaceViewParent(appMain, PartsSet.admobAdviewBase, R.id.dispbase);
		}
		dispBtmbar = (RelativeLayout)appMain.findViewById(R.id.disp_btmbar);
		RelativeLayout.LayoutParams lpbtm = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpbtm.width = (int)screenWidth;
		lpbtm.height = (int)(Const.BTMBAR_HEIGHT * baserat);
		lpbtm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpbtm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpbtm.bottomMargin = (int)(btmbary * baserat);
		dispBtmbar.setLayoutParams(lpbtm);
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonBtmbarBmp, R.drawable.bar_bottom_s,
				appMain, Const.BTMBAR_HEIGHT * baserat, R.id.disp_btmbar);

		// Items on the left, Photo in the middle, Movie on the right; 92 x 46 units each
		float btnw = 92.0f, btnh = 46.0f, btnlrmar = 10.0f;
		dispItemsBtn = (Button)appMain.findViewById(R.id.disp_items_btn);
		RelativeLayout.LayoutParams lpitems = PartsSet.getRLLParams(btnw, btnh, basescale, screenWidth);
		lpitems.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpitems.addRule(RelativeLayout.CENTER_VERTICAL);
		lpitems.leftMargin = (int)(btnlrmar * baserat);
		dispItemsBtn.setLayoutParams(lpitems);

		dispPhotoBtn = (Button)appMain.findViewById(R.id.disp_photo_btn);
		RelativeLayout.LayoutParams lpphoto = PartsSet.getRLLParams(btnw, btnh, basescale, screenWidth);
		lpphoto.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpphoto.addRule(RelativeLayout.CENTER_VERTICAL);
		dispPhotoBtn.setLayoutParams(lpphoto);

		dispMovieBtn = (Button)appMain.findViewById(R.id.disp_movie_btn);
		RelativeLayout.LayoutParams lpmovie = PartsSet.getRLLParams(btnw, btnh, basescale, screenWidth);
		lpmovie.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpmovie.addRule(RelativeLayout.CENTER_VERTICAL);
		lpmovie.rightMargin = (int)(btnlrmar * baserat);
		dispMovieBtn.setLayoutParams(lpmovie);

		Button[] btns = { dispItemsBtn, dispPhotoBtn, dispMovieBtn };
		for (int i = 0; i < btns.length; i++) {
			btns[i].setBackgroundResource(R.drawable.bt);
			btns[i].setTextColor(0xff000000);
			btns[i].setPadding(0, 0, 0, 0);
		}

		// the face: the largest square between the bars, centred in that space
		PartsSet.glArea = (ImageView)appMain.findViewById(R.id.disp_gl_area);
		float space = screenHeight / baserat - Const.TOPBAR_HEIHGT - Const.BTMBAR_HEIGHT - btmbary;
		float facesize = Math.min(basescale, space);
		RelativeLayout.LayoutParams lpgl = PartsSet.getRLLParams(facesize, facesize, basescale, screenWidth);
		lpgl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpgl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpgl.topMargin = (int)((Const.TOPBAR_HEIHGT + 0.5f * (space - facesize)) * baserat);
		PartsSet.glArea.setLayoutParams(lpgl);
		PartsSet.glArea.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	// ACTION_DOWN shows the pressed state, ACTION_UP acts, like the other screens' buttons
	private abstract class BarButtonTouch implements OnTouchListener {
		abstract void released();

		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.bt_red_on);
				v.setPadding(0, 0, 0, 0);
			}
			else if (MotionEvent.ACTION_CANCEL == action) {
				v.setBackgroundResource(R.drawable.bt);
				v.setPadding(0, 0, 0, 0);
			}
			else if (MotionEvent.ACTION_UP == action) {
				v.setBackgroundResource(R.drawable.bt);
				v.setPadding(0, 0, 0, 0);
				released();
			}
			return false;
		}
	}

	private void initButtons() {
		dispBackBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					dispBackBtn.setTextColor(0x80ffffff);
				}
				else if (MotionEvent.ACTION_CANCEL == action) {
					dispBackBtn.setTextColor(0xffffffff);
				}
				else if (MotionEvent.ACTION_UP == action) {
					dispBackBtn.setTextColor(0xffffffff);
					onPause();
					appMain.swtDispToStart();
				}
				return false;
			}
		});

		dispItemsBtn.setOnTouchListener(new BarButtonTouch() {
			void released() {
				// the items screen is laid over this one and draws through reloadFacePartsFromItemsView
				appMain.swtDispToItems();
			}
		});

		dispPhotoBtn.setOnTouchListener(new BarButtonTouch() {
			void released() {
				takeSnapshot();
			}
		});

		dispMovieBtn.setOnTouchListener(new BarButtonTouch() {
			void released() {
				makeMovie();
			}
		});
	}

	/**
	 * Called by the items screen with the indices it is trying (-1 = none); redraws the face with
	 * them. Nothing is saved here: the items screen saves its choice itself.
	 */
	public void reloadFacePartsFromItemsView(int skin, int teeth, int eyes, int expression, int special) {
		skinIndex = skin;
		teethIndex = teeth;
		eyesIndex = eyes;
		expressionIndex = expression;
		specialIndex = special;
		drawFace();
	}

	private void drawFace() {
		dispBitmap = makeFaceBitmap(0);
		PartsSet.glArea.setImageBitmap(dispBitmap);
	}

	/*-------------------------------------------------------------------------------*/
	/*          stand-in renderer: the face drawn from its photo and items           */
	/*-------------------------------------------------------------------------------*/

	/**
	 * shift moves the item layer up or down by that fraction of the image (the movie frames use
	 * it).
	 */
	private Bitmap makeFaceBitmap(float shift) {
		float s = FACE_BMP_SIZE;
		Bitmap bmp = Bitmap.createBitmap(FACE_BMP_SIZE, FACE_BMP_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(0xFF303030);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		// photo as the background square (centre cut)
		if (facePhoto != null) {
			int pw = facePhoto.getWidth();
			int ph = facePhoto.getHeight();
			int side = Math.min(pw, ph);
			Rect src = new Rect((pw - side) / 2, (ph - side) / 2, (pw - side) / 2 + side, (ph - side) / 2 + side);
			canvas.drawBitmap(facePhoto, src, new RectF(0, 0, s, s), paint);
		}

		float dy = shift * s;
		// skin tints the whole face
		drawItem(canvas, Const.ItemKindSkin, skinIndex, new RectF(0, 0, s, s), 80);
		// eyes, a pair
		drawItem(canvas, Const.ItemKindEyes, eyesIndex, new RectF(0.26f * s, 0.34f * s + dy, 0.42f * s, 0.44f * s + dy), 255);
		drawItem(canvas, Const.ItemKindEyes, eyesIndex, new RectF(0.58f * s, 0.34f * s + dy, 0.74f * s, 0.44f * s + dy), 255);
		// expression across the cheeks, teeth at the mouth
		drawItem(canvas, Const.ItemKindExpression, expressionIndex, new RectF(0.30f * s, 0.52f * s + dy, 0.70f * s, 0.58f * s + dy), 200);
		drawItem(canvas, Const.ItemKindTeeth, teethIndex, new RectF(0.38f * s, 0.66f * s + dy, 0.62f * s, 0.74f * s + dy), 255);
		// special in the top right corner
		drawItem(canvas, Const.ItemKindSpecial, specialIndex, new RectF(0.72f * s, 0.04f * s, 0.96f * s, 0.28f * s), 255);

		// avatar icon in the bottom left corner
		int avatarId = faceItems[5];
		if (avatarId < 0 || avatarId >= Const.AlienIcons.length) avatarId = Const.DEFAULT_INDEX_AVATAR;
		Drawable icon = appMain.getResources().getDrawable(Const.AlienIcons[avatarId]);
		icon.setBounds((int)(0.04f * s), (int)(0.72f * s), (int)(0.28f * s), (int)(0.96f * s));
		icon.draw(canvas);

		return bmp;
	}

	private void drawItem(Canvas canvas, int kind, int index, RectF dst, int alpha) {
		if (index < 0) return;
		Bitmap img = loadItemImage(kind, index);
		if (img == null) return;
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAlpha(alpha);
		canvas.drawBitmap(img, null, dst, paint);
	}

	private Bitmap loadItemImage(int kind, int index) {
		String path = PartsSet.getItemAssetPath(kind, index);
		if (path == null) return null;
		InputStream is = null;
		try {
			is = appMain.getAssets().open(path);
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			Log.e("DISP ACT", "no item image " + path);
			return null;
		} finally {
			if (is != null) {
				try { is.close(); } catch (IOException e) { }
			}
		}
	}

	/*-------------------------------------------------------------------------------*/
	/*                               photo and movie                                 */
	/*-------------------------------------------------------------------------------*/

	private void takeSnapshot() {
		String tmpPath = Const.sdcardAppWorkDir + "/snapshot_tmp.jpg";
		String savePath = Const.sdcardAppSnapshotDir + "/" + faceName + "_" + System.currentTimeMillis() + ".jpg";
		try {
			writeFile(tmpPath, toJpeg(dispBitmap));
		} catch (IOException e) {
			Log.e("DISP ACT", "snapshot not written: " + e);
			appMain.showToast("The photo could not be made.");
			return;
		}
		onPause();
		appMain.swtDispToSharePhoto(tmpPath, savePath);
	}

	/**
	 * Plain stand-in for the real app's video maker: MOVIE_FRAME_NUM frames of the face, the item
	 * layer bobbing up and down, each written as Const.sdcardAppWorkDir + "/zbimg" + i + ".jpg"
	 * (ShareMovieAct shows frame 0), and the movie file made of them as a Motion-JPEG stream: the
	 * frames' JPEG data back to back, no container, saved with the extension ".mjpeg".
	 */
	private void makeMovie() {
		String tmpPath = Const.sdcardAppWorkDir + "/movie_tmp.mjpeg";
		String destPath = Const.sdcardAppSnapshotDir + "/" + faceName + "_" + System.currentTimeMillis() + ".mjpeg";
		ByteArrayOutputStream movie = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < MOVIE_FRAME_NUM; i++) {
				float shift = 0.02f * (float)Math.sin(2.0 * Math.PI * i / MOVIE_FRAME_NUM);
				byte[] jpeg = toJpeg(makeFaceBitmap(shift));
				writeFile(Const.sdcardAppWorkDir + "/zbimg" + i + ".jpg", jpeg);
				movie.write(jpeg);
			}
			writeFile(tmpPath, movie.toByteArray());
		} catch (IOException e) {
			Log.e("DISP ACT", "movie not written: " + e);
			appMain.showToast("The movie could not be made.");
			return;
		}
		onPause();
		appMain.swtDispToShareMovie(tmpPath, destPath);
	}

	private byte[] toJpeg(Bitmap bmp) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		return bos.toByteArray();
	}

	private void writeFile(String path, byte[] data) throws IOException {
		FileOutputStream fos = new FileOutputStream(path);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}
}
