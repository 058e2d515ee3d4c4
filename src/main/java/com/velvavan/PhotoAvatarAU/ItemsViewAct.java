/*
 * Runs a face-parts picker screen inside the main activity, where the user previews skin, teeth,
 * eyes, expression and special items and pays coins to apply them. onCreate inflates the layout
 * into the dispbase container and loads the saved choices into the current* fields, then copies
 * them into the iview* preview fields. onResume lays out the bars, loads thumbnails on a worker
 * thread, and posts the gallery build back through mHandler. Selections change only iview*, and
 * checkPrice prices the difference; confirming marks the items owned, writes iview* back, charges
 * coins and tears the screen down. The ALML receipt callback adds purchased coins only after a
 * successful invalidate.
 */
package com.velvavan.PhotoAvatarAU;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Not an Activity: the lifecycle-named methods are plain private methods that the constructor,
 * reload and dismiss call directly. All view work assumes the calling thread is the UI thread.
 */
public class ItemsViewAct {

	/**
	 * Grid containers: dispListBase is pinned above the bottom bar, dispListScroll scrolls
	 * vertically inside it, and dispListRL holds the five Gallery rows. buildItemsGrid creates
	 * them and destroyItemsGrid sets them to null.
	 */
	private RelativeLayout dispListBase = null;	
	private ScrollView dispListScroll = null;
	private RelativeLayout dispListNoScroll = null;
	private LinearLayout dispListLL = null;
	private RelativeLayout dispListRL = null;
	
	
	/**
	 * Every *ItemSelected handler ignores a choice while this is true, unless a random pass is
	 * running; destroyItemDetailView sets it back to false.
	 */
	private boolean checkingPrice = false;
	/**
	 * Set by a row's onItemClick and cleared by ACTION_MOVE or by the matching selection, so a tap
	 * applies its item at once even while the finger is down.
	 */
	private boolean skinClicked = false;
	private boolean eyesClicked = false;
	private boolean specialClicked = false;
	private boolean expressionClicked = false;
	private boolean teethClicked = false;
	/**
	 * Wrapped row index recorded at click time. The next onItemSelected applies the item only when
	 * its own wrapped index equals this value.
	 */
	private int skinClickedIndex = -1;
	private int eyesClickedIndex = -1;
	private int specialClickedIndex = -1;
	private int expressionClickedIndex = -1;
	private int teethClickedIndex = -1;
	
	
	
	private ImageView itemDetailThumb = null;
	private ImageButton itemDetailBackButton = null;
	private ImageButton itemDetailAddCoinsButton = null;
	private ImageButton itemDetailBuyButton = null;
	private TextView itemDetailCoinsNum = null;
	private TextView itemDetailPrice = null;
	private ImageView itemDetailTopbar = null;
	private ImageView itemDetailBtmbar = null;
	private RelativeLayout itemDetailTopbarBase = null;
	private RelativeLayout itemDetailBtmbarBase = null;
	/**
	 * Coin cost used by getItem to choose between the confirm and shortage dialogs, and subtracted
	 * by doGetItem.
	 */
	public int currentItemPrice = 0;
	
	
	
	/**
	 * Kind and index of the single item that doGetItem unlocks; the kind chooses the status-list
	 * key prefix.
	 */
	private int currentItemKind;
	private int currentItemIndex;
	
	
	/**
	 * Saved choice per part for this face, replaced in onCreate from PartsSet.checkFaceItems. For
	 * special, -1 means none.
	 */
	private int currentExpressionIndex = 0;
	private int currentTeethIndex = 0;
	private int currentEyesIndex = 0;
	private int currentSpIndex = -1;
	private int currentSkinIndex = 0;
	
	
	/**
	 * Preview indices that the galleries edit. They start from the current* values and are written
	 * back only by updateIndicesOfItemView when the user confirms.
	 */
	private int iviewExpressionIndex = currentExpressionIndex;
	private int iviewTeethIndex = currentTeethIndex;
	private int iviewSkinIndex = currentSkinIndex;
	private int iviewEyesIndex = currentEyesIndex;
	private int iviewSpIndex = currentSpIndex;
	
	
	/**
	 * Set by every gallery selection. backPressedProcess asks for confirmation only when this is
	 * true.
	 */
	private boolean isDirty = false;
	
	
	/**
	 * Chooses the coin amount credited by itemBillingNext: 0 gives 400, 1 gives 1200, 2 gives
	 * 3000, and 3 or any other value gives 10000.
	 */
	public int coinItemId = 0;

	
	/**
	 * Cleared after invalidation succeeds and the coins are credited.
	 */
	private boolean processingBilling = false;
	/**
	 * Item id passed to every ALML issueReceipt and invalidateItem call in the purchase flow.
	 */
	private String currentItemIdToBuy = null;
	
	/**
	 * Lets the unsaved-changes dialog appear once: the first back press with isDirty set clears
	 * it, and the next press dismisses. reload sets it back to true.
	 */
	private boolean firstTouchToBack = true;
	
  	/**
  	 * appMain provides views, dialogs and activity starts. dispAct redraws the face for the
  	 * preview indices.
  	 */
  	private AppMain appMain = null;
  	private DispAct dispAct = null;
  	/**
  	 * Appended to FACE_TABLE_KEY_PREF to look up faceName, the key under which the face's items
  	 * are read and saved.
  	 */
  	private int faceIndex = 0;
  	private String faceName = null;
  	

    /**
     * Pixel size of the display, read in onCreate. Layout sizes are given in a 320-unit design
     * width and multiplied by screenWidth/320.
     */
    public float screenWidth;
    public float screenHeight;
    

	/**
	 * Removed from the itemsview container and set to null by dismissAddCoinView.
	 */
	private RelativeLayout addCoinView = null;
	private Button addCoinViewBackButton = null;
	
	ImageView[] btnredarray = new ImageView[4];
	

    private float faceImageOffsetx = 0;
    private float faceImageOffsety = 0;
    private float leftPaddingOut = 180 ;
    private float rightPaddingOut = 180 ;
    private float topPaddingOut = 180 ;
    private float bottomPaddingOut = 180 ;
    
    /**
     * Multiplier on the face area height in setFaceImage. Values above 1 enlarge the face view,
     * and faceBaseBtmMar then lifts it to keep it centred.
     */
    float faceBaseExpand = 1.0f;
    
    private Bitmap faceImageForItems = null;
    private Bitmap bgImageForItems = null;
    private int itemsFaceImageSize = 128;
    
    private Bitmap innerEyesImageForItems = null;
    private Bitmap higeImageForItems = null;
    private Bitmap hairImageForItems = null;
    private Bitmap spHairImageForItems = null;

    /**
     * Part data directories filled in by setDllPath. Each is null when its index is out of range.
     */
    private String higeDLLPath = null;
    private String eyesIDLLPath = null;
    private String eyesODLLPath = null;
	private String specialDLLPath = null;
	private String teethDLLPath = null;

	/**
	 * Reset to false each time onResume runs.
	 */
	private boolean goneToAnotherIntent = false;

	/**
	 * Bound to the looper of the constructing thread, which must be the UI thread because the
	 * constructor touches views. Worker threads, the arrow timer and the ALML callbacks post UI
	 * work through it.
	 */
	Handler mHandler = new Handler();

	// for ALML interfaces.
    private ALMLClient.IItemReceiptCallback mItemReceiptCallback =
        new ALMLClient.IItemReceiptCallback() {
		
		// resultCode 0 means the invalidate succeeded. In recovery mode a fresh receipt is then
		// requested for the same item. Otherwise coins are credited. Each failure code opens its
		// own alert, and unknown codes fall back to the fatal-error alert.
		@Override
		public void onInvalidateItemResult(int resultCode,
		                                   Map<String, Object> resultInfo) {
			if (resultCode == 0){
				if (recoveryInvalidate == true) {
			        Log.e("INVALIDATE RESULT", "success from recovery");
					// Second half of recovery: after the blocking receipt is invalidated, a new
					// receipt is issued. Its success leads back through onIssueReceiptResult to a
					// proceed invalidate, and that is what credits the coins.
					PartsSet.mAlmlClient.issueReceipt(appMain.getPackageName(),
					                                  mItemReceiptCallback,
					                                  currentItemIdToBuy,
					                                  Const.COIN_ITEM_COMMODITY_ID,
					                                  Const.COIN_ITEM_SUMMARY);
				}
				else {
			        Log.e("INAVLIDATE RESULT", "success and proceed");
					// Coins are added and stored before processingBilling is released.
					itemBillingNext();
					processingBilling = false;
				}
				// Cleared only on success, so the next successful invalidate is treated as a
				// proceed unless issueInvalidateForRecovery sets the flag again.
				recoveryInvalidate = false;
			}
			else {
				// dialogTag is a field that the posted runnable reads when it runs. If a second
				// error arrives before the post runs, only the later alert is shown. Codes -8 and
				// -27 both map to the fatal alert.
				if (-1 == resultCode) {
					dialogTag = Const.ALERT_ALML_CONNECT_ERROR;
					showDialogH();
				}
				else if (-2 == resultCode) {
					dialogTag = Const.ALERT_ALML_SERVER_ERROR;
					showDialogH();
				}
				else if (-3 == resultCode) {
					dialogTag = Const.ALERT_ALML_SERVER_MAINTENANCE;
					showDialogH();
				}
				else if (-4 == resultCode) {
					dialogTag = Const.ALERT_ALML_AUTH_ERROR;
					showDialogH();
				}
				else if (-5 == resultCode) {
					dialogTag = Const.ALERT_ALML_UPDATING;
					showDialogH();
				}
				else if (-6 == resultCode) {
					dialogTag = Const.ALERT_ALML_NEED_VERSION_UP;
					showDialogH();
				}
				else if (-8 == resultCode) {
					dialogTag = Const.ALERT_FATAL_ERROR;
					showDialogH();
				}
				else if (-9 == resultCode) {
					dialogTag = Const.ALERT_ALML_CAPTCHA_ERROR;
					showDialogH();
				}
				else if (-24 == resultCode) {
					dialogTag = Const.ALERT_ALML_NOT_REGISTERED;
					showDialogH();
				}
				else if (-27 == resultCode) {
					dialogTag = Const.ALERT_FATAL_ERROR;
					showDialogH();
				}
				else if (-98 == resultCode) {
					dialogTag = Const.ALERT_ALML_MARKET_APP_DISCONNECT;
					showDialogH();
				}
				else if (-99 == resultCode) {
					dialogTag = Const.ALERT_ALML_APPLICATION_ERROR;
					showDialogH();
				}
				else {
					dialogTag = Const.ALERT_FATAL_ERROR;
					showDialogH();
				}
			}

		}
		
		
		// A successful receipt does not add coins yet; it starts a proceed invalidate. Code -20
		// shows the cancel alert, and -21 starts the recovery invalidate instead of showing any
		// alert.
		@Override
		public void onIssueReceiptResult(int resultCode,
		                                 String receipt,
		                                 String signature,
		                                 Map<String, Object> resultInfo) {

			// Success.
			if (resultCode == 0){
				Log.e("ISSUE RECEIPT", "SUCCESS");
				issueInvalidateForProceed();
			}
			// Failed to issue the receipt.
			else {
				Log.e("ISSUE RECEIPT", "FAILED");
				if (-1 == resultCode) {
					dialogTag = Const.ALERT_ALML_CONNECT_ERROR;
					showDialogH();
				}
				else if (-2 == resultCode) {
					dialogTag = Const.ALERT_ALML_SERVER_ERROR;
					showDialogH();
				}
				else if (-3 == resultCode) {
					dialogTag = Const.ALERT_ALML_SERVER_MAINTENANCE;
					showDialogH();
				}
				else if (-4 == resultCode) {
					dialogTag = Const.ALERT_ALML_AUTH_ERROR;
					showDialogH();
				}
				else if (-5 == resultCode) {
					dialogTag = Const.ALERT_ALML_UPDATING;
					showDialogH();
				}
				else if (-6 == resultCode) {
					dialogTag = Const.ALERT_ALML_NEED_VERSION_UP;
					showDialogH();
				}
				else if (-8 == resultCode) {
					dialogTag = Const.ALERT_FATAL_ERROR;
					showDialogH();
				}
				else if (-9 == resultCode) {
					dialogTag = Const.ALERT_ALML_CAPTCHA_ERROR;
					showDialogH();
				}
				else if (-20 == resultCode) {
					dialogTag = Const.ALERT_ALML_ITEM_BUY_CANCEL;
					showDialogH();
				}
				else if (-21 == resultCode) {
					// Enters recovery: invalidateItem is called with recoveryInvalidate set, and
					// its success callback re-issues the receipt.
					issueInvalidateForRecovery();
				}
				else if (-24 == resultCode) {
					dialogTag = Const.ALERT_ALML_NOT_REGISTERED;
					showDialogH();
				}
				else if (-90 == resultCode) {
					dialogTag = Const.ALERT_ALML_PC_RELATION_ERROR;
					showDialogH();
				}
				else if (-91 == resultCode) {
					dialogTag = Const.ALERT_ALML_OVER_CREDIT_LIMIT;
					showDialogH();
				}
				else if (-98 == resultCode) {
					dialogTag = Const.ALERT_ALML_MARKET_APP_DISCONNECT;
					showDialogH();
				}
				else if (-99 == resultCode) {
					dialogTag = Const.ALERT_ALML_APPLICATION_ERROR;
					showDialogH();
				}
				else {
					dialogTag = Const.ALERT_FATAL_ERROR;
					showDialogH();
				}
			}
		}

    	// Update and confirm receipt results are received but ignored.
    	@Override
    	public void onUpdateReceiptResult(int resultCode,
    	                                  String transactionId,
    	                                  String finalPrice,
    	                                  Map<String, Object> resultInfo) {
			
    	}
    	
    	@Override
    	public void onConfirmReceiptResult(int resultCode,
    	                                   String transactionId,
    	                                   String finalPrice,
    	                                   Map<String, Object> resultInfo) {

			
    	}
    	
    };
    
