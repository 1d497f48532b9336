package com.tencent.qqbrowsertv.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The registry hands each reply to its target's private onEvent on the thread the mode names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppConfigTest {

    /** Like the app's targets: onEvent is private. */
    static final class Target {
        final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

        private void onEvent(int id, Object[] args) {
            calls.add(new Object[] { id, args, Thread.currentThread() });
        }
    }

    @Test
    public void repliesReachTheTargetOnTheModesThreadUntilCancelled() throws Exception {
        AppConfig registry = new AppConfig();
        Target target = new Target();
        int id = registry.findTask(target);
        assertNotSame(id, registry.findTask(new Target()));

        registry.runTask(id, AppConfig.ExecutionMode.MAIN, (Object[]) null);
        assertNull(target.calls.poll());
        shadowOf(Looper.getMainLooper()).idle();
        Object[] call = target.calls.poll();
        assertEquals(id, call[0]);
        assertNull(call[1]);
        assertSame(Looper.getMainLooper().getThread(), call[2]);

        registry.runTask(id, AppConfig.ExecutionMode.ASYNC, "reply");
        call = target.calls.poll(5, TimeUnit.SECONDS);
        assertEquals("reply", ((Object[]) call[1])[0]);
        assertNotSame(Looper.getMainLooper().getThread(), call[2]);

        registry.runTask(id, AppConfig.ExecutionMode.SINGLE, "first");
        registry.runTask(id, AppConfig.ExecutionMode.SINGLE, "second");
        assertEquals("first", ((Object[]) target.calls.poll(5, TimeUnit.SECONDS)[1])[0]);
        assertEquals("second", ((Object[]) target.calls.poll(5, TimeUnit.SECONDS)[1])[0]);

        registry.cancelTask(id);
        registry.runTask(id, AppConfig.ExecutionMode.MAIN, "late");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(target.calls.poll(200, TimeUnit.MILLISECONDS));

        Target other = new Target();
        registry.postTask(id, other);
        registry.runTask(id, AppConfig.ExecutionMode.ASYNC, "again");
        assertNotNull(other.calls.poll(5, TimeUnit.SECONDS));
    }
}
