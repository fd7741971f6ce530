/* Stand-in for the GSYVideoPlayer library, which no registry here serves: written from this app's callers, with only the members they use. */
package com.shuyu.gsyvideoplayer;

import android.media.MediaPlayer;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.IOException;

/** The one MediaPlayer, and the player view that it reports to. */
public class GSYVideoManager {
    private static MediaPlayer mediaPlayer;
    private static GSYVideoPlayer listener;

    public static void prepare(GSYVideoPlayer player, String url) throws IOException {
        releaseMedia();
        listener = player;
        // Plays through a plain Android MediaPlayer, unlike the library, which by default plays
        // through an ijkplayer kernel.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onAutoCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onPlayError();
                return true;
            }
        });
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();
    }

    public static MediaPlayer mediaPlayer() {
        return mediaPlayer;
    }

    public static GSYVideoPlayer listener() {
        return listener;
    }

    public static void setListener(GSYVideoPlayer player) {
        listener = player;
    }

    public static void onPause() {
        if (listener != null) {
            listener.onVideoPause();
        }
    }

    public static void onResume() {
        if (listener != null) {
            listener.onVideoResume();
        }
    }

    public static void releaseAllVideos() {
        releaseMedia();
        if (listener != null) {
            listener.onCompletion();
            listener = null;
        }
    }

    private static void releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
