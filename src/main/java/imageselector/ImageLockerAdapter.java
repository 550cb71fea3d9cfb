/*
 * Lists the editor's selected photos in a horizontal strip of square thumbnails. setAdapter
 * attaches the layout manager and this adapter and then loads the editor's image order list.
 * Tapping a thumbnail asks the hosting Activity to remove that photo, and the strip itself does
 * not change until reloadDataset runs again.
 */
package imageselector;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zentalin.ilark.common.editor.GlobalConfig;

import java.util.ArrayList;

import app.editor.ImageRemoveListener;
import app.model3.SelectedImage;

/** 고른 사진을 가로 띠에 보여 준다. 사진을 누르면 선택에서 뺀다. */
public class ImageLockerAdapter extends RecyclerView.Adapter<ImageLockerAdapter.Holder> {
	private final Activity activity;
	private final RecyclerView recyclerView;
	private final ArrayList<SelectedImage> items = new ArrayList<>();

	static class Holder extends RecyclerView.ViewHolder {
		Holder(ImageView view) { super(view); }
	}

	public ImageLockerAdapter(Activity activity, RecyclerView recyclerView) {
		this.activity = activity;
		this.recyclerView = recyclerView;
	}

	public void setAdapter() {
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(this);
		reloadDataset();
	}

	public void reloadDataset() {
		items.clear();
		// The items are copied, so the strip keeps the old ones until the next reload; a null list
		// yields an empty strip.
		ArrayList<SelectedImage> list = ((GlobalConfig) activity.getApplication()).getEditorControl().getImageOrderList();
		if (list != null) items.addAll(list);
		notifyDataSetChanged();
	}

	public void viewLastItemIndex() {
		if (!items.isEmpty()) recyclerView.scrollToPosition(items.size() - 1);
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView view = new ImageView(activity);
		// The height is used for both sides to make squares; before the strip is laid out its
		// height is 0, so MATCH_PARENT is used instead.
		int size = parent.getHeight() > 0 ? parent.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setPadding(4, 4, 4, 4);
		return new Holder(view);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		SelectedImage image = items.get(position);
		ImageView view = (ImageView) holder.itemView;
		Glide.with(activity).load(image.getImgFile()).into(view);
		view.setOnClickListener(v -> {
			// Only Activities implementing ImageRemoveListener react; the photo is identified by
			// its source path.
			if (activity instanceof ImageRemoveListener) ((ImageRemoveListener) activity).removeImage(image.srcPath());
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
