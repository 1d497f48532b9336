package standin.p2p;

import android.os.StatFs;

import com.solletia.player.core.p2p.TaskBitInfo;
import com.solletia.player.core.p2p.service.NetTaskInfo;
import com.solletia.player.core.p2p.service.P2PJniWrapper;
import com.solletia.player.core.p2p.service.P2PServiceManager;
import com.solletia.player.core.p2p.service.P2pInitParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native P2P engine behind P2PJniWrapper (a Robolectric shadow; no peers, no C).
 * It keeps its tasks in memory. A task for qvod://SIZE|HASH|NAME| "downloads" its file from the
 * seed that the stand-in server serves under the hash (base URL: system property p2p.seed,
 * default ${videoapp.server}/seed/) into the download path, counting bytes and rate as it goes,
 * and it posts the events the Java side
 * handles: 3/9000 task created, 3/9999 no disk space, 3/10000 download complete. Natives that are
 * not shadowed here return 0 or null.
 */
@Implements(P2PJniWrapper.class)
public class ShadowP2PJniWrapper {

	public static final String SEED_PROPERTY = "p2p.seed";

	private static final int BLOCK_SIZE = 16 * 1024;

	private static final Map<String, Task> tasks = new LinkedHashMap<String, Task>();

	private static volatile P2PServiceManager callback;

	private static volatile String downPath;

	private static volatile boolean inited;

	/** One engine task. */
	static final class Task {
		final String hash;
		final String url;
		final String name;
		final long size;
		final long createTime = System.currentTimeMillis() / 1000;
		volatile byte status = 1;
		volatile long done;
		volatile int rate;
		volatile boolean playing;
		volatile boolean deleted;
		File file;
		Thread worker;

		Task(String hash, String url, String name, long size) {
			this.hash = hash;
			this.url = url;
			this.name = name;
			this.size = size;
		}
	}

	@Implementation
	protected static int qnet_init(String dbName, String tempPath, P2pInitParam param) {
		new File(tempPath).mkdirs();
		inited = true;
		return 0;
	}

	@Implementation
	protected static void qnet_uninit() {
		inited = false;
		synchronized (tasks) {
			for (Task t : tasks.values()) {
				t.deleted = true;
			}
			tasks.clear();
		}
	}

	@Resetter
	public static void reset() {
		qnet_uninit();
		callback = null;
		downPath = null;
	}

	@Implementation
	protected static void setCallBackObj(P2PServiceManager object) {
		callback = object;
	}

	@Implementation
	protected static int qnet_setDefaultDownPath(String path) {
		new File(path).mkdirs();
		downPath = path;
		return 0;
	}

	/**
	 * Parses qvod://SIZE|HASH40|NAME|, writes the hash, starts the download and posts 9000; with
	 * less free space than SIZE + 1 MiB it posts 9999 instead and fails.
	 */
	@Implementation
	protected static int qnet_createTask(String url, byte[] hash, int type) {
		String[] f = url == null || !url.startsWith("qvod://") ? null : url.substring(7).split("\\|");
		if (!inited || f == null || f.length < 3 || f[1].length() != 40) {
			return -1;
		}
		long size = Long.parseLong(f[0]);
		byte[] h = f[1].toUpperCase().getBytes();
		System.arraycopy(h, 0, hash, 0, 40);
		Task task;
		synchronized (tasks) {
			task = tasks.get(f[1].toUpperCase());
			if (task == null) {
				if (freeSpace(downPath) < size + 1024 * 1024) {
					post(9999, 1, url);
					return -2;
				}
				task = new Task(new String(h), url, f[2], size);
				task.file = new File(downPath, task.hash);
				tasks.put(task.hash, task);
				startDownload(task);
			}
		}
		post(9000, 0, task.hash);
		return 0;
	}

	@Implementation
	protected static int qnet_runTask(String hash) {
		Task t = get(hash);
		if (t == null) {
			return -1;
		}
		t.status = 1;
		return 0;
	}

	@Implementation
	protected static int qnet_pauseTask(String hash) {
		Task t = get(hash);
		if (t == null) {
			return -1;
		}
		t.status = 2;
		return 0;
	}

	@Implementation
	protected static int qnet_deleteTask(String hash) {
		Task t;
		synchronized (tasks) {
			t = tasks.remove(hash == null ? null : hash.toUpperCase());
		}
		if (t == null) {
			return -1;
		}
		t.deleted = true;
		t.file.delete();
		return 0;
	}

