/*
 * Detects faces in the picture placed in an image frame and shifts that picture vertically so the
 * faces stay inside the frame's visible area. detectFaceProcess checks the frame, the picture type
 * and its size, then decodes the file in an AsyncTask. ThumbnailFaceCallback scales and rotates
 * the bitmap, stores the bitmap-to-picture ratios in shared one-element arrays, and starts ML Kit
 * through mlFaceDetector. FaceResultCallback reads those ratios to map face boxes back into
 * picture units, records them on the image and applies the offset. setImageFaceDetector runs
 * detectFaceProcess over a page's frames strictly one after another.
 */
package app.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.Log;

import app.book.BookEditor;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.editor.TaskListener;
import bitmapcache.BitmapFileDecoder;
import app.layout.RectUtils;
import app.model3.ApiResponse;
import app.model3.PageModel;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

public class FaceDetector {
	/**
	 * Target length of the decoded bitmap's longer side; the scale factor is above 1 for smaller
	 * photos, so those are enlarged.
	 */
	final int maxSize = 1500;                   // 분석 할 이미지 사이즈

	int count = 0;

	/**
	 * Used only by loadBitmapAsync, and only when it is given a URL.
	 */
	private FileDownloader cache = new FileDownloader();

    private FaceDetectorOptions options;

    /**
     * Built once and reused for every client that mlFaceDetector creates.
     */
    public FaceDetector() {
        options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(2)
                .setLandmarkMode(1)
                .setClassificationMode(1)
                .build();
    }

    /*
     * 이미지 ML Kit 체크
     */
     public void detectFaceProcess(Context context, BookEditor editor, ImageFrame container, TaskListener taskListener) {

		// Handed on to ThumbnailFaceCallback, which fills it in after loading; any failure before
		// loading reports it at once with code 1.
		ApiResponse result = new ApiResponse();

		if (container == null) {
			result.setResultCode(1);
			result.setMsg("파라미터 오류. container 객체가 존재 하지 않음");
			taskListener.onTaskComplete(result);
			return;
		}

		ImageElement2 image = container.getImage();
		if (image == null) {
			result.setResultCode(1);
			result.setMsg(" image 객체가 존재 하지 않음");
			taskListener.onTaskComplete(result);
			return;
		}

		String sType = image.getType();
		if ("picture".equalsIgnoreCase(sType)) {
			final RectF pRect = image.getRect();     // 원본 사진 Rect
			final RectF cRect = container.getRect();
			final RectF iRect = container.getInsertRect();       // 실제 사진 rect
			// Offsets the insert rect by the container's left and top so that it can be compared
			// directly with pRect below.
			RectUtils.offset(iRect, cRect.left, cRect.top);

			// Half the amount by which the picture is taller than the visible area; at 0 or below
			// (for example 400 vs 400) there is no room to move it vertically, so it ends with
			// code 1 and no message.
			float ratio = (pRect.height() - iRect.height()) / 2;
			if(ratio<=0) {
				result.setResultCode(1);
				taskListener.onTaskComplete(result);
				return;
			}
			Log.d("ai", "pRect height : " + pRect.height());
			Log.d("ai", "iRect height : " + iRect.height());
			Log.d("ai", "cRect height : " + cRect.height());

			float bitmapW, bitmapH;
			float ratioW = 0, ratioH = 0;
			// SNS pictures get their size from the SNS manager; local files must exist and are
			// measured from the file.
			boolean isUserSnsImageFile = editor.isSnsImgFile(image.getLocalFilePath());
			
			if (isUserSnsImageFile) {
				// SNS 이미지인 경우 
				bitmapW = editor.getSnsImageManager().getOriginalImageWidth(image.getLocalFilePath());
				bitmapH = editor.getSnsImageManager().getOriginalImageHeight(image.getLocalFilePath());
				
			}else {
				File userImageFile = new File(image.getLocalFilePath());
				if (!userImageFile.exists()) {
					result.setResultCode(1);
					result.setMsg("파일이 존재하지 않음");
					taskListener.onTaskComplete(result);
					return;
				}

				bitmapW = ImageUtils.getBitmapOfWidth(image.getLocalFilePath());
				bitmapH = ImageUtils.getBitmapOfHeight(image.getLocalFilePath());
			}

			// Either side under 100 px is rejected, for example 120x90.
			if (bitmapW < 100 || bitmapH < 100) {
				result.setResultCode(1);
				result.setMsg("사진이 작아 얼굴 인식을 수행 할 수 없습니다.");
				taskListener.onTaskComplete(result);
				return;
			}

			// One-element arrays let the callback overwrite widths and ratios after decoding;
			// ratioW and ratioH start at 0. The same image is passed as both image and
			// sourceImage, and the null URL makes the task only decode the local path.
			loadBitmapAsync(null, image.getLocalFilePath(), new ThumbnailFaceCallback(this, result, taskListener, image, new float[]{bitmapW}, new float[]{bitmapH}, new float[]{ratioW}, pRect, new float[]{ratioH}, iRect, image));
		}else{
			result.setResultCode(1);
			result.setMsg("사용자 사진 객체가 존재하지 않음");
			taskListener.onTaskComplete(result);
		}		
    }

