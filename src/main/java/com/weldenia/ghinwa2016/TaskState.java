/*
 * Lifecycle of a background playlist file or expand job.
 */
package com.weldenia.ghinwa2016;

/** State of a PlaylistStore or PlaylistExpander job. */
public enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
