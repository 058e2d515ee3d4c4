/*
 * Gathers the application's fixed values in one place: feature flags, dialog, request, screen and
 * progress ids, store names and entry keys, image-cache keys, layout sizes, item kinds, prices,
 * quantities and storage paths. The class declares no methods; other classes read its static
 * fields directly. Primitive and String fields set from constant expressions are compile-time
 * constants, which Java copies into every class that reads them, so changing one means rebuilding
 * those readers. A few fields are not constants: the external-storage paths are computed when the
 * class is first loaded, and the item counts, workDir and the contents of AlienDefaultPrices are
 * mutable static state shared by every reader.
 */
package com.velvavan.PhotoAvatarAU;

import android.os.Environment;

import java.io.File;

/**
 * Declares no constructor, so Java supplies a public no-argument one; every member is static, so
 * callers never need an instance.
 */
public class Const {
	// 基本定数
	public static final int FP = -1;			// Layoutで full_parent を指す時に使用
	/**
	 * Together with FP, the values -1 and -2 equal the platform's ViewGroup.LayoutParams
	 * MATCH_PARENT (FILL_PARENT) and WRAP_CONTENT, so either can be passed wherever a layout width
	 * or height is expected.
	 */
	public static final int WC = -2;			// Layoutで wrap_contentを指す時に使用
	public static final int MODE_CAPTURED_IMAGE_SHRINK = 0;		// 通常表示
	public static final int MODE_CAPTURED_IMAGE_EXPAND = 1;		// 顔検出のため拡張表示
	public static final int MODE_CAPTURED_IMAGE_OUT = 2;		// 画面外に一旦退避

	/**
	 * 0x00400000 is 4,194,304, so this field is 4,194,303; MAX_VALUE below is 8,388,607, and
	 * HALF_MAX_VALUE equals MAX_VALUE / 2 under integer division (8,388,607 / 2 = 4,194,303,
	 * remainder dropped).
	 */
	public static final int HALF_MAX_VALUE = 0x00400000 - 1;   // 2^22 - 1
	public static final int MAX_VALUE = 0x00800000 - 1;  // 2^23 - 1

	public static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String APP_LINK_URL = "http://share.example/avatar";

	// 以下フラグ
	public static final boolean NO_BILLING = true;		// アプリのビジネスモデルの判断フラグ 有料ベータの時はTrue、正規品はFalse
	/**
	 * These flags and the boolean flags below are static final with literal values, so a test such
	 * as if (Const.NO_COIN) is a constant expression. javac may drop the untaken branch entirely,
	 * so flipping a flag changes which code is built, not just which code runs, and every class
	 * that reads it must be rebuilt.
	 */
	public static final boolean NO_COIN = true;	// 有料ベータの時はTrue、正規品はFalse

	public static final boolean USE_KDDI = false;	// KDDI用に構築する時はTrue

	// GLViewのサーフェイスを透過にして背景の黒帯を表示するかどうか
	public static final boolean IMAGE_MODIFY_ON_EDIT = true;	// FALSEなら黒帯がGLViewに吸着
	public static final boolean GPIAP_VIEW_DEBUG = false;	// FALSEならチェックなし、TRUEなら判定ビュー表示

	public static final boolean EXTRA_ITEM_ORDER = true; // TRUE:バンドルのソート順でエキストラアイテムを追加。FALSE:DLLでアイテムの順番を指定。
	public static final int EXTRA_ITEM_INDEX = 10;
	public static final boolean USE_DEFAULT_MODEL = false; // TRUE:3Dモデルに標準モデルを使用(顔部品のtextureが表示されなくなる)
	public static final boolean UPDATE_BONUS_TEST = false; // TRUE:アップデートボーナス強制付与
	public static final boolean ITEM_GALLERY_NUM_INF = true; // TRUE:アイテムギャラリーで各アイテム無限
	public static final boolean SYNTH_WITH_EDIT = true; // TRUE:GリソースからのTextureImageの呼び出しをEditViewで復活
	public static final boolean IN_APP_BILLING_ON = true;
	public static final boolean CONFIRM_IMAGE_BEFORE_DETECT = false;	// FALSEなら顔検出に成功すると自動的にダイアログ表示

	//////////////////
	// General data //
	//////////////////

	public static final String PLIST_CONFIRMED_COIN_CONSUMPTION = "VelvaVan.PhotoAvatarAU.confirm.coin.consumption.plist";
	/**
	 * Each *_PLIST or *_PREFERENCE string names a store, and each KEY_ string names an entry
	 * inside one. Both are matched exactly, so once the app has saved data, changing either string
	 * means anything already saved under the old string is no longer found.
	 */
	public static final String KEY_CONFIRMED_COIN_CONSUMPTION = "key.confirmed.con.consumption";

	public static final String VOLATILE_PURCHASE_HISTORY_PLIST = "VelvaVan.PhotoAvatarAU.volatile.purchase.history.plist";	// This plist box will be cleared every time the application launches.

	public static final String TIME_STAMP_PREFERENCE = "VelvaVan.PhotoAvatarAU.timestamp.plist";
	public static final String KEY_PREV_TIME_STAMP = "key.prev.time.stamp";
	public static final String VIRUS_TIME_STAMP_PREFERENCE = "VelvaVan.PhotoAvatarAU.virus.time.stamp.plist";
	public static final String KEY_PREV_VIRUS_TIME_STAMP = "key.prev.virus.time.stamp";
	public static final String DATE_PREFERENCE = "VelvaVan.PhotoAvatarAU.date.plist";
	public static final String APP_INSTALLATION_PREFFERENCE = "VelvaVan.PhotoAvatarAU.allinstall.plist";

	public static final String GPIAP_PAYED_PREFERENCE = "VelvaVan.PhotoAvatarAU.GPIAPpayed.plist";
	public static final String KEY_GPIAP_PAYED = "key.gpiap.payed";
	public static final String GPIAP_INITIALIZED_PREFERENCE = "VelvaVan.PhotoAvatarAU.GPIAPinitialized.plist";
	public static final String KEY_GPIAP_INITIALIZED = "key.gpiap.initialized";
	public static final String KEY_GPIAP_ITEM_TYPE = "key.gpiap.item.type";
	public static final String BILLED_ITEMS_STATE_PLIST = "VelvaVan.PhotoAvatarAU.BilledItemsState.plist";
	public static final String KEY_BILLED_ITEM_COINS = "key.billed.item.coins";
	public static final String KEY_BILLED_ITEM_VIRUS = "key.billed.item.virus";
	public static final String KEY_BILLED_ITEM_VIRUS_INFINITE = "key.billed.item.virus.infinite";
	/**
	 * The two item types are 0 for coins and 1 for the virus currency; a stored int other than
	 * these matches neither constant.
	 */
	public static final int GPIAP_ITEM_TYPE_COIN = 0;
	public static final int GPIAP_ITEM_TYPE_VIRUS = 1;

	public static final String ITEM_VERSION_PREFERENCE = "VelvaVan.PhotoAvatarAU.ItemVersion.plist";
	public static final String KEY_ITEM_VERSION = "key.item.version";

	public static final String ITEMS_STATUS_LIST_PREFERENCE = "VelvaVan.PhotoAvatarAU.ItemsStatusList.plist";

