/*
 * Runs a single-screen bomb-throwing action game on the handset's com.nttdocomo UI and media API.
 * Bu.start reads an optional sound-type argument, shows a GameCanvas and runs that canvas's loop
 * on the start thread until it returns. GameCanvas.init fills the scratchpad with packed images
 * and sounds from the server when the footer signature is missing, reads the scratchpad's address
 * table and decodes the resources into the static tips and snds arrays. main then repeats a
 * fixed-rate frame: it turns raw key bits into logical masks and moves through title, settings
 * menu, stage entrance, play, stage clear and game-over states while updating a shared pool of 25
 * sprites. paint draws from the same static state, locking the canvas the update code locks, while
 * processEvent and mediaAction feed key bits and looped-sound restarts in from event callbacks.
 */
import com.nttdocomo.io.HttpConnection;
import com.nttdocomo.ui.AudioPresenter;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Frame;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaImage;
import com.nttdocomo.ui.MediaListener;
import com.nttdocomo.ui.MediaManager;
import com.nttdocomo.ui.MediaPresenter;
import com.nttdocomo.ui.MediaResource;
import com.nttdocomo.ui.MediaSound;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;

/**
 * 「おこりんぼ」アプリクラス
 */
public
final class Bu extends IApplication
{

// ┌─────────────────────────────┐
// │  『    おこりんぼ    』                │
// │  ・クリア条件                          │
// │  中のおこりんぼを　すべてたおす        │
// └─────────────────────────────┘
public void start() {
	// The first application argument replaces the default sound type. That value later becomes the
	// file-name prefix of every data file downloaded in init, so it selects which resource set is
	// used.
	String[] param = getArgs();
	String sndtype = "al";
	if( param.length >= 1 ) sndtype = param[0];
	// ゲームＧＵＩ
	GameCanvas gameC = new GameCanvas(getSourceURL(), sndtype);
	Display.setCurrent(gameC);
	// run does not return until init fails or main sets fEnd, so terminate ends the application
	// only after the whole session.
	gameC.run();
	terminate();
}



/**
 * おこりんぼＧＵＩクラス
 */
private
final static class GameCanvas extends Canvas implements MediaListener
{

//
// システムパラメータ (Systemparam)
//

private static long tickTime;					// システム用時系列

/**
 * Taken from getSourceURL. downloadToScratch appends a file name to it directly, so it is expected
 * to end where a file name can follow.
 */
private static String urlBase;					// ＵＲＬ（データ取得用）

/**
 * Used as the prefix of the nine data files, for example the default gives names from "al0.bin" to
 * "al8.bin".
 */
private static String sndType;					// サウンドモード

/**
 * Holds the MediaImage made by the most recent createImgSp call and is overwritten on each call.
 */
private static MediaImage mediaImage;			// 画像読み込み用
private static AudioPresenter audio;			// サウンド再生
private static Random random;					// 乱数

//
// 定数 (Contants)
//

private final static int WIDTH  = 128;			// 定数：画面幅

/**
 * The playfield is always a 128 by 128 square in these coordinates. Larger displays get the square
 * centred through offsetX and offsetY, and paint blanks the margins.
 */
private final static int HEIGHT = 128;			// 定数：画面高さ

/**
 * Half of the spare display width, clamped at zero. For example, a 240-pixel-wide canvas gives
 * (240 - 128) / 2 = 56.
 */
private static int offsetX;
private static int offsetY;

/**
 * Indexed by stage & 3, so stage 5 reuses row 1 and stage 4 uses row 0.
 */
private final static int BG_COLORS[][] = {      // ステージ毎の背景色RGB
	/*  0 */ {235, 240, 245}, // 白っぽい
	/*  1 */ {132, 209, 25}, // 緑2
	/*  2 */ {18, 179, 37}, // 緑3
	/*  3 */ {207, 142, 93} // 茶色
	};
private static int bgColor;						// 背景色

/**
 * Incremented once per frame and allowed to wrap. paint tests bit 2, so the blinking title text
 * shows for two frames and hides for two.
 */
private static byte blink = 0;					// 点滅用時系列

// スプライト

private final static int SPR_MAX = 25;			// 管理するスプライト数

/**
 * A fixed pool reused across stages. A slot whose type is -1 is empty and is skipped by updates,
 * collision tests and drawing.
 */
private static Sprite[] sprites;                // スプライト本体

// Ｔｉｐ

private final static int TIP_BUT      = 0;		// Type:キャラ        (全画面)
/**
 * Each character type owns 37 consecutive tip slots, so frame z of block t sits at TIP_BUT + 37 *
 * t + z. Blocks 2 to 16 are source images, and 17 * 37 = 629 is exactly where TIP_NUM_SC starts.
 * Blocks 0 and 1 are loaded once. Display blocks 2 to 5 are refilled per stage from source block 2
 * + builds[j].
 */
private final static int TIP_BUT_UNIT = 37;		//                    (キャラ)

/**
 * Score and bomb counters share one set of ten digit images at 629 to 638.
 */
private final static int TIP_NUM_SC    = 629;	// Numeric:スコア    (edge)
private final static int TIP_NUM_BM    = 629;
/**
 * Timer digits sit at 639 to 648. The entry at TIP_NUM_TM + 10 (649) is drawn as the separator.
 */
private final static int TIP_NUM_TM    = 639;	//                    (edge)

private final static int TIP_STR_RD    = 650;	// Strings：ステージ番号ラベル

private final static int TIP_ICO_PW    = 651;	// Icon：威力
private final static int TIP_ICO_SP    = 652;	// Icon：スピード
private final static int TIP_ICO_LF    = 653;	// Icon：残機

/**
 * Bomb images: +0 normal, +1 blink frame, +3 and +4 alternating fuse sparks, +5 to +8 the four
 * explosion poses. Items follow at 663 (power) and 664 (speed), then six sounds from 665.
 */
private final static int TIP_ITM_BM    = 654;	// Items：爆弾       (item)
private final static int TIP_ITM       = 663; // Items：アイテム    (item)

private final static int SND_MAX  = 6;                 // 効果音最大数
private final static int SND_BASE = 665;               // （SE）０～

private final static int TIP_STR_ST   = 671;		// Strings: じかんちゅうし   (game)
private final static int TIP_STR_TO   = 672;		// Strings: タイムオーバー   (game)
private final static int TIP_STR_CL   = 673;		// Strings: ステージクリア   (game)
private final static int TIP_PSLCT    = 674;		// Strings: タイトル点滅表示
private final static int TIP_CHAMP    = 675;		// Strings: チャンピオン
private final static int TIP_GOVER    = 676;		// Strings: Game Over       (gover)
private final static int TIP_SHIBON   = 677;		// しぼん
private final static int TIP_SHIBON2  = 678;
/**
 * Table entry whose address points just past the saved data. The launch counter sits 12 bytes
 * below it, the sound flag 8 bytes below and the high score 4 bytes below.
 */
private final static int FTR_BASE = 679;		// フッタ分オフセット
/**
 * The last two tips slots, TIP_MAX - 2 and TIP_MAX - 1, are not resource images during play. They
 * are reused for temporary overlays such as the splash screen, title art and banners, and are
 * disposed and nulled whenever the overlay changes.
 */
private final static int TIP_MAX  = 681;		// Ｔｉｐ最大数

private static int hiScoreAddr;					// ハイスコア格納アドレス

// スクラッチパッドのフッタ識別子
private final static byte FOOTER_SIG[] = {74, 65, 76, 69, 67, 79, 66, 85, 84, 65, 83, 65, 78, 3, 7, 16};

/**
 * For each of the four enemy display blocks, holds the source type whose images are currently
 * loaded there. initStage compares it with BLOAD to reload only the blocks that change.
 */
private static int builds[];					// 読み込み中の敵キャラタイプ

// ステージ毎の敵キャラタイプ
private final static int BLOAD[][] = {{0, 2, 4, 6}, {0, 2, 7, 6}, {0, 2, 7, 8}, {10, 2, 7, 8}, {10, 2, 7, 3},
	{10, 2, 7, 11}, {10, 1, 4, 11}, {9, 3, 4, 11}, {5, 3, 4, 11}, {0, 3, 4, 12}, {0, 3, 4, 13},
	{0, 2, 4, 14}};

// ステージ毎のおこりんぼ配置 {キャラ, x, y}
private final static int BPOS[][][] = {{{5, 32, 80}, {4, 48, 48}, {3, 80, 48}, {2, 96, 80}, {-1, 0, 0},
	{-1, 0, 0}}, {{3, 16, 112}, {5, 32, 48}, {3, 80, 112}, {2, 96, 64}, {4, 112, 32}, {-1, 0, 0}},
	{{3, 16, 112}, {5, 16, 64}, {5, 48, 32}, {3, 80, 112}, {2, 96, 64}, {4, 112, 32}},
	{{3, 16, 112}, {3, 16, 64}, {2, 48, 32}, {5, 80, 32}, {3, 96, 112}, {4, 112, 64}},
	{{4, 16, 112}, {5, 16, 64}, {5, 32, 32}, {2, 80, 32}, {5, 96, 64}, {5, 112, 96}},
	{{5, 16, 112}, {5, 16, 48}, {3, 48, 32}, {5, 96, 112}, {4, 96, 32}, {3, 112, 80}},
	{{3, 16, 112}, {2, 32, 32}, {3, 64, 112}, {3, 96, 64}, {3, 112, 96}, {5, 112, 32}},
	{{3, 16, 64}, {4, 32, 48}, {3, 48, 32}, {2, 80, 32}, {2, 96, 48}, {2, 112, 64}},
	{{2, 16, 64}, {3, 32, 48}, {3, 80, 112}, {5, 64, 32}, {2, 112, 96}, {2, 112, 48}},
	{{2, 16, 80}, {5, 16, 112}, {5, 48, 32}, {4, 96, 32}, {5, 112, 112}, {2, 112, 64}},
	{{3, 16, 64}, {3, 32, 32}, {3, 64, 112}, {3, 96, 112}, {5, 96, 48}, {3, 112, 80}},
	{{5, 16, 64}, {5, 48, 32}, {5, 80, 48}, {5, 112, 80}, {-1, 0, 0}, {-1, 0, 0}}};

// 敵キャラタイプ毎の能力 {残機, 速度, 威力, 等級}
private final static int BSPEC[][] = {{0, 0, 0, 12}, {0, 1, 2, 15}, {0, 0, 0, 12}, {0, 3, 0, 14}, {0, 0, 0, 12},
	{0, 1, 1, 16}, {0, 0, 0, 12}, {0, 0, 1, 13}, {0, 1, 0, 13}, {0, 1, 1, 16}, {0, 0, 2, 14}, {0, 1, 1, 15},
	{0, 1, 2, 17}, {1, 2, 2, 18}, {2, 2, 2, 20}};

// ステージ毎のロード画面表示キャラ (-1=ランダム)
private final static int LDDSP[] = {-1, 2, 3, 0, 3, 3, 1, 0, 0, 3, 3, 3};

// ロード画面用キャラ画像
private final static int CLCH[] = {0, 1, 1, 3, 2, 0, 3, 2, 3, 0, 0, 3, 3, 3, 3};

// ロード画面用キャラ紹介文 (3行ずつ)
private final static String CHM[] = {"\u3042\u304b\u3076\u305f\u3055\u3093",
	"\u3068\u3063\u3066\u3082\u304d\u304c\u3064\u304a\u3044", "\u304a\u3053\u308a\u3093\u307c",
	"\u3060\u3044\u3076\u305f\u3055\u3093", "\u3059\u3063\u304d\u308a\u3000\u3055\u308f\u3084\u304b",
	"\u3059\u307d\u3049\u3064\u307e\u3093", "\u304d\u3076\u305f\u3055\u3093",
	"\u304b\u308b\u3044\u3000\u3042\u3063\u304b\u308b\u3044", "\u3089\u308a\u3071\u3063\u3071\u3041",
	"\u304d\u307f\u3069\u3076\u305f\u3055\u3093", "\u3080\u3044\u307f\u306b",
	"\u3059\u3070\u3057\u3063\u3053\u3044", "\u307f\u3069\u3076\u305f\u3055\u3093",
	"\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7", "\u00d7\u00d7\u00d7\u00d7",
	"\u307f\u305a\u3076\u305f\u3055\u3093", "\u304b\u308b\u304f\u3066\u3000\u306a\u3093\u3071\u306a",
	"\u3044\u3084\u306a\u3084\u3064\uff01", "\u3042\u304a\u3076\u305f\u3055\u3093",
	"\u3088\u308f\u3080\u3057\u3000\u306a\u304d\u3080\u3057", "\u304d\u304c\u3088\u308f\u3044",
	"\u3080\u3089\u3076\u305f\u3055\u3093", "\u304d\u3069\u308a\u3084\u3055\u3093\u3067",
	"\u3059\u3050\u3064\u3088\u304c\u308b", "\u3057\u308d\u3076\u305f\u3055\u3093",
	"\u307b\u3093\u308f\u304b\u306e\u3093\u3073\u308a", "\u3072\u3068\u306a\u3064\u3063\u3053\u3044",
	"\u306f\u3044\u3076\u305f\u3055\u3093", "\u3042\u305f\u307e\u306f\u3044\u3044\u3051\u3069",
	"\u3061\u3087\u3063\u3061\u306b\u3076\u3044", "\u304f\u308d\u3076\u305f\u3055\u3093",
	"\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb", "\u30fb\u30fb\u30fb\u3053\u308f\u3044\u3063",
	"\u3061\u3083\u3076\u305f\u3055\u3093", "\u306a\u307e\u3051\u3082\u306e\u306e",
	"\u3054\u308d\u3093\u305f\u304f\u3093", "\u3081\u305f\u308b\u3076\u305f\u3055\u3093",
	"\u3048\u305f\u3044\u306e\u3057\u308c\u306a\u3044\u3084\u3064", "\u3064\u304a\u3044\uff1f\uff01",
	"\u3054\u304a\u308b\u3069\u3076\u305f\u3055\u3093",
	"\u2025\u2025\u3059\u3063\u3054\u3049\u3049\u3049\u3044!!", "",
	"\u307f\u3089\u3041\u3076\u305f\u3055\u3093", "\u3000\u3000\u3000\uff1f\uff1f\uff1f", ""};

private static Image tips[];              	    // Ｔｉｐ本体		// (array)

/**
 * Absolute scratchpad address of each resource, or 0 when the table has no entry. It is one
 * shorter than tips because the last overlay slot is never loaded from the table.
 */
private static int tipAddr[];					// Ｔｉｐ先頭アドレス        (array)
/**
 * Signed anchor offsets subtracted from a sprite's position when an image is drawn. The entry for
 * TIP_MAX - 1 is overwritten to place banners relative to the field centre instead.
 */
private static byte tipOffset[][];              // Ｔｉｐオフセット　　 (array)

private static MediaSound snds[];              // Ｓｏｕｎｄ本体          (i-appli)

private static boolean playLoop = false;
/**
 * Index of the sound last started, or -1. Together with playLoop, mediaAction uses it to restart
 * looping music when a stop event arrives.
 */
private static int playing = -1;                // 再生番号

/**
 * Switches paint from the loading progress bar to normal drawing. It is set only after every
 * resource has been decoded.
 */
private static boolean fInit = false; 			// true=初期化済み
private static boolean fEnd = false;           	// true=終

/**
 * -1 means the settings menu is closed. 0 selects the sound row and 1 selects the high-score
 * sending row.
 */
private static int menu = -1;           		// 設定メニュー番号

private static boolean fpause = false;			// true=一時停止

private static boolean fSound = false;			// true=音あり

//
// キャラクタモーションテーブル
//

// 各要素 {ポーズ, 方向, 時間}　時間0で終了

private final static int MOTION_TABLE[][][] = {
	{{0,0,3},{0,6,3},{0,2,3},{33,0,3},{34,0,4},{33,0,2},{0,0,0}},
	{{33,0,2},{34,0,2},{33,0,2},{34,0,2},{33,0,2},{34,0,2},{33,0,2},{34,0,2},{0,0,0}},
	{{35,0,25},{0,0,0}},
	{{33,0,25},{0,0,0}},
	{{35,0,3},{35,0,6},{35,0,3},{35,0,6},{35,0,3},{0,0,0}},
	{{35,0,5},{36,0,5},{35,0,5},{36,0,5},{35,0,5},{36,0,5},{35,0,5},{36,0,5},{0,0,0}},
	{{35,0,4},{36,0,4},{35,0,4},{36,0,4},{0,0,0}},
	{{0,5,3},{34,5,3},{35,5,3},{36,5,15},{35,5,1},{34,5,1},{0,0,0}},
	{{36,0,25},{0,0,0}},
	{{34,0,2},{35,0,2},{36,0,25},{35,0,2},{34,0,2},{0,0,0}},
	{{3,7,3},{35,7,5},{36,7,5},{35,7,5},{36,7,5},{35,7,5},{36,7,5},{3,7,3},{0,0,0}},
	{{33,0,25},{0,0,0}}
};

//
// キー入力定数
//

private final static int KEY_TO_VEC[]  = {-1,2,6,-1,0,1,7,-1,4,3,5,-1,-1,-1,-1,-1};
/**
 * Unit step for directions 0 to 7: 0 is down, 2 right, 4 up, 6 left, and odd values are diagonals.
 * KEY_TO_VEC turns the four direction bits into one of these. For example, KR|KD = 5 gives 1, a
 * step of (1, 1). Opposite pairs such as KR|KL = 3 give -1, meaning no movement.
 */
private final static int VEC_TO_XY[][] = {{0,1},{1,1},{1,0},{1,-1},{0,-1},{-1,-1},{-1,0},{-1,1}};

/**
 * The low four bits (KR, KL, KD, KU) form the index into KEY_TO_VEC, so their order must match
 * that table.
 */
private final static int KR=0x0001; // ビットマスク
private final static int KL=0x0002;
private final static int KD=0x0004;
private final static int KU=0x0008;
private final static int K5=0x0010;
private final static int KS=0x0020;
private final static int K0=0x0040;
private final static int KA=0x0080;

/**
 * Logical key mask for the current frame, rebuilt from keyDownRaw each frame.
 */
private static int keyDown=0;		// キーステート入力
/**
 * Held keys as bits 1 << key code, written by processEvent on the event thread.
 */
private static int keyDownRaw=0;	// キーステート入力（生）
private static int keyDownPrev;		//                     （前）
/**
 * Logical keys that went down this frame.
 */
private static int keyPressed;      	// キーフリップイベント
/**
 * Raw key-code bits pressed since the last frame started, cleared at the top of each frame.
 */
private static int keyPressedRaw;   	//                      （生）
private static int keyReleased;     	//                      （↑）
/**
 * Declared volatile because the wait loops in init spin on it while processEvent sets it from the
 * event thread.
 */
private static volatile int keyReleasedRaw;	//                      （生＆↑）
/**
 * Current direction 0 to 7 or -1; the player logic compares it with keyVecPrev to detect a change
 * of direction.
 */
private static int keyVec=-1;		// キー方向
private static int keyVecPrev;		//             （前）

//
// グローバルワーク (globalwork)
//

// 進行関連ワーク

private static int progress; // 多目的ワーク      ( in playing)
/**
 * Source type shown on the stage loading screen, or -1 to draw no character card.
 */
private static int clearChar; // ロード画面表示キャラ
private static int stage; // ゲーム進行        ( in main)	// -1 = game over / -2 = 全ステージクリア
/**
 * The value 4 makes paint show the loading screen instead of the field.
 */
private static int stageState; // 状態              ( in main)	// 0 = playing / 1 = ready / 2 = stage clear / 3 = battle over / 4 = initializing
/**
 * 0 means no error. Otherwise it is a 1-based index into ERR_MSGS, and paint then draws only that
 * message.
 */
private static int errCode; // エラーコード      (loading)

// エラー表示

private final static String ERR_MSGS[] = {
	"読み込みに失敗しました",
	"登録してください"
};

// メインループ(main)

private static boolean timeOver;
private static int score; // スコア
private static int hiScore; // ハイスコア
private static int timeLeft; // 制限時間
/**
 * Spare lives beyond the one on screen; paint draws up to three icons for it.
 */
private static int lives; // 残機
private static int spLevel; // 爆弾スピードのレベル
private static int pwLevel; // 爆弾威力のレベル
/**
 * Indexed by sprite grade. The grade is capped at 20, which is the last index of this 21-entry
 * table.
 */
private final static int POINT_TABLE[] = { // おこりんぼの等級毎の基本点
	1, 2, 3, 5, 10, 20, 30, 50, 100,
	200, 300, 500, 1000, 2000, 3000, 5000, 10000,
	20000, 30000, 50000, 100000
};

/**
 * Interval between the two most recent frame starts, including the sleep.
 */
private static long frameMillis = 0; // フレーム更新時間(FPS)
private static boolean debugMode = false; // デバッグ

// ----------------------------------------------------------------------
//                       コンストラクタ
// ----------------------------------------------------------------------

/**
 * ＧＵＩコンストラクタ
 * @param	baseUrl	ＵＲＬベース
 * @param	sndtype	サウンドモード
 */
public GameCanvas(final String baseUrl, final String sndtype)
{

	// システム変数設定

	tickTime = System.currentTimeMillis();	// システム時刻
	// One generator serves every rand call in the game.
	random   = new Random();

	urlBase   = baseUrl;

	// サウンド設定

	sndType   = sndtype;

	// Ｔｉｐロード設定

	tips      = new Image [TIP_MAX];
	// Filled in init from the table at the start of the scratchpad.
	tipAddr   = new int   [TIP_MAX - 1];
	tipOffset = new byte  [TIP_MAX][2];

	// Centres the 128-pixel field horizontally.
	offsetX   = Math.max(0, (getWidth() - WIDTH) / 2);
	offsetY   = Math.max(0, (getHeight() - HEIGHT) / 2);

	builds    = new int  [4];

	// Registers this canvas as the listener so mediaAction receives the presenter's stop events
	// for looping.
	audio     = AudioPresenter.getAudioPresenter();
	audio.setMediaListener(this);

	errCode   = 0;
}

/**
 * 初期化
 * @return	成功時 true
 */
private boolean init()
{
	int i, j, m, n;

	// The field background starts white; initStage replaces it with the stage colour.
	bgColor = Graphics.getColorOfName(Graphics.WHITE);

	// During the download phase progress counts up from -9 by one per file, so paint can draw a
	// bar of (9 + progress) * 110 / 9 pixels. For example, after three files it is -6, which gives
	// 36 pixels.
	progress = -9;

	// A splash image from the application's own resources is shown behind the progress bar until
	// init ends.
	tips[TIP_MAX - 1] = createImgRes("996.gif");
	repaint();

	// フッタチェック

	boolean valid = false;

	// Each table entry is 4 bytes, so entry 679 starts at byte 2716. Its 16-bit address plus 65536
	// locates the footer, and the range check keeps the following read between 10 KB and 100 KB.
	int ftrAddr = getWordSp(FTR_BASE * 4) + 65536;
	if( ftrAddr >= 1024 * 10 && ftrAddr <= 1024 * 100 ) {
		byte[] ftr = new byte[16];
		// Reads 16 bytes at the footer and compares them with FOOTER_SIG. Any mismatch, or an
		// out-of-range address, forces a fresh download.
		getByteSp(ftr, ftrAddr, 16);
		valid = true;
		for( i = 0; i < 16; i++ ) {
			if( FOOTER_SIG[i] != ftr[i] ) { valid = false; break; }
		}
	}

	// スクラッチパッドへダウンロード

	if( ! valid ) {
		System.out.println("tip load");

		repaint();

		// 失敗したファイルは再試行（失敗は通算16回まで）
		for( m = 0, i = 0; i < 9; ) {
			// File i is written at i * 10240, so the nine files form one image of the scratchpad.
			// A call that returns 0 or -1 counts as a failure, and the same index is retried.
			if( downloadToScratch(sndType + i + ".bin", i * 1024 * 10) > 0 ) {
				progress++; repaint(); i++;
			} else if( ++m > 16 ) {
				// The 17th failure shows the first error message. The loop then spins until
				// processEvent records any key release, and init reports failure so run returns.
				errCode = 1; repaint();
				while( keyReleasedRaw == 0 ) {}
				return false;
			}
		}
	}

	// TipAddrArray取得

	progress = 0; m = 0;

	try {
		 // Reads the resource table from byte 0: FTR_BASE + 1 = 680 entries, each a little-endian
		 // 16-bit address followed by two signed offset bytes.
		 InputStream isSp = Connector.openInputStream("scratchpad:///0;pos=0");
		 for( i = 0; i <= FTR_BASE; i++ ) {
			   // アドレスが減ったら64KB境界を越えたとみなす
			   tipAddr[i] = isSp.read() | (isSp.read() << 8); if( tipAddr[i] != 0 ) { if( i > 0 ) if( tipAddr[i - 1] > tipAddr[i] ) m = 1; tipAddr[i] += m != 0 ? 65536 : 0; }
			   tipOffset[i][0] = (byte)isSp.read(); tipOffset[i][1] = (byte)isSp.read();
		 }
		 isSp.close();
	} catch( Exception e ) {}

	// 起動回数20回毎に登録チェック
	n = getLongSp(tipAddr[FTR_BASE] - 12);
	// n is the launch counter. On counts ending in 19 modulo 20, that is every 20th launch, the
	// server check runs. If it fails, the second message is shown; keyReleasedRaw is cleared first
	// so an earlier release cannot end the wait at once.
	if( (n % 20) == 19 && playCheck() == false ) { errCode = 2; repaint(); keyReleasedRaw = 0; while( keyReleasedRaw == 0 ) {} return false; }
	// The counter is written back only after the check has passed or been skipped.
	setLongSp(tipAddr[FTR_BASE] - 12, ++n);

	// キャラ画像読み込み

	for( i = 0; i < 74; i++ )
		if( tipAddr[i] != 0 ) {
			 // The first 74 slots are the two fixed character blocks (types 0 and 1). progress
			 // counts decoded images, and the screen is repainted on every second one to limit
			 // drawing cost.
			 tips[i] = createImgSp(tipAddr[i]); progress++;
			 if( (progress & 1) != 0 ) repaint();
		 }

	// The first three display blocks start as source types 0, 2 and 4. builds[3] = -1 never
	// matches BLOAD, so the first initStage always loads block 3.
	builds[0] = 0; builds[1] = 2; builds[2] = 4; builds[3] = -1;

	// エネミ画像設定

	for( j = 0; j <= 2; j++ )
		for( i = 0; i < TIP_BUT_UNIT; i++ )
			if( tipAddr[TIP_BUT + TIP_BUT_UNIT * (2 + builds[j]) + i] != 0 ) {
				// Display block 2 + j receives the frames of source block 2 + builds[j]; frames
				// with no table entry are left null.
				tips[TIP_BUT + TIP_BUT_UNIT * (2 + j) + i] = createImgSp(tipAddr[TIP_BUT + TIP_BUT_UNIT * (2 + builds[j]) + i]);
				progress++;
				if( (progress & 1) != 0 ) repaint();
			}

	// イベントアイコン設定

	for( i = TIP_NUM_SC; i < SND_BASE; i++ )
		if( tipAddr[i] != 0 ) {
			// Loads slots 629 to 664: digits, labels, icons, strings, bomb frames and item images.
			tips[i] = createImgSp(tipAddr[i]);
			progress++;
			if( (progress & 1) != 0 ) repaint();
		}

	// 効果音

	snds = new MediaSound[SND_MAX];
	for( i = 0; i < SND_MAX; i++ )
		if( tipAddr[SND_BASE + i] != 0 ) {
			// Sounds are decoded from the six entries starting at SND_BASE; snds index n plays
			// table entry 665 + n.
			snds[i] = createSndSp(tipAddr[SND_BASE + i]);
			progress++;
			repaint();
		}

	// スプライト設定

	sprites = new Sprite[SPR_MAX];
	for( i = 0; i < SPR_MAX; i++ ) sprites[i] = new Sprite();

	// ハイスコア読み込み

	hiScoreAddr = tipAddr[FTR_BASE] - 4;
	// A negative stored value, or -1 from a failed read, becomes a high score of 0.
	hiScore = Math.max(0, getLongSp(hiScoreAddr));
	// Bit 0 of the word below the high score holds the sound setting.
	fSound  = (getLongSp(hiScoreAddr - 4) & 1) != 0;

	fInit    = true;
	// Locked because paint reads tips under the same monitor. The splash must not be disposed
	// while it is being drawn.
	synchronized( this ) { tips[TIP_MAX - 1].dispose(); tips[TIP_MAX - 1] = null; }

	return true;
}

/**
 * ランチ
 */
public void run()
{
	if( init() == false ) return;
	// ＧＡＭＥ関連

	main();
}

// ----------------------------------------------------------------------
//           ■■■■■ 以下メインループ ■■■■■■■■■■
// ----------------------------------------------------------------------

/**
 * リセット
 */
private void reset() {
	// Saves the high score and sound flag on every return to the title, so they survive the next
	// launch.
	setLongSp(hiScoreAddr, hiScore);
	setLongSp(hiScoreAddr - 4, fSound ? 1 : 0);
	// Clears both overlay slots so the title branch of main sees null and loads its own images.
	if( tips[TIP_MAX - 1] != null ) { synchronized( this ) { tips[TIP_MAX - 1].dispose(); tips[TIP_MAX - 1] = null; } }
	if( tips[TIP_MAX - 2] != null ) { synchronized( this ) { tips[TIP_MAX - 2].dispose(); tips[TIP_MAX - 2] = null; } }
	sndStop();

	// Stage 0 selects the title screen in main and paint.
	stage   = 0;

	score   = 0;
	timeLeft= 0;
	lives   = 3;
	spLevel = 0;
	pwLevel = 0;

	fpause = false;
	menu = -1;
}

/**
 * ステージ初期化
 */
private void initStage()
{
	int i, j, b;
	// One flag per display block, set when that block must be reloaded for the new stage.
	int[] changed = {0,0,0,0};

	// State 4 keeps paint on the loading screen while images are swapped below.
	stageState= 4;
	clearChar = -1;
	progress  = 0;

	setLongSp(hiScoreAddr, hiScore);

	// 18000 time units, which the timer shows as 3:00:00.
	timeLeft  = 60*5*60;
	// Only stage & 3 picks the colour, so the four colours repeat every four stages.
	bgColor = Graphics.getColorOfRGB(BG_COLORS[stage & 3][0], BG_COLORS[stage & 3][1], BG_COLORS[stage & 3][2]);

	// ロード変更判定

	for( j=0; j <= 3; j++ )
		if( builds[j] != BLOAD[stage - 1][j] ) {
			 // Records the new source type and marks the block for reloading.
			 builds[j] = BLOAD[stage - 1][j];
			 changed[j] = 1;
		}

	// LDDSP chooses which display block to feature on the loading screen, or a random one of four.
	// clearChar becomes that block's source type, which indexes CLCH and the three CHM lines per
	// type.
	if( (b = LDDSP[stage - 1]) == -1 ) b = rand(4);
	clearChar = builds[b];
	synchronized( this ) {
		if( tips[TIP_BUT + TIP_BUT_UNIT * (2 + b)] != null ) tips[TIP_BUT + TIP_BUT_UNIT * (2 + b)].dispose();
		// Loads only frame 0 of the featured block here, so the loading screen can show it before
		// the full reload below.
		tips[TIP_BUT + TIP_BUT_UNIT * (2 + b)] = createImgSp(tipAddr[TIP_BUT + TIP_BUT_UNIT * (2 + builds[b])]);
	}

	// エネミ画像設定

	b = changed[0] + changed[1] + changed[2] + changed[3];
	// Reloads all 37 frames of every changed block; entries with no table address stay null.
	for( j = 0; j <= 3; j++ )
		if( changed[j] != 0 )
			for( i = 0; i < TIP_BUT_UNIT; i++ ) {
				synchronized( this ) {
					if( tips[TIP_BUT + TIP_BUT_UNIT * (2 + j) + i] != null ) {
						tips[TIP_BUT + TIP_BUT_UNIT * (2 + j) + i].dispose();
						tips[TIP_BUT + TIP_BUT_UNIT * (2 + j) + i] = null;
					}
					if( tipAddr[TIP_BUT + TIP_BUT_UNIT * (2 + builds[j]) + i] == 0 ) continue;
					tips[TIP_BUT + TIP_BUT_UNIT * (2 + j) + i] = createImgSp(tipAddr[TIP_BUT + TIP_BUT_UNIT * (2 + builds[j]) + i]);
				}
				// b is at least 1 here, because this line runs only for a changed block, so 12 / b
				// never divides by zero. With three changed blocks each frame adds 4 to the
				// loading bar.
				progress += 12 / b;
				repaint();
			}

	// スプライト初期配置

	for( i=0; i <= 7; i++ ) {

		sprites[i].action=0;
		sprites[i].pose=0;

		// Slot 0 is the bomb carrier. Its position here is replaced by the entrance setup further
		// down.
		if( i==0 ) {
			sprites[i].type=0;
			sprites[i].x=64;
			sprites[i].y=60;
			sprites[i].dir=0;
			sprites[i].speed=0;

		// プレイヤー配置

		} else if( i==1 ) {
			sprites[i].type=1;
			sprites[i].x=40;
			sprites[i].y=96;
			sprites[i].lives=0;
			// The player's speed and power carry over between stages through spLevel and pwLevel.
			sprites[i].speed=spLevel+1;
			sprites[i].power=pwLevel+1;

		// おこりんぼ配置

		} else {
			// A type of -1 in BPOS leaves the slot empty. Types 2 to 5 point at display block
			// builds[type - 2] for their BSPEC stats.
			sprites[i].type=BPOS[stage-1][i-2][0];
			if( sprites[i].type != -1 ) {
				sprites[i].x=BPOS[stage-1][i-2][1];
				sprites[i].y=BPOS[stage-1][i-2][2];
				sprites[i].lives=BSPEC[builds[sprites[i].type - 2]][0];
				sprites[i].speed=BSPEC[builds[sprites[i].type - 2]][1];
				sprites[i].power=BSPEC[builds[sprites[i].type - 2]][2];
				// The grade rises by one for each 30 pixels of distance from the player, capped at
				// 20. For example, an enemy at (96, 80) with the player at (40, 96) gives relDir =
				// 56, so +1. relDir also overwrites progress as a side effect.
				sprites[i].grade=Math.min(20, BSPEC[builds[sprites[i].type - 2]][3]+relDir(i, 1)/30);
			}
		}

		// A negative fuse means a character can be hurt, since isHit requires fuse < 0. link -1
		// means it holds no bomb.
		sprites[i].fuse=-1;
		sprites[i].dir=0;
		sprites[i].link=-1;
		sprites[i].timer=1;
	}

	// 爆弾配置

	for( i=8; i < 16; i++ ) {
		sprites[i].type=0;

		sprites[i].action=0;
		// pose is the bomb's visible countdown, from 4 up to 29 - 2 * stage. For example, stage 12
		// gives rand(2) + 4, which is 4 or 5.
		sprites[i].pose=rand(26-stage*2)+4;
		// fuse 0 marks an unlit bomb whose number does not count down yet.
		sprites[i].fuse=0;
		sprites[i].grade=0;
		sprites[i].timer=10;
		// Rerolls until isHit returns 0, so a bomb never starts on a wall edge, a character or
		// another bomb. x ranges over 0 to 107 and y over 20 to 107.
		do {
			sprites[i].x=rand(108);
			sprites[i].y=rand(88)+20;
		} while( isHit(i) != 0 );
	}

	// Empties every slot from 17 up, which includes the item slot 24.
	for( i=17; i < SPR_MAX; i++ ) sprites[i].type=-1;

//
// ステージステート初期化
//

	sprites[0].x=64;
	// For the entrance, the carrier starts at the top edge and the player off the left edge (x =
	// -10), facing right (dir 2).
	sprites[0].y=0;
	sprites[0].dir=0;
	sprites[1].x=-10;
	sprites[1].y=96;
	sprites[1].dir=2;

	System.gc();

	// State 1 runs the scripted entrance until the carrier logic switches to play.
	stageState=1;
}

// ┌──────────────────────────────────┐
// │・0: 爆弾運び　1: プレイヤー　2-7: おこりんぼ　　│
// │・8-23: 爆弾　24: アイテム　　　　　　　　　　　│
// └──────────────────────────────────┘

private void main()
{
	int i, j, k, n, hit;

	reset();

	while( fEnd==false ) {
		// Raw press and release bits are cleared before the sleep, so the bits read afterwards
		// hold only events that arrived during this frame's wait.
		keyPressedRaw = 0;
		keyReleasedRaw = 0;

		// フレーム完了

		repaint();

		long ms = System.currentTimeMillis();
		// Sleeps until 160 ms have passed since the previous frame start, with at least 1 ms. For
		// example, if 40 ms have passed it sleeps 120 ms.
		try { Thread.sleep(Math.max(1, 10 * 16 - (ms - tickTime))); } catch( Exception e ) {}
		frameMillis = ms - tickTime;
		tickTime = System.currentTimeMillis();

		blink++;

		// キーイベント取得

		keyDownPrev = keyDown;
		keyDown     = 0;

		// Each mask gathers several raw key-code bits into one logical direction or button bit. A
		// key held across frames therefore stays set in keyDown.
		if( (keyDownRaw & 0x18040248) != 0 ) keyDown |= KR;
		if( (keyDownRaw & 0x24010092) != 0 ) keyDown |= KL;
		if( (keyDownRaw & 0x30080380) != 0 ) keyDown |= KD;
		if( (keyDownRaw & 0x0c02000e) != 0 ) keyDown |= KU;
		if( (keyDownRaw & 0x00100c20) != 0 ) keyDown |= K5;
		if( (keyDownRaw & 0x1)        != 0 ) keyDown |= K0;

		// Edges compare this frame's logical mask with the last one: pressed means newly set,
		// released means newly cleared.
		keyPressed  = (   keyDown) & ~(keyDownPrev           );
		keyReleased = (      ~keyDown) &    keyDownPrev;

		// フレーム内で押して離したキー
		if( (keyDown & K5) == 0 && (                 keyPressedRaw                 & keyReleasedRaw & 0x00100c20) != 0 ) { keyPressed |=  K5; keyReleased |=  K5; }
		// The keyDown test keeps a held key from being reported twice. A tap shorter than one
		// frame never reaches keyDown, so it is reported as both pressed and released.
		if( (keyDown & KR) == 0 && (                 keyPressedRaw                 & keyReleasedRaw & 0x18040248) != 0 ) { keyPressed |=  KR; keyReleased |=  KR; }
		if( (keyDown & KL) == 0 && (                 keyPressedRaw                 & keyReleasedRaw & 0x24010092) != 0 ) { keyPressed |=  KL; keyReleased |=  KL; }
		if( (keyDown & KD) == 0 && (                 keyPressedRaw                 & keyReleasedRaw & 0x30080380) != 0 ) { keyPressed |=  KD; keyReleased |=  KD; }
		if( (keyDown & KU) == 0 && (                 keyPressedRaw                 & keyReleasedRaw & 0x0c02000e) != 0 ) { keyPressed |=  KU; keyReleased |=  KU; }

		// keyVec=7-0キー方向,keyVecPrev=前フレームキー方向

		keyVecPrev = keyVec;
		// Just-pressed directions count as held, so a one-frame tap still yields a direction. For
		// example, KR|KU = 9 gives direction 3, a step of (1, -1).
		keyVec     = KEY_TO_VEC[(keyDown | keyPressed) & 15];

//****************************************************
//                  ゲームデスクリプタ
//
//  ステージ段階stage:
//　　　-2: 全ステージクリア
//　　　-1: ゲームオーバ
//　　　 0: タイトル
//　　　…1,2,3,4...: ゲームステージ
//  ゲーム状態stageState:
//　　　3	: バトルオーバ
//　　　2	: ステージクリア
//　　　1	: 入場中
//   　0	: バトル中
//****************************************************

		// 設定メニュー

		if( menu != -1 ) {

			// リセット

			if( (keyPressedRaw & 0x200000) != 0 ) {
				// The raw bit that opens this menu from the title screen returns to the title from
				// here.
				reset();
				continue;
			}
			if( (keyPressed & KU) != 0 ) {
				// Up and down move between the two rows, clamped to 0 and 1.
				menu = Math.max(menu-1, 0);
				continue;
			}
			if( (keyPressed & KD) != 0 ) {
				menu = Math.min(menu+1, 1);
				continue;
			}
			// The K0 key does nothing inside the menu.
			if( (keyPressed & K0) != 0 ) continue;
			switch( menu ) {
				case 0:
					// 19 is KR|KL|K5, so right, left or the centre key toggles sound.
					if( (keyPressed & 19) != 0 ) fSound = !fSound;

					if( fSound == false ) sndStop();
					break;
				case 1:
					if( (keyPressed & K5) != 0 ) {
							// Sets progress to 1 and repaints before the blocking HTTP request so
							// "sending" is shown; paint then shows success for 2 or failure for
							// -1.
							progress = 1; repaint();
							if( sendHiscore() ) progress = 2;
								else progress = -1;
					}
					break;
			}
			// While the menu is open no game state advances.
			continue;
		}

		if( stage != 0 ) {

			// ゲームオーバ／全ステージクリア

			if( stage < 0 ) {
				// The result image is created only once, because the null test fails on later
				// frames.
				if( tips[TIP_MAX-1] == null ) {
					if( stage==-1 )
						tips[TIP_MAX-1] = createImgSp(tipAddr[TIP_GOVER]);
					else if( stage==-2 )
						tips[TIP_MAX-1] = createImgSp(tipAddr[TIP_CHAMP]);
					setSoftLabel(SOFT_KEY_1,"ﾀｲﾄﾙ");
					setSoftLabel(SOFT_KEY_2,"");
				}

				// リセット

				if( keyPressedRaw != 0 ) {
					// Any raw key press disposes the result image and returns to the title screen.
					synchronized( this ) { tips[TIP_MAX-1].dispose(); tips[TIP_MAX-1] = null; }
					reset();
				}
				continue;
			}

			// ゲーム再開

			if( fpause != false ) {
				// While paused, only the two soft-key bits are handled; the first resumes play and
				// restarts the music only during play.
				if( (keyPressedRaw & 0x200000) != 0 ) {
					setSoftLabel(SOFT_KEY_1,"中断");
					setSoftLabel(SOFT_KEY_2,"");

					fpause = false;
					if( stageState == 0 ) sndPlay(2, true);
				}
				if( (keyPressedRaw & 0x400000) != 0 ) reset();
				continue;
			} else if( stageState == 0 ) {	// 一時停止

				// Pausing is offered only during play (state 0). The pause takes effect from the
				// next frame, because fpause is tested above.
				if( (keyPressedRaw & 0x200000) != 0 ) {
					sndStop();
					setSoftLabel(SOFT_KEY_1,"再開");
					setSoftLabel(SOFT_KEY_2,"ﾀｲﾄﾙ");

					fpause = true;
				}
			}

			// timeLeft counts 6000 per minute and 100 per second. The start value 18000 reads
			// 3:00:00, and each 160 ms frame removes 16.
			if( stageState==0 ) timeLeft -= 16;

			// Running out of time empties the player slot, so the life logic below either respawns
			// the player or ends the battle.
			if( timeLeft<0 ){ timeOver = true; timeLeft=0; synchronized( this ) { sprites[1].type=-1; } }

			// 爆弾運び出現

			if( sprites[0].type == -1 ) {
				// The carrier re-enters whenever one of bomb slots 8 to 15 is empty, bringing a
				// fresh bomb for the first empty slot.
				for( i=8; i <= 15; i++ ) if( sprites[i].type == -1 ) {
					sprites[0].type=0;
					sprites[0].action=4;
					sprites[0].pose=1;
					// Masking with 6 keeps only the straight directions 0, 2, 4 and 6.
					sprites[0].dir=rand(8) & 6;
					// The carrier starts on the edge it moves away from. Direction 2 (right) gives
					// x = 64 * (1 - 1) = 0, direction 6 gives x = 128, and a vertical direction
					// gives a random x from 16 to 111.
					sprites[0].x=(VEC_TO_XY[sprites[0].dir][0] == 0) ? (rand(96)+16) : (64*(1-VEC_TO_XY[sprites[0].dir][0]));
					sprites[0].y=(VEC_TO_XY[sprites[0].dir][1] == 0) ? (rand(96)+32) : (80*(1-VEC_TO_XY[sprites[0].dir][1]));
					sprites[0].speed=2;
					sprites[0].timer=1;
					// The new bomb is carried (action -1), so collision tests that require action
					// >= 0 ignore it, and paint draws it with the carrier.
					sprites[0].link=i;

					sprites[i].type=0;
					sprites[i].action=-1;
					sprites[i].pose=rand(26-stage*2)+4;
					sprites[i].fuse=0;
					sprites[i].grade=0;
					sprites[i].timer=10;
					break;
				}
			}
			if( sprites[1].type==-1 ) {
				// In debug mode the extra life offsets the decrement, so lives never run out.
				if( debugMode ) lives++;

				if( --lives>=0 ) {
					sprites[1].type=1;
					sprites[1].action=4;
					sprites[1].pose=1;
					sprites[1].x=-10;
					sprites[1].y=96;
					sprites[1].dir=2;
					sprites[1].lives=0;
					sprites[1].speed=5;
					sprites[1].timer=1;
					sprites[1].link=-1;

					// A player who respawns after time ran out gets 6000 units, shown as one
					// minute.
					if( timeLeft<=0 ) timeLeft=60*100;
				} else stageState=3;
			} else if( stageState!=2 && sprites[2].type==-1 && sprites[3].type==-1 && sprites[4].type==-1 && sprites[5].type==-1 && sprites[6].type==-1 && sprites[7].type==-1 ) {
				// With every enemy slot empty the stage is cleared; any banner still showing is
				// removed first so the clear banner can take the slot.
				if( tips[TIP_MAX-1] != null ) {
					synchronized( this ) { tips[TIP_MAX-1].dispose(); tips[TIP_MAX-1] = null;
						if( tips[TIP_MAX-2] != null ) { tips[TIP_MAX-2].dispose(); tips[TIP_MAX-2] = null; }
					}
				}

				stageState=2;
			}

			if( stageState==0 ) {
				if( timeOver==false ) {
					// The start banner shows while more than 17700 units remain, which at 16 per
					// frame is about 19 frames.
					if( timeLeft>17700 && tips[TIP_MAX-1]==null ) {
						tips[TIP_MAX-1] = createImgSp(tipAddr[TIP_STR_ST]);
						tipOffset[TIP_MAX-1][0]=35;
						tipOffset[TIP_MAX-1][1]=-20;
						setSoftLabel(SOFT_KEY_1,"中断");
						setSoftLabel(SOFT_KEY_2,"");
						sndPlay(5, false);
					}
					// Starts the looping music once, between 17900 and 17000 units, provided sound
					// is on and nothing is playing.
					if( timeLeft<17900 && timeLeft>17000 && fSound != false && fpause == false && playing == -1 ) sndPlay(2, true);

					if( timeLeft<17700 && tips[TIP_MAX-1]!=null ) { synchronized( this ) { tips[TIP_MAX-1].dispose(); tips[TIP_MAX-1] = null; } }
				} else {
					// After a timeout respawn, the time-over banner shows until 5700 of the 6000
					// units remain.
					if( timeLeft>5700 && tips[TIP_MAX-1]==null ) {
						tips[TIP_MAX-1] = createImgSp(tipAddr[TIP_STR_TO]);
						tipOffset[TIP_MAX-1][0]=30;
						tipOffset[TIP_MAX-1][1]=-20;
					}

					if( timeLeft<5700 && tips[TIP_MAX-1]!=null ) { synchronized( this ) { tips[TIP_MAX-1].dispose(); tips[TIP_MAX-1] = null; } }
				}
			} else if( stageState==1 ) {
				// Entrance sound cues depend on the player and carrier states.
				if( sprites[1].action==0 ) sndPlay(3, false);
				if( sprites[0].motion ==4 && sprites[0].timer==0 ) sndPlay(0, false);
			} else if( stageState==2 ) {

				// ステージクリア処理

				if( tips[TIP_MAX-1] == null ) {
					// The clear banner starts a 20-frame countdown, held in the player's timer
					// field.
					tips[TIP_MAX-1] = createImgSp(tipAddr[TIP_STR_CL]);
					tipOffset[TIP_MAX-1][0]=36;
					tipOffset[TIP_MAX-1][1]=0;

					sprites[1].timer=20;
					setSoftLabel(SOFT_KEY_1,"");
					setSoftLabel(SOFT_KEY_2,"");
					sndPlay(4, false);
				}
				// When the countdown passes zero, the next stage loads, or the stage becomes -2
				// after stage 12 so the champion screen appears.
				if( --sprites[1].timer < 0 ) {
					synchronized( this ) { tips[TIP_MAX-1].dispose(); tips[TIP_MAX-1] = null; }
					stage++;
					if( stage <= 12 ) { initStage(); continue; }			// 最後まで
					else stage = -2;
				}
				// No sprites move during the clear countdown.
				continue;
			} else if( stageState==3 ) {

				// ゲームオーバ

				if( tips[TIP_MAX-1] == null ) {
					tips[TIP_MAX-1] = createImgSp(tipAddr[TIP_SHIBON]);
					// Places the first game-over image relative to the player. For example, a
					// player at x = 40 gives an offset of 19 + 12 = 31, so the image's left edge
					// is drawn at 64 - 31 = 33.
					tipOffset[TIP_MAX-1][0]=(byte)(19+(64-sprites[1].x)/2);
					tipOffset[TIP_MAX-1][1]=(byte)(17+(64-sprites[1].y)/2);

					sprites[1].timer=20;
					setSoftLabel(SOFT_KEY_1,"");
					setSoftLabel(SOFT_KEY_2,"");
					sndPlay(1, false);
				} else if( sprites[1].timer==19 ) {
					// One frame into the countdown (timer 19) the second image replaces the first,
					// and it is disposed under the lock paint uses.
					synchronized( this ) { tips[TIP_MAX-1].dispose(); tips[TIP_MAX-1] = createImgSp(tipAddr[TIP_SHIBON2]); }
					tipOffset[TIP_MAX-1][0]=38;
					tipOffset[TIP_MAX-1][1]=34;
				} else if( sprites[1].timer==14 ) {
					// An offset of -128 draws the image from x = 192, beyond the 128-pixel field,
					// so it disappears for the rest of the countdown.
					tipOffset[TIP_MAX-1][0]=-128;
					tipOffset[TIP_MAX-1][1]=-128;
				}
				if( --sprites[1].timer < 0 ) {
					synchronized( this ) { tips[TIP_MAX-1].dispose(); tips[TIP_MAX-1] = null; }
					stage=-1;
					continue;
				}
			}

//****************************************************
//                  スプライト動作
//****************************************************

			synchronized( this ) {
			// The whole update of slots 0 to 7, and the bomb loop after it, runs under the lock
			// paint takes, so a frame is never drawn half-updated.
			for( i=0; i <= 7; i++ ) {

				if( sprites[i].type != -1 ) {
					// n is the action requested this frame (-1 for none), and j is the requested
					// direction (-1 keeps the current one).
					n = -1;
					j = -1;

					switch( sprites[i].type ) {

					case 0:

				// 爆弾運び制御[0]

						if( stageState == 0 ) {

							if( sprites[i].action == 4 ) {
								if( ((64-48*VEC_TO_XY[sprites[i].dir][0])*VEC_TO_XY[sprites[i].dir][0] <=sprites[i].x *VEC_TO_XY[sprites[i].dir][0] &&
									 (80-32*VEC_TO_XY[sprites[i].dir][1])*VEC_TO_XY[sprites[i].dir][1] <=sprites[i].y *VEC_TO_XY[sprites[i].dir][1] && rand(8) == 0) ||
								    ( 64*VEC_TO_XY[sprites[i].dir][0] < sprites[i].x *VEC_TO_XY[sprites[i].dir][0] ) || ( 64*VEC_TO_XY[sprites[i].dir][1] < sprites[i].y *VEC_TO_XY[sprites[i].dir][1] )) n = 6;
							} else if(  sprites[i].action != 8 && sprites[i].link == -1 ) { n=8; j=sprites[i].dir+4 & 7; }

						} else if( stageState==1 ) {	// 入場中

							// During the entrance the carrier waits while y < 30. Once it reaches
							// 30 the stage switches to play, timeOver is cleared and looping music
							// starts.
							if( sprites[i].action==0 ) {
								if( sprites[i].y < 30 ) {
									if( sprites[1].action == 7 ) n=4;
									sprites[i].speed=7;
									break;
								} else { stageState=0; timeOver = false; sndPlay(1, true); }
							} else if( sprites[i].action==4 ) {

								if( sprites[i].y > 60 ) n=12;
							}
						}
						break;
					case 1:

				// プレイヤー制御[1]

						if( stageState==0 ) {
							// A knocked-out player (action 5) ignores all input.
							if( sprites[i].action==5 ) break;
							if( sprites[i].action==4 ) {

								// A player walking in from the left keeps walking until x passes
								// 40, and then gets 20 frames of invulnerability through fuse.
								if( sprites[i].x<=40 ) break;

								if( keyVec!=-1 ) n=1;	//       移動開始
								else n=0;				// 待機
								k=0;
								sprites[i].speed = spLevel;
								sprites[i].fuse = 20;
							}
							if( sprites[i].action==7 ) {
								if( keyVec!=-1 ) n=1;	//       移動開始
								else n=0;				// 待機
							}

							// In actions 0 to 2, a change of direction starts or stops walking. K5
							// while holding a bomb starts a throw: 10 while walking, 3 standing. A
							// press and release in the same frame gives 11 or 9, which let go at
							// once.
							if( sprites[i].action < 3 ) {

								// ＡＣＴ=0/1/2

								if( keyVec != keyVecPrev ) {
									if( keyVec!=-1 ) n=1;	//       移動開始
									else n=0;				// 待機
								}

								if( ((keyPressed & K5) != 0) && sprites[i].link != -1 ) {
									if( n==1 || (sprites[i].action==1 && n!=0) ) n=10;
									else n = 3;
									if( ((keyReleased & K5) != 0) ) {
										if( n==1 || (sprites[i].action==1 && n!=0) ) n=11;
										else n=9;
									}
								}

							} else if( sprites[i].action==3 || sprites[i].action==10 ) {

								// ＡＣＴ=3/10

								if( keyVec != keyVecPrev ) {
									if( keyVec!=-1 ) n = 10;
									else n = 3;
								}


								// Releasing K5, or losing the bomb while in action 3, ends the
								// throw stance and returns the player to walking or idle.
								if( ((keyReleased & K5) != 0) || (sprites[i].action==3 && sprites[i].link==-1) ) {
									if( n==10 || (sprites[i].action==10 && n!=3) )
										n=1;
									else n=0;             			// 待機
								}
							}

							// keyVec may be -1, which leaves the current facing unchanged in the
							// dispatch below.
							j=keyVec;									// 通常移動

							// K0 requests action 2, whose case below sets down a carried bomb 10
							// pixels ahead.
							if( (keyPressed & K0) != 0 ) n=2;
							if( (keyReleased & K0) != 0 ) n=0;
						} else if( stageState==1 ) {

							if( sprites[i].action==0 ) {	// 待機=0
								n=4;
								sprites[i].speed=7;
								break;
							} else if( sprites[i].action==4 ) {
								// Past x = 40 the entering player starts motion 7 facing down, and
								// the carrier's entrance logic watches for that action.
								if( sprites[i].x > 40 ) {
									n=7;
									j=0;
									sprites[i].speed = spLevel;
								}
							}
						}
						break;
					default:

				// おこりんぼ制御[2-7]

						if( stageState==0 ) {

							// Knocked-out enemies and enemies playing a motion-table action (12
							// and up) get no new orders.
							if( sprites[i].action != 5 && sprites[i].action < 12 ) {

								// 各敵のＡＩ

								switch( BLOAD[stage - 1][sprites[i].type - 2] ) {      // 敵キャラタイプに応じたAI実装
									// Cases are source enemy types. n values from 12 up select
									// MOTION_TABLE row n - 12, for example 13 plays row 1, whose
									// poses alternate between 33 and 34. A rand(80) test fires
									// about once in 80 frames. Type 10 has no case and uses only
									// the shared AI.
									case  0:
										if( sprites[1].action == 5 ) { n=13; break; }
										if( rand(80) == 0 ) n=14;
										break;
									case  1:
										if( rand(80) == 0 ) n=14;
										break;
									case  2:
										if( sprites[1].action == 5 ) { n=13; break; }
										if( rand(80) == 0 ) n=16;
										break;
									case  3:
										// Type 3 reacts only on stage 11, when enemy slot 6 is
										// performing action 23.
										if( stage==11 && sprites[6].action==23 ) n=17;
										break;
									case  4:
										if( sprites[1].action == 5 ) { n=13; break; }
										if( rand(80) == 0 ) n=18;
										break;
									case  5:
										if( sprites[1].action == 5 ) { n=15; break; }
										if( rand(80) == 0 ) n=19;
										break;
									case  6:
										if( sprites[1].action == 5 ) { n=13; break; }
										if( rand(80) == 0 ) n=20;
										break;
									case  7:
										if( rand(80) == 0 ) n=19;
										break;
									case  8:
										if( sprites[1].action == 5 ) n=13;
										break;
									case  9:
										if( rand(20) == 0 ) n=21;
										break;
									case 11:
										if( rand(20) == 0 ) n=22;
										break;
									case 12:
										if( rand(60) == 0 ) n=23;
										break;
									case 13:
										if( rand(40) == 0 ) n=23;
										break;
									case 14:
										// Type 14 copies the player's action 2.
										if( sprites[1].action == 2 ) { n=2; break; }
										if( rand(100) == 0 ) n=23;
										break;
								}

								if( n==-1 ) {
									// Shared AI codes: 0 turns one step clockwise, 1 takes the
									// throw stance, 2 takes action 2, 3 walks on, and 4 turns to a
									// random direction roughly behind it.
									switch( getAi(i) ) {	// 共通ＡＩ

										case 0: n=1; j=sprites[i].dir+1 & 7; break;
										case 1: n=3; break;
										case 2: n=2; break;
										case 3:
											n=1; break;
										case 4: j=sprites[i].dir+3+rand(3) & 7; n=1; break;
									}
								}
							}
						}
						break;
					}

// ステートによるキャラ制御

					if( n>=0 ) {

						// Leaving a throw state for anything else lets the bomb go as a falling
						// throw: action 2 with 10 frames of height.
						if( (sprites[i].action==3 || sprites[i].action == 10) && (n != 3 && n != 10) && sprites[i].link!=-1 ) {
							// 持っている爆弾を離す

							sprites[sprites[i].link].action=2;
							sprites[sprites[i].link].motion=10;
							sprites[i].link=-1;
						}

						switch( n ) {
						case 0:	// ＡＣＴ[0]=待機　
							sprites[i].action=0;
							sprites[i].pose=0;
							if( j != -1 ) sprites[i].dir=j;
							sprites[i].timer=1;
							break;
						case 1:	// ＡＣＴ[1]=移動　
						case 4:
						case 7:
						case 8:
							// Walking, entering, scripted walking and leaving all begin with walk
							// frame 1 and a timer of 1.
							sprites[i].action = n;
							sprites[i].pose = 1;
							if( j != -1 ) sprites[i].dir = j;
							sprites[i].timer = 1;
							break;
						case 6:

							// ＡＣＴ[6]=運んでいる爆弾を置く
							sprites[i].action = 6;
							sprites[i].pose = 3;
							sprites[i].timer = 1;


							// The carrier leaves the bomb one pixel ahead and makes it a resting
							// bomb (action 0).
							sprites[sprites[i].link].action = 0;
							sprites[sprites[i].link].x = sprites[i].x + VEC_TO_XY[sprites[i].dir][0];
							sprites[sprites[i].link].y = sprites[i].y + VEC_TO_XY[sprites[i].dir][1];
							sprites[i].link = -1;
							break;
						case 2: // ＡＣＴ[2]

							// A carried bomb is set down 10 pixels ahead, clamped to x 10 to 118
							// and y 32 to 126. A bomb already in flight keeps its position and
							// just stops.
							if( sprites[i].link!=-1 ) { if( sprites[sprites[i].link].action==-1 ) {
								sprites[sprites[i].link].x=Math.max( 10, Math.min(118, sprites[i].x + VEC_TO_XY[sprites[i].dir][0] * 10));
								sprites[sprites[i].link].y=Math.max( 32, Math.min(126, sprites[i].y + VEC_TO_XY[sprites[i].dir][1] * 10));
								}
								sprites[sprites[i].link].action=0;
								sprites[i].link=-1;
							}
							sprites[i].action = 2;
							sprites[i].pose = 3;
							sprites[i].timer = 1;
							break;
						case 5:
							break;
						case 3:	// ＡＣＴ[3]/[9]/[10]/[11]=爆弾を投げる
						case 9:
						case 10:
						case 11:
							// The throw starts only from a non-throwing state. The bomb starts 3
							// pixels ahead, moves in the holder's direction at the holder's power,
							// flies for 15 frames, and an unlit bomb is lit with a 9-frame tick.
							if( (sprites[i].action==3 || sprites[i].action == 10) == false ) {
								sprites[i].action=n;
								sprites[i].pose=0;
								sprites[i].timer=1;

								sprites[sprites[i].link].action=1;
								sprites[sprites[i].link].x=sprites[i].x+VEC_TO_XY[sprites[i].dir][0]*3;
								sprites[sprites[i].link].y=sprites[i].y+VEC_TO_XY[sprites[i].dir][1]*3;
								sprites[sprites[i].link].dir=sprites[i].dir;
								sprites[sprites[i].link].speed=sprites[i].power;

								sprites[sprites[i].link].motion=15;
								if( sprites[sprites[i].link].fuse==0 ) {
									sprites[sprites[i].link].fuse=1;
									sprites[sprites[i].link].timer=9;
								}
								// 9 and 11 let go at once, so the bomb switches straight to its
								// 10-frame falling phase.
								if( n==9 || n==11 ) {
									sprites[i].action=0;	// 待機
									sprites[sprites[i].link].action=2;
									sprites[sprites[i].link].motion=10;
									sprites[i].link=-1;
								}
							}
							// 3 and 9 stand still. 10 walks while holding the throw, and 11
							// becomes plain walking.
							if( n==3 || n==9 ) break;
							if( n==11 ) n=1;
							sprites[i].action = n;
							sprites[i].pose = 1;
							if( j != -1 ) sprites[i].dir = j;
							sprites[i].timer = 1;
							break;
						default: // [12-] モーションテーブル動作

							if( sprites[i].link != -1 ) { if( sprites[sprites[i].link].action==-1 ) {
								sprites[sprites[i].link].x=Math.max( 10, Math.min(118, sprites[i].x + VEC_TO_XY[sprites[i].dir][0] * 10));
								sprites[sprites[i].link].y=Math.max( 32, Math.min(126, sprites[i].y + VEC_TO_XY[sprites[i].dir][1] * 10));
								}
								sprites[sprites[i].link].action=0;
								sprites[i].link=-1;
							}

							// Starts entry 0 of motion row n - 12, which sets the pose, direction
							// and duration.
							sprites[i].action  = n;
							sprites[i].motion  = 0;
							sprites[i].pose  = MOTION_TABLE[n-12][0][0];
							sprites[i].dir    = MOTION_TABLE[n-12][0][1];
							sprites[i].timer = MOTION_TABLE[n-12][0][2];
							break;
						}
					}

					// 移動＆当たり処理

					n = -1;
					// Moving actions step speed + 3 pixels per frame along the facing. For
					// example, speed 0 facing direction 1 moves by (3, 3).
					if( sprites[i].action==1 || sprites[i].action==4 || sprites[i].action==5 || sprites[i].action==8 || sprites[i].action==10 ) {
						j=sprites[i].x;
						k=sprites[i].y;
						sprites[i].x += VEC_TO_XY[sprites[i].dir][0]*(sprites[i].speed + 3);
						sprites[i].y += VEC_TO_XY[sprites[i].dir][1]*(sprites[i].speed + 3);

						if( sprites[i].action==1 || sprites[i].action==10 ) {
							// Only walking (1 and 10) collides. Codes 1 (wall) and 2 (another
							// character) undo the step, code 3 is a blast hit, and code 4 is being
							// near an explosion.
							hit = isHit(i);
							switch( hit ) {
							case 3: n=5; break;
							case 4: n=2; break;
							case 1: sprites[i].x = j; sprites[i].y = k; break;

							case 2: sprites[i].x = j; sprites[i].y = k; break;

							case 0: break;
							default:
								// Results 8 to 23 are bomb slots. A holder in action 10 first
								// drops its bomb as a falling throw, then picks up the touched
								// one. Results of 24 or more are items, which only the player can
								// collect.
								if( hit < 24 ) {
									// 爆弾を拾う
									if( sprites[i].link != -1 && sprites[i].action == 10 ) {
										sprites[sprites[i].link].action = 2;
										sprites[sprites[i].link].motion = 10;
										sprites[i].link = -1;
										sprites[i].action = 1;
									}
									if( sprites[i].link == -1 ) { sprites[i].link = hit; sprites[hit].action = -1; }

								} else if( i==1 ) {
									// アイテム取得
									if( sprites[hit].type == 0 ) {
										// An item of type 0 raises power and type 1 raises speed,
										// each capped at level 2, and both add 1000 points.
										pwLevel = Math.min(pwLevel+1, 2);
										sprites[1].power = pwLevel + 1;
									} else if( sprites[hit].type == 1 ) {
										spLevel = Math.min(spLevel+1, 2);
										sprites[1].speed = spLevel + 1;
									}
									score += 1000;
									sprites[hit].type=-1;
								}
								break;
							}
						}
						else if( sprites[i].action != 4 ) {
							// Knocked-out sprites and the departing carrier are removed once they
							// leave the field by more than 10 to 20 pixels, together with anything
							// they hold.
							if( sprites[i].action==5 || sprites[i].action == 8 )
								if( sprites[i].x < -10 || sprites[i].x > 138 || sprites[i].y < 0 || sprites[i].y > 148 ) {
									sprites[i].type=-1;
									if( sprites[i].link!=-1 ) sprites[sprites[i].link].type=-1;
								}
						}
					} else if( sprites[i].action!=23 ) switch( isHit(i) ) {

					case 3: n=5; break;	// 爆風ヒット
					case 4: n=2; break;
					default: break;
					}

					// A blast hurts only when fuse is negative. A spare life instead gives 5
					// frames of invulnerability.
					if( n==5 && sprites[i].fuse < 0 ) {

							if( --sprites[i].lives >= 0 ) sprites[i].fuse = 5;	// 残機あり
							else {
								// A knockout sends the sprite flying at speed 8, that is 11 pixels
								// per frame, for up to 100 frames.
								sprites[i].action = 5;
								sprites[i].pose = 32;
								sprites[i].speed = 8;
								sprites[i].timer = 100;

								if( sprites[i].link != -1 ) {
									sprites[sprites[i].link].action = 0;
									sprites[sprites[i].link].link = -1;
									sprites[i].link = -1;
								}

								// 得点

								if( i > 1 ) {
									// motion and popY keep the popup position. edge takes the
									// chain count that isHit left in progress, doubling the points
									// per extra victim of the same blast. For example, grade 12
									// (1000 points) as the third victim scores 1000 * 4.
									sprites[i].motion = sprites[i].x;
									sprites[i].popY = sprites[i].y;
									sprites[i].edge = progress;
									score += POINT_TABLE[sprites[i].grade] * (1 << sprites[i].edge);
								}
								else if( lives==0 ) {
										// On the player's last life the slot empties at once, so
										// the life logic ends the battle next frame; any banner is
										// cleared first.
										sprites[i].type = -1;
										if( tips[TIP_MAX-1] != null ) {
											synchronized( this ) { tips[TIP_MAX - 1].dispose(); tips[TIP_MAX-1] = null;
											if( tips[TIP_MAX - 2] != null ) { tips[TIP_MAX - 2].dispose(); tips[TIP_MAX-2] = null; }
											}
											timeOver = false;
										}
								}

								// アイテム発生

								if( i != 1 && rand(3) == 0 ) {
									// One knockout in three leaves a random item, clamped inside
									// the field, which lasts 50 frames.
									sprites[24].type = rand(2);
									sprites[24].x = Math.max( 10, Math.min(118, sprites[i].x));
									sprites[24].y = Math.max( 32, Math.min(126, sprites[i].y));
									sprites[24].timer = 100/2;		// 有効時間
								}
							}
					}

//  スプライトアクション制御

					sprites[i].fuse--;
					// The timer runs out once its value passes below zero. A value of 1 therefore
					// advances the animation every second frame.
					if( --sprites[i].timer < 0 ) {

						// アクションに応じたポーズ制御

						if( sprites[i].action<12 ) {
							switch( sprites[i].pose ) {
							case 0:
								// The idle pose waits 100 frames before its timer runs out again.
								if( i!=1 ) sprites[i].timer = (sprites[i].type>=1 ? 100 : 100);
								else sprites[i].timer = 100;
								break;

							case 1:
							case 2:
								// XOR with 3 swaps walk frames 1 and 2.
								sprites[i].pose = sprites[i].pose ^ 3;
								sprites[i].timer = 1;
								break;
							}

						} else {

							// モーションテーブル参照(アクション)

							sprites[i].motion++;
							// A duration of 0 ends the motion. A negative duration would jump back
							// that many entries; the shown tables use only positive values and 0.
							sprites[i].timer = MOTION_TABLE[sprites[i].action-12][sprites[i].motion][2];

							// アクションテーブルの終了判定

							if( sprites[i].timer != 0 ) {
								if( sprites[i].timer < 0 ) {
									sprites[i].motion+=sprites[i].timer;
									sprites[i].timer = MOTION_TABLE[sprites[i].action-12][sprites[i].motion][2];
								}

								// ポーズ＆ＤＩＲセット

								sprites[i].pose  = MOTION_TABLE[sprites[i].action-12][sprites[i].motion][0];
								sprites[i].dir   = MOTION_TABLE[sprites[i].action-12][sprites[i].motion][1];
							} else {				// 終了->待機

								// Every branch here sets pose 0, so a finished motion always
								// returns to idle.
								sprites[i].action=0;
								if( i < 2 && sprites[i].type < 100 ) sprites[i].pose=0;
									  else if( i < 2		) sprites[i].pose=0;
										else sprites[i].pose=0;
								sprites[i].timer=1;
							}
						}
					}

					// オブジェクトリンク追従

					if( sprites[i].link != -1 && sprites[i].action!=3 && sprites[i].action!=10 ) {
						// A held bomb follows its holder, except in the throw states where the
						// bomb moves on its own.
						sprites[sprites[i].link].x=sprites[i].x;
						sprites[sprites[i].link].y=sprites[i].y;
					}

// 等級ダウン

if( (timeLeft % 1000) >= 983 && timeLeft < 17900 && sprites[i].type != -1 && sprites[i].action != 5 && sprites[i].grade != 0 )
	sprites[i].grade--;

					}}		// スプライトループ終了

//                  爆弾スプライト動作

					for( i=8; i < 24; i++ ) if( sprites[i].type != -1 ) {

						// 導火線カウントダウン
						if( sprites[i].fuse != 0 && sprites[i].action != 3 && --sprites[i].timer < 0 ) {
							// A lit bomb's count drops once every 10 frames (timer 9 plus the
							// frame that passes zero). Below zero it explodes; holders let go, and
							// a bomb still carried or resting snaps to its holder's position.
							if( --sprites[i].pose < 0 ) {
								for( j=0; j <= 7; j++ )
									if( sprites[j].link==i ) {
										if( sprites[i].action < 1 ) { sprites[i].x=sprites[j].x; sprites[i].y=sprites[j].y; }
										sprites[j].link=-1;
									}
								sprites[i].action=3;
								sprites[i].pose=0;
								sprites[i].timer=1;
							} else sprites[i].timer=9;
						}

						switch( sprites[i].action ) {
						case -1:
						case 0:	// 停止中
							// A resting or carried bomb caught in a blast explodes too, which
							// makes chain explosions.
							if( isHit(i)==3 ) {
								for( j=0; j <= 7; j++ )
									if( sprites[j].link==i ) {
										sprites[j].action=0;
										sprites[j].pose=0;
										sprites[j].timer=1;

										sprites[j].link=-1;
										break;
									}
								sprites[i].action=3;
								sprites[i].pose=0;
								sprites[i].timer=1;
							}
							break;
						case 1: // ＡＣＴ[1]=移動
						case 2: // ＡＣＴ[2]=移動吹っ飛び
							j=sprites[i].x;
							k=sprites[i].y;
							// Bombs step speed + 2 pixels per frame. A throw with power 1
							// therefore moves 3 pixels per frame.
							sprites[i].x += VEC_TO_XY[sprites[i].dir][0]*(sprites[i].speed + 2);
							sprites[i].y += VEC_TO_XY[sprites[i].dir][1]*(sprites[i].speed + 2);
							n=isHit(i);
							if( n==1 ) {
								// 壁で反射
								sprites[i].x = j; sprites[i].y = k;
								// progress still holds the wall bits from isHit. A side wall (bits
								// 1 or 2) mirrors x, for example direction 3 becomes 5. A top or
								// bottom wall (4 or 8) mirrors y, for example 3 becomes 1.
								if( (progress & 3) != 0 ) sprites[i].dir=((8 - sprites[i].dir) & 7);
								if( (progress & 12) != 0 ) sprites[i].dir=((12 - sprites[i].dir) & 7);
							} else if( n==2 ) {
								// A flying bomb that hits a character explodes at once.
								for( j=0; j <= 7; j++ )
									if( sprites[j].link==i ) {
										sprites[j].action=0;
										sprites[j].pose=0;
										sprites[j].timer=1;

										sprites[j].link=-1;
										break;
									}
								sprites[i].action=3;
								sprites[i].pose=0;
								sprites[i].timer=1;
							}

							// motion counts the frames in the air. A flying bomb turns into a
							// 10-frame fall; a falling bomb lands, clamped to x 10 to 118 and y 32
							// to 126.
							if( --sprites[i].motion < 0 ) {		// 移動吹っ飛び→停止へ
								if( sprites[i].action==1 ) {
									for( j=0; j <= 7; j++ )
										if( sprites[j].link==i ) {
											sprites[j].action=0;
											sprites[j].pose=0;
											sprites[j].timer=1;

											sprites[j].link=-1;
											break;
										}
									sprites[i].action=2;
									sprites[i].motion=10;
									break;
								} else if( sprites[i].action==2 ) {
									sprites[i].action=0;
									sprites[i].x=Math.max( 10, Math.min(118, sprites[i].x));
									sprites[i].y=Math.max( 32, Math.min(126, sprites[i].y));
									sprites[i].timer=1;
								}
							}
							break;
						case 3: // 爆発中
							if( --sprites[i].timer < 0 ) {
								// The explosion advances a pose every two frames and frees the
								// slot after pose 3.
								if( ++sprites[i].pose >= 4 ) { sprites[i].type = -1; break; }
										sprites[i].timer=1;
							}
							break;
						default:
							break;
						}
					}

					// The item vanishes when its 50-frame timer runs out.
					if( sprites[24].type != -1 ) if( --sprites[24].timer < 0 ) sprites[24].type = -1;
			}
			continue;
		}

		// タイトル

		if( tips[TIP_MAX-1] == null ) {
			// The blinking title text and the title art occupy the two overlay slots, and the null
			// test loads them only once.
			tips[TIP_MAX-2] = createImgSp(tipAddr[TIP_PSLCT]);
			tips[TIP_MAX-1] = createImgRes("997_2e.gif");
			setSoftLabel(SOFT_KEY_1,"設定");
			setSoftLabel(SOFT_KEY_2,"終了");
			sndPlay(2, true);
		}
		// The first soft-key bit opens the settings menu; progress 0 clears any earlier sending
		// result.
		if( (keyPressedRaw & 0x200000) != 0 ) {
			menu = 0;
			setSoftLabel(SOFT_KEY_1,"ﾀｲﾄﾙ");
			setSoftLabel(SOFT_KEY_2,"");
			progress = 0;
		}
		// Unless the second soft-key bit was pressed, the title waits for K5 to start; that bit
		// falls through and ends the loop.
		if( (keyPressedRaw & 0x400000) == 0 ) {
			if( (keyPressed & K5) != 0 ) {
				sndStop();
				synchronized( this ) {
					tips[TIP_MAX-2].dispose(); tips[TIP_MAX-2] = null;
					tips[TIP_MAX-1].dispose(); tips[TIP_MAX-1] = null;
				}
				setSoftLabel(SOFT_KEY_1,"");
				setSoftLabel(SOFT_KEY_2,"");
				// The game always starts at stage 1; in debug mode a held key picks another stage.
				stage = 1;
				if( debugMode ) {
					// ステージ選択
					if( (keyDownRaw & 0x2) != 0 ) stage = 1;
					if( (keyDownRaw & 0x4) != 0 ) stage = 2;
					if( (keyDownRaw & 0x8) != 0 ) stage = 3;
					if( (keyDownRaw & 0x10) != 0 ) stage = 4;
					if( (keyDownRaw & 0x20) != 0 ) stage = 5;
					if( (keyDownRaw & 0x40) != 0 ) stage = 6;
					if( (keyDownRaw & 0x80) != 0 ) stage = 7;
					if( (keyDownRaw & 0x100) != 0 ) stage = 8;
					if( (keyDownRaw & 0x200) != 0 ) stage = 9;
					if( (keyDownRaw & 0x400) != 0 ) stage = 10;
					if( (keyDownRaw & 0x1) != 0 ) stage = 11;
					if( (keyDownRaw & 0x800) != 0 ) stage = 12;
				}
				initStage();
			}
			continue;
		}

		// 終了

		fEnd = true;
		if( debugMode ) tipAddr[-1] = 0;
		break;
	}
}

// ----------------------------------------------------------------------
//              ■■■■■ 以下判定関数 ■■■■■■■■
// ----------------------------------------------------------------------

/**
 * 当たり判定(spriteno)
 */
private int isHit(int sno)
{
	// Return codes: 0 for nothing, 1 for the field edge, 2 for another character, 3 for a blast, 4
	// for a nearby explosion, 8 to 23 for a touchable bomb, and 24 or more for an item. Each call
	// sets edge and the shared progress as side effects.
	int b = 0; sprites[sno].edge = 0;
	int i;
	// Only the first two explosion poses (0 and 1) can hurt.
	for( i = 8; i < 24; i++ ) if( sprites[i].type != -1 && i != sno && sprites[i].action == 3 && sprites[i].pose <= 1 ) {
		// A character other than the carrier is hit when vulnerable and within 12 pixels across,
		// from 8 above to 16 below the blast. Every enemy hit raises the blast's grade. The blast
		// with the highest grade is kept.
		if( sno < 8 && sno != 0 && sprites[sno].action != 23 ) {
			if( sprites[sno].fuse < 0 &&
			    sprites[sno].x < sprites[i].x + 12 && sprites[sno].x > sprites[i].x - 12 &&
			    sprites[sno].y < sprites[i].y + 16 && sprites[sno].y > sprites[i].y - 8 ) {
				if( sno!=1 ) sprites[i].grade++;
				if( b==0 || sprites[b].grade < sprites[i].grade ) b = i;
			}
		} else if( sno >= 8 && sno < 24 && sprites[sno].x < sprites[i].x + 16 && sprites[sno].x > sprites[i].x - 16 && sprites[sno].y < sprites[i].y + 16 && sprites[sno].y > sprites[i].y - 16 )
			   return 3;
	}
	// progress becomes the kept blast's grade minus one, which is the chain exponent used for
	// scoring.
	if( b!=0 ) { progress=sprites[b].grade-1; return 3; }
	progress=0;
	if( sno<8 ) {
		// Characters touch a wall only when also moving outward, so they can always step back
		// inside. The bits are 1 right, 2 left, 4 bottom and 8 top.
		if( sprites[sno].x<10 && VEC_TO_XY[sprites[sno].dir][0]<0 ) progress |= 2;
			  else if( sprites[sno].x >= 118 && VEC_TO_XY[sprites[sno].dir][0] > 0 ) progress |= 1;
		if( sprites[sno].y <  32 && VEC_TO_XY[sprites[sno].dir][1] < 0 ) progress |= 8;
			  else if( sprites[sno].y >= 126 && VEC_TO_XY[sprites[sno].dir][1] > 0 ) progress |= 4;
	} else {
		// Bombs use fixed limits whatever their direction, with wider bounds at the sides (6 and
		// 122) and bottom (138).
		if( sprites[sno].x<6 ) progress |= 2;
			  else if( sprites[sno].x >= 122 ) progress |= 1;
		if( sprites[sno].y <  32 ) progress |= 8;
			  else if( sprites[sno].y >= 138 ) progress |= 4;
	} sprites[sno].edge=progress; if( progress!=0 ) return 1;
	// Characters within 16 pixels block a moving character only when they lie ahead along its
	// direction, so two touching sprites can still walk apart.
	for( i = 1; i < 8; i++ )
		if( sprites[i].type != -1 && i != sno && sprites[i].action != 4 && sprites[i].action != 5 && sprites[i].action != 6 ) {
			if( sno < 8 ) {
				if( sprites[sno].x < sprites[i].x + 16 && sprites[sno].x > sprites[i].x - 16 && sprites[sno].y < sprites[i].y + 16 && sprites[sno].y > sprites[i].y - 16 )
					if( sprites[sno].x * VEC_TO_XY[sprites[sno].dir][0] < sprites[i].x * VEC_TO_XY[sprites[sno].dir][0] || sprites[sno].y * VEC_TO_XY[sprites[sno].dir][1] < sprites[i].y * VEC_TO_XY[sprites[sno].dir][1] )
					{ sprites[sno].edge = -1; return 2; }
			} else if( sprites[sno].x < sprites[i].x + 12 && sprites[sno].x > sprites[i].x - 12 && sprites[sno].y < sprites[i].y + 8 && sprites[sno].y > sprites[i].y - 16 ) {
				// A bomb touching a character is always blocked when not moving; a moving bomb
				// only when the character lies ahead and is not in action 2 or 20.
				if( sprites[sno].action != 1 && sprites[sno].action != 2 ) return 2;
				if( sprites[sno].x * VEC_TO_XY[sprites[sno].dir][0] < sprites[i].x * VEC_TO_XY[sprites[sno].dir][0] || sprites[sno].y * VEC_TO_XY[sprites[sno].dir][1] < sprites[i].y * VEC_TO_XY[sprites[sno].dir][1] )
					if( sprites[i].action!=2 && sprites[i].action!=20 ) return 2;
			}
		}
	// アイテムチェック

	if( sno == 1 ) for( i = 24; i < SPR_MAX; i++ )
		if( sprites[i].type != -1 && sprites[sno].x < sprites[i].x + 8 && sprites[sno].x > sprites[i].x - 8 && sprites[sno].y < sprites[i].y + 8 && sprites[sno].y > sprites[i].y - 6 )
			return i;
	// A character within the wider box around an exploding bomb gets code 4. A resting bomb within
	// 8 pixels returns its slot, which is how pickups are found.
	if( sno < 8 && sno != 0 ) for( i = 8; i < 24; i++ )
		if( sprites[i].type != -1 && i != sno && sprites[i].action >= 0 && sprites[i].action != 1 && sprites[i].action != 2 )
			if( sprites[i].action == 3 && sprites[sno].x < sprites[i].x + 24 && sprites[sno].x > sprites[i].x - 24 && sprites[sno].y < sprites[i].y + 20 && sprites[sno].y > sprites[i].y - 28 )
				return 4;
			else if( sprites[sno].x < sprites[i].x + 8 && sprites[sno].x > sprites[i].x - 8 && sprites[sno].y < sprites[i].y + 8 && sprites[sno].y > sprites[i].y - 8 ) return i;
	return 0;
}

/**
 * おこりんぼ共通ＡＩ判定(spriteno)
 */
private int getAi(int sno)
{
	// A sprite in a throw state receives no shared-AI order.
	if( sprites[sno].action == 3 || sprites[sno].action == 10 ) return -1;
	// The checks run at a wall or on about one frame in five.
	if( sprites[sno].edge != 0 || rand(5) == 0 ) {
		int f = 0, i;
		for( i = 8; i < 24; i++ ) if( sprites[i].type != -1 ) {
			// relDir leaves the direction toward the bomb in progress. A value below 3 means the
			// bomb is within one step of the facing; for example, facing 2 with the bomb at 3
			// gives (2 - 3 + 1) & 7 = 0.
			int z = relDir(sno, i);
			if( ((sprites[sno].dir - progress + 1) & 7) < 3 ) {
				// A flying bomb heading straight back within 30 pixels gives code 2. A lit bomb
				// showing less than 3 within 20 pixels gives code 4, a turn away.
				if( sprites[i].action == 1 || sprites[i].action == 2 ) { if( sprites[i].dir == ((progress + 4) & 7) && z < 30 ) return 2; }
				else if( sprites[i].fuse != 0 && sprites[i].pose < 3 && z < 20 ) return 4;
			}
			// An empty-handed sprite facing a bomb within 40 pixels is flagged to keep walking
			// toward it.
			if( sprites[sno].link == -1 && sprites[sno].dir == progress && z < 40 ) f = 1;
		} if( sprites[sno].edge != 0 ) return 4; else if( sprites[sno].link != -1 && sprites[sno].action != 3 ) for( i = 1; i < 2; i++ ) if( sprites[i].type != -1 && sprites[i].action != 4 && sprites[i].action != 5 ) {
			// When holding a bomb and facing the player from more than 24 pixels away, the sprite
			// takes the throw stance unless another enemy in that heading is closer.
			int z = relDir(sno, i);
			if( sprites[sno].dir == progress && z > 24 ) { for( int j = 2; j < 8; j++ ) if( sprites[j].type != -1 && j != sno && sprites[j].action != 4 && sprites[j].action != 5 )
				if( z > relDir(sno, j) && ((sprites[sno].dir - progress + 1) & 7) < 3 ) { z = -1; break; }
														 if( z != -1 ) return 1; }
		} if( f != 0 ) return 3;
		// No other case applied, so the sprite turns one step clockwise.
		return 0;
	} else return -1;
}

/**
 * 方向と距離（方向はprogressに格納）
 * @param	a	arg 1
 * @param	b	arg 2
 * @return	dist
 */
private int relDir(final int a, final int b)
{
	// Finds the direction from a to b and an approximate distance. The direction is stored in
	// progress, and the distance is the return value.
	int p = sprites[b].x - sprites[a].x, q = sprites[b].y - sprites[a].y;
	progress = 0;
	if( p != 0 ) {
		// The slope of 10 * dy / dx is binned into five sectors for b to the left; adding 4 below
		// flips them for b to the right. For example, dx = -56 and dy = 16 give -2, which is
		// direction 6 (left).
		int d = q * 10 / p;
		if( d <= -25 ) progress = 0;
		  else if( d <= -4 ) progress = 7;
		  else if( d < 4 ) progress = 6;
		  else if( d < 25 ) progress = 5;
		  else progress = 4;
	}
	if( p >  0 ) progress = (progress + 4) & 7; else p = -p;
	if( q <  0 ) q = -q;
	// Straight directions return the distance along the matching axis. Diagonals return 0.7 *
	// (|dx| + |dy|); for example, 10 and 10 give 14.
	if( (progress & 1) == 0 ) return (progress & 2) == 0 ? q : p;
	else return (7 * (p + q)) / 10;
}

/**
 * らんだむ
 * @param	p	range
 */
private int rand(final int p)
{
	// Clearing the sign bit keeps the result in 0 to p - 1; p must be positive.
	return (random.nextInt() & 0x7fffffff) % p;
}

// ----------------------------------------------------------------------
//              ■■■■■ 以下グラフィックス関数 ■■■■■■■■
// ----------------------------------------------------------------------

/**
 * 描画
 * @param	g	グラフィクス
 */

public void paint(Graphics g)
{
	synchronized( this ) {
	// Drawing sits between lock and unlock(true), so the frame is shown all at once.
	g.lock();
	int i, j, k, l, z, m, n, b;

	// An error replaces everything else with a black field and its message.
	if( errCode != 0 ) {
		g.setColor(Graphics.getColorOfName(Graphics.BLACK));
		g.fillRect(offsetX, offsetY, WIDTH, HEIGHT);
		g.setColor(Graphics.getColorOfName(Graphics.WHITE));
		g.drawString(ERR_MSGS[errCode - 1], offsetX, offsetY + HEIGHT / 2);
	}
	else if( fInit == false ) {
		if( tips[TIP_MAX - 1] != null ) {
			g.drawImage(tips[TIP_MAX - 1], offsetX, offsetY);

			// A negative progress is the download count out of 9. From zero up it counts decoded
			// resources, drawn against a scale of 185.
			if( progress < 0 ) {
				g.setColor(Graphics.getColorOfName(4));
				g.fillRect(offsetX + 9, offsetY + 109, 110, 13);
				g.setColor(Graphics.getColorOfName(Graphics.WHITE));
				g.fillRect(offsetX + 9, offsetY + 109, (9 + progress) * 110 / 9, 13);
			} else {
				g.setColor(Graphics.getColorOfName(Graphics.WHITE));
				g.fillRect(offsetX + 9, offsetY + 109, 110, 13);
				g.setColor(Graphics.getColorOfName(1));
				g.fillRect(offsetX + 9, offsetY + 109, progress * 110 / 185, 13);
			}
		}
	} else if( menu != -1 ) {
		g.setColor(Graphics.getColorOfName(Graphics.BLACK));
		g.fillRect(offsetX, offsetY, WIDTH, HEIGHT);
		g.setColor(Graphics.getColorOfName(Graphics.WHITE));
		g.drawString("設定メニュー", offsetX, offsetY + 20);
		if( debugMode ) g.drawString("- Debug Mode -", offsetX + 16, offsetY + 40);
		g.drawString("サウンド", offsetX + 16, offsetY + 80); { g.drawString(fSound ? "ＯＮ" : "ＯＦＦ", offsetX + 80, offsetY + 80); }
		g.drawString("ハイスコア送信", offsetX + 16, offsetY + 100); if( progress == 1 ) { g.drawString("送信中..", offsetX + 32, offsetY + 120); }
		if( progress == 2 ) { g.drawString("送信成功", offsetX + 32, offsetY + 120); } if( progress == -1 ) { g.drawString("送信失敗", offsetX + 32, offsetY + 120); }
		g.drawString("◇", offsetX, offsetY + 80 + menu * 20); } else if( stage < 0 ) {
		if( tips[TIP_MAX-1] != null ) g.drawImage(tips[TIP_MAX-1], offsetX, offsetY); // リザルト

	} else if( stage == 0 ) {	// タイトル

		if( tips[TIP_MAX-1] != null ) {
			g.drawImage(tips[TIP_MAX-1], offsetX, offsetY);

			// 点滅表示

			if( (blink & 2) != 0 ) g.drawImage(tips[TIP_MAX - 2], offsetX + 26, offsetY + 80);

			// ハイすこあ

			m = (hiScore>99999999 ? 99999999 : hiScore); if( hiScore>=10 ) {if( hiScore>=100 ) {if( hiScore>=1000 ) {if( hiScore>=10000 ) {if( hiScore>=100000 ) {if( m>=1000000 ) {if( m>=10000000 ) {
// Nested thresholds skip leading zeros; each extra digit is drawn 5 pixels further left. For
// example, 4321 puts its digits at x offsets 100, 105, 110 and 115.
g.drawImage(tips[TIP_NUM_BM+m/10000000], offsetX +80, offsetY + 1); m%=10000000; }g.drawImage(tips[TIP_NUM_BM+m/1000000], offsetX +85, offsetY + 1); m%=1000000; }g.drawImage(tips[TIP_NUM_BM+m/100000], offsetX +90, offsetY + 1); m%=100000; }g.drawImage(tips[TIP_NUM_BM+m/10000], offsetX +95, offsetY + 1); m%=10000; }g.drawImage(tips[TIP_NUM_BM+m/1000], offsetX +100, offsetY + 1); m%=1000; }g.drawImage(tips[TIP_NUM_BM+m/100], offsetX +105, offsetY + 1); m%=100; }g.drawImage(tips[TIP_NUM_BM+m/10], offsetX +110, offsetY + 1); m%=10; }g.drawImage(tips[TIP_NUM_BM+m], offsetX +115, offsetY + 1);
}
	} else if( stageState!=4 ) {	// ステージ内
		// Fills the field with the current stage's background colour.
		g.setColor(bgColor);
		g.fillRect(offsetX, offsetY, WIDTH, HEIGHT);

		// 描画順リスト作成（y順、爆発中の爆弾は手前）
		for( n = -1, k = 0; k < SPR_MAX; k++ )
			if( sprites[k].type != -1 ) {
				// Builds a draw list through next. Exploding bombs go to the tail so they draw on
				// top; everything else is ordered by ascending y, so lower sprites overlap higher
				// ones.
				for( j = -1, i = n; i != -1 && ((k >= 8 && k < 24 && sprites[k].action == 3) || ((i < 8 || i >= 24 || sprites[i].action != 3) && sprites[k].y >= sprites[i].y)); i = sprites[i].next ) j = i;
				if( i == n ) { sprites[k].next = n; n = k; }
				else { sprites[j].next = k; sprites[k].next = i; }
			}
		for( k = n; k != -1; k=sprites[k].next ) {
		if( k < 8 ) {

			// キャラクタ

			if( sprites[k].pose < 32 )
					z = (k > 1 ? (sprites[k].action != 2 ? sprites[k].dir : sprites[k].dir / 4 * 6 + 1) * 4 + sprites[k].pose : sprites[k].dir * 4 + sprites[k].pose);

			else z=sprites[k].pose;
			// i is the frame in the display block; enemy frames are dir * 4 + pose. Action 2 shows
			// one of two directions (1 for dirs 0 to 3, 7 for 4 to 7), and poses from 32 up index
			// frames directly. m uses the enemy's source block, because the anchors are stored per
			// source frame.
			i=TIP_BUT + sprites[k].type * TIP_BUT_UNIT + z;
						m=(k<=1 ? i : TIP_BUT+(BLOAD[stage-1][sprites[k].type-2]+2) * TIP_BUT_UNIT+z);

				g.drawImage(tips[i], offsetX + sprites[k].x - tipOffset[m][0], offsetY + sprites[k].y - tipOffset[m][1]);

			// 持っている爆弾表示

			if( sprites[k].link != -1 ) if( sprites[sprites[k].link].action < 0 ) {
				// Offsets from the holder to where a carried bomb is drawn, one per facing
				// direction.
				final int[][] dirs = new int[][] {{0,3},{-6,4},{-9,6},{-5,8},{0,11},{5,8},{9,6},{6,4}};
				l=sprites[k].link;
				// A bomb counting below 4 blinks on odd timer values.
				b = TIP_ITM_BM + (sprites[l].pose < 4 && (sprites[l].timer & 1) != 0 ? 1 : 0);
					g.drawImage(tips[b], offsetX + (sprites[k].x - dirs[sprites[k].dir][0]) - tipOffset[b][0], offsetY + (sprites[k].y - dirs[sprites[k].dir][1]) - tipOffset[b][1]);
				if( sprites[l].fuse != 0 ) {
					b = TIP_ITM_BM+3+(sprites[k].timer & 1);
						g.drawImage(tips[b], offsetX + (sprites[k].x - dirs[sprites[k].dir][0]) - tipOffset[b][0], offsetY + (sprites[k].y - dirs[sprites[k].dir][1]) - tipOffset[b][1]);
				}
				if( sprites[l].action != 3 ) {
					// The count shows one digit below 10 and two digits from 10 up.
					if( sprites[l].pose < 10 ) {
	 					g.drawImage(tips[TIP_NUM_BM + sprites[l].pose], offsetX + (sprites[k].x - dirs[sprites[k].dir][0]) - 1, offsetY + (sprites[k].y - dirs[sprites[k].dir][1]) - 5 - 2);
					} else {
						g.drawImage(tips[TIP_NUM_BM + sprites[l].pose / 10], offsetX + (sprites[k].x - dirs[sprites[k].dir][0]) - 4, offsetY + (sprites[k].y - dirs[sprites[k].dir][1]) - 5 - 2);
						g.drawImage(tips[TIP_NUM_BM + sprites[l].pose % 10], offsetX + (sprites[k].x - dirs[sprites[k].dir][0]) + 1, offsetY + (sprites[k].y - dirs[sprites[k].dir][1]) - 5 - 2);
					}
				}

				// 上向きの時はキャラを爆弾の手前に描く
				if( ((sprites[k].dir - 3) & 7) < 3 ) {
						// A holder facing up (directions 3 to 5) is drawn again so it appears in
						// front of its bomb.
						g.drawImage(tips[i], offsetX + sprites[k].x - tipOffset[m][0], offsetY + sprites[k].y - tipOffset[m][1]);
				}
			}


		} else if( k < 24 ) {

			// 爆弾

			if( sprites[k].action >= 0 ) {
				b = TIP_ITM_BM + (sprites[k].pose < 4 && (sprites[k].timer & 1) != 0 ? 1 : 0);

				if( sprites[k].action == 3 ) b = TIP_ITM_BM + 5 + sprites[k].pose;
				// l lifts the bomb image: 10 pixels while flying, and the remaining fall frames
				// while falling.
				l=0; if( sprites[k].action == 1 ) l=10; else if( sprites[k].action == 2 ) l=sprites[k].motion;

					g.drawImage(tips[b], offsetX + sprites[k].x - tipOffset[b][0], offsetY + sprites[k].y - tipOffset[b][1] - l);

				if( sprites[k].fuse != 0 && sprites[k].action != 3 ) {
					b = TIP_ITM_BM + 3 + (sprites[k].timer & 1);

						g.drawImage(tips[b], offsetX + sprites[k].x - tipOffset[b][0], offsetY + sprites[k].y - tipOffset[b][1] - l);
				}
				if( sprites[k].action != 3 ) {
					if( sprites[k].pose < 10 ) {
						g.drawImage(tips[TIP_NUM_BM + sprites[k].pose], offsetX + sprites[k].x - 1, offsetY + (sprites[k].y - 5) - 2 - l);
					} else {
						g.drawImage(tips[TIP_NUM_BM + sprites[k].pose / 10], offsetX + sprites[k].x - 3, offsetY + (sprites[k].y - 5) - 2 - l);
						g.drawImage(tips[TIP_NUM_BM + sprites[k].pose % 10], offsetX + sprites[k].x + 2, offsetY + (sprites[k].y - 5) - 2 - l);
					}
				}
			}

		} else if( k < SPR_MAX ) {

			// アイテム

			b = (sprites[k].type + TIP_ITM);
				// Items draw their type's image: 663 for power, 664 for speed.
				g.drawImage(tips[b], offsetX + sprites[k].x - tipOffset[b][0], offsetY + sprites[k].y - tipOffset[b][1]);
		}
	}

	// 得点ディスクリプタ

	g.setColor(Graphics.getColorOfName(Graphics.BLACK));
	for( i = 2; i < 8; i++ )
		if( sprites[i].type != -1 && sprites[i].action == 5 ) {
			// The score popup for a knocked-out enemy shows its base points, plus "x2", "x4" and
			// so on when the chain exponent is above zero.
			g.drawString("" + POINT_TABLE[sprites[i].grade], offsetX + sprites[i].motion - 20, offsetY + sprites[i].popY - 8);
			if( sprites[i].edge > 0 ) { g.drawString("x" + (1 << sprites[i].edge), offsetX + sprites[i].motion - 20, offsetY + sprites[i].popY); }
		}

	//                ＵＩディスクリプタ

	g.setColor(Graphics.getColorOfName(8));
	g.fillRect(offsetX, offsetY, WIDTH, 12);
	// The high score is raised here, during drawing, so reset and initStage save the best value
	// drawn so far.
	hiScore = Math.max(hiScore, score);

	// The score is capped at 999999 for display, with leading zeros skipped as in the high-score
	// display.
	m=(score>999999 ? 999999 : score); if( score>=10 ) {if( score>=100 ) {if( score>=1000 ) {if( score>=10000 ) {if( m>=100000 ) {
			g.drawImage(tips[TIP_NUM_SC+m/100000], offsetX + 6, offsetY + 3); m%=100000; }g.drawImage(tips[TIP_NUM_SC+m/10000], offsetX + 11, offsetY + 3); m%=10000; }g.drawImage(tips[TIP_NUM_SC+m/1000], offsetX + 16, offsetY + 3); m%=1000; }g.drawImage(tips[TIP_NUM_SC+m/100], offsetX + 21, offsetY + 3); m%=100; }g.drawImage(tips[TIP_NUM_SC+m/10], offsetX + 26, offsetY + 3); m%=10; }g.drawImage(tips[TIP_NUM_SC+m], offsetX + 31, offsetY + 3);


	if( pwLevel >= 1 ) {
		if( pwLevel >= 2 ) g.drawImage(tips[TIP_ICO_PW], offsetX + 42, offsetY + 6);
		g.drawImage(tips[TIP_ICO_PW], offsetX + 37, offsetY + 6);
	}
	if( spLevel >= 1 ) {
		if( spLevel >= 2 ) g.drawImage(tips[TIP_ICO_SP], offsetX + 52, offsetY + 6);
		g.drawImage(tips[TIP_ICO_SP], offsetX + 47, offsetY + 6);
	}
	if( lives >= 1 ) {
		if( lives >= 2 ) {
			// Shows up to three spare-life icons, one for each remaining life.
			if( lives >= 3 ) g.drawImage(tips[TIP_ICO_LF], offsetX + 16, offsetY + 118);
			g.drawImage(tips[TIP_ICO_LF], offsetX + 9, offsetY + 118);
		}
		g.drawImage(tips[TIP_ICO_LF], offsetX + 2, offsetY + 118);
	}

	// 制限時間（TIP_NUM_TM + 10 は区切り）
	j=timeLeft; g.drawImage(tips[TIP_NUM_TM+j/6000], offsetX +59, offsetY + 3);
	k=j % 6000; g.drawImage(tips[TIP_NUM_TM + 10], offsetX +64, offsetY + 3);
	g.drawImage(tips[TIP_NUM_TM +k/1000], offsetX +66, offsetY + 3); k=k % 1000;
	g.drawImage(tips[TIP_NUM_TM +k/100], offsetX +71, offsetY + 3); k=k % 100;
	g.drawImage(tips[TIP_NUM_TM + 10], offsetX +76, offsetY + 3); g.drawImage(tips[TIP_NUM_TM + 10], offsetX +78, offsetY + 3);
	g.drawImage(tips[TIP_NUM_TM +k/10], offsetX +80, offsetY + 3); k=k % 10;
	g.drawImage(tips[TIP_NUM_TM +k], offsetX +85, offsetY + 3);
	g.drawImage(tips[TIP_STR_RD  ], offsetX +92, offsetY + 3);
	// The stage number is drawn as two digits next to its label.
	g.drawImage(tips[TIP_NUM_BM + stage/10], offsetX +114, offsetY + 3); g.drawImage(tips[TIP_NUM_BM + stage%10], offsetX +119, offsetY + 3);


	// タイムアップ・クリア等

	if( tips[TIP_MAX-1] != null ) g.drawImage(tips[TIP_MAX-1], offsetX + 64 - tipOffset[TIP_MAX-1][0], offsetY + 64 - tipOffset[TIP_MAX-1][1]);

	// 画面外の塗りつぶし

	g.setColor(Graphics.getColorOfName(Graphics.WHITE));
	// Paints the area outside the centred field white, covering anything drawn past its edges.
	g.fillRect(0, 0, getWidth(), offsetY);
	g.fillRect(0, 0, offsetX, getHeight());
	g.fillRect(0, offsetY + HEIGHT, getWidth(), offsetY);
	g.fillRect(offsetX + WIDTH, 0, offsetX, getHeight());
} else { g.setColor(Graphics.getColorOfName(Graphics.BLACK)); g.fillRect(offsetX, offsetY, WIDTH, HEIGHT); if( clearChar != -1 ) {
		// ステージ読み込み画面
		b=TIP_BUT+(CLCH[clearChar]+2)*TIP_BUT_UNIT; g.drawImage(tips[b], offsetX + 64 - tipOffset[b][0], offsetY + 48 - tipOffset[b][1]);
		// The loading screen shows three lines of text for the featured type and a bar of progress
		// * 100 / 372 pixels.
		g.setColor(Graphics.getColorOfName(Graphics.WHITE));
		g.drawString(CHM[clearChar * 3], offsetX + 8, offsetY + 16);
		g.drawString(CHM[clearChar * 3 + 1], offsetX + 8, offsetY + 64);
		g.drawString(CHM[clearChar * 3 + 2], offsetX + 32, offsetY + 80);
		g.fillRect(offsetX + 14, offsetY + 108, 100, 12);
		g.setColor(Graphics.getColorOfName(1));
		g.fillRect(offsetX + 14, offsetY + 108, progress * 100 / 372, 12);
}}
	g.unlock(true);
}}

/**
 * サウンド再生
 * @param	sn	gindex
 * @param	loop	loop
 */
private void sndPlay(int sn, boolean loop)
{
	try {
		// Any current sound is stopped first. With sound off nothing new starts, so playing keeps
		// its old index.
		if( playing>=0 ) audio.stop();
		if( fSound != false ) {
			audio.setSound(snds[sn]);
			playing = sn;
			playLoop = loop;

			audio.play();
		}
	} catch( Exception e ) { playing = -1; playLoop = false; System.out.println(e.getMessage() + ": play(): " + sn); }
}

/**
 * サウンド中止
 */
private void sndStop()
{
	try {
		// playing and playLoop are cleared even when stop throws, so mediaAction will not restart
		// the music.
		if( playing>=0 ) audio.stop();
	} catch( Exception e ) { System.out.println(e.getMessage() + ": stop()"); }
		playing = -1;
	playLoop = false;
}

// ----------------------------------------------------------------------
//                   ■■■■■ 以下特殊関数群 ■■■■■■■■■■
// ----------------------------------------------------------------------

/**
 * スクラッチパッドからバイトデータ取得
 * @param	buf	ターゲットバッファ
 * @param	addr	アドレス
 * @param	size	サイズ
 */
private void getByteSp(byte[] buf, int addr, int size)
{
	try {
		InputStream is = Connector.openInputStream("scratchpad:///0;pos=" + addr);
		// Reads exactly size bytes starting at addr into buf.
		int i; for( i = 0; i < size; i++ ) buf[i] = (byte)is.read();
		is.close();
	} catch( Exception e ) {}
}

/**
 * スクラッチパッドからワードデータ取得
 * @param	addr	アドレス
 * @return	data
 */
private int getWordSp(int addr)
{
	try {
		InputStream is = Connector.openInputStream("scratchpad:///0;pos=" + addr);
		// Little-endian 16-bit read. On an exception it returns -1.
		int tmp = is.read() | (is.read() << 8);
		is.close(); return tmp;
	} catch( Exception e ) { return -1; }
}

/**
 * スクラッチパッドからロングデータ取得
 * @param	addr	アドレス
 * @return	data
 */
private int getLongSp(int addr)
{
	try {
		InputStream is = Connector.openInputStream("scratchpad:///0;pos=" + addr);
		// Little-endian 32-bit read; on an exception it returns -1, which callers such as init
		// clamp or test.
		int tmp = is.read() | (is.read() << 8) | (is.read() << 16) | (is.read() << 24); is.close();
		return tmp;
	} catch( Exception e ) { return -1; }
}

/**
 * スクラッチパッドにロングデータ設定
 * @param	addr	アドレス
 * @param	data	データ
 */
private void setLongSp(int addr, int data)
{
	try {
		OutputStream os = Connector.openOutputStream("scratchpad:///0;pos=" + addr);
		// Writes the value little-endian, matching getLongSp.
		os.write(data      & 0xff); os.write((data >> 8) & 0xff);
		os.write((data>>16) & 0xff); os.write((data >> 24) & 0xff);
		os.close();
	} catch( Exception e ) {}
}

/**
 * 登録チェック
 * @return	登録済みなら true
 */
private boolean playCheck()
{
	HttpConnection	con = null;
	InputStream		is	= null;
	boolean			r	= false;

	try {
		con = (HttpConnection)Connector.open("http://game.example/chk/?uid=NULLGWDOCOMO", Connector.READ, true);
		con.setRequestMethod(HttpConnection.GET);
		con.connect();

		is = con.openInputStream();
		// The first response byte 49, the character '1', counts as registered. Any other byte or
		// any error counts as not registered.
		if( is.read() == 49 ) r = true;
		is.close();
		is = null;

		con.close();

		con = null;
	} catch(Exception e) {
		System.out.println(e.getMessage() + ": " + "playCheck()");
	}
	try { if( con != null ) con.close(); } catch(Exception e) {}
	return r;
}

/**
 * ハイスコア送信
 * @return	TransmitComplete
 */
private boolean sendHiscore()
{
	HttpConnection	con = null;
	InputStream		is	= null;
	boolean			r	= false;

	try {
		// The high score is not sent as is but as two values derived from it by adding and XOR-ing
		// fixed constants. A reply starting with '1' counts as success.
		con = (HttpConnection)Connector.open("http://game.example/sc/?uid=NULLGWDOCOMO&gno=14&hc1=" + ((hiScore + 8378) ^ 0x49ff) + "&hc2=" + ((hiScore + 2094) ^ 0x29de), Connector.READ, true);
		con.setRequestMethod(HttpConnection.GET);
		con.connect();

		is = con.openInputStream();
		if( is.read() == 49 ) { r = true; }
		is.close();
		is = null;

		con.close();

		con = null;
	} catch(Exception e) {
		System.out.println(e.getMessage() + ": " + "sendHiscore()");
	}
	try { if( is != null ) is.close(); } catch(Exception e) {}
	try { if( con != null ) con.close(); } catch(Exception e) {}
	return r;
}

/**
 * リソースをダウンロードしてスクラッチパッドに格納する
 *	@param	fn	ファイル名
 *	@param	sa	スクラッチパッドアドレス
 *	@return	バイト数（失敗時 -1）
 */
private int downloadToScratch(String fn, int sa)
{
	HttpConnection	con = null;
	InputStream		is	= null;
	OutputStream	os	= null;
	int				r	= 0;

	try {
		con = (HttpConnection)Connector.open(urlBase + fn, Connector.READ, true);
		con.setRequestMethod(HttpConnection.GET);

		con.connect();

		is = con.openInputStream();

		os = Connector.openOutputStream("scratchpad:///0;pos=" + sa);

		int c;
		// Copies the response byte by byte and counts it. An empty response returns 0, which init
		// treats as a failure.
		while( (c = is.read()) >= 0 ) { os.write(c); r++; }
		os.close();
		os = null;

		is.close();
		is = null;

		con.close();
		con = null;
	} catch(Exception e) {
		System.out.println(e.getMessage() + ": dl2sp(): " + fn);
		// Any exception reports -1, and the streams and connection are closed below.
		r = -1;
	}
	try { if( os != null ) os.close(); } catch(Exception e) {}
	try { if( is != null ) is.close(); } catch(Exception e) {}
	try { if( con != null ) con.close(); } catch(Exception e) {}
	return r;
}

private Image createImgRes(String file) {
	try {
		MediaImage image = MediaManager.getImage("resource:///"+file);
		// use() prepares the media before getImage; any failure returns null.
		image.use();
		return image.getImage();
	} catch( Exception e ) {
		return null;
	}
}

private Image createImgSp(int addr) {
	try {
		// The image is decoded straight from the scratchpad at the table address.
		mediaImage = MediaManager.getImage("scratchpad:///0;pos="+addr);
		mediaImage.use();
		return mediaImage.getImage();
	} catch( Exception e ) {
		return null;
	}
}

private MediaSound createSndSp(int addr) {
	try {
		MediaSound m = MediaManager.getSound("scratchpad:///0;pos="+addr);
		// The sound is prepared from the scratchpad and returned unplayed; on failure it is null.
		m.use();
		return m;
	} catch( Exception e ) {
		return null;
	}
}

/**
 * Ｅｖｅｎｔ
 */
public void processEvent(int type, int param) {
	switch( type ) {
		case Display.KEY_PRESSED_EVENT:
			// param is the key code, stored as bit 1 << param. A press sets both the held and the
			// pressed bits.
			keyDownRaw |= (1 << param);
			keyPressedRaw |= (1 << param);
			break;
		case Display.KEY_RELEASED_EVENT:
			// A release clears the held bit but keeps a release record. That record lets main
			// detect taps that began and ended within one frame.
			keyDownRaw &= ~(1 << param);
			keyReleasedRaw |= (1 << param);
			break;
	}
}

/**
 * Ｍｅｄｉａ・Ａｃｔｉｏｎ
 */
public void mediaAction(MediaPresenter src, int action, int param) {
	switch( action ) {
		case 3:	// 再生停止
			// On action 3 from this presenter, looping sound starts again; otherwise playing is
			// cleared.
			if( src == audio ) { if( playLoop ) audio.play(); else playing = -1; } break;
	}
}

/**
 * スプライト
 */
public static final class Sprite {
	/**
	 * -1 means the slot is empty. Characters use their block type; bombs use 0; items use 0
	 * (power) or 1 (speed).
	 */
	public int type = -1;

	/**
	 * Behaviour code. Bombs use -1 for carried, 0 resting, 1 flying, 2 falling and 3 exploding.
	 */
	public int action;

	/**
	 * Animation frame for characters, countdown number for bombs, and explosion frame while
	 * exploding.
	 */
	public int pose;

	public int x;

	public int y;

	public int dir;

	public int lives;

	public int speed;

	public int power;

	/**
	 * Link to the next sprite in paint's draw list, or -1 at its end.
	 */
	public int next;

	/**
	 * For bombs, 0 means unlit. For characters, it counts down each frame, and only negative
	 * values allow blast damage.
	 */
	public int fuse;

	public int timer;

	/**
	 * Index of the bomb a character holds, or -1.
	 */
	public int link = -1;

	/**
	 * Motion-table position for characters, frames in the air for bombs, and popup x for a
	 * knocked-out enemy.
	 */
	public int motion;

	public int popY;

	/**
	 * Points index for enemies, or the victim count for a blasting bomb.
	 */
	public int grade;

	/**
	 * Wall bits from isHit, -1 after bumping a character, or the chain exponent kept for a
	 * knocked-out enemy's popup.
	 */
	public int edge;
}

}
}
