/*
 * Holds the application context from init and routes record storage to RecordDao. It also reads
 * device identifiers from system services and copies an EventRecord's fields into the bean types
 * used for upload. Each identifier getter catches any Throwable, including a missing permission or
 * a null context, and reports it as an empty string.
 */
package com.tencent.feedback.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.feedback.common.storage.RecordDao;
import com.tencent.feedback.ua.EventRecord;

import events.EventRecordBean;
import monitor.DnBean;
import monitor.HoBean;
import monitor.IpBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Record store and device identifiers. A null context falls back to the one given to init.
 */
public final class RecordUtil {

    private static Context appContext = null;

    public static synchronized void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }
    }

    private static synchronized Context orInit(Context context) {
        // A non-null argument wins; otherwise this returns the context from init, which is null if
        // init never ran.
        return context != null ? context : appContext;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) orInit(context).getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // A null id from the system, as on a device without telephony, becomes an empty
            // string.
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) orInit(context).getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) orInit(context).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(orInit(context).getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Stores the records; the list itself is left as it is.
     */
    public static int saveRecords(Context context, List records) {
        context = orInit(context);
        // Null or empty input, or no context at all, stores nothing and returns 0 without opening
        // the database.
        if (context == null || records == null || records.isEmpty()) {
            return 0;
        }
        // The copy is shallow, so RecordDao still sets row ids on the caller's record objects;
        // returns how many rows were stored.
        return RecordDao.insert(context, new ArrayList(records));
    }

    public static List<EventRecord> loadRecords(Context context, long max) {
        // Returns the oldest records first, at most max of them; see RecordDao.query.
        return RecordDao.query(orInit(context), max);
    }

    public static int removeRecords(Context context, Long[] ids) {
        // Returns the number of rows deleted, which is fewer than ids.length when some ids are not
        // in the table.
        return RecordDao.delete(orInit(context), ids);
    }

    public static IpBean toIpBean(EventRecord record) {
        // The three monitor beans carry only time and params; the record's type and name are
        // dropped.
        IpBean bean = new IpBean();
        bean.time = record.getTime();
        bean.params = record.getParams();
        return bean;
    }

    public static DnBean toDnBean(EventRecord record) {
        DnBean bean = new DnBean();
        bean.time = record.getTime();
        bean.params = record.getParams();
        return bean;
    }

    public static HoBean toHoBean(EventRecord record) {
        HoBean bean = new HoBean();
        bean.time = record.getTime();
        bean.params = record.getParams();
        return bean;
    }

    /**
     * Null for a record without a name.
     */
    public static EventRecordBean toRecordBean(EventRecord record) {
        if (record == null || record.getEventName() == null) {
            return null;
        }
        EventRecordBean bean = new EventRecordBean();
        // The type is copied as its name, such as UA, not as the number RecordDao stores for it.
        bean.type = record.getType();
        bean.eventName = record.getEventName();
        bean.time = record.getTime();
        bean.params = record.getParams();
        return bean;
    }

    private RecordUtil() {
    }
}
