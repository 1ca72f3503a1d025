/*
 * Walks every item of the Audio85992 playlist off the UI thread and checks its cache entry.
 * Downloaded entries are unmarked unless isCached confirms them while online, and queued entries
 * start downloading when that is allowed. PLAYING or STREAMING marks the player no longer supports
 * become STOPPED, and the player's current item is marked from live state. The result says whether
 * anything changed, which alone triggers an adapter refresh in onPostExecute.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's items in line with the player's state.
final class CacheSyncTask5 extends AsyncTask  {
  /**
   * There is no constructor, so this must be assigned before execute; both callbacks dereference
   * it without a check.
   */
  Audio85992 activity;

  protected final void onCancelled() {

  }

  protected final Object doInBackground(Object aobj[]) {
    // Becomes the task's result: true once any setDownloaded or setStatus call has been made.
    boolean flag = false;
    if (activity.playlist != null && activity.audioCacheService != null)
    {
      boolean flag2 = ConnectivityUtil.isConnected();
      boolean flag4 = ConnectivityUtil.isDownloadAllowed();
      if (activity.audioService != null){

        // When this playlist doesn't match the service's, the reference item is AudioItem.empty(),
        // so no item gets a live mark from the player.
        boolean flag5 = activity.playlist.matches(activity.audioService.getPlaylist());
        AudioItem audioitem;
        if (flag5)
        {
          audioitem = activity.audioService.getCurrentItem();
        } else
        {
          audioitem = AudioItem.empty();
        }
        int i = 0;
        int j = activity.playlist.size();
        while (i < j)
        {
          // Cancelling ends the scan early, but the changes made so far are still reported.
          if (isCancelled()) {
            break;
          }
          AudioItem audioitem1 = activity.playlist.getItem(i);
          if (audioitem1 != null){
            String s2 = audioitem1.getUri();
            boolean flag6 = audioitem1.matches(audioitem);
            if (activity.audioCacheService.containsItem(s2))
            {
              CacheItem cacheitem = activity.audioCacheService.getCacheItem(s2);
              if (cacheitem.isDownloaded())
              {
                boolean flag7 = false;
                // When not connected, isCached is never consulted and flag7 stays false, so every
                // downloaded entry is unmarked.
                if (flag2) {
                  flag7 = activity.isCached(s2);
                }
                if (!flag7)
                {
                  flag = true;
                  activity.audioCacheService.setDownloaded(s2, false);
                }
              }
              CacheState cachestate = cacheitem.getState();
              // Because of the else-if, a QUEUED entry skips the stale-play check below. Starting
              // a download does not set flag.
              if (flag4 && cachestate == CacheState.QUEUED)
              {
                if (audioitem1.isDownloadable() && !audioitem1.getMediaType().isLiveStream())
                {
                  activity.audioCacheService.startDownload(audioitem1.getUri(), false, false);
                }
              } else
              if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
              {
                // For example, an entry still PLAYING after the player switched items or playlists
                // is reset to STOPPED.
                if (!flag5 || !flag6)
                {
                  flag = true;
                  activity.audioCacheService.setStatus(s2, CacheState.STOPPED);
                }
              }
            }
            // This applies even to items without a cache entry. The item becomes STREAMING or
            // PLAYING while playing and PAUSED while paused; otherwise its mark is left alone.
            if (flag5 && flag6)
            {
              if (activity.audioService.isPlaying())
              {
                if (activity.audioService.isStreaming())
                {
                  flag = true;
                  activity.audioCacheService.setStatus(s2, CacheState.STREAMING);
                } else
                {
                  flag = true;
                  activity.audioCacheService.setStatus(s2, CacheState.PLAYING);
                }
              } else
              if (activity.audioService.isPaused())
              {
                flag = true;
                activity.audioCacheService.setStatus(s2, CacheState.PAUSED);
              }
            }
          }
          i++;
        }
        return new Boolean(flag);
      }
      else{
        // With no player service bound, only stale downloaded marks are cleared.
        int k = 0;
        int l = activity.playlist.size();
        while (k < l)
        {
          if (isCancelled())
          {
            return new Boolean(flag);
          }
          AudioItem audioitem2 = activity.playlist.getItem(k);
          if (audioitem2 != null)
          {
            String s3 = audioitem2.getUri();
            if (activity.audioCacheService.containsItem(s3) && activity.audioCacheService.getCacheItem(s3).isDownloaded())
            {
              boolean flag8 = false;
              if (flag2) {
                flag8 = activity.isCached(s3);
              }
              if (!flag8)
              {
                flag = true;
                activity.audioCacheService.setDownloaded(s3, false);
              }
            }
          }
          k++;
        }
      }
    }

    return new Boolean(flag);
  }

  protected final void onPostExecute(Object obj) {
    Boolean boolean1 = (Boolean)obj;
    // A cancelled task, or one that changed nothing, leaves the list as it is.
    if (!isCancelled() && boolean1.booleanValue())
    {
      BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
      if (baseadapter != null){
        baseadapter.notifyDataSetChanged();
      }
    }
  }
}
