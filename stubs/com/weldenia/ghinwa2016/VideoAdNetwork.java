package com.weldenia.ghinwa2016;

/**
 * Stand-in for the Video ad network's SDK, which is not available here: it never shows an ad.
 */
public final class VideoAdNetwork extends FallbackNetwork {
}
