package com.weldenia.ghinwa2016;

import java.util.List;

/**
 * Receives two lists together: the current one and the preferred one.
 */
public interface ListPairCallback {
    void onListsReady(List currentList, List preferredList);
}
