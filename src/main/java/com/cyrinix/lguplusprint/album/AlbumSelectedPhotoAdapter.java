/*
 * Backs a horizontal strip of photobook page slots that is read straight from the shared static
 * list AlbumContents.arrBunHalFiles, with one extra trailing cell that adds pages. The constructor
 * calls setImageToArray, which maps the selections in AlbumContents.selectedFiles onto the slots,
 * so building the adapter changes shared state. addPage inserts a two-page spread just before the
 * epilogue slots, and removeEmptyPage deletes spreads that have no images, scanning from the end.
 * Each of these three writes the new added-page count back into GlobalStat's SelectPhotoBookInfo
 * and nulls its cached string, so the stored book info follows the slot list.
 */
package com.cyrinix.lguplusprint.album;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.GlobalStat.BunhalPhotobookTemplate;
import com.cyrinix.lguplusprint.GlobalStat.SelectPhotoBookInfo;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.AlbumContents.AlbumUnionSelectInfo;
import com.cyrinix.lguplusprint.album.AlbumContents.BookPageImageInfo;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * Each slot's border and padding come from its posType, so adjacent slots of one spread draw as a
 * single joined frame; getCount is the slot count plus one for the add cell.
 */
public class AlbumSelectedPhotoAdapter extends BaseAdapter {
	
	private Context m_context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	
	private int type = TYPE_ALBUM_GALLERY;
	public final static int TYPE_ALBUM_GALLERY = 1;
	public final static int TYPE_ALBUM_IMAGE = 2;
	public final static int TYPE_ALBUM_EXTENAL = 3;
	private int paddingSize = 3;
	/**
	 * Pixel size used as the target width and height when thumbnails are loaded; the constructor
	 * always replaces the default.
	 */
	private int ITEM_WIDTH = 60;
	
