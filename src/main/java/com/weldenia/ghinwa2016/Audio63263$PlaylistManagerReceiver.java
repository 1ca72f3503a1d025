/*
 * Reacts to results from Audio63263_PlaylistManager and keeps the activity's playlist, list
 * adapter, indicators and the audio service in step with them. A loaded or expanded playlist is
 * read from the manager's static current playlist. It gets the repeat and shuffle modes stored in
 * preferences and goes to the service through updatePlaylist. If no saved playlist could be
 * loaded, an expansion from the sources is started instead. The refresh spinner is hidden when an
 * expansion ends or fails.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63263$PlaylistManagerReceiver extends BroadcastReceiver {

  /** The activity spawning this receiver. */
  final Audio63263 activity;

  public Audio63263$PlaylistManagerReceiver(Audio63263 activity) {
      this.activity = activity;
  }

  /**
   * Receives updates from the playlist manager service of this activity.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
      // startPlayback stays true only when the service exists and either has no playlist or has
      // one matching the activity's. A true value therefore implies audioService is non-null,
      // which the setPlaylist calls further down rely on.
      boolean startPlayback = true;
      String action = intent.getAction();

      if ("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.PLAYLIST_LOADED"
              .equals(action)) {
          // Only hand the playlist to the service if it has none or the same one.
          if (activity.audioService == null || activity.audioService.getPlaylist() != null
                  && !activity.audioService.getPlaylist().matches(activity.playlist)) {
              startPlayback = false;
          }
          RepeatMode repeatMode = activity.getRepeatMode();
          PlaylistMode playlistMode = activity.getPlaylistMode();

          // The manager publishes the loaded playlist through a static field rather than the
          // intent. A null result leaves the activity's playlist unchanged.
          Playlist playlist = Audio63263_PlaylistManager.getCurrentPlaylist();
          if (playlist != null) {
              activity.playlist = playlist;
              // Stored preference modes override whatever modes the loaded file carried.
              activity.playlist.setRepeatMode(repeatMode);
              activity.playlist.setPlaylistMode(playlistMode);

              // updatePlaylist may already hand the list to the service, keeping the current track
              // where it can be found.
              activity.updatePlaylist(activity.playlist);
              activity.refreshListAdapter(activity.getListView());

              activity.updateIndicators();

              // Writes the list straight back through the manager, so the modes applied above are
              // persisted.
              activity.savePlaylist();

              if (startPlayback) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
              }
              activity.refreshSeekBar();

              // A paused service resumes the time ticker once the list is back on screen.
              if (activity.audioService != null && activity.isPlaylistActive()
                      && activity.audioService.getState() == PlayerState.Paused) {
                  activity.startControlsFader();
              }
          }
      } else if ("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
              .equals(action)) {
          // When there is no saved playlist to load, the activity falls back to building one from
          // its sources.
          activity.expandPlaylist();
      } else if ("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
              .equals(action)) {
          // Same handling as a loaded playlist, but with no save here: the expand request sent by
          // expandPlaylist already asks the manager to save after expanding.
          if (activity.audioService == null || activity.audioService.getPlaylist() != null
                  && !activity.audioService.getPlaylist().matches(activity.playlist)) {
              startPlayback = false;
          }
          RepeatMode repeatMode = activity.getRepeatMode();
          PlaylistMode playlistMode = activity.getPlaylistMode();

          Playlist playlist = Audio63263_PlaylistManager.getCurrentPlaylist();
          if (playlist != null) {
              activity.playlist = playlist;
              activity.playlist.setRepeatMode(repeatMode);
              activity.playlist.setPlaylistMode(playlistMode);

              activity.updatePlaylist(activity.playlist);
              activity.refreshListAdapter(activity.getListView());
              activity.updateIndicators();

              if (startPlayback) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
              }
          }
          // The spinner is hidden even if the manager returned no playlist.
          activity.hideExpandingProgress();
      } else if (!"com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
              && "com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.ERROR".equals(action)) {
          String message = intent
                  .getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
          if (message != null) {
              // The STATUS extra must be a PlaylistStatus constant name, or valueOf throws. Only
              // ERROR_EXPANDING acts, by hiding the refresh spinner.
              PlaylistStatus status = PlaylistStatus.valueOf(message);

              switch (status) {
              case ERROR_EXPANDING:
                  activity.hideExpandingProgress();
                  break;
              default:
                  break;
              }
          }
      }
  }
}
