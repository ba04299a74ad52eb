/*
 * Fills the bean it was constructed with from whitelist XML, using an XmlPullParser. Both
 * parseInput overloads only differ in how they feed the parser, and both delegate to parseXml.
 * parseXml walks the event stream and acts on four start tags (version, sdr2hdr, memcPackage and
 * memcActivity) by reading their attributes, then stepping one event to take the element's text.
 * Entries are added to the bean without clearing it first, and every exception is printed rather
 * than thrown to the caller.
 */
package com.ixlalor.android.server.iris;

import android.util.Slog;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OpIrisWhiteListParser {

    private static final String TAG = "OpIrisWhiteListParser";
    /**
     * The same instance the manager owns, so writes here are visible through its getter.
     */
    private OpIrisWhiteListBean mIrisWhiteListBean;

    public OpIrisWhiteListParser(OpIrisWhiteListBean irisWhiteListBean) {
        mIrisWhiteListBean = irisWhiteListBean;
    }

    /**
     * Parse XML from the given reader to get configurations and store them.
     *
     * @param in is the Reader of xml file
     */
    public void parseInput(Reader in) {
        // A null reader is ignored and the bean stays unchanged.
        if (in == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in);
            parseXml(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse XML from the given input stream to get configurations and store them.
     *
     * @param inputStream is the inputstream of xml file
     * @param inputEncoding is the encoding of xml file
     */
    public void parseInput(InputStream inputStream, String inputEncoding) {
        // The encoding is passed straight to the pull parser; the manager uses UTF-8.
        if (inputStream == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, inputEncoding);
            parseXml(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseXml(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            // Reused across elements, but each tag branch reassigns the attributes it uses, and
            // getAttributeValue gives null for a missing one.
            String text = "";
            String type = "";
            String appType = "";
            String ultimate = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("version")) {
                            long version = -1;
                            // Assumes the number is the very next event. For <version>12</version>
                            // the text is "12" and 12 is stored.
                            eventType = parser.next();
                            text = parser.getText();
                            try{
                                   version = Long.parseLong(text);
                            }catch (NumberFormatException e){
                                e.printStackTrace();
                            }
                            // A version that fails to parse is stored as -1, so any later online
                            // config with version 0 or more counts as newer in the manager.
                            mIrisWhiteListBean.setVersion(version);
                        } else if (parser.getName().equals("sdr2hdr")) {
                            type = parser.getAttributeValue(null, "type");
                            appType = parser.getAttributeValue(null, "appType");
                            // The text event is consumed here; the next call at the bottom of the
                            // loop then moves to the end tag.
                            eventType = parser.next();
                            text = parser.getText();
                            // The element text, the package name, is the key for all three sdr2hdr
                            // entries.
                            mIrisWhiteListBean.setSdr2HdrPackage(text);
                            mIrisWhiteListBean.setSdr2HdrCommandMap(text, type);
                            mIrisWhiteListBean.setSdr2HdrAppTypeMap(text, appType);
                            Slog.d(TAG,"parseXml sdr2hdr text: " + text + " type: " + type + " appType :"  + appType);
                        } else if (parser.getName().equals("memcPackage")) {
                            ultimate = parser.getAttributeValue(null, "ultimate");
                            appType = parser.getAttributeValue(null, "appType");
                            eventType = parser.next();
                            text = parser.getText();
                            mIrisWhiteListBean.setMemcPackages(text);
                            mIrisWhiteListBean.setMemcAppTypeMap(text, appType);
                            mIrisWhiteListBean.setMemcRateMap(text, ultimate);
                            Slog.d(TAG,"parseXml memcPackage text: " + text + " appType: " + appType + " ultimate: " + ultimate);
                        } else if (parser.getName().equals("memcActivity")) {
                            // Activity text becomes the key for its MEMC command type.
                            type = parser.getAttributeValue(null, "type");
                            eventType = parser.next();
                            text = parser.getText();
                            mIrisWhiteListBean.setMemcActivity(text);
                            mIrisWhiteListBean.setMEMCCommandMap(text, type);
                            Slog.d(TAG,"parseXml memcActivity type: " + type + " text: " + text);
                        }
                        break;
                    default:
                        break;
                }
                // Advances once per loop pass; together with the extra next() inside a branch,
                // this skips the element's text before the next tag is examined.
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
