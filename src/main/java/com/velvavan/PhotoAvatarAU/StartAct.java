/*
 * Builds and drives the app's start screen on top of the passed activity, which must be an
 * AppMain. Construction and reload both run onCreate, which inflates the start layout, reads the
 * screen size, applies any date-based Virus increment and then runs onResume. onResume frees
 * bitmaps held for other screens, binds views into shared static fields of PartsSet, and calls
 * alignParts and then initClicks. Most sizes are written in units of a 320-wide design and
 * multiplied by screenWidth/320, so views scale with display width. Touch listeners on the start
 * button, gallery thumbnail, info button and two app icons hand control to AppMain or PartsSet to
 * switch screens or open other apps.
 */
package com.velvavan.PhotoAvatarAU;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Not a real Activity: it borrows the host activity for content view, view lookup and dialogs, and
 * keeps the views it finds in PartsSet statics so other screens can reach or release them.
 */
public class StartAct {
	/**
	 * Display width in pixels, read in onCreate; divided by 320 it gives the scale factor used by
	 * every layout method here.
	 */
	private float screenWidth;
	/**
	 * Display height in pixels, read in onCreate; used to centre the bonus panel and to work out
	 * the free space for the large icon.
	 */
	private float screenHeight;
	private int tmpInt;
	private Handler mHandler = null;
	/**
	 * Selects height-based scaling (screenHeight/480) in the overlay layout helpers; it starts
	 * false, which gives the width-based ratio screenWidth/320.
	 */
	private boolean dispIsLong = false;
	/**
	 * The host activity, used for setContentView, findViewById, window metrics and showDialog.
	 */
	private Activity thisAsSender = null;
	/**
	 * The same host cast to AppMain, used for screen switches and passed to the PartsSet and Tools
	 * helpers.
	 */
	AppMain appMain = null;
	
	/**
	 * Root of the bonus panel while it is on screen; null otherwise, which makes dismissBonusView
	 * a no-op.
	 */
	private RelativeLayout bonusLayout = null;
	/**
	 * Row views inside the bonus panel; each is null unless showBonusView built that row on its
	 * last call.
	 */
	private RelativeLayout bonusLayout0 = null;
	private RelativeLayout bonusLayout1 = null;
	private RelativeLayout bonusLayout2 = null;
	/**
	 * Base layout params kept after sizing so the overlay helpers can size their badge as a
	 * fraction of the base width; the hb, zb and aa ones are assigned in alignParts.
	 */
	private RelativeLayout.LayoutParams hbBaseLayout = null;
	private RelativeLayout.LayoutParams zbBaseLayout = null;
	private RelativeLayout.LayoutParams hfBaseLayout = null;
	private RelativeLayout.LayoutParams psBaseLayout = null;
	private RelativeLayout.LayoutParams aaBaseLayout = null;
	/**
	 * Context handed to Tools.checkInstallation in the app-icon listeners; it is the same object
	 * as thisAsSender.
	 */
	private Activity ctxt = null;
	
	/**
	 * The cast to AppMain throws ClassCastException for any other activity, and the whole screen
	 * is built at once, so the caller must be ready for setContentView to replace its current view
	 * tree.
	 */
	public StartAct(Activity actAsSender)
	{
		thisAsSender = actAsSender;
		ctxt = actAsSender;
		appMain = (AppMain)actAsSender;
		onCreate();
	}
	
	/**
	 * Rebuilds the screen from scratch: the layout is inflated again and every PartsSet view field
	 * is rebound, so references taken before the call point at detached views.
	 */
	public void reload()
	{
		onCreate();
	}

	/**
	 * Frees the gallery list and start-screen bitmaps only while nextIntent is INTENT_NONE, which
	 * onResume sets; if other code has set a different next screen, the bitmaps are kept.
	 */
	private void onPause()
	{
		if(PartsSet.nextIntent == Const.INTENT_NONE)
		{
			PartsSet.releaseGalleryListView();
			PartsSet.releaseStartActBmps();
		}
	}
	
	/**
	 * Runs on every build of the screen. It releases bitmaps belonging to the display, camera,
	 * confirm, image input and info screens, then binds views and lays them out. Views must be
	 * found before alignParts and initClicks, because both read the PartsSet fields assigned here.
	 */
	private void onResume()
	{
		// Resets the pending screen so a later onPause releases this screen's bitmaps unless
		// another screen is requested first.
		PartsSet.nextIntent = Const.INTENT_NONE;
		
		PartsSet.releaseDispBitmap();
		PartsSet.releaseCameraBitmap();
		PartsSet.releaseConfirmBitmap();
		PartsSet.releaseImageInput();
		PartsSet.releaseInfo();
		
		// Logs memory use before and after asking for a collection, so the effect of the releases
		// above can be compared in the log; System.gc is only a request to the runtime.
		Log.e("START ACT onResume", "startAct.onResume" );
		Tools.showMemInfo();
		System.gc();
		Log.e("START ACT onResume", "startAct.onResume after gc" );
		Tools.showMemInfo();
		
		// Each lookup stores into a static PartsSet field, so the latest inflated view replaces
		// any earlier one there.
		PartsSet.startTopbar = (RelativeLayout)thisAsSender.findViewById(R.id.start_topbar);
		PartsSet.startBtmbar = (RelativeLayout)thisAsSender.findViewById(R.id.start_btmbar);
		PartsSet.startAppsbar = (RelativeLayout)thisAsSender.findViewById(R.id.start_appsbar);
		PartsSet.startStartButton = (ImageButton)thisAsSender.findViewById(R.id.start_start_btn);
		
		// icon setting
		PartsSet.startIconZBBase = (RelativeLayout)thisAsSender.findViewById(R.id.start_icon_zb_base);
		PartsSet.startIconHBBase = (RelativeLayout)thisAsSender.findViewById(R.id.start_icon_hb_base);
		// The AA base, icon and overlay are bound to the hf_base, hf and ovly_hf ids, so layout
		// changes for AA apply to those views.
		PartsSet.startIconAABase = (RelativeLayout)thisAsSender.findViewById(R.id.start_icon_hf_base);
		// The ps base and hf overlay are only looked up to be hidden; INVISIBLE keeps their space
		// in the layout.
		final RelativeLayout psBase = (RelativeLayout)thisAsSender.findViewById(R.id.start_icon_ps_base);
		psBase.setVisibility(View.INVISIBLE);
		
		PartsSet.startIconZB = (ImageView)thisAsSender.findViewById(R.id.start_icon_zb);
		PartsSet.startIconHB = (ImageView)thisAsSender.findViewById(R.id.start_icon_hb);
		PartsSet.startIconAA = (ImageView)thisAsSender.findViewById(R.id.start_icon_hf);
		// initClicks later sets this icon clickable again, so after onResume it does take taps.
		PartsSet.startIconHB.setClickable(false);
		PartsSet.startIconZB.setClickable(true);
		PartsSet.startIconAA.setClickable(true);
		PartsSet.startLargeIcon = (ImageView)thisAsSender.findViewById(R.id.start_large_icon);
		
		PartsSet.startIconOvlyZB = (ImageView)thisAsSender.findViewById(R.id.start_icon_ovly_zb);
		PartsSet.startIconOvlyHB = (ImageView)thisAsSender.findViewById(R.id.start_icon_ovly_hb);
		final ImageView hfOverlay = (ImageView)thisAsSender.findViewById(R.id.start_icon_ovly_hf);
		hfOverlay.setVisibility(View.INVISIBLE);
		
		PartsSet.startInfoBtn = (ImageButton)thisAsSender.findViewById(R.id.start_info_btn);
		PartsSet.startGalleryIconBase = (RelativeLayout)thisAsSender.findViewById(R.id.start_gallery_icon_base);
		PartsSet.startGalleryIcon = (ImageView)thisAsSender.findViewById(R.id.start_gallery_icon);
		
		// alignParts must run first: it sets the PartsSet start button, gallery icon and icon
		// views up for the listeners that initClicks attaches.
		alignParts();
		initClicks();
	}
	
