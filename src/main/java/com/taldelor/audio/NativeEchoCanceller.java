/*
 * Wraps a single native echo canceller set up for 8000 Hz and 320-sample frames: playback is fed
 * in as far-end audio, and each captured frame is processed into an output buffer, with a native
 * result of 1 reported as speech.
 */
package com.taldelor.audio;

import com.taldelor.jni.Native;

import java.util.LinkedList;

public class NativeEchoCanceller implements EchoProcessor
{

    private final Object LOCK = new Object();
    protected LinkedList<short[]> playbackQueue = new LinkedList<short[]>();

    public void init()
    {
        Native.ailiaoCreate(8000, 320);
        Native.ailiaoReset();
    }

    @Override
    public void reset()
    {
        Native.ailiaoReset();
    }

    @Override
    public void feedPlayback(short[] playback)
    {
        Native.ailiaoBufferFarend(playback, playback.length);
    }

    public Boolean process(final short[] capture, short[] aecNeared, short[] playbuffer)
    {
        // The native call is told every frame has 320 samples, whatever the array lengths.
        int vadflag = Native.ailiaoProcess(capture, playbuffer, aecNeared, 320, 255);
        return vadflag == 1;
    }

    @Override
    public void clearQueue()
    {
        synchronized (LOCK)
        {
            playbackQueue.clear();
        }
    }

    @Override
    public Boolean process(short[] neared, short[] aecNeared, int neared_size)
    {
        // neared_size is ignored and no playback buffer is passed; feedPlayback supplies far-end
        // audio.
        return this.process(neared, aecNeared, null);
    }
}
