/*
 * Holds one photo the user picked: its file, an id, an optional EXIF orientation string, how many
 * times it is selected, and flags for SNS origin and low quality. Getters and setters only store
 * values; isVertical and getLastModifiedDate read the orientation and the file on each call.
 * Instances are Serializable, so they can be passed between screens as they are.
 */
package app.model3;

import app.print.ImageUtils;
import app.print.NumberUtils;

import java.io.File;
import java.io.Serializable;

public class SelectedImage implements Serializable {
  private String id;
  private File imgFile;
  private boolean snsImg = false;
  private int multipleSelectionCount = 1;
  private boolean lowQuality;
  private String exifOrientation;

  public String getExifOrientation() {
    return exifOrientation;
  }

  public String getId() {
    return id;
  }

  public File getImgFile() {
    return imgFile;
  }

  /**
   * A null imgFile throws NullPointerException here, which is caught, so the result is 0;
   * File.lastModified also returns 0 for a file that does not exist.
   */
  public long getLastModifiedDate() {
    try {
      return imgFile.lastModified();
    } catch (Exception e) {
      return 0;
    }
  }

  public int getMultipleSelectionCount() {
    return multipleSelectionCount;
  }

  public boolean isLowQulity() {
    return lowQuality;
  }

  public boolean isSnsImg() {
    return snsImg;
  }

  /**
   * True only when the rotate/flip string for exifOrientation, or without one for the file at id,
   * contains "90" or "270"; any exception leaves it false.
   */
  public boolean isVertical() {
    boolean isVertical = false;
    try {
      String rotateFlipString = exifOrientation != null ? ImageUtils.exifOrientationToRotateFlip(NumberUtils.stringToInt(exifOrientation))
          : ImageUtils.exifOrientationToRotateFlipString(id);
      if (rotateFlipString.contains("90") || rotateFlipString.contains("270"))
        isVertical = true;
    } catch (Exception e) {

    }
    return isVertical;
  }

  public void setExifOrientation(String exifOrientation) {
    this.exifOrientation = exifOrientation;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImgFile(File imgFile) {
    this.imgFile = imgFile;
  }

  public void setLowQulity(boolean lowQulity) {
    this.lowQuality = lowQulity;
  }

  public void setMultipleSelectionCount(int multipleSelectionCount) {
    this.multipleSelectionCount = multipleSelectionCount;
  }

  public void setSnsImg(boolean snsImg) {
    this.snsImg = snsImg;
  }

  /**
   * Null when no file has been set, so callers must check before opening the path.
   */
  public String srcPath() {
    return imgFile != null ? imgFile.getAbsolutePath() : null;
  }
}
