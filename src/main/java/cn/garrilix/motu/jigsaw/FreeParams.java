/*
 * Supplies free-style layout rules to the base Params class. Each image owns a five-entry block in
 * the frame id array, whose fifth entry is its rotation, and the array's last entry picks a
 * rectangle or a square canvas. Rotation edits add to the stored angle. Per-image scale limits are
 * ratios of the scale that fits the photo in its slot, so the slot width and height must be set
 * before initialScaleLimitByIndex runs.
 */
package cn.garrilix.motu.jigsaw;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.garrilix.lib.advanceedit.brush.MyPoint;

import com.cyrinix.lguplusprint.phonecase.CasePreviewActivity;

/**
 * 自由样式类
 *
 */
public class FreeParams extends Params {
	/**
	 * 矩形的默认宽度
	 */
	private static final int RECTANGLE_WIDTH = 480;

	/**
	 * 矩形的默认高度
	 */
	private static final int RECTANGLE_HEIGHT = 660;

	/**
	 * 正方形的默认宽度
	 */
	private static final int SQUARE_WIDTH = 500;

	/**
	 * 正方形的默认高度
	 */
	private static final int SQUARE_HEIGHT = 500;

	/**
	 *  最小的放大倍数（不是缩小倍数!!!）
	 */
	private static final float MIN_SCALE = 100f;
	
	/**
	 * 根据相框ID初始化旋转角度
	 * 
	 * @param ids 相框ID数组
	 * @param index 当前相框ID索引
	 * @param indexofArray 当前相框ID在参数数组ids中的索引
	 */
	@Override
	protected void initialRotateParams(int[] ids, int index, int indexofArray) {
		// Reads the fifth value of the block starting at index, e.g. index 10 reads ids[14].
		rotate[indexofArray] = ids[index + 4];
	}
	
	/**
	 * 初始化相框总长、宽  
	 * 
	 * @param ids
	 * @param framePosition
	 */
	@Override
	protected void initialTotalRect(int[] ids, int framePosition) {
		// Only the value 1 selects the rectangle; any other value, including 0, gives the square.
		int position = ids[ids.length - 1];
		if (position == 1) {
			totalWidth = RECTANGLE_WIDTH;
			totalHeight = RECTANGLE_HEIGHT;
		} else {
			totalWidth = SQUARE_WIDTH;
			totalHeight = SQUARE_HEIGHT;
		}
	}

	/**
	 * 矫正相框左上点坐标(Free模式下可以忽略不处理)
	 * 
	 * @param leftTopPoint
	 * @param rotate 图片的旋转角度
	 */
	@Override
	protected void adjustLeftPoint(MyPoint leftTopPoint, float rotate) {
	}
	
	/**
	 * 设置图片旋转度数 
	 * 
	 * @param indexofXML
	 * @param value
	 */
	@Override
	protected void setRotateValue(int indexofXML, double value) {
		// Accumulates: calls with 30 then 15 leave the angle 45 degrees higher than before.
		rotate[indexofXML] += (float) value;
	}

	/**
	 * 获取图片在各自相框参数列表中的索引
	 * 
	 * @param index 在所有图片列表中的索引
	 */
	@Override
	protected int getImageViewParamsIndex(int index) {
		return 5 * index;
	}

	/**
	 * 是否有不同的拼图边框
	 */
	@Override
	public boolean isDifferentBorder() {
		return false;
	}
	
	/**
	 * 是否显示小边框
	 * 
	 * @param indexofXML
	 */
	@Override
	public void setSmallBorder(int indexofXML) {
		isSmallBorder = true;
	}

	/**
	 * 初始化scaleLimit
	 */
	@Override
	public void initialScaleLimitByIndex(Bitmap[] photos, int indexofXML) {
		int photoWidth = photos[indexofXML].getWidth();
		int photoHeight = photos[indexofXML].getHeight();
		float widthScale = width[indexofXML] / (float)photoWidth;
		float heightScale = height[indexofXML] / (float)photoHeight;
		// For a 1000x500 photo in a 200x200 slot the fit scale is 0.2; with a 400x600 layout,
		// 400/1000/0.2=2 and 600/500/0.2=6 give scaleMax 2, so the scaled photo stays within the
		// layout.
		float maxWidthScale = (float)CasePreviewActivity.layoutWidth / photoWidth / Math.min(widthScale, heightScale);
		float maxHeightScale = (float)CasePreviewActivity.layoutHeight / photoHeight / Math.min(widthScale, heightScale);
		this.scaleMax[indexofXML] = Math.min(maxWidthScale, maxHeightScale);
		// In the same example, 100/1000/0.2=0.5 and 100/500/0.2=1 give scaleMin 0.5, where the
		// photo's longer side shrinks to MIN_SCALE, 100 pixels.
		float minWidthScale = MIN_SCALE / photoWidth / Math.min(widthScale, heightScale);
		float minHeightScale = MIN_SCALE / photoHeight / Math.min(widthScale, heightScale);
		this.scaleMin[indexofXML] = Math.min(minWidthScale, minHeightScale);
		this.scaleInitial[indexofXML] = Math.min(widthScale, heightScale);
	}

	@Override
	public Matrix getSaveMatrix(int indexinPhotoList) {
		return null;
	}

}
