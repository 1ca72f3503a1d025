package com.weldenia.ghinwa2016;

/**
 * Stand-in for the Delta ad network's SDK, which is not available here: it never shows an ad.
 */
public final class DeltaAdNetwork extends FallbackNetwork {
}
