/*
 * Renders a print preview: it loads a thumbnail bitmap, rotating or flipping it if the spec says
 * so, and works out where the image, the paper and the trim area sit on the view. It then draws
 * the background, image, date text, border, selection frame and delete icon onto a canvas. init
 * stores the context and spec and calls reloadPrintSpecSize, which reads the spec, sizes the page,
 * and builds one set of rectangles and scales for paper-full mode and one for normal mode.
 * setPaperfull then picks which set trimRect and drawBitmapRect point to, and setmBoader derives
 * the border, frame and icon rectangles from trimRect. fitRenderer rescales everything for a new
 * view size. draw shifts the canvas by the margin and a centering offset and stores that offset;
 * isTrimArea and isDeleteIconArea map touches using the offset from the most recent draw.
 */
package app.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;

import com.zentalin.ilark.common.editor.GlobalConfig;

import bitmapcache.BitmapFileDecoder;
import bitmapcache.BitmapPool;
import app.editor.TaskListener;
import app.model3.PrintSpec;
import app.belrarel.ResourceStorage;
import app.print.FontManager2;
import app.print.ImageUtils;
import app.print.RotateUtil;
import app.layout.PrintConfigLoader;
import app.resources.ColorResources;
import app.resources.DrawableIds;

/**
 * プリントエディタのプレビューをレンダリングするクラス
 *
 */
public class PrintPreviewRenderer {
	/*======================================================================
	 * フィールド
	 *======================================================================*/
	/**
	 * レンダリング対象のエレメント
	 */
	private volatile Bitmap previewBitmap;
	/**
	 * Paperfull時の画像表示位置を変更するフラグ
	 */
	private boolean paperFull;
	/**
	 * レンダリングに必要なプリント情報
	 */
	private PrintSpec printSpec;
	/**
	 * レンダリングを行うView領域 *
	 */
	private float viewWidth;
	/**
	 * Full view size; buildPreview rounds these to size its bitmap, and the print area is this
	 * size minus the margin on each side.
	 */
	private float viewHeight;
	/**
	 * プレビューのレンダリングに必要なリソース
	 */
	private Paint basePaint;
	/**
	 * Stroke paint in the selection color; drawTrimFrame always outlines trimRect with it.
	 */
	private Paint selectPaint;
	private Paint borderPaint;
	private Paint bitmapPaint;
	private Paint trimFramePaint;
	private Paint textPaint;
	/**
	 * フルペーパー時のペーパー領域
	 */
	private RectF paperFullRect;
	/**
	 * フルペーパー時のトリミング領域
	 */
	private RectF trimRectFull;
	/**
	 * 仕上げ領域
	 */
	private RectF pageRect;
	/**
	 * オリジナルのプレビューイメージの領域
	 */
	private Rect imageRect;
	/**
	 * 拡大されたプリント領域
	 */
	private RectF printAreaRect;

	/**
	 * Needed for colors, drawables and the font manager, so init must run before any drawing or
	 * layout call.
	 */
	private Context context;

	/**
	 * Decoded from a drawable resource in reloadPrintSpecSize; its size fixes the delete icon's
	 * size the first time setDelIcon runs.
	 */
	private Bitmap delIconBitmap;
	/**
	 * 被往復トリミング状態の画像描画位置
	 */
	private RectF trimRectNormal;
	/**
	 * フルペーパー時の最終的な拡大率
	 */
	private float fullScale = 0.0F;
	/**
	 * フルペーパー時のプリントビットマップ用の拡大率
	 */
	private float fullBitmapScale = 0.0F;
	/**
	 * 被トリミング状態の最終的な拡大率
	 */
	private float normalScale = 0.0F;
	/**
	 * 被トリミング状態の画像用拡大率
	 */
	private float normalBitmapScale = 0.0F;
	/**
	 * プレビューを実際に描画する領域
	 */
	private RectF drawBitmapRect;


	/**
	 * 枚数
	 */
	private int count = 0;
	/**
	 * 切り抜きの有効/無効
	 */
	private boolean retouch;
	/**
	 * トリミングの有効/無効
	 */
	private boolean trim;
	/**
	 * ボーダーの有効/無効
	 */
	private boolean border;
	/**
	 * 日付印刷の有効/無効
	 */
	private boolean datePrint;
	/**
	 * 見た目のサイズを変更するための係数
	 */
	private float pageScale = 0.0F;
	/**
	 * 現在のトリミング領域
	 */
	private RectF trimRect;
	/**
	 * 余白幅
	 */
	private float margin = 20F;
	/**
	 * 書き込み時の画面左辺からのオフセット
	 */
	private float offsetX = 0.0F;
	/**
	 * 書き込み時の画面上辺からのオフセット
	 */
	private float offsetY = 0.0F;
	/**
	 * 選択時のストローク幅 *
	 */
	private float selectStrokeWidth = 5;
	/**
	 * ノーマルペーパーの領域
	 */
	private RectF normalPaperRect;
	/**
	 * 通常時のトリミング枠
	 */
	private RectF trimFrameRect;
	/**
	 * トリミング領域のストローク幅
	 */
	private float trimFrameWidth = 5;
	/**
	 * ボーダーリングの枠
	 */
	private RectF borderRect;
	/**
	 * ボーダーのストローク幅
	 */
	private float borderStrokeWidth = 15;
	private float trimScale = 0.0F;

