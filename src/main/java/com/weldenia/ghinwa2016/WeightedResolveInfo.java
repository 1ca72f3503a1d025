/*
 * Pairs a ResolveInfo with a float weight and the ActivityChooserModel it belongs to; ordering,
 * equality and hashing all use only the weight's bit pattern, never the ResolveInfo.
 */
package com.weldenia.ghinwa2016;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    /**
     * Weight is public and mutable, so sorted order holds only while it is left unchanged.
     */
    public float weight;
    final ActivityChooserModel ranker;
    public final ResolveInfo resolveInfo;

    public WeightedResolveInfo(ActivityChooserModel activityChooserModel, ResolveInfo resolveInfo) {
        this.ranker = activityChooserModel;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object obj) {
        // Subtracting this bit pattern from the other's puts higher weights first for non-negative
        // weights, e.g. 2.0 (0x40000000) against 1.0 (0x3F800000) gives a negative result, so 2.0
        // sorts ahead.
        return Float.floatToIntBits(((WeightedResolveInfo) obj).weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Two entries for different activities with equal weight are equal; by bit comparison NaN
        // equals NaN while 0.0 and -0.0 differ.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(((WeightedResolveInfo) obj).weight)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashing the same bits keeps equal entries with equal hash codes.
        return Float.floatToIntBits(this.weight) + 31;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, e.g. 0.5 shows as 0.5 but 0.1f as
        // 0.100000001490116119384765625.
        stringBuilder.append("; weight:").append(new BigDecimal((double) this.weight));
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
