/*
 * Captures microphone audio on its own thread and sends encoded 8000 Hz mono frames to the service
 * over UDP. The constructor picks the first sample rate the device accepts, creates the native
 * encoder and, for rates other than 8000, a resampler. run reads 40 ms per loop, resamples, runs
 * the frame through the shared echo canceller under its lock, and encodes and sends only frames
 * marked as speech. However the loop ends, a final frame flagged as last is sent.
 */
package com.taldelor.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import com.taldelor.jni.Native;
import com.taldelor.service.AiLiaoService;
import com.taldelor.service.BitStream;
import com.taldelor.set.Globals;
import com.taldelor.set.StatsMonitor;

public class VoiceRecorder implements Runnable
{
    private int encodedLength;
    private long encoder;
    private final long resampler;
    private final AiLiaoService service;
    // echo canceller
    private EchoProcessor echoCanceller;
    private int timestamp = 0;/* suming for timestamp*/
    // resample
    private final short[] resampleOut = new short[320];
    // echo cancellation
    private short[] encodeBuffer = new short[320];
    private int audioSource = MediaRecorder.AudioSource.DEFAULT;
    private int bitrate = 16000;
    /**
     * Keeps the last echo-canceller verdict; it stays false if no canceller is set.
     */
    private Boolean speaking = false;
    /**
     * 16000 * 2 / 400 = 80 bytes, all of which sendFrame writes.
     */
    private byte[] encodedFrame = new byte[bitrate * 2 / 400];
    private int minBufferSize;

    /**
     * Static, so each new instance overwrites the rate and length every other instance reads.
     */
    private static int recordRate;
    private static int frameLength;
    private final short[] captureBuffer;

    public VoiceRecorder(AiLiaoService service, int codec)
    {
        this.service = service;

        echoCanceller = AiLiaoService.m_ec;

        final int allowed[] = {8000, 16000, 44100, 48000};
        // getMinBufferSize returns a negative error code for unsupported rates, so the first
        // positive size wins; if every rate fails, the last negative value triggers the exception.
        for (int rate : allowed)
        {
            this.minBufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (this.minBufferSize > 0)
            {
                recordRate = rate;
                break;
            }
        }
        if (minBufferSize < 0)
            throw new RuntimeException("No recording sample rate found");

        Log.i("mumbleclient", "Selected recording sample rate: " + recordRate);
        // At 8000 Hz this gives 320 samples, at 16000 Hz 640.
        frameLength = recordRate * 2 * 2 / 100; // 40 ms of samples at the recording rate
        captureBuffer = new short[frameLength];
        
        // init encoder
        encoder = Native.ailiaoEncoderCreate(8000, 1, 2048);
        Native.ailiaoEncoderCtl(encoder, 4006, 0);
        // set encoder bitrate
        Native.ailiaoEncoderCtl(encoder, 4002, bitrate);
        // set resample to 8000 sample rate
        if (recordRate != 8000)
        {
            // Converts each 40 ms capture into the 320-sample resampleOut, which is 40 ms at 8000
            // Hz.
            resampler = Native.ailiao_resampler_init(1, recordRate, 8000, 3);
            Log.i("mumbleclient", "resample data: " + recordRate);
        } else
        {
            resampler = 0;
        }

        // init EchoCanceller
        synchronized (AiLiaoService.m_ec)
        {
            if (echoCanceller != null)
            {
                echoCanceller.reset();
            }
        }
    }

    @Override
    public final void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        timestamp = 0;
        AudioRecord ar = null;

        try
        {
            int amount;
            // The record buffer is twice the minimum size; if it fails to initialize, run returns,
            // but finally still releases it and sends the last frame.
            ar = new AudioRecord(audioSource, recordRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
            if (ar.getState() != AudioRecord.STATE_INITIALIZED)
                return;
            Globals.logInfo(this, "start recording:");
            ar.startRecording();

            while (!Thread.interrupted())
            {
                // read audio data
                amount = ar.read(captureBuffer, 0, frameLength);

                // When speaking is not allowed, the frame is read and dropped and timestamp does
                // not advance.
                if (service.bCanSpeak.get())
                {
                    if (amount == AudioRecord.ERROR_INVALID_OPERATION || amount == AudioRecord.ERROR_BAD_VALUE)
                    {
                        throw new RuntimeException("" + amount);
                    }

                    // Advances 4 per 40 ms frame; sendFrame writes timestamp - 4, so frames carry
                    // 0, 4, 8 and so on.
                    timestamp += 4; /* timestamp incr*/

                    // resampler
                    final short[] in;
                    if (resampler != 0)
                    {
                        int[] uiInLength = {captureBuffer.length};
                        int[] uiOutLength = {resampleOut.length};
                        Native.ailiao_resampler_process_int(resampler, 0, captureBuffer, uiInLength, resampleOut, uiOutLength);
                        in = resampleOut;
                    } else in = captureBuffer;
                    // use echo canceller
                    synchronized (AiLiaoService.m_ec)
                    {
                        // encodeBuffer is filled only by this call, under the shared canceller's
                        // lock.
                        if (echoCanceller != null)
                        {
                            // echo cancellation
                            speaking = echoCanceller.process(in, encodeBuffer, in.length);
                        }
                    }
                    // encode
                    // only speaking send encoded audio data to server
                    if (speaking)
                    {
                        this.encodedLength = Native.ailiaoEncode(encoder, encodeBuffer, 320, encodedFrame, 1500);

                        if (encodedLength > 0)
                        {
                            // send encoded audio data to server
                            sendFrame(false);
                        }
                    }
                }
            }
        } catch (Throwable e1)
        {
            Globals.logError(this, "Recording error: " + e1.toString());
        } finally
        {
            if (ar != null)
                ar.release();
            // The last frame reuses whatever encodedFrame held after the previous encode.
            timestamp += 4; /* timestamp incr*/
            sendFrame(true);
        }
    }

    /**
     * Builds a packet of one type byte, a long timestamp, a long length field and the payload
     * bytes, sends stream.size() bytes, and adds that count to the single-voice send statistic.
     */
    private void sendFrame(boolean last)
    {
        final byte[] buffer = new byte[1024];
        final BitStream stream = new BitStream(buffer);
        int flags = 0;
        flags |= (service.getCodec() << 5);
        // The codec lands in bits 5 to 7, where AudioDecoder reads the packet type; codec 3 gives
        // 0x60.
        buffer[0] = (byte) (flags & 0xff);

        stream.rewind();
        stream.next();

        stream.writeLong(timestamp - 4);

        long header = encodedFrame.length;
        if (last) {
            // 0x2000 sits just above the 13-bit length field, so a last 80-byte frame has header
            // 0x2050.
            header |= 0x2000;
        }
        stream.writeLong(header);
        stream.writeBytes(encodedFrame);

        service.sendUdpMessage(buffer, stream.size());

        Object singlevoiceobj = StatsMonitor.get("monitor.single_voice_data_send").getValue();
        long single = ((singlevoiceobj == null) ? 0 : (long) singlevoiceobj) + stream.size();

        StatsMonitor.get("monitor.single_voice_data_send").setValue(single);
    }

    @Override
    protected final void finalize()
    {
        if (resampler != 0)
            Native.ailiao_resampler_destroy(resampler);
        Native.ailiaoEncoderDestroy(encoder);
    }
}
