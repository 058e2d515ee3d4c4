/*
 * Runs the share screen for a finished movie as a helper object bound to the AppMain activity, not
 * as an activity of its own. The constructor inflates the layout and runs onCreate and then
 * onResume, which size every widget from the screen width on a 320-unit design grid and store the
 * views in static PartsSet fields. switchViewState moves the screen between three states: a
 * full-size preview with save, share and mail buttons; a switches panel with the Facebook toggle
 * beside a shrunk preview; and an e-mail address list built on demand. Addresses live in one
 * comma-joined string in PartsSet.ShareMovieEmailAddresses, and updateShareMovieSettings persists
 * them. Facebook uploads post the saved movie's bytes asynchronously, after authorizing first when
 * needed.
 */
package com.velvavan.PhotoAvatarAU;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class ShareMovieAct {

	/**
	 * Always the same object as appMain. It is passed wherever an Activity is needed as the
	 * sender, as in settings persistence and the media scan.
	 */
	private Activity thisAsSender=null;
	private AppMain appMain=null;
	public String moviePath=null;
	private String movieTmpPath=null;
	private boolean emailSettingOn=false;
	RelativeLayout.LayoutParams layoutParamsVideoBase=null;
	/**
	 * Read by onResume to restore the panel after a rebuild, by initView for upload-button
	 * visibility, by the root touch listener, and by backButtonPressed to choose the step back.
	 */
	private int switchViewState=Const.STATE_SWITCH_VIEW_NONE; // 1->switches , 2->mailinglist   else->prev
	/**
	 * Thumbnail geometry of the shrunk preview in 320-wide design units. On a 480-pixel-wide
	 * screen baserat is 1.5, so the 78x118 box at y 63 becomes 117x177 pixels placed 94 pixels
	 * from the top.
	 */
	float videoFrameImageShrinkedW=78.0f,videoFrameImageShrinkedH=118.0f,videoFrameImageShrinkedY=63.0f;
	public int newAddressMethodSelected=0;
	private float screenWidth, screenHeight;
    /**
     * Switch-panel geometry in design units, filled in by initView. hscale is the screen height
     * expressed in design units: a 480x800 screen gives 320*800/480 = 533.3.
     */
    private float hscale,descwidth,descheight,swheight,swheight0, labelwidth, togglewidth;
    
	/**
	 * movie_path is the rendered temporary movie that mail and copy read from, and dest_path is
	 * where a save copies it. onCreate runs at once, so the host must be able to take a new
	 * content view when this object is built.
	 */
	public ShareMovieAct(AppMain app, String movie_path, String dest_path) {
		appMain=app;
		thisAsSender=app;
		movieTmpPath=movie_path;
		moviePath=dest_path;
		onCreate();
	}
	/**
	 * One-slot out-parameter shared with NewAddressDialog. The dismiss listeners read slot 0 to
	 * get the address the dialog left there.
	 */
	private String[] rtnArray=new String[1];
	
	/**
	 * facebookUploading is true from the start of a post until FacebookUploadListener reports any
	 * outcome, and somethingUploading combines it with youtubeUploading.
	 */
	private boolean facebookUploading=false,youtubeUploading=false;
	/**
	 * Set when the uploading toast is shown, so the toast appears once per busy period instead of
	 * on every resume.
	 */
	private boolean uploadingDialogOn=false;
	private Handler mHandler=new Handler();
	/**
	 * True once the temporary movie has been copied to moviePath, so doUpload does not copy it
	 * again.
	 */
	private boolean sharedMovieSaved=false;
	private boolean emailGotAddresses=false;
	private int registeredEmailAddressNum=0;
	/**
	 * addAddressRequest and addAddressSaved carry an address picked from contacts, from
	 * onActivityResult to the next onResume.
	 */
	private boolean addAddressRequest=false;
	private String addAddressSaved=null;
	/**
	 * Prefix of the frame images on the SD work directory; the file is prefix plus index plus
	 * ".jpg", and frame "0.jpg" becomes the preview.
	 */
	private String JpgArrayPrefix;
	
	/**
	 * Marks the share screen as current, drops any pending contact address, inflates the layout
	 * and records the display size in pixels, which every later scale factor derives from. It ends
	 * in onResume, which builds the views.
	 */
	public void onCreate() {
		PartsSet.currIntent=Const.INTENT_SHARE_MOVIE;
		addAddressRequest=false;
        appMain.setContentView(R.layout.share_movie);
		 Display d=appMain.getWindowManager().getDefaultDisplay();
		 screenWidth=d.getWidth();
		 screenHeight=d.getHeight();
				 
		// Runs before onResume because initView and toggleStatusChanged read the PartsSet share
		// flags.
		PartsSet.checkShareMovieSettings(appMain);
		JpgArrayPrefix=Const.sdcardAppWorkDir+"/zbimg";
		
		onResume();
	}
	
	/**
	 * Clears the toast flag, removes the e-mail list layer so PartsSet.mailAddressesBase becomes
	 * null, and frees the share images.
	 */
	protected void onPause() {
		dismissUploadDialog();
		destroyEmailSetting();
		PartsSet.deleteShareMovieImages();
		PartsSet.releaseShareMovieImages();
	}
	/**
	 * Rebuilds layout and listeners from scratch, then replays the saved panel state. In the
	 * setting state the address layer is recreated before the pending contact address is added,
	 * because addAddress refreshes the list through PartsSet.mailAddressesBase, which must exist
	 * by then.
	 */
	protected void onResume() {
		PartsSet.releaseDispBitmap();
		
		initView();
		initButtons();
		
		if(switchViewState==Const.STATE_SWITCH_VIEW_SHOW) {
			// Mode 1 also hides the bottom bar and shrinks the preview, restoring the full
			// switches look.
			showSwitches(1);
		}
		else if(switchViewState==Const.STATE_SWITCH_VIEW_SETTING) {
			gotoEmailSetting();
			hideBottombar();
			if(addAddressRequest) {
				addAddress(addAddressSaved);
				addAddressRequest=false;
			}
		}
		
		// Runs after the views exist: it re-shows the toast if an upload is still running,
		// recounts addresses and sets the upload button's enabled state.
		checkAndShowUploadDialog();
		checkEmailAddressNum();
		toggleStatusChanged();
	}
	/**
	 * Every size here is written in 320-wide design units and scaled by baserat = screenWidth/320.
	 * At 720 pixels baserat is 2.25, so the 64x32 upload button becomes 144x72 pixels. Sizes go
	 * through PartsSet.getRLLParams with the same 320 base.
	 */
	private void initView() {
		float basescale=320.0f;
		float baserat=screenWidth/basescale;
		float[] matval=new float[9];
		
		Tools.setBackgroundToRelativeLayoutVertLong(appMain,
				screenHeight, R.id.share_movie_switches_base);
		
		// title
		PartsSet.shareMovieTitle=(TextView)appMain.findViewById(R.id.share_movie_title);
		
		// top bar
		RelativeLayout.LayoutParams llp0=PartsSet.getRLLParams(320.0f, Const.TOPBAR_HEIHGT,basescale,screenWidth);
		llp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		PartsSet.shareMovieTopBar=(RelativeLayout)appMain.findViewById(R.id.share_movie_topbar);
		PartsSet.shareMovieTopBar.setLayoutParams(llp0);
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonTopbarBmp,R.drawable.header_bg,appMain,
				Const.TOPBAR_HEIHGT*baserat,R.id.share_movie_topbar);
		
		// backbutton
		PartsSet.shareMovieBackButton=(Button)appMain.findViewById(R.id.share_movie_backbutton);
		PartsSet.shareMovieBackButton.setBackgroundResource(R.drawable.bt_back);
		RelativeLayout.LayoutParams llp1=PartsSet.getRLLParams(Const.BACK_BTN_WIDTH, Const.BACK_BTN_HEIGHT,basescale,screenWidth);
		llp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llp1.addRule(RelativeLayout.CENTER_VERTICAL);
		llp1.leftMargin=(int)(Const.BACK_BTN_LEFT_MARGIN*baserat);
		PartsSet.shareMovieBackButton.setLayoutParams(llp1);
		
		// upload button
		PartsSet.shareMovieUploadButton=(Button)appMain.findViewById(R.id.share_movie_uploadbutton);
		PartsSet.shareMovieUploadButton.setBackgroundResource(R.drawable.bt_submit_bg);
		RelativeLayout.LayoutParams llp20=PartsSet.getRLLParams(64.0f, 32.0f,basescale,screenWidth);
		llp20.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llp20.addRule(RelativeLayout.CENTER_VERTICAL);
		llp20.rightMargin=(int)(5.0f*baserat);
		PartsSet.shareMovieUploadButton.setLayoutParams(llp20);
		// The upload button exists only on the switches panel, so it is hidden in the preview and
		// setting states.
		if(switchViewState==Const.STATE_SWITCH_VIEW_SHOW) {
			PartsSet.shareMovieUploadButton.setVisibility(Button.VISIBLE);
		}
		else {
			PartsSet.shareMovieUploadButton.setVisibility(Button.INVISIBLE);
		}
		
		// bottom bar =================================
		RelativeLayout.LayoutParams llp3=PartsSet.getRLLParams(320.0f, 56.5f,basescale,screenWidth);
		llp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		PartsSet.shareMovieBtmBar=(RelativeLayout)appMain.findViewById(R.id.share_movie_btmbar);
		PartsSet.shareMovieBtmBar.setLayoutParams(llp3);
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonBtmbarBmp,R.drawable.bar_bottom_s,appMain,
				Const.BTMBAR_HEIGHT*baserat,R.id.share_movie_btmbar);
		
		// shareb
		PartsSet.shareMovieShareButton=(ImageButton)appMain.findViewById(R.id.share_movie_sharebutton);
		PartsSet.shareMovieShareButton.setBackgroundResource(R.drawable.bt);
		setShareButtonPadding();
		PartsSet.shareMovieShareButton.setImageResource(R.drawable.icon_share);
		RelativeLayout.LayoutParams llp4=PartsSet.getRLLParams(80.0f, 46.0f, 320.0f, screenWidth);
		llp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llp4.addRule(RelativeLayout.CENTER_VERTICAL);
		llp4.rightMargin=(int)(25.0f*baserat);
		PartsSet.shareMovieShareButton.setLayoutParams(llp4);
		
		// The icon is placed by an image matrix instead of by layout: scale icrat makes the icon
		// half the button height, and the offsets are fractions of the button size. The nine
		// values are row-major [sx,0,tx; 0,sy,ty; 0,0,1]. For a 69-pixel-high button and a
		// 60-pixel icon, icrat is 0.575 and ty is about 5.4 pixels.
		Bitmap abmp=BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_share);
		float iconWidth=abmp.getWidth();
		float bmph=abmp.getHeight();
		float icrat=0.5f*llp4.height/bmph;
		float icoffx=0.01f*llp4.width;
		float icoffy=0.078f*llp4.height;
		matval[0]=icrat;
		matval[1]=0;
		matval[2]=icoffx;
		matval[3]=0;
		matval[4]=icrat;
		matval[5]=icoffy;
		matval[6]=0;
		matval[7]=0;
		matval[8]=1;
		Matrix matshare=new Matrix();
		matshare.setValues(matval);
		PartsSet.shareMovieShareButton.setImageMatrix(matshare);
		
		// sharetext
		PartsSet.shareMovieShareText=(TextView)appMain.findViewById(R.id.share_movie_share_text);
		PartsSet.shareMovieShareText.setClickable(false);
		RelativeLayout.LayoutParams llp41=PartsSet.getRLLParams(60.0f, 30.0f,basescale,screenWidth);
		llp41.addRule(RelativeLayout.CENTER_VERTICAL);
		llp41.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The label shares the button's right anchor and sits 3 units further right than the
		// button, so it overlaps the lower part of the icon area.
		llp41.rightMargin=llp4.rightMargin+(int)(-3.0f*baserat);
		PartsSet.shareMovieShareText.setLayoutParams(llp41);
		PartsSet.shareMovieShareText.setGravity(Gravity.CENTER);
		
		// saveb
		RelativeLayout.LayoutParams llp2=PartsSet.getRLLParams(80.0f, 46.0f, 320.0f, screenWidth);
		llp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llp2.addRule(RelativeLayout.CENTER_VERTICAL);
		llp2.leftMargin=(int)(25.0f*baserat);
		PartsSet.shareMovieSaveButton=(ImageButton)appMain.findViewById(R.id.share_movie_savebutton);
		PartsSet.shareMovieSaveButton.setBackgroundResource(R.drawable.bt);
		PartsSet.shareMovieSaveButton.setImageResource(R.drawable.icon_save);
		setSaveButtonPadding();
		abmp=BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_save);
		float saveIconWidth=abmp.getWidth();
		bmph=abmp.getHeight();
		// Same matrix scheme as the share icon, but the save icon fills 0.6 of the button height
		// and is shifted more to the right.
		icrat=0.6f*llp2.height/bmph;
		icoffx=0.055f*llp2.width;
		icoffy=0.03f*llp2.height;
		matval[0]=icrat;
		matval[1]=0;
		matval[2]=icoffx;
		matval[3]=0;
		matval[4]=icrat;
		matval[5]=icoffy;
		matval[6]=0;
		matval[7]=0;
		matval[8]=1;
		Matrix matsave=new Matrix();
		matsave.setValues(matval);
		PartsSet.shareMovieSaveButton.setImageMatrix(matsave);
		
		PartsSet.shareMovieSaveButton.setLayoutParams(llp2);
		
		// savetext
		PartsSet.shareMovieSaveText=(TextView)appMain.findViewById(R.id.share_movie_save_text);
		PartsSet.shareMovieSaveText.setClickable(false);
		RelativeLayout.LayoutParams llp23=PartsSet.getRLLParams(60.0f, 30.0f,basescale,screenWidth);
		llp23.addRule(RelativeLayout.CENTER_VERTICAL);
		llp23.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llp23.leftMargin=llp2.leftMargin+(int)(21.0f*baserat);
		PartsSet.shareMovieSaveText.setLayoutParams(llp23);
		PartsSet.shareMovieSaveText.setGravity(Gravity.CENTER);
		
		// mailb
		RelativeLayout.LayoutParams llp27=PartsSet.getRLLParams(80.0f, 46.0f, 320.0f, screenWidth);
		llp27.addRule(RelativeLayout.CENTER_VERTICAL);
		llp27.addRule(RelativeLayout.CENTER_HORIZONTAL);
		PartsSet.shareMovieMailButton=(ImageButton)appMain.findViewById(R.id.share_movie_mailbutton);
		PartsSet.shareMovieMailButton.setBackgroundResource(R.drawable.bt);
		setMailButtonPadding();
		PartsSet.shareMovieMailButton.setImageResource(R.drawable.icon_mail);
		abmp=BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_mail);
		float mailIconWidth=abmp.getWidth();
		bmph=abmp.getHeight();
		// The mail icon is drawn smaller, at 0.34 of the button height, and lower, at 0.157 of the
		// height, than the other two.
		icrat=0.34f*llp27.height/bmph;
		icoffx=0.044f*llp27.width;
		icoffy=0.157f*llp27.height;
		matval[0]=icrat;
		matval[1]=0;
		matval[2]=icoffx;
		matval[3]=0;
		matval[4]=icrat;
		matval[5]=icoffy;
		matval[6]=0;
		matval[7]=0;
		matval[8]=1;
		Matrix matmail=new Matrix();
		matmail.setValues(matval);
		PartsSet.shareMovieMailButton.setImageMatrix(matmail);
		
		PartsSet.shareMovieMailButton.setLayoutParams(llp27);
		
		// mailtext
		PartsSet.shareMovieMailText=(TextView)appMain.findViewById(R.id.share_movie_mail_text);
		PartsSet.shareMovieMailText.setClickable(false);
		RelativeLayout.LayoutParams llp28=PartsSet.getRLLParams(60.0f, 30.0f, basescale,screenWidth);
		llp28.addRule(RelativeLayout.CENTER_VERTICAL);
		llp28.addRule(RelativeLayout.CENTER_HORIZONTAL);
		PartsSet.shareMovieMailText.setLayoutParams(llp28);
		// Left padding of 22.3 units moves the centered mail label to the right of the icon.
		PartsSet.shareMovieMailText.setPadding((int)(22.3f*baserat), 0, 0, 0);
		PartsSet.shareMovieMailText.setGravity(Gravity.CENTER);
		
		// switchbase
		hscale=320.0f*screenHeight/screenWidth;
		descwidth=297;		descheight=158;
		// The panel height less 48 units of borders is split into four rows. With hscale 533.3,
		// swheight0 is 121.3 and swheight is 114.3.
		swheight0=(hscale-2-2-44)/4; swheight=swheight0-7; labelwidth=120; togglewidth=80.0f;
		float offh=0.0f;
		
		// The switches panel starts one screen width to the left, off screen, until showSwitches
		// moves it to 0.
		setSwitchBaseXPosition(-1.0f);
		
		// messageback
		float msgbgw=310;
		PartsSet.shareMovieMessageBack=(ImageView)appMain.findViewById(R.id.share_movie_msg_bg);
		PartsSet.shareMovieMessageBack.setImageResource(R.drawable.bg_message);
		RelativeLayout.LayoutParams lpmb=PartsSet.getRLLParams(msgbgw,descheight+12.0f,basescale,screenWidth);
		lpmb.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpmb.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Centers the 310-unit message background: (320-310)/2 gives a 5-unit left margin.
		lpmb.leftMargin=(int)((320.0f-msgbgw)*0.5f*baserat);
		lpmb.topMargin=(int)(11.0f*baserat);
		PartsSet.shareMovieMessageBack.setLayoutParams(lpmb);
		
		// description (note)
		PartsSet.shareMovieDescription=(EditText)appMain.findViewById(R.id.share_movie_switches_description);
		// The note field is 211x154 units, descwidth less 86 and descheight less 4, inset 13.5
		// units from the left: (310-297)/2+7.
		RelativeLayout.LayoutParams llp11=PartsSet.getRLLParams(descwidth-86,descheight-4, 320.0f,screenWidth);
		llp11.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llp11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llp11.leftMargin=(int)((0.5f*(msgbgw-descwidth)+7)*baserat);
		llp11.topMargin=(int)(20.0*baserat);
		PartsSet.shareMovieDescription.setLayoutParams(llp11);
		
		PartsSet.shareMovieDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager inputMethodManager = (InputMethodManager) appMain.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is closed only on focus loss; gaining focus leaves input handling
				// to the system.
				if(!hasFocus) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		PartsSet.shareMovieDescription.setText(appMain.getResources().getString(R.string.share_default_desc));
		
		// offh tracks the running vertical position in design units, starting below the 170-unit
		// message box.
		offh+=descheight+12.0f;
	        
		
		float sh,spch;
		// Row height is capped at 46 units, and the space left over becomes spacing. With swheight
		// 114.3, sh is 46 and spch is 34.15, so the Facebook row starts at 170+68.3 = 238.3 units.
		// On short screens the row takes the whole swheight and gets no spacing.
		if(swheight>=46.0f) {
			sh=46.0f;
			spch=(swheight-sh)/2.0f;
		}
		else {
			sh=swheight;
			spch=0.0f;
		}
		offh=offh+spch+spch;
	        
		// fswitch
		PartsSet.shareMovieMethodFacebook=(RelativeLayout)PartsSet.shareMovieSwitchesBase.findViewById(R.id.share_movie_method_facebook);
		PartsSet.shareMovieMethodFacebookBg=(ImageView)PartsSet.shareMovieMethodFacebook.findViewById(R.id.bg);
		PartsSet.shareMovieLabelFacebook=(TextView)PartsSet.shareMovieMethodFacebook.findViewById(R.id.title);
		PartsSet.shareMovieToggleFacebook=(ToggleButton)
				PartsSet.shareMovieMethodFacebook.findViewById(R.id.toggle);
		PartsSet.shareMovieSettingFacebook=(Button)PartsSet.shareMovieMethodFacebook.findViewById(R.id.setting);
		PartsSet.shareMovieToggleFacebook.setBackgroundResource(R.drawable.toggle);
		PartsSet.shareMovieMethodFacebookBg.setImageResource(R.drawable.bt_address_base);
		PartsSet.shareMovieLabelFacebook.setText("Facebook");
		PartsSet.shareMovieSettingFacebook.setBackgroundResource(R.drawable.ic_btn_search_go);
		RelativeLayout.LayoutParams llp130=PartsSet.getRLLParams(310.0f,sh, 320.0f,screenWidth);
		llp130.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llp130.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llp130.topMargin=(int)(offh*baserat);
		PartsSet.shareMovieMethodFacebook.setLayoutParams(llp130);
		
		// The toggle is 80 units wide and 80% of the row height, kept 48 units from the row's
		// right edge so the setting button fits after it.
		RelativeLayout.LayoutParams llp131=PartsSet.getRLLParams(togglewidth,0.8f*sh, 320.0f,screenWidth);
		llp131.addRule(RelativeLayout.CENTER_VERTICAL);
		llp131.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llp131.rightMargin=(int)(48.0f*baserat);
		PartsSet.shareMovieToggleFacebook.setLayoutParams(llp131);
	       
	    offh+=sh;
	        
		// On the first pass initButtons has not yet attached the change listener, so restoring the
		// state here does not write the settings back.
		PartsSet.shareMovieToggleFacebook.setChecked(PartsSet.ShareMovieFacebookOn);
		
		//video base
		PartsSet.shareMovieVideoBase=(RelativeLayout)appMain.findViewById(R.id.share_movie_videobase);
		// The preview container starts at full screen size; shrinkVideoBase and expandVideoBase
		// later edit this same params object in place.
		layoutParamsVideoBase=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsVideoBase.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParamsVideoBase.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParamsVideoBase.width=(int)screenWidth;
		layoutParamsVideoBase.height=(int)screenHeight;
        PartsSet.shareMovieVideoBase.setLayoutParams(layoutParamsVideoBase);
        PartsSet.shareMovieVideoBase.setBackgroundColor(0xff000000); // black
        
        //captured image
		PartsSet.shareMovieFrameImage=(ImageView)appMain.findViewById(R.id.share_movie_video_frame);
        RelativeLayout.LayoutParams lpsmvf=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		PartsSet.shareMovieFrameImage.setLayoutParams(lpsmvf);     
		// Shows the first rendered frame through the PartsSet bitmap cache as the still preview of
		// the movie.
		PartsSet.shareMovieFrameImage.setImageBitmap(PartsSet.getCachedBitmapWithFile(JpgArrayPrefix+"0.jpg",Const.IMG_MOVIE_FRAME,true));
        
        RelativeLayout thiv=(RelativeLayout)appMain.findViewById(R.id.share_movie);
        // Touches that reach the root while the switches panel is open close the keyboard.
        // Returning false leaves the event unconsumed.
        thiv.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(switchViewState==Const.STATE_SWITCH_VIEW_SHOW) {
					hideSoftKeyboard();
				}
				return false;
			}
		});
	}
	/**
	 * setBackgroundResource can replace padding with the drawable's own, so each background swap
	 * in the touch listeners calls this again. Ten design units keep the icon clear of the button
	 * edge.
	 */
	private void setShareButtonPadding() {
		float baserat=screenWidth/320.0f;
		PartsSet.shareMovieShareButton.setPadding(
				(int)(10.0f*baserat), (int)(10.0f*baserat), 0, 0);
	}
	private void setSaveButtonPadding() {
		float baserat=screenWidth/320.0f;
		PartsSet.shareMovieSaveButton.setPadding(
					(int)(8.0f*baserat), (int)(8.0f*baserat), 0, 0);
	}
	private void setMailButtonPadding() {
		float baserat=screenWidth/320.0f;
		PartsSet.shareMovieMailButton.setPadding(
					(int)(8.0f*baserat), (int)(8.0f*baserat), 0, 0);
	}
	/**
	 * Uses the description field's window token, because that field is the only text input on this
	 * screen.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm=(InputMethodManager)
				appMain.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(PartsSet.shareMovieDescription.getWindowToken(), 0);
	}
	/**
	 * dx is measured in screen widths: -1 parks the panel one width to the left and 0 shows it.
	 * The height leaves out the 44-unit top bar and the 56.5-unit bottom bar, 100.5 units in all.
	 * On a 480-pixel-wide screen the top margin is 66 pixels.
	 */
	private void setSwitchBaseXPosition(float dx) {
		PartsSet.shareMovieSwitchesBase=(RelativeLayout)appMain.findViewById(R.id.share_movie_switches_base);
		RelativeLayout.LayoutParams llp10=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		llp10.width=(int)screenWidth;
		llp10.height=(int)screenHeight-(int)(screenWidth*100.5/320.0);
		llp10.topMargin=(int)(screenWidth*44.0/320.0);
		llp10.leftMargin=(int)(screenWidth*dx);
		PartsSet.shareMovieSwitchesBase.setLayoutParams(llp10);
	}
	
	/**
	 * Upload is enabled when at least one destination flag, e-mail or Facebook, is on.
	 */
	private void toggleStatusChanged() {
		if((PartsSet.ShareMovieEmailOn || PartsSet.ShareMovieFacebookOn 
				)==false) {
			setEnableUploadButton(false);
		}
		else {
			setEnableUploadButton(true);
		}
	}
	
	/**
	 * A disabled button keeps its white text at half alpha, 0x80, as the only visual cue.
	 */
	private void setEnableUploadButton(boolean en) {
		PartsSet.shareMovieUploadButton.setEnabled(en);
		if(en) {
			PartsSet.shareMovieUploadButton.setTextColor(0xffffffff);
		}
		else {
			PartsSet.shareMovieUploadButton.setTextColor(0x80ffffff);
		}
	}
	/**
	 * The layout is moved to its final place first, and the animation then starts one own-width to
	 * the left and ends at 0, so the panel slides in; fillAfter can stay false because the layout
	 * already holds the end position. Mode 1, used from the preview, also hides the bar and
	 * shrinks the preview. Mode 0, used when returning from the address list, leaves both alone.
	 */
	private void showSwitches(int mode) {
		PartsSet.shareMovieUploadButton.setVisibility(Button.VISIBLE);
		PartsSet.shareMovieTitle.setText(appMain.getResources().getString(R.string.share));
		float basescale=320.0f;
		float baserat=screenWidth/basescale;
		setSwitchBaseXPosition(0.0f);
		TranslateAnimation tran=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f
				);
		tran.setDuration(300);
		tran.setFillAfter(false);
		PartsSet.shareMovieSwitchesBase.startAnimation(tran);
		
		if(mode==1) {
			// hide bottom bar 
			hideBottombar();
			// shrink imagebase
			shrinkVideoBase();
		}
	}
	/**
	 * A negative bottom margin of 57 units puts the bar just below the screen. The animation
	 * starts one bar height up, where the bar was, and moves down to that new place.
	 */
	private void hideBottombar() {
		float basescale=320.0f;
		float baserat=screenWidth/basescale;
		RelativeLayout.LayoutParams llp3=PartsSet.getRLLParams(320.0f, 56.5f,basescale,screenWidth);
		llp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		llp3.bottomMargin=-(int)(57*baserat);
		PartsSet.shareMovieBtmBar.setLayoutParams(llp3);
		TranslateAnimation tran2=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f
				);
		tran2.setDuration(300);
		tran2.setFillAfter(false);
		PartsSet.shareMovieBtmBar.startAnimation(tran2);
	}
	/**
	 * The mirror of showSwitches: the panel is parked one width to the left and animated from one
	 * width to the right of there, its old visible place. gotoEmailSetting sets the setting state
	 * before calling this, which is how the title stays on "share".
	 */
	private void hideSwitches(int mode) {
		PartsSet.shareMovieUploadButton.setVisibility(Button.INVISIBLE);
		if(switchViewState==Const.STATE_SWITCH_VIEW_SETTING) {
			PartsSet.shareMovieTitle.setText(appMain.getResources().getString(R.string.share));
		}
		else {
			PartsSet.shareMovieTitle.setText(appMain.getResources().getString(R.string.preview));
		}
		float basescale=320.0f;
		float baserat=screenWidth/basescale;
		setSwitchBaseXPosition(-1.0f);
		TranslateAnimation tran=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f
				);
		tran.setDuration(300);
		tran.setFillAfter(false);
		PartsSet.shareMovieSwitchesBase.startAnimation(tran);
		
		if(mode==1) {
			// show bottom bar 
			RelativeLayout.LayoutParams llp3=PartsSet.getRLLParams(320.0f, 56.5f,basescale,screenWidth);
			llp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			llp3.bottomMargin=0;
			PartsSet.shareMovieBtmBar.setLayoutParams(llp3);
			TranslateAnimation tran2=new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
					Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f
					);
			tran2.setDuration(300);
			tran2.setFillAfter(false);
			PartsSet.shareMovieBtmBar.startAnimation(tran2);
			
			//expand imagebase
			expandVideoBase();
		}
	}
	/**
	 * Sets the thumbnail layout first, then animates back from full screen. The translation starts
	 * (320-78-12)/320 of the width to the left, which is -345 pixels at 480 wide, and the scale
	 * starts at 320/78, about 4.1, ending at 1. The same animation set is also started on the
	 * frame image after it is resized to an 80x120-unit box at the top right of the container.
	 */
	private void shrinkVideoBase() {
		float basescale=320.0f;
		float baserat=screenWidth/basescale;
		layoutParamsVideoBase.rightMargin=(int)(12.0f*baserat);
		layoutParamsVideoBase.topMargin=(int)(videoFrameImageShrinkedY*baserat);
		layoutParamsVideoBase.width=(int)(videoFrameImageShrinkedW*baserat);
		layoutParamsVideoBase.height=(int)(videoFrameImageShrinkedH*baserat);
		
		TranslateAnimation tran=new TranslateAnimation(
				Animation.ABSOLUTE,
				-((basescale-videoFrameImageShrinkedW-12.0f)/basescale)*screenWidth,
				Animation.ABSOLUTE,
				0.0f,
				Animation.ABSOLUTE,
				-(videoFrameImageShrinkedY/basescale)*screenWidth,
				Animation.ABSOLUTE,0.0f);
		
		// zoom from full screen down to the thumbnail size
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation sc = new ScaleAnimation(basescale/videoFrameImageShrinkedW,1.0f,
												basescale/videoFrameImageShrinkedW,1.0f);
		
		set.addAnimation(sc);
		set.addAnimation(tran);
		set.setDuration(300);
		set.setFillAfter(false);
		
		PartsSet.shareMovieVideoBase.startAnimation(set);
		setCapturedImagePositionSize(Const.MODE_CAPTURED_IMAGE_SHRINK);
		PartsSet.shareMovieFrameImage.startAnimation(set);
	}
	/**
	 * The reverse of shrinkVideoBase: the layout is full screen, and the animation starts 0.75 of
	 * the width to the right, 63/320 of the width down and scaled to 78/320, about 0.24, then
	 * grows to its normal size.
	 */
	private void expandVideoBase() {
		float basescale=320.0f;
		float baserat=screenWidth/basescale;
		layoutParamsVideoBase.rightMargin=0;
		layoutParamsVideoBase.topMargin=0;
		layoutParamsVideoBase.width=(int)screenWidth;
		layoutParamsVideoBase.height=(int)(screenHeight);
		
		TranslateAnimation tran=new TranslateAnimation(
				Animation.ABSOLUTE,
				0.75f*screenWidth,
				Animation.ABSOLUTE,
				0.0f,
				Animation.ABSOLUTE,
				(videoFrameImageShrinkedY/basescale)*screenWidth,
				Animation.ABSOLUTE,0.0f);
		
		// zoom from the thumbnail size back to full screen
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation sc = new ScaleAnimation(videoFrameImageShrinkedW/basescale,1.0f,
												videoFrameImageShrinkedW /basescale,1.0f);
		
		set.addAnimation(sc);
		set.addAnimation(tran);
		set.setDuration(300);
		set.setFillAfter(false);
		
		PartsSet.shareMovieVideoBase.startAnimation(set);
		setCapturedImagePositionSize(Const.MODE_CAPTURED_IMAGE_EXPAND);
		PartsSet.shareMovieFrameImage.startAnimation(set);
	}
	
	/**
	 * Moves the frame image one screen width to the right, off view, while the address list covers
	 * the screen.
	 */
	private void putoutCapturedImage() {
		setCapturedImagePositionSize(Const.MODE_CAPTURED_IMAGE_OUT);
	}
	
	
	private void setCapturedImagePositionSize(int mode) {
		if(Const.MODE_CAPTURED_IMAGE_EXPAND==mode) {
			// A height of screenHeight*320/screenWidth design units scales back to exactly the
			// screen height in pixels.
			RelativeLayout.LayoutParams llp5=PartsSet.getRLLParams(320.0f,
					screenHeight*320.0f/screenWidth,320.0f, screenWidth);
			llp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
			llp5.addRule(RelativeLayout.CENTER_VERTICAL);
			PartsSet.shareMovieFrameImage.setLayoutParams(llp5);
		}
		else if(mode==Const.MODE_CAPTURED_IMAGE_SHRINK) {
			RelativeLayout.LayoutParams llp5=PartsSet.getRLLParams(80.0f, 120.0f,
					320.0f, screenWidth);
			llp5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			llp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			llp5.topMargin=0;
			llp5.rightMargin=0;
			PartsSet.shareMovieFrameImage.setLayoutParams(llp5);
		}
		else {
			RelativeLayout.LayoutParams llp5=PartsSet.getRLLParams(320.0f,
					screenHeight*320.0f/screenWidth,320.0f, screenWidth);
			llp5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			llp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			llp5.leftMargin=(int)(screenWidth);
			PartsSet.shareMovieFrameImage.setLayoutParams(llp5);
		}
	}
	
	/**
	 * Each press goes back one level: preview leaves through appMain to the display screen;
	 * switches go back to the preview; the address list goes back to switches with
	 * showSwitches(0), because the bar is already hidden, and shrinkVideoBase brings the preview
	 * back from off screen.
	 */
	private void backButtonPressed() {
		if(switchViewState==Const.STATE_SWITCH_VIEW_NONE) {
			appMain.swtShareMovieToDisp();
		}
		else if(Const.STATE_SWITCH_VIEW_SHOW==switchViewState) {
			switchViewState=Const.STATE_SWITCH_VIEW_NONE;
			hideSwitches(1);
		}
		else if(Const.STATE_SWITCH_VIEW_SETTING==switchViewState) {
			switchViewState=Const.STATE_SWITCH_VIEW_SHOW;
			showSwitches(0);
			hideEmailSetting();
			shrinkVideoBase();
			emailSettingOn=false;
			toggleStatusChanged();
		}
	}
	
	/**
	 * The image buttons show the pressed background on DOWN and restore it on CANCEL or UP, and
	 * act only on UP. Every listener returns false, so the views' default touch handling still
	 * runs.
	 */
	private void initButtons() {
		PartsSet.shareMovieShareButton.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				int action=event.getAction();
				if ( action == MotionEvent.ACTION_DOWN ) {
					PartsSet.shareMovieShareButton.setBackgroundResource(R.drawable.bt_red_on);
					setShareButtonPadding();
				}
				else if(MotionEvent.ACTION_CANCEL==action) {
					PartsSet.shareMovieShareButton.setBackgroundResource(R.drawable.bt);
					setShareButtonPadding();
				}
				else if ( MotionEvent.ACTION_UP == action ) {
					PartsSet.shareMovieShareButton.setBackgroundResource(R.drawable.bt);
					setShareButtonPadding();
					// The state is set before the panel opens so that a later onResume restores
					// the switches view.
					switchViewState=Const.STATE_SWITCH_VIEW_SHOW;
					showSwitches(1);
				}
				
				return false;
			}
		});
		PartsSet.shareMovieSaveButton.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				int action=event.getAction();
				if ( action == MotionEvent.ACTION_DOWN ) {
					PartsSet.shareMovieSaveButton.setBackgroundResource(R.drawable.bt_red_on);
					setSaveButtonPadding();
				}
				else if(MotionEvent.ACTION_CANCEL==action) {
					PartsSet.shareMovieSaveButton.setBackgroundResource(R.drawable.bt);
					setSaveButtonPadding();
				}
				else if ( MotionEvent.ACTION_UP == action ) {
					PartsSet.shareMovieSaveButton.setBackgroundResource(R.drawable.bt);
					setSaveButtonPadding();
					saveSharedMovie();
				}
				
				return false;
			}
		});
		PartsSet.shareMovieMailButton.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				ImageButton ib=(ImageButton)v;
				int action=event.getAction();
				if(action==MotionEvent.ACTION_CANCEL) {
					ib.setBackgroundResource(R.drawable.bt);
					setMailButtonPadding();
				}
				else if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
					ib.setBackgroundResource(R.drawable.bt_red_on);
					setMailButtonPadding();
				}
				else if ( event.getAction() == MotionEvent.ACTION_UP ) {
					ib.setBackgroundResource(R.drawable.bt);
					setMailButtonPadding();
					
					sendMail();
				}
				return false;
			}
		});
		PartsSet.shareMovieBackButton.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				int action=event.getAction();
				if(action==MotionEvent.ACTION_CANCEL) {
					PartsSet.shareMovieBackButton.setTextColor(0xffffffff);
				}
				else if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
					PartsSet.shareMovieBackButton.setTextColor(0x80ffffff);
				}
				else if ( event.getAction() == MotionEvent.ACTION_UP ) {
					PartsSet.shareMovieBackButton.setTextColor(0xffffffff);
					backButtonPressed();
				}
				return false;
			}
		});
		PartsSet.shareMovieUploadButton.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				int action=event.getAction();
				if(action==MotionEvent.ACTION_CANCEL) {
					PartsSet.shareMovieUploadButton.setTextColor(0xffffffff);
				}
				else if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
					PartsSet.shareMovieUploadButton.setTextColor(0x80ffffff);
				}
				else if ( event.getAction() == MotionEvent.ACTION_UP ) {
					PartsSet.shareMovieUploadButton.setTextColor(0xffffffff);
					doUpload();
				}
				return false;
			}
		});
		PartsSet.shareMovieToggleFacebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every change is persisted right away and then re-checked for the upload button.
				PartsSet.ShareMovieFacebookOn=isChecked;
				PartsSet.updateShareMovieSettings(thisAsSender);
				toggleStatusChanged();
			}
		});
		// Until Facebook is authorized, the toggle consumes all its touches and never flips; an UP
		// starts the login instead. A successful login turns the toggle on through
		// enableToggleFacebook.
		PartsSet.shareMovieToggleFacebook.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				boolean retval=true;
				if(PartsSet.ShareMovieFacebookValid==true) {
					retval=false;
				}
				else {
					// not authorized yet: go to facebook login instead of toggling
					if(MotionEvent.ACTION_UP==event.getAction()) {
						gotoFacebookSetting();
					}
				}
				return retval;
			}
		});
		PartsSet.shareMovieSettingFacebook.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				int action=event.getAction();
				if ( action == MotionEvent.ACTION_UP ) {
				    // go to facebook settings 
					gotoFacebookSetting();
				}
				return false;
			}
		});
	}
	
	private void sendMail() {
		// An EditText's text is an Editable, which is a SpannableStringBuilder under the default
		// factory, so the cast reads the current note.
		SpannableStringBuilder  sb = (SpannableStringBuilder)PartsSet.shareMovieDescription.getText();
		String descstr=sb.toString();
		descstr+=" "+"http://share.example/app";
		
		PartsSet.nextIntent=Const.INTENT_SEND_EMAIL;
		Intent mailIntent=new Intent(Intent.ACTION_SEND);
		mailIntent.setType("video/*");
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, "AlienAvatar");
		mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+movieTmpPath));
		mailIntent.putExtra(Intent.EXTRA_TEXT,descstr);
		appMain.startActivityForResult(mailIntent, Const.REQUEST_SEND_EMAIL);
	}
	
	private void gotoEmailSetting() {
		// The state must change before hideSwitches, which picks the title from it.
		switchViewState=Const.STATE_SWITCH_VIEW_SETTING;
	    hideSwitches(0);
	    buildEmailSetting();
	    putoutCapturedImage();
	}
	
	/**
	 * The picked contact arrives in onActivityResult under REQUEST_PICK_CONTACT.
	 */
	public void selectFromContacts() {
		Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
		appMain.startActivityForResult(intent, Const.REQUEST_PICK_CONTACT);
	}
	
	public void inputNewAddressYourself() {
		NewAddressDialog nadlg=new NewAddressDialog(appMain,rtnArray);
		nadlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				// The dialog leaves its result in rtnArray[0]; null or empty means nothing to add.
				String add_address=rtnArray[0];
				if(add_address!=null && !add_address.equalsIgnoreCase("")) {
					addAddress(add_address);
				}
			}
		});
		nadlg.show();
	}

	private void addAddress(String newone) {
		String addresses[]=PartsSet.ShareMovieEmailAddresses.split(",");
		boolean found=false;
		int i;
		for(i=0;i<addresses.length;i++) {
			if(newone.equalsIgnoreCase(addresses[i])) {
				found=true;
				break;
			}
		}
		if(!found) {
			if(PartsSet.ShareMovieEmailAddresses.equalsIgnoreCase("")) {
				PartsSet.ShareMovieEmailAddresses+=newone;
			}
			else {
				PartsSet.ShareMovieEmailAddresses+=",";
				PartsSet.ShareMovieEmailAddresses+=newone;
			}
			updateAddressesList();
			PartsSet.updateShareMovieSettings(thisAsSender);
		}
	}
	private int replaceAddressIndex=0;
	/**
	 * An index past the end changes nothing. Otherwise the entry is swapped and the string
	 * rejoined, so "a,b,c" with index 1 and "d" becomes "a,d,c" before the list is redrawn and
	 * saved.
	 */
	private void replaceAddress(int index,String newname) {
		String addresses[]=PartsSet.ShareMovieEmailAddresses.split(",");
		if(addresses.length>index) {
			addresses[index]=newname;
		}
		else {
			return;
		}
		updateAddressesList();
		PartsSet.updateShareMovieSettings(thisAsSender);
		
		PartsSet.ShareMovieEmailAddresses="";
		for(int i=0;i<addresses.length;i++) {
			PartsSet.ShareMovieEmailAddresses+=addresses[i];
			if(i<addresses.length-1) {
				PartsSet.ShareMovieEmailAddresses+=",";
			}
		}
		updateAddressesList();
		PartsSet.updateShareMovieSettings(thisAsSender);
	}
	
	/**
	 * True while either upload flag is set.
	 */
	private boolean somethingUploading() {
		boolean upload_now=false;
		if(facebookUploading || youtubeUploading) {
			upload_now=true;
		}
		return upload_now;
	}
	
	private void checkAndShowUploadDialog() {
		boolean upload_now=somethingUploading();
		
        // Shows the toast once per busy period, on entering doUploadFacebook or on a resume during
        // an upload.
        if(upload_now && !uploadingDialogOn) {
        	uploadingDialogOn=true;
        	appMain.showToast("uploading...");
        }
	}

	private void checkAndDismissUploadDialog() {
		// The flag clears only when no upload is running, so one finished upload cannot end
		// another's busy period.
		if(!somethingUploading()) uploadingDialogOn=false;
	}
	private void dismissUploadDialog() {
		uploadingDialogOn=false;
	}

	/**
	 * Copies the temporary movie to its final path and runs a media scan. Any failure is logged
	 * and returns before the saved flag is set and before the confirmation alert, so the alert
	 * means the copy succeeded.
	 */
	private void saveSharedMovie() {
		try {
			Tools.copyFile(new File(movieTmpPath), new File(moviePath));
			Tools.mediaScan(thisAsSender);
			sharedMovieSaved=true;
		} 
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		appMain.showDialog(Const.ALERT_MOVIE_SAVED);
	}
	
	/**
	 * Facebook needs the file at moviePath, so it is copied first if no save has happened; this
	 * copy runs no media scan. A failed copy is only logged, and the code goes on to the upload
	 * step. The link is appended to the description here.
	 */
	private void doUpload() {
		boolean moviesaved=sharedMovieSaved;
		SpannableStringBuilder  sb = (SpannableStringBuilder)PartsSet.shareMovieDescription.getText();
		String descstr=sb.toString();
		descstr+=" "+"http://share.example/app";
		
		if(PartsSet.ShareMovieFacebookOn) {
			if(!moviesaved) {
				try {
					Tools.copyFile(new File(movieTmpPath), new File(moviePath));
					moviesaved=true;
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// fbAuthed covers only this object. Without it, upload waits for the login, and
			// onComplete re-reads the note field at that time, so the appended link is not part of
			// that upload.
			if(!fbAuthed) {
				PartsSet.nextIntent=Const.INTENT_AUTH;
				if(PartsSet.facebook==null) {PartsSet.facebook=new Facebook(Const.FB_APP_ID);}
				PartsSet.facebook.authorize(appMain, new String[]{"publish_stream", "user_photos"}, new Facebook.DialogListener() {
					
					public void onComplete(Bundle values) {
						enableToggleFacebook();
						fbAuthed=true;
						PartsSet.nextIntent=Const.INTENT_SHARE_MOVIE;
						doUploadFacebook(((SpannableStringBuilder) 
								PartsSet.shareMovieDescription.getText()).toString());
					}
					public void onFacebookError(FacebookError e) {
						Log.e("FB","Authorization Error");
						e.printStackTrace();
						PartsSet.nextIntent=Const.INTENT_SHARE_MOVIE;
						disableToggleFacebook();
					}
					public void onError(DialogError e) {
						Log.e("FB","Authorization Dialog Error");
						e.printStackTrace();
						PartsSet.nextIntent=Const.INTENT_SHARE_MOVIE;
						disableToggleFacebook();
					}
					public void onCancel() {
						PartsSet.nextIntent=Const.INTENT_SHARE_MOVIE;
						Log.e("FB","Authorization cancel");
					}
				});
			}
			else {
				doUploadFacebook(descstr);
			}
		}
		
		// Records a copy made here so a later save or upload does not repeat it.
		sharedMovieSaved=moviesaved;
		
	}
	
	private void checkYoutube() {
	}
	
	private void gotoYoutubeSetting() {
	}
	/**
	 * Set only by the login callbacks; a fresh ShareMovieAct starts false and logs in again before
	 * uploading.
	 */
	private boolean fbAuthed=false;
	/**
	 * Marks the upload busy, reads the whole movie into memory in 1 KB chunks and posts it to the
	 * Graph path me/videos with the note, a fixed file name and the raw bytes. AsyncFacebookRunner
	 * sends the request off the calling thread and reports to FacebookUploadListener. An exception
	 * while reading or queuing clears the busy flag at once.
	 */
	private void doUploadFacebook(String descstr) {
		facebookUploading=true;
        checkAndShowUploadDialog();
			
			FileInputStream is=null;
			try {
				is=new FileInputStream(moviePath);
				ByteArrayOutputStream  byteBuffer = new ByteArrayOutputStream();
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int len = 0;
				int totallen=0;
				while ((len = is.read(buffer)) != -1) {
				    byteBuffer.write(buffer, 0, len);
				    totallen+=len;
				}
				is.close();
				// totallen is the file size in bytes and equals data.length.
				Log.e("FACEBOOK VIDEO","totallen = "+totallen);
				byte[] data=byteBuffer.toByteArray();
				Bundle params = new Bundle();
		        params.putString("description", descstr);
		        params.putString("filename","AlienAvatar.avi");
		        params.putByteArray("video", data);
		        
		        AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(PartsSet.facebook);
		        mAsyncRunner.request("me/videos", params, 
		        		"POST", new FacebookUploadListener(), null);
			} 
			catch (Exception e) {
				e.printStackTrace();
				facebookUploading=false;
		        checkAndDismissUploadDialog();
			}
	}
	/**
	 * Every outcome, success or any kind of failure, does the same thing: clear the Facebook busy
	 * flag. The callbacks touch only flags, not views.
	 */
	private class FacebookUploadListener implements AsyncFacebookRunner.RequestListener {
		
		public void onComplete(String response, Object state) {
			Log.e("FACEBOOK","complete with response :"+response);
			facebookUploading=false;
	        checkAndDismissUploadDialog();
		}
		public void onIOException(IOException e, Object state) {
			Log.e("FACEBOOK","ioexception");
			facebookUploading=false;
	        checkAndDismissUploadDialog();
		}
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			Log.e("FACEBOOK","filenotfoundexception");
			facebookUploading=false;
	        checkAndDismissUploadDialog();
		}
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			Log.e("FACEBOOK","malformedurlexception");
			facebookUploading=false;
	        checkAndDismissUploadDialog();
		}
		public void onFacebookError(FacebookError e, Object state) {
			Log.e("FACEBOOK","facebookerror");
			facebookUploading=false;
	        checkAndDismissUploadDialog();
		}
	}

	/**
	 * Inflates the address layer and adds it to the root as a new child on each call. It is sized
	 * to the screen less 100.5 units (50+4+44+2.5) and placed under the 44-unit top bar. The add
	 * button is 240x48 units, 50 units down.
	 */
	private void buildEmailSetting() {
		PartsSet.mailAddressesBase=(RelativeLayout)appMain.getLayoutInflater().inflate(R.layout.mail_addresses, null);
		RelativeLayout thiv=(RelativeLayout)appMain.findViewById(R.id.share_movie);
		thiv.addView(PartsSet.mailAddressesBase);
		RelativeLayout.LayoutParams rlp0=new RelativeLayout.LayoutParams(
				(int)screenWidth,(int)(screenHeight-(screenWidth*(50+4+44.0f+2.5f)/320.0f)));
				rlp0.topMargin=(int)(screenWidth*44.0f/320.0f);
		PartsSet.mailAddressesBase.setLayoutParams(rlp0);
		Tools.setBackgroundToRelativeLayoutVertLong(
				appMain,
				screenHeight, 
				PartsSet.mailAddressesBase);
		// add button
		PartsSet.mailAddressesAddButton=(Button)appMain.findViewById(R.id.mail_addresses_add_button);
		PartsSet.mailAddressesAddButton.setBackgroundResource(R.drawable.bt_address_add_base);
		PartsSet.mailAddressesAddButton.setText(appMain.getResources().getString(R.string.add_new_email_address));
		RelativeLayout.LayoutParams llp=PartsSet.getRLLParams(240.0f, 48.0f, 320.0f, screenWidth);
		llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llp.topMargin=(int)(50.0f*screenWidth/320.0f);
		PartsSet.mailAddressesAddButton.setLayoutParams(llp);
		PartsSet.mailAddressesAddButton.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				int action=event.getAction();
				if ( action == MotionEvent.ACTION_UP ) {
					inputNewAddressYourself();
				}
				return false;
			}
		});
		// add list
		updateAddressesList();
		showEmailSetting();
		
		emailSettingOn=true;
	}
	
	/**
	 * split(",") on an empty string yields one empty element, which is counted as zero; "a,b"
	 * counts 2. Trailing empty parts are dropped by split, so "a," also counts 1.
	 */
	private void checkEmailAddressNum() {
		String addresses[]=PartsSet.ShareMovieEmailAddresses.split(",");
		registeredEmailAddressNum=addresses.length;
		if(addresses.length==1 && addresses[0].equalsIgnoreCase("")) {
			registeredEmailAddressNum=0;
		}
		if(registeredEmailAddressNum>0) {
			emailGotAddresses=true;
		}
		else {
			emailGotAddresses=false;
		}
 	}
	
	
	private void updateAddressesList() {
		// The list area is 240 units wide, 0.75 of the screen, with a 40-unit left margin to
		// center it, 134 units down and 191 units shorter than the screen.
		float w0=240.0f,h0=44.0f;
		PartsSet.mailAddressesListBase=(ScrollView)
				PartsSet.mailAddressesBase.findViewById(R.id.mail_addresses_list_base);
		RelativeLayout.LayoutParams rlp0=new RelativeLayout.LayoutParams(
				(int)(0.75f*screenWidth),
				((int)screenHeight-(int)(screenWidth*191.0f/320.0f))
				);
		rlp0.leftMargin=(int)(((320.0f-w0)*0.5f)/320.0f*screenWidth);
		rlp0.topMargin=(int)(screenWidth*134.0f/320.0f);
		
		PartsSet.mailAddressesListBase.setLayoutParams(rlp0);
		
		String addresses[]=PartsSet.ShareMovieEmailAddresses.split(",");
		Log.e("ADDRESSES = ","addresses = "+PartsSet.ShareMovieEmailAddresses);
		Log.e("ADDRESSES","num = "+addresses.length+" string : "+PartsSet.ShareMovieEmailAddresses);
		
		LinearLayout ll=(LinearLayout)PartsSet.mailAddressesBase.findViewById(R.id.mail_addresses_list_ll);
		// Rows are rebuilt from the stored string on every call, so the views always match
		// PartsSet.ShareMovieEmailAddresses.
		ll.removeAllViews();
		for(int i=0;i<addresses.length;i++) {
			RelativeLayout rl=new RelativeLayout(appMain);
			rl.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
			ImageButton iv=new ImageButton(appMain);
			iv.setBackgroundResource(R.drawable.bt_address_base);
			rl.addView(iv);
			iv.setLayoutParams(new RelativeLayout.LayoutParams((int)(w0/320.0f*screenWidth),(int)(h0/320.0f*screenWidth)));
			// The row index travels in the tag and is read back when the row is touched.
			iv.setTag(i);
			iv.setEnabled(true);
			iv.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP) {
						addressTouched((Integer)(v.getTag()));
					}
					return false;
				}
			});
			
			Log.e("adding","index : "+i+" name : "+addresses[i]);
			TextView tv=new TextView(appMain);
			tv.setTextColor(0xff000000);
			tv.setText(addresses[i]);
			// The label is added after the button, so it draws on top. A plain TextView does not
			// consume touches, so taps reach the button underneath.
			rl.addView(tv);
			tv.setLayoutParams(new RelativeLayout.LayoutParams((int)(w0/320.0f*screenWidth),(int)(h0/320.0f*screenWidth)));
			tv.setGravity(Gravity.CENTER);
			
			ll.addView(rl);
		}
		checkEmailAddressNum();
	}
	
	/**
	 * Pre-fills rtnArray with the touched address for the dialog, and remembers the index in a
	 * field for the dismiss listener. A non-empty result replaces that entry in place.
	 */
	private void addressTouched(Integer index) {
		replaceAddressIndex=index;
		
		Log.e("SHARE PHOTO","address touched at "+index);
		String addresses[]=PartsSet.ShareMovieEmailAddresses.split(",");
		if(addresses[index]!=null) {
			rtnArray[0]=new String(addresses[index]);
		}
		
		NewAddressDialog nadlg=new NewAddressDialog(appMain,rtnArray);
		nadlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				String add_address=rtnArray[0];
				if(add_address!=null && !add_address.equalsIgnoreCase("")) {
					replaceAddress(replaceAddressIndex,add_address);
				}
			}
		});
		nadlg.show();
	}
	
	private void showEmailSetting() {
		if(PartsSet.mailAddressesBase!=null) {
			// Slides the layer in from one screen width to the right; it is already at its final
			// layout position.
			TranslateAnimation tran=new TranslateAnimation(
					Animation.ABSOLUTE,
					screenWidth,
					Animation.ABSOLUTE,
					0.0f,
					Animation.ABSOLUTE,
					0.0f,
					Animation.ABSOLUTE,
					0.0f);
			tran.setDuration(300);
			tran.setFillAfter(false);
			PartsSet.mailAddressesBase.startAnimation(tran);
		}
	}
	private void hideEmailSetting() {
		
	}
	/**
	 * Clears backgrounds, rows and button text, detaches the layer and nulls the shared reference.
	 * It does nothing when no layer exists, as on a pause outside the setting state.
	 */
	private void destroyEmailSetting() {
		if(PartsSet.mailAddressesBase!=null) {
			PartsSet.mailAddressesBase.setBackgroundResource(0);
			LinearLayout ll=(LinearLayout)PartsSet.mailAddressesBase.findViewById(R.id.mail_addresses_list_ll);
			ll.removeAllViews();
			PartsSet.mailAddressesAddButton.setBackgroundResource(0);
			PartsSet.mailAddressesAddButton.setText(null);
			
			RelativeLayout thiv=(RelativeLayout)appMain.findViewById(R.id.share_movie);
			thiv.removeView(PartsSet.mailAddressesBase);
			PartsSet.mailAddressesBase=null;
		}
	}
	
	
	/**
	 * Every result resets nextIntent, but only an OK contact pick is handled. The contact's id
	 * selects its rows in the Email table, and the first address found is kept for the next
	 * onResume.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PartsSet.nextIntent=Const.INTENT_SHARE_MOVIE;
		
		if(Const.REQUEST_PICK_CONTACT==requestCode && Activity.RESULT_OK==resultCode) {
			Uri contactData = data.getData();
			Cursor c =  appMain.managedQuery(contactData, null, null, null, null);
			if (c.moveToFirst()) {
			  String contactId =
			    c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
			  Cursor emails = appMain.getContentResolver()
					    .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
			    		null, ContactsContract.CommonDataKinds.Email.CONTACT_ID+"=?", new String[]{contactId}, null);
				if (emails.moveToFirst()) {
				    String emailaddress=emails.getString(
				    		emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				    // added on the next onResume so the UI is rebuilt first
				    addAddressRequest=true;
				    addAddressSaved=emailaddress;
				}
				emails.close();
			}
		}
	}

	/**
	 * Only flags and persistence change here; the YouTube toggle view is left untouched.
	 */
	private void enableToggleYoutube() {
		PartsSet.ShareMovieYoutubeValid=true;
		PartsSet.updateShareMovieSettings(thisAsSender);
	}
	/**
	 * Clearing validity also turns the feature off and unchecks its toggle.
	 */
	private void disableToggleYoutube() {
		PartsSet.ShareMovieYoutubeValid=false;
		PartsSet.ShareMovieYoutubeOn=false;
		PartsSet.shareMovieToggleYoutube.setChecked(false);
		PartsSet.updateShareMovieSettings(thisAsSender);
	}
	/**
	 * Creates the shared Facebook client on first use; later calls reuse it.
	 */
	private void checkFacebook() {
		if(PartsSet.facebook==null) {PartsSet.facebook=new Facebook(Const.FB_APP_ID);}
	}
	/**
	 * Runs the same login as doUpload but uploads nothing. nextIntent stays INTENT_AUTH while the
	 * login is in front and is reset in all four callbacks.
	 */
	private void gotoFacebookSetting() {
		PartsSet.nextIntent=Const.INTENT_AUTH;
		if(PartsSet.facebook==null) {PartsSet.facebook=new Facebook(Const.FB_APP_ID);}
		PartsSet.facebook.authorize(appMain, new String[]{"publish_stream", "user_photos"}, new Facebook.DialogListener() {
			
			public void onComplete(Bundle values) {
				enableToggleFacebook();
				fbAuthed=true;
				PartsSet.nextIntent=Const.INTENT_SHARE_MOVIE;
			}
			public void onFacebookError(FacebookError e) {
				Log.e("FB","Authorization Error");
				e.printStackTrace();
				disableToggleFacebook();
				PartsSet.nextIntent=Const.INTENT_SHARE_MOVIE;
			}
			public void onError(DialogError e) {
				Log.e("FB","Authorization Dialog Error");
				e.printStackTrace();
				disableToggleFacebook();
				PartsSet.nextIntent=Const.INTENT_SHARE_MOVIE;
			}
			public void onCancel() {
				Log.e("FB","Authorization cancel");
				PartsSet.nextIntent=Const.INTENT_SHARE_MOVIE;
			}
		});
	}
	/**
	 * Marks Facebook usable and switches it on. setChecked fires the change listener, which also
	 * saves and re-checks, so the settings are written twice.
	 */
	private void enableToggleFacebook() {
		PartsSet.ShareMovieFacebookValid=true;
		
		PartsSet.ShareMovieFacebookOn=true; // turn on once authorization succeeded
		PartsSet.shareMovieToggleFacebook.setChecked(PartsSet.ShareMovieFacebookOn); // update toggle UI
		
		PartsSet.updateShareMovieSettings(thisAsSender);
		toggleStatusChanged();
	}
	/**
	 * Reverses enableToggleFacebook: not valid, off, unchecked and saved, and the upload button is
	 * disabled if e-mail is also off.
	 */
	private void disableToggleFacebook() {
		PartsSet.ShareMovieFacebookValid=false;
		PartsSet.ShareMovieFacebookOn=false;
		PartsSet.shareMovieToggleFacebook.setChecked(false);
		PartsSet.updateShareMovieSettings(thisAsSender);
		toggleStatusChanged();
	}

	/**
	 * Declared native, so its body lives in a JNI library; calling it before that library is
	 * loaded throws UnsatisfiedLinkError.
	 */
	public static native void nativeOpenVideoFile(String inputPath, String outputPath);
}
