/*
 * Plays PCM audio pulled from native code through an Android AudioTrack. setParam sets the format
 * and must run before start. start builds the track at its minimum buffer size, derives the
 * per-fill byte count and latency, and launches a thread that every 40 ms asks fillAudioBuffer for
 * up to Fixed_fill_size bytes in g_pcm_buffer and writes them to the track. The lock serialises
 * that fill-and-write step with stop, flush, pause, resume and release. The thread exits on
 * g_audio_stopped, a null track or a native result of -1, and then calls release, which also frees
 * the native handle created in the constructor.
 */
package com.tencent.smtt.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.tencent.smtt.util.Logger;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioTrackCallBack {
    private static final String TAG = "AudioTrackCallBack";
    /**
     * Used as the fill size only until start() recomputes it from the format.
     */
    public static final int WONDER_FEED_STREAM_SIZE = 7056;
    public static final int WONDER_FEED_STREAM_SLEEPTIME = 40;
    /**
     * Size of g_pcm_buffer and the upper bound for Fixed_fill_size, so that a fill never asks for
     * more than the buffer holds.
     */
    public static final int WONDER_SOUND_BUFFER_SIZE = 65536;

    /**
     * Guards g_audio_track and the fill-and-write step between the play thread and the control
     * methods.
     */
    Lock lock = null;

    private int g_audio_mode = AudioTrack.MODE_STREAM;
    private int g_audio_sample_rate = 0;
    private int g_audio_encoding_format = 0;
    private int g_audio_channel = 0;
    boolean g_audio_paused = false;
    /**
     * Volatile so that the play loop's unlocked check sees stop() from another thread.
     */
    volatile boolean g_audio_stopped = false;
    private long g_LatencyUs = 0;
    int Fixed_fill_size = WONDER_FEED_STREAM_SIZE;
    AudioTrack g_audio_track = null;
    byte[] g_pcm_buffer = null;
    /**
     * Passed as the decoderPtr argument of fillAudioBuffer on every fill.
     */
    int mOwner = 0;

    public AudioTrackCallBack() {
        lock = new ReentrantLock();

        g_pcm_buffer = new byte[WONDER_SOUND_BUFFER_SIZE];
        mHandle = native_init();
    }

    /**
     * Encoding 1 maps to 16-bit and 2 to 8-bit, and any other value falls back to 16-bit. Channel
     * 1 maps to mono and 2 to stereo, and any other value falls back to stereo.
     */
    public void setParam(int caller, int sampleRate, int encodingType, int channelType) {
        mOwner = caller;
        g_audio_sample_rate = sampleRate;
        switch (encodingType) {
        case 1:
            g_audio_encoding_format = AudioFormat.ENCODING_PCM_16BIT;
            break;
        case 2:
            g_audio_encoding_format = AudioFormat.ENCODING_PCM_8BIT;
            break;
        default:
            System.out.println(" g_audio_encoding_format use default ");
            g_audio_encoding_format = AudioFormat.ENCODING_PCM_16BIT;
        }

        switch (channelType) {
        case 1:
            g_audio_channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            break;
        case 2:
            g_audio_channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            break;
        default:
            System.out.println(" g_audio_channel use default ");
            g_audio_channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        }
        Logger.log(TAG, "setParam SAMPLE_RATE = " + g_audio_sample_rate + "Encoding_format = "
                + g_audio_encoding_format + " channel = " + g_audio_channel);
    }

    // volume: [0 - 1]
    public void audioTrackSetVolume(float volume) {
        if (g_audio_track == null) {
            return;
        }

        // Written as a negation so that NaN is rejected as well.
        if (!((0 <= volume) && (volume <= 1))) {
            Logger.log(TAG, "setVolume wrong, volume must in [0,1] volume = " + volume);
            return;
        }

        if (g_audio_track.setStereoVolume(volume, volume) == 0) {
            Logger.log(TAG, "setVolume successfully volume = " + volume);
        } else {
            Logger.log(TAG, "setVolume wrong volume = " + volume);
        }
    }

    public long getLatencyUs() {
        return g_LatencyUs;
    }

    public int start() {
        g_audio_paused = false;
        g_audio_stopped = false;
        int ret = -1;
        int tmpBufferSize = AudioTrack.getMinBufferSize(g_audio_sample_rate, g_audio_channel,
                g_audio_encoding_format);
        Logger.log(TAG, "the min buffer size is " + tmpBufferSize);
        g_audio_track = new AudioTrack(AudioManager.STREAM_MUSIC, g_audio_sample_rate, g_audio_channel,
                g_audio_encoding_format, tmpBufferSize, g_audio_mode);

        // Returns -1 without starting the play thread, but g_audio_track still holds the
        // uninitialised track.
        if (g_audio_track.getState() != AudioTrack.STATE_INITIALIZED) {
            return ret;
        }

        g_audio_track.play();
        ret = 0;

        int bytes_per_sample = (g_audio_encoding_format == AudioFormat.ENCODING_PCM_16BIT) ? 2 : 1;
        int channel_count = (g_audio_channel == AudioFormat.CHANNEL_CONFIGURATION_STEREO) ? 2 : 1;
        // Buffer duration in ms. Example: a buffer of 17640 bytes at 44100 Hz, 16-bit stereo,
        // gives 17640*1000/176400 = 100.
        int latencyMs = (tmpBufferSize * 1000 / (g_audio_sample_rate * bytes_per_sample * channel_count));
        // bytes needed for one WONDER_FEED_STREAM_SLEEPTIME interval
        Fixed_fill_size = (g_audio_sample_rate * bytes_per_sample * channel_count * WONDER_FEED_STREAM_SLEEPTIME / 1000);
        Logger.log(TAG, "Fixed_fill_size =" + Fixed_fill_size);

        if (Fixed_fill_size >= WONDER_SOUND_BUFFER_SIZE)
            Fixed_fill_size = WONDER_SOUND_BUFFER_SIZE;
        Logger.log(TAG, "Fixed_fill_size = " + Fixed_fill_size + ", WONDER_SOUND_BUFFER_SIZE = "
                + WONDER_SOUND_BUFFER_SIZE);

        // Holds twice latencyMs, for example 100 becomes 200.
        g_LatencyUs = latencyMs * 2;
        Logger.log(TAG, "g_LatencyUs: " + g_LatencyUs);
        // 新建播放线程
        Thread playThread = new Thread(new Runnable() {
            public void run() {
                if (g_audio_track == null) {
                    return;
                }

                Logger.log(TAG, "Begin audio run.");

                long lastFillTime = 0;
                while (g_audio_stopped == false) {
                    if (g_audio_track == null) {
                        Logger.log(TAG, "break.");
                        break;
                    }

                    // While paused, the loop polls every 200 ms and neither fills nor writes.
                    if (g_audio_paused) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }

                    // pace the fills to one every WONDER_FEED_STREAM_SLEEPTIME ms
                    long nowFillTime = System.currentTimeMillis();
                    // Sleeps only for the rest of the 40 ms period. If the last fill was 15 ms ago
                    // it sleeps 25 ms. The first pass has lastFillTime 0 and does not sleep.
                    long sleepTime = WONDER_FEED_STREAM_SLEEPTIME - (nowFillTime - lastFillTime);
                    if (lastFillTime > 0 && sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                        }
                    }

                    lock.lock();
                    // Rechecked under the lock because release or stop may have run while the
                    // thread slept.
                    if (g_audio_track == null) {
                        lock.unlock();
                        break;
                    }

                    if (g_audio_stopped) {
                        lock.unlock();
                        break;
                    }
                    // A positive len is written to the track and -1 ends playback. Zero or other
                    // values skip the write and retry on the next tick.
                    int len = fillAudioBuffer(g_pcm_buffer, Fixed_fill_size, mOwner);

                    if (len > 0) {
                        g_audio_track.write(g_pcm_buffer, 0, len);
                    } else if (len == -1) {
                        lock.unlock();
                        break;
                    }

                    lock.unlock();

                    lastFillTime = nowFillTime;
                }
                // Called from the play thread itself, so the track and native handle are freed
                // once the loop ends, whatever the reason.
                release();

                Logger.log(TAG, "stopped!");
            }
        }, "WonderPlayer:AudioTrack");
        playThread.start();
        return ret;
    }

    /**
     * Only raises the flag; the play thread sees it on its next check and releases everything
     * itself.
     */
    public void stop() {
        lock.lock();
        Logger.log(TAG, "AudioTrack stop.");
        g_audio_stopped = true;
        lock.unlock();
    }

    public void release() {
        // Zeroed after release so that a second call, from stop handling or an outside caller,
        // does not free the handle twice.
        if (mHandle != 0) {
            native_release(mHandle);
            mHandle = 0;
        }

        lock.lock();
        if (g_audio_track != null) {
            // A track that is already stopped is not stopped again, but is still released.
            Logger.log(TAG, "AudioTrack release.");

            g_audio_track.setPlaybackPositionUpdateListener(null);
            if (g_audio_track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                g_audio_track.stop();
            }

            g_audio_track.flush();
            g_audio_track.release();
            g_audio_track = null;
        }
        lock.unlock();

    }

    public void flush() {
        lock.lock();
        Logger.log(TAG, "flush in, audiotrack: " + g_audio_track);
        if (g_audio_track != null) {
            Logger.log(TAG, "flush 11");
            g_audio_track.flush();
            Logger.log(TAG, "flush 22");
        }
        lock.unlock();
    }

    public void pause() {
        // The flag is set before taking the lock so that the play thread stops filling even while
        // pause waits for the lock.
        g_audio_paused = true;
        lock.lock();
        if (g_audio_track != null) {
            if (g_audio_track.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
                Logger.log(TAG, "AudioTrack pause.");
                g_audio_track.pause();
            }
        }
        lock.unlock();
    }

    public void resume() {
        g_audio_paused = false;
        lock.lock();
        if (g_audio_track != null) {
            if (g_audio_track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                Logger.log(TAG, "AudioTrack resume.");
                g_audio_track.play();
            }
        }
        lock.unlock();
    }

    /**
     * Fills queueByte with up to FeedStreamLen bytes. The play loop treats a positive result as a
     * byte count and -1 as end of playback.
     */
    public native int fillAudioBuffer(byte[] queueByte, int FeedStreamLen, int decoderPtr);

    public native int native_init();

    public native void native_release(int handle);

    /**
     * Set from native_init() in the constructor and reset to 0 by release().
     */
    private int mHandle = 0;
}