	/**
     * 비동기로 이미지 불러오기
     */
    private void loadBitmapAsync(final URL url, final String path, final TaskListener taskListener) {
        // Decoding runs in the background, and onPostExecute hands the bitmap to the listener on
        // the UI thread; the bitmap stays null if decoding fails.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
            Bitmap bitmap = null;

            @Override
            protected Void doInBackground(Void... voids) {
                if (url != null && path != null) {
                    try {
						// The path is split into directory and file name so the download is
						// written to that path before decoding; if the download throws, the bitmap
						// stays null.
						String sFileName = StringUtils.getUrlLastString(path);
						String sPath = path.replace(sFileName, "");

                        cache.write(url, sPath, sFileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                bitmap = BitmapFileDecoder.decodeFile(path);
                return null;
            }

            protected void onPostExecute(Void result) {
                taskListener.onTaskComplete(bitmap);
            }

        };
        task.execute();
    }

    /*
     * 이미지 ML Kit 체크
     */
    public void mlFaceDetector(Bitmap bitmap, TaskListener taskListener) {   // 한 사진에 대한 얼굴 인식 처리
        // Result codes here are -1 for a null bitmap, 0 for success and 1 for a detector failure.
        ApiResponse result = new ApiResponse();
        Vector vFaceRect = new Vector();
        taskListener.onTaskStart();
        if (bitmap == null) {
            result.setResultCode(-1);
            result.setMsg("FaceDetector : image is null");
            taskListener.onTaskComplete(result);
            return;
        }

        // Rotation 0 because ThumbnailFaceCallback has already turned the bitmap upright.
        InputImage img = InputImage.fromBitmap(bitmap, 0);

        // A new client is made for each call and is closed in the complete listener after either
        // success or failure.
        com.google.mlkit.vision.face.FaceDetector detector = FaceDetection.getClient(options);
        Log.d("ai", "start face detect");
        detector.process(img).addOnSuccessListener(faces -> {
                    Log.d("ai", "result face detect");
                    Rect boundingBox;
                    for (Face face : faces) {
                        boundingBox = face.getBoundingBox();

                        // Extends each box upward by a third of its height, clamped at 0; for
                        // example, top 90 and height 120 gives top 50, and top 20 gives 0.
                        if (boundingBox != null && boundingBox.height() > 0) {       // 얼굴 위쪽에 여분을 더 둠
                            int padding = (boundingBox.height() / 3);
                            boundingBox.top -= padding;
                            if (boundingBox.top < 0 ) boundingBox.top = 0;
                        }
                        vFaceRect.add(boundingBox);
                    }

                    result.setResultCode(0);
                    result.setData(vFaceRect);
                    taskListener.onTaskComplete(result);
                })
                .addOnFailureListener((Exception exception) -> {
                    Log.d("ai", "result face detect ");
                    result.setResultCode(1);
                    result.setMsg("얼굴 인식 실패 : "+ (exception.getLocalizedMessage()==null? "":exception.getLocalizedMessage()));
                    taskListener.onTaskComplete(result);
                })
                .addOnCompleteListener(task -> detector.close());
        // Logged as soon as the task is queued, usually before either listener has run.
        Log.d("ai", "end face detect");
    }

    /**
     * 페이지 내 모든 이미지마다 얼굴 인식 처리
     */
    public void setImageFaceDetector(Context context, BookEditor editor, PageModel pageModel, TaskListener taskListener) {
        // Returned untouched when the page has no frames or after every frame has finished.
        final ApiResponse result = new ApiResponse();

        if (pageModel == null) {
            result.setResultCode(-1);
            result.setMsg("편집 데이터 객체가 존재하지 않음");
            taskListener.onTaskComplete(result);
            return;
        }

        final ArrayList<ImageFrame> frames = pageModel.getImageFrameList();
        final int count = frames.size();

        if (count < 1) {        // 사진이 없는 경우
            taskListener.onTaskComplete(result);
            return;
        }

        // An array holds the frame index so the anonymous listener can advance it; the next frame
        // starts only from the previous frame's completion.
        final int[] container_cnt = {0};
        TaskListener listener = new TaskListener(){
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object value) {
                ApiResponse r = (ApiResponse) value;

                // Only -1, which comes from a bitmap that could not be loaded, stops the loop; it
                // is passed up as 1. Other codes move on, so with 3 frames the index goes 1, 2,
                // then 3 and the final result is reported.
                if (r.getResultCode() == -1) {
                    r.setResultCode(1);
                    taskListener.onTaskComplete(r);
                } else {
                    container_cnt[0]++;
                    if (container_cnt[0] < count){
                        detectFaceProcess(context, editor, frames.get(container_cnt[0]), this);
                    }else{
                        taskListener.onTaskComplete(result);
                    }
                }
            }

            @Override
            public void onProgressUpdate(int max, int progress, Object data) {
            }

        };
        detectFaceProcess(context, editor, frames.get(container_cnt[0]), listener);
    }

	/**
	 * Receives the decoded bitmap and keeps the layout rects and shared arrays that
	 * FaceResultCallback reads through its parent.
	 */
	static class ThumbnailFaceCallback implements TaskListener {
		final ApiResponse result;
		final TaskListener taskListener;
		final ImageElement2 image;
		final float[] bitmapW;
		final float[] bitmapH;
		final float[] ratioW;
		final RectF pRect;
		final float[] ratioH;
		final RectF iRect;
		final ImageElement2 sourceImage;
		final FaceDetector faceDetector;

		ThumbnailFaceCallback(FaceDetector faceDetector, ApiResponse result, TaskListener taskListener, ImageElement2 image, float[] bitmapW, float[] bitmapH, float[] ratioW, RectF pRect, float[] ratioH, RectF iRect, ImageElement2 sourceImage) {
			this.faceDetector = faceDetector;
			this.result = result;
			this.taskListener = taskListener;
			this.image = image;
			this.bitmapW = bitmapW;
			this.bitmapH = bitmapH;
			this.ratioW = ratioW;
			this.pRect = pRect;
			this.ratioH = ratioH;
			this.iRect = iRect;
			this.sourceImage = sourceImage;
		}

		public void onProgressUpdate(int max, int progress, Object data) {
		}

		public void onTaskComplete(Object couponListFragment) {
			// Anything other than a Bitmap, including null, ends with -1, which makes
			// setImageFaceDetector abort the page.
			if (couponListFragment != null && couponListFragment instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) couponListFragment;

				float width = bitmap.getWidth();
				float height = bitmap.getHeight();
                float scale;
				// Scales by the longer side, so 4000x3000 gives 0.375 and a 1500x1125 thumbnail;
				// the recycle option frees the input bitmap.
				if (width > height) {
					scale = faceDetector.maxSize / width;
				} else {
					scale = faceDetector.maxSize / height;
				}

				bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) (width * scale), (int) (height * scale), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				// The EXIF rotation or flip is applied after scaling so detection sees an upright
				// image, and the sizes are read afterwards, so a 90-degree turn swaps width and
				// height.
				String option = ImageUtils.exifOrientationToRotateFlipString(image.getLocalFilePath());
				int rotate = RotateUtil.getRotate(option);
				boolean flip = RotateUtil.isFlip(option);
				if (rotate != 0 || flip) {
					bitmap = ImageUtils.imgRotate(bitmap, rotate, flip);
				}

				bitmapW[0] = bitmap.getWidth();
				bitmapH[0] = bitmap.getHeight();

				// Bitmap pixels per picture unit; a 1500-pixel-wide bitmap over a 600-wide pRect
				// gives 2.5, so a face at x=300 maps to 120.
				ratioW[0] = bitmapW[0] / pRect.width();      // 기존 대비 축소 비율
				ratioH[0] = bitmapH[0] / pRect.height();

				Log.d("ai", "bitmapW : " + bitmapW[0] + " / pRectW : " + pRect.width() + " / ratioW + " + ratioW[0]);
				faceDetector.mlFaceDetector(bitmap, new FaceResultCallback(this, bitmap));
			} else {
				result.setResultCode(-1);
				result.setMsg("Bitmap을 불러올 수 없습니다. ");
				taskListener.onTaskComplete(result);
			}
		}

