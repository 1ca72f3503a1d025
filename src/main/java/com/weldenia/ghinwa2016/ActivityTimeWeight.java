/*
 * Holds a component name, a long time and a float weight in final public fields. Equality, hashing
 * and the text form are defined over all three, so two instances with the same values compare and
 * hash alike.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {
    public final ComponentName activity;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    public ActivityTimeWeight(String componentName, long time, float weight) {
        // unflattenFromString returns null for a string that is not in package/class form, so
        // activity may be null; equals and hashCode both accept that.
        this(ComponentName.unflattenFromString(componentName), time, weight);
    }

    /**
     * Weights are compared by their float bit patterns, so NaN equals NaN while 0.0f and -0.0f are
     * unequal; hashCode uses the same bits, so the two stay consistent.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean z = true;
        if (this != obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            ActivityTimeWeight other = (ActivityTimeWeight) obj;
            if (this.activity == null) {
                if (other.activity != null) {
                    return false;
                }
            } else if (!this.activity.equals(other.activity)) {
                return false;
            }
            if (this.time != other.time) {
                z = false;
            } else if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
                z = false;
            }
        }
        return z;
    }

    @Override
    public final int hashCode() {
        int i;
        if (this.activity == null) {
            i = 0;
        } else {
            i = this.activity.hashCode();
        }
        // Example: null activity, time 0 and weight 0.0f give ((0 + 31) * 31 + 0) * 31 + 0 =
        // 29791.
        return ((((i + 31) * 31) + ((int) (this.time ^ (this.time >>> 32)))) * 31) + Float.floatToIntBits(this.weight);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(this.activity);
        builder.append("; time:").append(this.time);
        // A BigDecimal built from the widened double prints the exact binary value, so a weight of
        // 0.1f appears as 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal((double) this.weight));
        builder.append("]");
        return builder.toString();
    }
}
