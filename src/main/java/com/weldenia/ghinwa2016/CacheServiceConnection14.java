/*
 * Receives the bound cache service and stores it on the Audio85977 activity together with the
 * rotation flag, then points the service at that activity's own cache file; on disconnect it
 * clears the flag and the playlist task.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the AudioCacheService.
 */
final class CacheServiceConnection14 implements ServiceConnection {
    final Audio85977 audio;
    
    CacheServiceConnection14(Audio85977 activity) {
        audio = activity;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, or the cast fails.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.rotation = true;
        audio.audioCacheService.switchCache("Audio85977_cache.dat");
    }
    
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // The bound flag (rotation) is cleared before the playlist task is dropped.
        audio.rotation = false;
        audio.playlistTask = null;
    }
}