    /**
     * Alert id that showDialogH passes to showDialog. The value is read when the posted runnable
     * runs, not when it is posted.
     */
    private int dialogTag;
    /**
     * Chooses what a successful invalidate does: true re-issues the receipt, false credits the
     * coins.
     */
    private boolean recoveryInvalidate = false;

    
	private boolean vert_scroll = true;

	/**
	 * Frame and scroll-down arrow drawn over the grid. ArrowTimerTask fades the arrow and hides it
	 * near the end of the scroll.
	 */
	private ImageView itemsViewFrame = null;
	private ImageView itemsViewArrow = null;
	/**
	 * Task and timer driving the arrow. Both are null whenever no timer is running.
	 */
	private ArrowTimerTask arTask = null;
	private Timer arTimer = null;
	/**
	 * Alpha given to the arrow on each timer tick; it starts at 180.
	 */
	private int itemsViewArrowAlpha = 180;
	/**
	 * Pixel scroll range of the grid, set in buildItemsGrid. The arrow hides once scrollY passes
	 * 95% of it.
	 */
	private int itemsGridScrollLength = 0;


	/**
	 * Random pass state. goRandom clears the five finished flags, each row handler sets its own
	 * flag, and randomAllFinished ends the pass when all five are set.
	 */
	private boolean onRandomProcess = false;
	private boolean randomSkinFinished = false;
	private boolean randomEyesFinished = false;
	private boolean randomSpecialFinished = false;
	private boolean randomExpressionFinished = false;
	private boolean randomTeethFinished = false;

	
	/**
	 * Gallery positions that goRandom picks for each row. Each handler selects the next row's
	 * position while the random pass is running.
	 */
	private int skinRndIndex = -1;
	private int eyesRndIndex = 0;
	private int spRndIndex = -1;
	private int expressionRndIndex = 0;
	private int teethRndIndex = 0;
	
	
	// プルダウンビューアイテムのスペーシング
	private float itemwspc = 2.0f;
	
	
	// 横フリック中フラグと最後の値保存
	private boolean skinItemTouching = false;
	/**
	 * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL. While it is true a
	 * dragged selection is only saved and is applied on ACTION_UP.
	 */
	private boolean teethItemTouching = false;
	private boolean expressionItemTouching = false;
	/**
	 * Pending selection waiting for the finger to lift; -2 means none. teeth and expression apply
	 * only values of 0 or more on ACTION_UP.
	 */
	private int skinItemSavedIndex = -1;
	private int teethItemSavedIndex = -1;
	private int expressionItemSavedIndex = -1;
	
	private boolean mouthItemTouching = false;
	private int mouthItemSavedIndex = -2;
    /**
     * Eyes pending value. Like teeth, only values of 0 or more are applied on ACTION_UP.
     */
    private boolean eyesItemTouching = false;
    private int eyesItemSavedIndex = -2;
    private boolean scarItemTouching = false;
    private int scarItemSavedIndex = -2;
    /**
     * Special pending value. On ACTION_UP -1 (none) is a valid value to apply, so -2 is the only
     * "nothing pending" marker.
     */
    private boolean specialItemTouching = false;
    private int specialItemSavedIndex = -2;


    /**
     * Face area size and margins in 320-unit design space, computed by setFaceImage.
     */
    float faceBaseSize;
    float faceBaseBtmMar;
    float faceBaseLeftMar;


    /**
     * Top margin in pixels for the next Gallery row. buildItemsGrid sets it before each
     * build*ItemGrid call.
     */
    private float itemYOffset;

    /**
     * Overlay asking the user to install a required app. reqViewBase is non-null only while the
     * overlay is shown.
     */
    private RelativeLayout reqViewBase = null;
    private ImageView reqViewPopup = null;
    private Button reqYesBtn = null;
    private Button reqNoBtn = null;
    private TextView reqTxt = null;

    /**
     * currentPrice holds the price code of the special item that raised the overlay, and it picks
     * which store page YES opens. currentPriceAll is the coin total computed by checkPrice.
     */
    public int currentPrice = 0;
    public int currentPriceAll = 0;


    /**
     * Builds the whole screen at once through onCreate, so it must be called on the UI thread.
     */
    public ItemsViewAct(AppMain main, DispAct disp, int findex) {
    	appMain = main;
    	dispAct = disp;
    	faceIndex = findex;
        onCreate();
    }

    /**
     * Reuses this instance for another face. onCreate re-inflates the layout and clears isDirty,
     * and the back-confirmation is armed again.
     */
    public void reload(int index,DispAct disp) {
    	faceIndex = index;
    	dispAct = disp;
    	firstTouchToBack = true;
        onCreate();
    }

    /**
     * Starts the preview from the saved choices.
     */
    private void copyIndicesToItemView() {
    	iviewSkinIndex = currentSkinIndex;
    	iviewTeethIndex = currentTeethIndex;
    	iviewEyesIndex = currentEyesIndex;
    	iviewExpressionIndex = currentExpressionIndex;
		iviewSpIndex= currentSpIndex;
	}
	
    /**
     * Commits the preview as the saved choice and stores it through updateFaceItems.
     */
    private void updateIndicesOfItemView() {
    	currentSkinIndex = iviewSkinIndex;
    	currentTeethIndex = iviewTeethIndex;
    	currentEyesIndex = iviewEyesIndex;
    	currentExpressionIndex = iviewExpressionIndex;
		currentSpIndex= iviewSpIndex;
		updateFaceItems();
	}
	/**
	 * Slot order skin, teeth, eyes, expression, special must match the order onCreate reads back
	 * from checkFaceItems. Slot 5 is left at 0.
	 */
	private void updateFaceItems() {
		int[] items = new int[6];
		items[0] = currentSkinIndex;
		items[1] = currentTeethIndex ;
		items[2] = currentEyesIndex;
		items[3] = currentExpressionIndex;
		items[4] = currentSpIndex;
		PartsSet.updateFaceItems(faceName, items, appMain);
	}
    /**
     * Teardown order: the arrow timer is stopped first so no further ticks are queued.
     * PartsSet.itemsView is set to null last because destroyItemsGrid and
     * dismissRequireInstallationView still reach views through it.
     */
    private void onPause() {
    	stopArrowTimer();
		((RelativeLayout)appMain.findViewById(R.id.dispbase)).removeView(PartsSet.itemsView);
		releaseFaceImages();
		PartsSet.releaseItemsViewImages();
		PartsSet.deleteItemsViewImages();
		destroyItemsGrid();
		PartsSet.deleteItemsViewImages();
		dismissRequireInstallationView();
		PartsSet.itemsView = null;
    }
    
    /**
     * Lays out the bars, then shows a blank progress dialog while thumbnails load off the UI
     * thread. initItemsBitmaps posts the grid build and removes the dialog.
     */
    private void onResume() {
    	initView();
		appMain.showDialog(Const.PROGRESS_DIALOG_BLANK); 

		new Thread(new Runnable() {
			public void run() {				
	           	initItemsBitmaps();
	        }
		}).start();
	
		goneToAnotherIntent = false;
    }

