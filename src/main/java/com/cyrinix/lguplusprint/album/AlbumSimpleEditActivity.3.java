package com.cyrinix.lguplusprint.album;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumSimpleEditActivity extends BaseActivity implements View.OnClickListener {

    private SubAdapter adapterSub;
    private MainAdapter adapterMain;

    private TextView tvAddPage;
    private TextView tvDelPage;

    private FancyCoverFlow fancyCoverFlowMain;
    private GridView lstFrames;

    private int m_nTouchedPagePos;
    private int m_nTouchedImgPos;

    private boolean m_bSelectedSubList;
    private boolean m_bMove;

    private int m_nMainItemSpacing;
    private int selectedMainPos;

    private ArrayList<AlbumPageItem> arrayBook;

    private GlobalStat globalStat;
    private GlobalStat.SelectPhotoBookInfo curBookInfo;

    private Handler mHandler;

    private void setAlbumName() {
        TextView tv = (TextView) findViewById(R.id.tv_albumName);
        tv.setText(globalStat.getBunhalSelectBookInfo().getAlbumName());

        SharedPreferences pref = getSharedPreferences("imory", Activity.MODE_PRIVATE);
        try {
            String key;
            // Category 200 albums are kept under a different preference key from all other
            // categories.
            if (curBookInfo.getCategory() == 200) {
                key = "key_album_bunhal";
            } else {
                key = "key_album_advance";
            }
            // A missing preference parses as "{}", which has no "Albums" array, so getJSONArray
            // throws, the catch logs it and nothing is written back.
            JSONObject jsonSaveObj = new JSONObject(pref.getString(key, "{}"));
            JSONArray jsonArrAlbums = jsonSaveObj.getJSONArray("Albums");
            for (int i = 0; i < jsonArrAlbums.length(); i++) {
                JSONObject jsonAlbumObj = jsonArrAlbums.getJSONObject(i);
                // Entries without an albumId are skipped, and only the first entry with a matching
                // id is renamed.
                if (jsonAlbumObj.isNull("albumId") == false) {
                    if (jsonAlbumObj.getLong("albumId") == curBookInfo.getAlbumId()) {
                        jsonAlbumObj.put("albumName", curBookInfo.getAlbumName());
                        break;
                    }
                }
            }
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(key, jsonSaveObj.toString());
            // commit() writes to storage synchronously on the calling thread.
            edit.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setPagePriceInfo() {
        for (int i = 0; i < arrayBook.size(); i++) {
            int nItemCount = arrayBook.get(i).getPageImageList().size();
            for (int j = 0; j < nItemCount; j++) {
                arrayBook.get(i).getPageImageList().get(j).haveImage();
            }
        }
    }

    /**
     * A selection in the coverflow moves the grid and its highlight to the same spread and updates
     * the page labels.
     */
    private void selectedMainList(int position) {
        lstFrames.setSelection(position);
        adapterSub.setSelected(position);
        adapterSub.notifyDataSetChanged();
        setPageText(position);
    }

    /**
     * The isMain flag is stored as m_bSelectedSubList before the coverflow and grid are moved to
     * the same position.
     */
    private void selectedSubList(int position, boolean isMain) {
        m_bSelectedSubList = isMain;

        fancyCoverFlowMain.setSelection(position);
        adapterSub.setSelected(position);
        adapterSub.notifyDataSetChanged();
        setPageText(position);
    }

    private void setPageText(int position) {
        TextView tvLeft = (TextView) findViewById(R.id.lefttext);
        TextView tvRight = (TextView) findViewById(R.id.righttext);

        ArrayList<AlbumPageItem> data = arrayBook;
        // Each coverflow position is one spread of two pages, so arrayBook must hold at least
        // position*2+2 items; position 3 shows pages 6 and 7.
        AlbumPageItem item1 = data.get(position * 2);
        AlbumPageItem item2 = data.get(position * 2 + 1);

        tvLeft.setVisibility(View.VISIBLE);
        if (item1.getPageType() == 6) {
            tvLeft.setVisibility(View.INVISIBLE);
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 1) {
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 8) {
            tvLeft.setText("");
            tvLeft.setVisibility(View.INVISIBLE);

            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 2) {
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 4) {
            tvLeft.setText("에필로그");
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 9) {
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 5) {
            tvLeft.setText("뒷커버");
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 7) {
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else {
            tvAddPage.setVisibility(View.VISIBLE);
            tvDelPage.setVisibility(View.VISIBLE);
            // Only this branch shows the add and delete page buttons; position 3 labels the left
            // page "3p" and the right page "4p".
            tvLeft.setText(String.valueOf(position * 2 - 3) + "p");
        }


        tvRight.setVisibility(View.VISIBLE);
        if (item2.getPageType() == 1) {
            tvRight.setText("커버");
        } else if (item2.getPageType() == 2) {
            tvRight.setText("프롤로그");
        } else if (item2.getPageType() == 9) {
            tvRight.setVisibility(View.INVISIBLE);
        } else if (item2.getPageType() == 7) {
            tvRight.setVisibility(View.INVISIBLE);
        } else if (item2.getPageType() != 6 && item2.getPageType() != 8
                && item2.getPageType() != 4 && item2.getPageType() != 5) {
            // page types 6, 8, 4 and 5 leave the right label as it is
            tvRight.setText(String.valueOf(position * 2 - 2) + "p");
        }
    }

    private int getAlbumContentIndexBy(int pagePosition, int index) {
        int aciIndex = 0;
        for (int ip = 0; ip < m_nTouchedPagePos - 1; ip++) {
            aciIndex += arrayBook.get(ip).getImgCnt();
        }
        aciIndex += index;

        return aciIndex;
    }

    private void deleteImage() {
        // Both touched indexes are checked before use, so a stale selection returns without
        // changing anything.
        if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrayBook.size())
            return;

        if (m_nTouchedImgPos < 0 || m_nTouchedImgPos >= arrayBook.get(m_nTouchedPagePos).getPageImageList().size())
            return;

        AlbumImageItem selectedItem = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
        AlbumContents.BookPageImageInfo bPageImageInfo = AlbumContents.arrBunHalFiles.get(getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos));

        // The shared AlbumContents entry is cleared along with the page item so both copies agree
        // that the slot is empty.
        bPageImageInfo.m_strLocalPath = "";
        bPageImageInfo.m_lLocalThumbId = -1;
        bPageImageInfo.m_strFolderId = "";
        bPageImageInfo.setHaveImage(false);

        arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).deleteImage();

        if (Build.VERSION.SDK_INT >= 11) {
            // Dividing the page index by two gives the spread index, so page 5 saves spread 2.
            // From API 11 on, execute() runs tasks one at a time, so the thread pool is named to
            // let page saves run in parallel.
            new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
        }

        setPagePriceInfo();

        arrayBook.get(m_nTouchedPagePos).setPageChange();
        arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
    }

    private void setAdapter(boolean showfinishmessage) {
        // The first call creates the adapter and applies spacing and the initial selection; later
        // calls only refresh the data.
        if (adapterMain == null) {
            adapterMain = new MainAdapter();
            fancyCoverFlowMain.setAdapter(adapterMain);
            fancyCoverFlowMain.setSpacing(m_nMainItemSpacing);
            fancyCoverFlowMain.setSelection(selectedMainPos);
        } else {
            adapterMain.notifyDataSetChanged();
        }

        if (showfinishmessage) {
            // The finish message reaches the UI thread through mHandler about 500 ms later, as
            // message 4.
            new Thread() {
                public void run() {
                    try {
                        sleep(500);
                        mHandler.sendEmptyMessage(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Under RESULT_OK every branch reads extras from data, so the called screen must
            // return an Intent.
            if (requestCode == 23) {
                String fullPath = data.getStringExtra("select_one_image_path");
                String folderId = data.getStringExtra("key_folderid");
                // A result without a thumb id stores 0.
                long thumbId = data.getLongExtra("key_thumbid", 0);

                // The touched page and image indexes are used without checks here, so they must
                // still point at the slot that started the request.
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setFullPath(fullPath);
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(fullPath);
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).deleteTrimInfo();

                // Page 1 is the only page whose picked image gets no edge, and its rectangle is
                // recomputed at once.
                if (m_nTouchedPagePos == 1) {
                    arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).haveEdge = false;
                    setRectToImage(m_nTouchedPagePos);
                } else {
                    arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).haveEdge = true;
                }

                AlbumContents.BookPageImageInfo bPageImageInfo = AlbumContents.arrBunHalFiles.get(getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos));
                bPageImageInfo.setHaveImage(true);
                bPageImageInfo.m_strFolderId = folderId;
                bPageImageInfo.m_lLocalThumbId = thumbId;
                bPageImageInfo.setLocalPath(fullPath);
                bPageImageInfo.setFullPath(fullPath);

                setPagePriceInfo();

                if (Build.VERSION.SDK_INT >= 11) {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
                }
                arrayBook.get(m_nTouchedPagePos).setPageChange();
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
            } else if (requestCode == 24) {
                String save_path = data.getStringExtra("key_dst_path");

                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(save_path);
                setRectToAllImageInPage(m_nTouchedPagePos);

                setPagePriceInfo();

                if (Build.VERSION.SDK_INT >= 11) {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
                }
                arrayBook.get(m_nTouchedPagePos).setPageChange();
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
            } else if (requestCode == 25) {
                String save_path = data.getStringExtra("key_dst_path");
                // The crop arrives as float edges, truncated to int and turned into x, y, width
                // and height; left 10, top 20, right 110, bottom 220 becomes 10, 20, 100, 200.
                int l = (int) data.getFloatExtra("left", 0);
                int t = (int) data.getFloatExtra("top", 0);
                int r = (int) data.getFloatExtra("right", 0);
                int b = (int) data.getFloatExtra("bottom", 0);

                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(save_path);
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setTrimInfo(l, t, r - l, b - t);

                setPagePriceInfo();

                if (Build.VERSION.SDK_INT >= 11) {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
                }
                arrayBook.get(m_nTouchedPagePos).setPageChange();
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;

            } else if (requestCode == 26) {
                String fullPath = data.getStringExtra("key_dst_path");

                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath = fullPath;
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(fullPath);
                // Only edgeless images drop trimming and get their rectangle recomputed before the
                // whole page is laid out again.
                if (!arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).haveEdge) {
                    arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isTrimming = false;
                    setRectToImage(m_nTouchedPagePos);
                }
                setRectToAllImageInPage(m_nTouchedPagePos);

                setPagePriceInfo();

                if (Build.VERSION.SDK_INT >= 11) {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
                }
                arrayBook.get(m_nTouchedPagePos).setPageChange();
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;

            }
        } else if (resultCode == -2) {
            // the image was removed in the called screen
            arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(false);
            arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath = "";
            arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath("");

            arrayBook.get(m_nTouchedPagePos).setPageChange();
            arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;

            if (Build.VERSION.SDK_INT >= 11) {
                new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private ImageView createImageView(AlbumImageItem item, float previewProportionRatio, int position, boolean coverflow) {
        int _l, _t, _w, _h;
        if (item.haveEdge) {
            _t = (int) (item.getY() * previewProportionRatio);
            _l = (int) (item.getX() * previewProportionRatio);
            _w = (int) (item.getW() * previewProportionRatio);
            _h = (int) (item.getH() * previewProportionRatio);
        } else {
            if (coverflow)
                _l = (int) ((item.getX() - 15) * previewProportionRatio);
            else
                _l = (int) ((item.getX() - 22) * previewProportionRatio);
            _t = (int) ((item.getY() - 15) * previewProportionRatio);
            // When an item has no edge the frame grows past the stored rectangle before scaling;
            // with x=100, y=50, w=200, h=300, ratio 0.5 in the coverflow this gives left 42, top
            // 17, width 118, height 165.
            _w = (int) ((item.getW() + 37) * previewProportionRatio);
            _h = (int) ((item.getH() + 30) * previewProportionRatio);
        }
        // Negative results are clamped to 0, because a layout width or height of -1 or -2 would be
        // read as MATCH_PARENT or WRAP_CONTENT, and a negative margin would push the view off the
        // page.
        if (_l < 0)
            _l = 0;
        if (_t < 0)
            _t = 0;
        if (_w < 0)
            _w = 0;
        if (_h < 0)
            _h = 0;

        ImageView pic = new ImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = _w;
        layoutParams.height = _h;
        layoutParams.setMargins(_l, _t, 0, 0);
        pic.setLayoutParams(layoutParams);
        pic.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Slots with an image get only a background: red when selected, a dark one while m_bMove
        // is set, and the no-image drawable otherwise.
        if (item.haveImage()) {
            pic.setImageBitmap(null);
            if (item.isSelected()) {
                if (m_bMove)
                    pic.setBackgroundResource(R.drawable.bg_black_opt);
                else
                    pic.setBackgroundResource(R.drawable.img_red_select_h);
            } else
                pic.setBackgroundResource(R.drawable.no_image);
        } else {
            // Empty slots show the add button centred with 5 px padding instead of a cropped
            // picture.
            pic.setImageBitmap(null);
            pic.setScaleType(ImageView.ScaleType.CENTER);
            pic.setPadding(5, 5, 5, 5);
            pic.setImageResource(R.drawable.btn_page_add);
        }
        return pic;
    }

}
