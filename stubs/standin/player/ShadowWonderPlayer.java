/*
 * Stand-in for the native player library (wonderplayer_common with ffmpeg, not shipped): a
 * Robolectric shadow of WonderPlayer's native methods. It decodes nothing. Like the library, it
 * reads the media through the video cache's upcalls (WonderCacheManager.startDownload, seek,
 * fillBuffer, stopFillBuffer) on its own thread, takes the duration and picture size from the MP4
 * header (mvhd, tkhd) or the HLS playlist (#EXTINF), and posts the player's events through
 * WonderPlayer.postEventFromNative: video size, prepared, buffering, first frame, seek complete,
 * completion when the playback clock (SystemClock) reaches the duration, and errors.
 */
package standin.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.tencent.smtt.video.WonderCacheManager;
import com.tencent.smtt.video.WonderPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

@Implements(WonderPlayer.class)
public class ShadowWonderPlayer {

    // event codes of WonderPlayer.EventHandler
    static final int MEDIA_PREPARED = 1;
    static final int MEDIA_PLAYBACK_COMPLETE = 2;
    static final int MEDIA_BUFFERING_UPDATE = 3;
    static final int MEDIA_SEEK_COMPLETE = 4;
    static final int MEDIA_SET_VIDEO_SIZE = 5;
    static final int MEDIA_VIDEO_START_SHOWING = 6;
    static final int MEDIA_SEEK_START = 7;
    static final int MEDIA_ERROR = 100;

    // player error codes: source answered with an HTTP error, no network, not a known format,
    // no answer in time
    static final int ERROR_SOURCE = -10013;
    static final int ERROR_NETWORK = -10110;
    static final int ERROR_FORMAT = -10201;
    static final int ERROR_TIMEOUT = -10015;

    private static final int WHENCE_SIZE = 0x10000;
    private static final int CHUNK = 64 * 1024;
    private static final int HEADER_LIMIT = 4 * 1024 * 1024;
    private static final long OPEN_TIMEOUT_MS = 20000;

    @RealObject
    private WonderPlayer player;