	public static final String ITEM_LIST_DATA_NAME = "item_dll";
	/**
	 * The suffix begins with an underscore and is joined straight onto a base name, so for example
	 * "skin" + SUFFIX_ITEM_PLIST gives "skin_itemset.plist".
	 */
	public static final String SUFFIX_ITEM_PLIST = "_itemset.plist";
	public static final String KEY_ITEM_PLIST_SKIN = "key.item.plist.skin";
	public static final String KEY_ITEM_PLIST_MOUTH = "key.item.plist.mouth";
	public static final String KEY_ITEM_PLIST_EYES = "key.item.plist.eyes";
	public static final String KEY_ITEM_PLIST_EYES_IN_SAVED = "key.item.plist.eyes.in.saved";
	public static final String KEY_ITEM_PLIST_SCAR = "key.item.plist.scar";
	public static final String KEY_ITEM_PLIST_TEETH = "key.item.plist.teeth";
	public static final String KEY_ITEM_PLIST_SPECIAL = "key.item.plist.special";
	public static final String KEY_ITEM_PLIST_EXPRESSION = "key.item.plist.expression";

	// アイテム種別
	public static final int ItemKindSkin = 0;
	/**
	 * Item kinds run from 0 (Skin) to 10 (Teeth), with no gaps and no repeats, eleven kinds in
	 * all, so a kind can index an array of length 11. Eyes has separate Out and In kinds after it,
	 * and Special has Special0 and Special1 beside it.
	 */
	public static final int ItemKindMouth = 1;
	public static final int ItemKindEyes = 2;
	public static final int ItemKindEyesOut = 3;
	public static final int ItemKindEyesIn = 4;
	public static final int ItemKindScar = 5;
	public static final int ItemKindSpecial = 6;
	public static final int ItemKindSpecial0 = 7;
	public static final int ItemKindSpecial1 = 8;
	public static final int ItemKindExpression = 9;
	public static final int ItemKindTeeth = 10;

	// アイテム種別ごとのアイテム数（実行時に設定）
	public static int ItemNumSkin;
	/**
	 * These counts are neither final nor initialized, so each reads 0 until code assigns it, and a
	 * loop bounded by one runs zero times before then. There is one count for each of the eleven
	 * kinds above. Being plain statics, they are shared by every reader.
	 */
	public static int ItemNumMouth;
	public static int ItemNumEyes;
	public static int ItemNumEyesOut;
	public static int ItemNumEyesIn;
	public static int ItemNumScar;
	public static int ItemNumSp;
	public static int ItemNumSp0;
	public static int ItemNumSp1;
	public static int ItemNumExpression;
	public static int ItemNumTeeth;

	// アイテムサムネイルのキャッシュキー接頭辞
	public static final String ItemThumbPreffixSkin = "imagacache.key.item.skin.bitmap.";
	/**
	 * These prefixes are cache keys compared as exact strings. Each must keep its spelling exactly
	 * as written, including the "imagacache" and "imagecache" forms, or an entry cached under the
	 * old key is no longer found.
	 */
	public static final String ItemThumbPreffixMouth = "imagacache.key.item.mouth.bitmap.";
	public static final String ItemThumbPreffixEyes = "imagacache.key.item.eyes.bitmap.";
	public static final String ItemThumbPreffixScar = "imagacache.key.item.scar.bitmap.";
	public static final String ItemThumbPreffixSpecial = "imagacache.key.item.special.bitmap.";
	public static final String ItemThumbPreffixExpression = "imagecache.key.item.expression.bitmap";
	public static final String ItemThumbPreffixTeeth = "imagecache.key.item.teeth.bitmap";

	// Per-avatar icon, default price and type tables
	public static final int[]  AlienIcons = {R.drawable.a00, R.drawable.a01, R.drawable.a02, R.drawable.a03, R.drawable.a04, R.drawable.a05, R.drawable.a05, R.drawable.a05};
	/**
	 * Allocated as eight zeros and filled later. final fixes only the array reference, so any
	 * class can write its elements, and every reader then sees the new prices. Its eight slots
	 * line up with the eight entries of AlienIcons and AlienTypes.
	 */
	public static final int[]  AlienDefaultPrices = new int[8];
	/**
	 * Types take the values 0 to 3: positions 0 and 3 are type 0, positions 1 and 4 type 1,
	 * positions 2 and 5 type 2, and positions 6 and 7 type 3.
	 */
	public static final int[]  AlienTypes = {0, 1, 2, 0, 1, 2, 3, 3};
	/**
	 * Four display labels, padded with leading spaces so the coin counts right-align to five
	 * characters ("  400" up to "10000") when shown one per row. A CharSequence array is the form
	 * a platform list dialog's setItems accepts.
	 */
	public static final CharSequence coinPackages[] = new CharSequence[] { "  400 coins : 85 yen",   " 1200 coins : 255 yen",
																		   " 3000 coins : 425 yen", "10000 coins : 1100 yen"};

/*-------------------------------------------------------------------------------*/
	/*                          アセット中のディレクトリ                           */
/*-------------------------------------------------------------------------------*/
	public static final String APPLICATION_NAME = "PhotoAvatarAU";
	public static final String CommonDataName = "MPFace.data";	// 共通データ

	/*                         RenderThread関連                       */
	public static final int  ITEM_VERSION = 121005;

	//状態ID
	public static final int AnimationStateNormal = 0;		// 待機状態
	public static final int AnimationStateAnimationT = 1;		// 瞬き中
	public static final int AnimationStateAnimationS = 2;		// Speak中

    /**
     * Evaluated once, when Const is first initialized, by the platform call
     * Environment.getExternalStorageDirectory(). The paths below are built from it at the same
     * moment and keep that value for the life of the process, even if storage changes later.
     */
    public static final File sdcardDir = Environment.getExternalStorageDirectory();
    /**
     * Concatenating a File with a String uses File.toString(), which is the file's path, so a
     * storage directory of /sdcard gives /sdcard/PhotoAvatarAU. These fields are initialized in
     * the order written, and each uses a field declared above it; moving a line above the one it
     * reads would be an illegal forward reference.
     */
    public static final String sdcardAppDir = sdcardDir + "/" + APPLICATION_NAME;
    public static final String sdcardAppDataDir = sdcardAppDir + "/data";
    public static final String sdcardAppSnapshotDir = sdcardAppDir + "/snapshot";
    /**
     * The work directory nests inside data, as <storage>/PhotoAvatarAU/data/work, while snapshot
     * and images sit beside data directly under the application directory.
     */
    public static final String sdcardAppWorkDir = sdcardAppDataDir + "/work";
    public static final String sdcardAppImageDir = sdcardAppDir + "/images";
    /**
     * Neither final nor computed here, so it stays null until some code assigns it; anything that
     * reads it must cope with null.
     */
    public static String workDir = null;

    /** Interval for periodic coin increment. */
    public static final long PERIOD_FOR_INC = 60L*60*1000;
    /** Interval for periodic virus increment. */
    public static final long PERIOD_FOR_VIRUS_INC = 24L*60*60*1000;

/*-------------------------------------------------------------------------------*/
	/*                                  結果ID                                     */
/*-------------------------------------------------------------------------------*/