	// トリミングの方向を指定
	private String trimDirection;
	// 被往復の有効/無効
	private boolean crop;
	// プリントの幅
	private float sizeWidth;
	// プリントの高さ
	private float sizeHeight;

	// 日付印字
	private String dateFontName;
	private String dateUserString;
	// 日付印字：文字列
	private String dateString;
	// 日付印字：色
	private int[] dateFontColor = new int[3];
	// 日付印字：斜体
	private boolean dateFontItalic;
	// 日付印字：太字
	private boolean dateFontBold;
	// 日付印字：左右余白
	private float dateMarginRight;
	/**
	 * dateMarginRight multiplied by fullScale (or normalScale for the Normal field), measured from
	 * the right edge of trimRect.
	 */
	private float dateOffsetXFull;
	private float dateOffsetXNormal;
	// 日付印字：上下余白
	private float dateMarginBottom;
	private float dateOffsetYFull;
	private float dateOffsetYNormal;
	// 日付印字：フォントサイズ
	private float dateFontSize;
	/**
	 * The size actually applied to textPaint, copied from the Full or Normal value by
	 * setmDatePrint depending on paperFull.
	 */
	private float dateTextSize;
	private float dateTextSizeFull;
	private float dateTextSizeNormal;

	/**
	 * Used to resolve the thumbnail's local path.
	 */
	private ResourceStorage storage;

	// カラー
	private int[] borderColor;
	// ビットマップを自動的に読み込むか
	boolean autoLoad;
	// 回転・反転の指定
	String rotateFlip;

	/**
	 * Set from init's aUpdate; when false, draw skips the delete icon.
	 */
	boolean showDelIcon = false;
	private RectF delIconRect;
	private Rect delIconSrcRect;

	/**
	 * Stays null until reloadPrintSpecSize runs; while it is null, loadPreviewBitmap returns -1
	 * without loading anything.
	 */
	String thumbnailPath = null;

	/**
	 * フォントマネージャ
	 */
	private FontManager2 typeFaceManager;

	/*======================================================================
	 * コンストラクタ(詳細はinitで指定)
	 *======================================================================*/
	public PrintPreviewRenderer() {

	}

	/*======================================================================
	 * 非公開メソッド
	 *======================================================================*/
	/**
	 * フルペーパー時の画面位置にセンタリングするためのメソッド
	 * @param aWidth
	 * @param aBitmapWidth
	 * @return
	 */
	private float centerOffset(float aWidth, float aBitmapWidth) {
		// Offset that centers the inner length in the outer one, e.g. 400 and 300 give 50; it is
		// negative when the inner length is larger.
		float baseCenter = aWidth / 2F;
		float bitmapCenter = aBitmapWidth / 2F;
		return baseCenter - bitmapCenter;
	}
	/**
	 * 背景部分の描画メソッド
	 * 背景色はリソースから取得する
	 * @param canvas
	 */
	private void drawBackground(Canvas canvas) {
		if (canvas == null) {
			return ;
		}
		// drawColor fills the whole clip, so the translation applied in draw has no effect on the
		// background.
		final int backgroundColor = context.getResources().getColor(ColorResources.printeditor_contents_background_color);
		canvas.drawColor(backgroundColor);
	}

	private void drawDate(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		// Right alignment makes the x coordinate the text's right end, so the date ends a scaled
		// margin left of trimRect's right edge and its baseline sits a scaled margin above the
		// bottom edge.
		textPaint.setTextAlign(Paint.Align.RIGHT);
		final float aRight = trimRect.right;
		final float aBottom = trimRect.bottom;

		if (dateString != null) {
			if (this.paperFull) {
				canvas.drawText(dateString, aRight - dateOffsetXFull, aBottom - dateOffsetYFull, textPaint);
			} else {
				canvas.drawText(dateString, aRight - dateOffsetXNormal, aBottom - dateOffsetYNormal, textPaint);
			}
		}
	}

	private void drawDelIcon(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		if (delIconBitmap == null) {
			return;
		}
		canvas.drawBitmap(delIconBitmap, delIconSrcRect, delIconRect, bitmapPaint);
	}

	/**
	 * プレビュー部分の描画メソッド
	 * @param canvas
	 */
	private void drawPreviewBitmap(Canvas canvas) {
		if (canvas == null) {
			return ;
		}
		if (this.previewBitmap == null) {
			return ;
		}
		// imageRect covers the whole source image, so the entire bitmap is stretched into
		// drawBitmapRect.
		canvas.drawBitmap(previewBitmap, imageRect, drawBitmapRect, bitmapPaint);
	}

	/**
	 * トリミング選択時のインジゲータ描画メソッド
	 * @param canvas
	 */
	private void drawTrimFrame(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		// Drawn on every call to draw, regardless of the border flag.
		canvas.drawRect(trimRect, selectPaint);
	}

	/**
	 * ふちどり枠の描画メソッド
	 * @param canvas
	 */
	private void drawBorder(Canvas canvas) {
	
		// The border stroke is drawn first, and the wider selection-colored frame is drawn around
		// it.
		if (borderRect != null) {
			canvas.drawRect(borderRect, borderPaint);
		}
		if (trimFrameRect != null) {
			canvas.drawRect(trimFrameRect, trimFramePaint);
		}
	}