		public void onTaskStart() {
		}

		static class FaceResultCallback implements TaskListener {
			final ThumbnailFaceCallback parent;
			final Bitmap bitmap;

			FaceResultCallback(ThumbnailFaceCallback parent, Bitmap bitmap) {
				this.parent = parent;
				this.bitmap = bitmap;
			}

			public void onProgressUpdate(int max, int progress, Object data) {
			}

			/**
			 * Codes -1 and 1 copy the code and message into the parent result; code 0 with faces
			 * adjusts the picture; code 0 with no faces sets code 1.
			 */
			public void onTaskComplete(Object couponListFragment) {
				ApiResponse r = (ApiResponse) couponListFragment;
				if (r.getResultCode() != -1) {
					if (r.getResultCode() != 1) {
						Rect item;
						Vector v = (Vector) r.getData();
						if (v.size() > 0) {
							boolean start = true;
							float size, fSize_max = 0;
							RectF rf;
							RectF rf_face = new RectF();
							RectF rf_bounds = new RectF();

							// First pass: converts every box to picture units, adds each one to
							// the image and finds the largest area.
							for (Object o : v) {
								item = (Rect) o;
								rf = new RectF(item.left / parent.ratioW[0], item.top / parent.ratioH[0], item.right / parent.ratioW[0], item.bottom / parent.ratioH[0]);

								size = rf.width() * rf.height();
								if (size > fSize_max)
									fSize_max = size;
								parent.image.addFace(rf);
							}

							// Only faces with more than 28.5% of the largest area are used, for
							// example above 2850 when the largest is 10000.
							float ratio = 0.285f;            // 얼굴 사이즈 면적 필터링
							float ratioTop1 = 0.5f;
							float ratioTop2 = 0.3f;
							float ratioBottom = 2;

							for (Object o : v) {
								item = (Rect) o;
								rf = new RectF(item.left / parent.ratioW[0], item.top / parent.ratioH[0], item.right / parent.ratioW[0], item.bottom / parent.ratioH[0]);
								size = rf.width() * rf.height();

								if (fSize_max * ratio < size) {
									// The first kept face starts both rects; rf_bounds joins the
									// raw boxes, while rf_face joins the boxes after they are
									// enlarged below.
									if (start) {
										rf_face.left = rf.left;               // 얼굴 영역 Rect
										rf_face.top = rf.top;
										rf_face.right = rf.right;
										rf_face.bottom = rf.bottom;

										rf_bounds.left = rf.left;
										rf_bounds.top = rf.top;
										rf_bounds.right = rf.right;
										rf_bounds.bottom = rf.bottom;
										start = false;
									} else {
										RectUtils.union(rf_bounds, rf_bounds, rf);
									}

									float height = rf.height();
									float imgHeight = parent.pRect.height();
									// A face starting below 40% of the picture height grows 15% of
									// its height downward; a higher face grows 30% upward and 2x
									// downward in a landscape bitmap, or 50% up and 3x down
									// otherwise, clamped to the picture. For example, in portrait
									// with height 100, top 100 and picture 1000 tall, it becomes
									// 50 to 500.
									if (rf.top > imgHeight * 0.4f) {
										rf.bottom = Math.min(imgHeight, rf.bottom + height * 0.15f);
									} else {
										if (bitmap.getWidth() > bitmap.getHeight()) {                       // 가로로 긴 사진인 경우 미리 30% 정도 키움
											rf.top = Math.max(0, rf.top - height * ratioTop2);
											rf.bottom = Math.min(imgHeight, rf.bottom + height * ratioBottom);
										} else {
											rf.top = Math.max(0, rf.top - height * ratioTop1);
											rf.bottom = Math.min(imgHeight, rf.bottom + height * 3);
										}
									}

									RectUtils.union(rf_face, rf_face, rf);
								}
							}

							float fOffset = 0f;
							// When the enlarged region is taller than the visible area, it centres
							// the raw face union instead. For example, visible top 0 and height
							// 400 give a centre of 200, and with pRect top -100 and a face centre
							// of 150 the offset is 150; the space above the centre is 148, so the
							// offset drops by 52 to 98.
							if (parent.iRect.height() < rf_face.height()) {             //출력 이미지보다 얼굴이 더 큼)
								parent.image.setmFaceBounds(rf_bounds);

								float fFaceTop = rf_bounds.top + rf_bounds.height() / 2;
								float fImgTop = parent.pRect.top + fFaceTop;
								float fContainerMidHeight = parent.iRect.height() / 2;
								float fContainerTop = parent.iRect.top + fContainerMidHeight;

								fOffset = fContainerTop - fImgTop;

								if (fOffset > 0) {
									float lPaddingTop = fFaceTop - 2;

									if (fContainerMidHeight > lPaddingTop)
										fOffset -= fContainerMidHeight - lPaddingTop;
								} else {
									float lPaddingBottom = (parent.pRect.height()) - fFaceTop - 2;
									if (fContainerMidHeight > lPaddingBottom)
										fOffset += fContainerMidHeight - lPaddingBottom;
								}

								parent.image.offsetWithAngle(0, fOffset);
							} else {

								parent.sourceImage.setmFaceBounds(rf_face);

								// Otherwise it moves the picture up by however far the region's
								// bottom passes the visible bottom.
								if ((parent.iRect.bottom) < (parent.pRect.top + rf_face.bottom)) {     // 이미지보다는 사진 하단을 넘어가는 경우 윗 부분으로 땡겨온다
									fOffset = (parent.iRect.bottom) - (parent.pRect.top + rf_face.bottom);
									parent.image.offsetWithAngle(0, fOffset);
								}

								// fOffset2 is measured from pRect as read here, and any earlier
								// upward shift is subtracted from it, so the region's top is
								// brought down to the visible top.
								if ((parent.iRect.top) > (parent.pRect.top + rf_face.top)) {     // 얼굴 상단이 이미지 위로 넘어가는 경우 아래로 내린다
									float fOffset2 = (parent.iRect.top) - (parent.pRect.top + rf_face.top);
									parent.image.offsetWithAngle(0, fOffset2 - fOffset);
								}
							}

							// The boxes have already been converted and stored on the image, so
							// the vector is emptied.
							v.clear();
						} else {
							parent.result.setMsg("사진에서 얼굴을 찾을 수 없음");
							parent.result.setResultCode(1);
						}
					} else {
						parent.result.setResultCode(r.getResultCode());
						parent.result.setMsg(r.getMsg());
					}
				} else {
					parent.result.setResultCode(r.getResultCode());
					parent.result.setMsg(r.getMsg());
				}

				// Reached from every branch, so the caller is notified exactly once per picture.
				parent.taskListener.onTaskComplete(parent.result);
			}


			public void onTaskStart() {
			}
		}
	}
}
