/*
 * Routes taps on the editor's edit and bottom-menu buttons to the editing activity, the book
 * editor and an event listener, and switches which control containers are visible. The constructor
 * stores the buttons passed in, fetches the rest from the activity, and attaches one of two click
 * listeners to each. editClickListener and bottomMenuClickListener match the tapped view by
 * reference and call the matching go or remove method. Showing containers is delegated to an
 * EditAction picked once from the application's GlobalConfig flags, and that action records the
 * mode in the static currentMode, which all instances share. destroy() drops every reference,
 * after which the null-checked methods do nothing.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.EditActivityView;

import app.book.BookEditor;
import app.resources.Dimen;

public class EditMenuController {

	/**
	 * Static, so it holds the last mode set through showEditBottom by any instance; only the
	 * EditAction implementations write it, and getCurrentMode reads it.
	 */
	public static EditMode currentMode = EditMode.DEFAULT;

	private float bottomMenuDefaultY = 0;
	private EditActions eventListener;
	private BookEditor bookControl;

	private int bottomMenuHeight = 0;
	private ViewGroup bottomMenuParent;

	private View changeImageButton; // 이미지 변경
	private View removeImageButton; // 이미지 아이템 삭제
	private View textInputButton;
	private View removeTextButton;

	private View filterButton;
	private View cropButton; // 자르기, 회전
	private View moveTransformButton;
	private View frontButton;
	private View rearButton;
	private View deleteFrameButton;
	private View textEditButton;
	private View inputImageButton;
	private View transformButton;
	private View opacityButton;
	private View originalButton;
	private View pendingView;
	private View removeIconView;

	private EditActivityView editorActivity;
	private boolean editable;
	/**
	 * Picked once in the constructor; IdPhotoEditAction reuses MultiFancyEditAction's container
	 * switching and overrides only image removal.
	 */
	EditAction actionImpl;

	/**
	 * activity also has to be an Activity, since it is cast to Activity here and to Context in
	 * getActionImple. Both listener fields are field initializers and are already set when this
	 * body runs, so the calls below never attach null; a null button, whether passed in or
	 * returned by the activity, is left without a listener.
	 */
	public EditMenuController(EditActivityView activity, BookEditor bookControl, EditActions eventListener, View changeImageButton,
			View removeImageButton, View cropButton, View textInputButton, View removeTextButton, View transformButton, boolean editable) {
		this.eventListener = eventListener;
		this.changeImageButton = changeImageButton;
		this.removeImageButton = removeImageButton;
		this.bookControl = bookControl;
		this.textInputButton = textInputButton;
		this.removeTextButton = removeTextButton;
		this.editorActivity = activity;
		this.cropButton = cropButton;
		this.transformButton = transformButton;
		this.editable = editable;
		// editorActivity is assigned above first because getActionImple reads its application
		// context; calling this earlier would throw a NullPointerException.
		this.actionImpl = getActionImple();

		this.bottomMenuParent = activity.getBottomMenuParent();

		this.filterButton = activity.getmImgFilterButton_portrait();
		this.inputImageButton = activity.getBtnInputImage_portrait();
		this.moveTransformButton = activity.getBtnMoveAndTransform_portrait();
		this.frontButton = activity.getBtnFront_portrait();
		this.rearButton = activity.getBtnRear_portrait();
		this.deleteFrameButton = activity.getBtnDeleteFrame_portrait();
		this.textEditButton = activity.getBtnDetailTextEdit_portrait();
		this.opacityButton = activity.getBtnOpacity_portrait();
		this.originalButton = activity.getBtnOriginal_portrait();
		// getDimension returns pixels as a float and the cast truncates, e.g. 56.7 becomes 56.
		this.bottomMenuHeight = (int) ((Activity) activity).getResources().getDimension(Dimen.sbook2_bottom_menu_portrait_height);

		// initialize
		if (this.inputImageButton != null) {
			this.inputImageButton.setOnClickListener(this.bottomMenuClickListener);
		}

		if (this.moveTransformButton != null) {
			this.moveTransformButton.setOnClickListener(this.bottomMenuClickListener);
		}

		if (this.frontButton != null) {
			this.frontButton.setOnClickListener(this.bottomMenuClickListener);
		}

		if (this.rearButton != null) {
			this.rearButton.setOnClickListener(this.bottomMenuClickListener);
		}

		if (this.deleteFrameButton != null) {
			this.deleteFrameButton.setOnClickListener(this.bottomMenuClickListener);
		}

		if (this.textEditButton != null) {
			this.textEditButton.setOnClickListener(this.bottomMenuClickListener);
		}

		if (this.opacityButton != null) {
			this.opacityButton.setOnClickListener(this.bottomMenuClickListener);
		}

		if (this.originalButton != null) {
			this.originalButton.setOnClickListener(this.bottomMenuClickListener);
		}

		if (this.changeImageButton != null) {
			this.changeImageButton.setOnClickListener(this.editClickListener);
		}

		if (this.removeImageButton != null) {
			this.removeImageButton.setOnClickListener(this.editClickListener);
		}

		if (this.textInputButton != null) {
			this.textInputButton.setOnClickListener(this.editClickListener);
		}

		if (this.removeTextButton != null) {
			this.removeTextButton.setOnClickListener(this.editClickListener);
		}

		if (this.cropButton != null) {
			this.cropButton.setOnClickListener(this.editClickListener);
		}

		if (this.transformButton != null) {
			this.transformButton.setOnClickListener(editClickListener);
		}

		if (this.filterButton != null) {
			this.filterButton.setOnClickListener(editClickListener);
		}
	}

	private void goEffect() {
		if (editorActivity != null) {
			editorActivity.goEffectActivity();
		}
	}

	public void changeImage() {
		if (this.eventListener != null) {
			this.eventListener.changeImageEvent();
		}
	}

	/**
	 * After this, showEditBottom does nothing and removeImage returns false, because actionImpl is
	 * null, and the null-checked go methods return without effect.
	 */
	public void destroy() {
		this.bookControl = null;
		this.eventListener = null;
		this.bottomMenuParent = null;
		changeImageButton = null;
		removeImageButton = null;
		filterButton = null;
		cropButton = null;
		editorActivity = null;
		removeTextButton = null;
		pendingView = null;
		moveTransformButton = null;
		frontButton = null;
		rearButton = null;
		deleteFrameButton = null;
		textEditButton = null;
		inputImageButton = null;
		transformButton = null;
		opacityButton = null;
		originalButton = null;
		actionImpl = null;
		removeIconView = null;
	}

	/**
	 * The multi-fancy flag is checked first, so if both flags are set the result is
	 * MultiFancyEditAction; with neither set it is DefaultEditAction.
	 */
	public EditAction getActionImple() {
		GlobalConfig app = (GlobalConfig) ((Context) editorActivity).getApplicationContext();
		if (app.isMultiFancyEditor()) {
			return new MultiFancyEditAction();
		}

		if (app.isIDPhotoEditor()) {
			return new IdPhotoEditAction();
		}

		return new DefaultEditAction();
	}

	public ViewGroup getBottomMenuContainer() {
		return bottomMenuParent;
	}

	public EditMode getCurrentMode() {
		return currentMode;
	}

	/**
	 * Unlike goOpacityActivity and goTextInputActivity, this does not check editorActivity, so it
	 * has to be called before destroy(); goTextEdit below is the same.
	 */
	public void goCripActivity() {
		editorActivity.goRotateCropActivity();
	}

	public void goOpacityActivity() {
		if (editorActivity != null) {
			editorActivity.goOpacityActivity();
		}
	}

	public void goTextEdit() {
		editorActivity.goInputTextEdit();
	}

	public void goTextInputActivity() {
		if (editorActivity != null) {
			editorActivity.goInputTextEdit();
		}
	}

	public void removeElement() {
		if (editorActivity != null) {
			editorActivity.removeElement();
		}
	}

	/**
	 * removeIcon and removeText call eventListener without a null check, so they too need a live
	 * controller; their result decides in editClickListener whether the menu is reset.
	 */
	public boolean removeIcon() {
		return eventListener.removeIcon();
	}

	/**
	 * The boolean decides in editClickListener whether the menu falls back to DEFAULT; false
	 * leaves the current menu in place.
	 */
	public boolean removeImage() {
		if (this.actionImpl != null) {
			return this.actionImpl.removeImage();
		}
		return false;
	}

	public boolean removeText() {
		return eventListener.removeText();
	}

	public void restoreOriginalSkin() {
		if (editorActivity != null) {
			editorActivity.restoreOriginalSkin();
		}
	}

	/**
	 * Maps a 0 to 100 progress value to a 0.0 to 1.0 opacity, e.g. 75 gives 0.75f, applies it to
	 * the book and then asks the activity to redraw so the change shows.
	 */
	public void selectOpacity(int progress) {
		float opacity = 0.01f * progress;
		Log.d("dev", "progress : " + progress);
		Log.d("dev", "opacity : " + opacity);
		this.bookControl.setOpacity(opacity);
		this.editorActivity.refreshRenderer();
	}

	public void setBottomMenuDefaultY(float value) {
		this.bottomMenuDefaultY = value;
	}

	/**
	 * The remove icon is attached later than the other buttons but shares editClickListener, so a
	 * successful removeIcon() sends the menu back to DEFAULT.
	 */
	public void setmRemoveIcon(View view) {
		this.removeIconView = view;
		if(removeIconView != null){
			this.removeIconView.setOnClickListener(editClickListener);
		}
	}

	public void showEditBottom(EditMode mode) {
		if (this.actionImpl != null) {
			this.actionImpl.showEditBottom(mode);
		}
	}

	/**
	 * Branches that return handle the tap fully; the remove-image and remove-icon branches fall
	 * through to the final showEditBottom(DEFAULT) only when the removal reports true, and a view
	 * matching no field is ignored.
	 */
	View.OnClickListener editClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == changeImageButton) {
				changeImage();
				return;
			} else if (v == removeImageButton) {
				if (removeImage() == false) {
					return;
				}
			} else if (v == cropButton) {
				goCripActivity();
				return;
			} else if (v == textInputButton) {
				goTextInputActivity();
				return;
			} else if (v == removeTextButton) {
				// The menu resets only when text was actually removed, but object control mode is
				// switched off either way.
				if (removeText()) {
					showEditBottom(EditMode.DEFAULT);
				}
				if (editorActivity.isObjectControlMode()) {
					editorActivity.setObjectControlMode(false);
				}
				return;
			} else if (v == filterButton) {
				goEffect();
				return;
			} else if (v == transformButton) {
				editorActivity.goObjectTranceformActivity(0);
				return;
			} else if (v == removeIconView) {
				if (!removeIcon()) {
					return;
				}
			} else {
				return;
			}

			showEditBottom(EditMode.DEFAULT);
		}
	};

	/**
	 * Of these branches only frame deletion resets the menu, always returning to DEFAULT after
	 * removeElement(); a view matching no field does nothing.
	 */
	View.OnClickListener bottomMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (moveTransformButton == view) {
				editorActivity.goObjectTranceformActivity(0);
			} else if (inputImageButton == view) {
				changeImage();
			} else if (frontButton == view) {
				editorActivity.moveObject(BookEditor.Direction.FRONT);
			} else if (rearButton == view) {
				editorActivity.moveObject(BookEditor.Direction.REAR);
			} else if (deleteFrameButton == view) {
				removeElement();
				showEditBottom(EditMode.DEFAULT);
			} else if (textEditButton == view) {
				goTextEdit();
			} else if (opacityButton == view) {
				goOpacityActivity();
			} else if (originalButton == view) {
				restoreOriginalSkin();
			}
		}
	};

	/**
	 * OC_ variants show the same container as their plain counterpart but pass true to the show
	 * method; the DOUBLE_TAB values have no case in either action, so they leave every container
	 * hidden.
	 */
	public static enum EditMode {
		DEFAULT,
		IMAGE,
		OC_IMAGE,
		TEXT,
		OC_TEXT,
		ICON,
		OC_ICON,
		BACKGROUND, IMAGE_EDIT_DOUBLE_TAB, TEXT_EDIT_DOUBLE_TAB, IMAGE_FRAME_DOUBLE_TAB, TEXT_FRAME_DOUBLE_TAB, ICON_DOUBLE_TAB
	}

	/**
	 * removeImage reports whether the removal happened; in both implementations showEditBottom
	 * stores the mode in currentMode before switching containers.
	 */
	interface EditAction {
		public boolean removeImage();

		public void showEditBottom(EditMode mode);
	}

	class DefaultEditAction implements EditAction {

		@Override
		public boolean removeImage() {
			if (eventListener != null) {
				return eventListener.removeImageMultipleEvent();
			}
			return false;
		}

		@Override
		public void showEditBottom(EditMode mode) {
			// Returns before touching currentMode once destroy() has cleared the activity.
			if (editorActivity == null) {
				return;
			}
			currentMode = mode;
			// Every container is hidden first so each mode starts from an empty menu and only the
			// switch below decides what shows.
			editorActivity.showBaseControlContainer(false);
			editorActivity.unShowDetailEditControlContainer();
			editorActivity.unshowImageControlContainer();
			editorActivity.unshowTextControlContainer();
			editorActivity.unshowIconControlContainer();
			editorActivity.unShowDesignControlContainer();
			switch (mode) {
			// BACKGROUND and DEFAULT both end with only the base container visible; ICON and
			// OC_ICON show the same icon container.
			case BACKGROUND:
				editorActivity.showBaseControlContainer(true);
				break;
			case IMAGE:
				editorActivity.showImageControlContainer(false);
				break;
			case OC_IMAGE:
				editorActivity.showImageControlContainer(true);
				break;
			case TEXT:
				editorActivity.showTextControlContainer(false);
				break;
			case OC_TEXT:
				editorActivity.showTextControlContainer(true);
				break;
			case OC_ICON:
			case ICON:
				editorActivity.showIconControlContainer();
				break;
			case DEFAULT:
				editorActivity.unshowImageControlContainer();
				editorActivity.unshowTextControlContainer();
				editorActivity.unShowDetailEditControlContainer();
				editorActivity.unshowIconControlContainer();
				editorActivity.showBaseControlContainer(true);
				break;
			default:
				break;
			}

			// Object control mode is left only on DEFAULT, so it stays on while switching between
			// the object menus.
			if (mode == EditMode.DEFAULT) {
				if (editorActivity.isObjectControlMode()) {
					editorActivity.setObjectControlMode(false);
				}
			}
		}
	}

	/**
	 * Removes the grouped image on the book editor directly instead of asking the listener and
	 * always reports success, so the edit menu then returns to DEFAULT.
	 */
	class IdPhotoEditAction extends MultiFancyEditAction {

		@Override
		public boolean removeImage() {
			bookControl.removeGroupImage();
			eventListener.invalidateView();
			return true;
		}

	}

	/**
	 * Same hide-everything-then-show flow as DefaultEditAction, but DEFAULT, ICON and BACKGROUND
	 * show the design container instead of the base one, and only OC_ICON shows the icon
	 * container.
	 */
	class MultiFancyEditAction implements EditAction {

		@Override
		public boolean removeImage() {
			if (eventListener != null) {
				return eventListener.removeImageMultipleEvent();
			}
			return false;
		}

		@Override
		public void showEditBottom(EditMode mode) {
			if (editorActivity == null) {
				return;
			}
			currentMode = mode;
			editorActivity.showBaseControlContainer(false);
			editorActivity.unShowDetailEditControlContainer();
			editorActivity.unshowImageControlContainer();
			editorActivity.unshowTextControlContainer();
			editorActivity.unshowIconControlContainer();
			editorActivity.unShowDesignControlContainer();
			switch (mode) {
			case IMAGE:
				editorActivity.showImageControlContainer(false);
				break;
			case OC_IMAGE:
				editorActivity.showImageControlContainer(true);
				break;
			case TEXT:
				editorActivity.showTextControlContainer(false);
				break;
			case OC_TEXT:
				editorActivity.showTextControlContainer(true);
				break;
			case OC_ICON:
				editorActivity.showIconControlContainer();
				break;
			case DEFAULT:
			case ICON:
			case BACKGROUND:
				editorActivity.unshowImageControlContainer();
				editorActivity.unshowTextControlContainer();
				editorActivity.unShowDetailEditControlContainer();
				editorActivity.unshowIconControlContainer();
				editorActivity.showDesignControlContainer();
				break;
			default:
				break;
			}

			if (mode == EditMode.DEFAULT) {
				if (editorActivity.isObjectControlMode()) {
					editorActivity.setObjectControlMode(false);
				}
			}
		}

	}
}
