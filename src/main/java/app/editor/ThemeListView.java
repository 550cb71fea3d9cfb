/*
 * Fills a ListView with theme rows. Each row shows the theme name, its minimum page count, a pager
 * of skin previews loaded with Glide, and a mark when it is the controller's current theme. The
 * minimum page count is hidden when it is below 1. Tapping a skin page passes that skin's parent
 * id to ThemeChangeController. setAdapter wraps the given list directly, so the caller's list and
 * the adapter are one list.
 */
package app.editor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.resources.Layout;
import app.resources.ViewIds;
import app.theme.SkinVO;
import app.theme.ThemeVO;
import app.themechange.ThemeChangeController;

public class ThemeListView {

    private final ListView listView;
    private final ThemeChangeController themeController;

    public class ThemeListAdapter extends BaseAdapter {

        /**
         * Untyped list holding ThemeVO entries; getView casts each entry to ThemeVO.
         */
        private ArrayList items;

        public ThemeListAdapter(ArrayList<ThemeVO> themes) {
            this.items = themes;
        }

        /**
         * Returns the adapter itself.
         */
        public ListAdapter getAdapter() {
            return this;
        }

        /**
         * Empties the list shared with the caller; the adapter must be notified afterwards for the
         * ListView to redraw.
         */
        public void clear() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0, so item ids cannot tell rows apart.
            return 0;
        }

        public ArrayList<ThemeVO> getItemList() {
            return items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // For a null entry nothing is inflated and getView returns null.
            ThemeVO themeObj = (ThemeVO) items.get(position);

            LinearLayout rowLayout = null;

            if (themeObj != null) {
                String themeId = themeObj.getId();

                // A recycled row is reused as is; every view below is rebound on each call, so no
                // data from the row's previous theme remains.
                if (convertView == null) {
                    // themechangelistrow 레이아웃을 전개한다.
                    LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowLayout = (LinearLayout) inflator.inflate(Layout.themechangelistrow, null);

                } else {
                    rowLayout = (LinearLayout) convertView;
                }

                ViewPager pager = rowLayout.findViewById(ViewIds.themePager);
                TextView nameLabel = rowLayout.findViewById(ViewIds.themeNameLabel);

                TextView minSizeLabel = rowLayout.findViewById(ViewIds.minSizeLabel);

                TextView minSize1 = rowLayout.findViewById(ViewIds.minSize1);
                TextView minSize2 = rowLayout.findViewById(ViewIds.minsize2);

                String name = themeObj.getThemeName();
                nameLabel.setText(name != null ? name : "");

                // 최소 페이지 수
                int pageSize = themeObj.getMinPageSize();
                minSizeLabel.setText(String.valueOf(pageSize));
                // A minimum of 0 makes the count and both labels INVISIBLE, which keeps their
                // space in the row; a minimum of 20 shows all three.
                int paddingIfLessThenOne = pageSize < 1 ? View.INVISIBLE : View.VISIBLE;
                minSizeLabel.setVisibility(paddingIfLessThenOne);
                minSize1.setVisibility(paddingIfLessThenOne);
                minSize2.setVisibility(paddingIfLessThenOne);

                ArrayList<SkinVO> skinVOs = themeObj.getSkinVOs();

                // Each bind creates a new pager adapter. A null skin list removes the adapter so a
                // recycled row does not keep showing another theme's skins.
                if (skinVOs != null) {
                    // skin 정보들을 표현하는 Pager 어댑터 생성
                    ThemePagerAdapter adapter = new ThemePagerAdapter(themeObj.getSkinVOs());
                    pager.setAdapter(adapter);
                } else {
                    pager.setAdapter(null);
                }

                View selectSign = rowLayout.findViewById(ViewIds.selectBox);
                // The mark appears only when the controller reports this theme id as the current
                // theme.
                selectSign.setVisibility(themeController.equalsCurrentTheme(themeId) ? View.VISIBLE : View.INVISIBLE);
            }

            return rowLayout;
        }

        public void add(ThemeVO themeVO) {
            items.add(themeVO);
        }
    }

    /**
     * Pager adapter with one page per skin; each page shows the skin's image and forwards a tap to
     * the theme controller.
     */
    public class ThemePagerAdapter extends PagerAdapter {

        private ArrayList<SkinVO> items;

        public ThemePagerAdapter(ArrayList<SkinVO> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are the inflated views themselves, so a view matches its key object only by
            // identity.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the view is attached to the container further down.
            ViewGroup rowLayout = (ViewGroup) inflater.inflate(Layout.themechangerpagerrow, null);

            // 스킨 이미지
            ImageView image = rowLayout.findViewById(ViewIds.themeView);
            SkinVO skinVO = null;

            if (items != null) {
                skinVO = items.get(position);
                // The page is attached to the container only when the skin and its image URL are
                // non-null; otherwise the view is returned unattached.
                if (skinVO != null && skinVO.getImgUrl() != null) {

                    Glide
                            .with(container.getContext())
                            .load(skinVO.getImgUrl())
                            .into(image);

                    Log.d("dev", "url : " + skinVO.getImgUrl());
                    // 스킨들이 전개된 스킨 레이아웃을 페이저에 추가한다.
                    container.addView(rowLayout);
                }
            }

            // A final copy is needed for the lambda; when the skin is null, onThemeClicked does
            // nothing.
            final SkinVO finalSkinVO = skinVO;
            rowLayout.setOnClickListener((view) -> onThemeClicked(finalSkinVO, view));
            return rowLayout;
        }

        private void onThemeClicked(SkinVO vo, View view) {
            if (vo == null) {
                return;
            }

            // The controller receives the skin's parent id, not the skin itself, to identify the
            // chosen theme.
            themeController.onThemeItemClick(vo.getParentId());
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone, so the pager rebuilds all pages after
            // notifyDataSetChanged.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewGroup rowLayout = (ViewGroup) object;
            // The key object is the view from instantiateItem, so removing it detaches that page.
            container.removeView(rowLayout);
        }

        public ListAdapter getAdapter() {
            // Returns the outer ListView's adapter, not this pager adapter.
            return listView.getAdapter();
        }

        public void clear() {
            items.clear();
        }

        public void add(SkinVO vo) {
            items.add(vo);
        }

        public ArrayList<SkinVO> getItemList() {
            return items;
        }
    }

    public ThemeListView(ListView listView, ThemeChangeController context) {
        themeController = context;
        this.listView = listView;
    }

    /**
     * Each call replaces the list's adapter with a new one over the given list.
     */
    public void setAdapter(ArrayList<ThemeVO> themes) {
        ThemeListAdapter adapter = new ThemeListAdapter(themes);
        listView.setAdapter(adapter);
    }
}
