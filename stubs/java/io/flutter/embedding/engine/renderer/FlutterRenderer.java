// Stand-in for Flutter's Android embedding: the engine's texture registry (no rendering).
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

import java.util.concurrent.atomic.AtomicLong;

import io.flutter.view.TextureRegistry;

public class FlutterRenderer implements TextureRegistry {
    private final AtomicLong nextId = new AtomicLong(1);

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        // Nothing is registered with a native engine: the entry only wraps a new SurfaceTexture,
        // and release only releases it.
        return new Entry(nextId.getAndIncrement(), new SurfaceTexture(0));
    }

    private static final class Entry implements SurfaceTextureEntry {
        private final long id;
        private final SurfaceTexture texture;
        private boolean released;

        Entry(long id, SurfaceTexture texture) {
            this.id = id;
            this.texture = texture;
        }

        @Override
        public SurfaceTexture surfaceTexture() {
            return texture;
        }

        @Override
        public long id() {
            return id;
        }

        @Override
        public synchronized void release() {
            if (!released) {
                released = true;
                texture.release();
            }
        }
    }
}
