/*
 * Handles every user action on an activity chooser view. A tap on the default-activity button
 * launches the data model's chosen intent, and a tap on the expand button or a long press on that
 * default button opens the popup. A tap in the popup list then either launches an activity or
 * records a new default. The shared chooser flag isSelectingDefaultActivity, set by the button
 * handlers before showPopup, decides which of these two list actions onItemClick takes. Popup
 * dismissal is forwarded to the chooser's dismiss listener and to its provider.
 */
package com.weldenia.ghinwa2016;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * Listener for the ActivityChooserView buttons, list items and popup dismissal.
 */
final class ActivityChooserListener implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {

    final ActivityChooserView chooser;
    
    /**
     * Constructor.
     * @param activityChooserView ActivityChooserView instance
     */
    private ActivityChooserListener(ActivityChooserView activityChooserView) {
        chooser = activityChooserView;
    }

    /**
     * Constructor used by ActivityChooserView.
     * @param activityChooserView ActivityChooserView instance
     * @param unused ignored
     */
    ActivityChooserListener(ActivityChooserView activityChooserView, byte unused) {
        this(activityChooserView);
    }

    @Override
    public void onClick(View v) {
        // The popup is closed first, and the default activity is turned into a model index so
        // chooseActivity can build the intent; nothing starts when it returns null.
        if (v == chooser.defaultActivityButton) {
            chooser.dismissPopup();
            
            ResolveInfo defaultActivity = chooser.adapter.getDefaultActivity();
            int defaultIndex = chooser.adapter.getDataModel().getActivityIndex(defaultActivity);
            Intent launchIntent = chooser.adapter.getDataModel().chooseActivity(defaultIndex);
            
            if (launchIntent != null) {
                chooser.context.startActivity(launchIntent);
            }
            return;
        }
        
        if (v == chooser.expandButton) {
            // Clearing the flag makes a later list tap launch an activity instead of setting a
            // default.
            chooser.isSelectingDefaultActivity = false;
            chooser.showPopup(chooser.initialActivityCount);
            return;
        }
        
        // Any view other than the two buttons is rejected.
        throw new IllegalArgumentException();
    }

    @Override
    public void onDismiss() {
        if (chooser.onDismissListener != null) {
            chooser.onDismissListener.onDismiss();
        }
        
        if (chooser.provider != null) {
            chooser.provider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityChooserListAdapter adapterView = (ActivityChooserListAdapter) parent.getAdapter();
        int viewType = adapterView.getItemViewType(position);
        
        switch (viewType) {
            case 0:
                chooser.dismissPopup();
                
                if (chooser.isSelectingDefaultActivity) {
                    // Position 0 changes nothing; any other row becomes the new default.
                    if (position > 0) {
                        chooser.adapter.getDataModel().setDefaultActivity(position);
                    }
                } else {
                    // When the adapter is not showing the default activity, rows are shifted by
                    // one, so tapping row 0 picks model index 1.
                    if (!chooser.adapter.isShowingDefaultActivity()) {
                        position++;
                    }
                    
                    Intent launchIntent = chooser.adapter.getDataModel().chooseActivity(position);
                    if (launchIntent != null) {
                        chooser.context.startActivity(launchIntent);
                    }
                }
                break;
            case 1:
                // View type 1 reopens the popup with no practical row limit, instead of
                // initialActivityCount.
                chooser.showPopup(Integer.MAX_VALUE);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v != chooser.defaultActivityButton) {
            throw new IllegalArgumentException();
        }
        
        // An empty adapter leaves the mode unchanged, but the long press is still reported as
        // handled.
        if (chooser.adapter.getCount() > 0) {
            chooser.isSelectingDefaultActivity = true;
            chooser.showPopup(chooser.initialActivityCount);
        }
        return true;
    }
}