	/*     ダイアログ     */
	public static final int ALERT_DIALOG_REC = 10;					// 共通


	/**
	 * Dialog and error ids fall into bands: 10 and the 100s for general, connection and data
	 * alerts, the 200s for ERROR_ results, the 300s and 400s for progress, purchase, share and
	 * bonus dialogs, and 10000 to 10018 for the market-library alerts further down. Within a band
	 * the numbers are not in order, so check the whole list before choosing a new value.
	 */
	public static final int ALERT_UNKNOWN_HOST = 100;	// 未知のホスト名
	public static final int ALERT_FACE_NOT_FOUND = 101;	// 被写体をカメラが認識しない
	public static final int ALERT_REQUEST_ERROR = 102;	// サーバへリクエスト時のエラー
	public static final int ALERT_WRITE_ERROR = 103;	// データ保存時のエラー

	public static final int ALERT_UNKNOWN_ERROR = 109;	// 謎のエラー
	public static final int ALERT_REMOVE_FACE = 110;	// 被写体をデリートする前確認ダイアログ
	public static final int ALERT_CANNOT_REMOVE_FACE = 111;	// インポート中にデリートできない時のワーニング
	public static final int ALERT_EDIT_REMOVE_VOICE = 112;
	public static final int ALERT_CANNOT_REMOVE_VOICE = 113;
	public static final int ALERT_REMOVE_VOICE = 114;		// Voiceをデリートする前確認ダイアログ
	public static final int ALERT_NO_CONNECTION = 121;	// 通信エラー
	public static final int ALERT_RENAME_VOICE = 122;	// 被写体を保存する前確認ダイアログ
	public static final int ALERT_RESET_VOICE = 120;	// Voiceの登録に「nil」以外を選択した前確認ダイアログ

	public static final int	ERROR_NO_INTERNET_CONNECTION = 200;	// 通信エラー
	public static final int	ERROR_OTHER = 201;	// レスポンス異常
	public static final int	ERROR_REQUEST = 202;	// リクエスト時例外
	public static final int	ERROR_UNKNOWN = 209;	// 不明なエラー

	public static final int	ERROR_NOFACE = 210;	// 画像から顔（基準点）を認識できなかった場合
	public static final int	SYNTH_SCCS = 211;	// 合成成功

	public static final int ALERT_NOT_ALLOWED = 401;
	public static final int ALERT_NO_SDCARD = 400;	// SDカードエラー
	public static final int ALERT_CAMERA_OR_GALLERY = 200;	// カメラかライブラリかのダイアログ

	public static final int ALERT_GET_ITEM_CONFIRM = 403;
	public static final int ALERT_GET_COINS_CONFIRM = 405;
	public static final int ALERT_CHANGE_FACE_PARTS_CONFIRM = 407;
	public static final int ALERT_COIN_ADDED = 408;
	public static final int ALERT_COIN_INITIAL_ADDED = 409;
	public static final int ALERT_FACEBOOK_AUTH_ERROR = 411;
	public static final int ALERT_FACEBOOK_NO_ALBUM = 412;
	public static final int ALERT_DELETE_OR_EDIT = 413;
	public static final int ALERT_CONFIRM_DELETE_FACE = 414;
	public static final int ALERT_CONFIRM_DELETE_FACE_GALLERY = 443;

	public static final int ALERT_INSTRUCTION_COIN = 438;
	public static final int ALERT_INSTRUCTION_VIRUS = 437;
	public static final int ALERT_COIN_SHORTAGE_CONFIRM = 406;

	public static final int ALERT_FILE_TOO_LARGE = 426;	// 書き出しファイルサイズ過大
	public static final int ALERT_IMAGE_TOO_LARGE = 427;
	public static final int ALERT_NOT_A_JPEG = 428;


	public static final int ALERT_SHARE_IMAGE = 300;

	public static final int ALERT_PHOTO_SAVED = 415;	// フォト保存OK
	public static final int ALERT_MOVIE_SAVED = 416;
	public static final int ALERT_ALREADY_VIRUS_INFINITE = 417;
	public static final int ALERT_SOMETHING_WRONG_WITH_GPIAP = 418;
	public static final int ALERT_VIRUS_SHORTAGE = 419;
	public static final int ALERT_VIRUS_ADDED = 420;
	public static final int ALERT_COIN_AND_VIRUS_ADDED = 421;
	public static final int ALERT_CANCELLED = 440;	// 進めるが、１回コインを節約したことを知らせる
	public static final int ALERT_PURCHASE_FAILED = 447;

	public static final int ALERT_REQUIRE_AA_INSTALLATION = 422;
	public static final int ALERT_REQUIRE_HB_INSTALLATION = 423;
	public static final int ALERT_REQUIRE_VB_INSTALLATION = 424;
	public static final int ALERT_REQUIRE_ZB_INSTALLATION = 425;

	public static final int ALERT_CANNOT_EDIT_SAMPLE = 434;
	public static final int ALERT_CONFIRM_BACK = 433;
	public static final int ALERT_UPLOAD_DONE = 435;
	public static final int ALERT_GET_COINS_SELECT = 404;
	/**
	 * GET_VB is 432 and GET_ZB is 431, the reverse of the REQUIRE_ order above (VB 424, ZB 425).
	 * Code should compare against the constants and not assume the ids follow that order.
	 */
	public static final int ALERT_GET_AA = 429;
	public static final int ALERT_GET_HB = 430;
	public static final int ALERT_GET_VB = 432;
	public static final int ALERT_GET_ZB = 431;

	public static final int ALERT_INSTALLATION_BONUS = 436;
	public static final int ALERT_INSTALLATION_BONUS_AA = 444;
	public static final int ALERT_INSTALLATION_BONUS_HB = 445;
	public static final int ALERT_INSTALLATION_BONUS_AA_HB = 446;
	public static final int ALERT_INSTALLATION_BONUS_ZB = 449;
	public static final int ALERT_INSTALLATION_BONUS_AA_ZB = 450;
	public static final int ALERT_UPDATE_BONUS = 448;


	public static final int ALERT_INVALID_LICENSE = 1000;	// 無効なライセンス
	public static final int ALERT_FATAL_ERROR = 20000;	// 謎のエラー

	public static final int PROGRESS_DIALOG_BLANK = 307;	// 共通

	public static final int	DIALOG_BILLING_NOT_SUPPORTED_ID = 441;	// 共通
	public static final int	DIALOG_ALREADY_HAVE_INFINITE_VIRUS = 442;	// 共通

	public static final int	PROGRESS_WAIT_FOR_PURCHASE = 439;	// 共通


