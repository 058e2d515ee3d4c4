/*
 * Runs the screen shown after a photo is captured, inside the host AppMain activity: it previews
 * the temporary image and lets the user save it, mail it, or post it to Twitter and Facebook. The
 * constructor records the image paths and thumbnail geometry, then calls onCreate, which sets the
 * layout and calls onResume. onResume rebuilds every view with initView, attaches listeners with
 * initButtons, and restores whichever of three panels (preview, share switches, mail addresses)
 * switchViewState names. Views and share settings live in static PartsSet fields that the rest of
 * the app also reads, so most methods change that global state rather than members. Twitter
 * network calls run on plain threads and return to the UI through mHandler, while twitterUploading
 * and facebookUploading drive a one-shot "Uploading..." toast.
 */
package com.velvavan.PhotoAvatarAU;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.PropertyConfiguration;

/*
 * 撮影画像の保存やtwitter, facebookへのUPを行う画面。
 * ロジックの中のクラス変数・ライブラリ変数などは出来るだけPartsSetに集約している。
 */
public class SharePhotoAct {
	
	/**
	 * Path of the captured image: it is decoded for the preview and is the source of every copy to
	 * imgSaveName.
	 */
	private String imgTmpName = null;
	/**
	 * Destination file. Saving, mailing and uploading all copy the temporary image here first, and
	 * the Twitter and Facebook uploads read the photo from this path.
	 */
	public String imgSaveName = null;
	/**
	 * The same AppMain object, typed as Activity, passed to PartsSet.updateSharePhotoSettings and
	 * Tools.mediaScan.
	 */
	private Activity thisAsSender=null;
	private boolean checkSharePhotoRequest = false;
	/**
	 * Created on the thread that builds this object, the same thread that calls setContentView.
	 * The Twitter toggle helpers post to it so that background threads change views only on that
	 * thread.
	 */
	private Handler mHandler=new Handler();
	private AppMain appMain=null;

	// 0:プレビュー表示 1:共有設定表示 2:メール設定表示
	private int switchViewState=Const.STATE_SWITCH_VIEW_NONE;
	
	/**
	 * Layout sizes in design units, where the screen width counts as 320. Margins are turned into
	 * pixels by multiplying with screenWidth/320.
	 */
	private float descwidth;
	private float descheight;
	/**
	 * Screen height expressed in 320-wide design units, set in initView.
	 */
	private float hscale;
	private float swheight0;
	/**
	 * Space for one share row: swheight0 is a quarter of the height left below the top bar, and
	 * swheight takes 4 units off it.
	 */
	private float swheight;
	private float labelwidth;
	private float togglewidth;
	
	/**
	 * Set when the user opens Twitter authorization. enableToggleTwitter switches the toggle on
	 * only while this is true, so loading a stored token at resume does not turn Twitter sharing
	 * on by itself.
	 */
	private boolean twitterSettingTouched=false;
	/**
	 * True while the mail address panel is built. buildEmailSetting sets it and going back from
	 * the setting state clears it.
	 */
	private boolean emailSettingOn=false;
	
	private float screenWidth, screenHeight;

	public int newAddressMethodSelected=0;
	/**
	 * Single slot shared with NewAddressDialog: addressTouched fills slot 0 before showing the
	 * dialog, and both dismiss listeners read the result from slot 0.
	 */
	private String[] rtnArray= new String[1];
	
	/**
	 * Written by background threads and by Facebook callbacks. somethingUploading ORs them to
	 * decide whether the upload toast is due.
	 */
	public boolean twitterUploading=false,facebookUploading=false;
	/**
	 * Keeps the toast to one showing per upload burst. It is cleared only once both uploading
	 * flags are false, or by onPause.
	 */
	private boolean uploadingDialogOn=false;

	/**
	 * True once a copy to imgSaveName has succeeded. doUpload then skips its own copy.
	 */
	private boolean sharedPhotoSaved=false;

	/**
	 * Derived from the comma-joined PartsSet.SharePhotoEmailAddresses string by
	 * checkEmailAddressNum.
	 */
	private boolean emailGotAddresses=false;
	private int registeredEmailAddressNum = 0;
	/**
	 * Parallel arrays in which index i holds the button, label and row for the i-th address.
	 * updateAddressesList rebuilds them and destroyEmailSetting empties them.
	 */
	private ImageButton[] addressImageButtonArray=null;
	private TextView[] addressTextViewArray=null;
	private RelativeLayout[] addressRLArray=null;
	
	/**
	 * Twitter client state. checkTwitter fills the configuration, request token and authURI; a
	 * successful pin exchange replaces mTwitter with an instance that holds the access token.
	 */
	private Twitter mTwitter=null;
	private RequestToken mRequestToken=null;
	private Configuration twitterConf=null;
	private OAuthAuthorization twitterAuth=null;
	private String authURI=null;
	private String pinCode=null;
    private String accessToken=null,accessTokenSecret=null;
    
	/**
	 * A contact picked in onActivityResult is held here and added on the next onResume in the
	 * setting state, once buildEmailSetting has recreated the address list that addAddress
	 * refreshes.
	 */
	private boolean addAddressRequest=false;
	private String addAddressSaved=null;
    
	/**
	 * Set only by a successful Facebook authorize callback and never stored, so each new
	 * SharePhotoAct starts unauthorized and doUpload authorizes first.
	 */
	private boolean fbAuthed=false;
	
	/**
	 * Thumbnail geometry in design units: 80 by 120, placed 62 from the top and 12 from the right
	 * edge.
	 */
	private float shrinkTM;
	private float shrinkRM;
	private float shrinkW;
	private float shrinkH;
    
	/**
	 * Captured by addressTouched because the dialog's dismiss listener runs later and needs to
	 * know which entry to replace.
	 */
	private int replaceAddressIndex;
	
	/**
	 * Building the object at once replaces the host activity's content view, because onCreate is
	 * called here rather than by the framework.
	 */
	public SharePhotoAct(AppMain p, String tmpname, String savename) {
		appMain=p;
		thisAsSender=appMain;
		imgTmpName=tmpname;
		imgSaveName=savename;
		
		shrinkTM=62;
		shrinkRM=12;
		shrinkW=80;
		shrinkH=120;
		
		onCreate();
	}

	/**
	 * Order matters: setContentView must come before onResume, since initView looks up every view
	 * by id in that layout.
	 */
	public void onCreate() {
		
		PartsSet.currIntent=Const.INTENT_SHARE_PHOTO;
		
		addAddressRequest=false;
		
		appMain.setContentView(R.layout.share_photo);

		// Raw pixel size of the default display. Every later size and margin is scaled from
		// screenWidth/320.
		Display d=appMain.getWindowManager().getDefaultDisplay();

		screenWidth=d.getWidth();
		screenHeight=d.getHeight();
		
		// Runs before onResume so that whatever it sets in PartsSet is in place when initView
		// applies SharePhotoTwitterOn and SharePhotoFacebookOn to the toggles.
		PartsSet.checkSharePhotoSettings(appMain);
		
	    onResume();
	}
	
	/**
	 * Frees what this screen built. The upload toast flag is cleared, the dynamic address views
	 * are dismantled, and PartsSet's share images are deleted and released, so the next onResume
	 * must rebuild all of it.
	 */
	@SuppressWarnings("deprecation")
	protected void onPause() {
		
		dismissUploadDialog();
		
		destroyEmailSetting();

		PartsSet.deleteSharePhotoImages();
		PartsSet.releaseSharePhotoImages();
		
		Log.e("ON PAUSE","ON PAUSE");
	}

	/**
	 * Rebuilds the views, re-enters the panel recorded in switchViewState, restarts the Twitter
	 * check, reconciles the upload toast flag, recounts addresses, and sets the upload button's
	 * enabled state, in that order.
	 */
	protected void onResume() {
		
		Log.e("SharePhotoAct","next, initView");
		// Releases PartsSet's display bitmap before initView decodes the captured image again.
		PartsSet.releaseDispBitmap();
		
		initView();
		
		initButtons();
		
		// Re-enters the share panel with the same steps the share button's ACTION_UP uses, minus
		// changing the state.
		if(switchViewState==Const.STATE_SWITCH_VIEW_SHOW) {
			//設定ＵＩ表示からResumeされたとき
			showSwitches(1);
			
			hideBottombar();
	    	shrinkCapturedImage();
	    	PartsSet.sharePhotoUploadButton.setVisibility(View.VISIBLE);
		} else if(switchViewState==Const.STATE_SWITCH_VIEW_SETTING) {
			
			//メール設定ＵＩ表示からResumeされたとき
			Log.e("ON RESUME","going to email setting");
	    	// The address panel was torn down by onPause, so it is built again here.
	    	gotoEmailSetting();
	        hideBottombar();

	        // Applied only after gotoEmailSetting has built the list, because addAddress calls
	        // updateAddressesList, which looks up views inside mailAddressesBase.
	        if(addAddressRequest) {
	        	addAddress(addAddressSaved);
	        	addAddressRequest=false;
	        }
			
	    	PartsSet.sharePhotoUploadButton.setVisibility(View.INVISIBLE);
		} else {
			//初期表示からResumeされたとき
			PartsSet.sharePhotoUploadButton.setVisibility(View.INVISIBLE);
		}

		// Starts a new thread on every resume, because fetching a request token is a network call.
		checkTwitterThread();
		
		Log.e("ON RESUME","somethingUploading : "+somethingUploading());
		Log.e("ON RESUME","uploadDialog on is "+uploadingDialogOn);
		// Shows the toast if an upload is still running from before the pause, or clears the flag
		// if everything finished while the screen was away.
		if(somethingUploading() && !uploadingDialogOn) {
			checkAndShowUploadDialog();
		} else if(!somethingUploading() && uploadingDialogOn) {
			checkAndDismissUploadDialog();
		}

		checkEmailAddressNum();
		
		toggleStatusChanged();
		
		return;
	}
	
