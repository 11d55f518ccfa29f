// Stand-in for the Meishe SDK's video clip; see NvsStreamingContext. Its effects are kept by name;
// a built-in effect applies, a packaged one needs an installed package (none installs: the
// licence check refuses).
package com.meicam.sdk;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoClip extends NvsClip {
    final List<NvsVideoFx> fxs = new ArrayList<>();

    NvsVideoClip(NvsVideoTrack track, String filePath, NvsAVFileInfo info) {
        super(track, filePath, info);
    }

    public NvsVideoFx appendBuiltinFx(String fxName) {
        if (!NvsStreamingContext.BUILTIN_VIDEO_FX.contains(fxName)) {
            return null;
        }
        NvsVideoFx fx = new NvsVideoFx(fxName);
        fxs.add(fx);
        return fx;
    }

    public NvsVideoFx appendPackagedFx(String fxPackageId) {
        return null;
    }

    public boolean removeAllFx() {
        fxs.clear();
        return true;
    }

    /** The clip's picture at the given size, its own size where 0. */
    public Bitmap grabImage(int width, int height) {
        return render(width > 0 ? width : Math.max(1, info.width), height > 0 ? height : Math.max(1, info.height));
    }

    /** A plain colour that tells the file and its effects apart: the stand-in draws no video. */
    Bitmap render(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000 | (filePath + fxs).hashCode());
        return bitmap;
    }

    @Override
    public String toString() {
        return super.toString() + (fxs.isEmpty() ? "" : " fx " + fxs);
    }
}
