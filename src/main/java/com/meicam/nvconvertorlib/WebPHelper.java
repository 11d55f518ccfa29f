/*
 * Java front end to a native writer in the NvConvert library. Each call forwards to a native
 * function that takes the handle made in the constructor. The native side is given only the frame
 * size per track and the raw bytes, offset and flags per sample.
 */
package com.meicam.nvconvertorlib;

import java.nio.ByteBuffer;

public class WebPHelper {
    static {
        try {
            // A load failure is only printed, so later native calls fail at call time instead.
            System.loadLibrary("NvConvert");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Native handle; 0 means creation failed, and open then returns false.
     */
    private long handle = 0;

    public WebPHelper()
    {
        handle = CreateHandler();
    }

    public boolean open(String fileName)
    {
        if(handle == 0)
            return false;

        return OpenFile(handle, fileName);
    }

    @Override
    protected void finalize() throws Throwable {
        if(handle != 0)
        {
            RealeaseHandler(handle);
        }
        handle = 0;
        super.finalize();
    }

    public void close()
    {
        // Closing only closes the file. The handle is freed in finalize.
        if(handle == 0)
            return;
        CloseFile(handle);
    }

    public void addTrack(ByteBuffer csd, int nCsdSize, int width, int height, float frameRate, boolean isVideo)
    {
        // Only the frame size reaches the native side.
        AddTrack(handle, width, height);
    }

    public void writeSample(ByteBuffer sample, int nSize, int nTrackIdx, long offset, int nFlags, int type)
    {
        WriteSampleData(handle, sample, offset, nFlags, nSize);
    }

    private native long CreateHandler();

    private native boolean OpenFile(long handle, String fileName);

    private native void RealeaseHandler(long handle);

    private native void CloseFile(long handle);

    private native void AddTrack(long handle, int width, int height);

    private native void WriteSampleData(long handle, ByteBuffer sample, long offset, int nFlags, int nSize);
}