	/**
	 * Re-applies the bottom bar params with a zero bottom margin, in place of the 50-unit gap
	 * alignParts reserves when GPIAP_PAYED is false. Height is 84 units: a 480-pixel-wide screen
	 * gives 84*1.5 = 126 pixels. startBtmbar must already be bound, so call this only after
	 * onResume has run.
	 */
	public void dismissAdmob()
	{
		float baserat;
		float relimgw = screenWidth; 
		baserat = relimgw/320; 
		
		RelativeLayout.LayoutParams lpfooter = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpfooter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpfooter.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpfooter.width = (int)screenWidth;
		lpfooter.height = (int)(84*baserat);
		lpfooter.bottomMargin = 0;
		PartsSet.startBtmbar.setLayoutParams( lpfooter );
	}
	
	private void onCreate()
	{
		// Marks the start screen as current before the content view changes; inflating
		// R.layout.start drops all previously bound views.
		PartsSet.currIntent = Const.INTENT_START;
		thisAsSender.setContentView(R.layout.start);
		DisplayMetrics dm = new DisplayMetrics();
		
        thisAsSender.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Display display = thisAsSender.getWindowManager().getDefaultDisplay();
		// Width and height come from the default display in pixels for the current orientation, so
		// a rotation needs a rebuild to rescale.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		mHandler = new Handler();

		// Must run after screenWidth and screenHeight are set, because showBonusView sizes its
		// panel from them.
		checkStartBonus();
		
		// Mode 0 skips the icon refresh; views are not bound yet at this point, and alignParts
		// refreshes the icons once onResume binds them.
		processInstallationBonus(0);
		
		// One-shot flag: the dialog is shown once and the flag cleared, so later rebuilds do not
		// show it again.
		if(PartsSet.startupInstructionVirus)
		{
			thisAsSender.showDialog(Const.ALERT_INSTRUCTION_VIRUS);
			PartsSet.startupInstructionVirus = false;
		}
		
		// Binding, layout and listeners all happen here, after the content view and screen size
		// are known.
		onResume();
	}
	

	/**
	 * Lets PartsSet apply its installation check to appMain. Mode 1 also refreshes the label and
	 * icon overlays, which needs the views bound by onResume and the base params from alignParts;
	 * calling mode 1 before those have run would dereference null fields.
	 */
	public void processInstallationBonus(int mode)
	{
		PartsSet.processInstallationBonus(appMain);
		if(mode == 1)
		{
			updateVirusAndIconView();
		}
	}
	
	
	/**
	 * Refreshes the label first, then the icon overlays; both read PartsSet state that
	 * processInstallationBonus may have just changed.
	 */
	private void updateVirusAndIconView()
	{
		updateVirusLabel();
		updateIconView();
	}
	
	public void updateVirusLabel()
	{
	}
	
	/**
	 * Picks the badge for each app icon from the installed flags in PartsSet. It needs
	 * zbBaseLayout and hbBaseLayout from alignParts, since the installed variants size their
	 * overlay from those widths.
	 */
	private void updateIconView()
	{
		// for taking accidental padding
		PartsSet.startIconHBBase.setPadding(0,0,0,0);
		PartsSet.startIconZBBase.setPadding(0,0,0,0);
		PartsSet.startIconAABase.setPadding(0,0,0,0);
		
		// apps icon setting
		if(PartsSet.AppInstalledZombieBooth)
		{
			zbLayoutInstalled();
		}else{
			zbLayoutNotInstalled();
		}

		
		// installation check
		if(PartsSet.AppInstalledHauntedBoothAU || PartsSet.AppInstalledHauntedBooth || PartsSet.AppInstalledHauntedBoothFree)
		{
			hbLayoutInstalled();
		}else{
			hbLayoutNotInstalled();
		}
		
	}