	/**
	 * プレビュー用のビットマップをロードするメソッド *
	 * @return
	 */
	private int loadPreviewBitmap() {
		// Returns 0 on success and -1 when there is no path or decoding throws
		// IllegalArgumentException. On failure previewBitmap keeps its old value.
		if (thumbnailPath == null) {
			return -1;
		}
		// ビットマップをロードする
		try {

			Bitmap loaded = BitmapFileDecoder.decodeFile(thumbnailPath);
			if (rotateFlip != null) {
				// The image is transformed only when there is a non-zero rotation or a flip, so
				// the decoded bitmap is used as is otherwise.
				int rotate = RotateUtil.getRotate(rotateFlip);
				boolean fV = RotateUtil.isFlip(rotateFlip);
				if (rotate != 0 || fV) {
					loaded = ImageUtils.imgRotate(loaded, rotate, fV);
				}
			}
			// Under loadBitmap this field is written on the AsyncTask worker thread and read by
			// draw; volatile makes the new reference visible to the drawing thread.
			previewBitmap = loaded;

		} catch (IllegalArgumentException e) {
			return -1;
		}
		return 0;
	}

	/**
	 * Drawメソッドで使用している日付の色、フォント、スタイルを再設定するメソッド
	 */
	private void setDateColor(int[] aColor) {
		// Needs at least three components (red, green, blue); a shorter or null array leaves the
		// current paint color unchanged.
		if (aColor == null || aColor.length <= 2) {
			return;
		}
		textPaint.setColor(Color.rgb(aColor[0], aColor[1], aColor[2]));
	}

	private void setDateItalic(boolean aItalic) {
		float ratio = 0F;
		if (aItalic) {
			// A negative horizontal skew slants the glyphs to the right to imitate italics; 0
			// restores upright text.
			ratio = -0.4F;
		}
		textPaint.setTextSkewX(ratio);
	}

	private void setDateTextSize(float aSize) {
		textPaint.setTextSize(aSize);
	}

	private void setDateFont(String aFontName) {
		if (textPaint == null) {
			textPaint = new Paint();
		}
		// init already sets the manager; this fetches it only if it is still null and a context
		// exists.
		if (typeFaceManager == null) {
			if (context != null) {
				typeFaceManager = FontManager2.getInstanse(context.getApplicationContext());
			}
		}
		Typeface tf = typeFaceManager.getTypeFace(aFontName);
		textPaint.setTypeface(tf);
	}

