/*
 * Turns an ActivityChooserModel into list rows for the owning ActivityChooserView, where each row
 * shows a resolved activity's icon and label. Rows are capped at maxActivities, can skip the
 * model's default activity, and can end in one footer row. The setters change a display flag and
 * call notifyDataSetChanged only when the value really changes, so the list rebinds only then.
 * getCount, getItemViewType, getItem and getView all apply the same skip and footer rules, so a
 * change to one must be matched in the others.
 */
package com.weldenia.ghinwa2016;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserListAdapter
        extends BaseAdapter {
    final ActivityChooserView owner;
    private ActivityChooserModel dataModel;
    /**
     * Row cap applied before the footer is added; 4 by default. measureContentWidth lifts it for
     * the duration of its loop.
     */
    private int maxActivities = 4;
    private boolean showDefaultItem = true;
    private boolean showFooter;
    private boolean highlightFirst;

    private ActivityChooserListAdapter(ActivityChooserView outer) {
        this.owner = outer;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    ActivityChooserListAdapter(ActivityChooserView outer, byte unused) {
        this(outer);
    }

    /**
     * Measures every row with UNSPECIFIED specs (mode 0), so each row reports its natural width,
     * and returns the widest, or 0 when there are no rows. The cap is raised to Integer.MAX_VALUE
     * first so rows beyond maxActivities are measured too. It is restored afterwards without
     * notifyDataSetChanged, so nothing rebinds. One view is recycled through every getView call,
     * with a null parent.
     */
    public final int measureContentWidth() {
        int maxWidth = 0;
        View itemView = null;
        int oldMaxActivityCount = this.maxActivities;
        this.maxActivities = Integer.MAX_VALUE;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int itemCount = this.getCount();
        int i = 0;
        while (i < itemCount) {
            itemView = this.getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
            ++i;
        }
        this.maxActivities = oldMaxActivityCount;
        return maxWidth;
    }

    public final void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivities != maxActivityCount) {
            this.maxActivities = maxActivityCount;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Moves the owner's observer k from the model read through owner.b to the new model, but only
     * while the owner is shown. An IllegalStateException from unregistering is swallowed because
     * the observer may never have been registered. A null model drops registration, but getCount,
     * getItem and the getters dereference dataModel, so they need a non-null model.
     */
    public final void setDataModel(ActivityChooserModel dataModel) {
        ActivityChooserModel oldModel = this.owner.b.dataModel;
        if (oldModel != null && this.owner.isShown()) {
            try {
                oldModel.unregisterObserver(this.owner.k);
            } catch (IllegalStateException e) {
                // the observer was not registered
            }
        }
        this.dataModel = dataModel;
        if (dataModel != null && this.owner.isShown()) {
            dataModel.registerObserver(this.owner.k);
        }
        this.notifyDataSetChanged();
    }

    public final void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            this.notifyDataSetChanged();
        }
    }

    public final void setShowDefaultAndHighlight(boolean showDefaultItem, boolean highlightFirst) {
        // Both flags are compared together, so a change to either one causes a single rebind.
        if (this.showDefaultItem != showDefaultItem || this.highlightFirst != highlightFirst) {
            this.showDefaultItem = showDefaultItem;
            this.highlightFirst = highlightFirst;
            this.notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity() {
        return this.dataModel.getDefaultActivity();
    }

    public final int getActivityCount() {
        return this.dataModel.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return this.maxActivities;
    }

    public final ActivityChooserModel getDataModel() {
        return this.dataModel;
    }

    public final boolean isShowDefaultItem() {
        return this.showDefaultItem;
    }

    /**
     * Example: 6 activities with a default, showDefaultItem false, cap 4, footer on gives 6-1=5,
     * then min(5,4)=4, then plus the footer, so 5 rows.
     */
    @Override
    public final int getCount() {
        int activityCount = this.dataModel.getActivityCount();
        if (!this.showDefaultItem && this.dataModel.getDefaultActivity() != null) {
            --activityCount;
        }
        int count = Math.min(activityCount, this.maxActivities);
        if (this.showFooter) {
            ++count;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        switch (this.getItemViewType(position)) {
            case 1: {
                return null;
            }
            case 0: {
                // Hiding the default shifts rows by one, so row 0 reads model index 1; with the
                // default shown, a row reads its own index.
                int positionOffset;
                if (!this.showDefaultItem && this.dataModel.getDefaultActivity() != null) {
                    positionOffset = position + 1;
                } else {
                    positionOffset = position;
                }
                return this.dataModel.getActivity(positionOffset);
            }
        }
        // Reached only for a view type other than 0 or 1, which getItemViewType does not return.
        throw new IllegalArgumentException();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // The footer is always the last row and has type 1; every other row is type 0.
        if (this.showFooter && position == this.getCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (this.getItemViewType(position)) {
            case 1: {
                // A footer view is tagged with id 1, so a recycled view carrying that id is reused
                // without re-inflating or resetting its text.
                if (convertView == null || convertView.getId() != 1) {
                    convertView = LayoutInflater.from(this.owner.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convertView.setId(1);
                    ((TextView) convertView.findViewById(R.id.abs__title)).setText(this.owner.s.getString(R.string.activity_chooser_view_see_all));
                }
                return convertView;
            }
            case 0: {
                // A recycled item view is kept only when its id is R.id.abs__list_item; any other
                // view is replaced by a freshly inflated row.
                if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                    convertView = LayoutInflater.from(this.owner.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager packageManager = this.owner.s.getPackageManager();
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                ResolveInfo activity = (ResolveInfo) this.getItem(position);
                iconView.setImageDrawable(activity.loadIcon(packageManager));
                ((TextView) convertView.findViewById(R.id.abs__title)).setText(activity.loadLabel(packageManager));
                // When ActivityChooserView.t is false, the activated state is left as it was and
                // the view is returned after the switch. Otherwise only row 0 is activated, and
                // only when the default is shown and highlightFirst is set.
                if (!ActivityChooserView.t) break;
                if (this.showDefaultItem && position == 0 && this.highlightFirst) {
                    convertView.setActivated(true);
                    return convertView;
                }
                convertView.setActivated(false);
                return convertView;
            }
            default:
                throw new IllegalArgumentException();
        }
        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }
}
