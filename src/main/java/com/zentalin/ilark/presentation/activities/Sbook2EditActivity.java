/*
 * Hosts the book page editor screen. onCreate binds the layout's views and wires their listeners,
 * then posts init, which builds the page pager navigator, edit actions, bottom menu controller and
 * page lists once the first layout pass has run. The screen also answers the EditActivityView,
 * RendererHost and PageLoadListener callbacks those helpers make. Editing state is held in three
 * places: instance fields, the BookEditor taken from the application-wide GlobalConfig, and the
 * static selection fields on BookEditor (currentSelectDrawTag, currentSelectElement) that many
 * methods read. Edits made on other screens come back through onActivityResult by request code and
 * become either refreshRenderer (redraw current data) or reloadDataset (rebuild page data). Detail
 * edit modes back up the book data on entry so back can roll it back, and unInit releases every
 * collaborator when the screen leaves for the cart or is destroyed.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.BookEditorRenderView;
import com.zentalin.ilark.presentation.components.SwipeViewPager;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import app.print.DisplayUtils;
import app.print.EmoticonFilter;
import app.print.MemoryMonitor;
import app.print.PrintSettings;

import app.listener.PageLoadListener;
import app.renderer.RendererHost;

import app.config.ImageElement2;
import app.config.SvgElement;

import app.resources.Dimen;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;

import app.dialog.AlertDialogs;
import app.dialog.BookTitleDialog;
import app.dialog.ContentDialog;
import app.dialog.ProgressPanel;
import app.dialog.TextInputDialog;
import app.dialog.TooltipView;

import app.book.BookEditor;

import editor.CatalogGroup;
import app.editor.EditActions;
import app.editor.EditMenuController;
import app.editor.EditMenuController.EditMode;
import app.editor.EditToolbar;
import app.editor.EditToolbar.ToolbarAction;
import app.editor.FloatingEditMenu;
import app.editor.PageNavigator;
import app.editor.PageNavigatorDefault;
import app.editor.TaskListener;
import app.editor.ThemeChangeListener;
import app.editor.ToolbarResizer;

import app.element.PageRenderer;

import app.model3.PageModel;
import app.belrarel.EditErrorMessages;
import app.belrarel.EditorTypes;
import app.layout.RectUtils;
import photo.effect.CompletionCallback;
import bitmapcache.BitmapPool;
import navigation.ActivityNavigator;

/**
 * Most methods here depend on init having run: until the post from onCreate fires, pageNavigator,
 * editActions and editMenuController are null, and after unInit they and bookEditor are null
 * again.
 */
public class Sbook2EditActivity extends AppCompatActivity implements ThemeChangeListener, EditActivityView, RendererHost, PageLoadListener {

