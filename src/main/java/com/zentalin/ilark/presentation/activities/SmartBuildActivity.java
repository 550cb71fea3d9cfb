/*
 * Shows progress while a book is built automatically from the selected images. onCreate turns on
 * face detection in the application config and collects the selected images. Plain mode uses
 * imageSelectCallback, while smart photobook mode uses smartSelectCallback, which first runs
 * editor.smartProcess. Both callbacks show the images as a slideshow, then either run face
 * detection or go straight to the editor. Face detection reports a percentage and ends in a
 * completion dialog that opens Sbook2EditActivity, or in an error dialog that closes the screen.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.book.BookEditor;
import app.editor.TaskListener;
import app.model3.ApiResponse;
import app.resources.Layout;
import app.resources.ViewIds;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.imageselector.views.AlbumSelectorActivity;

import java.util.ArrayList;

public class SmartBuildActivity extends AppCompatActivity implements BuildProgressView {

  public static final int SMART_BUILD_ACTIVITY_RESULT_CODE = 999;

  private ImageView slideImageView;
  private View cancelButton;
  private TextView descView;
  private TextView progressView;
  private SelectedImageCollector imageSelector;

  /**
   * Used when the app is not in smart photobook mode; face detection runs unless the static skip
   * flag is set, in which case the editor opens at once.
   */
  TaskListener imageSelectCallback = new TaskListener() {
    @Override
    public void onTaskStart() {
    }

    @Override
    public void onTaskComplete(Object result) {
      // Only a list result starts the slideshow; the next step runs either way.
      if (result instanceof ArrayList) {
        SlideShowAnimator slider = new SlideShowAnimator((ArrayList) result);
        slider.startAnimation(SmartBuildActivity.this, slideImageView);
      }

      if (!BookEditor.skipFaceDetectorForSmartBuilderActivity) startFaceDetection();
      else {
        nextActivity();
        finish();
      }
    }

    @Override
    public void onProgressUpdate(int progress, int total, Object current) {

    }
  };

  /**
   * Used in smart photobook mode. It starts the slideshow, then runs the editor's smart process
   * before the same face detection or editor step.
   */
  TaskListener smartSelectCallback = new TaskListener() {
    @Override
    public void onTaskStart() {
      showBuildProgress();
    }

    @Override
    public void onTaskComplete(Object result) {
      if (result instanceof ArrayList) {
        SlideShowAnimator slider = new SlideShowAnimator((ArrayList) result);
        slider.startAnimation(SmartBuildActivity.this, slideImageView);
      }

      GlobalConfig config = (GlobalConfig) getApplicationContext();
      BookEditor editor = config.getBookControl();
      editor.smartProcess(SmartBuildActivity.this, new TaskListener() {
        @Override
        public void onTaskStart() {
          showBuildProgress();
        }

        @Override
        public void onTaskComplete(Object result) {
          dismissBuildProgress();
          ApiResponse response = (ApiResponse) result;
          int resultCode = response.getResultCode();
          // Any result code other than -1 counts as success here, unlike face detection below,
          // which accepts only 0.
          if (resultCode != -1) {
            if (!BookEditor.skipFaceDetectorForSmartBuilderActivity) startFaceDetection();
            else {
              nextActivity();
              finish();
            }
          } else {
            showErrorDialog(response.getMsg());
          }
        }

        @Override
        public void onProgressUpdate(int progress, int total, Object current) {

        }
      });
    }

    @Override
    public void onProgressUpdate(int progress, int total, Object current) {

    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Layout.activity_smart_build);
    GlobalConfig globalConfig = (GlobalConfig) getApplication();
    // Face detection is enabled in the config before any images are loaded.
    globalConfig.setEnableFaceDetector(true);
    initView();
    loadSelectedImages();
  }

  private void loadSelectedImages() {
    // The collector is created once and then reused.
    if (imageSelector == null) {
      imageSelector = new SelectedImageCollector();
    }

    TaskListener callback;
    GlobalConfig config = (GlobalConfig) getApplication();
    boolean isSmartMode = config.isSmartPhotobookEditor();
    if(isSmartMode) {
      callback = smartSelectCallback;
    } else {
      callback = imageSelectCallback;
    }

    // The callback depends on the mode, so the smart process runs only when the config reports
    // smart photobook mode.
    imageSelector.getSelectedImages(this, callback);
  }

  private void startFaceDetection() {
    setDescription("사진을 분석하고 위치를 조정합니다.");
    GlobalConfig config = (GlobalConfig) getApplicationContext();
    BookEditor editor = config.getBookControl();
    editor.faceDetectorProcess(this, new TaskListener() {
      @Override
      public void onTaskStart() {
      }

      @Override
      public void onTaskComplete(Object result) {
        ApiResponse response = (ApiResponse) result;
        int resultCode = response.getResultCode();
        // Any nonzero code shows the response message, and the error dialog then finishes the
        // activity.
        if (resultCode != 0) {
          showErrorDialog(response.getMsg());
        } else {
          showCompleteDialog();
        }
      }

      @Override
      public void onProgressUpdate(int progress, int total, Object current) {
        Log.d("ai", "progress : " + progress + " / max : " + total);
        // runOnUiThread makes sure the text view is updated on the UI thread, whichever thread
        // reports the progress.
        SmartBuildActivity.this.runOnUiThread(new Runnable() {
          public void run() {
            progress(progress, total);
          }
        });
      }
    });
  }

  /**
   * Looks the view up again if it is still null, so it also works before initView.
   */
  private void setDescription(String description) {
    if (descView == null) {
      descView = (TextView) findViewById(ViewIds.desc);
    }

    descView.setText(description);
  }

  private void initView() {
    slideImageView = (ImageView) findViewById(ViewIds.slideImageView);
    cancelButton = findViewById(ViewIds.btn_cancel);
    descView = (TextView) findViewById(ViewIds.desc);
    progressView = (TextView) findViewById(ViewIds.progress);

    cancelButton.setOnClickListener(v -> this.onCancelClick(v));
  }

  /**
   * Asks the editor to cancel face detection; any exception, such as an editor missing from the
   * config, is swallowed.
   */
  private void onCancelClick(View view) {
    try {
      GlobalConfig globalConfig = (GlobalConfig) getApplication();
      BookEditor controller = globalConfig.getBookControl();
      controller.cancelFaceDetector();
    } catch (Exception e) {

    }
  }

  /**
   * Closes the album selector before starting the editor; every caller then finishes this activity
   * as well.
   */
  private void nextActivity() {
    Intent intent = new Intent(this, Sbook2EditActivity.class);

    AlbumSelectorActivity.finishImageSelectActivity();
    startActivity(intent);
  }

  /**
   * Back is ignored, so the build can only end through its dialogs.
   */
  @Override
  public void onBackPressed() {
  }

  @Override
  public void showBuildProgress() {

  }

  @Override
  public void dismissBuildProgress() {

  }

  @Override
  public void progress(int progress, int total) {
    // Converts to a percentage, so 30 of 120 shows 25%; with a total of 0 or less, the raw
    // progress value is shown unchanged.
    if (total > 0) progress = (int) Math.abs(((float) progress / (float) total * 100));
    progressView.setText(progress + "%");
  }

  @Override
  public void showCompleteDialog() {
    // The wording depends on smart photobook mode, and confirming opens the editor and finishes
    // this screen.
    GlobalConfig application = (GlobalConfig) getApplicationContext();
    String resultMsg = application.isSmartPhotobookEditor() ?
        "포토북이 완성되었습니다. \n주문 하시기 전 상품에 이상이 없는지 편집 상태를 확인해 주세요."
        : "편집 화면으로 이동합니다. \n주문 하시기 전 상품에 이상이 없는지 편집 상태를 확인해 주세요.";
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("알림");
    builder.setMessage(resultMsg);
    builder.setCancelable(false);
    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        nextActivity();
        finish();
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  @Override
  public void showErrorDialog(String s) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("오류")
        .setCancelable(false)
        .setMessage(s == null ? "" : s)
        .setNegativeButton("확인", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialogInterface, int i) {
            finish();
          }
        });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  @Override
  public void showCancelDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("알림");
    builder.setMessage("취소 하시겠습니까?");
    builder.setCancelable(false);
    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
      }
    });
    builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {

      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();

  }
}
