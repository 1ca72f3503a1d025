/*
 * Ranks resolved activities by weights taken from a history list. onListsReady indexes the first
 * list by package name with weights reset to 0, adds decaying history weights to matching entries,
 * and then sorts the first list in its natural order.
 */
package com.weldenia.ghinwa2016;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WeightedRanker implements ListPairCallback {
    final ActivityChooserModel model;
    private final Map packageMap;

    private WeightedRanker(ActivityChooserModel activityChooserModel) {
        this.model = activityChooserModel;
        this.packageMap = new HashMap();
    }

    WeightedRanker(ActivityChooserModel activityChooserModel, byte b2) {
        this(activityChooserModel);
    }

    @Override
    public final void onListsReady(List list, List list2) {
        // Clearing first keeps packages from an earlier call out of this one. When two entries
        // share a package, the later one replaces the earlier in the map, so only it gains weight.
        this.packageMap.clear();
        int size = list.size();
        for (int i2 = 0; i2 < size; i2++) {
            WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) list.get(i2);
            weightedResolveInfo.weight = 0.0f;
            this.packageMap.put(weightedResolveInfo.resolveInfo.activityInfo.packageName, weightedResolveInfo);
        }
        // Walks the second list from its end; each match counts 0.95 times the previous one.
        float f = 1.0f;
        for (int size2 = list2.size() - 1; size2 >= 0; size2--) {
            ActivityTimeWeight activityTimeWeight = (ActivityTimeWeight) list2.get(size2);
            WeightedResolveInfo weightedResolveInfo2 = (WeightedResolveInfo) this.packageMap.get(activityTimeWeight.activity.getPackageName());
            if (weightedResolveInfo2 != null) {
                // Example: the last three matches, each with weight 1, add 1.0, 0.95 and 0.9025.
                // Entries whose package has no match neither add weight nor shrink the factor.
                weightedResolveInfo2.weight += activityTimeWeight.weight * f;
                f = 0.95f * f;
            }
        }
        Collections.sort(list);
    }
}
