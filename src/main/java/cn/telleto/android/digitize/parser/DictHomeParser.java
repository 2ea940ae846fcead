/*
 * Reads a dictionary-home XML reply and spreads its contents over two places: the notice,
 * phone-registration and log settings go into the shared AppPreferences singleton, while server
 * time and version-update details stay in this object for the getters. parse does everything in
 * one pass, in a fixed order: server time, notice, registration, log settings, and last the
 * version check. Fields are set only when their element is present and are never reset, so one
 * instance is meant to hold the result of a single parse call.
 */
package cn.telleto.android.digitize.parser;

import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.Logger;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses the dict home XML string; notice and log settings are stored in the
 * app preferences, version information is kept in this object.
 */
public class DictHomeParser {
    /**
     * Set from the first version element under newversion; stays null when the reply carries
     * uptodate instead, because parsing stops before newversion is read.
     */
    private String newVersion = null;
    private String upToDate = null;
    /**
     * Created lazily on the first non-empty desc/item, so it stays null rather than empty when
     * there is no text to add.
     */
    private List<String> descriptions = null;
    private String url = null;
    /**
     * Stays 0 unless the servertime text passes StringTool.isNumeric.
     */
    private long serverTime = 0l;
    /**
     * Collected from newversion/dsd/d the same lazy way as descriptions.
     */
    private List<String> dsdEntries = null;
    private int regFlag = 0;

    public String getNewVersion() {
        return newVersion;
    }