    /**
     * Delay, in milliseconds, before setBottomMenuMode tells the menu controller which mode to
     * show, so the menu container has been laid out first.
     */
    public static final int LAYOUT_DRAW_DELAY_TIME_MSEC = 100;
    /**
     * Starts as MPOD20_DEFAULT, so isMPOD20Mode is true and isDetailEditMode false until
     * setCurrentEditMode records a detail mode.
     */
    private DetailMode editMode = DetailMode.MPOD20_DEFAULT;
    private SwipeViewPager rendererPager;
    private TextView frontPageLabel;
    private TextView totalPageLabel;
    private TextView lastPageLabel;
    private PageNavigatorDefault pageNavigator;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private LinearLayout rendererContainer;
    private ViewGroup imageControlContainer;
    private View imageRemoveButton;
    private View imageChangeButton;
    private View clipButton;
    private View imageFrontButton;
    private View imageRearButton;
    private ViewGroup textControlContainer;
    private FrameLayout portraitMenuContainer;
    private View textEditButton;
    private View textRemoveButton;
    private View textFrontButton;
    private View textRearButton;
    private BookEditor bookEditor;
    private CatalogGroup catalogGroup;
    private ViewGroup guideLayerContainer;
    private ViewPager guideLayerPager;
    private EditActions editActions;
    private ViewGroup pageLabelContainer;
    private View closeContainer;
    private LinearLayout contentsContainer;
    private CheckBox checkBox;
    private PageRenderer pageRenderer;
    private ContentDialog closeDialog;
    private ContentDialog removePageDialog;
    private ContentDialog cartDialog;
    private ContentDialog saveCompleteDialog;
    private EditMenuController editMenuController;
    /**
     * The controller the bottom menu currently delegates to. setBottomMenuMode assigns it,
     * changeEditMode and showEditBottom read it, and unInit destroys it.
     */
    private EditMenuController currentMenuController = null;
    private EditToolbar editToolbar;
    private GlobalConfig globalConfig;
    private MemoryMonitor memoryMonitor;
    /**
     * True once the book data has been backed up for the current detail edit session.
     * changeEditMode sets it on the first detail mode and clears it on return to a default mode,
     * so moving between several detail modes backs up only once.
     */
    private boolean editBackedUp = false;
    private ViewGroup floatMenuContainer;
    private FloatingActionMenu floatingMenu;
    private FloatingActionButton firstFab;
    private FloatingActionButton secondFab;
    private FloatingActionButton thirdFab;
    private ProgressPanel opacityBar;
    private View backgroundView;
    private ViewGroup baseControlContainer;
    private View bookTitleView;
    private View themeView;
    private View skinView;
    private View layoutView;
    private ViewGroup pageNationContainer;
    private TextView printCountLabel;
    private View addPrintCountButton;
    private View removePrintCountButton;
    private ViewGroup printCountContainer;
    private View designView;
    private ViewGroup fancyBaseControlContainer;
    private ViewGroup detailEditControlContainer;
    private View moveTransformButton;
    private View frontPortraitButton;
    private View rearPortraitButton;
    private View deleteFrameButton;
    private View detailTextEditButton;
    private View opacityButton;
    private View restoreOriginalButton;
    private View inputImageButton;
    private Toolbar toolbar;
    private ViewGroup iconControlContainer;
    private View iconRemoveButton;
    private View iconFrontButton;
    private View iconRearButton;
    private ViewGroup bottomMenuParent;
    private View pageManagerButton;
    private View landscapePageManagerButton;
    private ViewGroup portraitNavigation;
    private ViewGroup landscapeNavigation;
    private DrawerLayout pageNavigationDrawer;
    private View navigationHandle;
    private RecyclerView portraitPageList;
    private RecyclerView landscapePageList;
    private BookTitleDialog bookTitleDialog;
    private ProgressDialog loadingDialog;
    private TooltipView tooltipView;
    private View changeThemeButton;
    private View toolbarPageManagerButton;
    private int portraitPreviewWidth;
    private com.zentalin.ilark.presentation.activities.PageNavigator portraitNavigator;
    private com.zentalin.ilark.presentation.activities.PageNavigator landscapeNavigator;
    private ProgressDialog themeDialog;
    /**
     * Recomputed from the display on each configuration change; init also reads it to choose the
     * starting layout.
     */
    private boolean portraitMode = true;
    /**
     * Set by init to the same object as pageNavigator; invalidatePreview and the page-list result
     * act on it.
     */
    private PageNavigator previewNavigator = null;
    /**
     * Only compared against SINGLE when a page-list result arrives, to decide whether the returned
     * index needs converting to a single-page index.
     */
    private PreviewMode pageMode = null;
    /**
     * Page-list navigator for the current orientation, switched by applyOrientationLayout; it
     * stays null for the ID photo editor, where neither list is built.
     */
    private com.zentalin.ilark.presentation.activities.PageNavigator activeNavigator;
    private ProgressBar pageLoadProgress;
    /**
     * Shared by the image, text and icon front buttons, so all three move the current selection
     * with Direction.FRONT through moveObject.
     */
    View.OnClickListener frontClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            moveObject(BookEditor.Direction.FRONT);
        }
    };
    /**
     * Shared by the image, text and icon rear buttons, which move the current selection with
     * Direction.REAR.
     */
    View.OnClickListener rearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            moveObject(BookEditor.Direction.REAR);
        }
    };
    /**
     * The design button always opens the skin screen with its title extra set.
     */
    View.OnClickListener skinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goSkinChangeActivity(true);
        }
    };
    View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goThemeSelectorActivity();
        }
    };
    View.OnClickListener bookTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showBookTitleDialog();
        }
    };
    View.OnClickListener backgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBackgroundActivity();
        }
    };
    /**
     * The skin button passes isCalendarEditor, so the skin screen gets its title extra only in the
     * calendar editor.
     */
    View.OnClickListener calendarSkinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goSkinChangeActivity(globalConfig.isCalendarEditor());
        }
    };
    View.OnClickListener layoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goLayoutChangeActivity();
        }
    };

    /**
     * Shows the close confirmation only once init has built it and only when it is not already on
     * screen.
     */
    private void showCloseDialog() {
        if (closeDialog != null && !closeDialog.isShowing()) {
            closeDialog.show();
        }
    }

    /**
     * Reads the count from the label rather than from BookEditor and adds one, so a label of 3
     * saves 4. Nothing changes when the editor reports page addition as unavailable;
     * refreshPrintCount then rewrites the label from the stored value.
     */
    private void addPrintCount() {
        if (bookEditor.isPageAdditionAvailable()) {
            bookEditor.savePrintCount(getPrintCountUI() + 1);
            refreshPrintCount();
        }
    }

    /**
     * Runs from a post in onCreate, after the views are bound and measured, so
     * rendererPager.getWidth and getHeight give real sizes to the page adapter. It builds the
     * dialogs, pager navigator, action and menu helpers and page lists, then applies the first
     * bottom menu, current page and edit mode.
     */
    private void init() {
        // The first floating button gets a different label unless the book is a stopbook.
        if (!BookEditor.isStopbook(this)) {
            firstFab.setLabelText("사진");
        }
        // The tooltip is keyed by its id string, and true is passed to setShowOnec before it is
        // shown.
        tooltipView = new TooltipView(this, "sbook2EditActivity");
        tooltipView.setMassage("두 손가락으로 확대 할 수 있습니다.");
        tooltipView.setShowOnec(true);
        tooltipView.show();

        closeDialog = new ContentDialog(this);
        closeDialog.setTitle(getString(Strings.app_name));
        closeDialog.setContent(getString(Strings.close_edit_message));
        closeDialog.setLeftButtonClickListener(getString(Strings.cancel), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog.dismiss();
            }
        });
        closeDialog.setRightButtonClickListener(getString(Strings.confirm), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog.dismiss();
                finish();
            }
        });

        removePageDialog = new ContentDialog(this);
        removePageDialog.setTitle(getString(Strings.sbook2_removePageQuestionTitle));
        removePageDialog.setContent(getString(Strings.sbook2_removePageQuestion));
        removePageDialog.setLeftButtonClickListener(getString(Strings.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePageDialog.dismiss();
            }
        });
        removePageDialog.setRightButtonClickListener(getString(Strings.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePageDialog.dismiss();
                removePage();
            }
        });

        cartDialog = new ContentDialog(this);
        cartDialog.setTitle(getString(Strings.savequestionCart));
        cartDialog.setContent(getString(Strings.networkcost_alert));
        cartDialog.setLeftButtonClickListener(getString(Strings.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartDialog.dismiss();

            }
        });
        cartDialog.setRightButtonClickListener(getString(Strings.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming removes user image frames that are still blank, redraws only if any
                // were removed, then saves; the save-complete dialog opens from the save callback.
                cartDialog.dismiss();
                if (bookEditor != null) {
                    if (bookEditor.removeBlankUserImageFrame()) {
                        refreshRenderer();
                    }
                    bookEditor.save(Sbook2EditActivity.this, new CompletionCallback() {
                        @Override
                        public void complete(Object result) {
                            showSaveCompleteDialog();
                        }
                    });
                }

            }
        });
        saveCompleteDialog = new ContentDialog(this);
        saveCompleteDialog.setTitle(getString(Strings.sbook2_saveCompleteMassage));
        saveCompleteDialog.setLeftButtonClickListener(getString(Strings.sbook2_go_cart_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before goWebView, which calls unInit and sets
                // saveCompleteDialog to null.
                if (saveCompleteDialog != null) {
                    saveCompleteDialog.dismiss();
                }
                goWebView();
            }
        });
        saveCompleteDialog.setRightButtonClickListener(getString(Strings.sbook2_edit_continue),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (saveCompleteDialog != null) {
                            saveCompleteDialog.dismiss();
                        }
                    }
                });

        globalConfig = (GlobalConfig) getApplicationContext();
        this.bookEditor = globalConfig.getBookControl();

        this.editActions = new EditActions(this, bookEditor);
        // Each page label is passed as a one-element TextView array.
        this.pageNavigator = new PageNavigatorDefault(this, rendererPager, bookEditor,
                prevButton, nextButton, new TextView[]{frontPageLabel}, new TextView[]{totalPageLabel},
                new TextView[]{lastPageLabel}, editActions);
        // Uses the pager's measured size, which is why init runs after layout; called straight
        // from onCreate both values would be 0.
        this.pageNavigator.setAdapter(BookEditorRenderView.WorkMode.EDIT, PreviewMode.DOUBLE, rendererPager.getWidth(), rendererPager.getHeight());
        this.pageNavigator.setPageMargin(30);
        // Only the image and text buttons go to the constructor; the icon remove button is
        // attached separately on the next line.
        this.editMenuController = new EditMenuController(this, bookEditor, editActions, imageChangeButton,
                imageRemoveButton, clipButton, textEditButton, textRemoveButton, null, true);
        this.editMenuController.setmRemoveIcon(iconRemoveButton);
        // previewNavigator points at the same navigator, so invalidatePreview and the page-list
        // result act on the main pager.
        this.previewNavigator = pageNavigator;
        editActions.setBottomMenuControl(editMenuController);

        editToolbar = new EditToolbar(this);
        int totalCount = bookEditor.getPageCount();

        this.pageNavigator.setTotalPageLabel(totalCount);
        // The floating menu helper is constructed for its effect on the passed views and is not
        // kept in a field.
        new FloatingEditMenu(
                this,
                getApplicationContext(),
                this.floatMenuContainer,
                this.floatingMenu,
                this.firstFab,
                this.secondFab,
                this.thirdFab,
                null,
                null);

        // Double preview mode is started only in combined edit mode and only when the template is
        // not single-page.
        if (BookEditor.EditorConfig.combineEditMode && !bookEditor.isSinglePageTemplete()) {
            PrintSettings.startPreviewDoubleMode(this);
        }

        this.bookEditor.setPerUi(this);

        // Shared by restoreOriginalSkin. It is not cancelable, so it stays up until the restore
        // task reports completion.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);

        portraitMode = DisplayUtils.isDisplayPortraitMode(Sbook2EditActivity.this);

        // The ID photo editor gets no page lists: both navigators stay null, and refreshRenderer,
        // reloadDataset and refreshUI skip them through their null checks.
        if (!globalConfig.isIDPhotoEditor()) {
            portraitNavigator = new com.zentalin.ilark.presentation.activities.PageNavigator(this, portraitPageList, false);
            landscapeNavigator = new com.zentalin.ilark.presentation.activities.PageNavigator(this, landscapePageList, true);
            portraitNavigator.setAdapter(PreviewMode.DOUBLE);
            landscapeNavigator.setAdapter(PreviewMode.DOUBLE);
            // The drawer starts locked closed; applyOrientationLayout unlocks it only in
            // landscape.
            pageNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            activeNavigator = portraitNavigator;
            navigationHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageNavigationDrawer.openDrawer(Gravity.LEFT);
                }
            });
        }

        // Order matters: setBottomMenuMode assigns currentMenuController synchronously, and
        // changeEditMode calls it straight away for default modes, so swapping these calls would
        // reach a null controller.
        setBottomMenuMode(portraitMode);
        setCurrentPage();
        changeEditMode();

        // Portrait is the layout's starting arrangement, so only a landscape start needs the
        // orientation pass.
        if (!portraitMode) {
            applyOrientationLayout(portraitMode);
        }
    }

    /**
     * Called from onCreate before init, using the GlobalConfig fetched there for the cart count.
     */
    private void initToolbar() {
        toolbar = findViewById(ViewIds.toolbar_sbook2_edit);
        changeThemeButton = toolbar.findViewById(ViewIds.actionChangeTheme);
        View pageButton = toolbar.findViewById(ViewIds.actionPrev);
        View cartButton = toolbar.findViewById(ViewIds.goCart);
        View previewButton = toolbar.findViewById(ViewIds.actionGoPreview);

        TextView cartNumView = toolbar.findViewById(ViewIds.cart_num_view);
        // The cart count is read once, when the toolbar is set up.
        cartNumView.setText(String.valueOf(globalConfig.getCartCount()));

        pageButton.setOnClickListener(v -> onBackClick(v));
        changeThemeButton.setOnClickListener(v -> onThemeClick(v));
        cartButton.setOnClickListener(v -> onCartClick(v));
        previewButton.setOnClickListener(v -> onPreviewClick(v));
        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }

    private void onBackClick(View v) {
        showCloseDialog();
    }

    private void onThemeClick(View v) {
        goThemeSelectorActivity();
    }


    private void onCartClick(View v) {
        if (cartDialog != null && !cartDialog.isShowing()) {
            cartDialog.show();
        }
    }

    private void onPreviewClick(View v) {
        goPreviewActivity();
    }

    private void openPageManager() {
        goPageManagerActivity();
    }

    /**
     * Shows the stored count from BookEditor, so the label reflects what savePrintCount kept
     * rather than the amount tapped.
     */
    private void refreshPrintCount() {
        printCountLabel.setText(String.valueOf(bookEditor.getPrintCount()));
    }

    /**
     * Never goes below 1: a stored count of 1 saves 1 again.
     */
    private void decreasePrintCount() {
        int totalCount = bookEditor.getPrintCount() - 1;
        if (totalCount < 1) {
            totalCount = 1;
        }
        bookEditor.savePrintCount(totalCount);
        refreshPrintCount();
    }

    /**
     * Only an ImageElement2 selection gets the panel; any other selection, or none, returns
     * without showing it. The panel is built on first use and reused, and each show syncs its
     * slider to the selected element's opacity.
     */
    private void showOpacityBar() {
        if (BookEditor.currentSelectDrawTag == null) {
            return;
        } else if (!(BookEditor.currentSelectDrawTag instanceof ImageElement2)) {
            return;
        } else {
            ImageElement2 photoTag = (ImageElement2) BookEditor.currentSelectDrawTag;
            float opacity = photoTag.getOpacity();
            if (opacityBar == null) {
                opacityBar = new ProgressPanel(this, "투명도");
                opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                        // Progress maps to opacity by hundredths: progress 45 gives 0.45. The
                        // static selection is read again on every change, and the listener returns
                        // without effect when it is no longer an ImageElement2.
                        float opacity = (float) (progress * 0.01);
                        ImageElement2 tag = null;
                        if (BookEditor.currentSelectDrawTag == null) {
                            return;
                        } else if (!(BookEditor.currentSelectDrawTag instanceof ImageElement2)) {
                            return;
                        } else {
                            tag = (ImageElement2) BookEditor.currentSelectDrawTag;
                            tag.setOpacity(opacity);
                            pageNavigator.invalidateCurrentRenderer(false);
                        }

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seek) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seek) {
                    }
                });
            }
            // Inverse of the listener's mapping: opacity 0.45 gives progress 45.
            opacityBar.setProgress(Math.round(opacity / 0.01f));
            opacityBar.show();
        }
    }

    private void dismissOpacityBar() {
        if (opacityBar != null) {
            opacityBar.dismiss();
        }
    }

    public BookEditor getBookControl() {
        return this.bookEditor;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    /**
     * True when the configured editor number matches the variable-page editor type, ignoring case.
     */
    public boolean isVariablePageBookEditor() {
        return EditorTypes.VAR_BOOK_EDITOR_1.equalsIgnoreCase(globalConfig.getEditorNum());
    }

    public EditActions getRendererEditControl() {
        return this.editActions;
    }

    /**
     * Only a prolog page gives RIGHT; an epilog, any other page, or no current page gives LEFT.
     */
    public BookEditor.Side getPageDirection() {
        BookEditor.Side dir = BookEditor.Side.LEFT;
        if (bookEditor.getCurrentPage() != null) {
            if (bookEditor.getCurrentPage().isProlog()) {
                dir = BookEditor.Side.RIGHT;
            } else if (bookEditor.getCurrentPage().isEpliog()) {
                dir = BookEditor.Side.LEFT;
            }
        }
        return dir;
    }

    /**
     * Refused with a toast on prolog or epilog pages, or with no current page, unless the editor
     * allows additions there.
     */
    public void addFrame(final BookEditor.FrameType type) {
        if (!isAddPassible()) {
            Toast.makeText(this, getString(Strings.addImpossableMsg), Toast.LENGTH_LONG).show();
            return;
        }
        BookEditor.Side dir = getPageDirection();
        final SvgElement element =
                this.bookEditor.addFrame(dir, type);

        // A null element means the editor added nothing, and the screen is left unchanged.
        if (element != null) {
            // The new element becomes the static selection before the redraw, so code that reads
            // currentSelectDrawTag during the refresh sees it.
            BookEditor.currentSelectDrawTag = element;
            refreshRenderer();
            // Selection is posted so it runs after the refreshed renderer has rebuilt. A text
            // frame is also selected immediately, so the text input dialog edits it.
            rendererPager.post(new Runnable() {
                @Override
                public void run() {
                    selectElement(element);
                }
            });

            if (type == BookEditor.FrameType.TEXT) {
                selectElement(element);
                goInputTextEdit();
            }
        }
    }

    @Override
    public void addFrameDialog(final BookEditor.FrameType type) {
        if (BookEditor.EditorConfig.combineEditMode) {
            addFrame(type);
        } else {
            final ContentDialog dialog = new ContentDialog(this);
            String imageMsg = getResources().getString(Strings.sbook2_imgframe_add_dialog_msg);
            String msg = imageMsg;
            if (type == BookEditor.FrameType.TEXT) {
                msg = getResources().getString(Strings.sbook2_textframe_add_dialog_msg);
            }
            dialog.setTitle(getString(Strings.sbook2_editactivity_defaultDialogTitle));
            dialog.setContent(msg);
            dialog.setLeftButtonClickListener(getString(Strings.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightButtonClickListener(getString(Strings.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    addFrame(type);
                }
            });
            dialog.show();
        }
    }

    @Override
    public boolean showDetailEditControlContainer(final EditMode mode) {

        return true;
    }

    @Override
    public void unShowDetailEditControlContainer() {
        // INVISIBLE keeps the container's space in the layout.
        detailEditControlContainer.setVisibility(View.INVISIBLE);

    }

    @Override
    public void showEditBottom(EditMode mode) {
        // No-op before init and after unInit, when currentMenuController is null.
        if (currentMenuController != null) {
            currentMenuController.showEditBottom(mode);
        }
    }

    public void selectElement(SvgElement element) {
        // Null guard covers calls before init and after unInit.
        if (this.pageNavigator != null) {
            this.pageNavigator.selectElement(element);
        }
    }

    /**
     * After the move the renderer is refreshed and the current draw tag is selected again, so the
     * moved object keeps its selection after the rebuild.
     */
    @Override
    public void moveObject(BookEditor.Direction dir) {
        bookEditor.moveObject(dir);

        refreshRenderer();

        selectElement(BookEditor.currentSelectDrawTag);
    }


    @Override
    public void detailEditAction(ToolbarAction action) {
        if (editToolbar != null) {
            editToolbar.selectAction(action);
        }
    }

    @Override
    public void showPageLoadProgress(boolean show) {
        if (pageLoadProgress != null) {
            // INVISIBLE rather than GONE keeps the progress bar's space in the layout.
            pageLoadProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Switches between the portrait and landscape arrangements: floating menu padding, status bar,
     * toolbar size, bottom menu height and which page list is active, then redraws and updates the
     * page marks.
     */
    private void applyOrientationLayout(boolean portraitOrientation) {
        int menuHeight = getResources().getDimensionPixelSize(portraitOrientation ?
                Dimen.sbook2_bottom_menu_portrait_height : Dimen.sbook2_bottom_menu_landscape_height);
        Resources resource = getResources();
        int offsetRight = 0;
        int offsetBottom = 0;
        // Portrait shows the inline page list, keeps the drawer locked closed and hides its
        // handle.
        if (portraitOrientation) {
            offsetRight = resource.getDimensionPixelSize(Dimen.sbook2_floatbtn_offset_portrait_right_size);
            offsetBottom = getResources().getDimensionPixelSize(Dimen.sbook2_floatbtn_offset_portrait_bottom_size);
            int mainMenuHeight = getResources().getDimensionPixelSize(Dimen.sbook2_bottom_menu_portrait_height);
            boolean isDetailMode = isDetailEditMode();
            if (!globalConfig.isIDPhotoEditor()) {
                portraitNavigation.setVisibility(View.VISIBLE);
                pageNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                activeNavigator = portraitNavigator;
                navigationHandle.setVisibility(View.GONE);
            }
        } else {
            // Landscape hides the inline list and moves page browsing into the drawer, unlocked
            // and opened from the handle.
            offsetRight = resource.getDimensionPixelSize(Dimen.sbook2_floatbtn_offset_landscape_right_size);
            offsetBottom = getResources().getDimensionPixelSize(Dimen.sbook2_floatbtn_offset_landscape_bottom_size);
            if (!globalConfig.isIDPhotoEditor()) {
                portraitNavigation.setVisibility(View.GONE);
                pageNavigationDrawer.setVisibility(View.VISIBLE);
                activeNavigator = landscapeNavigator;
                pageNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                navigationHandle.setVisibility(View.VISIBLE);
            }
        }
        if (floatingMenu != null) {
            floatingMenu.setPadding(0, 0, offsetRight, offsetBottom);
        }
        // The status bar is hidden only in landscape.
        DisplayUtils.hideStatusBar(!portraitOrientation, this);
        if (!portraitOrientation) {
            // Any active guide layer is exited when turning to landscape.
            if (catalogGroup != null && catalogGroup.isEnableGuidelayer()) {
                catalogGroup.exitGuideLayer();
            }
        }
        ToolbarResizer.resizeToolbar(this, toolbar, !portraitOrientation);
        // The bottom menu height comes from the orientation's dimension resource.
        bottomMenuParent.getLayoutParams().height = menuHeight;
        setBottomMenuMode(portraitOrientation);
        refreshRenderer();
        refreshUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("dev", "ConfigurationChanged");
        // The portrait flag is taken from the display, not from newConfig, so it matches what init
        // reads.
        portraitMode = DisplayUtils.isDisplayPortraitMode(Sbook2EditActivity.this);
        applyOrientationLayout(portraitMode);
    }

    /**
     * Sizes the pager to the first page's shape inside its current bounds. SINGLE halves the left
     * and right edges, so 0,0,800,600 becomes 0,0,400,600 before fitting. Without a page size the
     * layout params are left as they are.
     */
    public void fitPreviewContainer(ViewPager container, PreviewMode mode) {
        Rect outer = new Rect(0, 0, container.getWidth(), container.getHeight());
        RectF preferSize = bookEditor.getFirstPageSize();
        if (mode == PreviewMode.SINGLE && preferSize != null) {
            preferSize.left /= 2;
            preferSize.right /= 2;
        }
        if (preferSize != null) {
            Rect newSize = RectUtils.innerFit(outer, RectUtils.rectF2Rect(preferSize));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newSize.width(), newSize.height());
            container.setLayoutParams(params);
        }
    }

    public void fitPreviewContainer(ViewPager container) {
        // Resets the pager to fill its parent in both directions.
        container.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * The dialog is created on first use and reused; every show reloads the title, the author,
     * their input limits and whether each field may be edited.
     */
    private void showBookTitleDialog() {
        if (bookTitleDialog == null) {
            bookTitleDialog = new BookTitleDialog(this);
            bookTitleDialog.setClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bookTitleDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bookTitleDialog.dismiss();
                            String title = bookTitleDialog.getBookTitleText();
                            String author = bookTitleDialog.getAuthorText();
                            // 1 when emoticons or special characters were stripped from the input
                            int artifactCount = 0;
                            if (title != null) {
                                // Each non-null field goes through the emoticon filter, and any
                                // change sets the flag that brings up the removal notice after
                                // saving.
                                String filteredTitle = EmoticonFilter.removeUnicodeIcon(title, getApplicationContext());
                                if (!title.equals(filteredTitle)) {
                                    title = filteredTitle;
                                    artifactCount = 1;
                                }
                            }
                            if (author != null) {
                                String filteredAuthor = EmoticonFilter.removeUnicodeIcon(author, getApplicationContext());
                                if (!author.equals(filteredAuthor)) {
                                    author = filteredAuthor;
                                    artifactCount = 1;
                                }
                            }
                            // The filtered values are stored, then updateBookTitleAndAuthor and a
                            // redraw carry them onto the pages.
                            bookEditor.setBookTitle(title);
                            bookEditor.setBookAuthor(author);
                            bookEditor.updateBookTitleAndAuthor();
                            refreshRenderer();
                            if (artifactCount == 1) {
                                showEmoticonRemovedDialog();
                            }
                        }
                    });
        }
        // Reloaded from the book on every show, so a cancelled earlier edit shows the stored
        // values rather than what was typed.
        bookEditor.loadBookTitleAndAuthor();
        bookTitleDialog.setmBookTitleText(bookEditor.getBookTitle());
        bookTitleDialog.setmAuthorText(bookEditor.getBookAuthor());

        int maxLengthTitle = bookEditor.getmTitleInputLimit();
        int maxLengthAuthor = bookEditor.getmAuthorInputLimit();

        bookTitleDialog.setMaxLengthBookTitle(maxLengthTitle);
        bookTitleDialog.setMaxLengthAuthor(maxLengthAuthor);
        bookTitleDialog.show();

        // Each field is enabled only when the template contains the matching macro.
        bookTitleDialog.setEnableTitleView(bookEditor.isExistTitleMacro());
        bookTitleDialog.setEnableAuthorView(bookEditor.isExistAuthorMacro());
    }

    private void showEmoticonRemovedDialog() {
        AlertDialogs.resultDialog(Sbook2EditActivity.this, "알림", "입력된 이모티콘, 특수문자는 실제 상품 제작시 인쇄되지 않을 수 있어 삭제되었습니다. ", null).show();
    }


    /**
     * Entering a detail mode hides the floating menu, backs up the edit data and image selection
     * counts once per session, and selects the matching toolbar action. Returning to DEFAULT or
     * MPOD20_DEFAULT shows the default bottom menu and clears the backup flag, so the next detail
     * session backs up afresh.
     */
    @Override
    public void changeEditMode() {
        if (editMode == DetailMode.DEFAULT || editMode == DetailMode.MPOD20_DEFAULT) {
            currentMenuController.showEditBottom(EditMode.DEFAULT);
            floatMenuContainer.setVisibility(View.VISIBLE);
            editBackedUp = false;
        } else {
            floatMenuContainer.setVisibility(View.INVISIBLE);
            if (!editBackedUp) {
                editBackedUp = true;
                bookEditor.backupEditData();
                bookEditor.backupImgSelectCount();
            }

            ToolbarAction toolbarAction = null;

            // Default modes never reach this mapping, and each of the five detail modes has an
            // action here, so toolbarAction is set for every value that gets this far.
            if (editMode == DetailMode.DETAIL_IMAGEFRAME) {
                toolbarAction = ToolbarAction.IMAGEFRAME;
            } else if (editMode == DetailMode.DETAIL_INPUTTEXT) {
                toolbarAction = ToolbarAction.INPUTTEXT;
            } else if (editMode == DetailMode.DETAIL_ICON) {
                toolbarAction = ToolbarAction.ICON;
            } else if (editMode == DetailMode.DETAIL_BACKGROUND) {
                toolbarAction = ToolbarAction.BACKGROUND;
            } else if (editMode == DetailMode.DETAIL_SKIN) {
                toolbarAction = ToolbarAction.SKINCHANGE;
            }
            if (toolbarAction != null && editToolbar != null) {
                editToolbar.selectAction(toolbarAction);
            }
        }
    }

    @Override
    public ViewGroup getBottomMenuParent() {
        return bottomMenuParent;
    }

    /**
     * Reads the shared EditMenuController.currentMode now and applies it after
     * LAYOUT_DRAW_DELAY_TIME_MSEC through a post on the portrait container. currentMenuController
     * is assigned at once, which init relies on.
     */
    public void setBottomMenuMode(boolean portraitMode) {
        EditMode mode = EditMenuController.currentMode;

        portraitMenuContainer.setVisibility(View.VISIBLE);
        currentMenuController = editMenuController;
        portraitMenuContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentMenuController.showEditBottom(mode);
            }
        }, LAYOUT_DRAW_DELAY_TIME_MSEC);
    }

    @Override
    public void showImageControlContainer(boolean enableFront) {
        imageControlContainer.setVisibility(View.VISIBLE);
        int visibility = enableFront ? View.VISIBLE : View.GONE;
        imageFrontButton.setVisibility(visibility);
        imageRearButton.setVisibility(visibility);
        if (enableFront) {
            showObjectTransTooltip();
        }
    }

    @Override
    public void unshowImageControlContainer() {
        imageControlContainer.setVisibility(View.GONE);
        dismissToolbar();
    }

    @Override
    public void showTextControlContainer(boolean enableFront) {
        textControlContainer.setVisibility(View.VISIBLE);
        int visibility = enableFront ? View.VISIBLE : View.GONE;
        textFrontButton.setVisibility(visibility);
        textRearButton.setVisibility(visibility);
        if (enableFront) {
            showObjectTransTooltip();
        }
    }

    @Override
    public void unshowTextControlContainer() {
        textControlContainer.setVisibility(View.GONE);
        dismissToolbar();
    }

    @Override
    public void showIconControlContainer() {
        iconControlContainer.setVisibility(View.VISIBLE);
        showOpacityBar();
        showObjectTransTooltip();
    }

    @Override
    public void unshowIconControlContainer() {
        dismissOpacityBar();
        iconControlContainer.setVisibility(View.GONE);
        dismissToolbar();
    }

    /**
     * Dismisses the tooltip view.
     */
    public void dismissToolbar() {
        if (tooltipView != null) {
            tooltipView.dismiss();
        }
    }

    @Override
    public void setVisibilityOpacityBar(int visibility) {
        if (opacityBar != null) {
            opacityBar.setVisibility(visibility);
        }
    }

    @Override
    public void showBaseControlContainer(boolean fancyField) {
        // True shows the base controls; false removes them from the layout.
        baseControlContainer.setVisibility(fancyField ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isMPOD20Mode() {
        return editMode == DetailMode.MPOD20_DEFAULT;
    }

    @Override
    public void showDesignControlContainer() {
        fancyBaseControlContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void unShowDesignControlContainer() {
        fancyBaseControlContainer.setVisibility(View.GONE);
    }

    @Override
    public View getBtnMoveAndTransform_portrait() {
        return moveTransformButton;
    }

    @Override
    public View getBtnInputImage_portrait() {
        return inputImageButton;
    }

    @Override
    public View getmImgFilterButton_portrait() {
        return null;
    }

    @Override
    public View getBtnFront_portrait() {
        return frontPortraitButton;
    }

    @Override
    public View getBtnRear_portrait() {
        return rearPortraitButton;
    }

    @Override
    public View getBtnDeleteFrame_portrait() {
        return deleteFrameButton;
    }

    @Override
    public View getBtnDetailTextEdit_portrait() {
        return detailTextEditButton;
    }

    @Override
    public View getBtnOpacity_portrait() {
        return opacityButton;
    }

    @Override
    public View getBtnOriginal_portrait() {
        return restoreOriginalButton;
    }

    /**
     * Extras key carrying the current page index to the preview screen.
     */
    public static final String INTENT_KEY_CURRENT_PAGE = "currentPage";
    /**
     * Request codes handled in onActivityResult. Image edit and effect screens both use
     * INTENT_REQUEST_CODE_EFFECT, so their results take the same refresh path.
     */
    public static final int INTENT_REQUEST_CODE_IMG_ADD = 1;
    public static final int INTENT_REQUEST_CODE_INPUT_TEXT = 4;
    public static final int INTENT_REQUEST_CODE_EFFECT = 6;
    public static final int INTENT_REQUEST_CODE_CROPROTATE = 3;
    public static final int INTENT_REQUEST_CODE_PAGE_LIST = 5;

    public void goImageEditActivity() {
        startActivityForResult(new Intent(this, ImageEditActivity.class), INTENT_REQUEST_CODE_EFFECT);
    }

    @Override
    public void goEffectActivity() {
        startActivityForResult(new Intent(this, ImgEffectActivity.class), INTENT_REQUEST_CODE_EFFECT);
    }

    @Override
    public void goRotateCropActivity() {
        goImageEditActivity();
    }

    /**
     * Opens the fancy or the plain page manager depending on the editor; its result returns under
     * 5900, where a page-edited flag brings a reload and a new total page label.
     */
    public void goPageManagerActivity() {
        Intent intent = new Intent(this, bookEditor.isMultiFancyEditor() ? FancyPageManager.class : PageManager.class);
        startActivityForResult(intent, 5900);
    }

    @Override
    public void goSkinChangeActivity(boolean isSkin) {
        Intent intent = new Intent(this, SkinActivity.class);
        if (isSkin) {
            intent.putExtra("activityTitleText", "디자인");
        }
        startActivityForResult(intent, 5500);
    }

    /**
     * Result returns under 5501 and takes the same reload as a skin change.
     */
    public void goLayoutChangeActivity() {
        Intent intent = new Intent(this, LayoutActivity.class);
        startActivityForResult(intent, 5501);
    }

    @Override
    public void goInputTextEdit() {
        TextInputDialog inputDialog = new TextInputDialog(this);
        inputDialog.setYesButtonCompletion(new TaskListener() {
            @Override
            public void onProgressUpdate(int current, int total, Object obj) {
            }

            @Override
            public void onTaskComplete(Object result) {
                refreshRenderer();
                if (result instanceof Boolean && (Boolean) result) {
                    showEmoticonRemovedDialog();
                }
                rendererPager.post(new Runnable() {
                    @Override
                    public void run() {
                        selectElement(BookEditor.currentSelectDrawTag);
                    }
                });
            }

            @Override
            public void onTaskStart() {
            }
        });
        inputDialog.show();
    }

    @Override
    public void goTextEditInputActivity() {

    }

    @Override
    public void goObjectTranceformActivity(int index) {
        Intent intent = new Intent(this, ObjectTransformActivity.class);
        intent.putExtra("ActivityStratOption", index);
        intent.putExtra("previewMode", PreviewMode.DOUBLE);
        intent.putExtra("pageDirection", getPageDirection());
        startActivityForResult(intent, 5100);
    }

    @Override
    public void goOpacityActivity() {
        Intent intent = new Intent(this, OpacityActivity.class);
        intent.putExtra("previewMode", PreviewMode.DOUBLE);
        intent.putExtra("pageDirection", getPageDirection());
        startActivityForResult(intent, 5400);
    }

    @Override
    public void goBackgroundActivity() {
        Intent intent = new Intent(this, ChangeBackgroundActivity.class);
        startActivityForResult(intent, 5300);
    }

    @Override
    public void goIconSelectActivity() {
        if (!isAddPassible()) {
            Toast.makeText(this, getString(Strings.addImpossableMsg), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, IconActivity.class);
        startActivityForResult(intent, 5200);
    }

    /**
     * The list returns the chosen position under INTENT_REQUEST_CODE_PAGE_LIST.
     */
    public void goAllPageListActivity() {
        Intent intent = new Intent(this, PageListActivity.class);
        startActivityForResult(intent, INTENT_REQUEST_CODE_PAGE_LIST);
    }

    /**
     * The theme result returns under ActivityNavigator.REQUEST_THEME_SELECTOR with the chosen page
     * id.
     */
    public void goThemeSelectorActivity() {
        ActivityNavigator.goThemeSelectorActivity(this, true);
    }

    @Override
    public void setPerMode(boolean perMode) {

    }

    /**
     * Adds the icon on the current page side, redraws, and posts the selection of the new element
     * so it happens after the rebuild.
     */
    public void addIcon(String fileName) {
        BookEditor.Side dir = getPageDirection();

        final SvgElement element = this.bookEditor.addIcon(dir, fileName);
        String fullName = bookEditor.getLocalStorageManager()
                .getAbsolute_dir_icons() + "/" + fileName;
        fullName = fullName.replace("//", "/");
        refreshRenderer();
        rendererPager.post(new Runnable() {
            @Override
            public void run() {
                selectElement(element);
            }
        });

    }

    public void movePage(int index) {
        pageNavigator.movePage(index);
    }

    public int getCurrentPageIndex() {

        return pageNavigator.getCurrentPageIndex();
    }

    @Override
    public void invalidatePreview() {
        if (previewNavigator != null) {
            previewNavigator.notifyDataSetChanged();
        }
    }

    @Override
    public void restoreOriginalSkin() {
        bookEditor.restoreOriginalSkin(new TaskListener() {

            @Override
            public void onTaskStart() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog.setMessage("변경 중..");
                loadingDialog.show();

            }

            @Override
            public void onTaskComplete(Object result) {
                loadingDialog.dismiss();
                // The result is an Integer status; only 0 resets the bottom menu to DEFAULT and
                // redraws, and any other value leaves the screen as it was.
                int resutMode = ((Integer) result).intValue();
                if (resutMode == 0) {
                    currentMenuController.showEditBottom(EditMode.DEFAULT);
                    refreshRenderer();
                }
            }

            @Override
            public void onProgressUpdate(int current, int total, Object obj) {

            }
        });
    }

    /**
     * Opens the cart page in the in-app browser with CLEAR_TOP, reinitialises GlobalConfig, then
     * releases this screen's collaborators through unInit. Afterwards bookEditor, globalConfig and
     * the dialogs are null, which is why the save-complete listeners check for null.
     */
    public void goWebView() {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("loadpage", "cart");
        startActivity(intent);
        try {
            // A NullPointerException from init is caught so unInit still runs.
            globalConfig.init();
        } catch (NullPointerException e) {
        }
        unInit();
    }

    public void showSaveCompleteDialog() {

        // Skipped when unInit has cleared the dialog, when it is already showing, or when the
        // activity is finishing.
        if (saveCompleteDialog != null && !saveCompleteDialog.isShowing() && !isFinishing()) {
            saveCompleteDialog.show();
        }
    }

    /**
     * When the editor allows additions on prolog and epilog pages the answer is yes; otherwise
     * there must be a current page that is neither prolog nor epilog.
     */
    public boolean isAddPassible() {

        if (bookEditor.isEnableAddIconAndFramesToPrologEpilog()) {
            return true;
        }
        if (bookEditor.getCurrentPage() != null) {
            if (bookEditor.getCurrentPage().isProlog() || bookEditor.getCurrentPage().isEpliog()) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public void setVisibilityBookTitleUI(boolean flag) {
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        int priseState = flag ? View.VISIBLE : View.GONE;
        bookTitleView.setVisibility(priseState);
    }

    public void setVisiblityLayoutUI(boolean flag) {
        int priseState = flag ? View.VISIBLE : View.GONE;
        layoutView.setVisibility(priseState);
    }

    public void setCalendarEditorUI() {
        ((TextView) skinView).setText("디자인");
    }

    /**
     * Called from onCreate before init; hides the page lists, paging buttons, floating menu, theme
     * button and page labels. init then builds no page-list navigators for this editor.
     */
    public void setIDPhotoEditorUI() {

        landscapeNavigation.setVisibility(View.GONE);
        portraitNavigation.setVisibility(View.GONE);
        if (prevButton != null) {
            prevButton.setVisibility(View.GONE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.GONE);
        }
        floatMenuContainer.setVisibility(View.GONE);
        floatingMenu.setVisibility(View.GONE);
        changeThemeButton.setVisibility(View.GONE);

        pageLabelContainer.setVisibility(View.GONE);

    }

    @Override
    public void setObjectControlMode(boolean mode) {

        // Paging swipe is off while an object is under control, so horizontal drags do not turn
        // the page; the mode is stored in GlobalConfig.
        rendererPager.setEnableSwipe(!mode);
        globalConfig.setObjectControlMode(mode);
    }

    @Override
    public boolean isObjectControlMode() {

        // After unInit globalConfig is null, and the method then reports false.
        if (globalConfig != null) {
            return globalConfig.isObjectControlMode();
        } else {
            return false;
        }
    }

    /**
     * Shows the print count controls and hides the floating menu and theme button for the multi
     * fancy editor.
     */
    public void setFancyUI() {
        printCountContainer.setVisibility(View.VISIBLE);
        floatMenuContainer.setVisibility(View.GONE);
        floatingMenu.setVisibility(View.GONE);
        changeThemeButton.setVisibility(View.GONE);
    }

    /**
     * Parses the label: a missing label or text that is not an integer gives 1, so "abc" yields 1
     * and "7" yields 7.
     */
    public int getPrintCountUI() {
        if (printCountLabel == null) {
            return 1;
        } else {
            String word = printCountLabel.getText().toString();
            int result = 1;
            if (word != null) {
                try {
                    result = Integer.parseInt(word);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    public void showObjectTransTooltip() {
        String tooltipMsg = getResources().getString(Strings.tooltip_object_transform);
        // Reuses the existing tooltip view by resetting its id, or creates one keyed
        // "objectTransform" with the application context.
        if (tooltipView == null) {
            tooltipView = new TooltipView(getApplicationContext(), "objectTransform");
        } else {
            tooltipView.resetId("objectTransform", getApplicationContext());
        }
        tooltipView.setMassage(tooltipMsg);
        tooltipView.setShowOnec(true);
        tooltipView.show();
    }

    @Override
    public void setCurrentEditMode(DetailMode mode) {
        // Only records the mode; the views follow when changeEditMode runs.
        editMode = mode;
    }

    /**
     * Asks before discarding. Confirm returns to DEFAULT, restores the data and image selection
     * counts backed up in changeEditMode, reloads the pager and sets BookEditor's current page
     * from it again.
     */
    public void rollBackEditData() {

        final ContentDialog dialog = new ContentDialog(this);
        dialog.setTitle(getString(Strings.sbook2_editactivity_defaultDialogTitle));
        dialog.setContent(getString(Strings.sbook2_detailedit_cancel_dialog_msg));
        dialog.setLeftButtonClickListener(
                getString(Strings.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setRightButtonClickListener(getString(Strings.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editMode = DetailMode.DEFAULT;
                        // changeEditMode runs before the restore, so editBackedUp is already
                        // cleared when the backup is consumed.
                        changeEditMode();

                        if (bookEditor != null) {
                            bookEditor.restoreEditData();
                            bookEditor.rollbackImgSelectCount();
                            pageNavigator.reloadAdapterDataset();
                            setCurrentPage();
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();

    }

    /**
     * Destroys the menu controller and opacity panel, nulls the editor, views, dialogs and
     * helpers, and clears BitmapPool. It runs from goWebView and again from onDestroy; the only
     * calls on fields are guarded by null checks, so a second run on cleared fields is tolerated.
     */
    public void unInit() {
        if (currentMenuController != null) {
            currentMenuController.destroy();
        }
        currentMenuController = null;
        memoryMonitor = null;

        globalConfig = null;
        bookEditor = null;
        catalogGroup = null;
        guideLayerContainer = null;
        guideLayerPager = null;
        pageNationContainer = null;
        closeContainer = null;
        checkBox = null;
        rendererPager = null;
        frontPageLabel = null;
        lastPageLabel = null;
        totalPageLabel = null;
        prevButton = null;
        nextButton = null;
        pageNavigator = null;
        rendererContainer = null;
        imageControlContainer = null;
        imageRemoveButton = null;
        imageChangeButton = null;
        clipButton = null;
        editMenuController = null;
        portraitMenuContainer = null;

        textControlContainer = null;
        textEditButton = null;
        textRemoveButton = null;

        this.editActions = null;
        this.pageRenderer = null;
        closeDialog = null;
        removePageDialog = null;
        cartDialog = null;
        saveCompleteDialog = null;
        this.editToolbar = null;

        if (opacityBar != null) {
            opacityBar.destroy();
        }
        opacityBar = null;
        BitmapPool.clearMemory();
    }

    public ImageButton getPrevPage() {
        return prevButton;
    }

    public ImageButton getNextPage() {
        return nextButton;
    }

    @Override
    public boolean isDetailEditMode() {
        // Both default modes count as not editing; every other DetailMode is a detail edit.
        if (editMode == DetailMode.DEFAULT || editMode == DetailMode.MPOD20_DEFAULT) {
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void removeElement() {
        // Only acts when an element is selected. Both static selection fields are cleared so later
        // redraws do not reselect the removed element, and paging swipe is turned back on.
        if (BookEditor.currentSelectElement != null) {
            bookEditor.removeElement();
            BookEditor.currentSelectElement = null;
            BookEditor.currentSelectDrawTag = null;
            refreshRenderer();
            rendererPager.setEnableSwipe(true);
        }
    }

    /**
     * DEFAULT and MPOD20_DEFAULT are the two non-detail states; the other five each map to a
     * toolbar action in changeEditMode.
     */
    public enum DetailMode {
        DEFAULT,
        DETAIL_IMAGEFRAME,
        DETAIL_INPUTTEXT,
        DETAIL_ICON,
        DETAIL_BACKGROUND,
        DETAIL_SKIN,
        MPOD20_DEFAULT
    }

    /**
     * SINGLE shows one page at a time, DOUBLE a spread; fitPreviewContainer halves the page width
     * for SINGLE.
     */
    public enum PreviewMode {
        SINGLE,
        DOUBLE
    }

    /**
     * Copies the pager's current item into BookEditor, which getPageDirection and isAddPassible
     * read; the multi fancy editor also rewrites its print count label.
     */
    public void setCurrentPage() {
        PageModel m = pageNavigator.getCurrentItem();
        bookEditor.setCurrentPage(m);
        if (globalConfig.isMultiFancyEditor()) {
            refreshPrintCount();
        }
    }

    /**
     * Rebuilds the data of the main pager and of each page list that exists; used after
     * background, skin, layout and page changes.
     */
    public void reloadDataset() {
        pageNavigator.reloadAdapterDataset();
        if (portraitNavigator != null) {
            portraitNavigator.reloadDataset();
        }
        if (landscapeNavigator != null) {
            landscapeNavigator.reloadDataset();
        }
    }

    /**
     * Marks bitmaps for regeneration and notifies the main pager and each existing page list,
     * redrawing current data without rebuilding it.
     */
    @Override
    public void refreshRenderer() {
        pageNavigator.setRefreshBitmapData(true);
        pageNavigator.notifyDataSetChanged();

        if (portraitNavigator != null) {
            portraitNavigator.notifyDataSetChanged();
        }
        if (landscapeNavigator != null) {
            landscapeNavigator.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshUI() {
        // Marks the current pager index in the page list for the current orientation.
        if (activeNavigator != null) {
            activeNavigator.showSelectCheck(getCurrentPageIndex());
        }
        if (globalConfig.isMultiFancyEditor()) {
            refreshPrintCount();
        }
    }

    public void goPreviewActivity() {
        Intent intent = new Intent(this, PreviewActivity.class);
        // The current index goes along only when the navigator exists; otherwise the preview
        // starts without it.
        if (pageNavigator != null) {
            intent.putExtra(INTENT_KEY_CURRENT_PAGE, pageNavigator.getCurrentPageIndex());
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // unInit runs before the superclass call, then a garbage collection is requested for the
        // released bitmaps.
        unInit();
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets up edge-to-edge display, binds every view used later, wires click listeners and hides
     * features the current editor lacks; the rest of setup is deferred to init through a post.
     */
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);


        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);


        setContentView(Layout.activity_edit);
        DisplayUtils.applyNavigationBarPadding(findViewById(ViewIds.layout));
        // Orientation is fixed only when dynamic screen orientation is off.
        if (!BookEditor.EditorConfig.dynamicScreenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }
        portraitPreviewWidth = getResources().getDimensionPixelSize(Dimen.sbook2_editactivity_portrait_preview_width);
        memoryMonitor = new MemoryMonitor();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The application object is cast to GlobalConfig, which supplies the BookEditor this
        // screen edits.
        globalConfig = (GlobalConfig) getApplicationContext();
        this.bookEditor = globalConfig.getBookControl();

        pageLoadProgress = (ProgressBar) findViewById(ViewIds.pageLoadProgress);
        pageManagerButton = findViewById(ViewIds.btnPageManager);
        landscapePageManagerButton = findViewById(ViewIds.lbtnPageManager);
        toolbarPageManagerButton = findViewById(ViewIds.toolbarPageManager);

        guideLayerContainer = (ViewGroup) findViewById(ViewIds.guideLayerContainer);
        guideLayerPager = (ViewPager) findViewById(ViewIds.guideLayerViewPaper);
        pageLabelContainer = (ViewGroup) findViewById(ViewIds.pageLabelContainer);
        closeContainer = findViewById(ViewIds.closeContainer);
        contentsContainer = (LinearLayout) findViewById(ViewIds.contentsContainer);
        checkBox = (CheckBox) findViewById(ViewIds.checkbox);
        rendererContainer = (LinearLayout) findViewById(ViewIds.rendererContainer2);
        rendererPager = (SwipeViewPager) findViewById(ViewIds.rendererPager2);
        frontPageLabel = (TextView) findViewById(ViewIds.frontPageLabel2);
        totalPageLabel = (TextView) findViewById(ViewIds.totalPageLabel2);
        lastPageLabel = (TextView) findViewById(ViewIds.learPageLabel2);
        prevButton = (ImageButton) findViewById(ViewIds.prevBtn);
        nextButton = (ImageButton) findViewById(ViewIds.nextBtn);

        portraitNavigation = (ViewGroup) findViewById(ViewIds.pPageNavigation);
        landscapeNavigation = (ViewGroup) findViewById(ViewIds.lPageNavigation);

        portraitPageList = (RecyclerView) findViewById(ViewIds.pPageNavigationList);
        landscapePageList = (RecyclerView) findViewById(ViewIds.lPageNavigationList);

        pageNavigationDrawer = (DrawerLayout) findViewById(ViewIds.lpagenavigationDrawer);
        navigationHandle = findViewById(ViewIds.lPagenavigationHandle);

        bottomMenuParent = (ViewGroup) findViewById(ViewIds.bottomMenuParent);
        portraitMenuContainer = (FrameLayout) findViewById(ViewIds.bottomMenuContainerPortrait);
        // Edit buttons and control containers are looked up inside the portrait menu container
        // rather than the whole layout.
        imageControlContainer = (ViewGroup) portraitMenuContainer.findViewById(ViewIds.imageControlContainer);
        textControlContainer = (ViewGroup) portraitMenuContainer.findViewById(ViewIds.textControlContainer);
        detailEditControlContainer = (ViewGroup) portraitMenuContainer.findViewById(ViewIds.detailEditControlContainer);
        textEditButton = portraitMenuContainer.findViewById(ViewIds.btnTextEdit);
        textRemoveButton = portraitMenuContainer.findViewById(ViewIds.btnTextRemove);
        imageChangeButton = portraitMenuContainer.findViewById(ViewIds.imgChange);
        imageRemoveButton = portraitMenuContainer.findViewById(ViewIds.imgRemove);
        clipButton = portraitMenuContainer.findViewById(ViewIds.btnClip);
        inputImageButton = portraitMenuContainer.findViewById(ViewIds.btnInputImage);
        moveTransformButton = portraitMenuContainer.findViewById(ViewIds.btnMoveAndTransform);
        frontPortraitButton = portraitMenuContainer.findViewById(ViewIds.btnFront_portrait);
        rearPortraitButton = portraitMenuContainer.findViewById(ViewIds.btnRear_portrait);
        deleteFrameButton = portraitMenuContainer.findViewById(ViewIds.btnDeleteFrame);
        detailTextEditButton = portraitMenuContainer.findViewById(ViewIds.btnTextEdit2);
        opacityButton = portraitMenuContainer.findViewById(ViewIds.btnOpacity);
        restoreOriginalButton = portraitMenuContainer.findViewById(ViewIds.btnRestoreOriginal);

        imageFrontButton = portraitMenuContainer.findViewById(ViewIds.imgFront);
        imageRearButton = portraitMenuContainer.findViewById(ViewIds.imgRear);

        textEditButton = portraitMenuContainer.findViewById(ViewIds.btnTextEdit);
        textFrontButton = portraitMenuContainer.findViewById(ViewIds.btnTextFront);
        textRearButton = portraitMenuContainer.findViewById(ViewIds.btnTextRear);

        iconControlContainer = (ViewGroup) portraitMenuContainer.findViewById(ViewIds.iconControlContainer);
        iconRemoveButton = portraitMenuContainer.findViewById(ViewIds.btnIconRemove);
        iconFrontButton = portraitMenuContainer.findViewById(ViewIds.btnIconFront);
        iconRearButton = portraitMenuContainer.findViewById(ViewIds.btnIconRear);

        baseControlContainer = (ViewGroup) portraitMenuContainer.findViewById(ViewIds.baseControlContainer);
        themeView = portraitMenuContainer.findViewById(ViewIds.theme);
        skinView = portraitMenuContainer.findViewById(ViewIds.skin);
        bookTitleView = portraitMenuContainer.findViewById(ViewIds.bookTitle);
        layoutView = portraitMenuContainer.findViewById(ViewIds.layout);
        backgroundView = portraitMenuContainer.findViewById(ViewIds.background);

        fancyBaseControlContainer = (ViewGroup) portraitMenuContainer.findViewById(ViewIds.fancyBaseControlContainer);
        designView = portraitMenuContainer.findViewById(ViewIds.design);

        printCountContainer = (ViewGroup) findViewById(ViewIds.printCntCtrlContainer);
        printCountLabel = (TextView) findViewById(ViewIds.print_count_output_box);
        addPrintCountButton = findViewById(ViewIds.btnAddPrintCount);
        removePrintCountButton = findViewById(ViewIds.btnRemovePrintCount);
        pageNationContainer = (ViewGroup) findViewById(ViewIds.pageNationContainer);

        addPrintCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPrintCount();
            }
        });

        removePrintCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreasePrintCount();
            }
        });

        designView.setOnClickListener(skinClickListener);
        themeView.setOnClickListener(themeClickListener);

        floatMenuContainer = (ViewGroup) findViewById(ViewIds.floatMenuContainer);
        floatingMenu = (FloatingActionMenu) findViewById(ViewIds.floatingMenu);
        firstFab = (FloatingActionButton) findViewById(ViewIds.fab1);
        secondFab = (FloatingActionButton) findViewById(ViewIds.fab2);
        thirdFab = (FloatingActionButton) findViewById(ViewIds.fab3);

        themeDialog = new ProgressDialog(this);
        themeDialog.setMessage("불러오는 중..");

        initToolbar();

        bookTitleView.setOnClickListener(bookTitleClickListener);
        pageManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPageManager();
            }
        });
        landscapePageManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPageManager();
            }
        });

        // Posting defers init until after the first layout pass, when the pager has a size.
        baseControlContainer.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

        toolbarPageManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPageManager();
            }
        });
        backgroundView.setOnClickListener(backgroundClickListener);
        skinView.setOnClickListener(calendarSkinClickListener);
        layoutView.setOnClickListener(layoutClickListener);
        imageFrontButton.setOnClickListener(frontClickListener);
        imageRearButton.setOnClickListener(rearClickListener);

        textFrontButton.setOnClickListener(frontClickListener);
        textRearButton.setOnClickListener(rearClickListener);

        iconFrontButton.setOnClickListener(frontClickListener);
        iconRearButton.setOnClickListener(rearClickListener);


        // The layout button is hidden without a valid layout URL, and the title button when the
        // template has neither a title nor an author macro.
        if (!bookEditor.validLayoutXMLUrl()) {
            setVisiblityLayoutUI(false);
        }

        if (!bookEditor.isExistTitleMacro() && !bookEditor.isExistAuthorMacro()) {
            setVisibilityBookTitleUI(false);
        }

        // Only the first matching editor type is set up, so a multi fancy editor never gets the ID
        // photo or calendar changes.
        if (globalConfig.isMultiFancyEditor()) {
            setFancyUI();
        } else if (globalConfig.isIDPhotoEditor()) {
            setIDPhotoEditorUI();
        } else if (globalConfig.isCalendarEditor()) {
            setCalendarEditorUI();
        }

        // Page manager buttons are offered when pages can be added or removed, or moved.
        boolean currentVisibility = globalConfig.supportPageAddRemove() || bookEditor.isEnablePageMove();
        showPageManagerBtn(currentVisibility);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results change the book view, except a cancelled object transform, which
        // still reinitialises the selected element and redraws.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case INTENT_REQUEST_CODE_IMG_ADD:

                    // Image additions report success through the IMAGE_ADD extra; the current draw
                    // tag is selected again after the refreshed renderer rebuilds.
                    if (data != null &&
                            data.getBooleanExtra("IMAGE_ADD", false) == true) {

                        refreshRenderer();
                        rendererPager.post(new Runnable() {
                            @Override
                            public void run() {
                                selectElement(BookEditor.currentSelectDrawTag);
                            }
                        });
                    }

                    break;
                // object transform
                case 5100:
                    if (data.getBooleanExtra("true", false)) {
                        if (BookEditor.currentSelectElement != null) {
                            BookEditor.currentSelectElement.init();
                        }
                        refreshRenderer();
                    }
                    break;
                // icon select
                case 5200:
                    String icon = data.getStringExtra("ICON_ADD");
                    addIcon(icon);
                    break;
                // background change
                case 5300:
                    reloadDataset();
                    break;
                // opacity change
                case 5400:
                    boolean opacity = data.getBooleanExtra("OPACITY_CHANGE", false);
                    // An unchanged opacity returns early without a redraw.
                    if (!opacity) {
                        return;
                    }
                    refreshRenderer();
                    break;
                // theme change
                case ActivityNavigator.REQUEST_THEME_SELECTOR:
                    // After changeTheme, the title button is shown again only if the new theme has
                    // a title or author macro.
                    String pageId = data.getStringExtra("PAGE_ID");
                    if (bookEditor != null) {
                        bookEditor.changeTheme(pageId, this);
                        boolean flag = true;
                        if (!bookEditor.isExistAuthorMacro() && !bookEditor.isExistTitleMacro()) {
                            flag = false;
                        }
                        setVisibilityBookTitleUI(flag);
                    }
                    break;
                // page manager
                case 5900:
                    boolean pageEdited = data.getBooleanExtra(PageManager.INTENT_EXTRAKEY_PAGE_EDITED, false);
                    if (pageEdited) {
                        reloadDataset();
                        updateTotalPageLabel();
                    }
                    break;
                case INTENT_REQUEST_CODE_CROPROTATE:
                case INTENT_REQUEST_CODE_INPUT_TEXT:
                case INTENT_REQUEST_CODE_EFFECT:
                    refreshRenderer();
                    break;
                case INTENT_REQUEST_CODE_PAGE_LIST:
                    // -1 means nothing was chosen. When pageMode is SINGLE the index is converted
                    // with toSinglePageIndex and advanced by one when the isProlog extra is false.
                    int index = data.getIntExtra(PageListActivity.INTENTKEY_SELECT_POSITION, -1);
                    boolean isProlog = data.getBooleanExtra(PageListActivity.INTENTKEY_PAGE_DIRECTION, true);
                    if (index > -1 && previewNavigator != null) {
                        if (pageMode == PreviewMode.SINGLE) {
                            index = this.bookEditor.toSinglePageIndex(index);
                            if (!isProlog) {
                                index++;
                            }
                        }
                        previewNavigator.movePage(index);
                    }
                    break;
                // skin and layout change
                case 5500:
                case 5501:
                    reloadDataset();
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 5100) {
            if (BookEditor.currentSelectElement != null) {
                BookEditor.currentSelectElement.init();
                refreshRenderer();
            }
        }
    }

    private void updateTotalPageLabel() {
        // Null checks cover results that arrive after unInit.
        if (bookEditor != null && pageNavigator != null) {
            int totalPage = bookEditor.getPageCount();
            pageNavigator.setTotalPageLabel(totalPage);
        }
    }

    /**
     * All three buttons are hidden first. When visibility is requested, a stopbook shows only the
     * toolbar button; otherwise the landscape and bottom menu buttons are both shown. Passing
     * false leaves all three hidden.
     */
    public void showPageManagerBtn(boolean isVisibility) {
        int visibility = isVisibility ? View.VISIBLE : View.GONE;
        View[] buttons = new View[]{landscapePageManagerButton, pageManagerButton, toolbarPageManagerButton};
        for (View btn : buttons) {
            if (btn != null) {
                btn.setVisibility(View.GONE);
            }
        }
        if (isVisibility) {
            View targetBtn = null;
            if (globalConfig.isStopbook()) {
                targetBtn = toolbarPageManagerButton;
            } else {
                landscapePageManagerButton.setVisibility(View.VISIBLE);
                targetBtn = pageManagerButton;
            }
            targetBtn.setVisibility(visibility);
        }
    }

    public void showLandscapePageNavigation(boolean isVisibility) {
        int visible = isVisibility ? View.VISIBLE : View.GONE;
        landscapePageList.setVisibility(visible);
    }


    @Override
    public void onBackPressed() {
        boolean editFlag = isDetailEditMode();
        // In a detail edit mode back asks to roll the edit back instead of closing; otherwise the
        // close confirmation appears.
        if (editFlag) {
            rollBackEditData();
        } else {
            showCloseDialog();
        }
    }

    @Override
    public void themeChangeTaskListener(int status, final Object result) {
        // Status 0 is success: page bitmaps are dropped on a background thread while the theme
        // dialog shows, then the pager and page lists reload and BookEditor's current page is
        // reset from the pager. Any other status shows a toast with the message for the Integer
        // error code, or only the prefix when result is null.
        if (status == 0) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    pageNavigator.removeAllBitmap();
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    if (themeDialog.isShowing()) {
                        themeDialog.dismiss();
                    }
                    pageNavigator.setRefreshBitmapData(true);
                    pageNavigator.reloadAdapterDataset();
                    bookEditor.setCurrentPage(pageNavigator.getCurrentItem());
                    if (portraitNavigator != null) {
                        portraitNavigator.reloadDataset();
                    }
                    if (landscapeNavigator != null) {
                        landscapeNavigator.reloadDataset();
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (!themeDialog.isShowing()) {
                        themeDialog.show();
                    }
                }
            }.execute();

        } else {
            Toast.makeText(
                    this,
                    "[테마변경실패] "
                            + (result != null ?
                            EditErrorMessages.getErrorMassage(((Integer) result).intValue())
                            : ""),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the page under the pager in the background behind a non-cancelable progress dialog.
     * The book index is the pager index minus getPageStartIdx: pager index 5 with start 2 removes
     * page 3. Positions that isPage rejects get a toast instead.
     */
    public void removePage() {

        if (pageNavigator != null && bookEditor != null) {

            int currentIndex = pageNavigator.getCurrentPageIndex();
            final int removeIndex = currentIndex - bookEditor.getPageStartIdx();

            if (bookEditor.isPage(currentIndex)) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog.setMessage("페이지를 삭제하는 중..");
                        progressDialog.setCancelable(false);
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    protected Integer doInBackground(Void... params) {
                        return bookEditor.removePage(removeIndex);
                    }

                    @Override
                    protected void onPostExecute(Integer errorCode) {
                        super.onPostExecute(errorCode);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            // The total page label is updated only when the dialog was still
                            // showing at completion.
                            int count = bookEditor.getPageCount();
                            pageNavigator.setTotalPageLabel(count);
                        }
                        // Negative codes are failures and -2 gets its own message; on success the
                        // pager dataset is reloaded.
                        if (errorCode < 0) {
                            String removeErrorMsg = "페이지 추가 실패.";
                            if (errorCode == -2) {
                                removeErrorMsg = "페이지를 더 이상 삭제할 수 없습니다.";
                            }
                            Toast.makeText(Sbook2EditActivity.this, removeErrorMsg, Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            pageNavigator.reloadAdapterDataset();
                        }
                    }
                }.execute();
            } else {
                Toast.makeText(this, "페이지만 삭제할 수 있습니다.", Toast.LENGTH_LONG).show();
                return;
            }
        }
        return;
    }

    public void getObjectControlMode() {
        rendererPager.getSwipeHorizontalScroll();
    }
}
