package app.print;

import android.content.Context;
import android.graphics.Rect;

import app.config.AppConfig;
import app.config.ProductSpec;
import app.model3.ApiResponse;

/**
 * Print quality of a photo on a print size: the photo's pixels per inch on the paper against the
 * spec's minDpi and denyDpi. Results: 1 good, 0 below minDpi (low quality), -1 below denyDpi. A print
 * size without a readable unit cannot be judged and counts as good; a photo without pixels is low.
 */
public class QualityChecker {
	private Context context;
	private ProductSpec defaultSpec;

	public QualityChecker(Context context) {
		this.context = context;
	}

	/**
	 * Takes the product's default print size; result code -1 when the config has none.
	 */
	public ApiResponse initQualityLow(AppConfig config) {
		ApiResponse res = new ApiResponse();
		if (config != null && config.getPrint() != null) {
			defaultSpec = config.getPrint().getDefaultItem();
		}
		if (defaultSpec == null) {
			res.setResultCode(-1);
			res.setMsg("인화 규격을 찾을 수 없습니다.");
		}
		return res;
	}

	public int checkQualityLow(boolean imageFull, Rect imageRect) {
		if (imageRect == null) return 0;
		return checkQualityLow(imageFull, imageRect.width(), imageRect.height(), defaultSpec);
	}

	/**
	 * imageFull fills the paper (cropping), so the side with fewer pixels per inch decides;
	 * otherwise the whole photo fits inside the paper and the other side decides. The long sides
	 * are matched, so orientation does not matter.
	 */
	public int checkQualityLow(boolean imageFull, int width, int height, ProductSpec spec) {
		if (width < 1 || height < 1) return 0;
		String[] size = spec == null || spec.getSize() == null ? new String[0] : spec.getSize().toLowerCase().split("x");
		if (size.length < 2) return 1;
		float paperLong = Math.max(UnitConverter.toPx(size[0], 1), UnitConverter.toPx(size[1], 1));
		float paperShort = Math.min(UnitConverter.toPx(size[0], 1), UnitConverter.toPx(size[1], 1));
		if (paperShort <= 0) return 1;
		float longDpi = Math.max(width, height) / paperLong;
		float shortDpi = Math.min(width, height) / paperShort;
		float dpi = imageFull ? Math.min(longDpi, shortDpi) : Math.max(longDpi, shortDpi);
		if (dpi >= NumberUtils.stringToInt(spec.getMinDpi())) return 1;
		if (dpi >= NumberUtils.stringToInt(spec.getDenyDpi())) return 0;
		return -1;
	}
}
