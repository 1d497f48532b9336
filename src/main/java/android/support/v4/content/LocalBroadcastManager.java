/*
 * Both the receiver registry and the pending queue are guarded by the monitor of the receivers
 * map. sendBroadcast matches and enqueues while holding it, then posts message 1 to the handler
 * that was built on the main looper. executePendingBroadcasts copies the queue under the lock and
 * calls onReceive outside it. One instance exists per application context, held in a static field.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.a.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Broadcasts within this process. sendBroadcast queues the intent for every receiver whose filter
 * matches it; the receivers get it on the main thread, through the c_2 handler (message 1).
 */
public final class LocalBroadcastManager
{
  private static LocalBroadcastManager instance;

  private final Context context;
  private final c_2 handler;
  /**
   * A receiver registered several times keeps every filter it was given, and unregisterReceiver
   * drops all of them at once.
   */
  private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receivers =
      new HashMap<BroadcastReceiver, ArrayList<IntentFilter>>();
  /**
   * Each item is a two-element array: the intent, then the list of receivers that matched it when
   * it was sent.
   */
  private final ArrayList<Object[]> pending = new ArrayList<Object[]>();

  private LocalBroadcastManager(Context context)
  {
    this.context = context;
    this.handler = new c_2(this, context.getMainLooper());
  }

  public static synchronized LocalBroadcastManager getInstance(Context context)
  {
    // One per application context; a new application (as in each Robolectric test) gets a new one.
    if (instance == null || instance.context != context.getApplicationContext())
    {
      instance = new LocalBroadcastManager(context.getApplicationContext());
    }
    return instance;
  }

  public final void registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
  {
    synchronized (receivers)
    {
      ArrayList<IntentFilter> filters = receivers.get(receiver);
      if (filters == null)
      {
        filters = new ArrayList<IntentFilter>(1);
        receivers.put(receiver, filters);
      }
      // Duplicate filters are appended rather than merged; the break in sendBroadcast still adds a
      // receiver at most once per broadcast.
      filters.add(filter);
    }
  }

  public final void unregisterReceiver(BroadcastReceiver receiver)
  {
    synchronized (receivers)
    {
      receivers.remove(receiver);
    }
  }

  /** Returns whether any receiver matched. */
  public final boolean sendBroadcast(Intent intent)
  {
    ArrayList<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
    synchronized (receivers)
    {
      for (Map.Entry<BroadcastReceiver, ArrayList<IntentFilter>> e : receivers.entrySet())
      {
        for (IntentFilter filter : e.getValue())
        {
          // IntentFilter.match returns a negative code when there is no match, so any value of
          // zero or more counts as a hit.
          if (filter.match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0)
          {
            targets.add(e.getKey());
            break;
          }
        }
      }
      if (targets.isEmpty())
      {
        return false;
      }
      pending.add(new Object[] { intent, targets });
      // Only one message is kept queued, and a single drain delivers every broadcast that piled up
      // before it runs.
      if (!handler.hasMessages(1))
      {
        handler.sendEmptyMessage(1);
      }
    }
    return true;
  }

  /** Delivers the queued broadcasts to receivers that are still registered. */
  public final void executePendingBroadcasts()
  {
    // The loop repeats until the queue is empty, so broadcasts sent from inside onReceive are
    // delivered in the same call.
    while (true)
    {
      Object[][] batch;
      synchronized (receivers)
      {
        if (pending.isEmpty())
        {
          return;
        }
        // The queue is copied and cleared under the lock so that other threads are not blocked
        // while the receivers run.
        batch = pending.toArray(new Object[pending.size()][]);
        pending.clear();
      }
      for (Object[] item : batch)
      {
        Intent intent = (Intent) item[0];
        for (BroadcastReceiver receiver : (ArrayList<BroadcastReceiver>) item[1])
        {
          boolean registered;
          synchronized (receivers)
          {
            // A receiver unregistered between send and delivery is skipped, even though it matched
            // at send time.
            registered = receivers.containsKey(receiver);
          }
          if (registered)
          {
            receiver.onReceive(context, intent);
          }
        }
      }
    }
  }
}
