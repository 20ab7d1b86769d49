/*
 * The host that starts the service under Robolectric, in place of the phone process that Android
 * starts at boot. It sets persist.vendor.mtk_dc_call_capability, installs the stand-ins (the radio
 * HAL of slot 0, the modem peer, deviceidle; a run installs the IMS call with ImsCallStandIn),
 * delivers ACTION_BOOT_COMPLETED to the application so that the manifest's receiver takes it,
 * builds the DataChannelService that the receiver started, runs the main looper until the modem
 * data-path init is done, and binds it.
 */
package com.mediatek.datachannel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import com.dravovan.datachannel.V1_0.IImsDataChannelServiceController;
import com.mediatek.datachannel.service.DataChannelService;
import com.mediatek.datachannel.service.OP01.ImsDataChannelManager;
import com.mediatek.datachannel.service.base.MtkImsDataChannelManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public class DataChannelHost implements Closeable {
    public static final String CAPABILITY = "persist.vendor.mtk_dc_call_capability";

    public final ModemPeer peer;
    public final RadioHalStandIn hal;
    public final DeviceIdleStandIn deviceIdle = new DeviceIdleStandIn();
    public ServiceController<DataChannelService> service;

    /** capability null leaves the property unset; the HAL is declared at once. */
    public DataChannelHost(String capability) throws IOException {
        if (capability != null) {
            SystemProperties.set(CAPABILITY, capability);
        }
        // Each boot is a new phone process: the service's singletons start empty.
        ReflectionHelpers.setStaticField(ImsDataChannelManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MtkImsDataChannelManager.class, "sInstance", null);
        peer = new ModemPeer();
        hal = new RadioHalStandIn(0, peer);
        hal.setDeclared(true);
    }

    /** Boots; returns the bound controller, or null when the service did not start. */
    public IImsDataChannelServiceController boot() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return null;
        }
        service = Robolectric.buildService(DataChannelService.class, started).create()
                .startCommand(0, 1);
        runUntil(() -> hal.requests.stream()
                .anyMatch(r -> r.code == RadioHalStandIn.DATA_PATH_CONFIG_SYNC), 5000);
        idle();
        return (IImsDataChannelServiceController) service.get().onBind(started);
    }

    /** Runs the main looper's due messages. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock going on with the real one, until done holds or the time
     * runs out; returns done.
     */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Closes the peer, which ends the service's socket threads. */
    @Override
    public void close() throws IOException {
        peer.close();
    }
}
