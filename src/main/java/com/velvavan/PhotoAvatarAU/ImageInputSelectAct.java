/*
 * Builds and runs the screen where the user picks where the avatar image will come from: the
 * camera, the photo library or a Facebook album. Construction calls onCreate right away. onCreate
 * marks this screen as current in the shared PartsSet state, inflates the layout and reads the
 * display size, then calls onResume. onResume frees resources held by other screens, sizes every
 * view and attaches the touch listeners. All sizes are written for a screen 320 units wide and
 * scaled by the real width. Releasing a source button stores the next screen in
 * PartsSet.nextIntent and asks AppMain to switch to it. The back button returns to the start
 * screen.
 */
package com.velvavan.PhotoAvatarAU;

import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ImageInputSelectAct {

	/**
	 * Host that supplies setContentView, findViewById, the window manager and the screen-switch
	 * calls; it is set once, in the constructor.
	 */
	private AppMain appMain = null;

	/**
	 * Padding in pixels for all four sides of each source button. The arrays below copy this value
	 * when the object is built, so changing btnPadVal later does not change them.
	 */
	private float btnPadVal = 18;
	/**
	 * Order is left, top, right, bottom, as setPadding expects. The padding is applied again after
	 * each background swap, because setting a background drawable can replace the view's padding
	 * with the drawable's own.
	 */
	private float cameraBtnPaddings[] = { btnPadVal, btnPadVal, btnPadVal, btnPadVal };
	private float libraryBtnPaddings[] = { btnPadVal, btnPadVal, btnPadVal, btnPadVal };
	private float facebookBtnPaddings[] = { btnPadVal, btnPadVal, btnPadVal, btnPadVal };
	
	// window size
	private float screenWidth;
	/**
	 * Pixel size of the default display, filled in by onCreate. initView scales everything from
	 * screenWidth, so onCreate must run before initView.
	 */
	private float screenHeight;
	
	/**
	 * Building the object also builds the screen, so callers need no separate create call.
	 */
	public ImageInputSelectAct(AppMain appMain) {
		super();
		this.appMain = appMain;
		onCreate();
	}
	
	public void onCreate() {
		// Marks this screen as current in the shared state before the layout is inflated.
		PartsSet.currIntent = Const.INTENT_IMAGE_INPUT_SELECT;
		appMain.setContentView(R.layout.image_input_select);
		
		// get screen size
		@SuppressWarnings("deprecation")
		Display display = appMain.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// onResume here is a private method of this plain class, not a platform callback, so it is
		// called directly to finish setup.
		onResume();
	}

	/**
	 * Runs the whole of onCreate again. That inflates a new layout, replaces every view reference
	 * stored in PartsSet and attaches fresh listeners.
	 */
	public void reload() {
		onCreate();
	}
	
	/**
	 * Releases the PartsSet image-input resources only when nextIntent is the photo library or
	 * INTENT_NONE; for any other target it does nothing. Only the back button calls it, after
	 * setting nextIntent.
	 */
	private void onPause() {
		if ( (PartsSet.nextIntent == Const.INTENT_PHOTO_LIBRARY) || (PartsSet.nextIntent == Const.INTENT_NONE ) ) {
			PartsSet.releaseImageInput();
		}
	}

	private void onResume() {
		// Clears any navigation target left by an earlier screen, so onPause sees only a target
		// chosen on this screen.
		PartsSet.nextIntent = Const.INTENT_NONE;
		// Frees bitmaps and views held by the other screens before initView loads this screen's
		// drawables.
		PartsSet.releaseStartActBmps();
		PartsSet.releaseGalleryListView();
		PartsSet.releaseCameraBitmap();
		PartsSet.releaseAlbumFacebook();
		PartsSet.releaseConfirmBitmap();
		// initButtons uses the button references that initView stores in PartsSet, so the two must
		// run in this order.
		initView();
		initButtons();
	}

	/**
	 * setPadding takes ints, so each float value is cut down to a whole number of pixels.
	 */
	private void setCameraBtnPadding() {
		PartsSet.imageInputSelectCamera.setPadding((int)cameraBtnPaddings[0], (int)cameraBtnPaddings[1], (int)cameraBtnPaddings[2], (int)cameraBtnPaddings[3]);
	}
	private void setLibraryBtnPadding() {
		PartsSet.imageInputSelectLibrary.setPadding((int)libraryBtnPaddings[0], (int)libraryBtnPaddings[1], (int)libraryBtnPaddings[2], (int)libraryBtnPaddings[3]);
	}
	private void setFacebookBtnPadding() {
		PartsSet.imageInputSelectFacebook.setPadding((int)facebookBtnPaddings[0], (int)facebookBtnPaddings[1], (int)facebookBtnPaddings[2], (int)facebookBtnPaddings[3]);
	}

	private void initView() {
		// baserat turns a length in base units into pixels. For example, a 720 px wide screen
		// gives 720 / 320 = 2.25.
		float basescale = 320.0f, baserat = screenWidth / basescale;
		float buttonwid = 98.0f, buttonhei = 98.0f;
		PartsSet.imageInputSelectTitle = (TextView)appMain.findViewById(R.id.image_input_select_title);
		PartsSet.imageInputSelectTitle.setText(appMain.getResources().getString(R.string.select_image_input));
		
		PartsSet.imageInputSelectInstruction = (TextView)appMain.findViewById(R.id.image_input_select_instruction);
		PartsSet.imageInputSelectInstruction.setText(appMain.getResources().getString(R.string.howto_inst));
		
		PartsSet.imageInputSelectBtmInstruction = (TextView)appMain.findViewById(R.id.image_input_btmbar_inst);
		PartsSet.imageInputSelectBtmInstruction.setText(appMain.getResources().getString(R.string.chose_inst));
		
		PartsSet.imageInputSelectTitle.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		Tools.setBackgroundToRelativeLayoutVertLong(appMain,
				screenHeight, R.id.image_input_select);

		// top bar
		PartsSet.imageInputSelectTopbar = (RelativeLayout)appMain.findViewById(R.id.image_input_topbar);
		RelativeLayout.LayoutParams rlpt =
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlpt.width = (int) screenWidth;
		// The top bar's height is the base height times baserat, cut to a whole pixel. Its width
		// is the full screen width in pixels.
		rlpt.height = (int) (Const.TOPBAR_HEIHGT * baserat);
		rlpt.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlpt.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		PartsSet.imageInputSelectTopbar.setLayoutParams(rlpt);
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonTopbarBmp, R.drawable.header_bg,
				appMain, Const.TOPBAR_HEIHGT * baserat, R.id.image_input_topbar);
		// Stays 0 when PartsSet.GPIAP_PAYED is true. Otherwise it is the ad view height in base
		// units, which the bottom bar's margin later scales so the bar sits above the shared ad
		// view. That ad view is moved into this layout.
		float btmbar_btmmar = 0.0f;
		if (!PartsSet.GPIAP_PAYED) {
			btmbar_btmmar = Const.ADMOB_VIEW_HEIGHT;
			Tools.replaceViewParent(appMain, PartsSet.admobAdviewBase, R.id.image_input_select);
		}
		
		// bottom bar
		PartsSet.imageInputSelectBtmbar = (RelativeLayout)appMain.findViewById(R.id.image_input_btmbar);
		RelativeLayout.LayoutParams rlpb =
			PartsSet.getRLLParams(basescale, Const.BTMBAR_HEIGHT_S, basescale, screenWidth);
		rlpb.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlpb.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The margin is in base units times baserat. On a 720 px screen, for example, an ad height
		// of 50 units would lift the bar by 112 px.
		rlpb.bottomMargin = (int)(btmbar_btmmar * baserat);
		PartsSet.imageInputSelectBtmbar.setLayoutParams(rlpb);
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonBtmbarSBmp, R.drawable.bg_select,
				appMain, Const.BTMBAR_HEIGHT_S * baserat, R.id.image_input_btmbar);

        // Bottom margin in base units shared by the three source buttons. On a 720 px screen, (17
        // / 320) × 720 = 38.25, which becomes 38 px.
        float sb_btm_mar = 17.0f;
		
		RelativeLayout.LayoutParams rlp0 =
			PartsSet.getRLLParams(buttonwid, buttonhei, 320.0f, screenWidth);
		rlp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// On a 720 px screen, (5 / 320) × 720 = 11.25, so the camera button sits 11 px from the
		// left edge. The Facebook button gets the same gap on the right.
		rlp0.leftMargin = (int) ((5.0f / basescale) * screenWidth);
		rlp0.bottomMargin = (int) ((sb_btm_mar / basescale ) * screenWidth);
		PartsSet.imageInputSelectCamera = (ImageButton)appMain.findViewById(R.id.image_input_select_camera);
		PartsSet.imageInputSelectCamera.setLayoutParams(rlp0);
		
		RelativeLayout.LayoutParams rlp1 =
			PartsSet.getRLLParams(buttonwid, buttonhei, 320.0f, screenWidth);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp1.bottomMargin = (int) ((sb_btm_mar / basescale ) * screenWidth);
		PartsSet.imageInputSelectLibrary = (ImageButton)appMain.findViewById(R.id.image_input_select_library);
		PartsSet.imageInputSelectLibrary.setLayoutParams(rlp1);
		
		RelativeLayout.LayoutParams rlp2 =
			PartsSet.getRLLParams(buttonwid, buttonhei, 320.0f, screenWidth);
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp2.rightMargin = (int) ((5.0f / basescale) * screenWidth);
		rlp2.bottomMargin = (int) ((sb_btm_mar / basescale ) * screenWidth);
		PartsSet.imageInputSelectFacebook = (ImageButton)appMain.findViewById(R.id.image_input_select_facebook);
		PartsSet.imageInputSelectFacebook.setLayoutParams(rlp2);
		// All three buttons start with the unpressed drawable. The padding is set after the
		// background so the background cannot override it.
		PartsSet.imageInputSelectCamera.setBackgroundResource(R.drawable.bt_red);
		PartsSet.imageInputSelectLibrary.setBackgroundResource(R.drawable.bt_red);
		PartsSet.imageInputSelectFacebook.setBackgroundResource(R.drawable.bt_red);
		setCameraBtnPadding();
		setLibraryBtnPadding();
		setFacebookBtnPadding();
		PartsSet.imageInputSelectCamera.setScaleType(ImageView.ScaleType.FIT_CENTER);
		PartsSet.imageInputSelectLibrary.setScaleType(ImageView.ScaleType.FIT_CENTER);
		PartsSet.imageInputSelectFacebook.setScaleType(ImageView.ScaleType.FIT_CENTER);
		PartsSet.imageInputSelectCamera.setImageResource(R.drawable.select_camera);
		PartsSet.imageInputSelectLibrary.setImageResource(R.drawable.select_library);
		PartsSet.imageInputSelectFacebook.setImageResource(R.drawable.select_facebbook);

		// back button
		PartsSet.imageInputSelectBackButton =
			(Button)appMain.findViewById(R.id.image_input_back_btn);
		RelativeLayout.LayoutParams rlpbb = 
			PartsSet.getRLLParams(Const.BACK_BTN_WIDTH, Const.BACK_BTN_HEIGHT, basescale, screenWidth);
		rlpbb.addRule(RelativeLayout.CENTER_VERTICAL);	
		rlpbb.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
		rlpbb.leftMargin		= (int)((Const.BACK_BTN_LEFT_MARGIN / basescale) * screenWidth);
		PartsSet.imageInputSelectBackButton.setLayoutParams(rlpbb);
		PartsSet.imageInputSelectBackButton.setGravity(Gravity.CENTER);
		PartsSet.imageInputSelectBackButton.setBackgroundResource(R.drawable.bt_back);
		
		// large avatar icon
		float large_icon_size = 96.0f;
		PartsSet.imageInputSelectLargeIcon =
			(ImageView)appMain.findViewById(R.id.image_input_select_large_icon);
		RelativeLayout.LayoutParams rlli = 
			PartsSet.getRLLParams(large_icon_size, large_icon_size, basescale, screenWidth);
		rlli.addRule(RelativeLayout.CENTER_HORIZONTAL);	
		rlli.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
		// The icon's top offset is 72 base units, which is 162 px on a 720 px wide screen.
		rlli.topMargin		= (int)(72.0f * baserat);
		PartsSet.imageInputSelectLargeIcon.setLayoutParams(rlli);
		// Const.AlienIcons is indexed by currentAvatarId. The id must be a valid index into that
		// array, or this line throws ArrayIndexOutOfBoundsException.
		PartsSet.imageInputSelectLargeIcon.setBackgroundResource(Const.AlienIcons[PartsSet.currentAvatarId]);
		PartsSet.imageInputSelectLargeIcon.setPadding(0, 0, 0, 0);
		// red_square is drawn as the image on top of the avatar background set just above.
		PartsSet.imageInputSelectLargeIcon.setImageResource(R.drawable.red_square);

		// howto base  
		PartsSet.imageInputSelectHowtoBase =
			(RelativeLayout)appMain.findViewById(R.id.image_input_select_howto_base);
		float hbsizew = 253.0f, hbsizeh = 148.0f;
		RelativeLayout.LayoutParams rlhb =
			PartsSet.getRLLParams(hbsizew, hbsizeh, basescale, screenWidth);
		rlhb.addRule(RelativeLayout.CENTER_HORIZONTAL);	
		rlhb.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
		// The howto box starts 190 base units from the top, which keeps it below the 96-unit icon
		// that starts at 72.
		rlhb.topMargin		= (int)(190 * baserat);
		PartsSet.imageInputSelectHowtoBase.setLayoutParams(rlhb);
		PartsSet.imageInputSelectHowtoBase.setBackgroundResource(R.drawable.bg_message);
		PartsSet.imageInputSelectHowtoBase.setPadding(0, 0, 0, 0);
		
		// howto instruction
		RelativeLayout.LayoutParams rlpinst = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlpinst.addRule(RelativeLayout.CENTER_HORIZONTAL);	
		rlpinst.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
		rlpinst.topMargin		= (int)((8.0f / basescale) * screenWidth);
		// This is the same view that was assigned near the top of initView. Only its layout params
		// are set here, so the text keeps its size and sits 8 base units down inside the howto
		// base.
		PartsSet.imageInputSelectInstruction = (TextView)appMain.findViewById(R.id.image_input_select_instruction);
		PartsSet.imageInputSelectInstruction.setLayoutParams(rlpinst);
		
		// howto graphic  
		float htsize = 198.0f, htaspect = 0.61285007f;
		PartsSet.imageInputSelectHowto =
			(ImageView)appMain.findViewById(R.id.image_input_select_howto);
		RelativeLayout.LayoutParams rlpht =
			PartsSet.getRLLParams(htsize, htsize * htaspect, basescale, screenWidth);
		rlpht.addRule(RelativeLayout.CENTER_HORIZONTAL);	
		rlpht.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// 0 divided by baserat is zero, and casting a NaN to int also gives 0, so the graphic
		// always sits flush with the bottom of the howto base.
		rlpht.bottomMargin		= (int)(0 / baserat);
		PartsSet.imageInputSelectHowto.setLayoutParams(rlpht);
		PartsSet.imageInputSelectHowto.setImageResource(R.drawable.howtotake);
		
		// bottom bar instruction
		RelativeLayout.LayoutParams rlpbi = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlpbi.addRule(RelativeLayout.CENTER_HORIZONTAL);	
		rlpbi.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
		// The bottom-bar text sits 10 base units below the top of the bottom bar, for example 22
		// px on a 720 px screen.
		rlpbi.topMargin		= (int)((10.0f / basescale) * screenWidth);
		PartsSet.imageInputSelectBtmInstruction = (TextView)appMain.findViewById(R.id.image_input_btmbar_inst);
		PartsSet.imageInputSelectBtmInstruction.setLayoutParams(rlpbi);

	}

	/**
	 * Each listener returns false, so the view's own touch handling also runs for every event.
	 */
	private void initButtons() {
		// camera
		PartsSet.imageInputSelectCamera.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int action = e.getAction();
				// DOWN shows the pressed drawable and CANCEL restores the normal one. UP restores
				// it and then navigates, without checking that the finger is still over the
				// button.
				if (MotionEvent.ACTION_DOWN == action) {
					PartsSet.imageInputSelectCamera.setBackgroundResource(R.drawable.bt_red_on);
					setCameraBtnPadding();
				} else if (MotionEvent.ACTION_CANCEL == action) {
					PartsSet.imageInputSelectCamera.setBackgroundResource(R.drawable.bt_red);
					setCameraBtnPadding();
				} else if (MotionEvent.ACTION_UP == action) {
					PartsSet.imageInputSelectCamera.setBackgroundResource(R.drawable.bt_red);
					setCameraBtnPadding();
					returnWithInputKind(Const.IMAGE_INPUT_SELECT_CAMERA);
				}
				return false;
			}
		} );

		// library
		PartsSet.imageInputSelectLibrary.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int action = e.getAction();
				if (MotionEvent.ACTION_DOWN == action) {
					PartsSet.imageInputSelectLibrary.setBackgroundResource(R.drawable.bt_red_on);
					setLibraryBtnPadding();
				} else if (MotionEvent.ACTION_CANCEL == action) {
					PartsSet.imageInputSelectLibrary.setBackgroundResource(R.drawable.bt_red);
					setLibraryBtnPadding();
				} else if (MotionEvent.ACTION_UP == action) {
					PartsSet.imageInputSelectLibrary.setBackgroundResource(R.drawable.bt_red);
					setLibraryBtnPadding();
					returnWithInputKind(Const.IMAGE_INPUT_SELECT_LIBRARY);
				}
				return false;
			}
		} );

		// facebook.
		PartsSet.imageInputSelectFacebook.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int action = e.getAction();
				if (MotionEvent.ACTION_DOWN == action) {
					PartsSet.imageInputSelectFacebook.setBackgroundResource(R.drawable.bt_red_on);
					setFacebookBtnPadding();
				} else if (MotionEvent.ACTION_CANCEL == action) {
					PartsSet.imageInputSelectFacebook.setBackgroundResource(R.drawable.bt_red);
					setFacebookBtnPadding();
				} else if (MotionEvent.ACTION_UP == action) {
					PartsSet.imageInputSelectFacebook.setBackgroundResource(R.drawable.bt_red);
					setFacebookBtnPadding();
					returnWithInputKind(Const.IMAGE_INPUT_SELECT_FACEBOOK);
				}
				return false;
			}
		} );

		// Back button
		PartsSet.imageInputSelectBackButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int action = e.getAction();
				if (MotionEvent.ACTION_DOWN == action) {
					// While pressed, the text is half-transparent grey (alpha 0x80). On cancel or
					// release it goes back to opaque white.
					PartsSet.imageInputSelectBackButton.setTextColor(0x80808080);
				} else if (MotionEvent.ACTION_CANCEL == action) {
					PartsSet.imageInputSelectBackButton.setTextColor(0xffffffff);
				} else if (MotionEvent.ACTION_UP == action) {
					PartsSet.imageInputSelectBackButton.setTextColor(0xffffffff);
					// nextIntent has to be set before onPause runs, because onPause decides what
					// to release from this value.
					PartsSet.nextIntent = Const.INTENT_START;
					onPause();
					appMain.swtSelectToStart();
				}
				return false;
			}
		} );
	}
	
	// inputkind: 0 = camera, 1 = photo library, 2 = facebook
	private void returnWithInputKind(int inputkind) {
		// Each known kind sets nextIntent and then asks AppMain to show the matching screen. Any
		// other value only resets nextIntent to INTENT_NONE, and the user stays on this screen.
		if ( inputkind == Const.IMAGE_INPUT_SELECT_CAMERA) {
			PartsSet.nextIntent = Const.INTENT_CAMERA;
			appMain.showCamera();
		} else if (Const.IMAGE_INPUT_SELECT_FACEBOOK == inputkind) {
			PartsSet.nextIntent = Const.INTENT_ALBUM_FACEBOOK;
			appMain.showAlbumFacebook();
		} else if (Const.IMAGE_INPUT_SELECT_LIBRARY == inputkind) {
			PartsSet.nextIntent = Const.INTENT_PHOTO_LIBRARY;
			appMain.showPhotoLibrary();
		} else {
			PartsSet.nextIntent = Const.INTENT_NONE;// not defined.
		}
	}
}
