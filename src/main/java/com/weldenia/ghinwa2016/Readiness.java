/*
 * A single check that reports whether the implementer is ready.
 */
package com.weldenia.ghinwa2016;

public interface Readiness
{

    public abstract boolean isReady();
}