	/**
	 * Adds one Virus when PartsSet.checkDate reports a new date and Virus is not infinite, then
	 * stores the billed item state and a fresh timestamp through PartsSet. dateUpdated is cleared
	 * after use so the same date change is not counted twice.
	 */
	private void checkStartBonus()
	{
		// if this is at the app restart, simply skip
		if(PartsSet.startupAtFirst) return;
		
		// Stays false here, and the other two arguments below are literal false.
		boolean coin_added = false;
		
		// virus addition
		if(!PartsSet.VirusInfinite)
		{
			PartsSet.checkDate( thisAsSender );
			if(PartsSet.dateUpdated)
			{
				PartsSet.Virus ++;
				// update items
				PartsSet.updateBilledItemsState( thisAsSender );
				PartsSet.updateVirusTimeStamp( thisAsSender );
				PartsSet.dateUpdated = false;
			}
		}
		
		showBonusView(coin_added,false,false);
		// Cleared after the view call so an update bonus flagged earlier is not carried into a
		// later build.
		PartsSet.VirusUpdateBonusAdded = false;
	}

	/**
	 * Builds a panel with one row per true flag, sized in 240-unit-wide design units. Panel height
	 * depends on the row count: 1 row gives 240*0.8 = 192 units, 2 rows 240, 3 rows 240*1.35 =
	 * 324. If every flag is false nothing is built and bonusLayout keeps its previous value.
	 */
	private void showBonusView(boolean coinadd, boolean virusadd, boolean updatevirusadd)
	{
		if( coinadd || virusadd || updatevirusadd )
		{
			float basescale = 320f;
			float baserat = screenWidth/basescale;
			
			float viewwidth = 240f, viewheight = 240f;
			int addnum = 0;
			if( coinadd ) addnum ++;
			if( virusadd ) addnum ++;
			if( updatevirusadd ) addnum ++;
			if( addnum == 1 )
			{
				viewheight *= 0.8f;
			}else if( addnum == 2 )
			{
				viewheight *= 1f;
			}else{
				viewheight *= 1.35f;
			}
			
			final RelativeLayout thiv = (RelativeLayout)thisAsSender.findViewById(R.id.start);
			
			RelativeLayout rl = new RelativeLayout(thisAsSender);
			rl.setBackgroundResource(R.drawable.bonus_bg);
			// The top padding uses viewwidth without baserat, so it is 0.05*240 = 12 pixels on
			// every screen.
			rl.setPadding(0, (int)(0.05f*viewwidth), 0, 0);
			RelativeLayout.LayoutParams lprl = PartsSet.getRLLParams(viewwidth, viewheight, basescale, screenWidth);
			lprl.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lprl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Centres the panel vertically and then drops it by 40 units. On a screen 480 wide and
			// 800 high, with baserat 1.5, the margin is 400 - height/2 + 60 pixels.
			lprl.topMargin = (int)(0.5f*screenHeight) - lprl.height/2 + (int)(40f * baserat);
			rl.setLayoutParams(lprl);
			// A tap anywhere on the panel removes it; the panel is clickable so it takes the tap
			// instead of the views under it.
			rl.setClickable(true);
			rl.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dismissBonusView();
				}
			});
			
			bonusLayout = rl;
			thiv.addView(bonusLayout);
			// Rows from an earlier call are forgotten, so dismissBonusView only touches rows built
			// this time.
			bonusLayout0 = null;
			bonusLayout1 = null;
			bonusLayout2 = null;
			// Row gap from the panel edge: 0.1*240 = 24 units, 36 pixels when baserat is 1.5.
			float vertMar = viewwidth*0.1f; 
			
			// coin bonus
			if( coinadd )
			{
				bonusLayout0 = new RelativeLayout(thisAsSender);
				RelativeLayout.LayoutParams lprl0 = PartsSet.getRLLParams( viewwidth*0.7f, viewwidth*0.4f, basescale, screenWidth );
				bonusLayout0.setLayoutParams( lprl0 );
		        bonusLayout0.setPadding(0, 0, 0, 0);
			
		        bonusLayout.addView(bonusLayout0);
				
				// image and labels
				ImageView iv0 = new ImageView(thisAsSender);
				iv0.setImageResource(R.drawable.bonus_coin);
				RelativeLayout.LayoutParams lpiv = PartsSet.getRLLParams(viewwidth*0.15f, viewwidth*0.15f, basescale, screenWidth );
				lpiv.addRule(RelativeLayout.CENTER_VERTICAL);
				lpiv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// Icon inset is 0.17*240 = 40.8 units; with baserat 1.5 that is 61 pixels.
				lpiv.leftMargin = (int)(viewwidth*0.17f*baserat);
				iv0.setLayoutParams(lpiv);
				bonusLayout0.addView(iv0);
		
				
				// labels
				TextView tv0 = new TextView(thisAsSender);
				tv0.setTextColor( 0xFF000000 );
				tv0.setTextSize( 14 );
				tv0.setText( "Hourly Bonus" );
				tv0.setTypeface(Typeface.SERIF, Typeface.BOLD);
				RelativeLayout.LayoutParams lptv = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lptv.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lptv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Title sits 0.015*240 = 3.6 units below the row top, 5 pixels at baserat 1.5.
				lptv.topMargin = (int)(0.015f*viewwidth*baserat);
				tv0.setLayoutParams(lptv);
				bonusLayout0.addView(tv0);
				
				TextView tvn0 = new TextView(thisAsSender);
				tvn0.setTextColor( 0xFF000000 );
				tvn0.setTextSize( 17 );
				String tvstr = "+100";
				tvn0.setText( tvstr );
				tvn0.setTypeface(Typeface.SERIF, Typeface.BOLD);
				
				RelativeLayout.LayoutParams lptvn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lptvn.addRule(RelativeLayout.CENTER_VERTICAL);
				lptvn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// The amount label starts at 0.35*240 = 84 units from the left, to the right of
				// the 36-unit icon and its 40.8-unit inset.
				lptvn.leftMargin = (int)(viewwidth*0.35f * baserat);
				tvn0.setLayoutParams(lptvn);
				bonusLayout0.addView(tvn0);
				
				// relativeLayout
				lprl0.addRule(RelativeLayout.CENTER_HORIZONTAL);
				if( addnum == 1 )
				{
					lprl0.addRule(RelativeLayout.CENTER_VERTICAL);
				}else if( addnum == 2 )
				{
					lprl0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lprl0.bottomMargin = (int)(vertMar*baserat);
				}else{
					lprl0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lprl0.bottomMargin = (int)(vertMar*baserat);
				}
			}// coin bonus
			
			// virus bonus
			if( virusadd )// virus bonus
			{
				bonusLayout1 = new RelativeLayout(thisAsSender);
				RelativeLayout.LayoutParams lprl1 = PartsSet.getRLLParams( viewwidth*0.7f, viewwidth*0.4f, basescale, screenWidth );
				
				bonusLayout1.setLayoutParams( lprl1 );
		        bonusLayout1.setPadding(0, 0, 0, 0);
					
		        bonusLayout.addView(bonusLayout1);
				
				// image and labels
				ImageView iv1 = new ImageView(thisAsSender);
				iv1.setImageResource(R.drawable.bonus_change);
				RelativeLayout.LayoutParams lpiv = PartsSet.getRLLParams(viewwidth*0.15f, viewwidth*0.15f, basescale, screenWidth );
				lpiv.addRule(RelativeLayout.CENTER_VERTICAL);
				lpiv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lpiv.leftMargin = (int)(viewwidth*0.17f*baserat);
				iv1.setLayoutParams(lpiv);
				bonusLayout1.addView(iv1);
		
				
				// labels
				TextView tv1 = new TextView(thisAsSender);
				tv1.setTextColor( 0xFF000000 );
				tv1.setTextSize( 14 );
				tv1.setText( "Daily Bonus" );
				tv1.setTypeface(Typeface.SERIF, Typeface.BOLD);
				RelativeLayout.LayoutParams lptv = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lptv.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lptv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lptv.topMargin = (int)(0.015f*viewwidth*baserat);
				tv1.setLayoutParams(lptv);
				bonusLayout1.addView(tv1);
				
				TextView tvn1 = new TextView(thisAsSender);
				tvn1.setTextColor( 0xFF000000 );
				tvn1.setTextSize( 17 );
				String tvstr = "+1";
				tvn1.setText( tvstr );
				tvn1.setTypeface(Typeface.SERIF, Typeface.BOLD);
				
				RelativeLayout.LayoutParams lptvn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lptvn.addRule(RelativeLayout.CENTER_VERTICAL);
				lptvn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lptvn.leftMargin = (int)(viewwidth*0.35f * baserat);
				tvn1.setLayoutParams(lptvn);
				bonusLayout1.addView(tvn1);
				
				// relativeLayout
				lprl1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				if( addnum == 1 )
				{
					lprl1.addRule(RelativeLayout.CENTER_VERTICAL);
				}else if( addnum == 2 )
				{
					// With two rows the virus row goes to the top above a coin row, otherwise to
					// the bottom below an update row; with three it sits in the middle between
					// coin and update.
					if( coinadd )
					{
						lprl1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						lprl1.topMargin = (int)(vertMar*baserat);
					}
					else
					{
						lprl1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						lprl1.bottomMargin = (int)(vertMar*baserat);
					}
				}else{
					lprl1.addRule(RelativeLayout.CENTER_VERTICAL);
				}
			}	
			// virus bonus ends
			
			// update bonus
			if( updatevirusadd )// update bonus
			{
				bonusLayout2 = new RelativeLayout(thisAsSender);
				RelativeLayout.LayoutParams lprl2 = PartsSet.getRLLParams( viewwidth*0.7f, viewwidth*0.4f, basescale, screenWidth );
				bonusLayout2.setLayoutParams( lprl2 );
		        bonusLayout2.setPadding(0, 0, 0, 0);
		        
		        bonusLayout.addView(bonusLayout2);
				
				// image and labels
				ImageView iv2 = new ImageView(thisAsSender);
				iv2.setImageResource(R.drawable.bonus_change);
				RelativeLayout.LayoutParams lpiv = PartsSet.getRLLParams(viewwidth*0.15f, viewwidth*0.15f, basescale, screenWidth );
				lpiv.addRule(RelativeLayout.CENTER_VERTICAL);
				lpiv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lpiv.leftMargin = (int)(viewwidth*0.17f*baserat);
				iv2.setLayoutParams(lpiv);
				bonusLayout2.addView(iv2);
		
				
				// labels
				TextView tv2 = new TextView(thisAsSender);
				tv2.setTextColor( 0xFF000000 );
				tv2.setTextSize( 14 );
				tv2.setText( "Update Bonus" );
				tv2.setTypeface(Typeface.SERIF, Typeface.BOLD);
				RelativeLayout.LayoutParams lptv = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lptv.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lptv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lptv.topMargin = (int)(0.015f*viewwidth*baserat);
				tv2.setLayoutParams(lptv);
				bonusLayout2.addView(tv2);
				
				TextView tvn2 = new TextView(thisAsSender);
				tvn2.setTextColor( 0xFF000000 );
				tvn2.setTextSize( 17 );
				String tvstr = "+";
				// The amount shown is the current PartsSet.VirusUpdateBonusNum appended after a
				// plus sign.
				tvstr += PartsSet.VirusUpdateBonusNum;
				tvn2.setText( tvstr );
				tvn2.setTypeface(Typeface.SERIF, Typeface.BOLD);
				
				RelativeLayout.LayoutParams lptvn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lptvn.addRule(RelativeLayout.CENTER_VERTICAL);
				lptvn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lptvn.leftMargin = (int)(viewwidth*0.35f * baserat);
				tvn2.setLayoutParams(lptvn);
				bonusLayout2.addView(tvn2);
				
				// relativeLayout
				lprl2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				if( addnum == 1 )
				{
					lprl2.addRule(RelativeLayout.CENTER_VERTICAL);
				}else if( addnum == 2 )
				{
					// The update row sits at the top whenever there are two or three rows.
					lprl2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lprl2.topMargin = (int)(vertMar*baserat);
				}else{
					lprl2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lprl2.topMargin = (int)(vertMar*baserat);
				}
			}
			// update bonus ends	
		
			AlphaAnimation alphaani = new AlphaAnimation(0, 1);
			alphaani.setDuration(700);
			alphaani.setFillAfter(false);
			bonusLayout.startAnimation(alphaani);
		}
	}
	
	/**
	 * Empties and removes the coin and virus rows, then removes the panel from the start root and
	 * clears the reference. The null check makes a second call do nothing.
	 */
	private void dismissBonusView()
	{
		if( bonusLayout != null )
		{
			if( bonusLayout0 != null )
			{
				bonusLayout0.removeAllViews();
				bonusLayout.removeView(bonusLayout0);
				bonusLayout0 = null;
			}
			if( bonusLayout1 != null )
			{
				bonusLayout1.removeAllViews();
				bonusLayout.removeView(bonusLayout1);
				bonusLayout1 = null;
			}
			
			final RelativeLayout thiv = (RelativeLayout)thisAsSender.findViewById(R.id.start);
			thiv.removeView(bonusLayout);
			bonusLayout = null;
		}
	}
	
	/**
	 * Lays out the whole start screen on a 320-wide design scaled by baserat = screenWidth/320. On
	 * a 480-pixel-wide screen baserat is 1.5, so a 50-unit header is 75 pixels. It ends by calling
	 * updateIconView, which needs the base params this method stores.
	 */
	private void alignParts()
	{
		float baserat;
		float relimgw = screenWidth; 
		baserat = relimgw/320; 
		float basescale = 320;
		
		PartsSet.startStartButton.setImageResource(R.drawable.bt_start);
		
		PartsSet.startIconZB.setImageResource(R.drawable.icon_zb_start);
	    PartsSet.startIconHB.setImageResource(R.drawable.icon_hb_start);
	    PartsSet.startIconAA.setImageResource(R.drawable.icon_aa_start);
	    PartsSet.startInfoBtn.setImageResource(R.drawable.ic_dialog_info);
	    PartsSet.startGalleryIconBase.setBackgroundResource(R.drawable.border_photo);
		// background
		Tools.setBackgroundToRelativeLayoutVertLong(appMain, screenHeight, R.id.start);
		Tools.setBackgroundToRelativeLayoutVertLong( PartsSet.commonTopbarBmp, R.drawable.header_bg, appMain, 50*baserat, R.id.start_topbar);
		Tools.setBackgroundToRelativeLayoutVertLong( PartsSet.commonBtmbarLBmp, R.drawable.bar_bottom_s, appMain, 84*baserat, R.id.start_btmbar);
		Tools.setBackgroundToRelativeLayoutVertLong( PartsSet.commonAppsbarBmp, R.drawable.bar_apps, appMain, 84*baserat, R.id.start_appsbar);
		// sizing
	    
		RelativeLayout.LayoutParams lpheader = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpheader.width = (int)screenWidth;
		lpheader.height = (int)(50*baserat);
		lpheader.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpheader.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		PartsSet.startTopbar.setLayoutParams(lpheader);
	    	    
		// Info button is 28 by 20 units, 5 units from the right edge, centred in the header.
		RelativeLayout.LayoutParams lpinfo = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpinfo.addRule(RelativeLayout.CENTER_VERTICAL);
		lpinfo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpinfo.width = (int)(28*baserat);
		lpinfo.height = (int)(20*baserat);
		lpinfo.rightMargin = (int)(5*baserat);
		PartsSet.startInfoBtn.setLayoutParams(lpinfo);
		PartsSet.startInfoBtn.setScaleType(ScaleType.FIT_CENTER);
		
		RelativeLayout.LayoutParams lpfooter = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpfooter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpfooter.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpfooter.width = (int)screenWidth;
		lpfooter.height = (int)(84*baserat);
		float btmbary = 0;
		// When GPIAP_PAYED is false the bottom bar is lifted 50 units and the PartsSet ad view
		// base is moved under the start root to fill that gap.
		if( !PartsSet.GPIAP_PAYED )
		{
			btmbary = 50f;
			Tools.replaceViewParent( appMain, PartsSet.admobAdviewBase, R.id.start );
		}
		// At baserat 1.5 with GPIAP_PAYED false, the bottom margin is 75 pixels and the bar is 126
		// pixels high.
		lpfooter.bottomMargin = (int)(btmbary*baserat);
		PartsSet.startBtmbar.setLayoutParams( lpfooter );
		
		RelativeLayout.LayoutParams lpappsbar = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpappsbar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpappsbar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpappsbar.width = (int)screenWidth;
		lpappsbar.height = (int)(84*baserat);
		// Stacks the apps bar directly on the bottom bar: in the example above its margin is 75 +
		// 126 = 201 pixels.
		lpappsbar.bottomMargin = lpfooter.bottomMargin + lpfooter.height;
		PartsSet.startAppsbar.setLayoutParams( lpappsbar );
		
		float largeiconsize = 180.0f;
		RelativeLayout.LayoutParams lplargeicon = PartsSet.getRLLParams( largeiconsize, largeiconsize, basescale, screenWidth );
		lplargeicon.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lplargeicon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Free height between header and apps bar. With screenHeight 800 and baserat 1.5 the space
		// is 800 - 75 - 75 - 126 - 126 = 398, the centre is 75 + 199 = 274, and the 270-pixel icon
		// gets a top margin of 274 - 135 = 139.
		float largeicon_space = screenHeight - lpheader.height - btmbary*baserat - lpfooter.height - lpappsbar.height;
		float largeicon_y = lpheader.height + 0.5f*largeicon_space;
		lplargeicon.topMargin = (int)(largeicon_y-0.5f*largeiconsize*baserat);
		PartsSet.startLargeIcon.setLayoutParams( lplargeicon );
		PartsSet.startLargeIcon.setImageResource(R.drawable.icon_l);
		
		PartsSet.startLogoZombie = (ImageView)thisAsSender.findViewById(R.id.start_logo_zombie);
		PartsSet.startLogoZombie.setImageResource(R.drawable.logo);
		
		RelativeLayout.LayoutParams lplogo = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lplogo.addRule(RelativeLayout.CENTER_VERTICAL);
		lplogo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The logo is fixed at 162 by 39 units and centred in its parent.
		lplogo.width = (int)(162 * baserat);
		lplogo.height = (int)(39 * baserat);
		PartsSet.startLogoZombie.setLayoutParams( lplogo );
		
		// Gallery frame is 58 units square, 8 units from the left edge, sized through
		// PartsSet.getRLLParams.
		float gbasesize = 58;
		RelativeLayout.LayoutParams lpgbase = PartsSet.getRLLParams( gbasesize, gbasesize, basescale, screenWidth );
		lpgbase.addRule(RelativeLayout.CENTER_VERTICAL);
		lpgbase.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpgbase.leftMargin = (int)(8*baserat);
		PartsSet.startGalleryIconBase.setLayoutParams(lpgbase);
		
		Log.e("START ACT", "loading thumbnail index = " + (PartsSet.FaceListNum + 1));
		// The thumbnail at index FaceListNum-1 is loaded and shown as the gallery icon.
		Bitmap tbmp = Tools.getThumbnailAtIndex( PartsSet.FaceListNum-1, thisAsSender );
		PartsSet.startGalleryIcon.setImageBitmap( tbmp );
		// Being clickable makes the view consume ACTION_DOWN, so its touch listener also gets the
		// ACTION_UP that opens the gallery.
		PartsSet.startGalleryIcon.setClickable(true);
		
		// The start button is 50 units high, and its width keeps a 140:54 ratio: 50/54*140 is
		// about 129.6 units, 194 by 75 pixels at baserat 1.5.
		float stbtnh = 50;
		
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.width = (int)(stbtnh/54.0f*140.0f * baserat);
		lp3.height = (int)(stbtnh * baserat);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		PartsSet.startStartButton = (ImageButton)thisAsSender.findViewById(R.id.start_start_btn);	   	
		PartsSet.startStartButton.setLayoutParams( lp3 );
		
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.width = (int)(17 * baserat);
		lp4.height = (int)(36 * baserat);
		lp4.leftMargin = (int)(238 * baserat);
		lp4.topMargin = (int)(425 * baserat);
		
		float addbuttonsize = 23;
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp5.width = (int)(addbuttonsize * baserat);
		lp5.height = (int)(addbuttonsize * baserat);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp5.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// icon placement
		float iconsize = 74.0f;
		float lrmargin = 36.0f;
		RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		
		lp10.width = (int)(iconsize * baserat);
		lp10.height = lp10.width;
		lp10.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp10.addRule(RelativeLayout.CENTER_VERTICAL);
		lp10.leftMargin = (int)(lrmargin * baserat);
		PartsSet.startIconAABase.setLayoutParams( lp10 );
		aaBaseLayout = lp10;
		
		RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp11.width = (int)(iconsize * baserat);
		lp11.height = lp11.width;
		lp11.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp11.addRule(RelativeLayout.CENTER_VERTICAL);
		lp11.leftMargin = (int)(lrmargin * baserat);
		PartsSet.startIconZBBase.setLayoutParams( lp11 );
		zbBaseLayout = lp11;
		
		RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp12.width = (int)(iconsize * baserat);
		lp12.height = lp12.width;
		lp12.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp12.addRule(RelativeLayout.CENTER_VERTICAL);
		lp12.rightMargin = (int)(lrmargin * baserat);
		PartsSet.startIconHBBase.setLayoutParams( lp12 );
		hbBaseLayout = lp12;
		
		float overlaysize = iconsize/114f*160f;
		
		// Info Button OnTouch
		PartsSet.startInfoBtn.setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN) {  // touch down

					PartsSet.startInfoBtn.setAlpha(64);

				}else if (MotionEvent.ACTION_CANCEL == action) {
					// touch cancelled
					PartsSet.startInfoBtn.setAlpha(255);

				}else if (MotionEvent.ACTION_UP == action) {  // released
					
					PartsSet.startInfoBtn.setAlpha(255);
					riseInfoView();
				}
				return false;
			}
		});
		
		// Overlays start with wrap-content params and are disabled and not clickable, so touches
		// on them go through to the icons beneath; updateIconView then sets their real size and
		// image.
		RelativeLayout.LayoutParams zbOverlayLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams hbOverlayLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams hfOverlayLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		PartsSet.startIconOvlyHB.setLayoutParams( hbOverlayLayout );
		PartsSet.startIconOvlyHB.setEnabled(false);
		PartsSet.startIconOvlyHB.setClickable(false);
		PartsSet.startIconOvlyZB.setLayoutParams( zbOverlayLayout );
		PartsSet.startIconOvlyZB.setEnabled(false);
		PartsSet.startIconOvlyZB.setClickable(false);
		
		updateIconView();
		
		Log.e("START", "Just after installaton = " + PartsSet.justAfterInstallation );

	}
	
	/**
	 * Shows the red icon overlay centred on the HB base, at 114/160 of its width. A base of 74*1.5
	 * = 111 pixels gives an overlay of 79 pixels square.
	 */
	private void hbLayoutInstalled()
	{
		float baserat;
		float relimgw = screenWidth; 
		baserat = relimgw/320; 
		float basescale = 320;
		float idrat=1f;
		
		if( dispIsLong )
		{
			float relimgh = screenHeight;
			float reallyImgw = screenHeight * 320f/480f;
			idrat = relimgh/480f;
		}else{
			float relimgh = screenWidth * 480f/320f;
			idrat = relimgw/320f;
		}
		
		PartsSet.startIconOvlyHB.setImageResource( R.drawable.icon_red );
		int wid = (int)(hbBaseLayout.width*114.0f/160.0f);
		RelativeLayout.LayoutParams hbOverlayLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hbOverlayLayout.width = wid;
		hbOverlayLayout.height = wid;
		hbOverlayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		hbOverlayLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		PartsSet.startIconOvlyHB.setLayoutParams( hbOverlayLayout );
	}
	
	/**
	 * Shows the small get badge at the HB base's bottom-right. While dispIsLong is false, idrat
	 * equals baserat: at 1.5 the badge is 40 by 21 pixels, 6 pixels from the right and 34 from the
	 * bottom.
	 */
	private void hbLayoutNotInstalled()
	{
		float baserat;
		float relimgw = screenWidth; 
		baserat = relimgw/320; 
		float basescale = 320;
		float idrat=1f;
		
		if( dispIsLong )
		{
			float relimgh = screenHeight;
			float reallyImgw = screenHeight * 320f/480f;
			idrat = relimgh/480f;
		}else{
			float relimgh = screenWidth * 480f/320f;
			idrat = relimgw/320f;
		}
		
		float iconposy = 23f;
		float lrmargin = 4.5f;
		
		PartsSet.startIconOvlyHB.setImageResource( R.drawable.get );
		RelativeLayout.LayoutParams hbOverlayLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hbOverlayLayout.width = (int)(27f*idrat);
		hbOverlayLayout.height = (int)(14f*idrat);
		hbOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		hbOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		hbOverlayLayout.rightMargin = (int)( lrmargin * baserat );
		hbOverlayLayout.bottomMargin = (int)( iconposy * baserat );
		PartsSet.startIconOvlyHB.setLayoutParams( hbOverlayLayout );
	}
	
	
	/**
	 * Same sizing as the HB installed case, on the ZB overlay and zbBaseLayout: 111-pixel base,
	 * 79-pixel overlay.
	 */
	private void zbLayoutInstalled()
	{
		float baserat;
		float relimgw = screenWidth; 
		baserat = relimgw/320; 
		float basescale = 320;
		float idrat=1f;
		
		if( dispIsLong )
		{
			float relimgh = screenHeight;
			float reallyImgw = screenHeight * 320f/480f;
			idrat = relimgh/480f;
		}else{
			float relimgh = screenWidth * 480f/320f;
			idrat = relimgw/320f;
		}
		
		PartsSet.startIconOvlyZB.setImageResource(R.drawable.icon_red);
		int wid = (int)( zbBaseLayout.width*114.0f/160.0f );
		RelativeLayout.LayoutParams zbOverlayLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		zbOverlayLayout.width = wid;
		zbOverlayLayout.height = wid;
		zbOverlayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		zbOverlayLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		PartsSet.startIconOvlyZB.setLayoutParams( zbOverlayLayout );
	}
	
	/**
	 * Same badge size and placement as the HB not-installed case, on the ZB overlay.
	 */
	private void zbLayoutNotInstalled()
	{
		float baserat;
		float relimgw = screenWidth; 
		baserat = relimgw/320; 
		float basescale = 320;
		float idrat=1f;
		
		if( dispIsLong )
		{
			float relimgh = screenHeight;
			float reallyImgw = screenHeight * 320f/480f;
			idrat = relimgh/480f;
		}else{
			float relimgh = screenWidth * 480f/320f;
			idrat = relimgw/320f;
		}
		
		float iconposy = 23f;
		float lrmargin = 4.5f;
		PartsSet.startIconOvlyZB.setImageResource(R.drawable.get);
		RelativeLayout.LayoutParams zbOverlayLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		zbOverlayLayout.width = (int)(27f*idrat);
		zbOverlayLayout.height = (int)(14f*idrat);
		zbOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		zbOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		zbOverlayLayout.rightMargin = (int)( lrmargin * baserat );
		zbOverlayLayout.bottomMargin = (int)( iconposy * baserat );
		PartsSet.startIconOvlyZB.setLayoutParams( zbOverlayLayout );
	}
	
	/**
	 * Same as the HB installed case, on PartsSet.startIconOvlyPS; psBaseLayout must be set before
	 * the call because its width drives the overlay size.
	 */
	private void psLayoutInstalled()
	{
		float baserat;
		float relimgw = screenWidth; 
		baserat = relimgw/320; 
		float basescale = 320;
		float idrat=1f;
		
		if( dispIsLong )
		{
			float relimgh = screenHeight;
			float reallyImgw = screenHeight * 320f/480f;
			idrat = relimgh/480f;
		}else{
			float relimgh = screenWidth * 480f/320f;
			idrat = relimgw/320f;
		}
		
		PartsSet.startIconOvlyPS.setImageResource(R.drawable.icon_red);
		int wid = (int)( psBaseLayout.width*114.0f/160.0f );
		RelativeLayout.LayoutParams psOverlayLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		psOverlayLayout.width = wid;
		psOverlayLayout.height = wid;
		psOverlayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		psOverlayLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		PartsSet.startIconOvlyPS.setLayoutParams( psOverlayLayout );
	}
	
	/**
	 * Same badge as the HB not-installed case, on PartsSet.startIconOvlyPS; it uses no base
	 * params.
	 */
	private void psLayoutNotInstalled()
	{
		float baserat;
		float relimgw = screenWidth; 
		baserat = relimgw/320; 
		float basescale = 320;
		float idrat=1f;
		
		if( dispIsLong )
		{
			float relimgh = screenHeight;
			float reallyImgw = screenHeight * 320f/480f;
			idrat = relimgh/480f;
		}else{
			float relimgh = screenWidth * 480f/320f;
			idrat = relimgw/320f;
		}
		
		float iconposy = 23f;
		float lrmargin = 4.5f;
		PartsSet.startIconOvlyPS.setImageResource(R.drawable.get);
		RelativeLayout.LayoutParams psOverlayLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		psOverlayLayout.width = (int)(27f*idrat);
		psOverlayLayout.height = (int)(14f*idrat);
		psOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		psOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		psOverlayLayout.rightMargin = (int)( lrmargin * baserat );
		psOverlayLayout.bottomMargin = (int)( iconposy * baserat );
		PartsSet.startIconOvlyPS.setLayoutParams( psOverlayLayout );
	}
	
	/**
	 * Same as the HB installed case, on PartsSet.startIconOvlyHF; hfBaseLayout must be set before
	 * the call.
	 */
	private void hfLayoutInstalled()
	{
		float baserat;
		float relimgw = screenWidth; 
		baserat = relimgw/320; 
		float basescale = 320;
		float idrat=1f;
		
		if( dispIsLong )
		{
			float relimgh = screenHeight;
			float reallyImgw = screenHeight * 320f/480f;
			idrat = relimgh/480f;
		}else{
			float relimgh = screenWidth * 480f/320f;
			idrat = relimgw/320f;
		}
		
		PartsSet.startIconOvlyHF.setImageResource(R.drawable.icon_red);
		int wid = (int)( hfBaseLayout.width*114.0f/160.0f );
		RelativeLayout.LayoutParams hfOverlayLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hfOverlayLayout.width = wid;
		hfOverlayLayout.height = wid;
		hfOverlayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		hfOverlayLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		PartsSet.startIconOvlyHF.setLayoutParams( hfOverlayLayout );
	}
	
	/**
	 * Same badge as the HB not-installed case, on PartsSet.startIconOvlyHF.
	 */
	private void hfLayoutNotInstalled()
	{
		float baserat;
		float relimgw = screenWidth; 
		baserat = relimgw/320; 
		float basescale = 320;
		float idrat=1f;
		
		if( dispIsLong )
		{
			float relimgh = screenHeight;
			float reallyImgw = screenHeight * 320f/480f;
			idrat = relimgh/480f;
		}else{
			float relimgh = screenWidth * 480f/320f;
			idrat = relimgw/320f;
		}
		
		float iconposy = 23f;
		float lrmargin = 4.5f;
		PartsSet.startIconOvlyHF.setImageResource(R.drawable.get);
		RelativeLayout.LayoutParams hfOverlayLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hfOverlayLayout.width = (int)(27f*idrat);
		hfOverlayLayout.height = (int)(14f*idrat);
		hfOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		hfOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		hfOverlayLayout.rightMargin = (int)( lrmargin * baserat );
		hfOverlayLayout.bottomMargin = (int)( iconposy * baserat );
		PartsSet.startIconOvlyHF.setLayoutParams( hfOverlayLayout );
	}
	
	/**
	 * Hands the switch from this screen to the Virus screen to AppMain.
	 */
	private void startVirusAddView()
	{
		appMain.swtStartToVirus();
	}
	
	/**
	 * Attaches touch listeners that dim a view while pressed and act on release. All return false,
	 * so each view's own touch handling still runs; that handling only keeps the gesture coming to
	 * the listener when the view is clickable, which is why the icons are made clickable here.
	 */
	private void initClicks()
	{
		PartsSet.startStartButton = (ImageButton)thisAsSender.findViewById(R.id.start_start_btn);	   	
		PartsSet.startStartButton.setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				
				if (action == MotionEvent.ACTION_DOWN) {  // touch down

					PartsSet.startStartButton.setAlpha( 128 );
				
				}else if (MotionEvent.ACTION_CANCEL == action) {
					// touch cancelled
					PartsSet.startStartButton.setAlpha( 255 );
					
				}else if (MotionEvent.ACTION_UP == action) {  // released
					PartsSet.startStartButton.setAlpha( 255 );
					returnForStart();
				}
				
				return false;
			}
		});
		
		PartsSet.startGalleryIcon.setOnTouchListener( new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView iv = (ImageView)v;
				int action = event.getAction();
				
				if (action == MotionEvent.ACTION_DOWN) {  // touch down

					iv.setAlpha( 64 );
				}else if (MotionEvent.ACTION_CANCEL == action) {
					// touch cancelled
					iv.setAlpha( 255 );

				}else if (MotionEvent.ACTION_UP == action) {  // released

					iv.setAlpha( 255 );
					appMain.displayGallery();
				}
				return false;
				
			}
		});
		
		
		PartsSet.startIconZB.setClickable(true);
		PartsSet.startIconZB.setOnTouchListener( new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView iv = (ImageView)v;
				int action = event.getAction();
				
				if (action == MotionEvent.ACTION_DOWN) {  // touch down

					iv.setAlpha( 128 );

				}else if (MotionEvent.ACTION_CANCEL == action) {
					// touch cancelled
					iv.setAlpha( 255 );

				}else if (MotionEvent.ACTION_UP == action) {  // released

					iv.setAlpha( 255 );
					
					// installation check
					String pkgname = "com.velvavan.ZombieBooth";
					// Installation is checked through Tools at tap time instead of reading the
					// PartsSet flag, so an app installed after the screen was built still gets
					// opened.
					if( Tools.checkInstallation( pkgname, ctxt ) )
					{
						// start app
						PartsSet.startZB( appMain );
					}else{
						// not installed
						PartsSet.gotoZB( appMain );
					}
					
				}
				return false;
				
			}
		});
		
		PartsSet.startIconHB.setClickable(true);
		PartsSet.startIconHB.setOnTouchListener( new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView iv = (ImageView)v;
				int action = event.getAction();
				
				if (action == MotionEvent.ACTION_DOWN) {  // touch down

					iv.setAlpha( 128 );

				}else if (MotionEvent.ACTION_CANCEL == action) {
					// touch cancelled
					iv.setAlpha( 255 );

				}else if (MotionEvent.ACTION_UP == action) {  // released

					iv.setAlpha( 255 );
					
					// installation check
					String pkgname = "com.velvavan.HauntedFace";
					boolean found = Tools.checkInstallation( pkgname, ctxt );
					if( found )
					{
						// start app
						PartsSet.startHB( appMain );
					}else if( PartsSet.AppInstalledHauntedBoothFree )
					{
						PartsSet.startHBFree( appMain );
					}else if( PartsSet.AppInstalledHauntedBoothAU )
					{
						PartsSet.startHBAU( appMain );
					}else{
						PartsSet.gotoHBFree( appMain );
					}
				}
				return false;
			}
			
		});

	}
	
	/**
	 * Runs onPause first so this screen's bitmaps are freed while nextIntent is INTENT_NONE, then
	 * asks AppMain for the display screen at the given index.
	 */
	private void returnWithIndex(int ind)
	{
		onPause();
		appMain.swtStartToDisp( ind );
	}
	
	/**
	 * Switches straight to the select screen through AppMain, without calling onPause first, so
	 * this screen's bitmaps are not released here.
	 */
	private void returnForStart()
	{
		appMain.swtStartToNariSelect();
	}
	
	/**
	 * Releases this screen's bitmaps through onPause, then lets AppMain show the info view.
	 */
	private void riseInfoView()
	{
		onPause();
		appMain.displayInfo();
	}
}