	/**
	 * Positions every static view. Sizes go through PartsSet.getRLLParams with basescale 320, and
	 * margins are multiplied by baserat; on a 480 px wide screen baserat is 1.5, so a 25-unit
	 * margin becomes 37 px.
	 */
	private void initView() {

		float basescale=320;
		float baserat=screenWidth/basescale;

		// Reused for the three icon matrices; every entry is rewritten before each setValues call.
		float[] matval=new float[9];
		
		Tools.setBackgroundToRelativeLayoutVertLong(appMain,screenHeight,R.id.share_photo_switches_base);

		PartsSet.sharePhotoTitle=(TextView)appMain.findViewById(R.id.share_photo_title);
		
		// Top bar spans the full 320-unit width at TOPBAR_HEIHGT units high.
		RelativeLayout.LayoutParams llp0=PartsSet.getRLLParams(320,Const.TOPBAR_HEIHGT,basescale,screenWidth);
		llp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		PartsSet.sharePhotoTopBar=(RelativeLayout)appMain.findViewById(R.id.share_photo_topbar);
		PartsSet.sharePhotoTopBar.setLayoutParams(llp0);
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonTopbarBmp,R.drawable.header_bg, appMain, Const.TOPBAR_HEIHGT*baserat ,R.id.share_photo_topbar);

		PartsSet.sharePhotoBackButton=(Button)appMain.findViewById(R.id.share_photo_backbutton);
		RelativeLayout.LayoutParams llp1=PartsSet.getRLLParams(Const.BACK_BTN_WIDTH,Const.BACK_BTN_HEIGHT,basescale,screenWidth);
		llp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llp1.addRule(RelativeLayout.CENTER_VERTICAL);
		llp1.leftMargin=(int)(Const.BACK_BTN_LEFT_MARGIN*baserat);
		PartsSet.sharePhotoBackButton.setLayoutParams(llp1);
		PartsSet.sharePhotoBackButton.setBackgroundResource(R.drawable.bt_back);
		
		// Upload button on the right of the top bar. onResume decides whether it is visible.
		PartsSet.sharePhotoUploadButton=(Button)appMain.findViewById(R.id.share_photo_uploadbutton);
		PartsSet.sharePhotoUploadButton.setBackgroundResource(R.drawable.bt_submit_bg);
		RelativeLayout.LayoutParams llp20=PartsSet.getRLLParams(64,32.0f,basescale,screenWidth);
		llp20.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llp20.addRule(RelativeLayout.CENTER_VERTICAL);
		llp20.rightMargin=(int)(5.0f*baserat);
		PartsSet.sharePhotoUploadButton.setLayoutParams(llp20);
		
