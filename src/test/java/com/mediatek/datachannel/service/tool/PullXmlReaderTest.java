/*
 * Tests how PullXmlReader keys the channels it parses and what it keeps from partial input.
 * Bootstrap channels get type "0" and application channels type "1".
 */
package com.mediatek.datachannel.service.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PullXmlReaderTest {
    @SuppressWarnings("unchecked")
    private static Map<String, PullXmlReader.Data> parse(String xml) {
        return new PullXmlReader().parseXml(xml);
    }

    @Test
    public void bootChannelWithoutLabelIsKeyedByItsStreamId() {
        // With no DcLabel, the entry is keyed by the root tag plus its StreamId, so stream 5
        // becomes BootDataChannelInfo5.
        Map<String, PullXmlReader.Data> result = parse("<BootDataChannelInfo><DataChannel>"
                + "<StreamId>5</StreamId></DataChannel></BootDataChannelInfo>");
        assertEquals(1, result.size());
        assertEquals("0", result.get("BootDataChannelInfo5").getValue("type"));
    }

    @Test
    public void appIdCarriesOverToLaterChannels() {
        // The second DataChannelApp has no appId attribute, so channel y keeps "a" from the app
        // before it.
        Map<String, PullXmlReader.Data> result = parse("<DataChannelAppInfo>"
                + "<DataChannelApp appId=\"a\"><DataChannel><DcLabel>x</DcLabel></DataChannel>"
                + "</DataChannelApp><DataChannelApp><DataChannel><DcLabel>y</DcLabel>"
                + "</DataChannel></DataChannelApp></DataChannelAppInfo>");
        assertEquals("a", result.get("x").getValue("appId"));
        assertEquals("a", result.get("y").getValue("appId"));
        assertEquals("1", result.get("y").getValue("type"));
    }

    @Test
    public void brokenXmlKeepsTheEntriesFinishedBeforeIt() {
        // The input breaks inside y's DcLabel. Channel x, whose DataChannel already closed, is the
        // only entry kept.
        Map<String, PullXmlReader.Data> result = parse("<DataChannelAppInfo><DataChannel>"
                + "<DcLabel>x</DcLabel></DataChannel><DataChannel><DcLabel>y</DcL");
        assertEquals(1, result.size());
        assertEquals("x", result.get("x").getValue("DcLabel"));
    }
}
