/*
 * FallbackNetwork that never shows an ad: isAvailable, canShowIn and showIn all return false, and
 * its priority is 0.
 */
package com.weldenia.ghinwa2016;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetwork
        extends FallbackNetwork
{
    @Override
    protected final boolean isAvailable()
    {
        return false;
    }

    @Override
    protected final boolean canShowIn(Activity activity, View view)
    {
        return false;
    }

    @Override
    public final boolean showIn(Activity activity, ViewGroup viewGroup, TouchDirection touchDirection)
    {
        return false;
    }

    @Override
    protected final int getPriority()
    {
        return 0;
    }
}
