/*
 * Example run of the service in its host, under Robolectric (the README's start command): boots
 * the service, registers an app's callback for a call, creates the channels of an appInfoXml file,
 * sends a text, prints each callback, state change and the echoed text, closes the channel and
 * prints its last state. The system properties example.xml and example.text name the file and the
 * text.
 */
package com.mediatek.datachannel.stubs;

import android.os.IBinder;

import com.dravovan.datachannel.V1_0.ImsDCStatus;
import com.mediatek.datachannel.service.tool.PullXmlReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private static final String CALL = "telecom-call-1";
    private static final int MD_CALL_ID = 1;
    private static int sPrinted;

    @Test
    public void run() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get(
                System.getProperty("example.xml", "stubs/example-appinfo.xml"))),
                StandardCharsets.UTF_8);
        byte[] text = System.getProperty("example.text", "hello modem")
                .getBytes(StandardCharsets.UTF_8);
        String[] labels = ((java.util.Map<String, ?>) new PullXmlReader().parseXml(xml)).keySet()
                .toArray(new String[0]);

        ImsCallStandIn.install(CALL, MD_CALL_ID);
        try (DataChannelHost host = new DataChannelHost("2")) {
            RemoteApp app = new RemoteApp(host.boot().asBinder());
            app.setCallback(true, 0, CALL);
            app.create(labels, xml, 0, CALL, "+10000000000");
            print(app, "application ");
            IBinder channel = app.channels.get(labels[0]);
            print(app, "state ");
            System.out.println("send returned " + app.send(channel, text, text.length));
            print(app, "sent ");
            print(app, "message ");
            app.call(channel, 4);
            print(app, "state " + labels[0] + " " + ImsDCStatus.DC_STATE_CLOSED);
            System.out.println("last state "
                    + app.call(channel, 9).readTypedObject(ImsDCStatus.CREATOR));
        }
    }

    /** Waits for an event that starts with prefix, and prints the events that came. */
    private static void print(RemoteApp app, String prefix) {
        if (app.await(prefix) == null) {
            throw new AssertionError("no event " + prefix);
        }
        for (; sPrinted < app.events.size(); sPrinted++) {
            System.out.println(app.events.get(sPrinted));
        }
    }
}
