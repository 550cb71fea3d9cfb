package app.config;

import java.io.Serializable;

import app.belrarel.Choice;
import app.print.UrlUtils;

/** One skin (page template) of a theme.xml skinset. */
public class Skin implements Serializable {
	private Template parent;
	private String id;
	private String type;
	private String xml;
	private String sample;
	private String thumbnail;
	private String skinName;
	private String calDate;
	private String frame;
	private int frameCount;
	private int pageRange;
	private String pcode;
	private String mClass;

	public Skin(Template parent) {
		this.parent = parent;
	}

	public Template getParent() { return parent; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getXml() { return xml; }
	public void setXml(String xml) { this.xml = xml; }
	public String getSample() { return sample; }
	public void setSample(String sample) { this.sample = sample; }
	public String getThumbnail() { return thumbnail; }
	public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
	public String getSkinName() { return skinName; }
	public void setSkinName(String skinName) { this.skinName = skinName; }
	public String getCalDate() { return calDate; }
	public void setCalDate(String calDate) { this.calDate = calDate; }
	public String getFrame() { return frame; }
	public void setFrame(String frame) { this.frame = frame; }
	public int getFrameCount() { return frameCount; }
	public void setFrameCount(int frameCount) { this.frameCount = frameCount; }
	public int getPageRange() { return pageRange; }
	public void setPageRange(int pageRange) { this.pageRange = pageRange; }
	public String getPcode() { return pcode; }
	public void setPcode(String pcode) { this.pcode = pcode; }
	public String getmClass() { return mClass; }
	public void setmClass(String mClass) { this.mClass = mClass; }

	public String getXMLFileName() {
		return xml == null ? null : UrlUtils.getFileName(xml);
	}

	/** The skin XML's URL: as given when absolute, else under the config's skins folder. */
	public String getXMLDownloadPath(AppConfig cfg) {
		if (xml == null) return null;
		if (UrlUtils.isHttpUrl(xml) || cfg == null) return xml;
		return cfg.skinsURL() + xml;
	}

	/** The thumbnail's URL: layout thumbnails live under the layout themes folder, the others under themes. */
	public String getThumbnailFullURL(AppConfig cfg, String resType) {
		if (thumbnail == null || UrlUtils.isHttpUrl(thumbnail) || cfg == null) return thumbnail;
		return ("layout".equalsIgnoreCase(resType) ? cfg.layoutSampleUrl() : cfg.getResourceUrl("themes")) + thumbnail;
	}

	/** The caldate's year and month ("202403a" gives "202403"). */
	public String calDateYearMonth() {
		if (calDate == null) return null;
		String s = calDate.trim();
		int end = s.length();
		while (end > 0 && !Character.isDigit(s.charAt(end - 1))) end--;
		return s.substring(0, end);
	}

	/** A caldate ending in a or b is one of two pages of its month (B), a plain year-month one page (A). */
	public Choice calendarPageType() {
		if (!isValidYearMonthCaldate()) return Choice.NONE;
		char last = Character.toLowerCase(calDate.trim().charAt(calDate.trim().length() - 1));
		return (last == 'a' || last == 'b') ? Choice.B : Choice.A;
	}

	public boolean isValidYearMonthCaldate() {
		String ym = calDateYearMonth();
		if (ym == null || ym.length() != 6) return false;
		try {
			int month = Integer.parseInt(ym.substring(4));
			return Integer.parseInt(ym) > 0 && month >= 1 && month <= 12;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Frames across, from the frame attribute "w,h" (or "wxh"). */
	public int getwFrame() { return framePart(0); }

	public int gethFrame() { return framePart(1); }

	private int framePart(int i) {
		if (frame == null) return 0;
		String[] p = frame.trim().split("[^0-9]+");
		try {
			return p.length > i ? Integer.parseInt(p[i]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
