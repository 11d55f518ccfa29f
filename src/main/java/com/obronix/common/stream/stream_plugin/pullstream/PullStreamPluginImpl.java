/*
 * Ties one Flutter surface texture to one StreamPuller: the constructor wraps the texture in a
 * Surface and builds the puller on it with the texture id. Play and stop calls are forwarded only
 * while the puller exists. release stops the puller, then frees the texture entry and then the
 * surface, and nulls each one, so a second release does nothing.
 */
package com.obronix.common.stream.stream_plugin.pullstream;

import android.view.Surface;

import com.obronix.common.stream.stream_plugin.StreamEventListener;

import io.flutter.view.TextureRegistry;

public class PullStreamPluginImpl {
    private Surface mSurface;
    private TextureRegistry.SurfaceTextureEntry mTextureEntry;
    /**
     * PullStreamPlugin reads this field directly and treats null as a released player.
     */
    public volatile StreamPuller mStreamPuller;

    public PullStreamPluginImpl(TextureRegistry.SurfaceTextureEntry textureEntry) {
        mSurface = new Surface(textureEntry.surfaceTexture());
        mTextureEntry = textureEntry;
        mStreamPuller = new StreamPuller(mSurface, textureEntry.id());
    }

    public void release() {
        if (mStreamPuller != null) {
            mStreamPuller.stopPlay();
            mStreamPuller = null;
        }
        if (mTextureEntry != null) {
            mTextureEntry.release();
            mTextureEntry = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    public void setStreamEventListener(StreamEventListener streamEventListener) {
        // A null listener is ignored, so this method never clears a listener that was set earlier.
        if (mStreamPuller == null || streamEventListener == null) return;
        mStreamPuller.setStreamEventListener(streamEventListener);
    }


    public void startPlay(String pull_addr) {
        if (mStreamPuller == null) return;
        mStreamPuller.startPlay(pull_addr);
    }


    public void stopPlay() {
        if (mStreamPuller == null) return;
        mStreamPuller.stopPlay();
    }




}
