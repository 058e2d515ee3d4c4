/*
 * Builds and runs a selection screen inside the AppMain activity. It sets the narisel layout,
 * sizes the top bar and scroll area, then fills the scroll content with a grid of icons from
 * Const.AlienIcons, each with an overlay marking free or priced entries. Layout values are in
 * units of a 320-wide screen and are multiplied by screenWidth/320 when turned into pixels.
 * initView must run before initList, because the thumbnail size depends on scrollViewWidth and the
 * grid is added to the content view found there. Touching an icon or the back button releases the
 * grid and hands control back to AppMain.
 */
package com.velvavan.PhotoAvatarAU;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class NariSelectAct {
	/**
	 * The screen size is in pixels, while the scroll sizes are in 320-base units.
	 */
	float screenWidth, screenHeight
		, scrollViewWidth = 0.0f, scrollViewHeight = 0.0f;
	AppMain appMain = null;
	Context ctxt = null;

	private Handler mHandler = new Handler();

	private boolean forwardOrder = true;
	private int colPerRow = 3;
	private float thumbSize = 32.0f, thumbSpace = 8.0f, thumbSpaceH0 = 8.0f, thumbSpaceH = 20.0f;
	/**
	 * These are parallel arrays indexed by icon index, filled by addThumbToList and emptied by
	 * releaseThumbs.
	 */
	private RelativeLayout[] thumbLayouts = null;
	private ImageView[] thumbImages = null, ovlyImages = null;
	/**
	 * Both values are shared between the loading steps: the index being added and its drawable
	 * resource id.
	 */
	private int loadingCurrentIndex = 0;
	private int loadingCurrentResourceId = 0;

	public NariSelectAct(AppMain p) {
		appMain = p;
		ctxt = p;
		onCreate();
	}

	private void onPause() {
		releaseThumbs();
	}

	private void onResume() {

	}

	private void onCreate() {
		PartsSet.currIntent = Const.INTENT_NARI_SELECT;
		Display display = appMain.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		appMain.setContentView(R.layout.narisel);
		initView();
		initList();
		initButtons();
	}

	private void initView() {
    	float basescale = 320.0f;
    	float baserat = screenWidth / basescale;
    	Tools.setBackgroundToRelativeLayoutVertLong(appMain, screenHeight, R.id.narisel);
    	Tools.setBackgroundToRelativeLayoutVertLong(
    	        PartsSet.commonTopbarBmp, R.drawable.header_bg, appMain, Const.TOPBAR_HEIHGT * baserat, R.id.narisel_topbar);
		PartsSet.nariSelTopbar = (RelativeLayout)appMain.findViewById(R.id.narisel_topbar);
		PartsSet.nariSelBackBtn = (Button)appMain.findViewById(R.id.narisel_backbtn);
    	PartsSet.nariSelTopbarTitle = (TextView)appMain.findViewById(R.id.narisel_topbar_title);
    	PartsSet.nariSelTopbarTitle.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    	PartsSet.nariSelListScroll = (ScrollView)appMain.findViewById(R.id.narisel_list_scroll);
    	PartsSet.nariSelListContent = (RelativeLayout)appMain.findViewById(R.id.narisel_list_content);


        RelativeLayout.LayoutParams lptopbar = new RelativeLayout.LayoutParams(
        	RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lptopbar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lptopbar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lptopbar.width = (int)screenWidth;
        lptopbar.height = (int)(Const.TOPBAR_HEIHGT * baserat);
		PartsSet.nariSelTopbar.setLayoutParams(lptopbar);

		RelativeLayout.LayoutParams lpback = PartsSet.getRLLParams(Const.BACK_BTN_WIDTH, Const.BACK_BTN_HEIGHT, basescale, screenWidth);
		lpback.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpback.addRule(RelativeLayout.CENTER_VERTICAL);
		lpback.leftMargin = (int)(Const.BACK_BTN_LEFT_MARGIN * baserat);
		PartsSet.nariSelBackBtn.setLayoutParams(lpback);

	    RelativeLayout.LayoutParams lptitle = new RelativeLayout.LayoutParams(
	    	RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    lptitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    lptitle.addRule(RelativeLayout.CENTER_VERTICAL);
	    PartsSet.nariSelTopbarTitle.setLayoutParams(lptitle);

	    float spc = 14.0f;
	    // Because baserat is screenWidth/320, the width always comes to 0.9*320 = 288 units; the
	    // height is what remains below the top bar and a 14-unit gap.
	    scrollViewWidth = 0.9f * screenWidth / baserat;
	    scrollViewHeight = 0.98f * (screenHeight / baserat - Const.TOPBAR_HEIHGT - spc);
	    if (!PartsSet.GPIAP_PAYED) {
	        // leave room for the ad banner
	        scrollViewHeight -= Const.ADMOB_VIEW_HEIGHT;
            Tools.replaceViewParent(appMain, PartsSet.admobAdviewBase, R.id.narisel);
	    }
	    RelativeLayout.LayoutParams lpscrl = PartsSet.getRLLParams(scrollViewWidth, scrollViewHeight, basescale, screenWidth);
    	lpscrl.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	lpscrl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	// Places the scroll view just below the top bar plus the same 14-unit gap.
    	lpscrl.topMargin = (int)(Const.TOPBAR_HEIHGT * baserat + spc * baserat);
    	PartsSet.nariSelListScroll.setLayoutParams(lpscrl);
	}


	private void initList() {
		final int nnum = Const.AlienIcons.length;

		thumbLayouts = new RelativeLayout[nnum];
		thumbImages = new ImageView[nnum];
		ovlyImages = new ImageView[nnum];

		// With a 288-unit width, 3 columns and 8-unit gaps, each thumbnail is (288-16)/3 ≈ 90.67
		// units square.
		thumbSize = (scrollViewWidth - (colPerRow - 1) * thumbSpace) / colPerRow;
		loadingCurrentIndex = 0;
		initListProc();
	}

	/**
	 * Detaches each icon, its overlay and its cell from the content view and clears their
	 * drawables; it expects every slot to have been filled by initList.
	 */
	private void releaseThumbs() {
		final int nnum = Const.AlienIcons.length;

		for (int i = 0; i < nnum; i++) {
		    RelativeLayout rl = thumbLayouts[i];
		    ImageView iv = thumbImages[i];
			ImageView ov = ovlyImages[i];
			iv.setImageResource(0);
			ov.setImageResource(0);

			rl.removeView(iv);
			rl.removeView(ov);

			thumbImages[i] = null;
			rl.setBackgroundResource(0);

			PartsSet.nariSelListContent.removeView(rl);

			thumbLayouts[i] = null;
		}
	}

	private void initListProc() {
		final int nnum = Const.AlienIcons.length;

		// Loading is a chain of calls: each addThumbToList increments loadingCurrentIndex and
		// calls back here, so icons are added one after another until the index reaches the icon
		// count, and nothing is added when there are no icons.
		if (loadingCurrentIndex < nnum)
		    getThumbBmpProc();
	}

    private void getThumbBmpThread() {
        new Thread(new Runnable() { public void run() { getThumbBmpProc(); } });
    }

	private void getThumbBmpProc() {
		loadingCurrentResourceId = Const.AlienIcons[loadingCurrentIndex];

        addThumbToList();
	}

	private void addThumbToList() {
    	float basescale = 320.0f;
    	float baserat = screenWidth / basescale;
    	final int index = loadingCurrentIndex;
    	final int nnum = Const.AlienIcons.length;

		int row, col;
		// When forwardOrder is true, index 0 goes top-left in row order. Otherwise the last index does;
		// with 7 icons, index 0 lands at row 2, column 0.
		if (forwardOrder) {
			row = index / colPerRow;
			col = index % colPerRow;
		}
		else {
			row = (nnum - 1 - index) / colPerRow;
			col = (nnum - 1 - index) % colPerRow;
		}

		// Icons with a default price of 0 get the red square overlay; others get the coin.
		int price = Const.AlienDefaultPrices[loadingCurrentIndex];

		// Rows are spaced by the thumbnail plus 20 units after an 8-unit top gap, so row 1 starts
		// at 90.67+20+8 ≈ 118.67 units.
		float topmar = row * (thumbSize + thumbSpaceH) + thumbSpaceH0;
		float leftmar = col * (thumbSize + thumbSpace);

		RelativeLayout rl = new RelativeLayout(appMain);
		RelativeLayout.LayoutParams lp = PartsSet.getRLLParams(thumbSize, thumbSize, basescale, screenWidth);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin = (int)(leftmar * baserat);
		lp.topMargin = (int)(topmar * baserat);

		rl.setLayoutParams(lp);
		PartsSet.nariSelListContent.addView(rl);

        rl.setBackgroundResource(0);

		thumbLayouts[index] = rl;

		ImageView iv = new ImageView(appMain);
		iv.setBackgroundResource(0);

		iv.setImageResource(loadingCurrentResourceId);

		iv.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT) );
		iv.setPadding(0, 0, 0, 0);
		rl.addView(iv);

		thumbImages[index] = iv;

		// The overlay sits above the icon and is left non-clickable so touches fall through to the
		// icon beneath.
		ImageView ov = new ImageView(appMain);
		ov.setBackgroundResource(0);

		if (price == 0) {
			ov.setImageResource(R.drawable.red_square);
			ov.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.FILL_PARENT) );
			ov.setPadding(0, 0, 0, 0);
			ov.setClickable(false);
		}
		else {
			ov.setImageResource(R.drawable.icon_coin);
	    	ov.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.FILL_PARENT) );
	    	// Left and bottom padding of 70% of the cell squeezes the coin into the top-right
	    	// corner.
	    	ov.setPadding((int)(0.7f * lp.width), 0, 0, (int)(0.7f * lp.height));
	    	ov.setClickable(false);
		}
		rl.addView(ov);

		ovlyImages[index] = ov;

		// Making the icon clickable lets its own touch handling claim the gesture, so ACTION_UP
		// still reaches the listener even though the listener returns false.
		iv.setClickable(true);
		// The tag is the icon's index in Const.AlienIcons, whatever grid position the order puts
		// it in.
		iv.setTag(index);
		iv.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				ImageView iview = (ImageView)v;
				int tag = (Integer)iview.getTag();
				if (action == MotionEvent.ACTION_DOWN) {
					iview.setAlpha(64);	// semi transparent
				}
				else if (action == MotionEvent.ACTION_CANCEL) {
					iview.setAlpha(255);
				}
				else if (action == MotionEvent.ACTION_UP) {		// execute operation
					iview.setAlpha(255);
					returnWithSelectedIndex(tag);
				}

				return false;
			}
		});

		loadingCurrentIndex++;

		initListProc();

	}

	private void initButtons() {
		PartsSet.nariSelBackBtn.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				Button b = (Button)v;
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// The label fades to half-opaque white while pressed and returns to opaque
					// white on cancel or release.
					b.setTextColor(0x80FFFFFF);
				} else if (MotionEvent.ACTION_CANCEL == action) {
					b.setTextColor(0xFFFFFFFF);
				} else if (MotionEvent.ACTION_UP == action) {
					b.setTextColor(0xFFFFFFFF);
					// The grid is released before AppMain switches screens.
					onPause();
					appMain.swtNariSelToStart();
				}
				return false;
			} });
	}

	/**
	 * Releases the grid, stores the index as the current avatar, and asks AppMain to move on with
	 * it.
	 */
	private void returnWithSelectedIndex(int index) {
		onPause();
		PartsSet.currentAvatarId = index;
		appMain.swtNariSelToImageInputSelect(index);
	}


}
