/*
 * Starts an animation on a view held only through a WeakReference, so a pending run does not keep
 * the view from being collected.
 */
package com.weldenia.ghinwa2016;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
        implements Runnable
{
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation)
    {
        viewRef = new WeakReference<>(view);
        this.animation = animation;
    }

    @Override
    public final void run()
    {
        View view = (View)viewRef.get();
        Animation animation = this.animation;
        // 8 is View.GONE: nothing happens when the view was collected, the animation is null or
        // the view is gone, while an invisible view still gets the animation.
        if ((view == null) || (animation == null) || (view.getVisibility() == 8))
            return;
        view.startAnimation(animation);
    }
}