	@Implementation
	protected static int qnet_setPlayingTask(String hash, boolean isPlaying) {
		Task t = get(hash);
		if (t == null) {
			return -1;
		}
		t.playing = isPlaying;
		return 0;
	}

	/**
	 * An unknown hash leaves the object untouched, so its hash stays empty.
	 */
	@Implementation
	protected static int qnet_queryTaskByHash(String hash, NetTaskInfo info) {
		Task t = get(hash);
		if (t == null) {
			return -1;
		}
		fill(t, info);
		return 0;
	}

	/**
	 * -15 with the count in num[0] when buf has too few slots.
	 */
	@Implementation
	protected static int qnet_queryTaskInfo(NetTaskInfo[] buf, int[] num) {
		List<Task> all;
		synchronized (tasks) {
			all = new ArrayList<Task>(tasks.values());
		}
		num[0] = all.size();
		if (all.size() > buf.length) {
			return -15;
		}
		for (int i = 0; i < all.size(); i++) {
			fill(all.get(i), buf[i]);
		}
		return 0;
	}

	@Implementation
	protected static int qnet_queryBitInfo(String hash, TaskBitInfo info) {
		Task t = get(hash);
		if (t == null) {
			return -1;
		}
		long done = t.done;
		info.blockSize = BLOCK_SIZE;
		info.blockNum = (int) ((t.size + BLOCK_SIZE - 1) / BLOCK_SIZE);
		info.hiDownLoadlen = (int) (done >>> 32);
		info.loDownLoadLen = (int) done;
		info.downLoadSpeed = t.rate;
		info.szReserved = "";
		for (int i = 0; i < info.blockNum; i++) {
			if ((long) (i + 1) * BLOCK_SIZE <= done || done == t.size) {
				info.szBitField.set(i);
			}
		}
		return 0;
	}

	@Implementation
	protected static String qnet_getP2pVersion() {
		return "p2p-stand-in";
	}

	/**
	 * What the native player does when it opens a qvod:// source: it asks the engine for the
	 * task (creating it) and reads the file the task downloads. Null when the task fails.
	 */
	public static File open(String url) {
		byte[] hash = new byte[40];
		if (qnet_createTask(url, hash, 1) != 0) {
			return null;
		}
		return get(new String(hash)).file;
	}

	/**
	 * Bytes of the task downloaded so far; -1 for an unknown or deleted task.
	 */
	public static long downloaded(String hash) {
		Task t = get(hash);
		return t == null ? -1 : t.done;
	}

	private static Task get(String hash) {
		synchronized (tasks) {
			return hash == null ? null : tasks.get(hash.toUpperCase());
		}
	}

	private static void fill(Task t, NetTaskInfo info) {
		System.arraycopy(t.hash.getBytes(), 0, info.hash, 0, 40);
		info.filelen = t.size;
		info.totaldownload = t.done;
		info.downloadlen = (int) t.done;
		info.downloadrate = t.rate;
		info.status = t.status;
		info.tasktype = 1;
		info.createTime = t.createTime;
		info.files = 1;
		info.szFileName = t.name;
	}

	private static long freeSpace(String path) {
		try {
			StatFs stat = new StatFs(path);
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static void post(int event, int arg2, String arg3) {
		P2PServiceManager m = callback;
		if (m != null) {
			m.postEventFromNative(3, event, arg2, arg3);
		}
	}

	/**
	 * Copies the seed into the task's file while the task runs; a paused task waits.
	 */
	private static void startDownload(final Task t) {
		t.worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String seeds = System.getProperty(SEED_PROPERTY,
							System.getProperty("videoapp.server") + "/seed/");
					HttpURLConnection conn = (HttpURLConnection) new URL(seeds + t.hash).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(t.file);
					byte[] buf = new byte[BLOCK_SIZE];
					long start = System.currentTimeMillis();
					int n;
					try {
						while (!t.deleted && (n = in.read(buf)) > 0) {
							while (t.status != 1 && !t.deleted) {
								Thread.sleep(20);
							}
							out.write(buf, 0, n);
							out.flush();
							t.done += n;
							t.rate = (int) (t.done * 1000 / Math.max(1, System.currentTimeMillis() - start));
						}
					} finally {
						out.close();
						in.close();
					}
					if (!t.deleted && t.done == t.size) {
						t.rate = 0;
						post(10000, 0, t.hash);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}, "p2p-task-" + t.hash);
		t.worker.start();
	}
}