	/**
	 * The request codes 501 to 511 are distinct from each other and from 550 and 551 below, so
	 * each can be its own case in a single switch over returned codes.
	 */
	public static final int REQUEST_OPEN = 501;	// 被写体をロード
	public static final int REQUEST_DISP = 502;	// 被写体IDを渡して画面遷移
	public static final int REQUEST_NEW = 503;	// 被写体をAPPに取り込む
	public static final int REQUEST_PHOTO_LIBRARY = 504;	// 写真を選んで被写体をAPPに取り込む
	public static final int REQUEST_CAMERA = 505;	// カメラで写真を撮影して被写体をAPPに取り込む
	public static final int REQUEST_IMAGE_CONFIRM = 506;	// 画像確認（ピクセル等）
	public static final int REQUEST_NAME = 507;
	public static final int REQUEST_TWITTER_AUTH = 508;	// for TwitterAuthActivity
	public static final int REQUEST_PICK_CONTACT = 509;	// for Pick contact from android phone contacts.
	public static final int REQUEST_SEND_EMAIL = 510;	// for Send email intent.
	public static final int REQUEST_GOOGLE_TASK = 511;

	public static final int REQUEST_KDDI_MARKET_APP_DOWNLOAD = 550;	// for KDDI au market app
	public static final int REQUEST_KDDI_ID_PASS = 551;	// for KDDI au id/password check by au market app

	public static final int ALERT_ADD_MAIL_SELECT_OR_INPUT = 410;	// 共通

// ALERTs for au one market
	public static final int ALERT_ALML_APPLICATION_ERROR = 10001;
	/**
	 * The alerts in this group take 10001 to 10018, skipping 10011, and the not-installed alert
	 * declared last takes 10000. No other id in this class falls between 10000 and 10018, so this
	 * block does not overlap the 1000 and 20000 alerts.
	 */
	public static final int ALERT_ALML_ILLEGAL_ACCESS = 10002;
	public static final int ALERT_ALML_NEED_VERSION_UP = 10003;
	public static final int ALERT_ALML_UPDATING = 10004;
	public static final int ALERT_ALML_AUTH_ERROR = 10005;
	public static final int ALERT_ALML_SERVER_MAINTENANCE = 10006;
	public static final int ALERT_ALML_SERVER_ERROR = 10007;
	public static final int ALERT_ALML_CONNECT_ERROR = 10008;	//サーバ接続エラー
	public static final int ALERT_CANNOT_CONNECT_TO_AU_MARKET_APP = 10009;
	public static final int ALERT_ALML_PERMISSION_ERROR = 10010;	//パーミッションエラー
	public static final int ALERT_ALML_CAPTCHA_ERROR = 10012;


	public static final int ALERT_ALML_ITEM_BUY_CANCEL = 10013;	//ライブラリ実装
	public static final int ALERT_ALML_ALREADY_BOUGHT = 10014;	//ライブラリ実装
	public static final int ALERT_ALML_NOT_REGISTERED = 10015;	//ライブラリ実装
	public static final int ALERT_ALML_PC_RELATION_ERROR = 10016;	//ライブラリ実装
	public static final int ALERT_ALML_OVER_CREDIT_LIMIT = 10017;	//ライブラリ実装
	public static final int ALERT_ALML_MARKET_APP_DISCONNECT = 10018;	//ライブラリ実装

	public static final int ALERT_KDDI_MARKET_APP_NOT_INSTALLED = 10000;	//KDDIのマーケットアプリをインストールしていなかった時

	public static final float APPSBAR_HEIGHT = 84f;	// 84 x 84,  64 * 64
	public static final float BTMBAR_HEIGHT = 58f;	// 108 x 58, 81 * 43.5
	public static final float BTMBAR_HEIGHT_L = 84f;
	public static final float BTMBAR_HEIGHT_S = 151.5f;
	public static final float LOGO_HEIGHT = 39f;
	public static final float LOGO_YOURZOMBIES_HEIGHT = 36f;
	public static final float LOGO_ASPECT = 0.24074075f;	// 108 / 450
	public static final float TOPBAR_HEIHGT = 50f;
	public static final float ADMOB_VIEW_HEIGHT = 50f;

	// Back Button
	public static final float BACK_BTN_WIDTH = 50f;
	public static final float BACK_BTN_HEIGHT = 30f;
	public static final float BACK_BTN_LEFT_MARGIN = 4f;

	// Edit Button
	public static final float EDIT_BTN_WIDTH = 50f;
	public static final float EDIT_BTN_HEIGHT = 30f;
	public static final float EDIT_BTN_RIGHT_MARGIN = 4f;

	public static final float DEF_IMG_WIDTH = 320f;
	/**
	 * 320 by 480 gives a width-to-height ratio of 2:3 (320 / 480 ≈ 0.667).
	 */
	public static final float DEF_IMG_HEIGHT = 480f;

	/**
	 * These values match the platform's RelativeLayout rule verbs: 9 ALIGN_PARENT_LEFT, 10
	 * ALIGN_PARENT_TOP, 11 ALIGN_PARENT_RIGHT, 12 ALIGN_PARENT_BOTTOM, 14 CENTER_HORIZONTAL and 15
	 * CENTER_VERTICAL. Because the numbers are the same, they can be passed to
	 * RelativeLayout.LayoutParams.addRule.
	 */
	public static final int RL_PL = 9;
	public static final int RL_PB = 12;
	public static final int RL_CV = 15;
	public static final int RL_CH = 14;
	public static final int RL_PR = 11;
	public static final int RL_PT = 10;

	/* フェイスパーツ順*/
	public static final String faceParts[] = {
			"eye_base",
			"eye_base00",
			"eye_base01",
			"eye_base02",
			"eye_base03",
			"iris",
			"pupil",
			"shadow_eyelash",
			"lower_teeth",
			"upper_teeth",
	};
	public static final String KDDI_MARKET_APP_URL = "http://market.kddi.com/update_info/";
	public static final String KDDI_SEED = "YOUR_KDDI_SEED";
	public static final String KDDI_ALML_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHBVA7m66ak/M9xGoG21pl4RMYCFO8DsuJAJp4gOHlZ+YIgEkNkYTb+r+llDUD1jjizWq1OLTYaQ1Yj04tQ71neQ1wdwvduSP+CJDPjtSpwJFtCxcQSleXMdMB5BJHeVtjtUnBYmKE34bP35NVEgs5LAFAIO9s6iuV/i7qkM+zTwIDAQAB";
	/**
	 * Computed in long: 2 × 3600 = 7200.
	 */
	public static final long KDDI_CACHE_TIME = 2L * 3600L;
	/**
	 * Each string here is an Android application package name. Strings that differ only by a
	 * suffix name different packages, so a check against one of them does not match its variants.
	 */
	public static final String GP_APP_PACKAGE_PHOTOSPEAK_AU = "com.velvavan.PhotoSpeakAU";
	/**
	 * This is the same string as this class's own package, com.velvavan.PhotoAvatarAU.
	 * Package names are compared as exact strings, including case.
	 */
	public static final String GP_APP_PACKAGE_ALIAEN_AVATAR = "com.velvavan.PhotoAvatarAU";
	public static final String GP_APP_PACKAGE_HAUNTEDBOOTH = "com.velvavan.HauntedFace";
	public static final String GP_APP_PACKAGE_HAUNTEDBOOTH_AU = "com.velvavan.HauntedFaceAUOne";
	public static final String GP_APP_PACKAGE_HAUNTEDBOOTH_FREE = "com.velvavan.HauntedFaceFree";
	public static final String GP_APP_PACKAGE_ZOMBIEBOOTH = "com.velvavan.ZombieBooth";
	public static final String GP_APP_PACKAGE_ZOMBIEBOOTH_AU = "com.velvavan.ZombieBoothAUOne";
	public static final String GP_APP_PACKAGE_HOURFACE_AU = "com.velvavan.HourFaceAU";

