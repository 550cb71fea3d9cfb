/*
 * Builds a tappable grid of collage template thumbnails inside six prebuilt containers, one
 * container per row of WorkSpace.COLLAGE_FRAME_RESIDS, placing four thumbnails per row at a size
 * computed from the screen width. Each thumbnail's view tag holds its template number from
 * WorkSpace.COLLAGE_INDEX_NUM. A tap plays a 700 ms zoom-out, and then mHandler passes the tapped
 * view to CollageActivity.onButtonGridItem. mSelView holds that view in the meantime and blocks
 * further taps until the handler clears it.
 */
package com.cyrinix.lguplusprint.collage.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.print.collage.CollageActivity;

public class SelectCollageFragment extends Fragment {

    /**
     * These pixel sizes are filled by getDisplaySize, which onCreateView calls before it builds
     * any thumbnail.
     */
    int SCREEN_WIDTH = 0;
    int PADDING = 0;
    int IMAGE_SIZE = 0;

    /**
     * Set from a tap until mHandler runs, and any other tap is ignored while it is set.
     */
    View mSelView = null;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public SelectCollageFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each row has five gaps: the container's left padding plus a right margin after each of the
     * four thumbnails. For a 1080 px wide screen at density 3, PADDING is 30 and IMAGE_SIZE is
     * (1080 - 150) / 4 = 232.
     */
    private void getDisplaySize() {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            SCREEN_WIDTH = size.x;
        } else {
            SCREEN_WIDTH = display.getWidth();
        }
        PADDING = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        IMAGE_SIZE = (SCREEN_WIDTH - PADDING * 5) / 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select_collage, container, false);

        getDisplaySize();

        LinearLayout[] layouts = new LinearLayout[] {
                (LinearLayout)root.findViewById(R.id.layoutCollage2),
                (LinearLayout)root.findViewById(R.id.layoutCollage3),
                (LinearLayout)root.findViewById(R.id.layoutCollage4),
                (LinearLayout)root.findViewById(R.id.layoutCollage5),
                (LinearLayout)root.findViewById(R.id.layoutCollage6),
                (LinearLayout)root.findViewById(R.id.layoutCollage7),
        };

        // The count 6 matches the six containers and the six rows of
        // WorkSpace.COLLAGE_FRAME_RESIDS, which are paired by position.
        for(int k = 0; k < 6; k++)
        {
            layouts[k].setPadding(PADDING, PADDING, 0, 0);
            LinearLayout layoutlist = null;
            for(int i = 0; i < WorkSpace.COLLAGE_FRAME_RESIDS[k].length; i++){
                // A new horizontal row starts at every fourth thumbnail, so a group of 8 frames
                // gets rows at i = 0 and i = 4. Because i starts at 0, layoutlist is always set
                // before the first addView.
                if(i % 4 == 0) {
                    layoutlist = new LinearLayout(getActivity());
                    layoutlist.setOrientation(LinearLayout.HORIZONTAL);
                    layoutlist.setPadding(0, 0, 0, PADDING);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layouts[k].addView(layoutlist, lp);
                }

                ImageView imgview = new ImageView(getActivity());
                imgview.setBackgroundResource(WorkSpace.COLLAGE_FRAME_RESIDS[k][i]);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(IMAGE_SIZE, IMAGE_SIZE);
                lp.setMargins(0, 0, PADDING, 0);
                layoutlist.addView(imgview, lp);

                // The tag is the template number at the same position, so k = 1, i = 0 gives 5.
                imgview.setTag(WorkSpace.COLLAGE_INDEX_NUM[k][i]);
                imgview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mSelView == null) {
                            mSelView = view;
                            YoYo.with(Techniques.ZoomOut)
                                    .duration(700)
                                    .playOn(view);

                            mSelView = view;
                            // The delay equals the animation duration, so the activity is told
                            // only after the zoom-out ends.
                            mHandler.sendEmptyMessageDelayed(0, 700);
                        }
                    }
                });
            }
        }

        return root;
    }

	@Override
	public void onStart() {
		super.onStart();
	}

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The fragment may be detached during the delay, so getActivity can return null.
            // mSelView is reset in either case, which lets taps work again.
            CollageActivity activity = (CollageActivity)getActivity();
            if (activity != null) {
                activity.onButtonGridItem(mSelView);
            }
            mSelView = null;
        }
    };

}