    /**
     * Registers this screen as the current intent, inflates itemsview over dispbase at full size,
     * reads the display size, and loads the saved items for faceName before onResume builds the
     * rest.
     */
    public void onCreate() {
		
		PartsSet.currIntent = Const.INTENT_ITEMSVIEW;
        faceName = PartsSet.FaceTable.get(Const.FACE_TABLE_KEY_PREF + faceIndex);


		PartsSet.itemsView = (RelativeLayout) appMain.getLayoutInflater().inflate(R.layout.itemsview, null);
		// A transparent background lets the view underneath show through the area around the bars
		// and the grid.
		PartsSet.itemsView.setBackgroundColor(0);
		((RelativeLayout)appMain.findViewById(R.id.dispbase)).addView(PartsSet.itemsView);
		RelativeLayout.LayoutParams itemsviewL = new RelativeLayout.LayoutParams(
	        		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
		PartsSet.itemsView.setLayoutParams(itemsviewL);
		Display display = appMain.getWindowManager().getDefaultDisplay();
		screenWidth = (float)display.getWidth();
		screenHeight = (float)display.getHeight();
        

        int[] items = new int[6];
		// Fills items with the saved indices in the order skin, teeth, eyes, expression, special.
		PartsSet.checkFaceItems(faceName, items, appMain);
		currentSkinIndex = items[0];
		currentTeethIndex = items[1];
		currentEyesIndex = items[2];
		currentExpressionIndex = items[3];
		currentSpIndex = items[4];

		copyIndicesToItemView();
		isDirty = false;
		onResume();
    }

    /**
     * Runs on the Timer thread every 700 ms after a 1 s delay, and posts the view change to
     * mHandler. For example, with itemsGridScrollLength 84 the arrow hides and the timer stops
     * once scrollY passes 79.
     */
    class ArrowTimerTask extends TimerTask {
    	public void run() {
			itemsViewArrowAlpha = 180; 
			
			mHandler.post(new Runnable() {
				public void run() {
					// destroyItemsGrid sets these to null, and a tick posted just before
					// stopArrowTimer can still run after that.
					if (dispListScroll != null && itemsViewArrow != null) {
						int pos = dispListScroll.getScrollY();
						if (pos > (int)(0.95f * itemsGridScrollLength)) {
							itemsViewArrow.setAlpha(0);
							itemsViewArrow.setVisibility(View.INVISIBLE);
							stopArrowTimer();
						}
						else {
							itemsViewArrow.setAlpha(itemsViewArrowAlpha);
						}
					}
				}
			});
		}
    }
    
    /**
     * Sizes the face view from the space left between the bars and the grid. For example, at
     * 640x960 baserat is 2 and the height is 480-50-58-229+20 = 163 units. faceBaseSize is then
     * 163, so the view is 326 px square with a top margin of 2*52 = 104 px.
     */
    private void setFaceImage() {
        float basescale = 320.0f;
        float baserat = screenWidth/basescale;
		
		float sw = basescale - rnd_btn_width*2;
        
		// The grid overlaps the face area by itemGridStickHeight, so that amount is added back.
		itemFaceImageScaleHeight = screenHeight / baserat 
				- topBarHeight - btmBarHeight - itemGridHeight + itemGridStickHeight;
		itemFaceImageScaleWidth = itemFaceImageScaleHeight * 320.0f / 480.0f;
		itemFaceImageTopMargin = topBarHeight + 2 ;

		itemFaceImageScale = itemFaceImageScaleHeight;
    	
        faceBaseSize = itemFaceImageScaleHeight * faceBaseExpand; 
        
        // Clamped so the face view is never wider than the 320-unit design width.
        if (faceBaseSize > basescale) faceBaseSize = basescale;
		// Half of the growth from faceBaseExpand. At 1.0 this is 0; for larger values the top
		// margin is reduced by it so the bigger view stays centred on the same spot.
		faceBaseBtmMar = 0.5f * (faceBaseSize - itemFaceImageScale );		
		faceBaseLeftMar = faceBaseBtmMar;

	    RelativeLayout.LayoutParams llp0 = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp0.width = (int)(faceBaseSize * baserat);
        llp0.height = (int)(faceBaseSize * baserat);
        llp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llp0.topMargin = (int)(itemFaceImageTopMargin * baserat - faceBaseBtmMar * baserat);
        	
		PartsSet.glArea.setLayoutParams(llp0);

        // マージンを計算してから、パーツを配置する
        makeFacePartsImagesForItems();
    }
    
    
    
    private void releaseFaceImages() {
	   
    }

    private float itemFaceImageScale;
    private float itemFaceImageScaleHeight;
    private float itemFaceImageScaleWidth;
    private float itemFaceImageTopMargin;
    
    
    private void makeFaceImageForItems() {
    	
    }
    
    
    /**
     * Redraws the face through dispAct with the preview indices in the order skin, teeth, eyes,
     * expression, special.
     */
    private void makeFacePartsImagesForItems() {

     	dispAct.reloadFacePartsFromItemsView(iviewSkinIndex, iviewTeethIndex, iviewEyesIndex,
     			iviewExpressionIndex, iviewSpIndex);
    }
    

    /**
     * Reads 4 bytes per pixel in R, G, B, A order and packs them into Android ARGB. data must hold
     * at least w*h*4 bytes and bmp must be mutable. For example, bytes 10, 20, 30, 255 become
     * 0xFF0A141E.
     */
    private void copyDataToBitmap(byte[] data,Bitmap bmp,int w,int h){
    	int i,j;
    	int b,g,r,a,pel;

    	int addr = 0;
    	for(j=0;j<h;j++){
    		for(i=0;i<w;i++){
    			r = data[addr++] & 0xff;
    			g = data[addr++] & 0xff;
    			b = data[addr++] & 0xff;
    			a = data[addr++] & 0xff;
    			// The four fields occupy separate bits, so + works like |. An alpha of 128 or more
    			// makes pel negative, which still carries the correct ARGB bits.
    			pel = (a<<24 )+ (r<<16 ) + (g<<8) + b;
    			// Flips vertically: row j of data becomes bitmap row h-1-j.
    			bmp.setPixel(i, h-1-j, pel);
    		}
    	}
    }


    /**
     * Builds zero-padded directory names of five digits: eyes index 5 gives eyebase00005, 12 gives
     * eyebase00012 and 123 gives eyebase00123. Eyes at or above ItemNumEyesIn and any negative
     * index give null.
     */
    private void setDllPath(int skinindex, int teethindex,int eyesindex, int spindex) {
    	String eyesdirnamein;
    	if (eyesindex < 0) 
    		eyesdirnamein = null;
    	else if (eyesindex >= Const.ItemNumEyesIn) 
    		eyesdirnamein = null;
    	else if (eyesindex < 10 ) 
    		eyesdirnamein = "eyebase0000" + eyesindex;
    	else if (eyesindex < 100 ) 
    		eyesdirnamein = "eyebase000" + eyesindex;
    	else 
    		eyesdirnamein = "eyebase00" + eyesindex;
 
    	String skindirname;
    	if (skinindex < 0) 
    		skindirname = null;
    	else if (skinindex < 10 ) 
    		skindirname = "skin0000" + skinindex;
    	else if (skinindex < 100 ) 
    		skindirname = "skin000" + skinindex;
    	else 
    		skindirname = "skin00" + skinindex;

    	String teethdirname;
    	if (teethindex < 0) 
    		teethdirname = null;
    	else if (teethindex < 10 ) 
    		teethdirname = "teeth0000" + teethindex;
    	else if (teethindex < 100 ) 
    		teethdirname = "teeth000" + teethindex;
    	else 
    		teethdirname = "teeth00" + teethindex;
    	
    	
    	String dirPrefix;
    	int localindex;
    	// Special indices are split into two ranges. For illustration, if ItemNumSp0 were 20,
    	// index 7 would give sp00007 and index 23 would give ssp00003. Negative indices take the
    	// sp branch and end up null.
    	if (spindex < Const.ItemNumSp0) {
    		dirPrefix = "sp";
    		localindex = spindex;
    	}
    	else {
    		dirPrefix = "ssp";
    		localindex = spindex - Const.ItemNumSp0;
    	}
    	String spdirname;
    	if (localindex < 0) 
    		spdirname = null;
    	else if (localindex < 10 ) 
    		spdirname = dirPrefix + "0000" + localindex;
    	else if (localindex < 100 ) 
    		spdirname = dirPrefix + "000" + localindex;
    	else 
    		spdirname = dirPrefix + "00" + localindex;

    	// Each path is workDir, then ITEM_LIST_DATA_NAME, then the directory name and a trailing
    	// slash. The skin directory feeds higeDLLPath.
    	if (skindirname == null) 
    		higeDLLPath = null;
    	else 
    		higeDLLPath = Const.workDir + Const.ITEM_LIST_DATA_NAME + "/" + skindirname + "/";

    	if (teethdirname == null) 
    		teethDLLPath = null;
    	else 
    		teethDLLPath = Const.workDir + Const.ITEM_LIST_DATA_NAME + "/" + teethdirname + "/";
    	
    	if (eyesdirnamein == null) 
    		eyesIDLLPath = null;
    	else 
    		eyesIDLLPath = Const.workDir + Const.ITEM_LIST_DATA_NAME + "/" + eyesdirnamein + "/";

    	if (spdirname == null) 
    		specialDLLPath = null;
    	else 
    		specialDLLPath = Const.workDir + Const.ITEM_LIST_DATA_NAME + "/" + spdirname + "/";
    }
    
    /**
     * Design-unit heights in the 320-wide layout: the item grid, the strip of the grid that
     * overlaps the face area, and the top and bottom bars.
     */
    float itemGridHeight = 229.0f;
    float itemGridStickHeight = 20.0f;
    float topBarHeight = 50.0f;
    float btmBarHeight = 58.0f;
    
    /**
     * Design-unit size of the random button.
     */
    private float rnd_btn_width = 92.5f;
    private float rnd_btn_height = 47.5f;

    /**
     * Lays out the inflated bars and buttons. Every size and margin is a design-unit value
     * multiplied by baserat, so at 640 px wide the 50-unit top bar is 100 px tall.
     */
    private void initView() {
        float basescale = 320.0f;
        float baserat = screenWidth/basescale;
        

        RelativeLayout.LayoutParams lpi0 = new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT);
        lpi0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpi0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpi0.width = (int)screenWidth;
        lpi0.height = (int)(topBarHeight * baserat);
        lpi0.leftMargin = 0;
        lpi0.topMargin = 0;
        
        PartsSet.itemsViewTopbar = (RelativeLayout)PartsSet.itemsView.findViewById(R.id.itemsview_topbar);
        PartsSet.itemsViewTopbar.setLayoutParams(lpi0);
        Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonTopbarBmp,
        		R.drawable.header_bg, appMain, topBarHeight * baserat, R.id.itemsview_topbar);
        RelativeLayout.LayoutParams lpi2 = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        lpi2.addRule(RelativeLayout.CENTER_VERTICAL);
        lpi2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpi2.width = (int)(50.0 * baserat);
        lpi2.height = (int)(30.0 * baserat);
        lpi2.leftMargin = (int)(4 * baserat);

        PartsSet.itemsViewBackBtn = (Button)PartsSet.itemsView.findViewById(R.id.itemsview_back_btn);
        PartsSet.itemsViewBackBtn.setLayoutParams(lpi2);
 		PartsSet.itemsViewBackBtn.setBackgroundResource(R.drawable.bt_back);     		
 		// Dims the label on ACTION_DOWN, restores it on ACTION_UP or ACTION_CANCEL, and runs the
 		// back logic on ACTION_UP. Returning false leaves the Button's own touch handling in
 		// place.
 		PartsSet.itemsViewBackBtn.setOnTouchListener(new OnTouchListener() {
 			public boolean onTouch(View v, MotionEvent event) {
 				int action = event.getAction();
 				if (action == MotionEvent.ACTION_DOWN) {
 					PartsSet.itemsViewBackBtn.setTextColor(0x80ffffff);
 				}
 				else if (MotionEvent.ACTION_CANCEL == action) {
 					PartsSet.itemsViewBackBtn.setTextColor(0xffffffff);
 				}
 				else if (MotionEvent.ACTION_UP == action) {
 					PartsSet.itemsViewBackBtn.setTextColor(0xffffffff);
 					backPressedProcess();
 				}
                return false;
            }
 			});
        

        PartsSet.itemsViewCoinBase = (RelativeLayout)PartsSet.itemsView.findViewById(R.id.itemsview_coin_base);
        RelativeLayout.LayoutParams lpi3 = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        lpi3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpi3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpi3.width = (int)(23 * baserat);
        lpi3.height = (int)(23 * baserat);
        lpi3.topMargin = (int)(3 * baserat);
        lpi3.rightMargin = (int)(1.5f * baserat);
        
        PartsSet.itemsViewCoinBtn = (ImageButton)PartsSet.itemsView.findViewById(R.id.itemsview_coin_btn);
        
        PartsSet.itemsViewCoinBtn.setLayoutParams(lpi3);
        
        PartsSet.itemsViewCoinBtn.setImageResource(R.drawable.bt_plus);     		
        // The plus button takes no touches itself. The whole coin area is the touch target, and
        // the button only shows the pressed image.
        PartsSet.itemsViewCoinBtn.setClickable(false);     		
        PartsSet.itemsViewCoinBtn.setEnabled(false);

