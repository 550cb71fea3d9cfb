/*
 * Contract for an object that manages image selection: adding and removing images by URL within a
 * group, counting selections against minimum and maximum limits, and exposing the context, frame
 * manager, quality checker and SNS image manager that selection relies on.
 */
package app.book;

import android.content.Context;

import app.editor.ImageFrameManager;
import app.model3.ApiResponse;
import app.model3.SelectedImage;
import app.print.PrintScaleHelper;
import app.sns.SnsImageManager;

import java.util.ArrayList;

public interface ImageSelectionHost {
    boolean addImage(String imgurl, boolean lowQulity, String groupId);

    int checkQualityLow(int resultLowImgCount, int imgCount);

    Context getContext();

    ArrayList<SelectedImage> getImageOrderList();

    int getImageSelectCount();

    ImageFrameManager getImgAddRemoveControl();

    PrintScaleHelper getQualityLowChecker();

    int getSelectImageCount(String groupId);

    SnsImageManager getSnsImageManager();

    ApiResponse init();

    boolean isMaxSelect();

    int maxImageSelectCount();

    int minImageSelectCount();

    void removeImage(String imgUrl);

    void setSnsImageManager(SnsImageManager snsImageManager);
}
