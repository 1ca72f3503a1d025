/*
 * Replaces a view in its parent with a newly inflated layout at the same child index and returns
 * the new view. It returns null when the view, the inflater or the parent is missing.
 */
package com.weldenia.ghinwa2016;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
	public static View replaceView(View view, int i) {
		if (view != null) {
			LayoutInflater layoutinflater = (LayoutInflater) view.getContext()
					.getSystemService("layout_inflater");
			if (layoutinflater != null) {
				ViewGroup viewgroup = (ViewGroup) view.getParent();
				if (viewgroup != null) {
					int j = viewgroup.indexOfChild(view);
					viewgroup.removeView(view);
					// With attachToRoot false, the parent only supplies layout params, so addView
					// can insert the view at index j.
					View view1 = layoutinflater.inflate(i, viewgroup, false);
					viewgroup.addView(view1, j);
					return view1;
				}
			}
		}
		return null;
	}
}