    /**
     * Any exception, whether from encoding, parsing, a cast or a number overflow in parseLong, is
     * logged and ends the method early. Preferences and fields already written by then are kept.
     */
    public void parse(String xml) {
        ByteArrayInputStream bis;
        try {
            bis = new ByteArrayInputStream(xml.getBytes("UTF-8"));

            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setIgnoringComments(true);
            builderFactory.setIgnoringElementContentWhitespace(true);
            // Entity expansion, XInclude and external entities and DTDs are all turned off, so the
            // reply is parsed only from its own text.
            builderFactory.setExpandEntityReferences(false);
            builderFactory.setXIncludeAware(false);
            setFeatureIfSupported(builderFactory, "http://xml.org/sax/features/external-general-entities", false);
            setFeatureIfSupported(builderFactory, "http://xml.org/sax/features/external-parameter-entities", false);
            setFeatureIfSupported(builderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder;

            builder = builderFactory.newDocumentBuilder();
            Document doc = builder.parse(bis);
            Element root = doc.getDocumentElement();

            String s = null;

            // getElementsByTagName matches at any depth below the root, and only the first match
            // is used.
            NodeList list = root.getElementsByTagName("servertime");
            if (list != null && list.getLength() > 0) {
                s = XmlUtil.getNodeValue(list.item(0));
                if (StringTool.isNumeric(s)) {
                    serverTime = Long.parseLong(s);
                }
            }

            // notice message
            String msg = null;
            String msglink = null;
            list = root.getElementsByTagName("notice");
            if (list != null && list.getLength() > 0) {
                // The cast relies on the notice node being an element, which holds for nodes
                // returned by getElementsByTagName.
                Element noticeEl = (Element) list.item(0);

                NodeList noticeList = noticeEl.getElementsByTagName("text");
                if (noticeList != null && noticeList.getLength() > 0) {
                    s = XmlUtil.getNodeValue(noticeList.item(0));
                    msg = s;
                }

                noticeList = noticeEl.getElementsByTagName("href");
                if (noticeList != null && noticeList.getLength() > 0) {
                    s = XmlUtil.getNodeValue(noticeList.item(0));
                    msglink = s;
                }
            }

            // a notice already seen is not shown again
            AppPreferences prefs = AppPreferences.getInstance();
            String lastNoticeMsg = prefs.getLastNoticeMessage();
            // When the message is new, including a null message against a stored one, it becomes
            // the last notice and the old link is cleared. When it equals the stored one it is
            // dropped, so the same notice is not stored as pending again. For example, a stored
            // "A" and an incoming "A" gives msg null, and only a non-empty href updates the URL.
            if (StringTool.isEmpty(lastNoticeMsg) || !lastNoticeMsg.equals(msg)) {
                prefs.setLastNoticeMessage(msg);
                prefs.setNoticeUrl("");
            } else if (lastNoticeMsg.equals(msg)) {
                msg = null;
            }

            if (!StringTool.isEmpty(msg)) {
                prefs.setNoticeMessage(msg);
            }

            if (!StringTool.isEmpty(msglink)) {
                prefs.setNoticeUrl(msglink);
            }

            // phone registration status
            list = root.getElementsByTagName("mreg");
            // Presence of mreg, whatever its content, stores 0; absence stores 1.
            if (list != null && list.getLength() > 0) {
                prefs.setStatusPhoneRegister(0);
            } else {
                prefs.setStatusPhoneRegister(1);
            }

            // log
            list = root.getElementsByTagName("logver");
            if (list != null && list.getLength() > 0) {
                s = XmlUtil.getNodeValue(list.item(0));
                if (!StringTool.isEmpty(s)) {
                    prefs.setSendLogVer(s);
                }
            }

            list = root.getElementsByTagName("loggap");
            if (list != null && list.getLength() > 0) {
                s = XmlUtil.getNodeValue(list.item(0));
                if (StringTool.isNumeric(s)) {
                    // The server sends seconds and the preference holds milliseconds, so 60 is
                    // stored as 60000.
                    prefs.setSendLogGap(Long.parseLong(s) * 1000L);
                }
            }

            list = root.getElementsByTagName("logtype");
            if (list != null && list.getLength() > 0) {
                s = XmlUtil.getNodeValue(list.item(0));
                if (!StringTool.isEmpty(s)) {
                    prefs.setSendLogType(s);
                }
            }

            list = root.getElementsByTagName("islog");
            if (list != null && list.getLength() > 0) {
                s = XmlUtil.getNodeValue(list.item(0));
                if (!StringTool.isEmpty(s)) {
                    // Only the exact values "OK" and "FAIL" change the flag; any other text leaves
                    // the stored value as it was.
                    if ("OK".equals(s)) {
                        prefs.setSendLog(true);
                    } else if ("FAIL".equals(s)) {
                        prefs.setSendLog(false);
                    }
                }
            }

            // version check
            list = root.getElementsByTagName("uptodate");
            if (list != null && list.getLength() > 0) {
                upToDate = XmlUtil.getNodeValue(list.item(0));
                // An uptodate element wins, so newversion, url, desc and dsd are not read in the
                // same reply.
                return;
            }

            list = root.getElementsByTagName("newversion");
            if (list != null && list.getLength() > 0) {
                Element ver = (Element) list.item(0);

                NodeList verList = ver.getElementsByTagName("version");
                if (verList != null && verList.getLength() > 0) {
                    s = XmlUtil.getNodeValue(verList.item(0));
                    newVersion = s;
                }

                verList = ver.getElementsByTagName("url");
                if (verList != null && verList.getLength() > 0) {
                    s = XmlUtil.getNodeValue(verList.item(0));
                    url = s;
                }

                verList = ver.getElementsByTagName("desc");
                if (verList != null && verList.getLength() > 0) {
                    verList = ((Element) verList.item(0)).getElementsByTagName("item");
                    if (verList != null && verList.getLength() > 0) {
                        // Empty or null item texts are skipped. Because the list is never cleared,
                        // a second parse on the same instance appends to the earlier items.
                        for (int i = 0; i < verList.getLength(); i++) {
                            s = XmlUtil.getNodeValue(verList.item(i));
                            if (s != null && s.length() > 0) {
                                if (descriptions == null) {
                                    descriptions = new ArrayList<String>();
                                }

                                descriptions.add(s);
                            }
                        }
                    }
                }

                verList = ver.getElementsByTagName("dsd");
                if (verList != null && verList.getLength() > 0) {
                    verList = ((Element) verList.item(0)).getElementsByTagName("d");
                    if (verList != null && verList.getLength() > 0) {
                        for (int i = 0; i < verList.getLength(); i++) {
                            s = XmlUtil.getNodeValue(verList.item(i));
                            if (s != null && s.length() > 0) {
                                if (dsdEntries == null) {
                                    dsdEntries = new ArrayList<String>();
                                }

                                dsdEntries.add(s);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.error("parser dicthome", e);
        }
    }

    /**
     * Parsers that do not recognise a feature throw from setFeature. That error is logged here and
     * the factory is used without that feature.
     */
    private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (Exception e) {
            Logger.error("parser dicthome", e);
        }
    }

    public String getUpToDate() {
        return upToDate;
    }

    /**
     * Returns the internal list itself, or null when no description was found.
     */
    public List<String> getDescriptions() {
        return descriptions;
    }

    public String getUrl() {
        return url;
    }

    public long getServerTime() {
        return serverTime;
    }
}