	/********************SUB ACTIVITY*******************************/
	public static final int IMAGE_INPUT_SELECT_CAMERA = 0;
	public static final int IMAGE_INPUT_SELECT_LIBRARY = 1;
	public static final int IMAGE_INPUT_SELECT_FACEBOOK = 2;


	/**
	 * Screen ids take every value from 0 to 25 exactly once, though 20, 21 and 22 are declared out
	 * of order. INTENT_NONE is 0, the default of an int field, so a screen id field that was never
	 * set reads as none.
	 */
	public static final int INTENT_NONE = 0;
	public static final int INTENT_SPLASH = 1;
	public static final int INTENT_START = 2;
	public static final int INTENT_DISP = 3;
	public static final int INTENT_SNAPSHOT = 4;
	public static final int INTENT_MOVIE = 5;
	public static final int INTENT_ITEMS = 6;
	public static final int INTENT_CAMERA = 7;
	public static final int INTENT_PHOTO_LIBRARY = 8;
	public static final int INTENT_CONFIRM = 9;
	public static final int INTENT_SHARE_PHOTO = 10;
	public static final int INTENT_SHARE_MOVIE = 11;
	public static final int INTENT_GOOGLE_TASK = 12;
	public static final int INTENT_ITEMSVIEW = 13;
	public static final int INTENT_IMAGE_INPUT_SELECT = 14;
	public static final int INTENT_ALBUM_FACEBOOK = 15;
	public static final int INTENT_EDIT = 16;
	public static final int INTENT_GPIAP = 17;
	public static final int INTENT_EDIT2 = 18;
	public static final int INTENT_INFO = 19;
	public static final int INTENT_AUTH = 22;
	public static final int INTENT_LINKED_APPS = 21;
	public static final int INTENT_GALLERY = 20;
	public static final int INTENT_TWITTER_WEBVIEW = 23;
	public static final int INTENT_SEND_EMAIL = 24;
	public static final int INTENT_NARI_SELECT = 25;
	// RESULT CODE
	public static final int INTENT_RESULT_MODE_BACK = 0;
	public static final int INTENT_RESULT_MODE_OPEN = 1;
	public static final int INTENT_RESULT_MODE_NEW = 2;
	public static final int INTENT_RESULT_MODE_INFO = 3;


	/*PROGRESS DIALOG*/
	public static final int PROGRESS_DIALOG = 305;
	/**
	 * The progress dialog ids, counting PROGRESS_DIALOG_BLANK (307) and PROGRESS_WAIT_FOR_PURCHASE
	 * (439) declared above, are distinct from each other. They mix small values (1 to 3, 11 to 16)
	 * with 301 to 307, and other id families here reuse some of those numbers. A progress id
	 * should therefore be compared only with other PROGRESS_ constants.
	 */
	public static final int PROGRESS_DIALOG_GENENV = 1;
	public static final int PROGRESS_DIALOG_LOADFACE = 2;
	public static final int PROGRESS_DIALOG_DL = 3;
	public static final int PROGRESS_DIALOG_VIDEO = 302;
	public static final int PROGRESS_DIALOG_SAVE = 301;
	public static final int PROGRESS_DIALOG_VIDEO_SYNTH = 304;
	public static final int PROGRESS_DIALOG_CHANGE = 11;
	public static final int PROGRESS_DIALOG_INITIALIZING = 303;
	public static final int PROGRESS_DIALOG_RECOG = 306;
	public static final int PROGRESS_DIALOG_CAPTURING = 12;
	public static final int PROGRESS_DIALOG_MOVIE_GENERATING = 13;
	public static final int PROGRESS_DIALOG_SHARE_UPLOADING = 14;
	public static final int PROGRESS_FACEBOOK_REQUEST = 15;
	public static final int PROGRESS_FACEBOOK_IMAGES_DOWNDLOADING = 16;

