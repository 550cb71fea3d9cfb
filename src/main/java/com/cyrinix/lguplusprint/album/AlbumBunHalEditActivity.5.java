package com.cyrinix.lguplusprint.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.dialog.AlertDlg;
import com.cyrinix.lguplusprint.dialog.SaveboxDlg;
import com.cyrinix.lguplusprint.dialog.SaveboxDlgChoice;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewScaleTranslateAnimation;
import com.cyrinix.lguplusprint.info.SaveboxActivity;
import com.cyrinix.lguplusprint.utils.DatabaseHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Editing screen for a photobook made of pages in pairs (spreads). It swaps photos between slots
 * with an animation, adds and deletes pages, and crops each photo to its slot's shape.
 */
public class AlbumBunHalEditActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<AlbumPageItem> albumPageItemList;
	private GlobalStat.SelectPhotoBookInfo curBookInfo;
	private int m_nTouchedPagePos, m_nTouchedImgPos;
	private int m_nTouchedMovePagePos, m_nTouchedMoveImgPos;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;
	private int SCREEN_WIDTH;
	private int m_nMainItemWidth, m_nMainItemHeight, 
	m_nPaddingLeftRight_main, m_nPaddingTop_main, m_nPaddingBottom_main, 
	m_nMainCoverWidth, m_nMainCoverHeight, 
	m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingBottom_main_cover;
	private RelativeLayout rePageFrame;
	private TextView tvAddPage;
	private TextView tvDelPage;
	private View vTouched;
	private View vTouchedMove;
	private SaveboxDlg mSaveboxDlg;
	private SaveboxDlgChoice mSaveboxDlgChoice;
	
	public void switchImages(AlbumImageItem moveItem, AlbumImageItem touchedItem) {
		RelativeLayout.LayoutParams lp;
		int width = m_nMainItemWidth * 2 + (m_nPaddingLeftRight_main * 2);	// 2 means two pages
		int height = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;
		int mainCoverWidth = m_nMainCoverWidth + (m_nPaddingLeftRight_main_cover * 2);
		int mainCoverHeight = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;
		Animation animMove, animTouch;
		
		int page1Padding_top = 0, page1Padding_left = 0;
		int page2Padding_top = 0, page2Padding_left = 0;
		// Cover page set default padding for start page
		if (m_nTouchedPagePos < 2) {			// 표지페이지는 중앙에 위치한다. 크기 때문에 패딩 좌표설정 따로 필요함.
			page1Padding_top = (rePageFrame.getHeight() - mainCoverHeight) / 2 + m_nPaddingTop_main_cover;
			page2Padding_top = page1Padding_top;	// the padding value of height is same
			page1Padding_left = (SCREEN_WIDTH - mainCoverWidth) / 2 + m_nPaddingLeftRight_main_cover;
			page2Padding_left = page1Padding_left;		// initialize
			// An even position is the left half of the spread and an odd one the right half,
			// shifted by half the spread width. For example, with SCREEN_WIDTH 1080 and width
			// 1000, the left page starts at 40 plus side padding and the right page 500 further.
			page1Padding_left = ( m_nTouchedMovePagePos % 2 == 0 ) ? page1Padding_left : page1Padding_left + mainCoverWidth/2;
			page2Padding_left = ( m_nTouchedPagePos % 2 == 0 ) ? page2Padding_left : page2Padding_left + mainCoverWidth/2;
		} else {
			int tempPadding_top = (rePageFrame.getHeight() - height) / 2;
			page1Padding_top = page2Padding_top = tempPadding_top + m_nPaddingTop_main;
			page1Padding_left = (SCREEN_WIDTH - width) / 2 + m_nPaddingLeftRight_main;
			page2Padding_left = page1Padding_left;		// initialize
			page1Padding_left = ( m_nTouchedMovePagePos % 2 == 0 ) ? page1Padding_left : page1Padding_left + width/2;
			page2Padding_left = ( m_nTouchedPagePos % 2 == 0 ) ? page2Padding_left : page2Padding_left + width/2;
		}

		
		// Returns before any overlay is added or any data is swapped, so nothing changes.
		if (vTouchedMove == null)
			return ;
		
		// 움직일 이미지 뷰 설정
		float oldX = vTouchedMove.getLeft() + page1Padding_left;
		float oldY = vTouchedMove.getTop();

		float oldWidth = vTouchedMove.getWidth();
		float oldHeight = vTouchedMove.getHeight();
		// Scale factors that make the moving copy end at the other view's size. The translation
		// below runs from centre to centre, so each copy lands on the other's slot.
		float deltaWidth = (vTouched.getWidth() / oldWidth);
		float deltaHeight = ((float) vTouched.getHeight() / oldHeight);
		float newX = oldX + (oldWidth / 2);
		float newY = oldY + (oldHeight / 2);

		// 터치 반응할 이미지 뷰 설정
		float oldX_touched = vTouched.getLeft() + page2Padding_left;
		float oldY_touched = vTouched.getTop();

		float oldWidth_touched = vTouched.getWidth();
		float oldHeight_touched = vTouched.getHeight();
		float deltaWidth_touched = (vTouchedMove.getWidth() / oldWidth_touched);
		float deltaHeight_touched = ((float) vTouchedMove.getHeight() / oldHeight_touched);
		float newX_touched = oldX_touched + (oldWidth_touched / 2);
		float newY_touched = oldY_touched + (oldHeight_touched / 2);


		
		// 이동 연출 이미지 뷰 생성
		final ImageView imgMove = new ImageView(this);
		imgMove.setScaleType( ImageView.ScaleType.CENTER_CROP );
		lp = new RelativeLayout.LayoutParams((int)oldWidth, (int)oldHeight);
		lp.leftMargin = (int)oldX;
		lp.topMargin = (int)oldY + page1Padding_top;
		imgMove.setImageBitmap(Utils.getBitmapWithRectWithRotation(moveItem.getPath(), moveItem.getTrimX(),
				moveItem.getTrimY(), moveItem.getTrimWidth(),
				moveItem.getTrimHeight(), moveItem.getRotation(), 256));
		imgMove.setLayoutParams( lp );
		
		// 터치 연출 이미지 뷰 생성
		final ImageView imgTouched = new ImageView(this);
		imgTouched.setScaleType( ImageView.ScaleType.CENTER_CROP );
		lp = new RelativeLayout.LayoutParams(
				(int)oldWidth_touched, (int)oldHeight_touched);
		lp.leftMargin = (int)oldX_touched;
		lp.topMargin = (int)oldY_touched + page2Padding_top;
		imgTouched.setImageBitmap(Utils.getBitmapWithRectWithRotation(touchedItem.getPath(), touchedItem.getTrimX(),
				touchedItem.getTrimY(), touchedItem.getTrimWidth(),
				touchedItem.getTrimHeight(), touchedItem.getRotation(), 256));
		imgTouched.setLayoutParams( lp );
		
		// 효과 브라인드 처리
		final ImageView imgBlind = new ImageView(this);
		imgMove.setScaleType( ImageView.ScaleType.FIT_XY );
		lp = new RelativeLayout.LayoutParams(
				(int)(oldWidth + oldWidth_touched), (int)oldHeight);
		lp.leftMargin = (int)oldX;
		lp.topMargin = (int)oldY + page1Padding_top;
		imgBlind.setImageResource( R.drawable.bg_page_effect );
		imgBlind.setLayoutParams( lp );

		// 페이지에 연출 이미지 추가
		rePageFrame.addView(imgMove);
		rePageFrame.addView(imgTouched);
		rePageFrame.addView(imgBlind);

		animMove = new ViewScaleTranslateAnimation(imgMove, deltaWidth, deltaHeight, 
				newX_touched - newX, newY_touched - newY);
		animMove.setAnimationListener( new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		animTouch = new ViewScaleTranslateAnimation(imgTouched, deltaWidth_touched, deltaHeight_touched,
				newX - newX_touched, newY - newY_touched);
		animTouch.setAnimationListener( new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		animMove.setInterpolator(AnimationUtils.loadInterpolator( 
				getApplicationContext(), android.R.anim.decelerate_interpolator) );
		animMove.setDuration(1000);
		imgMove.startAnimation(animMove);

		animTouch.setInterpolator(AnimationUtils.loadInterpolator(
				getApplicationContext(), android.R.anim.decelerate_interpolator) );
		animTouch.setDuration(1000);
		imgTouched.startAnimation(animTouch);
		
		// change image information already loaded
		AlbumImageItem img_temp = new AlbumImageItem();

		AlbumImageItem img_move = (AlbumImageItem) albumPageItemList.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos);
		img_temp.switchImage(img_move);
		AlbumImageItem img_touched = (AlbumImageItem) albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
		img_move.switchImage(img_touched);
		img_touched.switchImage(img_temp);
		
		// set Rect to Move and Touched Page Images
		if (m_nTouchedPagePos == m_nTouchedMovePagePos)
			setRectToAllImageInPage(m_nTouchedPagePos);
		else {
			setRectToAllImageInPage(m_nTouchedPagePos);
			setRectToAllImageInPage(m_nTouchedMovePagePos);
		}
		
		// save files
		new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2) ).execute();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		imageLoader.clearMemoryCache();
	}

	@Override
	public void onBackPressed() {
		// The dialog cannot be cancelled, so the user must choose. "네" closes the screen and drops
		// unsaved edits.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("저장하지 않은 내용은 삭제됩니다.\n포토북 편집을 취소하시겠습니까?")
		.setCancelable(false)
		.setPositiveButton("네", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
			case R.id.imgBtnBack:
                onBackPressed();
				break;
			case R.id.btnTopRight:
				// -1 means no empty slot. Otherwise the user is told, and on confirm that page is
				// opened.
				int m_nEmptyPage = getCheckEmptyImage();
				if (m_nEmptyPage > -1) {
					AlertDlg dlg = new AlertDlg(AlbumBunHalEditActivity.this, R.string.lbl_photobook_edit,
							R.string.notice_photobook_have_empty_page, R.string.btn_verify, -1, false);
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							AlertDlg dlg = (AlertDlg) dialog;
							if (dlg.m_bResult) {
								selectedSubList(m_nEmptyPage, false);
							}
						}
					});
					dlg.show();
				} else {
					showOrderDlg();
				}
				break;
			case R.id.li_PhotoName:
			case R.id.tvBtnChangeName:
				showInputNameDialog();
				break;
			case R.id.tvAddPage:		//  페이지 추가
				addPage();
				break;
			case R.id.tvDelPage:		// 페이지 삭제
				// Deletion is refused once the list size minus 8 is at or below the book's minimum
				// page count.
				if(albumPageItemList.size()-8<=curBookInfo.getMinPage()){
					Toast.makeText(this,"최소 페이지수 이하로는 삭제할 수 없습니다.", Toast.LENGTH_LONG).show();
					return;
				}
				final AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage("페이지를 삭제하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deletePage();
					}
				}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				final AlertDialog alert = builder.create();
				alert.show();
				break;
		default:
			break;
		}
	}

	/**
	 * For each filled slot, finds the largest crop of the source that has the slot's aspect ratio,
	 * centred on the trim centre. It writes that crop to a cache JPEG.
	 */
	private void setRectToImage(int idxPage) {
		final AlbumPageItem albumPageItem = albumPageItemList.get(idxPage);
		for (int idx = 0; idx < albumPageItem.getPageImageList().size(); idx++) {
			AlbumImageItem item = (AlbumImageItem) albumPageItem.getPageImageList().get(idx);
			
			if ( !item.haveImage() )
				continue;
			
			// A slot with no path gets an empty local path and no crop.
			if ( item.getPath() == null )
				item.setLocalPath("");
			else {
				String fullpath = item.getFullPath();
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				
				BitmapFactory.decodeFile(fullpath, option);
				
				int srcWidth = option.outWidth;
				int srcHeight = option.outHeight;

				// Untrimmed items take their rotation from EXIF. At 90 or 270 degrees the width
				// and height swap, so the ratio is measured on the upright image.
				if (!item.isTrimming()) {
					item.setRotation(Utils.GetExifOrientation(fullpath));
					if (item.getRotation() == 90 || item.getRotation() == 270) {
						int reverse = srcWidth;
						srcWidth = srcHeight;
						srcHeight = reverse;
					}
				}
				
				Point p = getTrimRectCenterPoint(fullpath, srcWidth, srcHeight);
				
				int l=0,t=0;
				int w=0,h=0;
				int cx=p.x, cy=p.y;
				float srcRatio = (float) srcHeight / srcWidth;
				float dstRatio = (float) item.getHeight() / item.getWidth();
				
				// A source that is taller than the slot keeps its full width and crops height.
				// Otherwise it keeps full height and crops width. For example, a 4000x3000 source
				// in a square slot gives w=3000, h=3000, and a centre x of 2000 gives l=500.
				if (srcRatio >= dstRatio) {
					w = srcWidth;
					h = (int) (dstRatio * srcWidth);
					int hh = h / 2;
					// Clamping keeps the crop inside the source.
					if (cy < hh) cy = hh;
					else if (cy > (srcHeight - hh)) cy = srcHeight - hh;
					
					t = cy - hh;
				}
				else {
					h = srcHeight;
					w = (int) ((float) item.getWidth() / item.getHeight() * srcHeight);
					int ww = w / 2;
					if (cx < ww) cx = ww;
					else if (cx > (srcWidth - ww)) cx = srcWidth - ww;
					l = cx - ww;
				}
				item.setTrimInfo(l, t, w, h);

				try {
					String cacheImagePath = String.format("%s/%s.jpg",
							GlobalConst.ALBUM_BUNHAL_CACHE_DIR, "temp"
									+ System.currentTimeMillis());

					int nOrientation = ExifInterface.ORIENTATION_UNDEFINED;
					
					Bitmap tempbitmap = CommonUtils.getBitmap(Uri.parse("file://" + item.m_strFullPath), this);

					if (item.m_strFullPath.contains("file://")) {
						item.m_strFullPath = item.m_strFullPath.substring(7);
					}
					try {
						ExifInterface exif = null;
						exif = new ExifInterface(item.m_strFullPath);
						nOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// EXIF rotation is added to the item's rotation, mod 360. For example, 270 +
					// 180 gives 90.
					if (nOrientation == ExifInterface.ORIENTATION_ROTATE_90)
						tempbitmap = imgRotate(tempbitmap, (item.getRotation() + 90) % 360);
					else if (nOrientation == ExifInterface.ORIENTATION_ROTATE_180)
						tempbitmap = imgRotate(tempbitmap, (item.getRotation() + 180) % 360);
					else if (nOrientation == ExifInterface.ORIENTATION_ROTATE_270)
						tempbitmap = imgRotate(tempbitmap, (item.getRotation() + 270) % 360);
					else
						tempbitmap = imgRotate(tempbitmap, item.getRotation());
					
					// Any failure here, such as a crop outside the bitmap, lands in the catch
					// below and leaves the local path unchanged.
					tempbitmap = Bitmap.createBitmap(tempbitmap, l, t, w, h);
					tempbitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							new FileOutputStream(new File(cacheImagePath)));
					
					// Only the file path is kept, so the bitmap is released.
					tempbitmap.recycle();
					item.m_strLocalPath = cacheImagePath;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} // if - getPath
		} // for - getPageImageList 
	}

	private void editImage() {
	}
	
	private Bitmap imgRotate(Bitmap bitmap, int nDegree){
    	if(nDegree != 0 && bitmap != null){
			Matrix m = new Matrix();
			// createBitmap moves the rotated result back to the origin, so the pivot does not
			// shift the output.
			m.setRotate(nDegree, (float) bitmap.getWidth(), (float) bitmap.getHeight());
			try {
               Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                   bitmap.getHeight(), m, true);
               // createBitmap can return the same instance. Recycling it then would destroy the
               // returned bitmap.
               if (bitmap != converted) {
                   bitmap.recycle();
                   bitmap = converted;
               }
           } catch(OutOfMemoryError ex) {
               // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
           	ex.printStackTrace();
           }
    	}
    	return bitmap;
    }
	
	private void loadAlbumFromDatabase() {
		DatabaseHelper dbHelper = new DatabaseHelper(this,
				"fdiplus_database", null, 3);		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Replaces the whole list with the rows for curBookInfo.databaseId, so curBookInfo must be
		// set first.
		albumPageItemList = dbHelper.getPhotobookPageAndImage(db, curBookInfo.databaseId);		
	}
	
	private void showSaveboxDialog() {
		// The dialog is reused, and its dismiss listener is replaced on every call.
		if (mSaveboxDlg == null)
			mSaveboxDlg = new SaveboxDlg(this);
		mSaveboxDlg.show();
		mSaveboxDlg.setOnDismissListener( new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSaveboxDlg.goToSavebox) {
					// go to savebox
					Intent intent = new Intent(AlbumBunHalEditActivity.this, SaveboxActivity.class);
					startActivity(intent);
					finish();					
				}
			}
		});
	}

	private void showSaveboxDialogChoice() {
		if (mSaveboxDlgChoice == null)
			mSaveboxDlgChoice = new SaveboxDlgChoice(this);
		mSaveboxDlgChoice.show();
		mSaveboxDlgChoice.setOnDismissListener( new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Type 1 opens the save box, and type 3 starts the print check. Any other value
				// only closes the dialog.
				switch (mSaveboxDlgChoice.type) {
				case 1:
					// go to savebox
					Intent intent = new Intent(AlbumBunHalEditActivity.this, SaveboxActivity.class);
					startActivity(intent);
					finish();					
					break;
				case 3:
					// print book 
					final int m_nEmptyPage = getCheckEmptyImage();
					if (m_nEmptyPage > -1) {
						AlertDlg dlg = new AlertDlg(AlbumBunHalEditActivity.this, R.string.lbl_photobook_edit,
								R.string.notice_photobook_have_empty_page, R.string.btn_verify, -1, false);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								AlertDlg dlg = (AlertDlg) dialog;
								if (dlg.m_bResult) {
									selectedSubList(m_nEmptyPage, false);
								}
							}
						});
						dlg.show();
					} else {
						showOrderDlg();
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Same naming as the crop files: a new millisecond-stamped JPEG name in the cache directory.
	 */
	public String getDistPath() {
		return String.format("%s/%s.jpg",
				GlobalConst.ALBUM_BUNHAL_CACHE_DIR, "temp"
						+ System.currentTimeMillis());
	}
	
}
