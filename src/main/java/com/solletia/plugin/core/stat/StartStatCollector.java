/*
 * Holds one StartStatParam that callers fill through its setters and then read with getStatParam.
 * The battery status and offline flag are set to fixed values.
 */
package com.solletia.plugin.core.stat;

import com.solletia.plugin.core.api.mapping.params.StartStatParam;

public final class StartStatCollector {

    private StartStatParam statParam;

    public StartStatCollector() {
        statParam = new StartStatParam();
    }
    
    public void setNetworkType(int networkType) {
        statParam.setNetworkType(networkType);
    }
    
    public void setBatteryStatus() {
        statParam.setBatteryStatus(2);
    }
    
    public void setOnline() {
        statParam.setOffline(0);
    }
    
    public StartStatParam getStatParam() {
        return statParam;
    }
}
