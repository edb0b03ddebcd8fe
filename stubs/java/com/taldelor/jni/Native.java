package com.taldelor.jni;

import dev.onvoid.webrtc.media.audio.AudioProcessing;
import dev.onvoid.webrtc.media.audio.AudioProcessingConfig;
import dev.onvoid.webrtc.media.audio.AudioProcessingStreamConfig;
import dev.onvoid.webrtc.media.audio.AudioResampler;
import dev.onvoid.webrtc.media.audio.VoiceActivityDetector;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusPacketInfo;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Java replacement of the SDK's native library (which cannot be had here): Opus through concentus,
 * echo cancelling, voice detection and resampling through webrtc-java, and a small jitter buffer
 * of its own.
 */
public class Native
{
    // Handles: ids from 1 mapped to their objects.
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private static long add(Object o)
    {
        long id = NEXT.getAndIncrement();
        HANDLES.put(id, o);
        return id;
    }

    private static void drop(long id)
    {
        HANDLES.remove(id);
    }

    // ---- Opus ----

    private record Dec(OpusDecoder opus, int channels) {}

    public static long ailiaoEncoderCreate(int rate, int channels, int application)
    {
        OpusApplication app = application == 2049 ? OpusApplication.OPUS_APPLICATION_AUDIO
                : application == 2051 ? OpusApplication.OPUS_APPLICATION_RESTRICTED_LOWDELAY
                : OpusApplication.OPUS_APPLICATION_VOIP;
        try {
            return add(new OpusEncoder(rate, channels, app));
        } catch (OpusException e) {
            return 0;
        }
    }

    public static void ailiaoEncoderCtl(long enc, int request, int value)
    {
        OpusEncoder e = (OpusEncoder) HANDLES.get(enc);
        if (request == 4002) {
            e.setBitrate(value);
        } else if (request == 4006) {
            e.setUseVBR(value != 0);
        }
    }

    public static int ailiaoEncode(long enc, short[] pcm, int frameSize, byte[] out, int maxBytes)
    {
        try {
            return ((OpusEncoder) HANDLES.get(enc)).encode(pcm, 0, frameSize, out, 0, Math.min(maxBytes, out.length));
        } catch (OpusException e) {
            return -1;
        }
    }

    public static void ailiaoEncoderDestroy(long enc)
    {
        drop(enc);
    }

    public static long ailiaoDecoderCreate(int rate, int channels)
    {
        try {
            return add(new Dec(new OpusDecoder(rate, channels), channels));
        } catch (OpusException e) {
            return 0;
        }
    }

    /** data null = packet loss concealment; floats are samples / 32768. */
    public static int ailiaoDecodeFloat(long dec, byte[] data, int len, float[] out, int frameSize, int decodeFec)
    {
        Dec d = (Dec) HANDLES.get(dec);
        short[] pcm = new short[frameSize * d.channels()];
        try {
            int n = d.opus().decode(data, 0, data == null ? 0 : len, pcm, 0, frameSize, decodeFec != 0);
            for (int i = 0; i < n * d.channels(); i++) {
                out[i] = pcm[i] / 32768f;
            }
            return n;
        } catch (OpusException e) {
            return -1;
        }
    }

    public static void ailiaoDecoderDestroy(long dec)
    {
        drop(dec);
    }

