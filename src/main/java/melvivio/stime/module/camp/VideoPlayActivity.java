/*
 * Plays the video whose path arrives as the "videoPath" argument and closes itself when playback
 * ends. Paths containing "rtsp" go to the platform VideoView with a MediaController; all others go
 * to an ExoPlayer shown in a PlayerView and fed over HTTP. onPause and onResume pause and restart
 * the active player, and every exit path releases the ExoPlayer and clears the field. Back needs
 * two presses within two seconds to leave.
 */
package melvivio.stime.module.camp;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import melvivio.stime.module.R;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;

public class VideoPlayActivity extends BaseFragment {

	private String videoPath;
	private VideoView video;
	private PlayerView exoPlayerView;
	private ExoPlayer exoPlayer;

	private boolean quitFlag;
	/**
	 * VideoView position in milliseconds, saved in onPause and restored in onResume.
	 */
	private int stopPosition;
	/**
	 * Clears quitFlag when message 0 arrives, which onBack posts 2000 ms after the first press.
	 */
	private Handler quitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				quitFlag = false;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater li, ViewGroup c, Bundle b) {
		super.onCreateView(li, c, b);
		View view = li.inflate(R.layout.video_play_view, c, false);

		/***
		 * 1. 이름 매칭
		 * 2. 인텐트 수신
		 * 3. 플레이 및 리스너 등록
		 ***/
		Bundle args = getArguments();
		// With no arguments or an empty path, the screen shows a toast and closes without binding
		// any player.
		videoPath = null;
		if (args != null) {
			videoPath = args.getString("videoPath");
		}

		if (videoPath == null || videoPath.isEmpty()) {
			toast(R.string.video_play_not);
			activity.fragmentFinish(this);
			return view;
		}

		Debug.log(videoPath);
		bindUIComponents(view);
		bindListeners();
		// The scheme is picked by substring, so "rtsp" anywhere in the path chooses VideoView.
		if (videoPath.contains("rtsp")) {
			playVideo();
		} else {
			playExoPlayer();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// ExoPlayer resumes through playWhenReady; the VideoView steps below resume from
		// stopPosition.
		if (exoPlayer != null) {
			exoPlayer.setPlayWhenReady(true);
		}
		if (video == null) {
			return;
		}
		video.seekTo(stopPosition);
		video.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (exoPlayer != null) {
			exoPlayer.setPlayWhenReady(false);
		}
		if (video == null) {
			return;
		}
		stopPosition = video.getCurrentPosition();
		video.pause();
	}

	@Override
	public void onDestroy() {
		if (exoPlayer != null) {
			// The view is detached from the player before release, and the field is nulled so
			// later null checks skip a second release.
			exoPlayerView.setPlayer(null);
			exoPlayer.release();
			exoPlayer = null;
		}
		super.onDestroy();
	}

	private void bindUIComponents(View v) {
		rootArea = v.findViewById(R.id.rootArea);
		video = v.findViewById(R.id.video);
		exoPlayerView = v.findViewById(R.id.exoPlayerView);
	}

	private void bindListeners() {
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				activity.fragmentFinish(VideoPlayActivity.this);
			}
		});
	}

	private void playVideo() {
		// The loading dialog stays until onPrepared; buffering events below show and hide it
		// again.
		activity.showLoadingDlg();
		video.setVideoURI(Uri.parse(videoPath));

		MediaController medi = new MediaController(activity);
		medi.setAnchorView(video);

		video.setMediaController(medi);

		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				activity.hideLoadingDlg();

			}
		});

		video.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
				switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
						activity.showLoadingDlg();
						break;
					}
					case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
						activity.hideLoadingDlg();
						break;
					}
				}

				// Returning false reports the info event as not handled.
				return false;
			}
		});

		// Puts the video surface above the window so it draws over other content.
		video.setZOrderOnTop(true);

		video.requestFocus();
		video.start();

	}

	private void playExoPlayer() {
		activity.showLoadingDlg();
		// The player is built only once and reused if this runs again.
		if (exoPlayer == null) {
			// 1. Create a default TrackSelector
			DefaultTrackSelector trackSelector = new DefaultTrackSelector();

			// 2. Create the player
			SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(activity, trackSelector);
			exoPlayer = player;
			exoPlayerView.setPlayer(player);
			exoPlayerView.setUseController(true);
			exoPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);
		}

		video.setVisibility(View.GONE);
		exoPlayerView.setVisibility(View.VISIBLE);

		exoPlayer.addListener(new Player.EventListener() {
			@Override
			public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
			}

			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			}

			@Override
			public void onLoadingChanged(boolean isLoading) {
			}

			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				switch (playbackState) {
					case ExoPlayer.STATE_READY:
						break;
					case ExoPlayer.STATE_BUFFERING:
						break;
					// Playback finished: the player is released before the screen closes.
					case ExoPlayer.STATE_ENDED:
						if (exoPlayer != null) {
							exoPlayerView.setPlayer(null);
							exoPlayer.release();
							exoPlayer = null;
						}

						activity.fragmentFinish(VideoPlayActivity.this);
						break;
					// ExoPlayer falls back to idle when playback fails, so idle is treated as a
					// failure: a retry message, release, then close.
					case ExoPlayer.STATE_IDLE:
						String message = getString( R.string.video_play_not ) + "\n" + getString( R.string.plz_retry_later );
						toast( message );

						if (exoPlayer != null) {
							exoPlayerView.setPlayer(null);
							exoPlayer.release();
							exoPlayer = null;
						}

						activity.fragmentFinish(VideoPlayActivity.this);
						break;
					default:
						break;
				}
			}

			@Override
			public void onRepeatModeChanged(int repeatMode) {
			}

			@Override
			public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
			}

			@Override
			public void onPlayerError(ExoPlaybackException error) {
			}

			@Override
			public void onPositionDiscontinuity(int reason) {
			}

			@Override
			public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
			}

			@Override
			public void onSeekProcessed() {
			}
		});

		// User agent built from the app and the given name for the HTTP data source.
		String userAgent = Util.getUserAgent(activity, "tqage");
		DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);

		// Any path containing "m3u", which includes "m3u8", is played as HLS; everything else uses
		// a progressive extractor source.
		if (videoPath.contains("m3u8") || videoPath.contains("m3u")) {
			HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath));
			exoPlayer.prepare(hlsMediaSource);
		} else {
			ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath));
			exoPlayer.prepare(mediaSource);
		}
		exoPlayer.setPlayWhenReady(true);
		// The dialog closes right after prepare; PlayerView's own buffering indicator, set to
		// always show, covers loading after that.
		activity.hideLoadingDlg();
	}

	@Override
	public void onBack() {
		hideLoadingDlg();
		// The first press only warns and arms quitFlag; a second press before the 2000 ms message
		// clears it releases the player and closes.
		if (quitFlag == false) {
			toast(R.string.page_exit_confirm);
			quitFlag = true;
			quitHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			if (exoPlayer != null) {
				exoPlayerView.setPlayer(null);
				exoPlayer.release();
				exoPlayer = null;
			}
			activity.fragmentFinish(VideoPlayActivity.this);
		}
	}
}