    private WeakReference<WonderPlayer> playerRef;
    private String url;
    private HandlerThread nativeThread;
    private Handler nativeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            basePosition = duration;
            playing = false;
            post(MEDIA_PLAYBACK_COMPLETE, 0, 0);
        }
    };

    private volatile boolean released;
    private volatile boolean prepared;
    private volatile boolean playing;
    private boolean shown;
    private volatile int duration;
    private volatile int width;
    private volatile int height;
    private int basePosition;
    private long startUptime;
    private boolean hls;
    private long size = -1;
    private int segment;
    private long offset;
    private boolean reading;
    private ByteArrayOutputStream header = new ByteArrayOutputStream();

    @Implementation
    protected void native_setup(Object playerRef, Object audioTrackCallBack, int videoDecoder,
            int videoDecoderFlags) {
        this.playerRef = (WeakReference<WonderPlayer>) playerRef;
        ReflectionHelpers.setField(player, "mNativeContext", 1);
    }

    @Implementation
    protected void _setVideoSurface(Surface surface) {
    }

    @Implementation
    protected void _setDataSource(String url) {
        this.url = url;
    }

    @Implementation
    protected void _prepareAsync() {
        if (playerRef == null) {
            native_setup(new WeakReference<WonderPlayer>(player), null, 0, 0);
        }
        released = false;
        prepared = false;
        nativeThread = new HandlerThread("WonderPlayer-native");
        nativeThread.start();
        nativeHandler = new Handler(nativeThread.getLooper());
        nativeHandler.post(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    @Implementation
    protected void _start() {
        if (!prepared || playing) {
            return;
        }
        if (basePosition >= duration) {
            basePosition = 0;
        }
        playing = true;
        startUptime = SystemClock.uptimeMillis();
        mainHandler.postDelayed(completion, duration - basePosition);
        if (!shown) {
            shown = true;
            post(MEDIA_VIDEO_START_SHOWING, 0, 0);
        }
    }

    @Implementation
    protected void _pause() {
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
            mainHandler.removeCallbacks(completion);
        }
    }

    @Implementation
    protected void _pause_player_and_download() {
        _pause();
    }

    @Implementation
    protected void _set_pause_when_back() {
        _pause();
    }

    @Implementation
    protected void _stop() {
        _pause();
        basePosition = 0;
    }

    @Implementation
    protected void seekTo(final int msec) {
        if (!prepared) {
            return;
        }
        final int position = Math.max(0, Math.min(msec, duration));
        basePosition = position;
        if (playing) {
            startUptime = SystemClock.uptimeMillis();
            mainHandler.removeCallbacks(completion);
            mainHandler.postDelayed(completion, duration - position);
        }
        // the seek completes at once; the reading moves to the new place on the native thread
        post(MEDIA_SEEK_START, 0, 0);
        post(MEDIA_SEEK_COMPLETE, 0, 0);
        nativeHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hls) {
                    segment = 0;
                } else if (size > 0 && duration > 0) {
                    offset = size * position / duration;
                    seek(0, offset, 0);
                }
                read();
            }
        });
    }

    @Implementation
    protected int getDuration() {
        return prepared ? duration : 0;
    }

    @Implementation
    protected int getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        long now = SystemClock.uptimeMillis();
        return (int) Math.min(duration, basePosition + now - startUptime);
    }

    @Implementation
    protected boolean isPlaying() {
        return playing;
    }

    @Implementation
    protected int getVideoWidth() {
        return width;
    }

    @Implementation
    protected int getVideoHeight() {
        return height;
    }

    @Implementation
    protected void _reset() {
        close();
    }

    @Implementation
    protected void _release() {
        close();
        ReflectionHelpers.setField(player, "mNativeContext", 0);
    }

    private void close() {
        playing = false;
        prepared = false;
        released = true;
        mainHandler.removeCallbacks(completion);
        if (url != null) {
            WonderCacheManager.stopFillBuffer(url);
        }
        if (nativeThread != null) {
            nativeThread.quit();
            nativeThread = null;
        }
    }

    /** Opens the source through the cache and reads until the header gives the duration. */
    private void open() {
        String path = url.toLowerCase();
        int q = path.indexOf('?');
        hls = (q >= 0 ? path.substring(0, q) : path).endsWith(".m3u8");
        WonderCacheManager.startDownload(url, null, null, hls ? 1 : 0, playerRef, 0);
        if (hls) {
            openPlaylist();
        } else {
            openMp4();
        }
    }

    private void openMp4() {
        long deadline = System.currentTimeMillis() + OPEN_TIMEOUT_MS;
        while ((size = seek(0, 0, WHENCE_SIZE)) <= 0) {
            if (released) {
                return;
            }
            if (failed()) {
                fail();
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                post(MEDIA_ERROR, ERROR_TIMEOUT, 0);
                return;
            }
            sleep();
        }
        offset = 0;
        seek(0, 0, 0);
        read();
    }

    private void openPlaylist() {
        seek(-1, 0, 0);
        ByteArrayOutputStream playlist = new ByteArrayOutputStream();
        byte[] buffer = new byte[CHUNK];
        int read;
        // the cache ends the playlist with a short read, and then goes on with segment 0
        do {
            read = fillBuffer(buffer);
            if (read < 0) {
                // a playlist that cannot be read fails the open (silently only once released)
                fail();
                return;
            }
            playlist.write(buffer, 0, read);
        } while (read == buffer.length);
        double seconds = 0;
        for (String line : new String(playlist.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma));
            }
        }
        if (seconds <= 0) {
            post(MEDIA_ERROR, ERROR_FORMAT, 0);
            return;
        }
        ready((int) (seconds * 1000), 0, 0);
        segment = 0;
        read();
    }

    /** Starts the reading on the native thread unless it is still going. */
    private void read() {
        if (!reading) {
            reading = true;
            nativeHandler.post(reader);
        }
    }

    /** Reads one chunk ahead of playback per turn, so seeks and stops get in between. */
    private final Runnable reader = new Runnable() {
        @Override
        public void run() {
            reading = false;
            if (released) {
                return;
            }
            byte[] buffer = new byte[CHUNK];
            if (hls) {
                if (seek(segment, 0, 0) < 0) {
                    return;
                }
                int read;
                while ((read = fillBuffer(buffer)) == buffer.length) {
                    // the segment is read whole: a short read ends it (and moves the cache on)
                }
                if (read < 0) {
                    if (read == -1) {
                        fail();
                    }
                    return;
                }
                segment++;
                read();
                return;
            }
            int read = fillBuffer(buffer);
            if (read < 0) {
                // -2 (stopped, paused) ends the reading; before the header it fails the open
                if (read == -1 || !prepared) {
                    fail();
                }
                return;
            }
            if (read == 0) {
                if (!prepared) {
                    post(MEDIA_ERROR, ERROR_FORMAT, 0);
                }
                return;
            }
            offset += read;
            if (!prepared) {
                if (header.size() < HEADER_LIMIT) {
                    header.write(buffer, 0, read);
                }
                parseMp4Header(header.toByteArray());
            } else {
                post(MEDIA_BUFFERING_UPDATE, (int) (offset * 100 / size), 0);
            }
            read();
        }
    };

    private void parseMp4Header(byte[] data) {
        int mvhd = indexOf(data, "mvhd");
        if (mvhd < 0 || mvhd + 40 > data.length) {
            return;
        }
        int version = data[mvhd + 4];
        long timescale = version == 1 ? readInt(data, mvhd + 24) : readInt(data, mvhd + 16);
        long length = version == 1 ? readLong(data, mvhd + 28) : readInt(data, mvhd + 20);
        if (timescale <= 0) {
            post(MEDIA_ERROR, ERROR_FORMAT, 0);
            released = true;
            return;
        }
        int w = 0;
        int h = 0;
        for (int tkhd = indexOf(data, "tkhd"); tkhd >= 0; tkhd = indexOf(data, "tkhd", tkhd + 4)) {
            int sizeAt = tkhd + 4 + (data[tkhd + 4] == 1 ? 84 : 76);
            if (sizeAt + 8 > data.length) {
                break;
            }
            w = (int) (readInt(data, sizeAt) >> 16);
            h = (int) (readInt(data, sizeAt + 4) >> 16);
            if (w > 0 && h > 0) {
                break;
            }
        }
        header = null;
        ready((int) (length * 1000 / timescale), w, h);
    }

    private void ready(int durationMs, int w, int h) {
        duration = durationMs;
        width = w;
        height = h;
        prepared = true;
        post(MEDIA_SET_VIDEO_SIZE, w, h);
        post(MEDIA_PREPARED, 0, 0);
    }

    private boolean failed() {
        return (Integer) ReflectionHelpers.getField(player, "mErrorCode") != -1
                || player.getHttpStatus() >= 400;
    }

    /** Reports a read failure with the cache's error code as the extra. */
    private void fail() {
        if (released) {
            return;
        }
        int code = player.getHttpStatus() >= 400 ? ERROR_SOURCE : ERROR_NETWORK;
        post(MEDIA_ERROR, code, (Integer) ReflectionHelpers.getField(player, "mErrorCode"));
        released = true;
    }

    private long seek(int segmentIndex, long position, int whence) {
        return (Long) ReflectionHelpers.callStaticMethod(WonderCacheManager.class, "seek",
                ClassParameter.from(String.class, url),
                ClassParameter.from(int.class, segmentIndex),
                ClassParameter.from(long.class, position),
                ClassParameter.from(int.class, whence));
    }

    private int fillBuffer(byte[] buffer) {
        return (Integer) ReflectionHelpers.callStaticMethod(WonderCacheManager.class, "fillBuffer",
                ClassParameter.from(String.class, url),
                ClassParameter.from(byte[].class, buffer),
                ClassParameter.from(int.class, buffer.length));
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(WonderPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, playerRef),
                ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1),
                ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static int indexOf(byte[] data, String tag) {
        return indexOf(data, tag, 0);
    }

    private static int indexOf(byte[] data, String tag, int from) {
        byte[] t = tag.getBytes(StandardCharsets.US_ASCII);
        for (int i = from; i + t.length <= data.length; i++) {
            if (data[i] == t[0] && data[i + 1] == t[1] && data[i + 2] == t[2] && data[i + 3] == t[3]) {
                return i;
            }
        }
        return -1;
    }

    private static long readInt(byte[] data, int at) {
        return ((data[at] & 0xffL) << 24) | ((data[at + 1] & 0xffL) << 16)
                | ((data[at + 2] & 0xffL) << 8) | (data[at + 3] & 0xffL);
    }

    private static long readLong(byte[] data, int at) {
        return (readInt(data, at) << 32) | readInt(data, at + 4);
    }
}