	// Image cache keys
	public static final String IMG_ADDRESS_ADD_BASE = "imagecache.key.address.add.base";
	/**
	 * These are image-cache lookup keys compared as exact strings. The keys use the forms
	 * "imagecache", "imagacache" and "imagaceche" at the start, and each must keep the spelling
	 * shown or an image stored under it is no longer found.
	 */
	public static final String IMG_ADDRESS_BASE = "imagecache.key.address.base";
	public static final String IMG_ADD_COIN_BUTTON = "imagecache.key.add.coin.button";
	public static final String IMG_BAT_S = "imagecache.key.bat.s";
	public static final String IMG_BG_LIST = "imagacache.key.bg.list";
	public static final String IMG_BG_START = "imagecache.key.bg.start";
	public static final String IMG_BLOOD = "imagecache.key.blood";
	public static final String IMG_BOTTOM_BAR = "imagacache.key.bottom.bar";
	public static final String IMG_BOTTOM_BAR90 = "imagacache.key.bottom.bar.90";
	public static final String IMG_BT_CAMERA = "imagacache.key.bt.camera";
	public static final String IMG_BT_CAMERA90 = "imagecache.key.bt.camera.90";
	public static final String IMG_BT_DOWN = "imagecache.key.bt.down";
	public static final String IMG_BT_EDIT = "imagecache.key.bt.edit";
	public static final String IMG_BT_HOME = "imagacache.key.bt.home";
	public static final String IMG_BT_L_BG = "imagecache.key.bt.l.bt";
	public static final String IMG_BT_L_BG_ON = "imagecache.key.bt.l.bg.on";
	public static final String IMG_BT_L_BG_RED = "imagecache.key.bt.l.bg.red";
	public static final String IMG_BT_NEW = "imagacache.key.bt.new";
	public static final String IMG_BT_OK = "imagecache.key.bt.ok";
	public static final String IMG_BT_OPEN = "imagacache.key.bt.open";
	public static final String IMG_BT_PLUS = "imagecache.key.bt.plus";
	public static final String IMG_BT_PLUS_ON = "imagecache.key.bt.plus.on";
	public static final String IMG_BT_Q = "imagacache.key.bt.q";
	public static final String IMG_BT_REVERT = "imagecache.key.bt.revert";
	public static final String IMG_BT_REVERT90 = "imagecache.key.bt.revert.90";
	public static final String IMG_BT_SHARE = "imagacache.key.bt.share";
	public static final String IMG_BT_TRUSH = "imagecache.key.bt.trush";
	public static final String IMG_BT_UP = "imagecache.key.bt.up";
	public static final String IMG_CAMERA = "imagecache.key.camera";
	public static final String IMG_CAMERA_SWITCH_BASE = "imagecache.key.camera.switch.base";
	public static final String IMG_CAMERA_SWITCH_BTN = "imagecache.key.camera.switch.btn";
	public static final String IMG_CAPTURED_IMAGE = "imagecache.key.captured.image";
	public static final String IMG_COIN_BG = "imagecache.key.coin.bg";
	public static final String IMG_CONFIRM_PHOTO_IMAGE = "imagecache.key.confirm.photo.image";
	public static final String IMG_FOOTER = "imagecache.key.footer";
	public static final String IMG_FOOTER90 = "imagecache.key.footer90";
	public static final String IMG_HEADER = "imagecache.key.header";
	public static final String IMG_HEADER90 = "imagecache.key.header90";
	public static final String IMG_ICON_AA = "imagecache.key.icon.aa";
	public static final String IMG_ICON_BACK = "imagecache.key.icon.back";
	public static final String IMG_ICON_BACK_ON = "imagecache.key.icon.back.on";
	public static final String IMG_ICON_COIN = "imagecache.key.icon.coin";
	public static final String IMG_ICON_HB = "imagecache.key.icon.hb";
	public static final String IMG_ICON_SAVE = "imagacache.key.icon.save";
	public static final String IMG_ICON_SHARE = "imagecache.key.icon.share";
	public static final String IMG_ICON_SHUFFLE = "imagecache.key.icon.shuffle";
	public static final String IMG_ICON_ZB = "imagecache.key.icon.zb";
	public static final String IMG_IMAGE_INPUT_SELECT_BT = "imagecache.key.image.input.select.bg";
	public static final String IMG_IMAGE_INPUT_SELECT_CAMERA = "imagecache.key.image.input.select.camera";
	public static final String IMG_IMAGE_INPUT_SELECT_FACEBOOK = "imagecache.key.image.input.select.facebook";
	public static final String IMG_IMAGE_INPUT_SELECT_LIBRARY = "imagecache.key.image.input.select.library";
	public static final String IMG_INST = "imagacache.key.inst";
	public static final String IMG_ITEM_BUTTON_BACK = "imagacache.key.item.button.back";
	public static final String IMG_ITEM_FRAME = "imagecache.key.item.frame";
	public static final String IMG_LENS_COL = "imagecache.key.lens.col";
	public static final String IMG_LENS_COL_MOUTH = "imagecache.key.lens.col.mouth";
	public static final String IMG_LENS_IMG = "imagecache.key.lens.img";
	public static final String IMG_MESSAGE_BACK = "imagecache.key.message.back";
	public static final String IMG_MOVIE_FRAME = "imagaceche.key.movie.frame";
	public static final String IMG_NO_AD_TXT = "imagecache.key.no.ad.txt";
	public static final String IMG_PHOTO_LIBRARY = "imagecache.key.photo.library";
	public static final String IMG_POINTER_EYE = "imagecache.key.pointer.eye";
	public static final String IMG_POINTER_MOUTH = "imagecache.key.pointer.mouth";
	public static final String IMG_PRICE_AA_ICON = "imagacache.key.price.aa.icon";
	public static final String IMG_PRICE_COIN_ICON = "imagecache.key.price.coin.icon";
	public static final String IMG_PRICE_HB_ICON = "imagecache.key.price.hb.icon";
	public static final String IMG_PRICE_NUM_BASE = "imagacache.key.price.num.base";
	public static final String IMG_PRICE_VB_ICON = "imagacache.key.price.vb.icon";
	public static final String IMG_PRICE_ZB_ICON = "imagacache.key.price.zb.icon";
	public static final String IMG_RECORDING = "imagecache.key.recording";
	public static final String IMG_RECORDING_ON = "imagacache.key.recording.on";
	public static final String IMG_ROUND_BUTTON_BASE_S = "imagecache.key.round.button.base.s";
	public static final String IMG_ROUND_BUTTON_BASE_S_ON = "imagecache.key.round.button.base.s.on";
	public static final String IMG_ROUND_BUTTON_BASE_S_RED = "imagecache.key.round.button.base.s.red";
	public static final String IMG_ROUND_RECT_BUTTON_BASE = "imagecache.key.round.rect.button.base";
	public static final String IMG_ROUND_RECT_BUTTON_BASE_ON = "imagecache.key.round.rect.button.base.on";
	public static final String IMG_ROUND_RECT_BUTTON_BASE_RED = "imagecache.key.round.rect.button.base.red";
	public static final String IMG_SELECT_BG = "imagecache.key.selsect.bg";
	public static final String IMG_SHUFFLE = "imagecache.key.shuffle";
	public static final String IMG_SHUFFLE_ON = "imagecache.key.shuffle.on";
	public static final String IMG_SHUTTER = "imagacache.key.shutter";
	public static final String IMG_SKULL_S = "imagecache.key.skull.s";
	public static final String IMG_START_ADD_BUTTON = "imagecache.key.start.add.button";
	public static final String IMG_START_BLOOD = "imagecache.key.start.blood";
	public static final String IMG_START_SHADOW_BTM = "imagecache.key.start.shadow.btm";
	public static final String IMG_START_SHADOW_TOP = "imagecache.key.start.shadow.top";
	public static final String IMG_START_START_BUTTON = "imagecache.key.start.start.button";
	public static final String IMG_START_THUMB_BASE = "imagecache.key.start.thumb.base";
	public static final String IMG_TOP_BAR = "imagacache.key.top.bar";
	public static final String IMG_TOP_BAR90 = "imagacache.key.top.bar.90";
	public static final String IMG_TRANSPARENT = "imagecache.key.image.transparent";
	public static final String IMG_UP = "imagecache.key.up";
	public static final String IMG_VIRUS_BASE = "imagecache.key.virus.base";
	/**
	 * Ends with a dot, so a suffix appended to it produces keys of the form
	 * "preffix.imagecache.key.price.icon.3".
	 */
	public static final String P_IMG_PRICE_ICON = "preffix.imagecache.key.price.icon.";


	/**
	 * The suffixes are appended to a base name; for example DEF_FACE_NAME + THUMB_SUFFIX gives
	 * "def_face_thumb.png", and DEF_FACE_NAME + ZIP_SUFFIX gives "def_face.data.zip".
	 */
	public static final String BG_IMG_SUFFIX = "_bg.data";
	public static final String OVLY_IMG_SUFFIX = "_ovly.data";
	public static final String PARAM_SUFFIX = "_params.data";
	public static final String THUMB_SUFFIX = "_thumb.png";
	public static final String THUMB_SUFFIX_JPG = "_thumb.jpg";
	public static final String ZIP_SUFFIX = ".data.zip";

	public static final int THUMB_SIZE = 64;


	/**
	 * Installation states run 0 to 3, with 0 meaning none and NEW the highest value.
	 */
	public static final int INSTALLATION_STATE_NONE = 0;
	public static final int INSTALLATION_STATE_NEAR_UPDATE = 1;
	public static final int INSTALLATION_STATE_FAR_UPDATE = 2;
	public static final int INSTALLATION_STATE_NEW = 3;

	public static final int STATE_SWITCH_VIEW_NONE = 0;
	public static final int STATE_SWITCH_VIEW_SHOW = 1;
	public static final int STATE_SWITCH_VIEW_SETTING = 2;

	public static final int SHARE_VIEW_STATE_NONE = 0;
	public static final int SHARE_VIEW_STATE_PHOTO = 1;
	public static final int SHARE_VIEW_STATE_MOVIE = 2;

	public static final int RETURN_INSTRUCTION_NONE = 0;
	public static final int RETURN_INSTRUCTION_DELETE = 1;
	public static final int RETURN_INSTRUCTION_EDIT = 2;

