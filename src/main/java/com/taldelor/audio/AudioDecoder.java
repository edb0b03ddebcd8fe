/*
 * Turns incoming voice packets for one user into 320-sample float frames at 8000 Hz. feedPacket
 * checks each packet's type bits and payload, counts its samples with the native packet helpers,
 * and stores the whole raw packet either in a native jitter buffer under lock or in a queue, then
 * notifies the listener. decodeFrame pulls one packet from the jitter buffer, reparses it and
 * decodes the payload into the shared output array. In jitter mode, feedPacket borrows parse
 * arrays from a pool that recycleBuffer refills.
 */
package com.taldelor.audio;

import com.taldelor.user.UserSession;
import com.taldelor.jni.JitterBufferPacket;
import com.taldelor.jni.Native;
import com.taldelor.service.BitStream;
import com.taldelor.set.Globals;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioDecoder
{
    private final UserSession owner;
    private final boolean useJitterBuffer;
    final int codec;
    private float[] windowReverse;
    private float[] windowForward;
    /**
     * Reusable payload arrays for jitter mode; obtainBuffer takes one from here, creates a
     * 512-byte array when the pool is empty, and the pool has no size limit.
     */
    private final Queue<byte[]> bufferPool = new ConcurrentLinkedQueue<byte[]>();
    /**
     * Overwritten in place by every decodeFrame call; getOutput returns this same array, so a
     * caller must copy it before the next decode.
     */
    private float[] output;
    float[] floatBuffer = new float[320];

    private long decoder;
    private final long jitterBuffer;
    private int frameSize = 320;

    /**
     * Guards each native jitter-buffer call; it is null, like frameInfo, when the jitter buffer is
     * disabled.
     */
    private final Object lock;

    private final int[] frameInfo;
    private int[] pendingCount = new int[1];

    // for non-jitter buffer only
    private final Queue<JitterBufferPacket> packetQueue;

    public interface ReadyListener
    {
        public void onReady(AudioDecoder decoder);
    }

    /**
     * 音频包解码器
     *
     * @param user      所属用户
     * @param codec     编解码
     * @param useJitter 是否使用抖动缓冲
     */
    public AudioDecoder(UserSession user, int codec, boolean useJitter, int fec)
    {
        owner = user;
        this.codec = codec;
        useJitterBuffer = useJitter;
        decoder = Native.ailiaoDecoderCreate(8000, 1);

        if (useJitter)
        {
            lock = new Object();
            frameInfo = new int[1];

            jitterBuffer = Native.ailiao_buffer_init(frameSize);
            Native.ailiao_buffer_ctl(jitterBuffer, 0, new int[]{frameSize * 20});
            packetQueue = null;
        } else
        {
            packetQueue = new ConcurrentLinkedQueue<JitterBufferPacket>();
            jitterBuffer = 0;
            frameInfo = null;
            lock = null;
        }

        output = new float[frameSize];
        windowForward = new float[frameSize / 2];
        windowReverse = new float[frameSize / 2];
        // 2 * frameSize / 2 is 320, so mul is pi / 320 and windowForward[i] is sin(pi * i / 320),
        // about 0.707 at i = 80 and nearly 1 at i = 159; windowReverse holds the same 160 values
        // in reverse order.
        float mul = (float) (Math.PI / (2 * frameSize / 2));
        for (int i = 0; i < frameSize / 2; i++)
        {
            windowForward[i] = windowReverse[frameSize / 2 - i - 1] = (float) Math.sin(mul * i);
        }
        Globals.logInfo(this, "Created");
    }

    /**
     * Rewinds, skips the type byte and consumes the first long, which is discarded; the caller's
     * next read gets the sequence.
     */
    private void readHeader(BitStream bits)
    {
        bits.rewind();
        bits.next();
        bits.readLong();
    }

    private void readFrameHeader(BitStream bits)
    {
        readHeader(bits);
        bits.readLong();
    }

    /**
     * 解析音频包并放入缓冲
     *
     * @param bits     包数据流
     * @param data     原始包
     * @param listener 就绪回调
     * @return 包类型不符、负载超出缓冲或采样数不是整帧时返回 false
     */
    public boolean feedPacket(BitStream bits, byte[] data, ReadyListener listener)
    {
        // Bits 5 to 7 of the first byte carry the type: a first byte of 0x60 gives type 3 and is
        // accepted, while 0x20 gives type 1 and is rejected.
        final int header = bits.next();
        int type = (header >> 5) & 0x7;
        if (type != 0 && type != 3 && type != 4)
        {
            return false;
        }
        readHeader(bits);
        long sequence = bits.readLong();

        byte[] dat = null;
        if (useJitterBuffer)
        {
            dat = obtainBuffer();
        }
        final long head = bits.readLong();
        // Only the low 13 bits give the payload length, 0 to 8191 bytes; higher bits such as the
        // 0x2000 flag are dropped.
        final int size = (int) (head & 0x1fff);

        if (size > 0)
        {
            if (!useJitterBuffer)
            {
                dat = new byte[size];
            } else if (size > dat.length)
            {
                recycleBuffer(dat);
                return false;
            }
            bits.readBytes(dat, size);

            // The parsed payload is only used to count samples; the stored packet holds the whole
            // raw data.
            final int frames = Native.ailiaoPacketGetFrames(dat, size);
            final int samples = frames * Native.ailiaoPacketGetSamplesPerFrame(dat, 8000);

            // Only whole frames pass: 2 frames of 160 samples give 320 and are accepted, 1 frame
            // of 160 is rejected.
            if (samples % frameSize != 0)
            {
                return false;
            }
            if (bits.isValid())
            {
                JitterBufferPacket jbp = new JitterBufferPacket();
                jbp.data = data;
                jbp.len = data.length;
                if (useJitterBuffer)
                {
                    // The sequence is cast to int before the int multiplication, so a sequence
                    // step of 4 becomes 320 timestamp units, one frame.
                    jbp.timestamp = (int) sequence * 80;
                    jbp.span = samples;
                    jbp.sequence = 0;
                    synchronized (lock)
                    {
                        Native.ailiao_buffer_put(jitterBuffer, jbp);
                    }
                } else
                {
                    jbp.span = samples;
                    packetQueue.add(jbp);
                }
                listener.onReady(this);
            }
        }
        if (useJitterBuffer)
        {
            recycleBuffer(dat);
        }
        return true;
    }

    public void recycleBuffer(byte[] buffer)
    {
        bufferPool.add(buffer);
    }

    public UserSession getOwner()
    {
        return owner;
    }

    /**
     * Returns true when output holds a new frame, decoded from a stored packet or produced by the
     * decoder without input while packets are pending, and false with zeroed output when none are
     * pending. It synchronizes on lock, which only jitter mode creates.
     */
    public boolean decodeFrame()
    {
        int availPackets;
        final byte[] data;

        synchronized (lock)
        {
            Native.ailiao_buffer_get_pointer_timestamp(jitterBuffer);
            Native.ailiao_buffer_ctl(jitterBuffer, 3, pendingCount);
        }
        availPackets = pendingCount[0];

        JitterBufferPacket jbp = new JitterBufferPacket();
        jbp.data = new byte[1024];
        jbp.len = 1024;
        jbp.timestamp = 0;
        jbp.span = 0;
        jbp.sequence = 0;
        int decodeResult;

        synchronized (lock)
        {
            decodeResult = Native.ailiao_buffer_get(jitterBuffer, jbp, frameSize, frameInfo);
            Native.ailiao_buffer_tick(jitterBuffer);
        }
        if (decodeResult == 0)
        {
            data = new byte[jbp.len];
            System.arraycopy(jbp.data, 0, data, 0, jbp.len);
            BitStream bits = new BitStream(data);
            readFrameHeader(bits);
            final long head = bits.readLong();
            final int size = (int) (head & 0x1fff);
            byte[] dat = bits.readBytes(size);
            Native.ailiaoDecodeFloat(decoder, dat, size, output, frameSize, 0);
        } else
        {
            synchronized (lock)
            {
                Native.ailiao_buffer_update_delay(jitterBuffer, null, null);
            }

            // With no packets pending the frame becomes silence; otherwise the decoder is called
            // with no data to fill the gap.
            if (availPackets <= 0)
            {
                Arrays.fill(output, 0f);
                return false;
            }
            Native.ailiaoDecodeFloat(decoder, null, 0, output, frameSize, 0);
        }
        return true;
    }

    public float[] getOutput()
    {
        return output;
    }

    private byte[] obtainBuffer()
    {
        byte[] buffer = bufferPool.poll();
        if (buffer == null)
        {
            buffer = new byte[512];
        }
        return buffer;
    }

    /**
     * Releases both native handles when collected; in non-jitter mode the jitter handle passed is
     * 0.
     */
    @Override
    protected final void finalize()
    {
        Native.ailiaoDecoderDestroy(this.decoder);
        Native.ailiao_buffer_destroy(this.jitterBuffer);
    }

}
