/*
 * After the base callback, each data set change calls the chooser view's static helper access$2800
 * with the view.
 */
package com.weldenia.ghinwa2016;

import android.database.DataSetObserver;

final class ChooserDataObserver2
        extends DataSetObserver {

    final ActivityChooserView view;

    ChooserDataObserver2(ActivityChooserView chooserView) {
        super();
        view = chooserView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        ActivityChooserView.access$2800(view);
    }
}
