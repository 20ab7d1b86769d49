/*
 * Stand-in for the "deviceidle" system service, which Robolectric lacks: registered in the service
 * manager, it keeps the package names added to the power-save whitelist.
 */
package com.mediatek.datachannel.stubs;

import android.os.IDeviceIdleController;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceIdleStandIn extends IDeviceIdleController.Default {
    private final Set<String> mWhitelist = ConcurrentHashMap.newKeySet();

    public DeviceIdleStandIn() {
        ShadowServiceManager.addBinderService("deviceidle", IDeviceIdleController.class, this);
    }

    @Override
    public void addPowerSaveWhitelistApp(String name) {
        mWhitelist.add(name);
    }

    @Override
    public boolean isPowerSaveWhitelistApp(String name) {
        return mWhitelist.contains(name);
    }
}