    public static int ailiaoPacketGetFrames(byte[] data, int len)
    {
        try {
            return OpusPacketInfo.getNumFrames(data, 0, len);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static int ailiaoPacketGetSamplesPerFrame(byte[] data, int rate)
    {
        return OpusPacketInfo.getNumSamplesPerFrame(data, 0, rate);
    }

    // ---- Echo cancelling and voice detection: one shared state, 10 ms chunks ----

    private static final Object AEC = new Object();
    private static AudioProcessing apm;
    private static VoiceActivityDetector vad;
    private static AudioProcessingStreamConfig stream;
    private static int aecRate, aecFrame;

    public static void ailiaoCreate(int rate, int frame)
    {
        synchronized (AEC) {
            if (apm != null) {
                apm.dispose();
                vad.dispose();
            }
            aecRate = rate;
            aecFrame = frame;
            apm = new AudioProcessing(); // loads the native library first
            AudioProcessingConfig config = new AudioProcessingConfig();
            config.echoCanceller.enabled = true;
            apm.applyConfig(config);
            vad = new VoiceActivityDetector();
            stream = new AudioProcessingStreamConfig(rate, 1);
        }
    }

    public static void ailiaoReset()
    {
        ailiaoCreate(aecRate, aecFrame);
    }

    public static void ailiaoBufferFarend(short[] far, int len)
    {
        synchronized (AEC) {
            int chunk = aecRate / 100;
            byte[] in = new byte[chunk * 2], out = new byte[chunk * 2];
            for (int off = 0; off + chunk <= len; off += chunk) {
                toBytes(far, off, chunk, in);
                apm.processReverseStream(in, stream, stream, out);
            }
        }
    }

    /** Returns 1 when voice is detected in the processed audio, else 0; level is ignored. */
    public static int ailiaoProcess(short[] near, short[] far, short[] out, int len, int level)
    {
        synchronized (AEC) {
            if (far != null) {
                ailiaoBufferFarend(far, len);
            }
            int chunk = aecRate / 100;
            byte[] in = new byte[chunk * 2], res = new byte[chunk * 2];
            for (int off = 0; off + chunk <= len; off += chunk) {
                toBytes(near, off, chunk, in);
                apm.processStream(in, stream, stream, res);
                toShorts(res, out, off, chunk);
                vad.process(res, chunk, aecRate);
            }
            // the detector reads 1 for its first 20 ms, so only the last chunk counts
            return vad.getLastVoiceProbability() > 0.5f ? 1 : 0;
        }
    }

    // ---- Resampling, 10 ms chunks ----

    private record Rs(AudioResampler resampler, int inChunk, int outChunk) {}

    public static long ailiao_resampler_init(int channels, int inRate, int outRate, int quality)
    {
        try {
            Class.forName(AudioProcessing.class.getName()); // its initializer loads the native library
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return add(new Rs(new AudioResampler(inRate, outRate, 1), inRate / 100, outRate / 100));
    }

    /** Mono: resamples in[0..inLen[0]) into out, writing back the counts used and produced. */
    public static void ailiao_resampler_process_int(long rs, int channel, short[] in, int[] inLen, short[] out, int[] outLen)
    {
        Rs r = (Rs) HANDLES.get(rs);
        byte[] src = new byte[r.inChunk() * 2], dst = new byte[r.outChunk() * 2];
        int used = 0, made = 0;
        while (used + r.inChunk() <= inLen[0] && made + r.outChunk() <= outLen[0]) {
            toBytes(in, used, r.inChunk(), src);
            int n = r.resampler().resample(src, r.inChunk(), dst, r.outChunk(), 1);
            toShorts(dst, out, made, n);
            used += r.inChunk();
            made += n;
        }
        inLen[0] = used;
        outLen[0] = made;
    }

    public static void ailiao_resampler_destroy(long rs)
    {
        Object r = HANDLES.remove(rs);
        if (r != null) {
            ((Rs) r).resampler().dispose();
        }
    }

    // 16-bit little-endian conversions
    private static void toBytes(short[] s, int off, int n, byte[] b)
    {
        for (int i = 0; i < n; i++) {
            b[2 * i] = (byte) s[off + i];
            b[2 * i + 1] = (byte) (s[off + i] >> 8);
        }
    }

    private static void toShorts(byte[] b, short[] s, int off, int n)
    {
        for (int i = 0; i < n; i++) {
            s[off + i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
        }
    }

    // ---- Jitter buffer keyed by timestamp ----

    private static final class Jitter
    {
        final TreeMap<Integer, JitterBufferPacket> packets = new TreeMap<>();
        final int step;
        int margin;
        Integer pos; // play position, set by the first packet

        Jitter(int step)
        {
            this.step = step;
        }
    }

    public static long ailiao_buffer_init(int frame)
    {
        return add(new Jitter(frame));
    }

    /** 0 = set margin from arg[0]; 3 = count of packets at or after the play position. */
    public static int ailiao_buffer_ctl(long jb, int request, int[] arg)
    {
        Jitter j = (Jitter) HANDLES.get(jb);
        synchronized (j) {
            if (request == 0) {
                j.margin = arg[0];
            } else if (request == 3) {
                arg[0] = j.pos == null ? 0 : j.packets.tailMap(j.pos).size();
            }
        }
        return 0;
    }

    public static void ailiao_buffer_put(long jb, JitterBufferPacket p)
    {
        Jitter j = (Jitter) HANDLES.get(jb);
        synchronized (j) {
            if (j.pos != null && p.timestamp < j.pos) {
                if (j.pos - p.timestamp <= j.margin) {
                    return; // too late
                }
                j.packets.clear(); // far behind: the sender restarted its clock
                j.pos = null;
            }
            if (j.pos == null) {
                j.pos = p.timestamp;
            }
            JitterBufferPacket copy = new JitterBufferPacket();
            copy.data = Arrays.copyOf(p.data, p.len);
            copy.len = p.len;
            copy.timestamp = p.timestamp;
            copy.span = p.span;
            copy.sequence = p.sequence;
            j.packets.put(p.timestamp, copy);
        }
    }

    /** 0 with the packet for the play position copied into p, else 1 (missing). */
    public static int ailiao_buffer_get(long jb, JitterBufferPacket p, int span, int[] startOffset)
    {
        Jitter j = (Jitter) HANDLES.get(jb);
        if (startOffset != null) {
            startOffset[0] = 0;
        }
        synchronized (j) {
            JitterBufferPacket q = j.pos == null ? null : j.packets.remove(j.pos);
            if (q == null) {
                return 1;
            }
            int n = Math.min(q.len, p.data.length);
            System.arraycopy(q.data, 0, p.data, 0, n);
            p.len = n;
            p.timestamp = q.timestamp;
            p.span = q.span;
            p.sequence = q.sequence;
            return 0;
        }
    }

    public static void ailiao_buffer_tick(long jb)
    {
        Jitter j = (Jitter) HANDLES.get(jb);
        synchronized (j) {
            if (j.pos != null) {
                j.pos += j.step;
            }
        }
    }

    /** After a miss: drops what is behind and moves the play position to the earliest packet stored. */
    public static int ailiao_buffer_update_delay(long jb, JitterBufferPacket p, int[] startOffset)
    {
        Jitter j = (Jitter) HANDLES.get(jb);
        synchronized (j) {
            if (j.pos != null) {
                j.packets.headMap(j.pos).clear();
                if (!j.packets.isEmpty()) {
                    j.pos = j.packets.firstKey();
                }
            }
        }
        return 0;
    }

    public static int ailiao_buffer_get_pointer_timestamp(long jb)
    {
        Jitter j = (Jitter) HANDLES.get(jb);
        synchronized (j) {
            return j.pos == null ? 0 : j.pos;
        }
    }

    public static void ailiao_buffer_destroy(long jb)
    {
        drop(jb);
    }
}
