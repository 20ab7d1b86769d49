/*
 * Starts the data-channel service once boot completes, but only when the capability property
 * allows data channels. The system user alone acts, and it first adds the package to the
 * device-idle power-save whitelist.
 */
package com.mediatek.datachannel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IDeviceIdleController;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.telephony.Rlog;

public class DataChannelReceiver extends BroadcastReceiver {

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DataChannelService.isDcNotSupport()) {
            return; // don't do anything
        }

        String action = intent.getAction();
        // A null action or a non-system user is ignored, so other users' instances do nothing.
        if (action != null && UserHandle.myUserId() == UserHandle.USER_SYSTEM) {
            Rlog.d("DataChannelReceiver", "onReceive action = " + action);
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                addPermission();
                Intent i = new Intent(context, DataChannelService.class);
                context.startService(i);
            }
        }
    }

    /**
     * Add this package to the power save whitelist.
     */
    private void addPermission() {
        try {
            IDeviceIdleController dic = IDeviceIdleController.Stub.asInterface(
                    ServiceManager.getService("deviceidle"));
            // Whitelisting exempts the package from device-idle restrictions; a RemoteException is
            // only logged, and the service starts anyway.
            dic.addPowerSaveWhitelistApp("com.mediatek.datachannel.service");
        } catch (RemoteException e) {
            Rlog.e("DataChannelReceiver", "Unable to reach IDeviceIdleController", e);
        }
    }
}
