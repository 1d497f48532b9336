/*
 * Decides whether device details have changed since they were last saved, and if so gathers a full
 * device report. collectDeviceStat first runs isDeviceInfoChanged, which fills the shared
 * statParam with OS version, operator, MAC and the Google Maps flag through initPreInfo. It
 * compares these with the values stored in DevicePrefs and writes back any that differ. Only when
 * something differed does initAllInfo add the screen size, CPU, brand, model, RAM, CPU frequency
 * and ROM to the same object.
 */
package com.solletia.plugin.core.stat;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solletia.player.utils.AppLog;
import com.solletia.player.utils.SystemInfo;
import com.solletia.plugin.core.api.mapping.params.DeviceStatParam;
import com.solletia.plugin.core.settings.DevicePrefs;

public final class DeviceStatCollector {
    
    /**
     * A single instance built in the constructor and refilled on every call, so each non-null
     * return is this same object.
     */
    private DeviceStatParam statParam;
    private Context context;

    public DeviceStatCollector(Context context) {
        this.context = context;
        statParam = new DeviceStatParam();
    }
    
    /**
     * Returns null when nothing changed; because the check saves the new values, an immediate
     * second call returns null unless the device values moved again.
     */
    public DeviceStatParam collectDeviceStat() {
        // init device info
        boolean changed = isDeviceInfoChanged();

        if (changed) {
            if (statParam != null) {
                initAllInfo(statParam);
            }
            return statParam;
        }
        
        return null;
    }

    /**
     * Has a side effect: every differing value is written to DevicePrefs before returning, so a
     * given change is reported once.
     */
    private boolean isDeviceInfoChanged() {
        AppLog.debug("DeviceStatCollector", "isDeviceInfoChanged ");
        
        if (statParam != null) {
            initPreInfo(statParam, context);
        }
        
        // saved keys: 1 os version, 2 operator, 3 mac, 5 google map
        String savedOsVersion = DevicePrefs.getDeviceString(context, 1);
        String savedMac = DevicePrefs.getDeviceString(context, 3);
        
        int savedOperator = DevicePrefs.getDeviceInt(context, 2);
        
        int hasGoogle = DevicePrefs.getDeviceInt(context, 5);
        
        String currentOsVersion = statParam.getOsVersion();
        String currentMac = statParam.getMac();
        int currentOper = statParam.getOperator();
        int currentHasGoogleMap = statParam.getHasGoogleMap();
        
        boolean changed = false;
        
        // A null OS version or MAC never counts as a change and is not saved, while the operator
        // and map flag are compared as plain ints every time.
        if (currentOsVersion != null && !currentOsVersion.equals(savedOsVersion)) {
            changed = true;
            DevicePrefs.setDeviceString(context, 1,
                    currentOsVersion);
        }
        
        if (currentOper != savedOperator) {
            changed = true;
            DevicePrefs.setDeviceInt(context, 2,
                    currentOper);
        }
        
        if (currentMac != null && !currentMac.equals(savedMac)) {
            changed = true;
            DevicePrefs.setDeviceString(context, 3,
                    currentMac);
        }
        // The current flag is always 1 or 0, as set in initPreInfo.
        if (currentHasGoogleMap != hasGoogle) {
            changed = true;
            DevicePrefs.setDeviceInt(context, 5,
                    currentHasGoogleMap);
        }

        AppLog.debug("DeviceStatCollector", "isDeviceInfoChanged: " + changed);
        
        return changed;
    }

    private void initAllInfo(final DeviceStatParam deviceInfo) {
        AppLog.debug("DeviceStatCollector", "initAllInfo");
        
        setScreenSize(deviceInfo);

        // initialize CPU type and architecture
        Object[] obj = SystemInfo.getCpuInfo();
        String cpuArch = "";
        String cpuType = "";

        // Needs at least three elements; otherwise both CPU fields stay empty strings. The
        // architecture joins elements 1 and 2, e.g. "a" and "b" give "ab".
        if (null != obj && obj.length >= 3) {
            cpuType = String.valueOf(obj[0]);
            cpuArch = String.valueOf(obj[1]) + String.valueOf(obj[2]);
        }

        deviceInfo.setCpuArch(cpuArch);
        deviceInfo.setCpuType(cpuType);

        boolean isPad = SystemInfo.isPad(context);
        AppLog.debug("DeviceStatCollector", "initPreInfo isPad end: " + (isPad ? 1 : 0));

        deviceInfo.setBrand(SystemInfo.getBrand());
        
        deviceInfo.setModel(SystemInfo.getModel());
        AppLog.debug("DeviceStatCollector", "initPreInfo model end");
        
        deviceInfo.setRam(SystemInfo.getRamInfo());
        AppLog.debug("DeviceStatCollector", "initPreInfo getRamInfo end");
        
        deviceInfo.setCpuFrequency(SystemInfo.getMaxCpuFreq());
        AppLog.debug("DeviceStatCollector", "initPreInfo getMaxCpuFreq end");
        
        deviceInfo.setRom(SystemInfo.getRomInfo());

        AppLog.debug("DeviceStatCollector", "initPreInfo getRomInfo end");
    }

    private void initPreInfo(final DeviceStatParam deviceInfo, final Context context) {
        AppLog.debug("DeviceStatCollector", "initPreInfo");
        
        // initialize OS version
        String osVersion = SystemInfo.getOsVersion();
        AppLog.debug("DeviceStatCollector", "initPreInfo os end");
        
        // initialize data operator
        int oper = SystemInfo.getOperator(context);
        AppLog.debug("DeviceStatCollector", "initPreInfo oper end");
        
        // initialize MAC address
        String mac = SystemInfo.getMacAddress(context);
        AppLog.debug("DeviceStatCollector", "initPreInfo mac end");
        
        // Stored as an int so it can be saved with setDeviceInt and compared to the saved value.
        int hasGoogleMap = SystemInfo.hasGoogleMap() ? 1 : 0;
        AppLog.debug("DeviceStatCollector", "initPreInfo google end");
        
        deviceInfo.setOsVersion(osVersion);
        deviceInfo.setOperator(oper);
        deviceInfo.setMac(mac);
        deviceInfo.setHasGoogleMap(hasGoogleMap);
    }

    /**
     * Width is the shorter side and height the longer, so orientation has no effect: 1920x1080 in
     * landscape or portrait gives width 1080 and height 1920.
     */
    private void setScreenSize(final DeviceStatParam deviceInfo) {
        // screen parameters
        DisplayMetrics dm = new DisplayMetrics();
        float density = 0;
        int width = 0;
        int height = 0;
        WindowManager window = (WindowManager) context.getSystemService(
                                       Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels < dm.heightPixels ?
                dm.widthPixels : dm.heightPixels;
        height = dm.widthPixels > dm.heightPixels ? dm.widthPixels
                                                     : dm.heightPixels;
        density = dm.density;
        
        AppLog.debug("DeviceStatCollector", "initPreInfo w h end");
        
        deviceInfo.setWidth(width);
        deviceInfo.setHeight(height);
        deviceInfo.setDensity(density);
    }
}
