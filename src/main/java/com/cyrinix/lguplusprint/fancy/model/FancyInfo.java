/*
 * Holds one template product as a Serializable object graph: id, name, price and counts, plus
 * lists of product images, pages, size options and detail entries, the chosen option and an editor
 * version string. Each PageInfo carries placement slots (PagePrdImgInfo), and each slot is a
 * rectangle tied to a page number, an image number and a PrintContents.PrintFile. Every list
 * starts empty, so add and clear work without calling a setter. Getters return the live list, and
 * setters swap the reference in.
 */
package com.cyrinix.lguplusprint.fancy.model;

import com.cyrinix.lguplusprint.contents.PrintContents;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The constructor sets only pidx; the other scalars stay null or 0 until their setters run, and
 * editor defaults to V.
 */
public class FancyInfo implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	int pidx;
	
	public FancyInfo(int pidx) {
		this.pidx = pidx;
	}
	
	public int getPidx() {
		return pidx;
	}
	public void setPidx(int pidx) {
		this.pidx = pidx;
	}
	String prdname; //模板标题
	public String getPrdname() {
		return prdname;
	}
	public void setPrdname(String prdname) {
		this.prdname = prdname;
	}
	
	int price; // 模板价格
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	
	/**
	 * Stored apart from prdImgInfo_list and not kept in step with it, so the count can differ from
	 * the list size.
	 */
	int prdimgcnt; // 商品图片个数
	public int getPrdimgcnt() {
		return prdimgcnt;
	}
	public void setPrdimgcnt(int prdimgcnt) {
		this.prdimgcnt = prdimgcnt;
	}
	
	/**
	 * Passing null to setPrdImgInfo_list makes later addPrdImgInfo and clearPrdImgInfo calls throw
	 * NullPointerException; the same holds for the other list setters.
	 */
	ArrayList<PrdImgInfo> prdImgInfo_list = new ArrayList<FancyInfo.PrdImgInfo>();
	public ArrayList<PrdImgInfo> getPrdImgInfo_list() {
		return prdImgInfo_list;
	}
	public void setPrdImgInfo_list(ArrayList<PrdImgInfo> prdImgInfo_list) {
		this.prdImgInfo_list = prdImgInfo_list;
	}
	public void addPrdImgInfo(PrdImgInfo prdImgInfo) {
		prdImgInfo_list.add(prdImgInfo);
	}
	public void clearPrdImgInfo() {
		prdImgInfo_list.clear();
	}
	
	ArrayList<PageInfo> pageInfo_list = new ArrayList<FancyInfo.PageInfo>();
	public ArrayList<PageInfo> getPageInfo_list() {
		return pageInfo_list;
	}
	public void setPageInfo_list(ArrayList<PageInfo> pageInfo_list) {
		this.pageInfo_list = pageInfo_list;
	}
	public void addPageInfo(PageInfo pageInfo) {
		pageInfo_list.add(pageInfo);
	}
	public void clearPageInfo() {
		pageInfo_list.clear();
	}
	
	/**
	 * Kept as a String, unlike the int counts above, and not tied to the size of optionInfo_list.
	 */
	String optcnt; // 可选模板尺寸个数
	public String getOptcnt() {
		return optcnt;
	}
	public void setOptcnt(String optcnt) {
		this.optcnt = optcnt;
	}
	
	String optgb; // 可选模板类型
	public String getOptgb() {
		return optgb;
	}
	public void setOptgb(String optgb) {
		this.optgb = optgb;
	}
	
	String optname; // 类型说明(标题)
	public String getOptname() {
		return optname;
	}
	public void setOptname(String optname) {
		this.optname = optname;
	}
	
	ArrayList<OptionInfo> optionInfo_list = new ArrayList<FancyInfo.OptionInfo>();
	public ArrayList<OptionInfo> getOptionInfo_list() {
		return optionInfo_list;
	}
	public void setOptionInfo_list(ArrayList<OptionInfo> optionInfo_list) {
		this.optionInfo_list = optionInfo_list;
	}
	public void addOptionInfo(OptionInfo optionInfo) {
		optionInfo_list.add(optionInfo);
	}
	public void clearOptionInfo() {
		optionInfo_list.clear();
	}	
	
	/**
	 * Independent of each OptionInfo's selected flag; setting one does not update the other.
	 */
	OptionInfo selectOption = null;
	public OptionInfo getSelectOption() {
		return selectOption;
	}
	public void setSelectOption(OptionInfo selectOption) {
		this.selectOption = selectOption;
	}
	
	/**
	 * A String count, not derived from detailInfo_list.
	 */
	String detailcnt; // 详情说明个数
	public String getDetailcnt() {
		return detailcnt;
	}
	public void setDetailcnt(String detailcnt) {
		this.detailcnt = detailcnt;
	}
	
	ArrayList<DetailInfo> detailInfo_list = new ArrayList<FancyInfo.DetailInfo>();
	public ArrayList<DetailInfo> getDetailInfo_list() {
		return detailInfo_list;
	}
	public void setDetailInfo_list(ArrayList<DetailInfo> detailInfo_list) {
		this.detailInfo_list = detailInfo_list;
	}
	public void addDetailInfo(DetailInfo detailInfo) {
		detailInfo_list.add(detailInfo);
	}
	public void clearDetailInfo() {
		detailInfo_list.clear();
	}	
	
	String prddetailimg; // 商品详情缩略图地址
	public String getPrddetailimg() {
		return prddetailimg;
	}
	public void setPrddetailimg(String prddetailimg) {
		this.prddetailimg = prddetailimg;
	}
	
	/**
	 * Stored as given; nothing here parses the resolution.
	 */
	String minresolution;
	public String getMinresolution() {
		return minresolution;
	}
	public void setMinresolution(String minresolution) {
		this.minresolution = minresolution;
	}
	
	/** 模板编辑器接口版本 */
	String editor = "V";
	public String getEditor() {
		return editor;
	}
	public void setEditor(String editor) {
		this.editor = editor;
	}

    /**    
     * 商品资料类
     */
	public static class PrdImgInfo implements Serializable {
		/** 商品资料Uid */
		String idx;
		public String getIdx() {
			return idx;
		}
		public void setIdx(String idx) {
			this.idx = idx;
		}
		/** 商品图片 */
		String img;
		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}
		
		/**
		 * Public field that also has accessors, so direct writes bypass setSelected.
		 */
		public boolean selected;
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		
	}

    /**    
     * 分页资料类
     */
	public static class PageInfo implements Serializable {
		/** 分页uid */
		String idx;
		public String getIdx() {
			return idx;
		}
		public void setIdx(String idx) {
			this.idx = idx;
		}
		/** 底片图片地址 */
		String pageImg;
		public String getPageImg() {
			return pageImg;
		}
		public void setPageImg(String pageImg) {
			this.pageImg = pageImg;
		}
		/** 处理个数 */
		int pageLocCnt;
		/**
		 * Stored apart from pagePrdImgInfo_list; nothing here checks it against the list size.
		 */
		public int getPageLocCnt() {
			return pageLocCnt;
		}
		public void setPageLocCnt(int pageLocCnt) {
			this.pageLocCnt = pageLocCnt;
		}
		/** 页码 */
		int pageNum;
		public int getPageNum() {
			return pageNum;
		}
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
		/** 以前所描述底片所经处理地方所联系的商品资料 */
		ArrayList<PagePrdImgInfo> pagePrdImgInfo_list = new ArrayList<FancyInfo.PageInfo.PagePrdImgInfo>();
		public ArrayList<PagePrdImgInfo> getPagePrdImgInfo_list() {
			return pagePrdImgInfo_list;
		}
		public void setPagePrdImgInfo_list(ArrayList<PagePrdImgInfo> pagePrdImgInfo_list) {
			this.pagePrdImgInfo_list = pagePrdImgInfo_list;
		}
		public void addPagePrdImgInfo(PagePrdImgInfo pagePrdImgInfo) {
			pagePrdImgInfo_list.add(pagePrdImgInfo);
		}
		public void clearPagePrdImgInfo() {
			pagePrdImgInfo_list.clear();
		}
		
		/**
		 * Set only through setPreviewPath and stays null otherwise.
		 */
		String previewPath;
		public String getPreviewPath() {
			return previewPath;
		}
		public void setPreviewPath(String previewPath) {
			this.previewPath = previewPath;
		}
		
	    /**
	     * A slot on a page: x, y, w and h give its rectangle, pageNum and imageNum identify it,
	     * and printFile holds the image assigned to it.
	     */
	    public static class PagePrdImgInfo implements Serializable, Cloneable {
			/** 起始坐标 */
			int x;
			public int getX() {
				return x;
			}
			public void setX(int x) {
				this.x = x;
			}
			/** 起始坐标 */
			int y;
			public int getY() {
				return y;
			}
			public void setY(int y) {
				this.y = y;
			}
			/** 宽度 */
			int w;
			public int getW() {
				return w;
			}
			public void setW(int w) {
				this.w = w;
			}
			/** 高度 */
			int h;
			public int getH() {
				return h;
			}
			public void setH(int h) {
				this.h = h;
			}
			/** 图片编号 */
			int imageNum;
			public int getImageNum() {
				return imageNum;
			}
			public void setImageNum(int imageNum) {
				this.imageNum = imageNum;
			}
			/** 页码 */
			int pageNum;
			public int getPageNum() {
				return pageNum;
			}
			public void setPageNum(int pageNum) {
				this.pageNum = pageNum;
			}
			
			PrintContents.PrintFile printFile;
			
			/**
			 * The rectangle starts at 0,0,0,0 and printFile at null until the setters run.
			 */
			public PagePrdImgInfo(int pageNum, int imageNum) {
				this.pageNum = pageNum;
				this.imageNum = imageNum;
			}
			
			public PrintContents.PrintFile getPrintFile() {
				return printFile;
			}
			public void setPrintFile(PrintContents.PrintFile printFile) {
				this.printFile = printFile;
			}
			
			/**
			 * The path checked depends on cropping: a cropped file needs a non-empty
			 * m_strCompletePath, and an uncropped one needs a non-empty m_strFullPath. E.g.
			 * m_bCroped true with an empty complete path returns false even if m_strFullPath is
			 * set. Call this after setPrintFile, since printFile's fields are read directly.
			 */
			public boolean haveImage() {
				if ((printFile.m_bCroped == true && printFile.m_strCompletePath.equalsIgnoreCase(""))
						|| (printFile.m_bCroped == false && printFile.m_strFullPath.equalsIgnoreCase("")))
					return false;
				else
					return true;
			}

			/**
			 * Shallow copy: the clone shares the same PrintFile object, so changing that file
			 * through one slot shows through the other. x, y, w, h and the numbers are copied.
			 */
			@Override
			public PagePrdImgInfo clone() {
				
				try {
					// The class implements Cloneable, so Object.clone succeeds; the catch exists
					// only for the checked exception.
					return (PagePrdImgInfo)super.clone();
				} catch (CloneNotSupportedException e) {
					return null;
				}
			}
		}
	}

    /**    
     * 详情说明资料类
     */
	public static class DetailInfo implements Serializable {
		
		String title; // 标题
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		
		String content; // 内容
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
	}

    /**    
     * 可选尺寸资料类
     */
	public static class OptionInfo implements Serializable {
		/** uid */
		String idx;
		public String getIdx() {
			return idx;
		}
		public void setIdx(String idx) {
			this.idx = idx;
		}
		
		/** 可选尺寸说明 */
		String opt;
		public String getOpt() {
			return opt;
		}
		public void setOpt(String opt) {
			this.opt = opt;
		}
		
		/** 可选尺寸图片 */
		String optimg;
		public String getOptimg() {
			return optimg;
		}
		public void setOptimg(String optimg) {
			this.optimg = optimg;
		}
		
		/** 可选尺寸附加图片左侧空白宽度 */
		String left;
		/**
		 * Offsets and sizes are kept as text and not parsed here.
		 */
		public String getLeft() {
			return left;
		}
		public void setLeft(String left) {
			this.left = left;
		}
		
		/** 可选尺寸附加图片顶部空白高度 */
		String top;
		public String getTop() {
			return top;
		}
		public void setTop(String top) {
			this.top = top;
		}
		
		/** 可选尺寸附加宽度 */
		String width;
		public String getWidth() {
			return width;
		}
		public void setWidth(String width) {
			this.width = width;
		}
		
		/** 可选尺寸附加高度 */
		String height;
		public String getHeight() {
			return height;
		}
		public void setHeight(String height) {
			this.height = height;
		}
		
		/** 相应版式的可选尺寸图片 */
		String optimg1;
		/**
		 * The suffixed fields repeat the image, offsets and size for a second layout of the same
		 * option.
		 */
		public String getOptimg1() {
			return optimg1;
		}
		public void setOptimg1(String optimg1) {
			this.optimg1 = optimg1;
		}
		
		/** 相应版式的可选尺寸附加图片左侧空白宽度 */
		String left1;
		public String getLeft1() {
			return left1;
		}
		public void setLeft1(String left1) {
			this.left1 = left1;
		}
		
		/** 相应版式的可选尺寸附加图片顶部空白高度 */
		String top1;
		public String getTop1() {
			return top1;
		}
		public void setTop1(String top1) {
			this.top1 = top1;
		}
		
		/** 相应版式的可选尺寸附加宽度 */
		String width1;
		public String getWidth1() {
			return width1;
		}
		public void setWidth1(String width1) {
			this.width1 = width1;
		}
		
		/** 相应版式的可选尺寸附加高度 */
		String height1;
		public String getHeight1() {
			return height1;
		}
		public void setHeight1(String height1) {
			this.height1 = height1;
		}
		
		/** 可选尺寸附加费用 */
		int optprice;
		public int getOptprice() {
			return optprice;
		}
		public void setOptprice(int optprice) {
			this.optprice = optprice;
		}
		
		/** 是否提供裁切功能(Y or N) */
		String cutyn;
		/**
		 * Stored as text; nothing here checks that it is Y or N.
		 */
		public String getCutyn() {
			return cutyn;
		}
		public void setCutyn(String cutyn) {
			this.cutyn = cutyn;
		}
		
		/**
		 * Starts false for each new option.
		 */
		boolean selected = false;
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}		
	}
}
