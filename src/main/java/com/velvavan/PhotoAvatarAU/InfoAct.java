/*
 * Builds the info screen inside the AppMain activity, which this object drives rather than being
 * an activity itself: it swaps in the info layout, sizes each view from a 320-unit-wide design
 * scaled by the screen width, and attaches touch handlers. The constructor runs onCreate, which
 * records the screen size and calls onResume; onResume calls PartsSet's release helpers, lays out
 * the views in initview and then wires them in initButtons. The views live in PartsSet's class
 * fields, so other code using PartsSet sees the same instances. The two promotion icons show
 * either a marker or a get badge according to PartsSet's installed-app flags, and
 * processInstallationBonus redraws them.
 */
package com.velvavan.PhotoAvatarAU;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Every layout value is a design size in a 320-unit-wide space multiplied by screenWidth / 320, so
 * the width alone sets the scale; screenHeight only feeds the root background.
 */
public class InfoAct {
	/**
	 * Same object as ctxt, kept typed as AppMain for its layout, window, startActivity and
	 * dismissInfo calls.
	 */
	AppMain appMain = null;
	Context ctxt = null;
	/**
	 * Set by updateIconView to match the installed flags each time the icons are redrawn;
	 * zb_exists below works the same way.
	 */
	private boolean hb_exists = false;
	private boolean zb_exists = false;
	float screenWidth, screenHeight;
	int bmpWidth, bmpHeight;
	
	/**
	 * Creating the object shows the screen at once, because the constructor ends by calling
	 * onCreate.
	 */
	public InfoAct( AppMain	app) {
		appMain = app;
		ctxt = app;
		onCreate();
	}
	
	public void onCreate() {
		// Marks the info screen as current in shared PartsSet state before the layout is replaced.
		PartsSet.currIntent = Const.INTENT_INFO;
		// setContentView must come before every findViewById in initview, since those ids are
		// looked up in the info layout set here.
		appMain.setContentView(R.layout.info);
		// Screen size is read before onResume, because initview and updateIconView divide
		// screenWidth by 320 for every size.
		Display d = appMain.getWindowManager().getDefaultDisplay();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
		
		onResume();
	}
	
	/**
	 * Rebuilds from scratch: onCreate sets the layout again, so the views are new and every size
	 * and listener is applied to them anew.
	 */
	public void reload() {
		onCreate();
	}
	private void onPause() {}
	/**
	 * initButtons reads the PartsSet view fields that initview has just filled from the new
	 * layout, so it must run after initview.
	 */
	private void onResume() {
		PartsSet.releaseStartActBmps();
		PartsSet.releaseGalleryListView();
		initview();
		initButtons();
	}
	
