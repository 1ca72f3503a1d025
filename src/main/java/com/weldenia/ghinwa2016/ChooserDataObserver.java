/*
 * Relays change and invalidation events from the observed data set to the view's adapter, so the
 * adapter's own observers are told too.
 */
package com.weldenia.ghinwa2016;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {

	final ActivityChooserView view;

	ChooserDataObserver(ActivityChooserView view) {
		this.view = view;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		view.adapter.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated() {
		super.onInvalidated();
		view.adapter.notifyDataSetInvalidated();
	}
}
