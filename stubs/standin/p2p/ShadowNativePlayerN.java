package standin.p2p;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/**
 * Stand-in for the native QVOD player behind NativePlayerN (a Robolectric shadow; no decoding,
 * no C). playeropen of a qvod:// source opens it through the P2P engine stand-in, which creates
 * the task and downloads its file; a local path is read as it is. Once the first block is there
 * it posts prepared (1) and the frame size (7); while playing, the position advances through the
 * file at a nominal byte rate, waiting (buffering 4/5) for bytes still downloading, and at its end
 * it posts completion (3). Events go through NativePlayerN.postEventFromNative, as the library's
 * do. Natives that are not shadowed here return 0 or null.
 */
@Implements(className = "com.solletia.player.core.player.NativePlayerN")
public class ShadowNativePlayerN {

	/** Bytes of the source that make one second of playback. */
	static final int BYTE_RATE = 20000;

	/** The stand-in decodes nothing; it reports this frame size. */
	static final int WIDTH = 640, HEIGHT = 360;

	@RealObject
	private Object player;

	private volatile File file;
	private volatile String hash;
	private volatile long length;
	private volatile long position;
	private volatile boolean playing;
	private volatile Thread worker;

	@Implementation
	protected int playeropen(String path, double start, int deviceType) {
		playerclose();
		if (path.startsWith("qvod://")) {
			String[] f = path.substring(7).split("\\|");
			file = ShadowP2PJniWrapper.open(path);
			hash = f.length > 1 ? f[1] : null;
			length = f.length > 0 ? Long.parseLong(f[0]) : 0;
		} else {
			file = new File(path);
			hash = null;
			length = file.length();
		}
		if (file == null) {
			// the engine reports why it could not create the task
			return -1;
		}
		position = (long) (start * BYTE_RATE);
		final File opened = file;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				play(opened);
			}
		}, "qvod-player");
		worker.start();
		return 0;
	}

	@Implementation
	protected int playerclose() {
		Thread t = worker;
		worker = null;
		playing = false;
		if (t != null) {
			t.interrupt();
		}
		return 0;
	}

	@Implementation
	protected int playerplay() {
		playing = true;
		return 0;
	}

	@Implementation
	protected int playerpause() {
		playing = false;
		return 0;
	}

	@Implementation
	protected int playerseek(double seconds) {
		position = Math.min(length, (long) (seconds * BYTE_RATE));
		return 0;
	}

	@Implementation
	protected int playergetCurrentTime() {
		return (int) (position / BYTE_RATE);
	}

	@Implementation
	protected int playergetDuration() {
		return (int) (length / BYTE_RATE);
	}

	@Implementation
	protected boolean playerIsPlaying() {
		return playing;
	}

	private long available() {
		return hash != null ? ShadowP2PJniWrapper.downloaded(hash) : file.length();
	}

	private void play(File opened) {
		try {
			while (available() < Math.min(length, BYTE_RATE / 2)) {
				if (available() < 0 || worker == null) {
					return;
				}
				Thread.sleep(20);
			}
			post(1, 0, 0);
			post(7, WIDTH, HEIGHT);
			boolean buffering = false;
			while (worker != null && file == opened) {
				if (position >= length) {
					playing = false;
					post(3, 0, 0);
					return;
				}
				if (playing) {
					long next = Math.min(length, position + BYTE_RATE / 10);
					if (available() < next) {
						if (!buffering) {
							post(4, 0, 0);
						}
						buffering = true;
					} else {
						if (buffering) {
							post(5, 0, 0);
						}
						buffering = false;
						position = next;
					}
				}
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			// closed
		}
	}

	private void post(int what, int arg1, int arg2) {
		ReflectionHelpers.callInstanceMethod(player, "postEventFromNative",
				ClassParameter.from(int.class, what), ClassParameter.from(int.class, arg1),
				ClassParameter.from(int.class, arg2));
	}
}