	public static final String NULLSTRING = "";
	public static final String CANCELED = "CANCELED";

	public static final boolean SHOW_DIALOG_ON_PURCHASE = false;
	public static final boolean CONSUME_COINS = true;
	public static final boolean CONSUME_VIRUS = false;

	public static final int COINS_INITIAL = 500;
	public static final int COIN_INC_ON = 0;
	public static final int COIN_INC_OFF = 0;
	/**
	 * Both periods declared above start with a long literal (60L, 24L), so their products are
	 * computed in long: 3,600,000 ms for coins and 86,400,000 ms for the virus currency. If an
	 * increment is credited once per period, that is 100 coins per hour and 1 per day.
	 */
	public static final int COIN_INC_PERIODIC = 100;
	public static final int COINS_INC_INSTALL = 1000;
	public static final int VIRUS_INITIAL = 3;
	public static final int VIRUS_INC_PERIODIC = 1;
	public static final int VIRUS_INC_INSTALL = 3;
	public static final int VIRUS_UPDATE_BONUS_SMALL = 5;
	public static final int VIRUS_UPDATE_BONUS_LARGE = 10;

	/**
	 * The number inside each product id matches the quantity constant with the same suffix. For
	 * example, "coins_2400p" goes with COIN_QUANTITY_2400 = 2400, and "spirits_10p" goes with
	 * VIRUS_QUANTITY_10 = 10. ITEM_ID_VIRUS_INF has no quantity constant.
	 */
	public static final String ITEM_ID_COINS_2400 = "coins_2400p";
	public static final String ITEM_ID_COINS_5500 = "coins_5500p";
	public static final String ITEM_ID_COINS_12000 = "coins_12000p";
	public static final String ITEM_ID_COINS_32000 = "coins_32000p";
	public static final String ITEM_ID_VIRUS_INF = "spirits_inf";
	public static final String ITEM_ID_VIRUS_10 = "spirits_10p";
	public static final String ITEM_ID_VIRUS_20 = "spirits_20p";
	public static final String ITEM_ID_VIRUS_30 = "spirits_30p";
	public static final String ITEM_ID_VIRUS_40 = "spirits_40p";
	public static final String ITEM_ID_VIRUS_50 = "spirits_50p";
	public static final int VIRUS_QUANTITY_10 = 10;
	public static final int VIRUS_QUANTITY_20 = 20;
	public static final int VIRUS_QUANTITY_30 = 30;
	public static final int VIRUS_QUANTITY_40 = 40;
	public static final int VIRUS_QUANTITY_50 = 50;
	public static final int COIN_QUANTITY_2400 = 2400;
	public static final int COIN_QUANTITY_5500 = 5500;
	public static final int COIN_QUANTITY_12000 = 12000;
	public static final int COIN_QUANTITY_32000 = 32000;

	public static final String COIN_ITEM_ID_PREFF = "MPZBCO";
	public static final String COIN_ITEM_COMMODITY_ID = "MPZBCO.....commodity-id";
	public static final String COIN_ITEM_SUMMARY = "MPZBCO.....summary";

	public static final int DEFAULT_IS_PHOTO_MODE = 0;

	public static final int DEFAULT_INDEX_AVATAR = 0;
	public static final int DEFAULT_INDEX_SKIN = 0;
	/**
	 * Mouth, scar, special and ZHIGE default to -1, which is not a valid array index, so code that
	 * uses these defaults to index item arrays must test for a negative value first. The other
	 * defaults start at 0.
	 */
	public static final int DEFAULT_INDEX_MOUTH = -1;
	public static final int DEFAULT_INDEX_TEETH = 0;
	public static final int DEFAULT_INDEX_EYES = 0;
	public static final int DEFAULT_INDEX_SCAR = -1;
	public static final int DEFAULT_INDEX_SPECIAL = -1;
	public static final int DEFAULT_INDEX_EXPRESSION = 0;
	public static final int DEFAULT_INDEX_ZHIGE = -1;
	public static final String DATA_NUM_KEY = "znum";
	public static final String DOT_PLIST = ".plist";
	public static final String DOT_TABLE = ".table";
	public static final String DATA_SUFFIX = ".data";
	/**
	 * The same text begins the store names above, but those are written out in full, so changing
	 * this prefix changes DATA_TABLE_NAME only and does not rename them.
	 */
	public static final String DATA_TABLE_PREFIX = "VelvaVan.PhotoAvatarAU.";
	/**
	 * This evaluates to "VelvaVan.PhotoAvatarAU.Alienlist.table".
	 */
	public static final String DATA_TABLE_NAME = DATA_TABLE_PREFIX + "Alienlist" + DOT_TABLE;
	/**
	 * "zdata_" is itself a prefix of "zdata_place_", so any scan for keys starting with
	 * FACE_TABLE_KEY_PREF also matches keys built from FACE_TABLE_KEY_PREF_PLACE. Code that must
	 * tell them apart has to test the longer prefix first.
	 */
	public static final String FACE_TABLE_KEY_PREF = "zdata_";
	public static final String FACE_TABLE_KEY_PREF_PLACE = "zdata_place_";
	public static final String DEF_FACE_NAME = "def_face";


	public static final boolean AU_MODE = false;
	public static final boolean FULL_MODE = true;

	public static final int ITEM_PRICE_ZERO = 0;
	/**
	 * Price tiers are 0, 100, 300 and 900, and from 100 upward each tier is three times the one
	 * before.
	 */
	public static final int ITEM_PRICE_LOW = 100;
	public static final int ITEM_PRICE_MEDIUM = 300;
	public static final int ITEM_PRICE_HIGH = 900;

	/**
	 * These values lie between 9,999,990 and 9,999,999, far above ITEM_PRICE_HIGH (900), so a
	 * price in that band can never be one of the tier prices. All five are distinct, so each can
	 * be matched by equality.
	 */
	public static final int ITEM_PRICE_AS_HAUNTEDBOOTH = 9999999;
	public static final int ITEM_PRICE_AS_ZOMBIEBOOTH = 9999995;
	public static final int ITEM_PRICE_AS_VAMPIREBOOTH = 9999997;
	public static final int ITEM_PRICE_AS_ALIENAVATAR = 9999998;
	public static final int ITEM_PRICE_AS_ = 9999990;

	public static final int HORROR_NC_NUM = 16;
	public static final int hauntVoiceMax = 4;

	public static final CharSequence addMailAddressMethods[] = new CharSequence[]{"select from contacts", "input using keyboard"};
	/**
	 * Both arrays have two entries at matching positions: index 0 is choosing from contacts and
	 * index 1 is typing an address, in the literal labels and in the string resource ids alike.
	 */
	public static final int addMailAddressMethodIDs[] = new int[]{R.string.select_from_contacts, R.string.input_yourself};