		RelativeLayout.LayoutParams llp2=PartsSet.getRLLParams(80,40.0f,basescale,screenWidth);
		llp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llp2.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams llp21=PartsSet.getRLLParams(80,46.0f,basescale,screenWidth);
		llp21.addRule(RelativeLayout.CENTER_VERTICAL);
		llp21.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llp21.leftMargin=(int)(25.0f*baserat);
		// Save button: 80 by 46 units, 25 units in from the left edge of the bottom bar.
		PartsSet.sharePhotoSaveButton=(ImageButton)appMain.findViewById(R.id.share_photo_savebutton);
		PartsSet.sharePhotoSaveButton.setBackgroundResource(R.drawable.bt);
		setSaveButtonPadding();
		PartsSet.sharePhotoSaveButton.setImageResource(R.drawable.icon_save);
		Bitmap abmp=BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_save);
		float bmph = abmp.getHeight();
		// Icon scale so the icon's height is 0.6 of the button's height. For example, a button 69
		// px high and an icon bitmap 60 px high give icrat = 0.6*69/60 = 0.69, with offsets of
		// 5.5% of the width and 3% of the height.
		float icrat=0.6f*llp21.height/bmph;  
		float icoffx=0.055f*llp21.width;
		float icoffy=0.030f*llp21.height;
		// Row-major 3x3 affine matrix with entries scaleX, skewX, transX, skewY, scaleY, transY
		// and the perspective row 0, 0, 1: a uniform scale plus a translation.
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
		PartsSet.sharePhotoSaveButton.setImageMatrix(matsave);
		PartsSet.sharePhotoSaveButton.setLayoutParams(llp21);
		PartsSet.sharePhotoSaveText=(TextView)appMain.findViewById(R.id.share_photo_save_text);
		// A non-clickable label lets touches fall through to the button beneath it.
		PartsSet.sharePhotoSaveText.setClickable(false);
		RelativeLayout.LayoutParams llp23=PartsSet.getRLLParams(60.0f,30.0f,basescale,screenWidth);
		llp23.addRule(RelativeLayout.CENTER_VERTICAL);
		llp23.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Label placed 21 units right of the button's left edge so it clears the icon.
		llp23.leftMargin=llp21.leftMargin+(int)(21.0f*baserat);
		PartsSet.sharePhotoSaveText.setLayoutParams(llp23);
		PartsSet.sharePhotoSaveText.setGravity(Gravity.CENTER);
		
		PartsSet.sharePhotoMailButton=(ImageButton)appMain.findViewById(R.id.share_photo_mailbutton);
		RelativeLayout.LayoutParams llp27=PartsSet.getRLLParams(80,46.0f,basescale,screenWidth);
		llp27.addRule(RelativeLayout.CENTER_VERTICAL);
		llp27.addRule(RelativeLayout.CENTER_HORIZONTAL);

		PartsSet.sharePhotoMailButton.setBackgroundResource(R.drawable.bt);
		setMailButtonPadding();
		PartsSet.sharePhotoMailButton.setImageResource(R.drawable.icon_mail);
		abmp=BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_mail);
		bmph = abmp.getHeight();
		// The mail icon fills 0.34 of the button height, with a larger top offset of 15.7% of the
		// height.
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
		PartsSet.sharePhotoMailButton.setImageMatrix(matmail);
		PartsSet.sharePhotoMailButton.setLayoutParams(llp27);
		PartsSet.sharePhotoMailText=(TextView)appMain.findViewById(R.id.share_photo_mail_text);
		PartsSet.sharePhotoMailText.setClickable(false);
		RelativeLayout.LayoutParams llp28=PartsSet.getRLLParams(60.0f,30.0f,basescale,screenWidth);
		llp28.addRule(RelativeLayout.CENTER_VERTICAL);
		llp28.addRule(RelativeLayout.CENTER_HORIZONTAL);
		PartsSet.sharePhotoMailText.setLayoutParams(llp28);
		// Left padding of 22.3 units moves the centred mail label right, past the icon.
		PartsSet.sharePhotoMailText.setPadding((int)(22.3f*baserat), 0, 0, 0);
		PartsSet.sharePhotoMailText.setGravity(Gravity.CENTER);
		
		// Bottom bar is 56.5 units high. hideBottombar reuses these params with a negative bottom
		// margin.
		RelativeLayout.LayoutParams llp3=PartsSet.getRLLParams(320,56.5f,basescale,screenWidth);
		llp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		PartsSet.sharePhotoBtmBar=(RelativeLayout)appMain.findViewById(R.id.share_photo_btmbar);
		PartsSet.sharePhotoBtmBar.setLayoutParams(llp3);
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonBtmbarBmp,R.drawable.bar_bottom_s, appMain, Const.BTMBAR_HEIGHT*baserat ,R.id.share_photo_btmbar);

		PartsSet.sharePhotoShareButton=(ImageButton)appMain.findViewById(R.id.share_photo_sharebutton);
		PartsSet.sharePhotoShareButton.setBackgroundResource(R.drawable.bt);
		setShareButtonPadding();
		PartsSet.sharePhotoShareButton.setImageResource(R.drawable.icon_share);
		RelativeLayout.LayoutParams llp4=PartsSet.getRLLParams(80,46.0f,basescale,screenWidth);
		llp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llp4.addRule(RelativeLayout.CENTER_VERTICAL);
		llp4.rightMargin=(int)(25.0f*baserat);
		PartsSet.sharePhotoShareButton.setLayoutParams(llp4);
		abmp=BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_share);
		bmph = abmp.getHeight();
		// The share icon fills half the button height.
		icrat=0.5f*llp4.height/bmph;  
		icoffx=0.010f*llp4.width;
		icoffy=0.078f*llp4.height;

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
		PartsSet.sharePhotoShareButton.setImageMatrix(matshare);
		PartsSet.sharePhotoShareText=(TextView)appMain.findViewById(R.id.share_photo_share_text);
		PartsSet.sharePhotoShareText.setClickable(false);
		RelativeLayout.LayoutParams llp41=PartsSet.getRLLParams(60.0f,30.0f,basescale,screenWidth);
		llp41.addRule(RelativeLayout.CENTER_VERTICAL);
		llp41.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Share label right margin is 3 units smaller than the button's, shifting it slightly
		// right of the button's own alignment.
		llp41.rightMargin=llp4.rightMargin+(int)(-3.0f*baserat);
		PartsSet.sharePhotoShareText.setLayoutParams(llp41);
		PartsSet.sharePhotoShareText.setGravity(Gravity.CENTER);
		
		// Running top offset, in design units, used to stack the message background and then the
		// Twitter and Facebook rows.
		float offh=0;
		
		Bitmap bmp=PartsSet.getCachedBitmapWithFile(imgTmpName,Const.IMG_CAPTURED_IMAGE,true);
		PartsSet.sharePhotoImage=(ImageView)appMain.findViewById(R.id.share_photo_img);
		PartsSet.sharePhotoImage.setImageBitmap(bmp);
		// Every rebuild starts with the full-size preview; onResume shrinks it again when the
		// share panel is showing.
		setCapturedImagePositionSize(Const.MODE_CAPTURED_IMAGE_EXPAND);

		// For example, a 480 by 800 screen gives hscale = 320*800/480 = 533.3.
		hscale=320*screenHeight/screenWidth;
		
		descwidth=214;
		descheight=150;

		// Continuing that example: swheight0 = (533.3-48)/4 = 121.3 and swheight = 117.3 units.
		swheight0=(hscale-2-2-44)/4.0f;
		swheight=swheight0-4;
		
		labelwidth=120;
		togglewidth=80;
		
		// Parks the share panel one screen width to the left, off screen, until share is pressed.
		// It also assigns PartsSet.sharePhotoSwitchesBase, which the row lookups below depend on.
		setSwitchBaseXPosition(-1.0f);

		float msgbgw=310.0f;
		PartsSet.sharePhotoMessageBack=(ImageView)appMain.findViewById(R.id.share_photo_msg_bg);
		PartsSet.sharePhotoMessageBack.setImageResource(R.drawable.bg_message);
		// The background is 310 units wide and 12 units taller than the description field. Its
		// left margin (320-310)*0.5 = 5 units centres it.
		RelativeLayout.LayoutParams lpmb=PartsSet.getRLLParams(msgbgw, descheight+12.0f,basescale,screenWidth);
		lpmb.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpmb.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpmb.leftMargin=(int)((320.0f-msgbgw)*0.5f*baserat);
		lpmb.topMargin=(int)(11.0f*baserat);
		PartsSet.sharePhotoMessageBack.setLayoutParams(lpmb);
		
		PartsSet.sharePhotoDescription=(EditText)appMain.findViewById(R.id.share_photo_switches_description);
		RelativeLayout.LayoutParams llp11=PartsSet.getRLLParams(descwidth,descheight,basescale,screenWidth);
		llp11.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llp11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llp11.leftMargin=(int)(14*baserat);
		llp11.topMargin=(int)(20*baserat);
		PartsSet.sharePhotoDescription.setLayoutParams(llp11);
		// Hides the soft keyboard whenever the description loses focus.
		PartsSet.sharePhotoDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager inputMethodManager =(InputMethodManager)appMain.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (!hasFocus ) { 
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);  
				}    
			}}
		);
		// The default text is set on every initView, so text typed before a pause is replaced on
		// resume.
		PartsSet.sharePhotoDescription.setText(appMain.getResources().getString(R.string.share_default_desc));
		
		offh+=descheight+12.0f;
		
		float sh,spch;
		// Row height is capped at 46 units and any surplus is split as equal spacing. With
		// swheight 117.3, sh = 46 and spch = 35.7; the Twitter row top is then 162+71.3 = 233.3
		// units and the Facebook row top is 279.3 units.
		if(swheight>46.0f) {
			sh=46.0f;
			spch=(swheight-sh)/2.0f;
		} else {
			sh=swheight;
			spch=0;
		}

		offh+=spch+spch;
		
		// Both rows come from the same child layout, so the bg, title, toggle and setting ids are
		// looked up inside each row's container.
		PartsSet.sharePhotoMethodTwitter=(RelativeLayout)PartsSet.sharePhotoSwitchesBase.findViewById(R.id.share_photo_method_twitter);
		PartsSet.sharePhotoMethodTwitterBg=(ImageView)PartsSet.sharePhotoMethodTwitter.findViewById(R.id.bg);
		PartsSet.sharePhotoLabelTwitter=(TextView)PartsSet.sharePhotoMethodTwitter.findViewById(R.id.title);
		PartsSet.sharePhotoToggleTwitter=(ToggleButton)PartsSet.sharePhotoMethodTwitter.findViewById(R.id.toggle);
		PartsSet.sharePhotoSettingTwitter=(Button)PartsSet.sharePhotoMethodTwitter.findViewById(R.id.setting);

		PartsSet.sharePhotoToggleTwitter.setBackgroundResource(R.drawable.toggle);
		PartsSet.sharePhotoMethodTwitterBg.setImageResource(R.drawable.bt_address_base);
		PartsSet.sharePhotoLabelTwitter.setText("Twitter");
		PartsSet.sharePhotoSettingTwitter.setBackgroundResource(R.drawable.ic_btn_search_go);
		RelativeLayout.LayoutParams llp130=PartsSet.getRLLParams(310,sh,basescale,screenWidth);
		llp130.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llp130.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llp130.topMargin=(int)(offh*baserat);
		PartsSet.sharePhotoMethodTwitter.setLayoutParams(llp130);
		// Toggle is 80 units wide and 80% of the row height. A 48-unit right margin leaves room
		// for the setting button at the row's edge.
		RelativeLayout.LayoutParams llp131=PartsSet.getRLLParams(togglewidth,0.8f*sh,basescale,screenWidth);
		llp131.addRule(RelativeLayout.CENTER_VERTICAL);
		llp131.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llp131.rightMargin=(int)(48*baserat);
		PartsSet.sharePhotoToggleTwitter.setLayoutParams(llp131);
		
		offh+=sh;
		
		PartsSet.sharePhotoMethodFacebook=(RelativeLayout)PartsSet.sharePhotoSwitchesBase.findViewById(R.id.share_photo_method_facebook);
		PartsSet.sharePhotoMethodFacebookBg=(ImageView)PartsSet.sharePhotoMethodFacebook.findViewById(R.id.bg);
		PartsSet.sharePhotoLabelFacebook=(TextView)PartsSet.sharePhotoMethodFacebook.findViewById(R.id.title);
		PartsSet.sharePhotoToggleFacebook=(ToggleButton)PartsSet.sharePhotoMethodFacebook.findViewById(R.id.toggle);
		PartsSet.sharePhotoSettingFacebook=(Button)PartsSet.sharePhotoMethodFacebook.findViewById(R.id.setting);

		PartsSet.sharePhotoToggleFacebook.setBackgroundResource(R.drawable.toggle);
		PartsSet.sharePhotoMethodFacebookBg.setImageResource(R.drawable.bt_address_base);
		PartsSet.sharePhotoLabelFacebook.setText("Facebook");
		PartsSet.sharePhotoSettingFacebook.setBackgroundResource(R.drawable.ic_btn_search_go);
		RelativeLayout.LayoutParams llp140=PartsSet.getRLLParams(310,sh,basescale,screenWidth);
		llp140.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llp140.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llp140.topMargin=(int)(offh*baserat);
		PartsSet.sharePhotoMethodFacebook.setLayoutParams(llp140);
		RelativeLayout.LayoutParams llp141=PartsSet.getRLLParams(togglewidth,0.8f*sh,basescale,screenWidth);
		llp141.addRule(RelativeLayout.CENTER_VERTICAL);
		llp141.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llp141.rightMargin=(int)(48*baserat);
		PartsSet.sharePhotoToggleFacebook.setLayoutParams(llp141);
		
		offh+=sh;
		
		// On the first pass no checked-change listener is attached yet, so restoring the saved
		// states does not call toggleTwitterPressed or toggleFacebookPressed.
		PartsSet.sharePhotoToggleTwitter.setChecked(PartsSet.SharePhotoTwitterOn);
		PartsSet.sharePhotoToggleFacebook.setChecked(PartsSet.SharePhotoFacebookOn);

		Tools.showMemInfo();
		
		RelativeLayout thiv=(RelativeLayout)(appMain.findViewById(R.id.share_photo));
		// Touching the background hides the keyboard only while the share panel is shown.
		// Returning false leaves the event for other handlers.
		thiv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v,MotionEvent me) {
				if(switchViewState==Const.STATE_SWITCH_VIEW_SHOW) {
					hideSoftKeyboard();
				}
				return false;
			}
		});
		
		return;
	}
	
	/**
	 * Changing a View's background can reset its padding from the new drawable, so every
	 * background swap in initButtons is followed by one of these padding helpers.
	 */
	private void setShareButtonPadding() {
		float basescale=320,baserat=screenWidth/basescale;
		int left=(int)(10.0f*baserat);
		int top=(int)(10.0f*baserat);
		int right=0,bottom=0;
		PartsSet.sharePhotoShareButton.setPadding(left,top,right,bottom);
	}
	
	private void setSaveButtonPadding() {
		float basescale=320,baserat=screenWidth/basescale;
		int left=(int)(8.0f*baserat);
		int top=(int)(8.0f*baserat);
		int right=0,bottom=0;
		PartsSet.sharePhotoSaveButton.setPadding(left,top,right,bottom);
	}
	
	private void setMailButtonPadding() {
		float basescale=320,baserat=screenWidth/basescale;
		int left=(int)(8.0f*baserat);
		int top=(int)(8.0f*baserat);
		int right=0,bottom=0;
		PartsSet.sharePhotoMailButton.setPadding(left,top,right,bottom);
	}
	
	private void hideSoftKeyboard() {
		InputMethodManager imm =(InputMethodManager)appMain.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(PartsSet.sharePhotoDescription.getWindowToken(), 0);
	}
	
	/**
	 * dx is in screen widths: 0 puts the panel on screen and -1 puts it one width to the left.
	 * Height and top margin leave out the 44-unit top bar; for example, at 480 px wide the top
	 * margin is 66 px.
	 */
	private void setSwitchBaseXPosition(float dx) {
	
		PartsSet.sharePhotoSwitchesBase=(RelativeLayout)appMain.findViewById(R.id.share_photo_switches_base);

		RelativeLayout.LayoutParams llp10 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);

		llp10.width = (int)(screenWidth);
		llp10.height = (int)screenHeight - (int)(screenWidth*44.0/320.0); 
		
		llp10.topMargin = (int)(screenWidth*44.0/320.0);
		llp10.leftMargin = (int)(screenWidth*dx);

		PartsSet.sharePhotoSwitchesBase.setLayoutParams(llp10); 
		
	}
	
	/**
	 * The final layout position is set first, then the panel animates from one of its own widths
	 * to the left into place. fillAfter stays false because the layout is already final.
	 */
	private void showSwitches(int mode) {
		
		setSwitchBaseXPosition(0.0f);

		TranslateAnimation tran=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		tran.setDuration(300);
		tran.setFillAfter(false);
		PartsSet.sharePhotoSwitchesBase.startAnimation(tran);
		
		PartsSet.sharePhotoTitle.setText(appMain.getResources().getString(R.string.share));
		return;
	}
	
	/**
	 * A negative bottom margin of 57 units drops the bar just below the screen. The animation
	 * starts one bar height higher, in its old visible spot, so the bar slides down out of view.
	 */
	private void hideBottombar() {
		
		float basescale=320;
		float baserat=screenWidth/basescale;
		
		RelativeLayout.LayoutParams llp3=PartsSet.getRLLParams(320,56.5f,basescale,screenWidth);
		llp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		llp3.bottomMargin=-(int)(57.0f*baserat);
		PartsSet.sharePhotoBtmBar.setLayoutParams(llp3);

		TranslateAnimation tran2=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		tran2.setDuration(300);
		tran2.setFillAfter(false);
		PartsSet.sharePhotoBtmBar.startAnimation(tran2);
	}

	/**
	 * Moves the panel off screen to the left. The title shows "share" when the state is already
	 * SETTING (gotoEmailSetting sets it before calling) and "preview" otherwise. Mode 1 animates
	 * the panel out and slides the bottom bar back up; other modes move the panel with no
	 * animation and leave the bar hidden.
	 */
	private void hideSwitches(int mode) {
		
		float basescale=320,baserat=screenWidth/basescale;
		
		setSwitchBaseXPosition(-1.0f);

		TranslateAnimation tran=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		tran.setDuration(300);
		tran.setFillAfter(false);

		if(switchViewState==Const.STATE_SWITCH_VIEW_SETTING) {
			PartsSet.sharePhotoTitle.setText(appMain.getResources().getString(R.string.share));
		} else {
			PartsSet.sharePhotoTitle.setText(appMain.getResources().getString(R.string.preview));
		}

		// The panel animation starts one width right of its new off-screen spot, which is its
		// visible position, so it slides left.
		if(mode==1) {
			
			PartsSet.sharePhotoSwitchesBase.startAnimation(tran);
			
			RelativeLayout.LayoutParams llp3=PartsSet.getRLLParams(320,56.5f,basescale,screenWidth);
			llp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			llp3.bottomMargin=(int)(0.0f*baserat);
			PartsSet.sharePhotoBtmBar.setLayoutParams(llp3);

			TranslateAnimation tran2=new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			tran2.setDuration(300);
			tran2.setFillAfter(false);
			
			PartsSet.sharePhotoBtmBar.startAnimation(tran2);
			
		}
		
		return;
	}
	
	/**
	 * The thumbnail layout is applied first, then the animation starts at four times scale (80*4 =
	 * 320 units, the full width) and offset up and left so it visibly shrinks into the corner. On
	 * a 480 px screen the start offsets are -(320-80-12)*1.5 = -342 px and -(62-20)*1.5 = -63 px.
	 */
	private void shrinkCapturedImage() {
		
		setCapturedImagePositionSize(Const.MODE_CAPTURED_IMAGE_SHRINK);
		
	    AnimationSet set = new AnimationSet(true);

	    ScaleAnimation sc=new ScaleAnimation(4.0f,1.0f,4.0f,1.0f);
		TranslateAnimation tran=new TranslateAnimation(
				Animation.ABSOLUTE, 0-(320-shrinkW-shrinkRM)/320.0f*screenWidth, Animation.ABSOLUTE, 0.0f, 
				Animation.ABSOLUTE, 0-(shrinkTM-20)/320.0f*screenWidth, Animation.ABSOLUTE, 0.0f);

		set.addAnimation(sc);
	    set.addAnimation(tran);
	    
	    set.setDuration(300);
	    set.setFillAfter(false);
	    
	    PartsSet.sharePhotoImage.startAnimation(set);
	    
		return;
	}

	/**
	 * Reverse of the shrink: the full-size layout starts at a quarter scale, shifted 228 units
	 * right and 56 units down, and grows into place.
	 */
	private void expandCapturedImage() {
		
		setCapturedImagePositionSize(Const.MODE_CAPTURED_IMAGE_EXPAND);
		
	    AnimationSet set = new AnimationSet(true);

	    ScaleAnimation sc=new ScaleAnimation(0.25f,1.0f,0.25f,1.0f);
		TranslateAnimation tran=new TranslateAnimation(
				Animation.ABSOLUTE, (320-shrinkW-shrinkRM)/320.0f*screenWidth, Animation.ABSOLUTE, 0.0f, 
				Animation.ABSOLUTE, (shrinkTM-6)/320.0f*screenWidth, Animation.ABSOLUTE, 0.0f);

		set.addAnimation(sc);
	    set.addAnimation(tran);
	    
	    set.setDuration(300);
	    set.setFillAfter(false);
	    
	    PartsSet.sharePhotoImage.startAnimation(set);
	    
		return;
	}
	
	/**
	 * Places the image one screen width to the right, off screen, while the address panel is
	 * shown.
	 */
	private void putoutCapturedImage() {
		
		setCapturedImagePositionSize(Const.MODE_CAPTURED_IMAGE_OUT);
		
		return;
	}
	
	/**
	 * EXPAND shows the image full width and full height, centred. SHRINK makes it the 80 by 120
	 * thumbnail at the top right. Any other mode puts it one screen width to the right.
	 */
	private void setCapturedImagePositionSize(int mode) {
		
		if(Const.MODE_CAPTURED_IMAGE_EXPAND==mode) {
			RelativeLayout.LayoutParams llp5=PartsSet.getRLLParams(320,320.0f*screenHeight/screenWidth,320,screenWidth);
			llp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
			llp5.addRule(RelativeLayout.CENTER_VERTICAL);
			PartsSet.sharePhotoImage.setLayoutParams(llp5);
		} else if(mode==Const.MODE_CAPTURED_IMAGE_SHRINK) {
			RelativeLayout.LayoutParams llp5=PartsSet.getRLLParams(shrinkW,shrinkH,320,screenWidth);
			llp5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			llp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			llp5.topMargin=(int)(shrinkTM/320.0*screenWidth);
			llp5.rightMargin=(int)(shrinkRM/320.0*screenWidth);
			PartsSet.sharePhotoImage.setLayoutParams(llp5);
		} else {
			RelativeLayout.LayoutParams llp5=PartsSet.getRLLParams(320,320.0f*screenHeight/screenWidth,320,screenWidth);
			llp5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			llp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			llp5.leftMargin=(int)(screenWidth);
			PartsSet.sharePhotoImage.setLayoutParams(llp5);
		}
		
		return;
	}
	
	/**
	 * Listeners are attached to views found by initView. Each touch listener returns false, so the
	 * buttons still receive their normal press handling, and the action runs on ACTION_UP.
	 */
	private void initButtons() {

	    PartsSet.sharePhotoShareButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
           
                int action = me.getAction();
            	if (action == MotionEvent.ACTION_DOWN) {
            		PartsSet.sharePhotoShareButton.setBackgroundResource(R.drawable.bt_red_on);
            		setShareButtonPadding();
                } else if (MotionEvent.ACTION_CANCEL ==action) {
                	PartsSet.sharePhotoShareButton.setBackgroundResource(R.drawable.bt);
                	setShareButtonPadding();
                } else if (MotionEvent.ACTION_UP ==action) {
                	PartsSet.sharePhotoShareButton.setBackgroundResource(R.drawable.bt);
                	setShareButtonPadding();
					// The state changes before the panel appears; backButtonPressed and
					// hideSwitches read it later.
					switchViewState=Const.STATE_SWITCH_VIEW_SHOW;
					showSwitches(1);
					
					hideBottombar();
			    	shrinkCapturedImage();

			    	PartsSet.sharePhotoUploadButton.setVisibility(View.VISIBLE);
                } 
                
            	return false;
            }
		});
	    
	    PartsSet.sharePhotoSaveButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
                int action = me.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
            		PartsSet.sharePhotoSaveButton.setBackgroundResource(R.drawable.bt_red_on);
            		setSaveButtonPadding();
                } else if (MotionEvent.ACTION_CANCEL ==action) {
                	PartsSet.sharePhotoSaveButton.setBackgroundResource(R.drawable.bt);
                	setSaveButtonPadding();
                } else if (MotionEvent.ACTION_UP ==action) {
                	PartsSet.sharePhotoSaveButton.setBackgroundResource(R.drawable.bt);
                	setSaveButtonPadding();
    				saveSharedPhoto();
                }
                return false;
            }
		});
	    
	    PartsSet.sharePhotoMailButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
            	ImageButton ib = (ImageButton)v;
                int action = me.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                	ib.setBackgroundResource(R.drawable.bt_red_on);
            		setMailButtonPadding();
                } else if (MotionEvent.ACTION_CANCEL ==action) {
                	ib.setBackgroundResource(R.drawable.bt);
                	setMailButtonPadding();
                } else if (MotionEvent.ACTION_UP==action) {
                	ib.setBackgroundResource(R.drawable.bt);
                	setMailButtonPadding();
                    sendMail();
                }
                return false;
            }
		});
	    
	    PartsSet.sharePhotoUploadButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
                int action = me.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
            		// The pressed dim colour matches the disabled colour from
            		// setEnableUploadButton. A view's touch listener is only invoked while the
            		// view is enabled, so a disabled upload button never reaches doUpload.
            		PartsSet.sharePhotoUploadButton.setTextColor(0x80ffffff);
            		
                } else if (MotionEvent.ACTION_CANCEL ==action) {
                	PartsSet.sharePhotoUploadButton.setTextColor(0xffffffff);
                } else if (MotionEvent.ACTION_UP ==action) {
                	PartsSet.sharePhotoUploadButton.setTextColor(0xffffffff);
                	doUpload();
                }
                return false;
            }
		});
	    
	    PartsSet.sharePhotoBackButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
                int action = me.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
            		PartsSet.sharePhotoBackButton.setTextColor(0x80ffffff);
            		
                } else if (MotionEvent.ACTION_CANCEL ==action) {
                	PartsSet.sharePhotoBackButton.setTextColor(0xffffffff);
                } else if (MotionEvent.ACTION_UP ==action) {
                	PartsSet.sharePhotoBackButton.setTextColor(0xffffffff);
					backButtonPressed();
                }
                return false;
            }
		} );

	    // Every change of the toggle writes the setting and recomputes whether upload is allowed.
	    PartsSet.sharePhotoToggleTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				toggleTwitterPressed(isChecked);
			}
	    });
	    
	    // 未認証の間はトグル操作を消費し、認証画面へ移る
	    PartsSet.sharePhotoToggleTwitter.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
            	// Returning true for every event, DOWN included, keeps the ToggleButton from ever
            	// seeing the tap, so neither its checked state nor the stored setting changes
            	// before authorization.
            	if(PartsSet.SharePhotoTwitterValid) return false;
                int action = me.getAction();
                if (MotionEvent.ACTION_UP ==action) {
                	gotoTwitterSetting();
                }
                return true;
            }
		});
	    
	    PartsSet.sharePhotoToggleFacebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				toggleFacebookPressed(isChecked);
			}
	    });
	    
	    PartsSet.sharePhotoToggleFacebook.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
            	// Same gate for Facebook: taps pass through only after SharePhotoFacebookValid is
            	// set by a successful authorization.
            	if(PartsSet.SharePhotoFacebookValid) return false;
                int action = me.getAction();
                if (MotionEvent.ACTION_UP ==action) {
                	gotoFacebookSetting();
                }
                return true;
            }
		});
	    
	    // The DOWN and CANCEL branches do nothing; only ACTION_UP opens the authorization flow.
	    PartsSet.sharePhotoSettingTwitter.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
                int action = me.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                } else if (MotionEvent.ACTION_CANCEL ==action) {
                } else if (MotionEvent.ACTION_UP ==action) {
                	gotoTwitterSetting();
                }
                return false;
            }
		});

	    PartsSet.sharePhotoSettingFacebook.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
                int action = me.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                } else if (MotionEvent.ACTION_CANCEL ==action) {
                } else if (MotionEvent.ACTION_UP ==action) {
                	gotoFacebookSetting();
                }
                return false;
            }
		});

	    return;
	}
	
	/**
	 * Mails the description plus a fixed link, with the photo attached. If imgSaveName does not
	 * exist yet, the temporary image is copied there first; if that copy throws, the mail is not
	 * started.
	 */
	private void sendMail() {
		
	    SpannableStringBuilder sb = (SpannableStringBuilder)PartsSet.sharePhotoDescription.getText();
	    String descstr = sb.toString();
		descstr+=" "+"http://share.example/app";
    	// Set before the external mail activity starts. onActivityResult resets it to
    	// INTENT_SHARE_PHOTO.
    	PartsSet.nextIntent=Const.INTENT_SEND_EMAIL;

    	Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "AlienAvatar"); 
        mailIntent.putExtra(Intent.EXTRA_TEXT, descstr);
        
		File f = new File(imgSaveName);
		if(!f.exists()) {
		
			try {
				Tools.copyFile(new File(imgTmpName),new File(imgSaveName));
				sharedPhotoSaved=true;
			} catch(Exception e) {
				e.printStackTrace();
				return;
			}
		}
		
        // The attachment is a file: URI pointing at imgSaveName, sent as EXTRA_STREAM with an
        // image MIME type.
        Uri attachments = Uri.parse("file://"+imgSaveName);

        mailIntent.putExtra(Intent.EXTRA_STREAM, attachments);
        mailIntent.setType("image/*");
        
        appMain.startActivityForResult(mailIntent, Const.REQUEST_SEND_EMAIL);
        
		return;
	}
	
	/**
	 * Stores the toggle in PartsSet and persists it, then re-evaluates the upload button.
	 */
	private void toggleTwitterPressed(boolean isChecked) {
		PartsSet.SharePhotoTwitterOn=isChecked;
		PartsSet.updateSharePhotoSettings(thisAsSender);
		
		toggleStatusChanged();
		return;
	}
	
	private void toggleFacebookPressed(boolean isChecked) {
		PartsSet.SharePhotoFacebookOn=isChecked;
		PartsSet.updateSharePhotoSettings(thisAsSender);
		
		toggleStatusChanged();
		return;
	}
	
	/**
	 * The upload button is enabled when any of email, Twitter or Facebook is on. For example,
	 * email off, Twitter on and Facebook off gives enabled.
	 */
	private void toggleStatusChanged() {
		if((!PartsSet.SharePhotoEmailOn) && (!PartsSet.SharePhotoTwitterOn) && (!PartsSet.SharePhotoFacebookOn)){
			setEnableUploadButton(false);
		} else {
			setEnableUploadButton(true);
		}
		return;
	}
	
	/**
	 * Disabled is shown as half-transparent white text, 0x80 alpha.
	 */
	private void setEnableUploadButton(boolean en) {
		PartsSet.sharePhotoUploadButton.setEnabled(en);
		if(en) {
			PartsSet.sharePhotoUploadButton.setTextColor(0xffffffff);
		} else {
        	PartsSet.sharePhotoUploadButton.setTextColor(0x80ffffff);
		}
		return;
	}
	
	/**
	 * The state must become SETTING before hideSwitches(0), so that the title reads "share". The
	 * address panel is then built and the photo moved off screen.
	 */
	private void gotoEmailSetting() {
		
		switchViewState=Const.STATE_SWITCH_VIEW_SETTING;
		
		hideSwitches(0);
		
		buildEmailSetting();
		
		putoutCapturedImage();
		
		PartsSet.sharePhotoUploadButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Each press goes back one level. From the preview (NONE), the host switches screens. From
	 * SHOW, it returns to the full preview. From SETTING, it returns to the share panel with the
	 * thumbnail and upload button.
	 */
	private void backButtonPressed() {
		
		if(switchViewState==Const.STATE_SWITCH_VIEW_NONE) {
			Log.e("BackButton", "state NONE");
			appMain.swtSharePhotoToDisp();
			
		} else if(Const.STATE_SWITCH_VIEW_SHOW==switchViewState) {
			Log.e("BackButton", "state SHOW");
			switchViewState=Const.STATE_SWITCH_VIEW_NONE;
			
			hideSwitches(1);
			
	    	expandCapturedImage();
	    	PartsSet.sharePhotoUploadButton.setVisibility(View.INVISIBLE);
			
		} else if(Const.STATE_SWITCH_VIEW_SETTING==switchViewState) {
			Log.e("BackButton", "state SETTING");

			switchViewState=Const.STATE_SWITCH_VIEW_SHOW;
			
			showSwitches(0);
			hideEmailSetting();

	    	shrinkCapturedImage();
			
			emailSettingOn=false;

	    	PartsSet.sharePhotoUploadButton.setVisibility(View.VISIBLE);
	        
			toggleStatusChanged();
		}
	}

	/**
	 * The result arrives in onActivityResult under REQUEST_PICK_CONTACT and is added on the next
	 * resume.
	 */
	public void selectFromContacts() {
		Intent intent=new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
		appMain.startActivityForResult(intent, Const.REQUEST_PICK_CONTACT);
		return;
	}
	
	/**
	 * NewAddressDialog returns its text through rtnArray[0]. On dismiss, a non-blank value is
	 * added; addAddress skips it if it is already in the list.
	 */
	public void inputNewAddressYourself() {
        NewAddressDialog nadlg = new NewAddressDialog(appMain,rtnArray);
        nadlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				String add_address=rtnArray[0];
				if(add_address!=null && !add_address.equalsIgnoreCase("")) {
					addAddress(add_address);
				}
			}
        	
        });
        
        nadlg.show();
	}
	
	public boolean somethingUploading() {
		return twitterUploading || facebookUploading;
	}

	/**
	 * Shows the toast once per burst; later calls do nothing until the flag is cleared.
	 */
	private void checkAndShowUploadDialog() {
		if(somethingUploading() && (!uploadingDialogOn)) {
			uploadingDialogOn=true;
			appMain.showToast("Uploading...");
		}
	}

	/**
	 * Called from upload threads and callbacks. It clears the flag only after both Twitter and
	 * Facebook have finished.
	 */
	private void checkAndDismissUploadDialog() {
		if(!somethingUploading()) uploadingDialogOn=false;
	}

	/**
	 * Clears the flag whatever the upload state; used by onPause.
	 */
	private void dismissUploadDialog() {
		uploadingDialogOn=false;
	}

	/**
	 * Copies the temporary image to imgSaveName, runs a media scan, and shows the saved alert. If
	 * any step throws, it returns after logging and shows no alert.
	 */
	private void saveSharedPhoto() {
		
		try {
			Tools.copyFile(new File(imgTmpName),new File(imgSaveName));
			Tools.mediaScan(thisAsSender);
			sharedPhotoSaved=true;
		} catch(Exception e) {
			e.printStackTrace();
			return;
		}
		
		Log.e("SHARE PHOTO","photo saved to "+imgSaveName);
		appMain.showDialog(Const.ALERT_PHOTO_SAVED);

	}
	
	
	/**
	 * Twitter is handled first, then Facebook. The local photosaved tracks whether imgSaveName
	 * holds a copy, so the image is copied at most once per call, and the result is kept in
	 * sharedPhotoSaved for later calls. descstr here is only used for Facebook; Twitter builds its
	 * own text.
	 */
	private void doUpload() {
		
		boolean photosaved=sharedPhotoSaved;
		
	    SpannableStringBuilder sb = (SpannableStringBuilder)PartsSet.sharePhotoDescription.getText();
	    String descstr = sb.toString();
		descstr+=" "+"http://share.example/app";
		
		Log.e("onupload","email done");

		if(PartsSet.SharePhotoTwitterOn) {
			
			// The flag is set on the UI thread before the thread starts, so the toast appears at
			// once and onResume sees the upload in progress.
			twitterUploading=true;
			checkAndShowUploadDialog();
			
			Log.e("TWITTER","twitter upload begin");

			// The copy is made before the worker starts, because doUploadTwitter attaches the file
			// at imgSaveName.
			if(!photosaved) {
				try {
					Tools.copyFile(new File(imgTmpName),new File(imgSaveName));
					photosaved=true;
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			new Thread(new Runnable() {
				public void run() {
					doUploadTwitter();
				}
			}).start();
			
			Log.e("TWITTER","twitter upload done");
		}
		
		if(PartsSet.SharePhotoFacebookOn) {

			if(!photosaved) {
				try {
					Tools.copyFile(new File(imgTmpName),new File(imgSaveName));
					photosaved=true;
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			// Once authorized, the upload starts at once. Otherwise authorization runs first and
			// the upload starts from onComplete, with the description read again at that time.
			if(fbAuthed) {
		    	doUploadFacebook(descstr);
		    	
			} else {

				// Marks authorization as the active flow while the Facebook dialog is up. Every
				// callback sets it back to INTENT_SHARE_PHOTO.
				PartsSet.nextIntent=Const.INTENT_AUTH;

				if(null==PartsSet.facebook) {
					PartsSet.facebook=new Facebook(Const.FB_APP_ID);
				}
				
				// Requests permission to publish and to access photos, which the photo upload
				// needs.
				PartsSet.facebook.authorize(appMain,new String[] { "publish_stream", "user_photos" }, new Facebook.DialogListener() {
			        public void onComplete(Bundle values) {
			        	Log.e("FACEBOOK", "auth onComplete");
			        	enableToggleFacebook();
			        	fbAuthed=true;
						PartsSet.nextIntent=Const.INTENT_SHARE_PHOTO;
			            SpannableStringBuilder sb = (SpannableStringBuilder)PartsSet.sharePhotoDescription.getText();
			            String descstr = sb.toString();
						descstr+=" "+"http://share.example/app";
			    		doUploadFacebook(descstr);
			        }
			        
			        public void onFacebookError(FacebookError e) {
			        	Log.e("FB", "Authorization Error");
			        	e.printStackTrace();
			        	disableToggleFacebook();
			        	PartsSet.nextIntent=Const.INTENT_SHARE_PHOTO;
			        }
			        
			        public void onError(DialogError e) {
			        	Log.e("FB", "Authorization Dialog Error");
			        	e.printStackTrace();
			        	disableToggleFacebook();
			        	PartsSet.nextIntent=Const.INTENT_SHARE_PHOTO;
			        }
			        
			        public void onCancel() {
			        	Log.e("FB", "Authorization cancel");
			        	PartsSet.nextIntent=Const.INTENT_SHARE_PHOTO;
			        }
				});
			}
		}

		sharedPhotoSaved=photosaved;
	}
	
	/**
	 * Runs on a worker thread using whichever mTwitter checkTwitter or the pin exchange stored
	 * last. The status text is the description, the link and the hash tag resource, with the saved
	 * photo attached. Success and failure both clear twitterUploading.
	 */
	private void doUploadTwitter() {
		
		try {
		    SpannableStringBuilder sb = (SpannableStringBuilder)PartsSet.sharePhotoDescription.getText();
		    String descstr = sb.toString();
			descstr+=" "+"http://share.example/app"
					+" "+appMain.getResources().getString(R.string.hash_tag);
			
		    StatusUpdate status = new StatusUpdate(descstr);
		    status.media(new File(imgSaveName));
		    mTwitter.updateStatus(status);
			
		} catch(TwitterException e) {
			e.printStackTrace();
			twitterUploading=false;
			checkAndDismissUploadDialog();
			twitterUploading=false;
			checkAndDismissUploadDialog();
			return;
		}
		
		twitterUploading=false;
		checkAndDismissUploadDialog();
	}
	
	/**
	 * Decodes the saved file and re-encodes it as JPEG at quality 90. The bytes are posted through
	 * AsyncFacebookRunner using the photos.upload method. decodeFile returns null for a missing or
	 * unreadable file; the resulting exception is caught here, and the flag is cleared.
	 */
	private void doUploadFacebook(String descstr) {
		facebookUploading=true;
		checkAndShowUploadDialog();
		try {
			Bitmap bmp = BitmapFactory.decodeFile(imgSaveName);
			ByteArrayOutputStream bass = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, bass);
			byte[] data = bass.toByteArray();

			Bundle params = new Bundle();
			params.putString("method", "photos.upload");
			params.putString("caption", descstr);
			params.putByteArray("picture", data);
			
			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(PartsSet.facebook);
			// The request runs asynchronously; FacebookUploadListener clears facebookUploading
			// when it ends.
			mAsyncRunner.request(null, params, "POST", new FacebookUploadListener(), null);
		} catch(Exception e) {
			e.printStackTrace();
			facebookUploading=false;
			checkAndDismissUploadDialog();
			return;
		}
		
		return;
	}
	
	/**
	 * Inflates the address panel into the root layout, below the top bar and above the bottom bar.
	 * Its height is the screen minus 100.5 units (44 + 56.5); on a 480 by 800 screen that is
	 * 800-150.75 = 649 px, with a 66 px top margin.
	 */
	private void buildEmailSetting() {
		
		PartsSet.mailAddressesBase=(RelativeLayout)appMain.getLayoutInflater().inflate(R.layout.mail_addresses, null);
		
		RelativeLayout thiv=(RelativeLayout)(appMain.findViewById(R.id.share_photo));
		thiv.addView(PartsSet.mailAddressesBase);
		
		Tools.setBackgroundToRelativeLayoutVertLong(appMain,screenHeight,PartsSet.mailAddressesBase);
		RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams((int)screenWidth,(int)(screenHeight-screenWidth*100.5f/320.0f));
		rlp0.topMargin = (int)(screenWidth*44.0f/320.0f);
		PartsSet.mailAddressesBase.setLayoutParams(rlp0);
		
		// Found through appMain because the inflated panel is already attached to the activity's
		// view tree.
		PartsSet.mailAddressesAddButton=(Button)appMain.findViewById(R.id.mail_addresses_add_button);
		PartsSet.mailAddressesAddButton.setBackgroundResource(R.drawable.bt_address_add_base);

		RelativeLayout.LayoutParams llp=PartsSet.getRLLParams(240.0f,48.0f,320.0f,screenWidth);
		llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// 0.15625 of the width is 50 design units.
		llp.topMargin=(int)(0.15625f*screenWidth);
		PartsSet.mailAddressesAddButton.setLayoutParams(llp);
		
		PartsSet.mailAddressesAddButton.setText(appMain.getResources().getString(R.string.add_new_email_address));
		
		PartsSet.mailAddressesAddButton.setOnTouchListener(
	            new View.OnTouchListener() {
         		 public boolean onTouch(View v, MotionEvent me) {
	                   
	                     int action = me.getAction();
	                     if (action == MotionEvent.ACTION_DOWN) {
	                	 } else if (MotionEvent.ACTION_UP == action) {
	                		inputNewAddressYourself();
	                	 }
	                        return false;
	                 }
	    		});

		updateAddressesList();
		
		showEmailSetting();
		
		emailSettingOn=true;
		
		return;
	}
	
	/**
	 * Counts comma-separated entries. For example, "a@x,b@y" gives 2, and "a@x,b@y," also gives 2
	 * because String.split drops trailing empty strings.
	 */
	private void checkEmailAddressNum() {
		
		String[] addresses = PartsSet.SharePhotoEmailAddresses.split(",");
		registeredEmailAddressNum=addresses.length;
		// もしadressesの要素が、一つだけでブランクだったら、ブランクとみなす。(split(",")のエラー対応のため)
		if(registeredEmailAddressNum==1 && addresses[0].equalsIgnoreCase("")) registeredEmailAddressNum=0;
		Log.e("SHARE PHOTO","registered address num = "+registeredEmailAddressNum);
		
		if(registeredEmailAddressNum>0) {
			emailGotAddresses=true;
		} else {
			emailGotAddresses=false;
		}
		
		return;
	}
	
	/**
	 * Rebuilds one row per comma-separated address inside a scroll area 240 units wide, centred
	 * with a 40-unit left margin, 134 units from the top, and as tall as the screen minus 191
	 * units. An empty address string splits into one blank entry, so one blank row is built.
	 */
	private void updateAddressesList() {
		
		float w0=240,h0=44;
		
		PartsSet.mailAddressesListBase = (ScrollView)PartsSet.mailAddressesBase.findViewById(R.id.mail_addresses_list_base);
		RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams((int)(0.75f*screenWidth),(int)screenHeight-(int)(screenWidth*191.0f/320.0f)); 

		rlp0.leftMargin = (int)((320.0f-w0)*0.5f/320.0f*screenWidth); 
		rlp0.topMargin = (int)(screenWidth*134.0f/320.0f);
		
		PartsSet.mailAddressesListBase.setLayoutParams(rlp0);

		Log.e("ADDRESSES = ","addresses = "+PartsSet.SharePhotoEmailAddresses);
		String[] addresses = PartsSet.SharePhotoEmailAddresses.split(",");
		
		Log.e("ADDRESSES","num = "+addresses.length+" string : "+PartsSet.SharePhotoEmailAddresses);
		
		LinearLayout ll = (LinearLayout)PartsSet.mailAddressesBase.findViewById(R.id.mail_addresses_list_ll);
		// Old rows are removed before the parallel arrays are reallocated to the new count.
		ll.removeAllViews();

		addressImageButtonArray=new ImageButton[addresses.length];
		addressTextViewArray=new TextView[addresses.length];
		addressRLArray=new RelativeLayout[addresses.length];
		
		for(int i=0;i<addresses.length;i++) {
			RelativeLayout rl = new RelativeLayout(appMain);
			rl.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			
			ImageButton iv=new ImageButton(appMain);
			iv.setBackgroundResource(R.drawable.bt_address_base);
			rl.addView(iv);
			iv.setLayoutParams(new RelativeLayout.LayoutParams((int)(w0/320.0f*screenWidth), (int)(h0/320.0f*screenWidth)));
			// The tag holds the row's position in the split array; addressTouched uses it to index
			// the same string.
			iv.setTag(i);
			iv.setEnabled(true);
			iv.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent me) {
	                int action = me.getAction();
	                if(MotionEvent.ACTION_UP==action) {
	                	addressTouched((Integer)v.getTag());
	                }
					return false;
				}});
			
			addressImageButtonArray[i]=iv;
			
			Log.e("adding","index : "+i+" name : "+addresses[i]);
			
			// The label is added after the button so it draws on top. A TextView is not clickable
			// by default, so touches reach the button under it.
			TextView tv = new TextView(appMain);
			tv.setTextColor(0xff000000);
			tv.setText(addresses[i]);
			rl.addView(tv);
			tv.setLayoutParams(new RelativeLayout.LayoutParams((int)(w0/320.0f*screenWidth), (int)(h0/320.0f*screenWidth)));
			tv.setGravity(Gravity.CENTER);
			
			addressTextViewArray[i]=tv;
			
			addressRLArray[i]=rl;
			
			ll.addView(rl);
		}
		
		// Recounts addresses after the rebuild so registeredEmailAddressNum matches the rows.
		checkEmailAddressNum();
		
		return;
	}
	
	/**
	 * Prefills the dialog with the touched address. On dismiss, a non-blank result replaces the
	 * entry at replaceAddressIndex.
	 */
	private void addressTouched(Integer index) {
		
		replaceAddressIndex=index;
		
		Log.e("SHARE PHOTO","address touched at "+index);

		String[] addresses = PartsSet.SharePhotoEmailAddresses.split(",");
		if(addresses[index]!=null) rtnArray[0]=new String(addresses[index]);

        NewAddressDialog nadlg = new NewAddressDialog(appMain,rtnArray);
        nadlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				String add_address=rtnArray[0];
				if(add_address!=null && !add_address.equalsIgnoreCase("")) {
					replaceAddress(replaceAddressIndex,add_address);
				}
			}
        	
        });

        nadlg.show();

		return;
	}
	
	/**
	 * Slides the panel in from one full screen width to the right. It returns quietly if the panel
	 * has not been built.
	 */
	private void showEmailSetting() {
		if(null==PartsSet.mailAddressesBase) return;
		
		TranslateAnimation tran=new TranslateAnimation(
				Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		tran.setDuration(300);
		tran.setFillAfter(false);
		PartsSet.mailAddressesBase.startAnimation(tran);

		return;
	}
	
	private void hideEmailSetting() {
		return;
	}

	/**
	 * Runs only when the panel exists. Whenever mailAddressesBase is set, buildEmailSetting has
	 * already called updateAddressesList, so the three arrays are allocated with matching lengths.
	 */
	@SuppressWarnings("deprecation")
	private void destroyEmailSetting() {
		if(PartsSet.mailAddressesBase!=null) {
			
			PartsSet.mailAddressesBase.setBackgroundResource(0);

			int len=addressRLArray.length;
			for(int i=0;i<len;i++) {
				addressRLArray[i].removeAllViews();
				addressImageButtonArray[i].setBackgroundResource(0);
				addressTextViewArray[i].setText(null);
				addressImageButtonArray[i]=null;
				addressTextViewArray[i]=null;
			}

			addressImageButtonArray=null;
			addressTextViewArray=null;
			
			LinearLayout ll = (LinearLayout)PartsSet.mailAddressesBase.findViewById(R.id.mail_addresses_list_ll);
			ll.removeAllViews();
			
			for(int i=0;i<len;i++) {
				addressRLArray[i]=null;
			}
			
			addressRLArray=null;
			
			PartsSet.mailAddressesListBase.removeAllViews();
			PartsSet.mailAddressesBase.removeAllViews();
			
			PartsSet.mailAddressesAddButton.setBackgroundResource(0);
			PartsSet.mailAddressesAddButton.setText(null);
			
			PartsSet.mailAddressesListBase = null;
			PartsSet.mailAddressesBase = null;
		}
		return;
	}
	
	/**
	 * The work runs off the UI thread because checkTwitter makes a network request.
	 */
	private void checkTwitterThread( ) {
		new Thread(new Runnable() {
			public void run() {
				checkTwitter();
			}
		}).start();
	}
	
	/**
	 * Reads the twitter4j configuration from a raw resource, then requests a new request token and
	 * authorization URL on every call. If stored access token and secret exist, it builds an
	 * authorized client and enables the toggle; otherwise it disables it.
	 */
	private void checkTwitter() {
		try {
		    InputStream is = appMain.getResources().openRawResource(R.raw.twitter_property);
			twitterConf = new PropertyConfiguration(is);
			is.close();
		    twitterAuth = new OAuthAuthorization(twitterConf);
		    twitterAuth.setOAuthAccessToken(null);
		    
			mTwitter = new TwitterFactory(twitterConf).getInstance();
		    mRequestToken = mTwitter.getOAuthRequestToken();
			authURI = mRequestToken.getAuthorizationURL();
		} catch(TwitterException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		SharedPreferences prefs = appMain.getSharedPreferences(Const.TW_ACCESS_TOKEN_PLIST,Context.MODE_PRIVATE);
		if(prefs.contains(Const.KEY_TW_ACCESSTOKEN) && prefs.contains(Const.KEY_TW_ACCESSTOKEN_SECRET)) {
			accessToken=prefs.getString(Const.KEY_TW_ACCESSTOKEN,null); 
			accessTokenSecret=prefs.getString(Const.KEY_TW_ACCESSTOKEN_SECRET,null);
			Log.e("TWITTER","token, tokensecret loaded");
		    AccessToken at = new AccessToken(accessToken,accessTokenSecret);
		    twitterAuth.setOAuthAccessToken(at);
			// A factory with the default configuration is used, since the credentials come from
			// twitterAuth.
			mTwitter = new TwitterFactory().getInstance(twitterAuth);
			
			enableToggleTwitter();
		} else {
			disableToggleTwitter();
		}
	}
	
	/**
	 * Opens the web view on whatever authURI checkTwitter stored last. The flag makes a later
	 * successful authorization switch the toggle on.
	 */
	private void gotoTwitterSetting() {
		twitterSettingTouched=true;
		PartsSet.nextIntent=Const.INTENT_TWITTER_WEBVIEW;
		Intent i = new Intent(appMain,TwitterWebviewAct.class);
		i.putExtra("URL", authURI);
		appMain.startActivityForResult(i,Const.REQUEST_TWITTER_AUTH);
	}
	
	/**
	 * Swaps the pin for an access token on a worker thread, against the current mRequestToken. On
	 * success the token pair is saved to preferences and the client rebuilt; on failure the stored
	 * tokens are removed and the toggle disabled.
	 */
	public void twitterAuthReturnedWithPincode(String pcode) {
		pinCode=pcode;
		new Thread(new Runnable() {
			public void run() {
				AccessToken at=null;
				try {
					at = mTwitter.getOAuthAccessToken(mRequestToken,pinCode);
				} catch(TwitterException e) {
					e.printStackTrace();
					disconnectTwitter();
					return;
				}
				SharedPreferences prefs=appMain.getSharedPreferences(Const.TW_ACCESS_TOKEN_PLIST,Context.MODE_PRIVATE);
				SharedPreferences.Editor eprefs=prefs.edit();
				eprefs.putString(Const.KEY_TW_ACCESSTOKEN, at.getToken());
				eprefs.putString(Const.KEY_TW_ACCESSTOKEN_SECRET, at.getTokenSecret());
				eprefs.commit();
				twitterAuth.setOAuthAccessToken(at);
				mTwitter = new TwitterFactory().getInstance(twitterAuth);
				enableToggleTwitter();
			}}
		).start();
	}  
    
	/**
	 * Every result first makes the share screen the current flow again. Only the Twitter-auth and
	 * contact-pick request codes are handled.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		PartsSet.nextIntent=Const.INTENT_SHARE_PHOTO;

		if(requestCode==Const.REQUEST_TWITTER_AUTH) {
			if (resultCode == Activity.RESULT_OK) {
				// The pin comes back from TwitterWebviewAct under the "pincode" extra; the
				// exchange below matches twitterAuthReturnedWithPincode.
				pinCode = data.getExtras().getString("pincode");
				new Thread(new Runnable() {
					public void run() {
						AccessToken at=null;
						try {
							at = mTwitter.getOAuthAccessToken(mRequestToken,pinCode);
						} catch(TwitterException e) {
							e.printStackTrace();
							disconnectTwitter();
							return;
						}
						SharedPreferences prefs=appMain.getSharedPreferences(Const.TW_ACCESS_TOKEN_PLIST,Context.MODE_PRIVATE);
						SharedPreferences.Editor eprefs=prefs.edit();
						eprefs.putString(Const.KEY_TW_ACCESSTOKEN, at.getToken());
						eprefs.putString(Const.KEY_TW_ACCESSTOKEN_SECRET, at.getTokenSecret());
						eprefs.commit();
						twitterAuth.setOAuthAccessToken(at);
						mTwitter = new TwitterFactory().getInstance(twitterAuth);
						enableToggleTwitter();
					}}
				).start();
			}
		} else if(requestCode==Const.REQUEST_PICK_CONTACT) {
			
			if (resultCode == Activity.RESULT_OK) {
				
				Uri contactData = data.getData();
				// Reads the picked contact's _ID, then queries the email rows for that contact.
				// Only the first email found becomes the pending address for the next resume.
				Cursor c = appMain.managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					
					String contactId = c.getString(c.getColumnIndex(Contacts._ID));
					String emailAddrResults = Email.DATA;
					Cursor emails = appMain.getContentResolver().query(Email.CONTENT_URI,null,Email.CONTACT_ID+"=?",new String[] { contactId }, null);
					if (emails.moveToFirst()) {
						String emailaddress = emails.getString(emails.getColumnIndex(emailAddrResults));
						addAddressRequest=true;
						addAddressSaved=emailaddress;
					}
					emails.close();
				}
			}
			
		}
	}
	
	
	/**
	 * Compares without regard to case and appends only new addresses, with no comma when the list
	 * is empty. For example, "a@x" plus "b@y" gives "a@x,b@y", while adding "A@X" changes nothing.
	 * The list is then refreshed and persisted.
	 */
	private void addAddress(String newone) {
		String[] addresses = PartsSet.SharePhotoEmailAddresses.split(",");
		boolean found=false;
		for(int i=0;i<addresses.length;i++) {
			if(newone.equalsIgnoreCase(addresses[i])) {
				found=true;
				break;
			}
		}
		if(!found) {
			if(PartsSet.SharePhotoEmailAddresses.equalsIgnoreCase("")) {
				PartsSet.SharePhotoEmailAddresses+=newone; 
			} else {
				PartsSet.SharePhotoEmailAddresses+=","+newone;
			}
			updateAddressesList();
			PartsSet.updateSharePhotoSettings(thisAsSender);
		}
		return;
	}
	
	/**
	 * An index at or past the entry count is ignored. Otherwise the entry is swapped and the list
	 * rejoined; for example, "a,b,c" with index 1 and "z" becomes "a,z,c". Duplicates are not
	 * checked here.
	 */
	private void replaceAddress(int index,String newname) {
		
		String[] addresses = PartsSet.SharePhotoEmailAddresses.split(",");
		
		if(addresses.length<=index) return;
		
		addresses[index]=newname;
		
		updateAddressesList();
		PartsSet.updateSharePhotoSettings(thisAsSender);
		
		PartsSet.SharePhotoEmailAddresses="";
		for(int i=0;i<addresses.length;i++) {
			PartsSet.SharePhotoEmailAddresses+=addresses[i];
			if(i<addresses.length-1) {
				PartsSet.SharePhotoEmailAddresses+=",";
			}
		}
		
		updateAddressesList();
		PartsSet.updateSharePhotoSettings(thisAsSender);
		
		return;
	}
	
	/**
	 * Posted through mHandler because checkTwitter and the pin exchange call it from worker
	 * threads. Marks Twitter usable and switches it on only if the user came through
	 * gotoTwitterSetting.
	 */
	private void enableToggleTwitter() {
		mHandler.post(new Runnable() {
			public void run() {
				PartsSet.SharePhotoTwitterValid=true;
				if(twitterSettingTouched) {
					PartsSet.SharePhotoTwitterOn=true;
					PartsSet.sharePhotoToggleTwitter.setChecked(PartsSet.SharePhotoTwitterOn);
					twitterSettingTouched=false;
				}
				PartsSet.updateSharePhotoSettings(thisAsSender);
				
				toggleStatusChanged();
			}}
		);
	}
	
	/**
	 * Posted to the handler thread. Marks Twitter unusable and off, persists that, and
	 * re-evaluates upload.
	 */
	private void disableToggleTwitter() {
		mHandler.post(new Runnable() {
			public void run() {
				PartsSet.SharePhotoTwitterValid=false;
				PartsSet.SharePhotoTwitterOn=false;
				PartsSet.sharePhotoToggleTwitter.setChecked(PartsSet.SharePhotoTwitterOn);
				PartsSet.updateSharePhotoSettings(thisAsSender);

				toggleStatusChanged();
			}}
		);
	}
	
	/**
	 * Removes both stored token keys before disabling, so the next checkTwitter also finds no
	 * credentials.
	 */
	private void disconnectTwitter() {
		SharedPreferences prefs=appMain.getSharedPreferences(Const.TW_ACCESS_TOKEN_PLIST,Context.MODE_PRIVATE);
		SharedPreferences.Editor eprefs=prefs.edit();
		eprefs.remove(Const.KEY_TW_ACCESSTOKEN);
		eprefs.remove(Const.KEY_TW_ACCESSTOKEN_SECRET);
		eprefs.commit();
		disableToggleTwitter();
	}


    /**
     * Creates the shared Facebook client only if none exists yet.
     */
    private void checkFacebook() {
    	if(null==PartsSet.facebook) {
    		PartsSet.facebook = new Facebook(Const.FB_APP_ID);
		}         	
    }
    	
	/**
	 * Authorizes with the same permissions as doUpload but uploads nothing. Success enables and
	 * checks the toggle; errors disable it; cancel leaves the toggles as they were.
	 */
	private void gotoFacebookSetting() {

		PartsSet.nextIntent=Const.INTENT_AUTH;
        
		Log.e("FACEBOOK", "gotoFacebookSetting");
        
        if(null==PartsSet.facebook) {
        	PartsSet.facebook = new Facebook(Const.FB_APP_ID);
		}         	
		
		PartsSet.facebook.authorize(appMain,new String[] { "publish_stream", "user_photos" }, new Facebook.DialogListener() {
	        public void onComplete(Bundle values) {
	        	Log.e("FACEBOOK", "auth onComplete");
	        	enableToggleFacebook();
	        	fbAuthed=true;
	        	PartsSet.nextIntent=Const.INTENT_SHARE_PHOTO;
	        }
	        
	        public void onFacebookError(FacebookError e) {
	        	Log.e("FB", "Authorization Error");
	        	e.printStackTrace();
	        	disableToggleFacebook();
	        	PartsSet.nextIntent=Const.INTENT_SHARE_PHOTO;
	        }
	        
	        public void onError(DialogError e) {
	        	Log.e("FB", "Authorization Dialog Error");
	        	e.printStackTrace();
	        	disableToggleFacebook();
	        	PartsSet.nextIntent=Const.INTENT_SHARE_PHOTO;
	        }
	        
	        public void onCancel() {
	        	Log.e("FB", "Authorization cancel");
	        	PartsSet.nextIntent=Const.INTENT_SHARE_PHOTO;
	        }
		});
	}
	
    /**
     * Runs on the caller's thread without mHandler. setChecked fires the checked-change listener
     * when the value changes, which also persists the setting through toggleFacebookPressed.
     */
    private void enableToggleFacebook() {
		
    	PartsSet.SharePhotoFacebookValid=true;
		PartsSet.SharePhotoFacebookOn=true;
		PartsSet.sharePhotoToggleFacebook.setChecked(PartsSet.SharePhotoFacebookOn);
		PartsSet.updateSharePhotoSettings(thisAsSender);
		
		toggleStatusChanged();
		
		return;
	}
	
	private void disableToggleFacebook() {
		
		PartsSet.SharePhotoFacebookValid=false;
		PartsSet.SharePhotoFacebookOn=false;
		PartsSet.sharePhotoToggleFacebook.setChecked(PartsSet.SharePhotoFacebookOn);
		PartsSet.updateSharePhotoSettings(thisAsSender);

		toggleStatusChanged();

		return;
	}
	
	/**
	 * Every outcome clears facebookUploading. The response body is not inspected, so success and
	 * failure look the same on screen.
	 */
	private class FacebookUploadListener implements AsyncFacebookRunner.RequestListener {

		public void onComplete(String response, Object state) {
			
			Log.e("FACEBOOK", "complete");
			
			facebookUploading=false;
			checkAndDismissUploadDialog();
		}

		public void onIOException(IOException e, Object state) {
			
			Log.e("FACEBOOK", "ioexception");
			
			facebookUploading=false;
			checkAndDismissUploadDialog();
		}

		public void onFileNotFoundException(FileNotFoundException e,Object state) {
			
			Log.e("FACEBOOK", "filenotfoundexception");
			
			facebookUploading=false;
			checkAndDismissUploadDialog();
		}

		public void onMalformedURLException(MalformedURLException e,Object state) {
			
			Log.e("FACEBOOK", "malformedurlexception");
			
			facebookUploading=false;
			checkAndDismissUploadDialog();
		}

		public void onFacebookError(FacebookError e, Object state) {
			
			Log.e("FACEBOOK", "facebookerror");
			
			facebookUploading=false;
			checkAndDismissUploadDialog();
		}
	}
	
}