	private void initview() {
		float baserat;
		float basescale = 320;
		
		// Scale factor from the 320-unit design width; on a 480-pixel-wide screen baserat is 1.5,
		// so a 50-unit topbar becomes 75 pixels.
		baserat = screenWidth / basescale;

		// setting for non-image layout parts
		PartsSet.infoTopbar = (RelativeLayout) appMain.findViewById(R.id.infoview_topbar);
		PartsSet.infoZBBase = (RelativeLayout) appMain.findViewById(R.id.infoview_zb_base);
		PartsSet.infoHBBase = (RelativeLayout) appMain.findViewById(R.id.infoview_hb_base);
		RelativeLayout	hf_base = (RelativeLayout) appMain.findViewById(R.id.infoview_hf_base);
		// These two bases stay in the layout but hidden; INVISIBLE still reserves their space,
		// unlike GONE.
		hf_base.setVisibility(View.INVISIBLE);
		RelativeLayout	ps_base = (RelativeLayout) appMain.findViewById(R.id.infoview_ps_base);
		ps_base.setVisibility(View.INVISIBLE);
		
		Tools.setBackgroundToRelativeLayoutVertLong(appMain, screenHeight, R.id.info);
		
		
		// 50 design units tall; at baserat 1.5 this is 75 pixels, the same height the topbar's
		// layout params get below.
		float topbar_height = 50.0f * baserat;
		
		Tools.setBackgroundToRelativeLayoutVertLong(
				PartsSet.commonTopbarBmp, R.drawable.header_bg, appMain, topbar_height,
 				R.id.infoview_topbar
				);

		PartsSet.infoTopbarLogo = (ImageView) appMain.findViewById(R.id.infoview_topbar_logo);
		PartsSet.infoTopbarLogo.setImageResource(R.drawable.logo);
		PartsSet.infoBackBtn = (Button) appMain.findViewById(R.id.infoview_back);
		PartsSet.infoBackBtn.setBackgroundResource(R.drawable.bt_back);
		PartsSet.infoFacebookBtn = (ImageButton) appMain.findViewById(R.id.infoview_facebook_btn);
		PartsSet.infoFacebookBtn.setBackgroundResource(R.drawable.bt);
		PartsSet.infoFacebookBtn.setImageResource(R.drawable.facebook);
		PartsSet.infoTwitterBtn = (ImageButton) appMain.findViewById(R.id.infoview_twitter_btn);
		PartsSet.infoTwitterBtn.setBackgroundResource(R.drawable.bt);
		PartsSet.infoTwitterBtn.setImageResource(R.drawable.twitter);
		PartsSet.infoCreditsBase = (RelativeLayout) appMain.findViewById(R.id.infoview_credit_base);
		PartsSet.infoCreditsBase.setBackgroundResource(R.drawable.bg_message);
		
		PartsSet.infoAlsoBy = (TextView) appMain.findViewById(R.id.infoview_also_by);
		PartsSet.infoAlsoBy.setText("Also by Sample Studio");			// TODO strings
		
		PartsSet.infoZBBtn = (ImageView) appMain.findViewById(R.id.infoview_zb_btn);
		PartsSet.infoZBBtn.setImageResource(R.drawable.icon_zb_start);
		PartsSet.infoZBOverlay = (ImageView) appMain.findViewById(R.id.infoview_zb_ovly);

		PartsSet.infoHBBtn = (ImageView) appMain.findViewById(R.id.infoview_hb_btn);
		PartsSet.infoHBBtn.setImageResource(R.drawable.icon_hb_start);
		PartsSet.infoHBOverlay = (ImageView) appMain.findViewById(R.id.infoview_hb_ovly);

		// Runs before updateIconView at the end of this method, which reads the
		// PartsSet.AppInstalled flags to pick each icon's overlay.
		PartsSet.checkInstallationsNoCount(appMain);
		
        RelativeLayout.LayoutParams lprel;
        float tmar;
        
        // topbar parts
		lprel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lprel.addRule(RelativeLayout.ALIGN_PARENT_TOP  );
		lprel.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		lprel.width = (int) (screenWidth);
		lprel.height = (int) (50 * baserat);
		PartsSet.infoTopbar.setLayoutParams(lprel);
		
		float tmp_width = 50;
		float tmp_height = 30;
		float sc_wid_marg = 4f;		// left margin of the back button
		// The back button is a 50 by 30 design-unit box from PartsSet.getRLLParams, pinned left
		// with a 4-unit scaled margin (6 pixels at baserat 1.5) and centred vertically in the
		// topbar.
		lprel = PartsSet.getRLLParams(tmp_width, tmp_height, basescale, screenWidth);
		lprel.addRule(RelativeLayout.ALIGN_PARENT_LEFT  );
		lprel.addRule(RelativeLayout.CENTER_VERTICAL);
		lprel.leftMargin = (int)(sc_wid_marg * baserat);
		PartsSet.infoBackBtn.setLayoutParams(lprel);
		PartsSet.infoBackBtn.setGravity(Gravity.CENTER);
		
		
		// Press feedback by text color: half-transparent white (alpha 0x80) while down, plain
		// white on cancel or release, and release closes the screen through appMain.dismissInfo.
		PartsSet.infoBackBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent msg) {
				int evt = msg.getAction();
				
				Button btn = (Button) v;
	
				if(evt == MotionEvent.ACTION_DOWN) {
					btn.setTextColor(0x80ffffff);
				}
				else if(evt == MotionEvent.ACTION_CANCEL) {
					btn.setTextColor(Color.WHITE);
				}
				else if(evt == MotionEvent.ACTION_UP) {
					btn.setTextColor(Color.WHITE);
					appMain.dismissInfo();
				}
				
				// Returning false leaves the event to the Button's own touch handling; a Button is
				// clickable, so it keeps receiving the gesture through ACTION_UP.
				return false;
			}
		});

		
		// Logo is 162 by 39 in the 320-wide design, centred both ways in the topbar.
		float logo_width = 162;		// at base width 320
		float logo_height = 39;
		lprel = PartsSet.getRLLParams(logo_width, logo_height, basescale, screenWidth);
		lprel.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lprel.addRule(RelativeLayout.CENTER_VERTICAL);
		
		PartsSet.infoTopbarLogo.setLayoutParams(lprel);
		
		// Top positions in design units: the two social buttons at 72 and 138, the credits panel
		// at 240 and the also-by line at 430; each is multiplied by baserat for its top margin.
		float fbheight = 72;
		float twheight = 138;
		float crheight = 240;
		float alheight = 430;
		tmp_width = 220;		// at base width 320
		// Keeps the 220:56 shape of the button, so with tmp_width at 220 the height is 56;
		// changing tmp_width scales the height with it.
		tmp_height = tmp_width / 220f * 56;

		lprel = PartsSet.getRLLParams(tmp_width, tmp_height, basescale, screenWidth);
		lprel.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lprel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// At baserat 1.5 infoFacebookBtn gets a 108-pixel top margin and infoTwitterBtn, below,
		// gets 207.
		tmar = fbheight * baserat;
		lprel.topMargin = (int)tmar;
		PartsSet.infoFacebookBtn.setLayoutParams(lprel);
		
		PartsSet.infoFacebookBtn.setScaleType(ScaleType.FIT_CENTER);
		// 12 units of padding at top and bottom shrink the FIT_CENTER image inside the button; the
		// touch listeners in initButtons apply the same values again.
		int tmarl, tmart;
		tmarl = (int) (12 * baserat);
		tmart = (int) (12 * baserat);
		PartsSet.infoFacebookBtn.setPadding(0, tmart, 0, tmarl);

		lprel = PartsSet.getRLLParams(tmp_width, tmp_height, basescale, screenWidth);
		lprel.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lprel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tmar = twheight * baserat;
		lprel.topMargin = (int)tmar;
		PartsSet.infoTwitterBtn.setLayoutParams(lprel);
		PartsSet.infoTwitterBtn.setScaleType(ScaleType.FIT_CENTER);
		tmarl = (int) (12 * baserat);
		tmart = (int) (12 * baserat);
		PartsSet.infoTwitterBtn.setPadding(0, tmart, 0, tmarl);

		// The credits panel is 302 by 177 design units, centred horizontally 240 units down.
		lprel = PartsSet.getRLLParams(302, 177, basescale, screenWidth);
		lprel.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lprel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tmar = crheight * baserat;
        lprel.topMargin = (int)tmar;
		PartsSet.infoCreditsBase.setLayoutParams(lprel);
		int tmarr;
		// 24 units of padding on the sides and 4 on top and bottom; RelativeLayout measures its
		// children's margins from inside this padding, so the credit rows below start there.
		tmarr = (int) (24 * baserat);
		tmarl = (int) (4 * baserat);
		PartsSet.infoCreditsBase.setPadding(tmarr, tmarl, tmarr, tmarl);
	
		RelativeLayout.LayoutParams lp;

		TextView tv_credit = (TextView) appMain.findViewById(R.id.infoview_credit_credit);
		TextView tv_director = (TextView) appMain.findViewById(R.id.infoview_credit_director);
		TextView tv_designer = (TextView) appMain.findViewById(R.id.infoview_credit_designer);
		TextView tv_programmer = (TextView) appMain.findViewById(R.id.infoview_credit_programmer);
		TextView tv_ken1 = (TextView) appMain.findViewById(R.id.infoview_credit_ken1);
		TextView tv_ken2 = (TextView) appMain.findViewById(R.id.infoview_credit_ken2);
		TextView tv_terr1 = (TextView) appMain.findViewById(R.id.infoview_credit_terr1);
		TextView tv_terr2 = (TextView) appMain.findViewById(R.id.infoview_credit_terr2);

		tv_credit.setTextColor(Color.WHITE);
		// Role labels use white at alpha 0xa0 (160 of 255) so they read dimmer than the bold
		// heading and the names.
		tv_director.setTextColor(0xa0ffffff);
		tv_designer.setTextColor(0xa0ffffff);
		tv_programmer.setTextColor(0xa0ffffff);
		tv_ken1.setTextColor(Color.WHITE);
		tv_ken2.setTextColor(Color.WHITE);
		tv_terr1.setTextColor(Color.WHITE);
		tv_terr2.setTextColor(Color.WHITE);
		
		tv_credit.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		tv_director.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tv_designer.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tv_programmer.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tv_ken1.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tv_ken2.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tv_terr1.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tv_terr2.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		
		// setTextSize with a single float takes scaled pixels, so the text follows the system font
		// scale and is not multiplied by baserat like the layout sizes.
		float tsizel = 18;
		float tsizem = 15;
		tv_credit.setTextSize(tsizel);
		tv_director.setTextSize(tsizem);
		tv_designer.setTextSize(tsizem);
		tv_programmer.setTextSize(tsizem);
		tv_ken1.setTextSize(tsizem);
		tv_ken2.setTextSize(tsizem);
		tv_terr1.setTextSize(tsizem);
		tv_terr2.setTextSize(tsizem);

		tv_credit.setText("Credits");
		tv_director.setText("Director");
		tv_designer.setText("Designer");
		tv_programmer.setText("Programmer");
		tv_ken1.setText("Alex Morgan");
		tv_ken2.setText("Alex Morgan");
		tv_terr1.setText("Sam Rivera");
		tv_terr2.setText("Sam Rivera");
		
		RelativeLayout.LayoutParams lp_credit = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_director = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_designer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_programmer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_ken1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_ken2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_terr1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_terr2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		lp_credit.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_credit.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tv_credit.setLayoutParams(lp_credit);
		
		lp_director.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_director.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Role rows sit 28, 82 and 120 design units below the panel's top padding; at baserat 1.5
		// that is 42, 123 and 180 pixels.
		lp_director.topMargin = (int) (28 * baserat);
		tv_director.setLayoutParams(lp_director);
		
		lp_designer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_designer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_designer.topMargin = (int) (82 * baserat);
		tv_designer.setLayoutParams(lp_designer);
		
		lp_programmer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_programmer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_programmer.topMargin = (int) (120 * baserat);
		tv_programmer.setLayoutParams(lp_programmer);
		
		
		lp_ken1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_ken1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);		
		
		lp_ken2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_ken2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);		

		lp_terr1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_terr1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);		

		lp_terr2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_terr2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);		

		// Names form a second column 115 units from the left; each copies a role row's top margin,
		// except tv_terr1, placed 21 units below the director row as a second name there, so at
		// baserat 1.5 it lands at 42 + 31 = 73 pixels.
		lp_ken1.leftMargin = (int) (115 * baserat);
		lp_ken1.topMargin = lp_director.topMargin;
		tv_ken1.setLayoutParams(lp_ken1);
		

		lp_terr1.leftMargin = lp_ken1.leftMargin;
		lp_terr1.topMargin = lp_ken1.topMargin + (int) (21 * baserat);		
		tv_terr1.setLayoutParams(lp_terr1);
		
		lp_ken2.leftMargin = lp_ken1.leftMargin;
		lp_ken2.topMargin = lp_designer.topMargin;		
		tv_ken2.setLayoutParams(lp_ken2);
		
		lp_terr2.leftMargin = lp_ken1.leftMargin;
		lp_terr2.topMargin = lp_programmer.topMargin;		
		tv_terr2.setLayoutParams(lp_terr2);

		// The also-by line is centred 430 units down, just above the app icons at 450.
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL );
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    tmar = alheight * baserat;
	    lp.topMargin = (int)tmar;
		PartsSet.infoAlsoBy.setLayoutParams(lp);
		
		// Icon layout depends on the installed flags, so it lives in updateIconView, which
		// processInstallationBonus also calls to refresh the icons.
		updateIconView();
	}
	
	/**
	 * Lets PartsSet handle the installation bonus for appMain, then redraws both icons so their
	 * overlays match the flags as they now stand.
	 */
	public void processInstallationBonus( int mode ) {
		PartsSet.processInstallationBonus(appMain);
		updateIconView();
	}
	
	/**
	 * Places the ZB icon base 80 units from the left edge and the HB base 80 units from the right,
	 * both 74-unit squares 450 units down, then picks each overlay: a centred icon_red marker when
	 * installed, otherwise a small get badge at the bottom right.
	 */
	private void updateIconView(){
		RelativeLayout.LayoutParams lpab, lp00, lp01, lpaa, lpaab;
		float baserat;
		float basescale = 320;
		
		baserat = screenWidth / basescale;		
		
		float app_icon_size = 74;
		float app_icon_tmar = 450;
		// The marker covers 71.25 percent of the icon, 74 × 0.7125 = 52.725 units, leaving 74 ×
		// 0.14375 = 10.6375 units on each side; at baserat 1.5 the marker is 79 pixels square and
		// the badge's right margin is 15 pixels.
		float app_icon_inner_size = app_icon_size * 0.7125f;
		float app_icon_inner_diff = (1.0f - 0.7125f) * 0.5f * app_icon_size;
		float lrmargin = 80;
		lpab = PartsSet.getRLLParams(app_icon_size, app_icon_size, basescale, screenWidth);
		lpab.addRule(RelativeLayout.ALIGN_PARENT_TOP  );
		lpab.addRule(RelativeLayout.ALIGN_PARENT_LEFT  );
		lpab.topMargin = (int) (app_icon_tmar * baserat);
		lpab.leftMargin = (int) (lrmargin * baserat);
		PartsSet.infoZBBase.setLayoutParams(lpab);
		PartsSet.infoZBBase.setPadding(0, 0, 0, 0);
		
		lpaab = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lpaab.addRule(RelativeLayout.CENTER_VERTICAL  );
		lpaab.addRule(RelativeLayout.CENTER_HORIZONTAL  );
		
		PartsSet.infoZBBtn.setScaleType(ScaleType.FIT_XY);
		PartsSet.infoZBBtn.setPadding(0, 0, 0, 0);
		
		// Overlays are disabled and not clickable, so they do not consume touches themselves.
		PartsSet.infoZBOverlay.setEnabled(false);
		PartsSet.infoZBOverlay.setClickable(false);
		if(PartsSet.AppInstalledZombieBooth){
			PartsSet.infoZBOverlay.setImageResource(R.drawable.icon_red);
			lp01 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp01.width = (int) (app_icon_inner_size * baserat);
			lp01.height = lp01.width;
			lp01.addRule(RelativeLayout.CENTER_HORIZONTAL  );
			lp01.addRule(RelativeLayout.CENTER_VERTICAL  );
			PartsSet.infoZBOverlay.setLayoutParams(lp01);
			
			zb_exists = true;
		}
		else  {
			// The get badge is 32 units wide, pinned to the base's bottom-right corner, raised 20
			// units and inset by app_icon_inner_diff so it lines up with the marker's right edge.
			float get_size_width = 32;
			float get_size_height = 16.90566f;
			
			PartsSet.infoZBOverlay.setImageResource(R.drawable.get);
			lp00 = PartsSet.getRLLParams(get_size_width, get_size_height, basescale, screenWidth);
			lp00.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM  );
			lp00.addRule(RelativeLayout.ALIGN_PARENT_RIGHT  );
			lp00.bottomMargin = (int) (20 * baserat);
			lp00.rightMargin = (int) 	(app_icon_inner_diff * baserat);
			PartsSet.infoZBOverlay.setLayoutParams(lp00);

			zb_exists = false;
		}
		
		// The HB base mirrors the ZB base on the right side, using ALIGN_PARENT_RIGHT and a right
		// margin in place of the left ones.
		lpaa = PartsSet.getRLLParams(app_icon_size, app_icon_size, basescale, screenWidth);
		lpaa.addRule(RelativeLayout.ALIGN_PARENT_TOP  );
		lpaa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT  );
		lpaa.topMargin = (int) (app_icon_tmar * baserat);
		lpaa.rightMargin = (int) (lrmargin * baserat);
		PartsSet.infoHBBase.setLayoutParams(lpaa);
		
		lpaa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpaa.addRule(RelativeLayout.CENTER_VERTICAL  );
		lpaa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT  );
		
		PartsSet.infoHBOverlay.setEnabled(false);
		PartsSet.infoHBOverlay.setClickable(false);
		// Any of the three HB flags shows the marker; the HB touch handler in initButtons checks
		// the same flags in its own order to choose what to launch.
		if(PartsSet.AppInstalledHauntedBoothAU || PartsSet.AppInstalledHauntedBooth 
				|| PartsSet.AppInstalledHauntedBoothFree
				){
			PartsSet.infoHBOverlay.setImageResource(R.drawable.icon_red);
			lp01 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp01.width = (int) (app_icon_inner_size * baserat);
			lp01.height = lp01.width;
			lp01.addRule(RelativeLayout.CENTER_HORIZONTAL  );
			lp01.addRule(RelativeLayout.CENTER_VERTICAL  );
			PartsSet.infoHBOverlay.setLayoutParams(lp01);
			
			hb_exists = true;
		}
		else  {
			float get_size_width = 32;
			float get_size_height = 16.90566f;
			
			PartsSet.infoHBOverlay.setImageResource(R.drawable.get);
			lp00 = PartsSet.getRLLParams(get_size_width, get_size_height, basescale, screenWidth);
			lp00.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM  );
			lp00.addRule(RelativeLayout.ALIGN_PARENT_RIGHT  );
			lp00.bottomMargin = (int) (20 * baserat);
			lp00.rightMargin = (int) (app_icon_inner_diff * baserat);
			PartsSet.infoHBOverlay.setLayoutParams(lp00);
			hb_exists = false;
		}
		
	}

	/**
	 * Attaches press feedback and actions to the views that initview stored in PartsSet, so it
	 * must run after initview, as onResume does.
	 */
	private void initButtons() {
		PartsSet.infoFacebookBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent msg) {
				// Recomputed on each event from screenWidth so the padding matches what initview
				// set.
				float baserat = screenWidth / 320.0f;
				ImageView btn = (ImageView) v;
				
				switch(msg.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Changing the background can replace the view's padding with the drawable's
					// own, so every case sets the 12-unit top and bottom padding again after the
					// swap.
					btn.setBackgroundResource(R.drawable.bt_red_on);
					btn.setPadding(0, (int) (12 * baserat), 0, (int) (12 * baserat));
					break;
				case MotionEvent.ACTION_CANCEL:
					btn.setBackgroundResource(R.drawable.bt);
					btn.setPadding(0, (int) (12 * baserat), 0, (int) (12 * baserat));
					break;
				case MotionEvent.ACTION_UP:
					btn.setBackgroundResource(R.drawable.bt);
					btn.setPadding(0, (int) (12 * baserat), 0, (int) (12 * baserat));
					gotoFacebookWeb();
					break;
				}
				// An ImageButton is clickable, so returning false still lets it receive the rest
				// of the gesture, and ACTION_UP reaches this listener.
				return false;
			}
		});
	
		PartsSet.infoTwitterBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent msg) {
				float baserat = screenWidth / 320.0f;
				ImageView btn = (ImageView) v;
				
				switch(msg.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn.setBackgroundResource(R.drawable.bt_red_on);
					btn.setPadding(0, (int) (12 * baserat), 0, (int) (12 * baserat));
					break;
				case MotionEvent.ACTION_CANCEL:
					btn.setBackgroundResource(R.drawable.bt);
					btn.setPadding(0, (int) (12 * baserat), 0, (int) (12 * baserat));
					break;
				case MotionEvent.ACTION_UP:
					btn.setBackgroundResource(R.drawable.bt);
					btn.setPadding(0, (int) (12 * baserat), 0, (int) (12 * baserat));
					gotoTwitterWeb();
					break;
				}
				return false;
			}
		});
		
		// Needed because the listener returns false: an ImageView that is not clickable would not
		// consume ACTION_DOWN and so would never get the ACTION_UP that launches the app.
		PartsSet.infoHBBtn.setClickable(true);	
		PartsSet.infoHBBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent msg) {
				ImageView btn = (ImageView) v;
				
				switch(msg.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Dims the icon to alpha 0x40 (64 of 255) while pressed and restores full
					// opacity on cancel or release.
					btn.setAlpha(0x40);
					break;
				case MotionEvent.ACTION_CANCEL:
					btn.setAlpha(0xff);
					break;
				case MotionEvent.ACTION_UP:
					btn.setAlpha(0xff);
					// Launch order: AppInstalledHauntedBooth first, then the free flag, then the
					// AU flag; with none set it calls PartsSet.gotoHBFree instead.
					if(PartsSet.AppInstalledHauntedBooth)
						PartsSet.startHB(appMain);
					else if(PartsSet.AppInstalledHauntedBoothFree)
						PartsSet.startHBFree(appMain);
					else if(PartsSet.AppInstalledHauntedBoothAU)
						PartsSet.startHBAU(appMain);
					else
						PartsSet.gotoHBFree(appMain);
					
					break;
				}
				return false;
			}
		});
		
		PartsSet.infoZBBtn.setClickable(true);	
		PartsSet.infoZBBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent msg) {
				ImageView btn = (ImageView) v;
				
				switch(msg.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn.setAlpha(0x40);
					break;
				case MotionEvent.ACTION_CANCEL:
					btn.setAlpha(0xff);
					break;
				case MotionEvent.ACTION_UP:
					btn.setAlpha(0xff);
					// Starts ZB when PartsSet reports it installed, otherwise hands off to
					// PartsSet.gotoZB.
					if(PartsSet.AppInstalledZombieBooth)
						PartsSet.startZB(appMain);
					else
						PartsSet.gotoZB(appMain);

					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Hands the URI to whichever app handles ACTION_VIEW for it; with no such handler,
	 * startActivity throws ActivityNotFoundException.
	 */
	private void gotoFacebookWeb() {
		String urlstr = "https://social.example/app-page";
		Intent bintent = new Intent(Intent.ACTION_VIEW,	Uri.parse(urlstr) );
		appMain.startActivity(bintent);
	}

	private void gotoTwitterWeb() {
		String urlstr = "https://microblog.example/app-maker";
		Intent bintent = new Intent(Intent.ACTION_VIEW,	Uri.parse(urlstr) );
		appMain.startActivity(bintent);
	}

	/**
	 * Each market: URI below asks the store app that handles that scheme for the details page of
	 * the package id after id=.
	 */
	private void gotoAAWebsite() {
		String urlstr = "market://details?id=com.velvavan.PhotoAvatarAU";
		Intent bintent = new Intent(Intent.ACTION_VIEW,	Uri.parse(urlstr) );
		appMain.startActivity(bintent);
	}	

	private void gotoZBWebsite() {
		String urlstr = "market://details?id=com.velvavan.ZombieBooth";
		Intent bintent = new Intent(Intent.ACTION_VIEW,	Uri.parse(urlstr) );
		appMain.startActivity(bintent);
	}
	
	private void gotoHBWebsite() {
		String urlstr = "market://details?id=com.velvavan.HauntedFace";
		Intent bintent = new Intent(Intent.ACTION_VIEW,	Uri.parse(urlstr) );
		appMain.startActivity(bintent);
	}	

	private void gotoHBFreeWebsite() {
		String urlstr = "market://details?id=com.velvavan.HauntedFaceFree";
		Intent bintent = new Intent(Intent.ACTION_VIEW,	Uri.parse(urlstr) );
		appMain.startActivity(bintent);
	}
}
