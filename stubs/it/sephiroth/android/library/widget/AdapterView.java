// Stand-in for it.sephiroth HListView's AdapterView (not served by any registry): an android AdapterView with the library's click callback.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

/**
 * The library's AdapterView extends ViewGroup directly. This one extends Android's, so Android's
 * AdapterView members also apply.
 */
public abstract class AdapterView<T extends Adapter> extends android.widget.AdapterView<T> {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mItemClickListener;

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mItemClickListener == null)
			return super.performItemClick(view, position, id);
		playSoundEffect(android.view.SoundEffectConstants.CLICK);
		mItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
