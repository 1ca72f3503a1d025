/*
 * On each global layout, when view.c() is true, it dismisses the object from f() if the view is
 * not shown; otherwise it shows that object and calls subUiVisibilityChanged(true) on a when a is
 * non-null.
 */
package com.weldenia.ghinwa2016;

import android.view.ViewTreeObserver;

final class ChooserPopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView view;

    ChooserPopupLayoutListener(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.view.c()) {
            if (!this.view.isShown()) {
                this.view.f().dismiss();
                return;
            }
            this.view.f().show();
            if (this.view.a != null) {
                this.view.a.subUiVisibilityChanged(true);
            }
        }
    }
}
