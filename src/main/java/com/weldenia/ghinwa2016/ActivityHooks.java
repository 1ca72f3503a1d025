/*
 * Routes each screen's lifecycle callbacks to the ad fallback chain. onCreate attaches one shared
 * chain instance to the screen's content layout. Start, stop and destroy are forwarded as static
 * dispatches, and destroy also detaches the shared instance. runAfterHooks runs the task at once,
 * on the caller's thread.
 */
package com.weldenia.ghinwa2016;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' lifecycle calls: the ad slot in each screen's contentLayout is driven through
 * FallbackChain. Launches run after the hooks.
 */
public final class ActivityHooks
{
    /**
     * One instance serves every screen: each onCreate attaches it to that screen's layout, and
     * each onDestroy detaches it.
     */
    private static final FallbackChain fallbackChain = new FallbackChain();

    public static void prepare()
    {
        FallbackChain.initialize();
    }

    public static void runAfterHooks(Activity activity, Runnable runnable)
    {
        // Nothing is deferred: the runnable runs synchronously before this returns.
        runnable.run();
    }

    public static void onCreate(Activity activity, LinearLayout contentLayout)
    {
        fallbackChain.attach(activity, contentLayout);
    }

    public static void onStart(Activity activity)
    {
        FallbackChain.dispatchStart(activity);
    }

    public static void onResume(Activity activity)
    {
    }

    public static void onPause(Activity activity)
    {
    }

    public static void onStop(Activity activity)
    {
        FallbackChain.dispatchStop(activity);
    }

    public static void onRestart()
    {
    }

    public static void onDestroy(Activity activity)
    {
        // Destroy is dispatched before the shared instance is detached.
        FallbackChain.dispatchDestroy(activity);
        fallbackChain.detach();
    }

    public static void onBackPressed(Activity activity)
    {
    }
}