	/**
	 * ボーダーの色を設定
	 * @param aRed
	 * @param aGreen
	 * @param aBlue
	 */
	private void setBorderColor(int aRed, int aGreen, int aBlue) {
		// The field is replaced by a new three-element array rather than being updated in place.
		borderColor = new int[3];
		borderColor[0] = aRed;
		borderColor[1] = aGreen;
		borderColor[2] = aBlue;

		if (borderPaint == null) {
			borderPaint = new Paint();
		}
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderStrokeWidth);
		borderPaint.setColor(Color.rgb(borderColor[0], borderColor[1], borderColor[2]));
		// Created only once, so later calls change the border color but never the frame paint.
		if (trimFramePaint == null) {
			trimFramePaint = new Paint();
			trimFramePaint.setStyle(Paint.Style.STROKE);
			trimFramePaint.setStrokeWidth(trimFrameWidth);
			trimFramePaint.setColor(context.getResources().getColor(ColorResources.sbook2_select_color));
		}

	}

	/*======================================================================
	 * 公開メソッド
	 *======================================================================*/
	/**
	 * スケール算出処理
	 * ターゲットの領域にフォーカスされた画像の拡大率を算出するメソッド
	 * @param aTargetWidth
	 * @param aTargetHeight
	 * @param aFocusWidth
	 * @param aFocusHeight
	 * @return
	 */
	public static float scaleCalc(float aTargetWidth, float aTargetHeight, float aFocusWidth, float aFocusHeight) {
		// Takes the smaller of the two ratios so the focus rectangle fits inside the target. For
		// example, a 400x300 target and a 200x100 focus give ratios 2 and 3, so the result is 2.
		// On a tie the height ratio is used, which is the same value.
		float rateW = aTargetWidth / aFocusWidth;
		float rateH = aTargetHeight / aFocusHeight;
		float rate = rateW;
		if (!(rateW < rateH)) {
			rate = rateH;
		}
		return rate;

	}

	public Bitmap buildPreview() {
		// The pooled bitmap matches the whole view, margin included, and draw fills it.
		int width = Math.round(viewWidth);
		int height = Math.round(viewHeight);
		Bitmap bmp = BitmapPool.getBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		draw(canvas);
		return bmp;
	}

	/**
	 * 画像の画質が低いかを判定する
	 * @return
	 */
	public boolean checkQualityLow() {
		// The application context must be a GlobalConfig, or this cast throws.
		GlobalConfig globalConfig = (GlobalConfig) context.getApplicationContext();
		int width = printSpec.getPrintsEditorStructure().getSource_width();
		int height = printSpec.getPrintsEditorStructure().getSource_height();
		int result = 0;
		// The check receives the source image size and true when not in paper-full mode. Any
		// result below 1 is reported as low quality.
		boolean getFlag = !paperFull;

		result = globalConfig.getPrintEditorControl().checkqualityLow(width, height, getFlag);
		if (result < 1) {
			return true;
		}
		return false;

	}

	/**
	 * プレビューのレンダリングを行うメソッド
	 * @param aCanvas
	 */
	public void draw(Canvas aCanvas) {
		// Drawing order fixes the layering: background, image, date, border, selection frame, then
		// the delete icon on top.
		if (aCanvas == null) {
			return ;
		}
		//状態を保存する
		aCanvas.save();
		//マージンを持つ
		aCanvas.translate(margin, margin);
		// 画面中央に持ってくる
		if (paperFull) {
			// In paper-full mode the image rectangle is centered in the print area; otherwise the
			// normal paper rectangle is. The offsets are kept so the touch tests can reverse the
			// same shift.
			offsetX = centerOffset(printAreaRect.width(), drawBitmapRect.width());
			offsetY = centerOffset(printAreaRect.height(), drawBitmapRect.height());
		} else {
			offsetX = centerOffset(printAreaRect.width(), normalPaperRect.width());
			offsetY = centerOffset(printAreaRect.height(), normalPaperRect.height());
		}
		aCanvas.translate(offsetX, offsetY);

		// 背景色の描画
		drawBackground(aCanvas);
		// 画像の描画
		drawPreviewBitmap(aCanvas);

		if (ismDatePrint()) {
			drawDate(aCanvas);
		}
		//ふちどり枠を描画
		if (ismBorder()) {
			drawBorder(aCanvas);

		}
		//選択時のトリミング枠を描画
		drawTrimFrame(aCanvas);
		
		if (showDelIcon) {
			drawDelIcon(aCanvas);
		}
        //保存状態を呼び出す
		aCanvas.restore();
	}

	/** 
	 * ロードされたビットマップを親の描画領域に合わせてインスタンスを再生成するメソッド
	 * @param width
	 * @param height
	 */
	public void fitRenderer(int width, int height) {
		// Only a zero width is rejected; height is used as given.
		if (width == 0) {
			return ;
		}

		if (printAreaRect == null) {
			printAreaRect = new RectF();
		}
		// oldWidth comes from the previous layout, so reloadPrintSpecSize must already have set
		// printAreaRect. For example, a width of 360 growing to 720 gives scale 2.
		float oldWidth = printAreaRect.width();
		printAreaRect.left = 0.0F;
		printAreaRect.top = 0.0F;
		printAreaRect.right = width - margin * 2.0F;
		printAreaRect.bottom = height - margin * 2.0F;
		float scale = printAreaRect.width() / oldWidth;
		viewWidth = width;
		viewHeight = height;
		fullBitmapScale = scaleCalc(printAreaRect.width(), printAreaRect.height(), imageRect.width(), imageRect.height());
		if (paperFullRect == null) {
			paperFullRect = new RectF();
		}
		// Existing rectangles are multiplied in place by the width ratio instead of being rebuilt,
		// so trimmed geometry and centering offsets carry over to the new size.
		paperFullRect.left *= scale;
		paperFullRect.top *= scale;
		paperFullRect.right *= scale;
		paperFullRect.bottom *= scale;
		// Scales are recomputed from the resized rectangles so the date offsets and text sizes
		// below match the new layout.
		fullScale = scaleCalc(paperFullRect.width(), paperFullRect.height(), pageRect.width(), pageRect.height());
		if (trimRectFull == null) {
			trimRectFull = new RectF();
		}
		trimRectFull.left *= scale;
		trimRectFull.top *= scale;
		trimRectFull.right *= scale;
		trimRectFull.bottom *= scale;
		normalScale = scaleCalc(printAreaRect.width(), printAreaRect.height(), pageRect.width(), pageRect.height());
		if (normalPaperRect == null) {
			normalPaperRect = new RectF();
		}
		normalPaperRect.left *= scale;
		normalPaperRect.top *= scale;
		normalPaperRect.right *= scale;
		normalPaperRect.bottom *= scale;
		normalBitmapScale = scaleCalc(normalPaperRect.width(), normalPaperRect.height(), imageRect.width(), imageRect.height());
		if (trimRectNormal == null) {
			trimRectNormal = new RectF();
		}
		trimRectNormal.left *= scale;
		trimRectNormal.top *= scale;
		trimRectNormal.right *= scale;
		trimRectNormal.bottom *= scale;
		// Re-selects the active rectangles and rebuilds the border, frame and icon positions from
		// the resized trimRect.
		setPaperfull(paperFull);
		//作成済スケールから
		dateOffsetXFull = dateMarginRight * fullScale;
		dateOffsetYFull = dateMarginBottom * fullScale;
		dateTextSizeFull = dateFontSize * fullScale;
		dateOffsetXNormal = dateMarginRight * normalScale;
		dateOffsetYNormal = dateMarginBottom * normalScale;
		dateTextSizeNormal = dateFontSize * normalScale;
		if (textPaint == null) {
			textPaint = new Paint();
		}
		textPaint.setTextAlign(Paint.Align.RIGHT);
		// Reapplies the date color, font, skew and the text size for the current mode.
		setmDatePrint(datePrint);
	}

	/**
	 * オフセットを除去した後の余白領域を求めるメソッド
	 * @return
	 */
	public RectF getCenterTrim(RectF aRect, RectF aTrimRect) {
		// Returns a rectangle the size of aTrimRect centered in aRect, in coordinates relative to
		// aRect's own origin. For example, a 400x300 outer and a 300x300 inner give left 50, top
		// 0, right 350, bottom 300.
		RectF ret = new RectF();
		ret.left = centerOffset(aRect.width(), aTrimRect.width());
		ret.top = centerOffset(aRect.height(), aTrimRect.height());
		ret.right = ret.left + aTrimRect.width();
		ret.bottom = ret.top + aTrimRect.height();

		return ret;

	}

	public int getmCount() {
		return count;
	}

	public RectF getmDrawBitmapRect() {
		return drawBitmapRect;
	}

	public float getmPageScale() {
		return pageScale;
	}

	public RectF getmTrimRect() {
		return this.trimRect;
	}

	/**
	 * 初期化メソッド
	 *
	 * @param printSpec
	 * @param width
	 * @param height
	 * @param aContext
	 * @param aUpdate
	 * @param autoload 　オートロード判定
	 */
	public void init(PrintSpec printSpec, float width, float height, Context aContext, boolean aUpdate, boolean autoload) {

		this.context = aContext;
		// Fetched eagerly so setDateFont can resolve the typeface during the reload below.
		typeFaceManager = FontManager2.getInstanse(aContext.getApplicationContext());
		this.autoLoad = autoload;
		showDelIcon = aUpdate;
		this.viewWidth = width;
		this.viewHeight = height;

		this.printSpec = printSpec;

		// If reading the rotate/flip value throws, the exception is swallowed and rotateFlip keeps
		// its previous value.
		try {
			rotateFlip = printSpec.getRotateFlip();
		} catch (Exception e) {
		}

		// Rebuilds all state from the spec, so init also serves as the full reload path used by
		// reload.
		reloadPrintSpecSize();
	}
	/**
	 * 削除アイコンのタッチ判定
	 * @param aPosX
	 * @param aPosY
	 * @return
	 */
	public boolean isDeleteIconArea(float aPosX, float aPosY) {
		// Touch points are in view coordinates, so the icon rectangle is shifted by the margin and
		// the last draw offset, and the hit area is widened by 30 on every side. For example, with
		// left 100, margin 20 and offsetX 10, hits start at x=100.
		boolean result = false;
		if (delIconRect == null) {
			return result;
		}
		// 判定範囲を+-30にしてみる
		// このrectの起点はtrimRectなので、uiのoffsetを加える（原点は決まっている）
		if (delIconRect.left + margin + offsetX - 30 <= aPosX) {
			if (delIconRect.top + margin + offsetY - 30<= aPosY) {
				if (delIconRect.right + margin + offsetX + 30 >= aPosX) {
					if (delIconRect.bottom + margin + offsetY + 30 >= aPosY) {
						result = true;
					}
				}
			}
		}
		return result;
	}
	/**
	 * paperFull状態の取得
	 * @return
	 */
	public boolean isPaperFull() {
		return paperFull;
	}
	/**
	 * トリミング枠内のタッチ判定
	 * @param aPosX
	 * @param aPosY
	 * @return
	 */
	public boolean isTrimArea(float aPosX, float aPosY) {
		boolean result = false;
		if (trimRect == null) {
			return result;
		}
		// Uses the same shift as isDeleteIconArea with no tolerance; points exactly on an edge
		// count as inside.
		if (trimRect.left + margin + offsetX <= aPosX) {
			if (trimRect.right + margin + offsetX >= aPosX) {
				if (trimRect.top + margin + offsetY <= aPosY) {
					if (trimRect.bottom + margin + offsetY >= aPosY) {
						result = true;
					}
				}
			}
		}
		return result;
	}
	public boolean ismBorder() {
		return border;
	}

	public boolean ismCrop() {
		return crop;
	}

	public boolean ismDatePrint() {
		return datePrint;
	}

	public boolean ismRetouch() {
		return retouch;
	}

	public boolean ismTrim() {
		return trim;
	}

	/**
	 * ファイルの読み込み処理
	 */
	public void loadBitmap(final TaskListener aListener) {
		// onPreExecute and onPostExecute run on the UI thread, and the load runs on a worker
		// thread. The listener receives 0 or -1 from loadPreviewBitmap. imageRect is not
		// recomputed, so the layout from reloadPrintSpecSize is kept.
		AsyncTask<Integer, Object, Integer> task = new AsyncTask<Integer, Object, Integer>() {
			/**
			 * プリントエディタメインデータを読み込む
			 */
			@Override
			protected Integer doInBackground(Integer... seq) {
				return loadPreviewBitmap();
			}

			/**
			 * 処理を始めるメソッド
			 */
			@Override
			protected void onPreExecute() {
				aListener.onTaskStart();// 呼び出し
			}

			/**
			 * 処理が終了した時に呼び出されるメソッド
			 */
			@Override
			protected void onPostExecute(Integer result) {
				notifyComplete(result);

			}

			/**
			 * 処理終了後に呼び出されるメソッド
			 * @param result
			 */
			protected void notifyComplete(Integer result) {
				aListener.onTaskComplete(result);// 呼び出し
			}
		};
		// The integer parameters are ignored by doInBackground, so an empty array is passed.
		task.execute(new Integer[0]);

	}

	
	/**
	 * Moves the active trim rectangle in place, which is the same object as trimRectFull or
	 * normalPaperRect depending on the mode. The border and frame are rebuilt as in setmBoader,
	 * but the delete icon is not repositioned.
	 */
	public void moveTrimRects(float left, float top, float right, float bottom) {
		trimRect.left = left;
		trimRect.top = top;
		trimRect.right = right;
		trimRect.bottom = bottom;
		Log.d("dev", "left : " + left + ", top : " + top + ", right : " + right + ", bottom : " + bottom);
		//ふちどり枠を再設定
		if (borderRect == null) {
			borderRect = new RectF();
		}
		// Pushing out by half the stroke width puts the stroke's inner edge on trimRect; with
		// width 15 that is 7.5 on each side, and the frame lies a further 5 outside.
		borderRect.left = trimRect.left - (borderStrokeWidth / 2F);
		borderRect.top = trimRect.top - (borderStrokeWidth / 2F);
		borderRect.right = trimRect.right + (borderStrokeWidth / 2F);
		borderRect.bottom = trimRect.bottom + (borderStrokeWidth / 2F);
		if (trimFrameRect == null) {
			trimFrameRect = new RectF();
		}
		trimFrameRect.left = borderRect.left - trimFrameWidth;
		trimFrameRect.top = borderRect.top - trimFrameWidth;
		trimFrameRect.right = borderRect.right + trimFrameWidth;
		trimFrameRect.bottom = borderRect.bottom + trimFrameWidth;
	}

	/**
	 * Both bitmaps go back to the pool, but the fields still refer to them, so draw must not run
	 * afterwards without a reload.
	 */
	public void recycleBitmap() {
		if (previewBitmap != null) {
			BitmapPool.putBitmap(previewBitmap);
		}
		if (delIconBitmap != null) {
			BitmapPool.putBitmap(delIconBitmap);
		}
	}

	/**
	 * リロードメソッド
	 */
	public void reload() {
		// Reuses the stored arguments, so a changed PrintSpec object is re-read in full.
		init(printSpec, viewWidth, viewHeight, context, showDelIcon, autoLoad);
	}

	/**
	 * リロードメソッド 　プレビューのエリア関係
	 * init後真っ先に呼ばれるメソッド
	 */
	public void reloadPrintSpecSize() {
		if (printSpec == null) {
			return ;
		}

		if (printAreaRect == null) {
			printAreaRect = new RectF();
		}
		printAreaRect.left = 0.0F;
		printAreaRect.top = 0.0F;
		printAreaRect.right = viewWidth - margin * 2.0F;
		printAreaRect.bottom = viewHeight - margin * 2.0F;
		trim = printSpec.isTrim();
		String fitting = printSpec.getFitting();
		// A null fitting leaves paperFull unchanged; any value other than "paperfull"
		// (case-insensitive) selects normal mode.
		if (fitting != null) {
			if (fitting.equalsIgnoreCase("paperfull")) {
				paperFull = true;
			} else {
				paperFull = false;
			}
		}
		border = printSpec.isBorder();
		borderColor = printSpec.getBorderColor();

		retouch = printSpec.isRetouch();

		count = printSpec.getCount();
		trimDirection = printSpec.getTrim_direction();
		crop = printSpec.isCrop();
		sizeWidth = printSpec.getSizeWidth_Copy();
		sizeHeight = printSpec.getSizeHeight_Copy();

		dateFontName = printSpec.getDateFontName();
		dateString = printSpec.getDateString();
		dateUserString = printSpec.getDateUserString();
		dateFontColor = printSpec.getDateFontColor();
		dateFontItalic = printSpec.isDateFontItalic();
		dateFontBold = printSpec.isDateFontBold();
		dateMarginRight = printSpec.getDateMarginRightCopy();
		dateMarginBottom = printSpec.getDateMarginBottomCopy();
		dateFontSize = printSpec.getDateFontSizeCopy();
		datePrint = printSpec.isDatePrint();

		basePaint = new Paint();
		basePaint.setAntiAlias(true);

		storage = ResourceStorage.getInstance(context);
		thumbnailPath = printSpec.getPrintsEditorStructure().getThumbnailLocalPath(storage);

		// autoLoad指定時のみ、ビットマップを読み込む
		if (autoLoad) {
			// Loads synchronously on the calling thread; without autoLoad, the caller must use
			// loadBitmap.
			loadPreviewBitmap();
		}

		delIconBitmap = BitmapFileDecoder.decodeResource(context.getResources(), DrawableIds.icon_del);

		imageRect = new Rect();

		imageRect.left = 0;
		imageRect.top = 0;

		// Dimensions are read from the file, and they are swapped when the rotation turns the
		// image sideways, so imageRect matches the bitmap that loadPreviewBitmap produces.
		imageRect.right = ImageUtils.getBitmapOfWidth(thumbnailPath);
		imageRect.bottom = ImageUtils.getBitmapOfHeight(thumbnailPath);
		if (RotateUtil.isRotate(printSpec.getRotateFlip())) {
			int tempWidth = imageRect.right;
			imageRect.right = imageRect.bottom;
			imageRect.bottom = tempWidth;

		}
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		selectPaint = new Paint();
		selectPaint.setColor(context.getResources().getColor(ColorResources.sbook2_select_color));
		selectPaint.setStrokeWidth(selectStrokeWidth);
		selectPaint.setStyle(Paint.Style.STROKE);

		// Must run before the scales below, because they divide by pageRect.
		setPageOrientation((float) imageRect.width(), (float) imageRect.height());
		// Paper-full mode fits the image into the print area, then fits the page inside that
		// image. For example, a 600x400 area, a 1200x900 image and a 6x4 page give 0.444, a
		// 533.3x400 image rectangle, scale 88.9 and a 533.3x355.6 trim rectangle.
		fullBitmapScale = scaleCalc(printAreaRect.width(), printAreaRect.height(), imageRect.width(), imageRect.height());
		if (paperFullRect == null) {
			paperFullRect = new RectF();
		}
		paperFullRect.left = 0.0F;
		paperFullRect.top = 0.0F;
		paperFullRect.right = imageRect.width() * fullBitmapScale;
		paperFullRect.bottom = imageRect.height() * fullBitmapScale;
		fullScale = scaleCalc(paperFullRect.width(), paperFullRect.height(), pageRect.width(), pageRect.height());
		if (trimRectFull == null) {
			trimRectFull = new RectF();
		}
		trimRectFull.left = 0.0F;
		trimRectFull.top = 0.0F;
		trimRectFull.right = pageRect.width() * fullScale;
		trimRectFull.bottom = pageRect.height() * fullScale;

		// Normal mode fits the page into the print area, then fits the image inside the page. With
		// the same numbers this gives scale 100, a 600x400 paper, and an image of 533.3x400
		// centered at left 33.3.
		normalScale = scaleCalc(printAreaRect.width(), printAreaRect.height(), pageRect.width(), pageRect.height());
		if (normalPaperRect == null) {
			normalPaperRect = new RectF();
		}
		normalPaperRect.left = 0.0F;
		normalPaperRect.top = 0.0F;
		normalPaperRect.right = pageRect.width() * normalScale;
		normalPaperRect.bottom = pageRect.height() * normalScale;
		normalBitmapScale = scaleCalc(normalPaperRect.width(), normalPaperRect.height(), imageRect.width(), imageRect.height());
		if (trimRectNormal == null) {
			trimRectNormal = new RectF();
		}
		trimRectNormal.left = 0.0F;
		trimRectNormal.top = 0.0F;
		trimRectNormal.right = imageRect.width() * normalBitmapScale;
		trimRectNormal.bottom = imageRect.height() * normalBitmapScale;
		//フルペーパー時のトリミング領域を再設定
		if (trim) {
			/* 　trim情報は画像の実サイズ基準のため、プレビューのサイズに合わせて調整する */
			float orgX = printSpec.getX();
			float orgY = printSpec.getY();
			float orgWidth = printSpec.getWidth();
			float orgHeight = printSpec.getHeight();
			
			int sourceWidth = printSpec.getPrintsEditorStructure().getSource_width();
			float printRect = paperFullRect.width();
			float scale = PrintConfigLoader.calcScalePercent(printRect, sourceWidth);
			
			// A new object replaces trimRectFull, so any earlier reference to the old rectangle no
			// longer follows it.
			trimRectFull = new RectF();
			trimRectFull.left = PrintConfigLoader.scale(orgX, scale);
			trimRectFull.top = PrintConfigLoader.scale(orgY, scale);
			trimRectFull.right = PrintConfigLoader.scale(orgX + orgWidth, scale);
			trimRectFull.bottom = PrintConfigLoader.scale(orgY + orgHeight, scale);
			
		} else {
			// Without a stored trim, the page rectangle is centered on the image; in the example
			// above that puts its top at 22.2.
			trimRectFull = getCenterTrim(paperFullRect, trimRectFull);
		}
		trimRectNormal = getCenterTrim(normalPaperRect, trimRectNormal);

		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		// This call ends in setDelIcon, which on first use needs delIconBitmap, decoded above.
		setPaperfull(paperFull);//トリミング領域の再設定
		// A spec without a border color falls back to white.
		if (borderColor == null) {
			borderColor = new int[3];
			borderColor[0] = 255;
			borderColor[1] = 255;
			borderColor[2] = 255;
		}
		setBorderColor(borderColor[0], borderColor[1], borderColor[2]);
		setmBoader(border);
		dateOffsetXFull = dateMarginRight * fullScale;
		dateOffsetYFull = dateMarginBottom * fullScale;
		dateTextSizeFull = dateFontSize * fullScale;
		dateOffsetXNormal = dateMarginRight * normalScale;
		dateOffsetYNormal = dateMarginBottom * normalScale;
		dateTextSizeNormal = dateFontSize * normalScale;
		textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.RIGHT);
		setmDatePrint(datePrint);
	}
	
	/**
	 * 仕上げサイズ変更に伴い、delIconの位置を変更する
	 */
	public void setDelIcon() {
		// The source rectangle and icon size are fixed on the first call and reused afterwards.
		if (delIconSrcRect == null) {
			delIconSrcRect = new Rect(0, 0, delIconBitmap.getWidth(), delIconBitmap.getHeight());
		}
		if (delIconRect == null) {
			delIconRect = new RectF(0, 0, delIconSrcRect.width(), delIconSrcRect.height());
		}
		//トリミング領域右上を原点にして、右２個分、上に半分ずらす
		float left = trimRect.right - delIconRect.width() * 2;
		float top = trimRect.top - delIconRect.height() / 2;
		
		float right = left + delIconRect.width();
		float bottom = top + delIconRect.height();
		//全てを変更
		delIconRect.left = left;
		delIconRect.top = top;
		delIconRect.right = right;
		delIconRect.bottom = bottom;
	}

	/**
	 * コンテンツの縦横に合わせて仕上げ領域の向きを設定する
	 * @param aContentWidth
	 * @param aContentHeight
	 */
	public void setPageOrientation(float aContentWidth, float aContentHeight) {
		// Makes the page's long side follow the content's long side; only right and bottom are
		// set, so left and top stay 0. For example, a 4x6 size with landscape content gives a 6x4
		// page.
		if (pageRect == null) {
			pageRect = new RectF();
		}
		if (aContentWidth == aContentHeight) {
			// 正方形の場合は指定に従う
			if (trimDirection == null) {
				trimDirection = "horz";
			}
			// Square content uses the trim direction: "horz" (also the default for null) gives a
			// landscape page, and any other value gives a portrait page.
			if (trimDirection.equalsIgnoreCase("horz")) {
				if (sizeWidth > sizeHeight) {
					pageRect.right = sizeWidth;
					pageRect.bottom = sizeHeight;
				} else {
					pageRect.right = sizeHeight;
					pageRect.bottom = sizeWidth;
				}
			} else {
				if (sizeWidth > sizeHeight) {
					pageRect.right = sizeHeight;
					pageRect.bottom = sizeWidth;
				} else {
					pageRect.right = sizeWidth;
					pageRect.bottom = sizeHeight;
				}
			}

		} else if (aContentWidth > aContentHeight) {
			// 画像が横長の場合
			if (sizeWidth > sizeHeight) {
				pageRect.right = sizeWidth;
				pageRect.bottom = sizeHeight;
			} else {
				pageRect.right = sizeHeight;
				pageRect.bottom = sizeWidth;
			}
		} else {// 画像が縦長の場合
			if (sizeWidth > sizeHeight) {
				pageRect.right = sizeHeight;
				pageRect.bottom = sizeWidth;
			} else {
				pageRect.right = sizeWidth;
				pageRect.bottom = sizeHeight;
			}
		}
	}

	/**
	 * フルペーパーフラグのセッター
	 * @param aFullPaper
	 */
	public void setPaperfull(boolean aFullPaper) {
		// In paper-full mode the image fills paperFullRect and the trim frame follows the page
		// inside it. In normal mode the frame follows the whole paper (normalPaperRect) while the
		// image is drawn in trimRectNormal.
		paperFull = aFullPaper;
		if (paperFull) {
			pageScale = fullScale;
			drawBitmapRect = paperFullRect;
			trimRect = trimRectFull;
			trimScale = fullBitmapScale;
		} else {
			pageScale = normalScale;
			drawBitmapRect = trimRectNormal;
			trimRect = normalPaperRect;
			trimScale = normalBitmapScale;
		}
		setmBoader(border);
	}

	/**
	 * ボーダーのセッター
	 * @param aBorder
	 */
	public void setmBoader(boolean aBorder) {
		// Rectangles are rebuilt whatever the flag is; the flag only decides whether draw shows
		// the border.
		border = aBorder;
		if (borderRect == null) {
			borderRect = new RectF();
		}

		borderRect.left = trimRect.left - (borderStrokeWidth / 2F);
		borderRect.top = trimRect.top - (borderStrokeWidth / 2F);

		borderRect.right = trimRect.right + (borderStrokeWidth / 2F);
		borderRect.bottom = trimRect.bottom + (borderStrokeWidth / 2F);
		if (trimFrameRect == null) {
			trimFrameRect = new RectF();
		}
		trimFrameRect.left = borderRect.left - trimFrameWidth;
		trimFrameRect.top = borderRect.top - trimFrameWidth;
		trimFrameRect.right = borderRect.right + trimFrameWidth;
		trimFrameRect.bottom = borderRect.bottom + trimFrameWidth;
		//アイコン位置のセット
		setDelIcon();
	}

	public void setmCount(int aCount) {
		count = aCount;
	}

	/**
	 * Every call restyles textPaint from the stored date settings; the size is the normal one
	 * unless paper-full mode is on.
	 */
	public void setmDatePrint(boolean aDatePrint) {
		datePrint = aDatePrint;
		setDateColor(dateFontColor);
		setDateFont(dateFontName);
		setDateItalic(dateFontItalic);
		dateTextSize = dateTextSizeNormal;
		if (paperFull) {
			dateTextSize = dateTextSizeFull;

		}
		setDateTextSize(dateTextSize);

	}

	public void setmRetouch(boolean aRetouch) {
		retouch = aRetouch;
	}

	/**
	 * Only the flag changes; the trim rectangles keep their geometry until reloadPrintSpecSize
	 * runs.
	 */
	public void setmTrim(boolean aTrim) {
		trim = aTrim;
	}

}