	// Keys for intent values.
	public static final String KEY_JPEG_URL = "key.jpeg.url";			// 画像パスurl
	/**
	 * These are intent extra names. The activity that sets an extra and the one that reads it must
	 * use the same constant, because the names are matched exactly.
	 */
	public static final String KEY_INTENT_RESULT_MODE = "key.intent.result.mode";
	public static final String KEY_INTENT_SELECTED_INDEX = "key.intent.selected.index";
	public static final String KEY_MOVIE_PATH = "key.movie.path";			// ムービパスurl
	public static final String KEY_MOVIE_TMP_PATH = "key.movie.tmp.path";			// ムービパスurl
	public static final String KEY_CONFIRM_SCREEN_W = "key.confirm.screen.w";
	public static final String KEY_CONFIRM_SCREEN_H = "key.confirm.screen.h";
	public static final String KEY_CONFIRM_SCREEN_BMP_RATIO = "key.confirm.screen.bmp.ratio";	// 単位画素当たりのGL3D単位長（スクリーン）
	public static final String KEY_CONFIRM_REF_BMP_SIZE = "key.confirm.ref.bmp.size";				// GL3D単位にコンバートした後の顔形状基準サイズ（基準small画像長辺-ピクセル）
	public static final String KEY_CONFIRM_REF_SCREEN_SIZE = "key.confirm.ref.screen.size";			// GL3D単位にコンバートした後の顔形状基準サイズ（基準large画像長辺-Dntccd）
	public static final String KEY_CONFIRM_REPLACE_WH = "key.confirm.replace.wh";	// after rotating

	/*****************************
	 * KEY
	 ****************************/
	public static final String KEY_JPEG_NAME = "key.jpeg.name";		// 画像パス名
	public static final String KEY_JPEG_NAME_TMP = "key.jpeg.name.tmp";		// 画像パス名
	public static final String KEY_JPEG_NAME_SAVE = "key.jpeg.name.save";		// 画像パス名
	public static final String KEY_TW_ACCESSTOKEN = "accessToken";		// for Twitter AccessToken.
	public static final String KEY_TW_ACCESSTOKEN_SECRET = "accessTokenSecret";		// for Twitter AccessToken.
	public static final String TW_ACCESS_TOKEN_PLIST = "VelvaVan.PhotoAvatarAU.twitterAccesstoken.plist";		// for Twitter AccessToken.
	public static final String KEY_CONFIRM_RESULT_MAJOR = "key.confirm.result.major";
	public static final String KEY_CAMERA_OR_ALBUM = "key.camera.or.album";
	public static final String KEY_IMAGE_DATA = "key.image.data";
	public static final String KEY_IMAGE_PARAMS = "key.image.params";
	public static final String KEY_IMAGE_WIDTH = "key.image.width";
	public static final String KEY_IMAGE_HEIGHT = "key.image.height";
	public static final String KEY_IMAGE_DIRECTION = "key.image.direction";
	public static final String KEY_IMAGE_BMP = "key.image.bmp";
	public static final String KEY_DATE = "key.date";
	public static final String KEY_EDIT2_MOVE_X = "key.edit2.move.x";
	public static final String KEY_AVATAR_ID = "key.avatar.id";
	public static final String KEY_IS_PHOTOMODE = "key.is.photo.mode";
	public static final String KEY_RETURN_INSTRUCTION = "key.return.instruction";
	/**
	 * The skin stem is "key.items.list.sk", not "key.items.list.skin". Because keys match exactly,
	 * code should always use the constant rather than retype the string.
	 */
	public static final String KEY_ITEMS_STATUS_LIST_SKIN_PREF = "key.items.list.sk";			// 番号
	public static final String KEY_ITEMS_STATUS_LIST_MOUTH_PREF = "key.items.list.mouth";			// 番号
	public static final String KEY_ITEMS_STATUS_LIST_TEETH_PREF = "key.items.list.teeth";			// 番号
	public static final String KEY_ITEMS_STATUS_LIST_EYES_IN_PREF = "key.items.list.eyes.in";			// 番号
	public static final String KEY_ITEMS_STATUS_LIST_EYES_OUT_PREF = "key.items.list.eyes.out";			// 番号
	public static final String KEY_ITEMS_STATUS_LIST_SCAR_PREF = "key.items.list.scar";			// 番号
	public static final String KEY_ITEMS_STATUS_LIST_SPECIAL_PREF0 = "key.items.list.sp0";			// 番号
	public static final String KEY_ITEMS_STATUS_LIST_SPECIAL_PREF1 = "key.items.list.sp1";			// 番号
	public static final String KEY_ITEMS_STATUS_LIST_EXPRESSION_PREF = "key.items.list.expression";			// 番号
	public static final String KEY_EXIF_ORIENTATION = "key.exif.orientation";
	public static final String KEY_ORIENTATION = "key.orientation";
	public static final String KEY_MATRIX_ELEMENTS = "key.matrix.elements";
	public static final String KEY_IMAGE_INPUT_SELECT = "key.image.input.select";

	public static final String KEY_SHARE_PHOTO_EMAIL_ADDRESSES = "key.share.photo.email.addresses";
	public static final String KEY_SHARE_PHOTO_TWITTER_VALID = "key.share.photo.twitter.valid";
	public static final String KEY_SHARE_PHOTO_FACEBOOK_VALID = "key.share.photo.facebook.valid";

	public static final String KEY_SHARE_PHOTO_EMAIL_ON = "key.share.photo.email.on";
	public static final String KEY_SHARE_PHOTO_SAVE_ON = "key.share.photo.save.on";
	public static final String KEY_SHARE_PHOTO_TWITTER_ON = "key.share.photo.twitter.on";
	public static final String KEY_SHARE_PHOTO_FACEBOOK_ON = "key.share.photo.facebook.on";

	public static final String KEY_SHARE_MOVIE_EMAIL_ADDRESSES = "key.share.movie.email.addresses";
	public static final String KEY_SHARE_MOVIE_YOUTUBE_VALID = "key.share.movie.youtube.valid";
	public static final String KEY_SHARE_MOVIE_FACEBOOK_VALID = "key.share.movie.facebook.valid";

	public static final String KEY_SHARE_MOVIE_EMAIL_ON = "key.share.movie.email.on";
	public static final String KEY_SHARE_MOVIE_SAVE_ON = "key.share.movie.save.on";
	public static final String KEY_SHARE_MOVIE_YOUTUBE_ON = "key.share.movie.youtube.on";
	public static final String KEY_SHARE_MOVIE_FACEBOOK_ON = "key.share.movie.facebook.on";


	public static final String SHARE_MOVIE_PLIST = "VelvaVan.PhotoAvatarAU.videoSharing.plist";
	public static final String SHARE_PHOTO_PLIST = "VelvaVan.PhotoAvatarAU.photoSharing.plist";

	/**
	 * Sound states run 0 to 5 in one sequence. SND_NOTHING is 0, the default of an int field, so a
	 * state field that was never set reads as nothing.
	 */
	public static final int SND_NOTHING = 0;
	public static final int SND_PREPARED = 1;
	public static final int SND_PLAYING = 2;
	public static final int SND_COMPLETE = 3;
	public static final int SND_PAUSED = 4;
	public static final int SND_STOPPED = 5;

	/**
	 * Three values whose ordinal() is 0, 1 and 2 in declaration order; reordering them changes any
	 * ordinal that code stores or compares.
	 */
	public enum Managed {
		MANAGED,
		UNMANAGED,
		SUBSCRIPTION
	}
}
