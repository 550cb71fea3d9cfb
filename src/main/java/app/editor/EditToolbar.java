/*
 * Turns taps on five toolbar buttons into editor actions on the host screen. One shared click
 * listener finds which stored view was tapped and passes the matching action to selectAction.
 * selectAction either opens an add-frame dialog for an image or text frame, or asks the host to
 * open the icon, background or skin screen.
 */
package app.editor;

import android.view.View;
import android.view.ViewGroup;

import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.activities.EditActivityView;

import app.book.BookEditor;

public class EditToolbar {
private EditActivityView host;
    private View placeholderView = null;
    private View imageFrameView;
    private View inputTextView;
    private View iconView;
    private View backgroundView;
    private View skinChangeView;
    private ViewGroup container;
    /**
     * Views are matched by reference, so a view that is not one of the five stored buttons leaves
     * action null and the tap is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ToolbarAction action = null;
            if(view == imageFrameView){
                action = ToolbarAction.IMAGEFRAME;
            } else if( view == inputTextView){
                action = ToolbarAction.INPUTTEXT;
            } else if( view == iconView ){
                action = ToolbarAction.ICON;
            } else if( view == backgroundView ){
                action = ToolbarAction.BACKGROUND;
            } else if( view == skinChangeView){
                action = ToolbarAction.SKINCHANGE;
            }

            if( action != null) selectAction(action);
        }
    };

    /**
     * NONE has no branch in selectAction, so passing it does nothing.
     */
    public enum ToolbarAction {
        NONE,IMAGEFRAME,INPUTTEXT,ICON,BACKGROUND,SKINCHANGE
    }

    /**
     * This constructor sets only the host and attaches no listeners, so actions run only through
     * direct calls to selectAction.
     */
    public EditToolbar(EditActivityView host){
        this.host = host;
    }

    /**
     * The image-frame and text-frame actions share one path: choose a frame type and a detail
     * mode, then open the add-frame dialog.
     */
    public void selectAction(ToolbarAction action){
        EditMenuController.EditMode defaultMode = EditMenuController.EditMode.DEFAULT;
        if( action == ToolbarAction.IMAGEFRAME){
            BookEditor.FrameType type = BookEditor.FrameType.IMAGE;

            Sbook2EditActivity.DetailMode detailMode = Sbook2EditActivity.DetailMode.DETAIL_IMAGEFRAME;
            // When combineEditMode is true, the host's edit mode stays unchanged and only the
            // dialog opens.
            if( !BookEditor.EditorConfig.combineEditMode) host.setCurrentEditMode(detailMode);
            host.addFrameDialog(type);
        } else if( action == ToolbarAction.INPUTTEXT ) {
            BookEditor.FrameType type = BookEditor.FrameType.TEXT;

            Sbook2EditActivity.DetailMode detailMode = Sbook2EditActivity.DetailMode.DETAIL_INPUTTEXT;
            if( !BookEditor.EditorConfig.combineEditMode) host.setCurrentEditMode(detailMode);
            host.addFrameDialog(type);
        } else if( action == ToolbarAction.ICON) {
            host.goIconSelectActivity();
        } else if( action == ToolbarAction.BACKGROUND) {
            host.goBackgroundActivity();
        } else if( action == ToolbarAction.SKINCHANGE ){
            host.goSkinChangeActivity(false);
        }

    }

    public EditToolbar(EditActivityView host, ViewGroup container, View imageFrameView, View inputTextView, View iconView, View backgroundView, View skinChangeView){
        this.imageFrameView = imageFrameView;
        this.inputTextView = inputTextView;
        this.iconView = iconView;
        this.backgroundView = backgroundView;
        this.skinChangeView = skinChangeView;
        this.container = container;

        this.host = host;

        // One listener serves all five buttons. Each view must be non-null, or this call throws a
        // NullPointerException.
        backgroundView.setOnClickListener(clickListener);
        inputTextView.setOnClickListener(clickListener);
        iconView.setOnClickListener(clickListener);
        skinChangeView.setOnClickListener(clickListener);
        imageFrameView.setOnClickListener(clickListener);

    }
}
