/*
 * Provides the shared sticker-editing behaviour for activities that extend it: a horizontal list
 * of sticker sets drives a grid of stickers, and tapping a grid cell places a new sticker view on
 * the sticker layout and makes it the current one. The view fields are public and are not assigned
 * here, so a subclass must bind them before calling initStickerSetList and initStickerGrid.
 * initStickerGrid must run before any set-list tap, because that handler uses the grid adapter.
 * After each placement a delayed handler message may fade out the alpha bar and the set list four
 * seconds later.
 */
package com.cyrinix.lguplusprint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.edit.utils.EditStickerImageView;
import com.cyrinix.lguplusprint.edit.utils.EditStickerTextImageView;
import com.cyrinix.lguplusprint.edit.utils.StickerAdapter;
import com.cyrinix.lguplusprint.edit.utils.StickerGridAdapter;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public class BaseStickerActivity extends BaseActivity
{
  StickerAdapter   mAdapterStickerSet;
  StickerGridAdapter  mAdapterStickers;
  public GridView           mGridStickers;
  public LinearLayout        mLayoutAlpha;
  public LinearLayout        mLayoutGridViews;
  public SeekBar          mSeekAlpha;
  public HListView         mListStickerSet;
  public RelativeLayout        mLayoutSticker;
  /**
   * When true, each newly placed sticker gets a zero-saturation colour filter so it renders in
   * grayscale.
   */
  public boolean          bGray = false;
  /**
   * Compared with the tapped set position; a tap only reloads the grid when the position differs
   * from this value.
   */
  int                     mSelType = -1;

  /**
   * The sticker most recently placed from the grid; the hide timer checks whether it is still
   * active before hiding the set list.
   */
  public EditStickerImageView  currentStickerImageView;

  /** The photo picked from the gallery at path, or null after telling the user it can't be read. */
  protected Bitmap getPickedBitmap(String path)
  {
    // The path is turned into a file URI before decoding, so callers pass a bare filesystem path,
    // not a URI.
    Bitmap bitmap = CommonUtils.getBitmap(Uri.parse("file://" + path), this);
    if (bitmap == null)
      Toast.makeText(this, "이미지를 불러올 수 없습니다.", Toast.LENGTH_SHORT).show();
    return bitmap;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);

  }
	
  /**
   * A value of -1.0 hides the alpha bar; any other value is taken as an opacity from 0 to 1 and
   * shown as a percentage, so 0.5 sets the seek bar to 50.
   */
  public void showAlphaSeek(float alpha)
  {
    if (alpha == -1.0f)
    {
      mLayoutAlpha.setVisibility(View.GONE);
    }
    else
    {
      mSeekAlpha.setProgress((int)(alpha*100));
      mLayoutAlpha.setVisibility(View.VISIBLE);
    }
  }

  public void hideAlphabar()
  {
    mLayoutAlpha.setVisibility(View.GONE);
  }

  /**
   * Binds the sticker-set list; a tap on a set switches the grid to that set's stickers and
   * highlights the set.
   */
  public void initStickerSetList()
  {
    mAdapterStickerSet = new StickerAdapter(this, false);
    mListStickerSet.setAdapter(mAdapterStickerSet);

    mListStickerSet.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() 
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
      {
        BaseStickerActivity.this.cancelAllMenu();
        if(mSelType != position)
        {
          mLayoutGridViews.setVisibility(View.VISIBLE);
          mLayoutAlpha.setVisibility(View.GONE);
          // The list position is mapped through getRealCategoryType, so the grid type can differ
          // from the position the user tapped.
          mAdapterStickers.setType(CommonUtils.getRealCategoryType(BaseStickerActivity.this, position));
          mAdapterStickers.notifyDataSetChanged();

          mAdapterStickerSet.setSelectPos(position);
          mAdapterStickerSet.notifyDataSetChanged();
        }
      }
    });
  }

  /**
   * size is passed to the grid adapter, while w and h are handed to every sticker view created
   * from a tap.
   */
  public void initStickerGrid(int size, int w, int h)
  {
    mAdapterStickers = new StickerGridAdapter(this, 0, size);
    mGridStickers.setAdapter(mAdapterStickers);

    mGridStickers.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() 
    {
      @Override
      public void onItemClick(android.widget.AdapterView<?> av, View view, int position, long id) 
      {
        BaseStickerActivity.this.cancelAllMenu();

        // Open menus are closed and every existing sticker is deactivated first, so no earlier
        // sticker stays active next to the new one.
        BaseStickerActivity.this.resetAllStickerActive();
        // built-in stickers come first, downloaded ones follow
        int cntSticker = 0;
        if (mAdapterStickers.getType() < CommonUtils.STICKER_SET_COUNT.length)
          cntSticker = CommonUtils.STICKER_SET_COUNT[mAdapterStickers.getType()];
        EditStickerImageView stickerView;
        // Positions below the built-in count load a bundled sticker by type and index; higher
        // positions index the downloaded file names, e.g. with 10 built-in stickers position 12
        // uses update_thumbs[2]. Types past the end of STICKER_SET_COUNT have a count of 0, so
        // every position reads update_thumbs.
        if(position < cntSticker)
        {
          stickerView = new EditStickerImageView(BaseStickerActivity.this, mAdapterStickers.getType(), position, w, h);
        }
        else
        {
          String fn = mAdapterStickers.update_thumbs[position - cntSticker];
          stickerView = new EditStickerImageView(BaseStickerActivity.this, fn, w, h);
        }
        if(BaseStickerActivity.this.bGray)
        {
          ColorMatrix matrix = new ColorMatrix();
          matrix.setSaturation(0);
          stickerView.setColorFilter(new ColorMatrixColorFilter(matrix));
        }

        BaseStickerActivity.this.mLayoutSticker.addView(stickerView);
        mLayoutGridViews.setVisibility(View.GONE);
        // Placing a sticker closes the grid, clears the set highlight and resets the alpha bar to
        // full opacity before starting the hide timer.
        mAdapterStickerSet.setSelectPos(-1);
        mAdapterStickerSet.notifyDataSetChanged();
        mSeekAlpha.setProgress(100);
        currentStickerImageView = stickerView;
        setTimeForHideMenu();
      }
    });
  }

  /**
   * Hides the alpha bar, then clears the active flag on every image or text sticker in the sticker
   * layout; other child views are left untouched.
   */
  public void resetAllStickerActive()
  {
    mLayoutAlpha.setVisibility(View.GONE);
    for (int i=0; i<mLayoutSticker.getChildCount(); i++)
    {
      View v = mLayoutSticker.getChildAt(i);
      if(v instanceof EditStickerImageView)
        ((EditStickerImageView)v).setActive(false);
      else if(v instanceof EditStickerTextImageView)
        ((EditStickerTextImageView)v).setActive(false);
    }
  }

  /**
   * Same loop as resetAllStickerActive but leaves the alpha bar's visibility unchanged.
   */
  public void resetAllStickerActiveKeepAlpha()
  {
    for (int i=0; i<mLayoutSticker.getChildCount(); i++)
    {
      View v = mLayoutSticker.getChildAt(i);
      if(v instanceof EditStickerImageView)
        ((EditStickerImageView)v).setActive(false);
      else if(v instanceof EditStickerTextImageView)
        ((EditStickerTextImageView)v).setActive(false);
    }
  }
  /**
   * Does nothing in this class; both click handlers call it first, so an override runs before each
   * selection.
   */
  public void cancelAllMenu(){/*stub*/};

  /**
   * Runs when the hide timer fires: fades out the alpha bar if shown, and fades out the set list
   * only while the current sticker exists and is active.
   */
  Handler			mTabHideHandler = new Handler()
  {

    @Override
    public void handleMessage(Message msg) 
    {
      if(mLayoutAlpha.getVisibility() == View.VISIBLE)
      {
        mLayoutAlpha.setAnimation(AnimationUtils.loadAnimation(BaseStickerActivity.this, R.anim.alpha_disappear));
        mLayoutAlpha.setVisibility(View.GONE);
      }
      if(mListStickerSet.getVisibility() == View.VISIBLE && currentStickerImageView != null && currentStickerImageView.isActive())
      {
        mListStickerSet.setAnimation(AnimationUtils.loadAnimation(BaseStickerActivity.this, R.anim.alpha_disappear));
        mListStickerSet.setVisibility(View.GONE);
      }
    }
  };

  public void setTimeForHideMenu()
  {
    // Removing the pending message first restarts the four-second countdown instead of queuing a
    // second hide.
    mTabHideHandler.removeMessages(0);
    mTabHideHandler.sendEmptyMessageDelayed(0, (long)(4000));
  }

  public void showMenu()
  {
    mListStickerSet.setVisibility(View.VISIBLE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request code 1235 reloads the grid adapter's data and redraws both adapters; any other code
    // goes to the superclass.
    switch (requestCode) {
    case 1235:
      mAdapterStickers.updateRefresh();
      mAdapterStickers.notifyDataSetChanged();
      mAdapterStickerSet.notifyDataSetChanged();
      break;

      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
