/*
 * Drives an image editor's bottom panel, in which five menu tabs choose which column container is
 * visible and which tab text is highlighted, while a row of effect thumbnails and four seek bars
 * pass the user's choices to the host activity. The constructor reads every view from the host,
 * sets the seek bar ranges, and renders one thumbnail per effect by filtering a copy of a
 * downscaled bitmap. It then inflates a column for each effect except index 1 and seeds the seek
 * bars from the edit state. The host is held weakly, so each select method does nothing once it is
 * gone. destroy empties the lists and nulls the view fields, so the init and reset methods would
 * fail if called after it.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import app.config.ImageElement2;

import app.resources.ColorResources;
import app.resources.Dimen;
import app.resources.ViewIds;
import app.resources.Layout;

import photo.effect.EffectProcessor;

public class EffectPanelController {

  /**
   * Opacity progress runs 0..255, an alpha range, and is converted to a float opacity through
   * ImageElement2.alphaToOpacity.
   */
  public static final int OPACITY_SEEKBAR_MAX = 255;
  public static final int SATURATION_SEEKBAR_MAX = 100;
  /**
   * Brightness progress runs 0..200 and has 100 subtracted before it reaches the host, giving
   * -100..100; for example, progress 130 sends 30.
   */
  public static final int BRIGHTNESS_SEEKBAR_MINUS = 100;
  public static final int BRIGHTNESS_SEEKBAR_MAX = 200;
  /**
   * Contrast progress runs 0..150 and has 50 subtracted, giving -50..100; for example, progress 50
   * sends 0.
   */
  public static final int CONTRAST_SEEKBAR_MINUS = 50;
  public static final int CONTRAST_SEEKBAR_MAX = 150;

  /**
   * Each value picks a menu tab in effectMode; AUTO_RETOUCH runs an action instead of showing a
   * panel.
   */
  public enum EffectMode {
    CROP_ROTATE,
    EFFECT,
    RETOUCH,
    AUTO_RETOUCH,
    OPACITY;
  }

  /**
   * Holds the host weakly so that this controller does not keep it alive; getActivity returns null
   * once it has been collected.
   */
  private WeakReference hostRef;

  /**
   * Stays null until the first effectMode call and is then set even when that call returns early.
   */
  private EffectMode currentMode = null;

  private TextView cropRotateView;
  private TextView effectView;
  private TextView retouchView;
  private TextView autoRetouchView;
  private TextView opacityView;

  private LinearLayout effectColumnContainer;
  private LinearLayout retouchColumnContainer;
  private LinearLayout opacityColumnContainer;
  private LinearLayout cropRotateColumnContainer;

  /**
   * Only the length of this array (17) is used, to size the thumbnail loop; labels come from
   * EffectProcessor.EFFECT_NAMES, which therefore needs at least as many entries.
   */
  private String[] effectNames = {"NONE", "NOT_USED", "AQUA", "CONCORDE", "GRAY", "INDIGLOW", "LEGUNA", "SEPIA", "STRATOR",
      "VIVID", "BLUISH", "BRIGHT", "CREAMY", "GREENY", "REDDISH", "YELLOWISH", "UNSHARP"};

  /**
   * Holds EffectItem objects whose list index equals their effectId.
   */
  private ArrayList effectItems;
  private LinearLayout effectColumns;

  private Bitmap originalBitmap;

  /**
   * Maps each column's id (the effect id, boxed) to that column's selection overlay, for
   * initEffectColumnUI.
   */
  private HashMap selectBoxes;
  /**
   * The one overlay currently shown; it is hidden before another one is shown.
   */
  private ImageView selectedBox;
  private ImageElement2 editState;
  /**
   * The two label lists run parallel in column order, so index 0 is effect 0 but index 1 is effect
   * 2, because effect 1 gets no column.
   */
  private ArrayList outerLabels;
  private ArrayList innerLabels;

  private SeekBar brightnessSeekBar;
  private SeekBar contrastSeekBar;
  private SeekBar saturationSeekBar;
  private SeekBar opacitySeekBar;

  /**
   * All columns share this listener; the clicked column's id tells selectEffectColumn which effect
   * to apply.
   */
  private View.OnClickListener effectColumnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          selectEffectColumn(view);
        }
      };

  /**
   * fromTouch is ignored, so progress that code sets, such as in initRetouchProgress, is also
   * forwarded to the host.
   */
  private SeekBar.OnSeekBarChangeListener brightnessChangeListener =
      new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seek, int progress, boolean fromTouch) {
          selectBrightness(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seek) {}

        @Override
        public void onStopTrackingTouch(SeekBar seek) {}
      };

  private SeekBar.OnSeekBarChangeListener contrastChangeListener =
      new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seek, int progress, boolean fromTouch) {
          selectContrast(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seek) {}

        @Override
        public void onStopTrackingTouch(SeekBar seek) {}
      };

  private SeekBar.OnSeekBarChangeListener saturationChangeListener =
      new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seek, int progress, boolean fromTouch) {
          setSaturation(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seek) {}

        @Override
        public void onStopTrackingTouch(SeekBar seek) {}
      };

  private int colorNormal, colorClicked;

  /**
   * An index past the end of innerLabels is ignored and does not throw.
   */
  private void setLabelVisible(int which, boolean visible) {
    final int visibility = visible ? View.VISIBLE : View.GONE;
    if (which < innerLabels.size()) {
      ((TextView) innerLabels.get(which)).setVisibility(visibility);
    }
  }

  private void setOuterLabelsVisible(boolean visible) {
    final int visibility = visible ? View.VISIBLE : View.GONE;
    for (Object outerLabel : outerLabels) {
      ((TextView) outerLabel).setVisibility(visibility);
    }
  }

  public EffectPanelController(ImageEditControls activity, ImageElement2 editState) {
    // The host must also be a Context, or this cast throws.
    final Context context = (Context) activity;
    this.effectItems = new ArrayList();
    this.originalBitmap = null;
    this.selectBoxes = new HashMap();
    this.selectedBox = null;
    this.editState = editState;
    this.outerLabels = new ArrayList();
    this.innerLabels = new ArrayList();
    this.hostRef = new WeakReference(activity);

    this.cropRotateView = activity.getCropRotateView();
    this.effectView = activity.getEffectView();
    this.retouchView = activity.getRetouchView();
    this.autoRetouchView = activity.getAutoRetouchView();
    this.opacityView = activity.getOpacityView();

    this.brightnessSeekBar = activity.getBrightnessSeekBar();
    this.contrastSeekBar = activity.getContrastSeekBar();
    this.saturationSeekBar = activity.getSaturationSeekBar();
    this.opacitySeekBar = activity.getOpacitySeekBar();

    // The maximums are set before any setProgress call; otherwise the default maximum of 100 would
    // clamp, for example, a brightness progress of 150.
    brightnessSeekBar.setMax(BRIGHTNESS_SEEKBAR_MAX);
    contrastSeekBar.setMax(CONTRAST_SEEKBAR_MAX);
    saturationSeekBar.setMax(SATURATION_SEEKBAR_MAX);
    opacitySeekBar.setMax(OPACITY_SEEKBAR_MAX);

    this.colorNormal = context.getResources().getColor(ColorResources.sbook2_imgeffect_bottom_menu_group_botton_text_color);
    this.colorClicked = context.getResources().getColor(ColorResources.sbook2_imgeffect_bottom_menu_group_botton_text_color_clicked);
    // 자르기/회전
    if (cropRotateView != null) {
      cropRotateView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          effectMode(EffectMode.CROP_ROTATE);
        }
      });
    }
    // 이팩트
    effectView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        effectMode(EffectMode.EFFECT);
      }
    });
    // 보정
    retouchView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        effectMode(EffectMode.RETOUCH);
      }
    });
    // 자동보정
    autoRetouchView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        effectMode(EffectMode.AUTO_RETOUCH);
      }
    });
    // 투명도
    opacityView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        effectMode(EffectMode.OPACITY);
      }
    });
    this.effectColumnContainer = activity.getEffectColumnContainer();
    this.retouchColumnContainer = activity.getRetouchColumnContainer();
    this.opacityColumnContainer = activity.getOpacityColumnContainer();
    this.cropRotateColumnContainer = activity.getCropRotateColumnContainer();

    this.effectColumns = activity.getEffectColumns();
    // The source bitmap is decoded once at the column size and then copied for each effect.
    int viewsize = context.getResources().getDimensionPixelSize(Dimen.sbook2_effect_column_size);
    this.originalBitmap = editState.getBitmapImage((Context) activity, viewsize, viewsize, true);
    // Holds the saved effect id; -1 means no effect column starts out selected.
    int effect = editState.getEffect();

    this.brightnessSeekBar.setOnSeekBarChangeListener(this.brightnessChangeListener);
    this.contrastSeekBar.setOnSeekBarChangeListener(this.contrastChangeListener);
    this.saturationSeekBar.setOnSeekBarChangeListener(this.saturationChangeListener);
    this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          public void onProgressChanged(SeekBar seek, int val, boolean flag) {
            selectOpacity(val);
          }

          public void onStartTrackingTouch(SeekBar seek) {}

          public void onStopTrackingTouch(SeekBar seek) {}
        });

    for (int i = 0; i < effectNames.length; ++i) {
      final Bitmap finalEffectBitmap;
      if (this.originalBitmap != null) {
        // Each effect gets its own mutable ARGB_8888 copy, because the copy itself becomes the
        // thumbnail and bitmap2EffectColor's result is not otherwise kept.
        finalEffectBitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
      } else {
        finalEffectBitmap = null;
      }
      String effectName = EffectProcessor.EFFECT_NAMES[i];
      EffectItem effectItem = new EffectItem();
      effectItem.label = effectName;
      effectItem.thumbnail = finalEffectBitmap;
      effectItem.effectId = i;
      this.effectItems.add(effectItem);
      EffectProcessor processor = new EffectProcessor();
      processor.setEffectFilter(i);
      processor.bitmap2EffectColor(finalEffectBitmap);
    }

    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    for (int i = 0; i < this.effectItems.size(); ++i) {
      // Index 1 gets no column, select box or labels, so choosing effect 1 cannot show a selection
      // box.
      if (i == 1) {
        continue;
      }
      // Inflating with a null parent drops the layout parameters of the layout's root, so addView
      // applies the container's default parameters.
      RelativeLayout column = (RelativeLayout) inflater.inflate(Layout.effectcolumn, null);
      ImageView thumbView = (ImageView) column.findViewById(ViewIds.thumbnailView);

      TextView outterLabel = (TextView) column.findViewById(ViewIds.outterLabel);
      TextView innerLabel = (TextView) column.findViewById(ViewIds.innerLabel);
      outterLabel.setText(((EffectItem) this.effectItems.get(i)).label);
      innerLabel.setText(((EffectItem) this.effectItems.get(i)).label);
      thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      thumbView.setImageBitmap(((EffectItem) this.effectItems.get(i)).thumbnail);
      // Setting the column id to the effect id lets the click handler and the selectBoxes lookup
      // map a column back to its effect; the first column (NONE) gets id 0.
      column.setId(((EffectItem) this.effectItems.get(i)).effectId);
      this.effectColumns.addView(column);
      column.setOnClickListener(this.effectColumnClickListener);

      this.selectBoxes.put(column.getId(), column.findViewById(ViewIds.selectBox));
      this.outerLabels.add(outterLabel);
      this.innerLabels.add(innerLabel);

      // The box is shown only on the column whose id equals the saved effect.
      if (effect == -1 || column.getId() != effect) {
        continue;
      }
      initEffectColumnUI(effect);
    }

    // The seek bar listeners are already attached, so seeding their progress here also pushes the
    // saved values back to the host.
    initRetouchProgress();
    initOpacityProgress();
  }

  public void destroy() {
    this.outerLabels.clear();
    this.selectBoxes.clear();
    this.effectItems.clear();
    this.innerLabels.clear();
    this.selectedBox = null;
    this.editState = null;
    this.brightnessSeekBar = null;
    this.contrastSeekBar = null;
    this.saturationSeekBar = null;
    this.opacitySeekBar = null;
    this.cropRotateView = null;
    this.effectView = null;
    this.retouchView = null;
    this.autoRetouchView = null;
    this.opacityView = null;
    this.effectColumnContainer = null;
    this.retouchColumnContainer = null;
    this.opacityColumnContainer = null;
    this.cropRotateColumnContainer = null;
    this.effectColumns = null;
  }

  // 메뉴 클릭 이벤트 이펙트, 보정, 자동보정, 투명도
  public void effectMode(EffectMode mode) {
    // The mode is stored before the switch, so AUTO_RETOUCH and a CROP_ROTATE call that returns
    // early still change currentMode.
    this.currentMode = mode;
    ArrayList buttons = new ArrayList();
    ArrayList frames = new ArrayList();
    TextView buttonOn = null;
    View frameOn = null;

    switch (currentMode) {
      case CROP_ROTATE:
        {
          // Crop/rotate needs both its tab and its container; without them the call changes
          // nothing on screen.
          if (cropRotateView == null || cropRotateColumnContainer == null) {
            return;
          }
          buttonOn = cropRotateView;
          buttons.add(retouchView);
          buttons.add(autoRetouchView);
          buttons.add(opacityView);
          buttons.add(effectView);

          frameOn = cropRotateColumnContainer;
          frames.add(retouchColumnContainer);
          frames.add(opacityColumnContainer);
          frames.add(effectColumnContainer);
        }
        break;
      case RETOUCH:
        {
          buttonOn = retouchView;
          buttons.add(effectView);
          buttons.add(autoRetouchView);
          buttons.add(opacityView);
          if (cropRotateView != null) {
            buttons.add(cropRotateView);
          }

          frameOn = retouchColumnContainer;
          frames.add(effectColumnContainer);
          frames.add(opacityColumnContainer);
          if (cropRotateColumnContainer != null) {
            frames.add(cropRotateColumnContainer);
          }
        }
        break;
      case AUTO_RETOUCH:
        {
          // Auto retouch leaves the highlighted tab and the visible container as they are and only
          // asks the host to apply it.
          selectAutoRetouch();
          return;
        }
      case OPACITY:
        {
          buttonOn = opacityView;
          buttons.add(effectView);
          buttons.add(retouchView);
          buttons.add(autoRetouchView);
          if (cropRotateView != null) {
            buttons.add(cropRotateView);
          }

          frameOn = opacityColumnContainer;
          frames.add(effectColumnContainer);
          frames.add(retouchColumnContainer);
          if (cropRotateColumnContainer != null) {
            frames.add(cropRotateColumnContainer);
          }
        }
        break;
      case EFFECT:
      // Any mode not matched above, including EFFECT, shows the effect column container.
      default:
        {
          buttonOn = effectView;
          buttons.add(retouchView);
          buttons.add(autoRetouchView);
          buttons.add(opacityView);
          if (cropRotateView != null) {
            buttons.add(cropRotateView);
          }

          frameOn = effectColumnContainer;
          frames.add(retouchColumnContainer);
          frames.add(opacityColumnContainer);
          if (cropRotateColumnContainer != null) {
            frames.add(cropRotateColumnContainer);
          }
        }
    }

    if (buttonOn != null) {
      buttonOn.setTextColor(this.colorClicked);
    }

    for (Object button : buttons) {
      ((TextView) button).setTextColor(this.colorNormal);
    }

    if (frameOn != null) {
      frameOn.setVisibility(View.VISIBLE);
    }

    // Hidden containers use INVISIBLE rather than GONE, so they keep their layout space.
    for (Object aFrames : frames) {
      ((LinearLayout) aFrames).setVisibility(View.INVISIBLE);
    }
  }

  // 레이블 표시/숨김
  public void enableSimpleEffectLabelMode(boolean enable) {
    if (enable) {
      setOuterLabelsVisible(false);
      setLabelVisible(0, true);
    } else {
      setLabelVisible(0, false);
      setOuterLabelsVisible(true);
    }
  }

  public ImageEditControls getActivity() {
    // Returns null when hostRef is null or the host has been garbage-collected.
    return hostRef != null ? ((ImageEditControls) hostRef.get()) : null;
  }

  public void initEffectColumnUI(int effect) {
    // An effect with no column, such as -1 or 1, finds no box, and the current selection stays as
    // it is.
    ImageView selectBox = (ImageView) this.selectBoxes.get(effect);
    if (selectBox != null) {
      if (this.selectedBox != null) {
        this.selectedBox.setVisibility(View.INVISIBLE);
      }
      this.selectedBox = selectBox;
      this.selectedBox.setVisibility(View.VISIBLE);
    }
  }

  public void initOpacityProgress() {
    float editOpacity = this.editState.getEditOpacity();

    // The stored float opacity is converted to an alpha progress within the seek bar's range of
    // 0..255.
    this.opacitySeekBar.setProgress(ImageElement2.opacityToAlpha(editOpacity));
  }

  public void initRetouchProgress() {
    // Indices 3, 4 and 5 are read as brightness, contrast and saturation, so the array needs at
    // least six entries.
    int[] params = this.editState.getEditPresetsVariable();

    int brightness = params[3];
    int contrast = params[4];
    int saturation = params[5];

    // The offsets reverse those in the select methods; for example, brightness -20 becomes
    // progress 80 and contrast 0 becomes progress 50, while saturation is used as is.
    this.brightnessSeekBar.setProgress(BRIGHTNESS_SEEKBAR_MINUS + brightness);
    this.contrastSeekBar.setProgress(CONTRAST_SEEKBAR_MINUS + contrast);
    this.saturationSeekBar.setProgress(saturation);
  }

  public void resetUI() {
    // The effect selection is refreshed first and then the seek bars; the seek bar listeners
    // forward the refreshed values to the host.
    initEffectColumnUI(this.editState.getEffect());
    initRetouchProgress();
    initOpacityProgress();
  }

  public void selectAutoRetouch() {
    ImageEditControls activity = getActivity();
    if (activity == null) {
      return;
    }

    activity.setAutoRetouch();
  }

  public void selectBrightness(int progress) {
    ImageEditControls activity = getActivity();
    if (activity == null) {
      return;
    }

    // Progress 0 sends -100 and progress 200 sends 100.
    activity.setBrightness(progress - BRIGHTNESS_SEEKBAR_MINUS);
  }

  public void selectContrast(int progress) {
    ImageEditControls activity = getActivity();
    if (activity == null) {
      return;
    }

    // Progress 0 sends -50 and progress 150 sends 100.
    activity.setContrast(progress - CONTRAST_SEEKBAR_MINUS);
  }

  // 이팩트 목록 클릭 이벤트(효과 적용 클릭)
  public void selectEffectColumn(View column) {
    ImageEditControls activity = getActivity();
    if (activity == null) {
      return;
    }

    if (column == null) {
      return;
    }
    // Only a ViewGroup column is handled; its id is sent as the effect id, and its box is found
    // inside the column itself rather than through selectBoxes.
    if (column instanceof ViewGroup) {
      if (this.selectedBox != null) {
        this.selectedBox.setVisibility(View.INVISIBLE);
      }
      activity.setEffectFilter(column.getId());
      this.selectedBox = (ImageView) column.findViewById(ViewIds.selectBox);
      this.selectedBox.setVisibility(View.VISIBLE);
    }
  }

  public void selectOpacity(int alpha) {
    ImageEditControls activity = getActivity();
    if (activity == null) {
      return;
    }

    // The 0..255 alpha from the opacity seek bar becomes the float opacity passed to the host.
    float opacity = ImageElement2.alphaToOpacity(alpha);
    Log.d("dev", "alpha : " + alpha);
    Log.d("dev", "opacity : " + opacity);

    activity.setOpacity(opacity);
  }

  public void setSaturation(int progress) {
    ImageEditControls activity = getActivity();
    if (activity == null) {
      return;
    }

    // Saturation progress (0..100) is passed unchanged, with no offset.
    activity.setSaturation(progress);
  }

  /**
   * Thumbnail, label and id for one effect, built in the constructor's loop, where effectId is the
   * loop index.
   */
  class EffectItem {

    Bitmap thumbnail;
    String label;
    int effectId;
  }

  public void resetUI(ImageElement2 editState){
	  // editState is assigned before the null check, so passing null clears the state and skips
	  // the refresh.
	  this.editState = editState;
	  if(editState == null) return;
	  resetUI();
  }
  
}
