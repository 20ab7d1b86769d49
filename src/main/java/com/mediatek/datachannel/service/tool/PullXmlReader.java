/*
 * Turns an XML description of data channels into a map from each channel's DcLabel to a Data
 * holding the texts of its child elements. A single pass over the pull-parser events drives it. A
 * DataChannelAppInfo or BootDataChannelInfo start tag sets the current type (1 or 0), a
 * DataChannelApp tag records the current appId, and a DataChannel start tag opens a new Data
 * stamped with both. Each other tag inside it is stored as name to text, and the DataChannel end
 * tag files the Data under its label.
 */
package com.mediatek.datachannel.service.tool;

import android.telephony.Rlog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullXmlReader {

    /**
     * Returns an empty map for null input; on a parse or I/O error the error is logged and the
     * channels completed before it are returned.
     */
    public Map parseXml(String inputXml) {
        Map<String, Data> result = new HashMap<String, Data>();
        Data dc = null;
        String appId = null;
        // type and appId carry over between channels until a later section or app tag changes
        // them, so a DataChannel outside any section gets type -1 and a null appId.
        int type = -1;
        if (inputXml == null) {
            return result;
        }
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            // The string is encoded with the platform default charset, and the null encoding
            // leaves the parser to detect one.
            pullParser.setInput(new ByteArrayInputStream(inputXml.getBytes()), null);
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = pullParser.getName();
                        switch (tag) {
                            case "DataChannelAppInfo":
                                // app data channels
                                type = 1;
                                break;
                            case "BootDataChannelInfo":
                                // boot data channels
                                type = 0;
                                break;
                            case "DataChannelApp":
                                // Only the first attribute is checked, so an appId listed later is
                                // missed and the previous app's id stays in effect.
                                if (pullParser.getAttributeCount() > 0
                                        && "appId".equals(pullParser.getAttributeName(0))) {
                                    appId = pullParser.getAttributeValue(0);
                                }
                                break;
                            case "DataChannel":
                                dc = new Data();
                                dc.setValue("type", String.valueOf(type));
                                dc.setValue("appId", appId);
                                break;
                            default:
                                if (dc != null) {
                                    // nextText() reads the element's text and leaves the parser on
                                    // its end tag, which the following next() moves past; a
                                    // repeated tag overwrites the earlier value, and tags seen
                                    // before any DataChannel are ignored.
                                    dc.setValue(tag, pullParser.nextText());
                                }
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = pullParser.getName();
                        switch (tag) {
                            case "DataChannel":
                                if (dc != null) {
                                    // boot channels without a label are keyed by their stream id
                                    if (String.valueOf(0)
                                            .equals(dc.getValue("type"))
                                            && dc.getValue("DcLabel") == null) {
                                        // For example, a boot channel with StreamId 3 and no
                                        // DcLabel is stored as BootDataChannelInfo3, and one with
                                        // no StreamId as BootDataChannelInfonull.
                                        dc.setValue("DcLabel", "BootDataChannelInfo"
                                                + dc.getValue("StreamId"));
                                    }
                                    // A repeated label replaces the earlier channel, and an app
                                    // channel without a DcLabel goes under the null key, which
                                    // HashMap allows.
                                    result.put(dc.getValue("DcLabel"), dc);
                                    log("create Dc Channel Done, dc = " + dc);
                                    dc = null;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                event = pullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            loge("exception :" + e.toString() + "\n xml:" + inputXml);
        }
        return result;
    }

    private void log(String s) {
        Rlog.d("PullXmlReader", s);
    }

    private void loge(String s) {
        Rlog.e("PullXmlReader", s);
    }

    /**
     * Keys are element names plus the added type and appId entries; getValue returns null for a
     * key that was never set.
     */
    public static class Data {
        private Map mCache;

        public Data() {
            mCache = new HashMap();
        }

        public void setValue(String key, String value) {
            mCache.put(key, value);
        }

        public String getValue(String key) {
            return (String) mCache.get(key);
        }

        @Override
        public String toString() {
            return "Data [mCache=" + mCache + "]";
        }
    }
}
