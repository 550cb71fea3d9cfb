/*
 * Plays the fade-in or fade-out animation from AnimationResources on a view, with a duration in
 * milliseconds chosen by the caller.
 */
package app.print;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.resources.AnimationResources;

public class FadeAnimationUtils {
    public static void fadeAnimation(final View view, final boolean out, int duration) {
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                out ? AnimationResources.fadeout : AnimationResources.fadein);
        animation.setDuration(duration);

        // Posting runs the start and the visibility change later on the view's message queue.
        // Visibility is set as the animation starts, hiding the view on fade-out and showing it on
        // fade-in.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(animation);
                view.setVisibility(out ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }
    
    /**
     * Starts the animation at once and leaves visibility untouched; the listener receives the
     * animation's callbacks and must handle the end state.
     */
    public static void fadeAnimation(final View view, final boolean out, int duration, Animation.AnimationListener animationListener) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                out ? AnimationResources.fadeout : AnimationResources.fadein);
        animation.setDuration(duration);
        animation.setAnimationListener(animationListener);
        view.startAnimation(animation);
    }
    
    
}