        PartsSet.itemsViewCoinBase.setClickable(true);
        PartsSet.itemsViewCoinBase.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the coin area do nothing unless PartsSet.GPIAP_PurchaseEffective is
				// set.
				if (PartsSet.GPIAP_PurchaseEffective){
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						PartsSet.itemsViewCoinBtn.setImageResource(R.drawable.bt_plus_on);     		
					}
					else if (MotionEvent.ACTION_UP == action) {
						PartsSet.itemsViewCoinBtn.setImageResource(R.drawable.bt_plus);     		
						addCoins();
					}
					else if (MotionEvent.ACTION_CANCEL == action) {
						PartsSet.itemsViewCoinBtn.setImageResource(R.drawable.bt_plus);     		
					}
				}
				return false;
			}
		});

        

        PartsSet.itemsViewCoinBtn.setVisibility(View.VISIBLE);
        

        RelativeLayout.LayoutParams lpi6 = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        lpi6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpi6.addRule(RelativeLayout.CENTER_VERTICAL);
	    PartsSet.itemsViewCoinsNumText = (TextView)PartsSet.itemsView.findViewById(R.id.itemsview_coins_num_text);     		
	    PartsSet.itemsViewCoinsNumText.setLayoutParams(lpi6);
	    PartsSet.itemsViewCoinsNumText.setGravity(Gravity.CENTER);
		
        PartsSet.itemsViewCoinBg = (ImageView)PartsSet.itemsView.findViewById(R.id.itemsview_coin_bg);
 		PartsSet.itemsViewCoinBg.setImageResource(R.drawable.coin_bg);
        // The coin area gets a 93.5 x 24 design-unit box through PartsSet.getRLLParams and is
        // centred vertically at the right of the top bar.
        RelativeLayout.LayoutParams lpcb = PartsSet.getRLLParams(
        		93.5f, 24, basescale, screenWidth);
        lpcb.addRule(RelativeLayout.CENTER_VERTICAL);
        lpcb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpcb.rightMargin = (int)(3 * baserat);
        PartsSet.itemsViewCoinBase.setLayoutParams(lpcb);
			
		PartsSet.itemsViewCoinIcon = (ImageView)PartsSet.itemsView.findViewById(R.id.itemsview_coin_icon);
		PartsSet.itemsViewCoinIcon.setImageResource(R.drawable.icon_coin);
        RelativeLayout.LayoutParams rlic = PartsSet.getRLLParams(
        		22, 22, basescale, screenWidth);
        rlic.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlic.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlic.topMargin = (int)(3 * baserat);
        rlic.leftMargin = (int)(2 * baserat);
        PartsSet.itemsViewCoinIcon.setLayoutParams(rlic);
        
        RelativeLayout.LayoutParams lpi1 = new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT);
        lpi1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpi1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpi1.width = (int)screenWidth;
        // screenWidth*58/320 is the same value as btmBarHeight*baserat.
        lpi1.height = (int)(screenWidth * 58.0f / 320.0);
        lpi1.leftMargin = 0;
        lpi1.bottomMargin = 0;
      
        PartsSet.itemsViewBtmbar = (RelativeLayout)PartsSet.itemsView.findViewById(R.id.itemsview_btmbar);
        PartsSet.itemsViewBtmbar.setLayoutParams(lpi1);
        PartsSet.itemsViewBtmbar.setClickable(true);
        Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonBtmbarBmp,
        		R.drawable.bar_bottom_s, appMain, btmBarHeight * baserat, R.id.itemsview_btmbar);
        
        
        RelativeLayout.LayoutParams lpi4 = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        lpi4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpi4.addRule(RelativeLayout.CENTER_VERTICAL);
        lpi4.width = (int)(192 * baserat);
        lpi4.height = (int)(47 * baserat);
        
        PartsSet.itemsViewConfirmBtn = (Button)PartsSet.itemsView.findViewById(R.id.itemsview_confirm_btn);
        PartsSet.itemsViewConfirmBtn.setLayoutParams(lpi4);
 		PartsSet.itemsViewConfirmBtn.setBackgroundResource(R.drawable.bt_red);     		
        // The 12-unit left padding is set again after every setBackgroundResource in the listener,
        // because setting a background drawable can replace the view's padding with the drawable's
        // own.
        PartsSet.itemsViewConfirmBtn.setPadding((int)(12 * baserat), 0, 0, 0);
        PartsSet.itemsViewConfirmBtn.setText("OK >");
        PartsSet.itemsViewConfirmBtn.setTextAppearance(appMain, android.R.attr.textAppearanceInverse);
 		
 		PartsSet.itemsViewConfirmBtn.setOnTouchListener(new OnTouchListener() {
 			public boolean onTouch(View v, MotionEvent event) {
                float baserat = screenWidth/320.0f;
 				int action = event.getAction();
 				if (action == MotionEvent.ACTION_DOWN) {
 					PartsSet.itemsViewConfirmBtn.setBackgroundResource(R.drawable.bt_red_on);     		
  		            PartsSet.itemsViewConfirmBtn.setPadding((int)(12 * baserat), 0, 0, 0);
 				}
 				else if (MotionEvent.ACTION_UP == action) {
 					PartsSet.itemsViewConfirmBtn.setBackgroundResource(R.drawable.bt_red);     		
  		            PartsSet.itemsViewConfirmBtn.setPadding((int)(12 * baserat), 0, 0, 0);
    				// Confirms on ACTION_UP only, after the normal image is restored.
    				confirmItemsView();
 				}
 				else if (MotionEvent.ACTION_CANCEL == action) {
 					PartsSet.itemsViewConfirmBtn.setBackgroundResource(R.drawable.bt_red);     		
  		            PartsSet.itemsViewConfirmBtn.setPadding((int)(12 * baserat), 0, 0, 0);
 				}
                return false;
            }
 			});

        RelativeLayout.LayoutParams lpi5 = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        lpi5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpi5.addRule(RelativeLayout.CENTER_VERTICAL);
        lpi5.width = (int)(100 * baserat);
        lpi5.rightMargin =  (int)(103 * baserat);

        // Looked up through the activity rather than itemsView. This works because itemsView is
        // already attached to dispbase.
        PartsSet.itemsViewPriceText = (TextView)appMain.findViewById(R.id.itemsview_price_text);
        PartsSet.itemsViewPriceText.setLayoutParams(lpi5);
        PartsSet.itemsViewPriceText.setClickable(false);
        
        PartsSet.itemsViewPriceText.setGravity(Gravity.CENTER);
        

 		PartsSet.itemsViewRandomButton = (ImageButton)PartsSet.itemsView.findViewById(R.id.itemsview_random_btn);     		
 		PartsSet.itemsViewRandomButton.setBackgroundResource(R.drawable.bt);     		
        PartsSet.itemsViewRandomButton.setPadding(0,0,0,0);
        RelativeLayout.LayoutParams lpi10 = PartsSet.getRLLParams(
        		rnd_btn_width, rnd_btn_height, 320, screenWidth);
        lpi10.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpi10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Puts the random button just above the grid: bottom bar plus grid minus the overlap
        // strip. At 640 px wide that is (58+229-20)*2 = 534 px.
        lpi10.bottomMargin = (int)((btmBarHeight + itemGridHeight - itemGridStickHeight) * baserat);
        lpi10.rightMargin = (int)(0 * baserat);

        PartsSet.itemsViewRandomButton.setLayoutParams(lpi10);

        PartsSet.itemsViewRandomButton.setImageResource(R.drawable.icon_shuffle);
        PartsSet.itemsViewRandomButton.setScaleType(ImageView.ScaleType.MATRIX);
        
        // The icon is decoded only to read its height for the matrix. It is drawn at half the
        // button height, 14% in from the left and centred vertically. For example, a 95 px button
        // with a 60 px icon gives a scale of 0.79 and a y offset of about 23.75.
        Bitmap bmp = BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_shuffle);
        int ih = bmp.getHeight();
 		
 		
        float rat0 = 0.5f * lpi10.height / ih;
        float[] mval0 = new float[9];
        Matrix m0 = new Matrix();
        mval0[0] = rat0; mval0[1] = 0; mval0[2] =  0.14f * lpi10.width;
        mval0[3] = 0; mval0[4] = rat0; mval0[5] =   0.5f * (lpi10.height - ih * rat0);
        mval0[6] = 0; mval0[7] = 0; mval0[8] = 1.0f;
        m0.setValues(mval0);
        
        
        
        PartsSet.itemsViewRandomButton.setImageMatrix(m0);
        RelativeLayout.LayoutParams lpi100 = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        lpi100.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpi100.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The label sits 15.5 design units above the bottom of the button.
        lpi100.bottomMargin = lpi10.bottomMargin + (int)(15.5f * baserat);
        lpi100.rightMargin = (int)(12 * baserat);

        PartsSet.itemsViewRandomTxt = (TextView)PartsSet.itemsView.findViewById(R.id.itemsview_random_txt);
        PartsSet.itemsViewRandomTxt.setLayoutParams(lpi100);
        
 		// Runs goRandom on ACTION_UP. ACTION_DOWN only swaps to the pressed background.
 		PartsSet.itemsViewRandomButton.setOnTouchListener(new OnTouchListener() {
 			public boolean onTouch(View v, MotionEvent event) {
 				int action = event.getAction();
 				if (action == MotionEvent.ACTION_DOWN) {
 					PartsSet.itemsViewRandomButton.setBackgroundResource(R.drawable.bt_red_on);     		
    		        PartsSet.itemsViewRandomButton.setPadding(0,0,0,0);
 				}
 				else if (MotionEvent.ACTION_UP == action) {
 					PartsSet.itemsViewRandomButton.setBackgroundResource(R.drawable.bt);     		
    		        PartsSet.itemsViewRandomButton.setPadding(0,0,0,0);
     				goRandom();
 				}
 				else if (MotionEvent.ACTION_CANCEL == action) {
 					PartsSet.itemsViewRandomButton.setBackgroundResource(R.drawable.bt);     		
    		        PartsSet.itemsViewRandomButton.setPadding(0,0,0,0);
 				}
                return false;
            }
 			});


		PartsSet.itemsViewBtmCoinIcon = (ImageView)PartsSet.itemsView.findViewById(R.id.itemsview_btm_coin_icon);
		PartsSet.itemsViewBtmCoinIcon.setImageResource(R.drawable.icon_coin);
        RelativeLayout.LayoutParams lpbci = PartsSet.getRLLParams(
        		22, 22, 320, screenWidth);
        lpbci.addRule(RelativeLayout.CENTER_VERTICAL);
        lpbci.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpbci.rightMargin = (int)(80 * baserat);
		PartsSet.itemsViewBtmCoinIcon.setLayoutParams(lpbci);
    }
    
    
    /**
     * With unsaved changes, the first press opens the confirm-back dialog. Any later press, or any
     * press with no changes, closes the screen.
     */
    private void backPressedProcess() {
		if ( (firstTouchToBack == true) && isDirty == true) {
			firstTouchToBack = false;
			appMain.showDialog(Const.ALERT_CONFIRM_BACK);
		}
		else {
			dismiss();
		}
    	
    }
    
    /**
     * Tears down the views and images first, then hands control back to the display screen.
     */
    public void dismiss() {
        onPause();
        appMain.swtItemToDisp();
    }
    
    /**
     * Returns early, with the install overlay already shown, if a previewed special item needs a
     * missing app. A free preview commits at once. A total equal to the balance counts as enough:
     * with 100 coins and a price of 100 it proceeds, asking first unless coin use was confirmed
     * earlier.
     */
    private void confirmItemsView() {
    	// Check if the item needing installation of the other apps are on, and install if not.
    	if (checkOtherAppsExtraItemAndInstallation() ) {
    		// just go next.
    		if (currentPriceAll == 0) {
    			confirmItemsViewNext();
    		}
   	    	// Enough coins.
  	    	else if (currentPriceAll <= PartsSet.Coins) {
  		           if (PartsSet.coinConsumptionConfirmed == true) {
  		        	   confirmItemsViewNext();
  		           }
  		           else {
  		        	   appMain.showDialog(Const.ALERT_CHANGE_FACE_PARTS_CONFIRM);
  		           }
  	    	}
  	    	// Lack of coins alarm.
  	    	else {
  	    		appMain.showDialog(Const.ALERT_COIN_SHORTAGE_CONFIRM);
  	    	}
    	}
	}

    
    /**
     * Only special items in the second range (index ItemNumSp0 or more) can require another
     * package. Their status-list value is a price code compared with the two ITEM_PRICE_AS_
     * constants. The result is false only when the matching package is not installed, and in that
     * case the overlay is raised.
     */
    private boolean checkOtherAppsExtraItemAndInstallation() {
		boolean ret = false;

		if (iviewSpIndex >= Const.ItemNumSp0) {
			String key = Const.KEY_ITEMS_STATUS_LIST_SPECIAL_PREF1 + (iviewSpIndex - Const.ItemNumSp0);
	        int price = PartsSet.ItemsStatusList.get(key);
			if (price == Const.ITEM_PRICE_AS_ALIENAVATAR) {
				// ALIEN AVATAR Case.
				if (PartsSet.checkInstallationOfPackage(Const.GP_APP_PACKAGE_ALIAEN_AVATAR, appMain) == false) {
					riseRequireInstallationView(price, 0);
					ret = false;
				}
				else {
					ret = true;
				}
			}
			else if (price == Const.ITEM_PRICE_AS_ZOMBIEBOOTH) {
				// Zombie Booth Case.
				if (PartsSet.checkInstallationOfPackage(Const.GP_APP_PACKAGE_ZOMBIEBOOTH, appMain) == false) {
					riseRequireInstallationView(price, 0);
					ret = false;
				}
				else {
					ret = true;
				}
			}
			else {
				ret = true;
			}
		}
		else {
			ret = true;
		}
		
		return ret;
	}
	/**
	 * Marks each previewed item whose stored price is above 0 as owned by storing 0, then saves
	 * the status list and refreshes that thumbnail. Eyes and special items are keyed by the in/out
	 * and PREF0/PREF1 splits. The preview is committed and currentPriceAll charged before the
	 * screen closes.
	 */
	public void confirmItemsViewNext() {
		// if there is item that was not enabled so far, make it enabled
        String key;
        int price;
		if (iviewSkinIndex >= 0) {
			key = Const.KEY_ITEMS_STATUS_LIST_SKIN_PREF + iviewSkinIndex;
	        price = PartsSet.ItemsStatusList.get(key);
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key,price );
				PartsSet.updateItemsStatusListWithItemIndex(Const.ItemKindSkin, iviewSkinIndex, appMain);
				PartsSet.updateItemThumbImage(Const.ItemKindSkin, iviewSkinIndex, appMain);
			}
		}
		if (iviewTeethIndex >= 0) {
			key = Const.KEY_ITEMS_STATUS_LIST_TEETH_PREF + iviewTeethIndex;
	        price = PartsSet.ItemsStatusList.get(key);
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key,price );
				PartsSet.updateItemsStatusListWithItemIndex(Const.ItemKindTeeth, iviewTeethIndex, appMain);
				PartsSet.updateItemThumbImage(Const.ItemKindTeeth, iviewTeethIndex, appMain);
			}
		}
		// Outer eyes use an index relative to ItemNumEyesIn for the status key, but the full index
		// for the thumbnail.
		if (iviewEyesIndex >= Const.ItemNumEyesIn) {
			key = Const.KEY_ITEMS_STATUS_LIST_EYES_OUT_PREF + (iviewEyesIndex - Const.ItemNumEyesIn);
	        price = PartsSet.ItemsStatusList.get(key);
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key,price );
				PartsSet.updateItemsStatusListWithItemIndex(Const.ItemKindEyesOut, iviewEyesIndex - Const.ItemNumEyesIn, appMain);
				PartsSet.updateItemThumbImage(Const.ItemKindEyes, iviewEyesIndex, appMain);
			}
		}
		else if (iviewEyesIndex >= 0) {
			key = Const.KEY_ITEMS_STATUS_LIST_EYES_IN_PREF + iviewEyesIndex;
	        price = PartsSet.ItemsStatusList.get(key);
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key,price );
				PartsSet.updateItemsStatusListWithItemIndex(Const.ItemKindEyesIn, iviewEyesIndex, appMain);
				PartsSet.updateItemThumbImage(Const.ItemKindEyes, iviewEyesIndex, appMain);
			}
		}
		if (iviewExpressionIndex >= 0) {
			key = Const.KEY_ITEMS_STATUS_LIST_EXPRESSION_PREF + iviewExpressionIndex;
	        price = PartsSet.ItemsStatusList.get(key);
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key,price );
				PartsSet.updateItemsStatusListWithItemIndex(Const.ItemKindExpression, iviewExpressionIndex, appMain);
				PartsSet.updateItemThumbImage(Const.ItemKindExpression, iviewExpressionIndex, appMain);
			}
		}
		if (iviewSpIndex >= Const.ItemNumSp0) {
			// 9999998 : AlienAvatar
			// 9999995 : ZombieBooth
			key = Const.KEY_ITEMS_STATUS_LIST_SPECIAL_PREF1 + (iviewSpIndex - Const.ItemNumSp0);
	        price = PartsSet.ItemsStatusList.get(key);
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key,price );
				PartsSet.updateItemsStatusListWithItemIndex(Const.ItemKindSpecial1, iviewSpIndex - Const.ItemNumSp0, appMain);
				PartsSet.updateItemThumbImage(Const.ItemKindSpecial, iviewSpIndex, appMain);
			}
		}
		else if (iviewSpIndex >= 0) {
			key = Const.KEY_ITEMS_STATUS_LIST_SPECIAL_PREF0 + iviewSpIndex;
	        price = PartsSet.ItemsStatusList.get(key);
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key,price );
				PartsSet.updateItemsStatusListWithItemIndex(Const.ItemKindSpecial0, iviewSpIndex, appMain);
				PartsSet.updateItemThumbImage(Const.ItemKindSpecial, iviewSpIndex, appMain);
			}
		}

		// Commit runs before consumeCoins, which charges the total from the last checkPrice call.
		okItemChange();
		consumeCoins();
        dismiss();
	}

    private void okItemChange() {
    	updateIndicesOfItemView();
	}
	/**
	 * Clamps the balance at 0, so a balance of 50 charged 80 becomes 0, and then stores the new
	 * balance.
	 */
	private void consumeCoins() {
    	PartsSet.Coins -= currentPriceAll;
    	if (PartsSet.Coins < 0) PartsSet.Coins = 0;
    	PartsSet.updateBilledItemsState(appMain);
	}
	/**
	 * Only opens a dialog; the unlock itself happens later in doGetItem.
	 */
	private void getItem() {
        
    	// Enough coins.
    	if (currentItemPrice <= PartsSet.Coins) {
    		appMain.showDialog(Const.ALERT_GET_ITEM_CONFIRM);
    	}
		// Not enough coins.
    	else {
    		appMain.showDialog(Const.ALERT_COIN_SHORTAGE_CONFIRM);
    	}
    	
	}


	public void addCoins() {
		appMain.swtItemToCoin();
	}
    
    
    /**
     * Records which coin pack was chosen before asking the user to confirm.
     */
    private void addCoinWithIndex(int index) {
    	coinItemId = index;
	    addCoinsConfirm();
    }
    
    private void dismissAddCoinView() {
     	addCoinView.removeAllViews();
    	RelativeLayout thiv = ((RelativeLayout)appMain.findViewById(R.id.itemsview));
    	thiv.removeView(addCoinView);
    	addCoinView = null;
    }

    private void addCoinsConfirm() {
	    appMain.showDialog(Const.ALERT_GET_COINS_CONFIRM);
    }

    
    /**
     * Unlocks one item by storing price 0 under the key for currentItemKind, splitting eyes and
     * special by their in/out and range limits. An unknown kind returns before any coins are
     * taken. Otherwise coins are reduced by currentItemPrice, clamped at 0, and saved.
     */
    public void doGetItem() {
		String keypref;
		int index;
        if (currentItemKind == Const.ItemKindSkin) {
        	keypref = Const.KEY_ITEMS_STATUS_LIST_SKIN_PREF;
        	index = currentItemIndex;
        }
        else if (Const.ItemKindMouth == currentItemKind) {
        	keypref = Const.KEY_ITEMS_STATUS_LIST_MOUTH_PREF;
        	index = currentItemIndex;
        }
        else if (Const.ItemKindEyes == currentItemKind) {
        	if (currentItemIndex >= Const.ItemNumEyesIn) {
        		keypref = Const.KEY_ITEMS_STATUS_LIST_EYES_OUT_PREF;
        		index = currentItemIndex - Const.ItemNumEyesIn;
        	}
        	else {
        		keypref = Const.KEY_ITEMS_STATUS_LIST_EYES_IN_PREF;
        		index = currentItemIndex;
        	}
        }
        else if (Const.ItemKindScar == currentItemKind) {
        	keypref = Const.KEY_ITEMS_STATUS_LIST_SCAR_PREF;
        	index = currentItemIndex;
        }
        else if (Const.ItemKindSpecial == currentItemKind) {
        	if (currentItemIndex >= Const.ItemNumSp0) {
            	keypref = Const.KEY_ITEMS_STATUS_LIST_SPECIAL_PREF1;
               	index = currentItemIndex - Const.ItemNumSp0;
        	}
        	else {
               	keypref = Const.KEY_ITEMS_STATUS_LIST_SPECIAL_PREF0;
            	index = currentItemIndex;
        	}
        }
        else {
        	return;
        }
	    String key = keypref + index;
	    PartsSet.ItemsStatusList.put(key, 0);
	    
	    PartsSet.updateItemsStatusListWithItemIndex(currentItemKind,  currentItemIndex, appMain);
		PartsSet.updateItemThumbImage(currentItemKind,  currentItemIndex, appMain);
	    PartsSet.Coins -= currentItemPrice;
	    if (PartsSet.Coins < 0) PartsSet.Coins = 0;
	    PartsSet.updateBilledItemsState(appMain);
	    destroyItemDetailView();
    }
    
    private void destroyItemDetailView() {
		checkingPrice = false;
    }
    /**
     * Credits the pack chosen by coinItemId and saves the balance at once.
     */
    private void itemBillingNext() {
    	int add;
    	if (coinItemId == 0) {
    		add = 400;
    	}
    	else if(coinItemId == 1) {
    		add = 1200;
    	}
    	else if(coinItemId == 2) {
    		add = 3000;
    	}
    	else if(coinItemId == 3) {
    		add = 10000;
    	}
    	else {
    		add = 10000;
    	}
    	PartsSet.Coins += add;
    	PartsSet.updateBilledItemsState(appMain);
    }
	/**
	 * Alerts must be opened on the UI thread, and the ALML callbacks may arrive on another thread,
	 * so the call is posted through mHandler.
	 */
	private void showDialogH() {
		mHandler.post(new Runnable() {
			public void run() {
				appMain.showDialog(dialogTag);
			}
		});
	}
	/**
	 * The invalidate result will re-issue the receipt instead of crediting coins.
	 */
	private void issueInvalidateForRecovery() {
		recoveryInvalidate = true;
		PartsSet.mAlmlClient.invalidateItem(appMain.getPackageName(),
		                                    mItemReceiptCallback,
		                                    currentItemIdToBuy,
		                                    Const.COIN_ITEM_COMMODITY_ID,
		                                    Const.COIN_ITEM_SUMMARY);		
	}

	/**
	 * The invalidate result will credit coins through itemBillingNext.
	 */
	private void issueInvalidateForProceed() {
		recoveryInvalidate = false;
		PartsSet.mAlmlClient.invalidateItem(appMain.getPackageName(),
		                                    mItemReceiptCallback,
		                                    currentItemIdToBuy,
		                                    Const.COIN_ITEM_COMMODITY_ID,
		                                    Const.COIN_ITEM_SUMMARY);		

	}
	private void returnForTerminate() {
	}

	private void returnForRebindToALML() {
	}


	private void gotoIdPassOnTheWeb() {
	}
	
	/**
	 * Marks every row finished so a stale random pass cannot block later selections, then redraws
	 * the face from the preview.
	 */
	private void reloadFaceParts() {

		randomSkinFinished = true;
		randomEyesFinished = true;
		randomSpecialFinished = true;
		randomExpressionFinished = true;
		randomTeethFinished = true;
		makeFacePartsImagesForItems();
	}
	
	
   
    /**
     * Builds the grid area above the bottom bar and stacks the rows 52 design units apart: special
     * at 0, expression at 52, eyes at 104, teeth at 156 and skin at 208. The visible scroll window
     * is 76% of the grid height.
     */
    private void buildItemsGrid() {
        float basescale = 320.0f;
        float baserat = screenWidth/basescale;
        
        dispListBase = new RelativeLayout(appMain);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.bottomMargin = (int)(screenWidth * 58.0f / 320.0);
        rlp.leftMargin = 0;
        rlp.width = (int)screenWidth;
        rlp.height = (int)(itemGridHeight * baserat);
        dispListBase.setLayoutParams(rlp);
        PartsSet.itemsView.addView(dispListBase);

        itemsViewFrame = new ImageView(appMain);
        RelativeLayout.LayoutParams lpfr = new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT);
        itemsViewFrame.setLayoutParams(lpfr);
        itemsViewFrame.setClickable(false);

        itemsViewArrow = new ImageView(appMain);
        itemsViewArrow.setImageResource(R.drawable.scroll_down);
    	RelativeLayout.LayoutParams lpar = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
    	lpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	lpar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	lpar.width = (int)(36 * baserat);
    	lpar.height = (int)(24 * baserat);
    	lpar.bottomMargin = (int)(12 * baserat);
        itemsViewArrow.setLayoutParams(lpar);
        itemsViewArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        itemsViewArrow.setBackgroundColor(0x00000000);
        itemsViewArrow.setAlpha(itemsViewArrowAlpha);
        
        
        dispListScroll = new ScrollView(appMain);
        dispListScroll.setEnabled(false);
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp2.width = (int)(basescale * baserat);
        rlp2.height = (int)(itemGridHeight * 0.76f * baserat);
        rlp2.bottomMargin = (int)(14 * baserat);
        dispListScroll.setLayoutParams(rlp2);
        dispListBase.addView(dispListScroll);

        
        dispListRL = new RelativeLayout(appMain);    
        RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT);
        dispListScroll.addView(dispListRL);

        dispListBase.addView(itemsViewFrame);
        dispListBase.addView(itemsViewArrow);
            
        float interval = 52;
        
    	Log.e("ITEMS VIEW", "buildSpecialItemGrid");
        itemYOffset = 0;
        buildSpecialItemGrid();
    	Log.e("ITEMS VIEW", "buildEyesItemGrid");
	    itemYOffset = interval * screenWidth * 1.0f / 320;
        
        buildExpressionItemGrid();
    	Log.e("ITEMS VIEW", "buildMouthItemGrid");
	    itemYOffset = interval * screenWidth * 2.0f / 320;

        buildEyesItemGrid();
    	Log.e("ITEMS VIEW", "buildScarItemGrid");
	    itemYOffset = interval * screenWidth * 3.0f / 320;
    	
        buildTeethItemGrid();
    	Log.e("ITEMS VIEW", "buildSkinItemGrid");
	    itemYOffset = interval * screenWidth * 4.0f / 320;
        buildSkinItemGrid();
    	Log.e("ITEMS VIEW", "buildSkinItemGrid end");
	    
        // Bottom of the last row plus a 50-unit row, minus the visible window. At 320 px wide this
        // is 208 + 50 - 174 = 84 px.
        itemsGridScrollLength = (int)(interval * screenWidth * 4.0f / 320)
        		+ (int)(50 *  baserat) - (int)(itemGridHeight * 0.76f * baserat);
        
	    startArrowTimer();
	}
	

	/**
	 * A daemon Timer, so it never keeps the process alive. The first tick comes after 1 s and the
	 * next ones every 700 ms.
	 */
	private void startArrowTimer() {
		arTask = new ArrowTimerTask();
		arTimer = new Timer(true);
        arTimer.schedule(arTask, 1000, 700);
	}
	/**
	 * A second call finds arTimer null and only clears the fields.
	 */
	private void stopArrowTimer() {
		if (arTimer != null) arTimer.cancel();
		arTimer = null;
		arTask = null;
	}
	/**
	 * Empties and detaches the containers, drops the arrow and frame drawables, and then frees
	 * each kind's thumbnails through PartsSet.
	 */
	private void destroyItemsGrid() {
		dispListRL.removeAllViews();
		dispListScroll.removeAllViews();
		
		dispListRL = null;
		dispListBase.removeAllViews();
		dispListScroll = null;
		
		itemsViewFrame.setImageResource(0);
		itemsViewArrow.setImageResource(0);
		itemsViewFrame = null;
		itemsViewArrow = null;
		PartsSet.itemsView.removeView(dispListBase);
		deleteSkinItemGrid();
		deleteEyesItemGrid();
		deleteSpecialItemGrid();
		deleteExpressionItemGrid();
		deleteTeethItemGrid();

	}
   
    private void deleteSkinItemGrid() {
    	PartsSet.deleteItemThumbImages(Const.ItemKindSkin,appMain);
    }

    private void deleteEyesItemGrid() {
    	PartsSet.deleteItemThumbImages(Const.ItemKindEyes,appMain);
    }

    private void deleteSpecialItemGrid() {
		PartsSet.deleteItemThumbImages(Const.ItemKindSpecial,appMain);
    }

        
    private void deleteExpressionItemGrid() {
		PartsSet.deleteItemThumbImages(Const.ItemKindExpression,appMain);
    }
   
    private void deleteTeethItemGrid() {
		PartsSet.deleteItemThumbImages(Const.ItemKindTeeth,appMain);
    }
       
    
	/**
	 * Has a side effect: it ends the random pass when all five flags are set.
	 */
	private boolean randomAllFinished() {
		boolean ret = (randomSkinFinished && randomTeethFinished
				&& randomEyesFinished && randomExpressionFinished && randomSpecialFinished);
		if (ret) onRandomProcess = false;
		return ret;
	}
    private void startRandomProcess() {
    	onRandomProcess = true;
    	randomSkinFinished = false;
		randomEyesFinished = false;
		randomSpecialFinished = false;
		randomTeethFinished = false;
		randomExpressionFinished = false;
    }
    
	/**
	 * Picks a new index for each row that differs from its preview value, converts each to a
	 * Gallery position, and starts the chain by selecting skin. Each handler then selects the next
	 * row: skin, teeth, eyes, expression, special. Each loop needs at least two possible values to
	 * end.
	 */
	private void goRandom() {
		startRandomProcess();
		int skinind = iviewSkinIndex;
		int eyesind = iviewEyesIndex;
		int spind = iviewSpIndex;
		int expind = iviewExpressionIndex;
		int teeind = iviewTeethIndex;
		while(skinind == iviewSkinIndex) {
			// (ItemNumSkin+1)*random() truncates to 0..ItemNumSkin, so after subtracting 1 the
			// range includes -1 (none).
			skinind = (int)((float)(Const.ItemNumSkin +1) * Math.random()) - 1;
			if (skinind == Const.ItemNumSkin) skinind--;
		}
		skinRndIndex = getSkinItemGridSelectIndex(skinind);

		while(expind == iviewExpressionIndex) {
			expind = (int)((float)(Const.ItemNumExpression) * Math.random()) ;
			if (expind == Const.ItemNumExpression) expind--;
		}
		
		expressionRndIndex = getExpressionItemGridSelectIndex(expind);
		while(teeind == iviewTeethIndex) {
			teeind = (int)((float)(Const.ItemNumTeeth) * Math.random()) ;
			if (teeind == Const.ItemNumTeeth) teeind--;
		}
		
		teethRndIndex = getTeethItemGridSelectIndex(teeind);
		while(eyesind == iviewEyesIndex) {
			eyesind = (int)((float)(Const.ItemNumEyes) * Math.random()) ;
			if (eyesind == Const.ItemNumEyes) eyesind--;
		}
		
		eyesRndIndex = getEyesItemGridSelectIndex(eyesind);

		
		while(spind == iviewSpIndex) {
			// Same range trick as skin, so special can also land on -1 (none).
			spind = (int)((float)(Const.ItemNumSp + 1) * Math.random()) - 1;
			if (spind == Const.ItemNumSp) spind--;
		}
		spRndIndex = getSpecialItemGridSelectIndex(spind);
		
		
		dispSkinGallery.setSelection(skinRndIndex);
		
	}
	/**
	 * The row listeners map a position back with (position + N) % N. Aiming near HALF_MAX_VALUE
	 * leaves room to scroll both ways and lands on the right item. For illustration, with 1000 and
	 * N = 7: 1000 % 7 = 6, and target 3 gives 997, where 997 % 7 = 3. With a none cell, target
	 * index -1 becomes cell 0.
	 */
	private int getSkinItemGridSelectIndex(int itemindex) {
		int setindex;
		if (PartsSet.itemsViewSkinHasNone){	
			// ド〜んと飛んでから、選択したアイテムまで行ってほしい
			int elementnum = Const.ItemNumSkin + 1;
			int hmind = Const.HALF_MAX_VALUE % elementnum;
			int dstind = itemindex + 1;
			int diff = dstind - hmind;
			setindex = Const.HALF_MAX_VALUE + diff;
		}
		else {
			// ド〜んと飛んでから、選択したアイテムまで行ってほしい
			int elementnum = Const.ItemNumSkin;
			int hmind = Const.HALF_MAX_VALUE % elementnum;
			int dstind = itemindex;
			int diff = dstind - hmind;
			setindex = Const.HALF_MAX_VALUE + diff;
		}
		
		return setindex;
	}
	/**
	 * Inner eyes are shown in reverse after item 0. For illustration, with ItemNumEyesIn = 5, item
	 * 1 maps to cell 4 and item 4 to cell 1, while outer item 6 stays at cell 6.
	 */
	private int getEyesItemGridSelectIndex(int itemindex) {
		// ド〜んと飛んでから、選択したアイテムまで行ってほしい
		int elementnum = Const.ItemNumEyes;
		int hmind = Const.HALF_MAX_VALUE % elementnum;
		int gridindex = itemindex;
		if (gridindex == 0) gridindex = 0;
		else if (gridindex < Const.ItemNumEyesIn) {
			gridindex = Const.ItemNumEyesIn - gridindex;
		}
		else {
			gridindex = Const.ItemNumEyesIn + (gridindex - Const.ItemNumEyesIn);
		}
		int dstind = gridindex;
		int diff = dstind - hmind;
		int setindex = Const.HALF_MAX_VALUE + diff;
		return setindex;
	}
	private int getExpressionItemGridSelectIndex(int itemindex) {
   		// ド〜んと飛んでから、選択したアイテムまで行ってほしい
  		int elementnum = Const.ItemNumExpression;
  		int hmind = Const.HALF_MAX_VALUE % elementnum;
		int dstind = itemindex;
		int diff = dstind - hmind;
		int setindex = Const.HALF_MAX_VALUE + diff;
		return setindex;
	}
	private int getTeethItemGridSelectIndex(int itemindex) {
   		// ド〜んと飛んでから、選択したアイテムまで行ってほしい
		int elementnum = Const.ItemNumTeeth;
		int hmind = Const.HALF_MAX_VALUE % elementnum;
		int dstind = itemindex;
		int diff = dstind - hmind;
		int setindex = Const.HALF_MAX_VALUE + diff;
		return setindex;
	}
	   
	/**
	 * Cell 0 is none, then the second range in reverse, then the first range. For illustration,
	 * with ItemNumSp0 = 10 and ItemNumSp1 = 4: item 10 maps to cell 4, item 13 to cell 1, item 0
	 * to cell 5, and -1 to cell 0.
	 */
	private int getSpecialItemGridSelectIndex(int itemindex) {
		// ド〜んと飛んでから、選択したアイテムまで行ってほしい
		int elementnum = Const.ItemNumSp + 1;
		int hmind = Const.HALF_MAX_VALUE % elementnum;
		int gridindex;
		if (itemindex >= Const.ItemNumSp0) {
			gridindex = Const.ItemNumSp1 - 1 - (itemindex - Const.ItemNumSp0) + 1;
		}
		else if (itemindex >= 0) {
			gridindex = Const.ItemNumSp1 + itemindex + 1;
		}
		else {
			gridindex = 0;
		}
		int dstind = gridindex;
		int diff = dstind - hmind;
		int setindex = Const.HALF_MAX_VALUE + diff;
		return setindex;
	}
	   

	
	/**
	 * Runs on a worker thread and only loads thumbnails. Every view change is posted back: build
	 * the grid, place the face, price it, drop the progress dialog, and show the coin instruction
	 * once.
	 */
	private void initItemsBitmaps() {
		PartsSet.initItemThumbImages(Const.ItemKindSkin, appMain);
		PartsSet.initItemThumbImages(Const.ItemKindEyes, appMain);
		PartsSet.initItemThumbImages(Const.ItemKindSpecial, appMain);
		PartsSet.initItemThumbImages(Const.ItemKindTeeth, appMain);
		PartsSet.initItemThumbImages(Const.ItemKindExpression, appMain);
 	    
		mHandler.post(new Runnable() {
			public void run() {
				buildItemsGrid();
				setFaceImage();
			    checkPrice();
			    appMain.removeDialog(Const.PROGRESS_DIALOG_BLANK); 
			    if (PartsSet.startupInstructionCoin == true) {
			    	appMain.showDialog(Const.ALERT_INSTRUCTION_COIN);
			    	PartsSet.startupInstructionCoin = false;
			    }
			}
		});

	}

	
	/**
	 * Outside a random pass it redraws and reprices at once. During a pass it only stores the
	 * index and moves the chain on to teeth.
	 */
	private void skinItemSelected(int index) {
		if(checkingPrice == false || onRandomProcess == true) {
		    iviewSkinIndex = index;
		    randomSkinFinished = true;
		    if (onRandomProcess == false) {
		    	reloadFaceParts();
		    	checkPrice();
		    	skinItemSavedIndex = -2;
		    }
		    else {
		    	skinItemSavedIndex = -2;
		    	dispTeethGallery.setSelection(teethRndIndex);
		    }
		}
		
	}
	/**
	 * During a random pass it hands off to the eyes row.
	 */
	private void teethItemSelected(int index) {
		if(checkingPrice == false || onRandomProcess == true) {
		    iviewTeethIndex = index;
		    randomTeethFinished = true;
		    if (onRandomProcess == false) {
		    	reloadFaceParts();
		    	checkPrice();
				teethItemSavedIndex = -2;
		    }
		    else {
		    	teethItemSavedIndex = -2;
		    	dispEyesGallery.setSelection(eyesRndIndex);
		    }
		}

	}
	/**
	 * During a random pass it hands off to the special row, the last one.
	 */
	private void expressionItemSelected(int index) {
		if(checkingPrice == false || onRandomProcess == true) {
		    iviewExpressionIndex = index;
		    randomExpressionFinished = true;
		    if (onRandomProcess == false) {
		    	reloadFaceParts();
		    	checkPrice();
		    	expressionItemSavedIndex = -2;
		    }
		    else {
		    	expressionItemSavedIndex = -2;
		    	dispSpecialGallery.setSelection(spRndIndex);
		    }
		}

	}
	/**
	 * With a none cell the pending marker starts at -2, because the initial -1 would otherwise
	 * pass the >= -1 test on the first ACTION_UP and select none.
	 */
	private void buildSkinItemGrid() {
    	if (PartsSet.itemsViewSkinHasNone) {
            skinItemSavedIndex = -2;
    	}
    	dispSkinGallery = new Gallery(appMain);
    	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
    	rlp.topMargin = (int)(itemYOffset);
        dispSkinGallery.setLayoutParams(rlp);
        dispSkinGallery.setAdapter(new ItemImageAdapter(appMain, this, Const.ItemKindSkin, PartsSet.itemsViewSkinHasNone, false, 0));
		dispSkinGallery.setBackgroundColor(0xffE0E0E0);
		dispSkinGallery.setSpacing((int)(screenWidth * itemwspc / 320));
        dispListRL.addView(dispSkinGallery);

        int setindex = getSkinItemGridSelectIndex(iviewSkinIndex);
        // Selects without animation. With callbackDuringFling off, selection events arrive only
        // after a fling settles.
        dispSkinGallery.setSelection(setindex,false);
		dispSkinGallery.setCallbackDuringFling(false);
        dispSkinGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> parent,
    				View v, int position, long id) {

                isDirty = true;
                int index;
                if (PartsSet.itemsViewSkinHasNone){
                	int elementnum = Const.ItemNumSkin  + 1;
    				// With a none cell and ItemNumSkin = 5, position 12 gives (12+6)%6-1 = -1
    				// (none) and position 14 gives 1.
    				index = ((position + elementnum) % elementnum) - 1;
                }
                else {
                	int elementnum = Const.ItemNumSkin;
					index = (position + elementnum) % elementnum;
                }
  				// The applied value is the item index stored in the cell's tag. The wrapped index
  				// is used only to match a preceding click.
  				int tagnum = (Integer) v.getTag();
 				
                // If a click is pending but this selection is a different cell, nothing is applied
                // and the pending drag value is left as it was.
                if(skinClicked) {
					if (skinClickedIndex == index) {
						skinClicked = false;
				        skinItemSelected(tagnum);
					}
                }
				else{
					skinItemSavedIndex = tagnum;
					if(skinItemTouching == false) {
				        skinItemSelected(tagnum);
					}
				}

    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
        	});
        
        dispSkinGallery.setOnItemClickListener(new OnItemClickListener() {

  			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                int index;
                if (PartsSet.itemsViewSkinHasNone){
                	int elementnum = Const.ItemNumSkin  + 1;
    				index = ((position + elementnum) % elementnum) - 1;
                }
                else {
                	int elementnum = Const.ItemNumSkin;
					index = (position + elementnum) % elementnum;
                }
				skinClicked = true;
				skinClickedIndex = index;
 				
  			}
       	});

        // Returning false keeps the Gallery's own scrolling. ACTION_MOVE turns a pending tap into
        // a drag.
        dispSkinGallery.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
					skinClicked = false;
            		skinItemTouching = true;
				}
				else if (action == MotionEvent.ACTION_DOWN) {
            		skinItemTouching = true;
				}
				else if (MotionEvent.ACTION_CANCEL == action) {
            		skinItemTouching = false;
				}
				else if (MotionEvent.ACTION_UP == action) {
            		skinItemTouching = false;
        			// With a none cell, -1 is a real pending value, so the test is >= -1 instead
        			// of >= 0.
        			if (PartsSet.itemsViewSkinHasNone){
        				if (skinItemSavedIndex >= -1) {
        					skinItemSelected(skinItemSavedIndex);
        				}
        			}
        			else {
        				if (skinItemSavedIndex >= 0) {
        					skinItemSelected(skinItemSavedIndex);
        				}
        			}
                }
                return false;
            }
			});
    }
    private void buildTeethItemGrid() {
        dispTeethGallery = new Gallery(appMain);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
    	rlp.topMargin = (int)(itemYOffset);
        dispTeethGallery.setLayoutParams(rlp);
        dispTeethGallery.setAdapter(new ItemImageAdapter(appMain, this, Const.ItemKindTeeth, false, false, 0));
		dispTeethGallery.setBackgroundColor(0xffE0E0E0);
        dispTeethGallery.setSpacing((int)(screenWidth * itemwspc / 320));
        dispListRL.addView(dispTeethGallery);

        int setindex = getTeethItemGridSelectIndex(iviewTeethIndex);
        dispTeethGallery.setSelection(setindex, false);
		dispTeethGallery.setCallbackDuringFling(false);
        dispTeethGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> parent,
    				View v, int position, long id) {

				{
					isDirty = true;
					int elementnum = Const.ItemNumTeeth;
					// Teeth have no none cell, so every position wraps to 0 through
					// ItemNumTeeth-1.
					int index = (position + elementnum) % elementnum;
					
      				int tagnum = (Integer) v.getTag();

      				Log.e("TEETH SELECTED", "index, tag : " + index + " " + tagnum);
                    if(teethClicked) {
						if (teethClickedIndex == index) {
							teethClicked = false;
					        teethItemSelected(tagnum);
						}
                    }
      				else{
						teethItemSavedIndex = tagnum;
						if(teethItemTouching == false) {
					        teethItemSelected(tagnum);
						}
      				}
   					
    			}

    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
        	});
        // Records the tapped cell so the selection that follows can be applied even while the
        // finger is down.
        dispTeethGallery.setOnItemClickListener(new OnItemClickListener() {

 			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				int elementnum = Const.ItemNumTeeth;
				int index = (position + elementnum) % elementnum;
				teethClicked = true;
				teethClickedIndex = index;
				
 			}
      	});
        dispTeethGallery.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
            		teethClicked = false;
            		teethItemTouching = true;
				}
				else if (action == MotionEvent.ACTION_DOWN) {
             		teethItemTouching = true;
				}
				else if (MotionEvent.ACTION_CANCEL == action) {
             		teethItemTouching = false;
				}
				else if (MotionEvent.ACTION_UP == action) {
             		teethItemTouching = false;
					if (teethItemSavedIndex >= 0) {
						 teethItemSelected(teethItemSavedIndex);
					}
				}
                return false;
            }
			});
	}	
	
	private void buildExpressionItemGrid() {
        dispExpressionGallery = new Gallery(appMain);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
    	rlp.topMargin = (int)(itemYOffset);
        dispExpressionGallery.setLayoutParams(rlp);
        dispExpressionGallery.setAdapter(new ItemImageAdapter(appMain, this, Const.ItemKindExpression, false, false, 0));
		dispExpressionGallery.setBackgroundColor(0xffE0E0E0);
        dispExpressionGallery.setSpacing((int)(screenWidth * itemwspc / 320));
        dispListRL.addView(dispExpressionGallery);

        int setindex = getExpressionItemGridSelectIndex(iviewExpressionIndex);
        dispExpressionGallery.setSelection(setindex, false);
		dispExpressionGallery.setCallbackDuringFling(false);
        dispExpressionGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> parent,
    				View v, int position, long id) {

				{
					isDirty = true;
					int elementnum = Const.ItemNumExpression;
					// Expression has no none cell, so positions wrap to 0 through
					// ItemNumExpression-1.
					int index = (position + elementnum) % elementnum;

      				int tagnum = (Integer) v.getTag();
					
                    if(expressionClicked) {
						if (expressionClickedIndex == index) {
							expressionClicked = false;
					        expressionItemSelected(tagnum);
						}
                    }
      				else{
						expressionItemSavedIndex = tagnum;
						if(expressionItemTouching == false) {
					        expressionItemSelected(tagnum);
						}
      				}
   					
    			}

    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
        	});
        dispExpressionGallery.setOnItemClickListener(new OnItemClickListener() {

 			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				int elementnum = Const.ItemNumExpression;
				int index = (position + elementnum) % elementnum;
				expressionClicked = true;
				expressionClickedIndex = index;
					
 			}
      	});
        dispExpressionGallery.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
             		expressionClicked = false;
             		expressionItemTouching = true;
				}
				else if (action == MotionEvent.ACTION_DOWN) {
              		expressionItemTouching = true;
				}
				else if (MotionEvent.ACTION_CANCEL == action) {
              		expressionItemTouching = false;
				}
				else if (MotionEvent.ACTION_UP == action) {
              		expressionItemTouching = false;
					if (expressionItemSavedIndex >= 0) {
						 expressionItemSelected(expressionItemSavedIndex);
					}
				}
                return false;
            }
			});
	}	
	/**
	 * During a random pass it hands off to the expression row.
	 */
	private void eyesItemSelected(int index) {
		if(checkingPrice == false || onRandomProcess == true) {
		    iviewEyesIndex = index;
		    randomEyesFinished = true;

		    if (onRandomProcess == false) {
		    	reloadFaceParts();
		    	checkPrice();
		    	eyesItemSavedIndex = -2;
		    }
		    else {
		    	eyesItemSavedIndex = -2;
		    	dispExpressionGallery.setSelection(expressionRndIndex);
		    }
		}

	}

	private void buildEyesItemGrid() {
        dispEyesGallery = new Gallery(appMain);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
    	rlp.topMargin = (int)(itemYOffset);
        dispEyesGallery.setLayoutParams(rlp);
        dispEyesGallery.setAdapter(new ItemImageAdapter(appMain, this, Const.ItemKindEyes, false, true, Const.EXTRA_ITEM_INDEX));
		dispEyesGallery.setBackgroundColor(0xffE0E0E0);
        dispEyesGallery.setSpacing((int)(screenWidth * itemwspc / 320));
        dispListRL.addView(dispEyesGallery);

        int setindex = getEyesItemGridSelectIndex(iviewEyesIndex);
        dispEyesGallery.setSelection(setindex, false);
		dispEyesGallery.setCallbackDuringFling(false);
        dispEyesGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

        	
    		@Override
    		public void onItemSelected(AdapterView<?> parent,
    				View v, int position, long id) {

				
				{
					int elementnum = Const.ItemNumEyes;
					// The wrapped index follows the cell order, which reverses inner eyes, so it
					// is used only to match a click; the tag carries the real eyes index.
					int index = (position + elementnum) % elementnum;

					isDirty = true;
      				int tagnum = (Integer) v.getTag();
					
                    if(eyesClicked) {
						if (eyesClickedIndex == index) {
							eyesClicked = false;
					        eyesItemSelected(tagnum);
						}
                    }
     				else{
						eyesItemSavedIndex = tagnum;
						if(eyesItemTouching == false) {
					        eyesItemSelected(tagnum);
						}
     				}
   					
    			}

    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
        	});
        dispEyesGallery.setOnItemClickListener(new OnItemClickListener() {

 			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				int elementnum = Const.ItemNumEyes;
				int index = (position + elementnum) % elementnum;
                Log.e("ITEM CLICK", "clicked index = " + index);
				eyesClicked = true;
				eyesClickedIndex = index;
					
 			}
      	});
        dispEyesGallery.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
	          		eyesClicked = false;
	          		eyesItemTouching = true;
				}
				else if (action == MotionEvent.ACTION_DOWN) {
	           		eyesItemTouching = true;
				}
				else if (MotionEvent.ACTION_CANCEL == action) {
	           		eyesItemTouching = false;
				}
				else if (MotionEvent.ACTION_UP == action) {
	           		eyesItemTouching = false;
					if (eyesItemSavedIndex >= 0) {
						 eyesItemSelected(eyesItemSavedIndex);
					}
				}
                return false;
            }
			});
	}


	/**
	 * Selects cell 0, which the special row maps to index -1 (none), using the same HALF_MAX_VALUE
	 * centring as the other rows.
	 */
	private void setSpecialItemNone() {
		int elementnum = Const.ItemNumSp + 1;
		int hmind = Const.HALF_MAX_VALUE % elementnum;
		int dstind = 0;
		int diff = dstind - hmind;
		int setindex = Const.HALF_MAX_VALUE + diff;
		dispSpecialGallery.setSelection(setindex);
	}

	/**
	 * The pending marker is cleared whether or not a random pass is running. During a pass the
	 * face is redrawn and repriced only if all five rows have finished, and that also ends the
	 * pass.
	 */
	private void specialItemSelected(int index) {
		if(checkingPrice == false || onRandomProcess == true) {
		    iviewSpIndex = index;
		    randomSpecialFinished = true;
		    specialItemSavedIndex = -2;
		    if (onRandomProcess == false || randomAllFinished()) {
		    	reloadFaceParts();
		    	checkPrice();
		    }
		}
	}
	
	
	private Gallery dispSkinGallery;
	private Gallery dispEyesGallery;
	private Gallery dispTeethGallery;
	private Gallery dispExpressionGallery;
	private Gallery dispSpecialGallery;
	
	private void setViewPadding(View v) {
		v.setPadding(0, 0, 0, 0);
	}
	
	
	/**
	 * Builds the overlay only if it is not already shown, after scrolling the grid to the top. The
	 * half-black backdrop consumes every touch, and lifting a finger anywhere on it closes the
	 * overlay. At 320 px wide the popup bottom margin is 214 - 170 = 44 px, and the buttons sit 24
	 * units above that.
	 */
	private void riseRequireInstallationView(int price, int mode) {
		if (reqViewBase == null) {
			if (dispListScroll != null) {
				dispListScroll.fullScroll(ScrollView.FOCUS_UP);
			}
			currentPrice = price;
			
			float basescale = 320.0f;
			float baserat = screenWidth/basescale;
				
			reqViewBase = new RelativeLayout(appMain);
		    reqViewBase.setLayoutParams(
		    		new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT));
		    // 外側をクリックして入力を殺すことを実現するために、外側を定義
		    reqViewBase.setBackgroundColor(0x80000000);
		    reqViewBase.setEnabled(true);
		    reqViewBase.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEvent.ACTION_UP == event.getAction()) {
						dismissRequireInstallationView();
					}
					return true;
				}
			  });

					
	    	reqViewPopup = new ImageView(appMain);
	    	RelativeLayout.LayoutParams rlpop = new RelativeLayout.LayoutParams(
	        		LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
	    	rlpop.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	rlpop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	rlpop.width = (int)(screenWidth * 1.0f);
	    	rlpop.height = (int)(screenWidth * 170.0f / basescale);
	    	rlpop.bottomMargin = (int)((itemGridHeight + 57.5f - 72) * baserat) - rlpop.height;
	    	reqViewPopup.setLayoutParams(rlpop);
	    	reqViewPopup.setImageResource(R.drawable.popup);
	    	reqViewBase.addView(reqViewPopup);
			
			RelativeLayout.LayoutParams rlbt0 = new RelativeLayout.LayoutParams(
	        		LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
			rlbt0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlbt0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlbt0.width = (int)(97.5 * baserat);
            rlbt0.height = (int)(46.5 * baserat);
            rlbt0.leftMargin = (int)(48 * baserat);
            rlbt0.bottomMargin = rlpop.bottomMargin + (int)(24 * baserat);
		    
			reqYesBtn = new Button(appMain);
		    reqYesBtn.setLayoutParams(rlbt0);
		    reqYesBtn.setBackgroundResource(R.drawable.bt_red);
	        setViewPadding(reqYesBtn);
            reqYesBtn.setText("YES");
		    reqViewBase.addView(reqYesBtn);

			RelativeLayout.LayoutParams rlbt1 = new RelativeLayout.LayoutParams(
	        		LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
			rlbt1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlbt1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        rlbt1.width = (int)(97.5 * baserat);
	        rlbt1.height = (int)(46.5 * baserat);
	        rlbt1.rightMargin = (int)(48 * baserat);
	        rlbt1.bottomMargin = rlpop.bottomMargin + (int)(24 * baserat);
			    
			reqNoBtn = new Button(appMain);
		    reqNoBtn.setLayoutParams(rlbt1);
		    reqNoBtn.setBackgroundResource(R.drawable.bt);
	        setViewPadding(reqNoBtn);
	        reqNoBtn.setText("NO");
		    reqViewBase.addView(reqNoBtn);

		    reqYesBtn.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						reqYesBtn.setBackgroundResource(R.drawable.bt_red_on);     		
						setViewPadding(reqYesBtn);
					}
					else if (MotionEvent.ACTION_CANCEL == action) {
						reqYesBtn.setBackgroundResource(R.drawable.bt_red);     		
				        setViewPadding(reqYesBtn);
					}
					else if (MotionEvent.ACTION_UP == action) {
						reqYesBtn.setBackgroundResource(R.drawable.bt_red);     		
				        setViewPadding(reqYesBtn);
						dismissRequireInstallationView();
	    				// The overlay is removed before the store page opens, and currentPrice
	    				// picks which page.
	    				if (currentPrice == Const.ITEM_PRICE_AS_ALIENAVATAR) {
							gotoAppPageAA();
						}
						else {
							gotoAppPageZB();
						}
					}
	                return true;
	            }
			});
		    reqNoBtn.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						reqNoBtn.setBackgroundResource(R.drawable.bt_red_on);     		
						setViewPadding(reqNoBtn);
					}
					else if (MotionEvent.ACTION_CANCEL == action) {
						reqNoBtn.setBackgroundResource(R.drawable.bt);     		
				        setViewPadding(reqNoBtn);
					}
					else if (MotionEvent.ACTION_UP == action) {
						reqNoBtn.setBackgroundResource(R.drawable.bt);     		
				        setViewPadding(reqNoBtn);
						dismissRequireInstallationView();
					}
	                return true;
	            }
			});
		    
		    
		    reqTxt = new TextView(appMain);
			RelativeLayout.LayoutParams rltxt = new RelativeLayout.LayoutParams(
	        		LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
			rltxt.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rltxt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rltxt.width = (int)(0.8f * screenWidth);
	        rltxt.height = (int)(0.35f * rlpop.height);
	        // The message sits 11 units above the top edge of the YES button.
	        rltxt.bottomMargin = rlbt0.bottomMargin + rlbt0.height + (int)( 11.0f * baserat);
	        reqTxt.setLayoutParams(rltxt);
	        reqViewBase.addView(reqTxt);
	        reqTxt.setBackgroundColor(0);
	        reqTxt.setTextColor(0xffffffff);
	        reqTxt.setGravity(Gravity.CENTER_VERTICAL);
	        int stringid;
	        if (price == Const.ITEM_PRICE_AS_ALIENAVATAR){
	        	stringid = R.string.require_aa_msg;
	        } 
			else {
				stringid = R.string.require_zb_msg;
			}
	        reqTxt.setText(appMain.getResources().getString(stringid));


	        RelativeLayout thiv = ((RelativeLayout)appMain.findViewById(R.id.itemsview));
	        thiv.addView(reqViewBase);
		}
	}
	
	/**
	 * Reaches the container through PartsSet.itemsView, so it must run before onPause sets that to
	 * null.
	 */
	private void dismissRequireInstallationView() {
		if (reqViewBase != null) {

	        ((RelativeLayout)PartsSet.itemsView.findViewById(R.id.itemsview)).removeView(reqViewBase);
	        reqViewBase.removeAllViews();
	        reqViewBase = null;
	        if (reqViewPopup != null) {
			    reqViewPopup.setImageResource(0);
		        reqViewPopup = null;
	        }
	        if (reqYesBtn != null) {
			    reqYesBtn.setBackgroundResource(0);
		        reqYesBtn = null;
	        }	
	        if (reqNoBtn != null) {
			    reqNoBtn.setBackgroundResource(0);
		        reqNoBtn = null;
	        }	
	        if (reqTxt != null) {
			    reqTxt.setText("");
		        reqTxt = null;
	        }	
		}
	}
	

	/**
	 * Cell 0 of this row is none, so its adapter is created with the none flag set and its index
	 * math subtracts 1.
	 */
	private void buildSpecialItemGrid() {
        dispSpecialGallery = new Gallery(appMain);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
    	rlp.topMargin = (int)(itemYOffset);
        dispSpecialGallery.setLayoutParams(rlp);
		dispSpecialGallery.setBackgroundColor(0xffE0E0E0);
        dispSpecialGallery.setSpacing((int)(screenWidth * itemwspc / 320));

        dispSpecialGallery.setAdapter(new ItemImageAdapter(appMain, this, Const.ItemKindSpecial, true, true, Const.EXTRA_ITEM_INDEX));
        dispListRL.addView(dispSpecialGallery);

        int setindex = getSpecialItemGridSelectIndex(iviewSpIndex);
        dispSpecialGallery.setSelection(setindex,false);
		dispSpecialGallery.setCallbackDuringFling(false);
        dispSpecialGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View v, int position, long id) {

            	int elementnum = Const.ItemNumSp + 1;
				// With ItemNumSp + 1 cells, position p gives (p % cells) - 1, so cell 0 is -1
				// (none).
				int index = ((position + elementnum) % elementnum) - 1;

    			isDirty = true;
      			int tagnum = (Integer) v.getTag();

                if(specialClicked) {
					if (specialClickedIndex == index) {
						specialClicked = false;
					    specialItemSelected(tagnum);
					}
                }
				else{
					specialItemSavedIndex = tagnum;
					if(specialItemTouching == false) {
					    specialItemSelected(tagnum);
					}
				}
                
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        dispSpecialGallery.setOnItemClickListener(new OnItemClickListener() {

 			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int elementnum = Const.ItemNumSp + 1;
				int index = (position + elementnum) % elementnum - 1;
                Log.e("ITEM CLICK", "clicked index = " + index);
				specialClicked = true;
				specialClickedIndex = index;
			} });
        dispSpecialGallery.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
            		specialClicked = false;
            		specialItemTouching = true;
				}
				else if (action == MotionEvent.ACTION_DOWN) {
             		specialItemTouching = true;
				}
				else if (MotionEvent.ACTION_CANCEL == action) {
             		specialItemTouching = false;
				}
				else if (MotionEvent.ACTION_UP == action) {
             		specialItemTouching = false;
					// Allows none (-1) as a pending value, in line with the none cell.
					if (specialItemSavedIndex >= -1) {
						 specialItemSelected(specialItemSavedIndex);
					}
				}
                return false;
            }
			});
	}
	/**
	 * Charges only rows that differ from the saved choice, so returning a row to its saved item
	 * costs nothing even if it is not owned. A special item priced at ITEM_PRICE_AS_ or above adds
	 * 0 coins and adds a second label line naming the app it needs.
	 */
	private void checkPrice() {

    	int allprice = 0;
    	final int diff_cost_on = 0;
    	final int diff_cost_off = 0;
    	int price;
      	if (iviewSkinIndex != currentSkinIndex) {
    		allprice += diff_cost_on;
    		price = getPrice(Const.ItemKindSkin,iviewSkinIndex);
    		allprice += price;
    	}
    	if (iviewExpressionIndex != currentExpressionIndex) {
    		allprice += diff_cost_on;
    		price = getPrice(Const.ItemKindExpression,iviewExpressionIndex);
    		allprice += price;
    	}
    	if (iviewTeethIndex != currentTeethIndex) {
    		allprice += diff_cost_on;
    		price = getPrice(Const.ItemKindTeeth,iviewTeethIndex);
    		allprice += price;
    	}
    	if (iviewEyesIndex != currentEyesIndex) {
    		if (iviewEyesIndex < 0) {
    			allprice += diff_cost_off;
    		}
    		else {
        		allprice += diff_cost_on;
        		price = getPrice(Const.ItemKindEyes,iviewEyesIndex);
        		allprice += price;
    		}
    	}
    	boolean ssp_hit = false;
    	int sspprice = 0;
    	if (iviewSpIndex != currentSpIndex) {
    		if (iviewSpIndex < 0) {
    			allprice += diff_cost_off;
    		}
    		else {
        		allprice += diff_cost_on;
        		price = getPrice(Const.ItemKindSpecial,iviewSpIndex);
        		// items requiring another app are not charged in coins
        		if (price >= Const.ITEM_PRICE_AS_) {
        			ssp_hit = true;
        			sspprice = price;
        			price = 0;
        		}

        		allprice += price;
    		}
    	}

    	
    	// Stored for confirmItemsView and consumeCoins, so it must be refreshed after every
    	// preview change.
    	currentPriceAll = allprice;
        String btnstr = "" + appMain.getResources().getString(R.string.price_colon) + currentPriceAll;
       	if (ssp_hit == true) {
    		btnstr += "\n+ ";
	    	if (sspprice == Const.ITEM_PRICE_AS_ALIENAVATAR) {
				btnstr += "AlienAvatar";
	    	}
			else {
				btnstr += "ZombieBooth";
			}
        }

        PartsSet.itemsViewPriceText.setText(btnstr);
        PartsSet.itemsViewCoinsNumText.setText("" + PartsSet.Coins);
	}

	
	public void updateCoinsLabel() {

		PartsSet.itemsViewCoinsNumText.setText("" + PartsSet.Coins);
	}
	
	/**
	 * Returns 0 for a negative index, an unknown kind or a stored value of 0 or less, so owned
	 * items read as free. Eyes and special indices are split into their two key ranges.
	 */
	private int getPrice(int itemkind, int itemindex) {
		if (itemindex < 0) return 0;

		String key;
		if (itemkind == Const.ItemKindSkin) {
			key = Const.KEY_ITEMS_STATUS_LIST_SKIN_PREF + itemindex;
		}
		else if (Const.ItemKindExpression == itemkind) {
			key = Const.KEY_ITEMS_STATUS_LIST_EXPRESSION_PREF + itemindex;
		}
		else if (Const.ItemKindTeeth == itemkind) {
			key = Const.KEY_ITEMS_STATUS_LIST_TEETH_PREF + itemindex;
		}
		else if (Const.ItemKindEyes == itemkind) {
			if (itemindex < Const.ItemNumEyesIn) {
				key = Const.KEY_ITEMS_STATUS_LIST_EYES_IN_PREF + itemindex;
			}
			else {
				key = Const.KEY_ITEMS_STATUS_LIST_EYES_OUT_PREF + (itemindex - Const.ItemNumEyesIn);
			}
		}
		else if (Const.ItemKindSpecial == itemkind) {
			if (itemindex < Const.ItemNumSp0) {
				key = Const.KEY_ITEMS_STATUS_LIST_SPECIAL_PREF0 + itemindex;
			}
			else {
				key = Const.KEY_ITEMS_STATUS_LIST_SPECIAL_PREF1 + (itemindex - Const.ItemNumSp0);
			}
		}
		else {
			return 0;
		}
        int price = PartsSet.ItemsStatusList.get(key);
		if (price <= 0) price = 0;
		return price;
	}
 
	
	private void doReturnForDelete() {
    }

	/**
	 * Each opens a store listing by sending an ACTION_VIEW intent with a market: URI.
	 */
	private void gotoAppPageAA() {
		String urlstr = "market://details?id=com.velvavan.PhotoAvatarAU";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}
	private void gotoAppPageHB() {
		String urlstr = "market://details?id=com.velvavan.HauntedFace";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}
	private void gotoAppPageZB() {
		String urlstr = "market://details?id=com.velvavan.ZombieBooth";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}

	
	/**
	 * Native methods: the library that provides them must be loaded before the first call.
	 * Indices, texture size and part directories go in, and the array and buffer arguments carry
	 * the results.
	 */
	public native static void nativeGetFacePartsImages(int currentSkinIndex,int currentTeethIndex,int currentEyesIndex,
				int currentExpressionIndex,int currentSpIndex,int saveTexSize,
			String higeDLLPath,String teethDLLPath, String eyesIDLLPath,String eyesODLLPath,
			String specialDLLPath,String faceDetDLLPath,float[] location,float[] scale,
			byte[] faceImageBuffer,byte[] regionInfoBuffer,byte[] handleBuffer,byte[] textAreaBuffer);


	/**
	 * Native method taking a source byte buffer and an int size.
	 */
	public native static void nativeMakeFaceImageForItems(byte[] src, int fsize) ;
}