	public AlbumSelectedPhotoAdapter(Context _context, int type) {
		m_context = _context;
		inflater = LayoutInflater.from(m_context);
		this.type = type;
		// The cast requires the context to be an AlbumGalleryActivity; the delete listener in
		// getView casts it the same way.
		AlbumGalleryActivity context = ((AlbumGalleryActivity)m_context);
		
		if (context == null) {
			int COLUMN_COUNT = m_context.getResources().getInteger(R.integer.file_grid_col_count);	// # of columns.
			// Width of one grid column: screen width minus (columns + 1) spacings, divided by the
			// column count; e.g. (1080 - 10 * 4) / 3 = 346 px.
			ITEM_WIDTH = (Utils.getScreenWidth(context) - m_context.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing) * (COLUMN_COUNT+1)) / COLUMN_COUNT;
		} else {
			ITEM_WIDTH = 90;
		}

		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.stub)
			.showImageForEmptyUri(R.drawable.no_image_camera)
			.showImageOnFail(R.drawable.no_image_camera)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		
		// Converted to pixels once here; the edge cases in getView halve it, e.g. 6 px becomes 3
		// px by integer division.
		paddingSize = Utils.convertDipToPixels(m_context, 3);
		
		setImageToArray();
	}
	
	@Override
	public int getCount() {
		// The extra position is the add-page cell, so the count is at least 1 even when there are
		// no slots.
		return AlbumContents.arrBunHalFiles.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers must index AlbumContents.arrBunHalFiles directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		ViewHolder holder = null;

		if (currentView == null) {
			currentView = inflater.inflate(R.layout.collage_col_selected_photo_new, null);

			holder = new ViewHolder();
			holder.li_frame = (LinearLayout) currentView.findViewById(R.id.li_frame);
			holder.reImageFrame = (RelativeLayout) currentView.findViewById(R.id.reImageFrame);
			holder.imvThumbnail = (ImageView) currentView.findViewById(R.id.imv_collage);
			holder.imgDel = (ImageView) currentView.findViewById(R.id.imgThumbDelete);
			holder.tvName = (TextView) currentView.findViewById(R.id.tvName);
			holder.tvName.setText(null);
			currentView.setTag(holder);

		} else {
			holder = (ViewHolder) currentView.getTag();
		}
		
		// The position just past the last slot is the add-page button; the "2P" label matches
		// addPage always inserting two pages.
		if(position == AlbumContents.arrBunHalFiles.size()) {
			holder.reImageFrame.setBackgroundResource(R.drawable.border_red_2dp);
			holder.li_frame.setPadding(paddingSize*2, 0, paddingSize*2, 0);
			holder.reImageFrame.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
			holder.imvThumbnail.setImageResource(R.drawable.btn_add_page);
			holder.imvThumbnail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addPage();
				}
			});
			holder.imgDel.setVisibility(View.GONE);
			holder.tvName.setText("2P");
			return currentView;
		} 

		final BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(position);
		// Rows are recycled, so a view that last showed the add button still carries its click
		// listener, which must be removed here.
		holder.imvThumbnail.setOnClickListener(null);
		holder.imvThumbnail.setClickable(false);
		
		// posType 0 is a standalone slot, 1 the left edge of a spread, 2 an inner slot and 3 the
		// right edge; inner sides get half padding and no outer margin so neighbours meet.
		if(item.getPosType() == 0) {
			holder.reImageFrame.setBackgroundResource(R.drawable.border_red_2dp);
			holder.li_frame.setPadding(paddingSize*2, 0, paddingSize*2, 0);
			holder.reImageFrame.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		} else if(item.getPosType() == 1) {
			holder.reImageFrame.setBackgroundResource(R.drawable.border_red_2dp_left);
			holder.li_frame.setPadding(paddingSize*2, 0, 0, 0);
			holder.reImageFrame.setPadding(paddingSize, paddingSize, (paddingSize/2), paddingSize);
		} else if(item.getPosType() == 3) {
			holder.reImageFrame.setBackgroundResource(R.drawable.border_red_2dp_right);
			holder.li_frame.setPadding(0, 0, paddingSize*2, 0);
			holder.reImageFrame.setPadding(paddingSize/2, paddingSize, paddingSize, paddingSize);
		} else if(item.getPosType() == 2) {
			holder.reImageFrame.setBackgroundResource(R.drawable.border_red_2dp_center);
			holder.li_frame.setPadding(0, 0, 0, 0);
			holder.reImageFrame.setPadding(paddingSize/2, paddingSize, paddingSize/2, paddingSize);
		}

		
		if(item.haveImage() == true) {
			MyImageLoader.loadImageWithPicasso(m_context, (ImageView) currentView.findViewById(R.id.imv_collage),
					"file://"+item.m_strLocalPath, R.drawable.no_image, R.drawable.no_image, true, ITEM_WIDTH, ITEM_WIDTH);
			holder.imgDel.setVisibility(View.VISIBLE);
			// The position is kept on the delete button and read at click time, and the slot's
			// thumb id and path are then passed to the activity to drop that selection.
			holder.imgDel.setTag(position);
			holder.imgDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(pos);
					long lId = info.m_lLocalThumbId;
					String str = info.m_strLocalPath;
					((AlbumGalleryActivity) m_context).removeOneSelect(lId, str);
				}
			});
		} else {
			// Blanks the thumbnail so a recycled row does not keep showing another slot's photo.
			holder.imvThumbnail.setImageResource(R.color.white);
			holder.imgDel.setVisibility(View.GONE);
		}

		holder.tvName.setVisibility(View.VISIBLE);
		// Page types 1, 2 and 4 get fixed labels; every other slot shows its zero-based page
		// number plus one, e.g. pageNum 0 becomes "1p".
		if(item.getPageType() == 1) {
			holder.tvName.setText("커버");
		} else if(item.getPageType() == 2) {
			holder.tvName.setText("프롤로그");
		} else if(item.getPageType() == 4) {
			holder.tvName.setText("에필로그");
		} else {
			holder.tvName.setText(null);
			holder.tvName.setText(Integer.toString(item.getPageNum()+1) + "p");
		}

		return currentView;
	}
	
	/**
	 * Returns true when it trimmed the list back to the minimum layout and false when it only
	 * redistributed images. Trimming happens when the selection count is at most the minimum image
	 * count while the slots outnumber it.
	 */
	public boolean setImageToArray() {
		boolean bOver = true;
		
		if(AlbumContents.selectedFiles.size() <= AlbumContents.m_nMinImageCount_bunhal && AlbumContents.arrBunHalFiles.size() > AlbumContents.m_nMinImageCount_bunhal) {
			int len = AlbumContents.arrBunHalFiles.size();
			for(int i=0; i<len; i++) {
				if(AlbumContents.arrBunHalFiles.size() > i) { 
					// content pages beyond the minimum are removed, the rest are cleared
					if(AlbumContents.arrBunHalFiles.get(i).getPageType() == 3 &&
						AlbumContents.arrBunHalFiles.get(i).getPageNum() >= AlbumContents.m_nMinPages_bunhal) {
						// Removing shifts the next slot into index i, so i is stepped back to
						// examine it; the size check above stops the loop because len no longer
						// matches the shrunken list.
						AlbumContents.arrBunHalFiles.remove(i);
						i = i - 1;
					} else {
						AlbumContents.arrBunHalFiles.get(i).deleteImage();
					}
				} else {
					break;
				}
			}
			
			len = AlbumContents.selectedFiles.size();
			for (int i = 0; i < len; i++) {
				AlbumUnionSelectInfo selectInfo = AlbumContents.selectedFiles.get(i);
				// After trimming, selections are laid out in order and their stored page index is
				// rewritten to match their new slot.
				selectInfo.m_nPageIndex = i;
				if (i < AlbumContents.arrBunHalFiles.size()) {
					AlbumContents.arrBunHalFiles.get(i).setUnionSelectInfo(selectInfo);
				}
			}

			// Any added pages are gone after trimming, so the count resets to 0 and is stored back
			// into the book info.
			AlbumContents.m_nAddPages_bunhal = 0;
			GlobalStat g = (GlobalStat) m_context.getApplicationContext();
			SelectPhotoBookInfo spbi = g.getBunhalSelectBookInfo();
			spbi.setAddPage(AlbumContents.m_nAddPages_bunhal);
			g.m_strBunhalSelectPhotoBookInfo = null;
			g.setBunhalSelectBookInfo(spbi);
			
		} else {
			// Clears every slot first so images of removed selections do not remain.
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++) {
				AlbumContents.arrBunHalFiles.get(i).deleteImage();
			}
			
			// setting images in arrBunHalFiles.
			for (int i = 0; i < AlbumContents.selectedFiles.size(); i++) {
				AlbumUnionSelectInfo selectInfo = AlbumContents.selectedFiles.get(i);
				
				// Each selection returns to its remembered slot; indexes outside the current list
				// are skipped.
				if(selectInfo.m_nPageIndex >= 0 && selectInfo.m_nPageIndex < AlbumContents.arrBunHalFiles.size() ) {
					AlbumContents.arrBunHalFiles.get(selectInfo.m_nPageIndex).setUnionSelectInfo(selectInfo);
				}
			}
			bOver = false;
		}
		
		return bOver;
	}
	
	/**
	 * Inserts a spread built from the two templates after the one used by the last content slot
	 * before the epilogue. The epilogue's slot count comes from its template, and the slot at size
	 * minus that count minus one is the reference for page number, image number, template and x
	 * position.
	 */
	public void addPage() {
		int paddingSize = this.paddingSize;
		int pp = paddingSize;
		int lw = Utils.convertDipToPixels(m_context, 42);
		
		GlobalStat g = (GlobalStat) m_context.getApplicationContext();
		SelectPhotoBookInfo spbi = g.getBunhalSelectBookInfo();
		
		BunhalPhotobookTemplate btp = g.getBunhalTemplateInfo("epil");
		
		int epilplatesizeBasic = btp.getPagePosList().size();
		
		int xpos = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic - 1).m_nPos;
		
		int nCurrentPageNum = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic - 1).getPageNum();
		int nImageNum = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic - 1).getImageUniqueNum();
		int nTempleteNum = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic - 1).getTemplateNum();
		
		// The new spread would bring the page number past the maximum, e.g. last page 19 with a
		// maximum of 20 gives 20 >= 20, so a toast is shown and nothing is added.
		if(nCurrentPageNum + 1 >= spbi.getMaxPage()) {
			String buf = String.format("최대 %s페이지 이상 추가하실 수 없습니다.",String.valueOf(spbi.getMaxPage()));
			Toast.makeText(m_context, buf, Toast.LENGTH_SHORT).show();
			return;
		}
		
		ArrayList<BunhalPhotobookTemplate> arrTemplateList = g.getBunhalTemplatePageList();
		int tSize = arrTemplateList.size();
		// Templates are used in left/right pairs, so an odd trailing template is ignored.
		if(tSize % 2 == 1) {
			tSize = tSize - 1;
		}
		
		int nTempCount = 0;
		int nFirstTemplateNum = 0;
		// Wraps the template cycle: with tSize 6, a last template of 3 starts the new spread at 4
		// (templates 4 and 5), while 5 gives 7 >= 6 and restarts at 0.
		if(nTempleteNum + 2 >= tSize) {
			nFirstTemplateNum = 0;
		} else {
			nFirstTemplateNum = nTempleteNum + 1;
		}
		
		for(int k=nFirstTemplateNum; k<nFirstTemplateNum+2; k++) {
			nCurrentPageNum++;
			BunhalPhotobookTemplate t = arrTemplateList.get(k);
			
			for(int i=0; i<t.getPagePosList().size(); i++) {
				// 1 = left, 2 = center, 3 = right
				int posT = 0;
				// Even templates are left pages, whose first slot is the left edge; odd templates
				// are right pages, whose last slot is the right edge; all others are inner slots.
				if (k % 2 == 0) {
					if (i == 0) {
						posT = 1;
					} else {
						posT = 2;
					}
				} else {
					if (i == t.getPagePosList().size() - 1) {
						posT = 3;
					} else {
						posT = 2;
					}
				}
				nTempCount++;
				BookPageImageInfo info = new BookPageImageInfo();
				info.setPageType(3);
				info.setPageNum(nCurrentPageNum);
				info.setPosType(posT);
				info.setImageUniqueNum(nImageNum + 1);
				info.setNumInPage(i);
				info.setTemplateNum(k);
				info.setPosInfo(t.getPagePosList().get(i));
				info.setHaveImage(false);
				
				// set position.
				if(posT == 1) {
					// Running x offset per slot: with pp = 6 and lw = 84, a left or right edge
					// advances 18 + 3 + 84 = 105 and an inner slot 3 + 3 + 84 = 90.
					xpos = xpos + ((pp * 2) + pp) + (pp / 2) + lw;
					info.m_nPos = xpos;
				} else if(posT == 3) {
					xpos = xpos + ((pp * 2) + (pp / 2)) + pp + lw;
					info.m_nPos = xpos;
				} else if(posT == 2) {
					xpos = xpos + (pp / 2) + (pp / 2) + lw;
					info.m_nPos = xpos;
				}
				
				// Inserting at size minus the epilogue count keeps the epilogue slots last and
				// keeps the new slots in order.
				AlbumContents.arrBunHalFiles.add(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic, info);
				nImageNum++;
			}
		}

		// position copy.
		for (int i = 0; i < epilplatesizeBasic; i++) {
			//이미지 카피
			if(AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic + i).haveImage) {
				
				// Index of the i-th newly inserted slot; any image sitting in the i-th epilogue
				// slot moves there and that epilogue slot is emptied.
				int oldposition = AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic - nTempCount + i;
				AlbumContents.arrBunHalFiles.get(oldposition).m_lLocalThumbId = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic + i).m_lLocalThumbId;
				AlbumContents.arrBunHalFiles.get(oldposition).m_strFolderId = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic + i).m_strFolderId;
				AlbumContents.arrBunHalFiles.get(oldposition).m_strLocalPath = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic + i).m_strLocalPath;
				AlbumContents.arrBunHalFiles.get(oldposition).setHaveImage(true);
				
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic + i).m_lLocalThumbId = 0L;
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic + i).m_strFolderId = "";
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic + i).m_strLocalPath = "";
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic + i).setHaveImage(false);
			}
			if(i == 0) {
				// Epilogue slots are placed after the new spread; the first gets a wider gap of 6
				// * pp + lw, the rest pp + lw each.
				xpos = xpos + ((pp * 2) + (pp * 2)) + (pp * 2) + lw;
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic + i).m_nPos = xpos;
			} else {
				xpos = xpos + pp + lw;
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic + i).m_nPos = xpos;
			}
			
		}
		
		notifyDataSetChanged();
		
		// Two pages were added, so the count grows by 2 and is stored back into the book info.
		AlbumContents.m_nAddPages_bunhal = AlbumContents.m_nAddPages_bunhal + 2;
		spbi.setAddPage(AlbumContents.m_nAddPages_bunhal);
		g.m_strBunhalSelectPhotoBookInfo = null;
		g.setBunhalSelectBookInfo(spbi);
	}
	
	/**
	 * Only runs while the last content page is above the minimum. The scan walks backwards,
	 * counting empty slots per page: right pages (odd template) in nPrevCount and left pages (even
	 * template) in nFirstCount. Both start at -1 as the not-yet-counted state.
	 */
	public void removeEmptyPage() {
		GlobalStat g = (GlobalStat) m_context.getApplicationContext();
		SelectPhotoBookInfo spbi = g.getBunhalSelectBookInfo();
		
		ArrayList<BunhalPhotobookTemplate> arrTemplateList = g.getBunhalTemplatePageList();
		
		int tSize = arrTemplateList.size();
		if(tSize % 2 == 1) {
			tSize = tSize - 1;
		}
		
		BunhalPhotobookTemplate btp = g.getBunhalTemplateInfo("epil");
		
		int epilplatesizeBasic = btp.getPagePosList().size();
		int nCurrentPageNum = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size() - epilplatesizeBasic - 1).getPageNum();
		Log.d("TAG", "CurrentPageNum=" + String.valueOf(nCurrentPageNum) + " MinPage=" + spbi.getMinPage());
		if(nCurrentPageNum > spbi.getMinPage()) {
			
			int len = AlbumContents.arrBunHalFiles.size();
			int nRemoveCount = 0;
			int nPageNum = -1;
			int nPrePageNum = -1;
			int nFirstCount = -1;
			int nPrevCount = -1;
			for(int i=len - 1; i>=0; i--) {
				
				BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
				if(info.getPageType() == 3) {
					if(info.getTemplateNum() % 2 == 0) {
						if(nPageNum != info.getPageNum()) {
							nPageNum = info.getPageNum();
							nFirstCount = 0;
						}
						if(!info.haveImage()) {
							nFirstCount++;
						}
					} else {
						
						// Reaching a new right page means the spread just passed is fully counted
						// and can be tested.
						if(nPrePageNum != info.getPageNum()) {
							
							// Templates of the spread just passed: two after this right page,
							// wrapped; e.g. with tSize 6, template 3 gives 5 with 4 before it, and
							// 5 gives 1 with 0 before it.
							int nCurTemplate = info.getTemplateNum() + 2;
							if(nCurTemplate >= tSize) {
								nCurTemplate = nCurTemplate - tSize; 
							}
							
							int nPreTemplate = nCurTemplate == 0 ? tSize - 1 : nCurTemplate - 1;
							// both pages of the spread are completely empty
							if(nCurrentPageNum > spbi.getMinPage() && nPrevCount == arrTemplateList.get(nCurTemplate).getImgCnt() && nFirstCount == arrTemplateList.get(nPreTemplate).getImgCnt()) {
								// The spread just passed starts at i + 1, so removing that index
								// repeatedly deletes exactly its slots.
								nRemoveCount = nPrevCount + nFirstCount;
								for(int k = 0; k<nRemoveCount; k++) {
									AlbumContents.arrBunHalFiles.remove(i+1);
								}
								
								for(int j=i+1; j<AlbumContents.arrBunHalFiles.size(); j++) {
									if(AlbumContents.arrBunHalFiles.get(j).getPageType() == 3) {
										// Later content pages move back by the two deleted pages
										// so the numbering stays continuous.
										int nPageNumTemp = AlbumContents.arrBunHalFiles.get(j).getPageNum() - 2;
										AlbumContents.arrBunHalFiles.get(j).setPageNum(nPageNumTemp);
									}
								}
								
								AlbumContents.m_nAddPages_bunhal = AlbumContents.m_nAddPages_bunhal - 2;
								nCurrentPageNum = nCurrentPageNum - 2;
								spbi.setAddPage(AlbumContents.m_nAddPages_bunhal);
								g.m_strBunhalSelectPhotoBookInfo = null;
								g.setBunhalSelectBookInfo(spbi);
							}
							nPrePageNum = info.getPageNum();
							nPrevCount = 0;
						}
						if(!info.haveImage()) {
							nPrevCount++;
						}
					}
				}
			}
			
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Caches one row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		LinearLayout li_frame;
		RelativeLayout reImageFrame;
		ImageView imvThumbnail;
		ImageView imgDel;
		TextView tvName;
	}
}
