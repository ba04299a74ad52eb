/*
 * Parses an XML configuration file into a DOM document once and answers lookups against it using
 * dot-separated tag paths. A nested holder class creates and loads the single instance the first
 * time getCustomerInstance is called. The file path is the "program.root" system property prefixed
 * to the fixed file path. search(String) walks down from the root element one tag at a time, using
 * the private single-level search. get and getValue then read the text under the node it finds,
 * and searchList collects copies of matching children. Every lookup returns null until a parse has
 * succeeded.
 */
package com.android.server;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CscParser {
    public static final String KEY_REGION = "GeneralInfo.Region";
    public static final String KEY_SALESCODE = "GeneralInfo.SalesCode";
    /**
     * Assigned only when a parse succeeds, so a later failed load keeps the previously parsed
     * document.
     */
    private Document mDocument = null;

    /**
     * JVM class initialization runs this class's static setup once, and other threads block until
     * it finishes, so callers never see an unloaded instance mid-parse.
     */
    private static class Holder {
        private static final String CSC_XML_FILE = "/system/csc/customer.xml";
        static final CscParser sInstance = new CscParser();

        static {
            // With the property unset, the prefix is empty and the fixed path is used as is.
            sInstance.load(System.getProperty("program.root", "") + CSC_XML_FILE);
        }
    }

    private CscParser() {
    }

    public static CscParser getCustomerInstance() {
        CscParser cscParser;
        synchronized (CscParser.class) {
            cscParser = Holder.sInstance;
        }
        return cscParser;
    }

    /**
     * Checks direct children only, with no deeper descent, and returns the first match in document
     * order.
     */
    private Node search(Node node, String tagName) {
        if (this.mDocument == null || node == null) {
            return null;
        }
        NodeList childs = node.getChildNodes();
        if (childs != null) {
            int childNodes = childs.getLength();
            for (int i = 0; i < childNodes; i++) {
                Node child = childs.item(i);
                if (child.getNodeName().equals(tagName)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * For example, with root <GeneralInfo><Region>X</Region></GeneralInfo>, the path
     * "GeneralInfo.Region" returns "X". Only the first child's value is read, so an element as
     * first child yields null.
     */
    public String get(String path) {
        if (this.mDocument == null) {
            return null;
        }
        Node node = search(path);
        if (node != null && node.getFirstChild() != null) {
            return node.getFirstChild().getNodeValue();
        }
        return null;
    }

    public String getValue(Node node) {
        if (this.mDocument == null || node == null) {
            return null;
        }
        // With several children, each child's node value is appended in order, joining text that
        // is split across text and CDATA nodes.
        if (node.getChildNodes().getLength() > 1) {
            StringBuffer value = new StringBuffer();
            for (int i = 0; i < node.getChildNodes().getLength(); i++) {
                value.append(node.getChildNodes().item(i).getNodeValue());
            }
            return value.toString();
        }
        return node.getFirstChild() == null ? null : node.getFirstChild().getNodeValue();
    }

    public boolean isLoaded() {
        return this.mDocument != null;
    }

    /**
     * Returns true only after a successful parse. A missing file or a parse error is logged and
     * returns false.
     */
    public boolean load(String csc_path) {
        try {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            File cscfile = new File(csc_path);
            if (cscfile.exists()) {
                try {
                    this.mDocument = documentBuilder.parse(cscfile);
                    return true;
                } catch (SAXException ex) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("SAXException is occured");
                    sb.append(ex);
                    Log.d("CscParser", sb.toString());
                } catch (IOException ex2) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("IOException is occured");
                    sb2.append(ex2);
                    Log.d("CscParser", sb2.toString());
                }
            } else {
                Log.e("CscParser", "File didn't exist");
            }
            return false;
        } catch (ParserConfigurationException pce) {
            Log.d("CscParser", "ParserConfigurationException is occured");
            return false;
        }
    }

    /**
     * The root element's own name is not part of the path: the first token matches a child of the
     * root. A path that is empty or made only of dots has no tokens and returns the document
     * element itself.
     */
    public Node search(String path) {
        if (this.mDocument == null || path == null) {
            return null;
        }
        Node node = this.mDocument.getDocumentElement();
        StringTokenizer tokenizer = new StringTokenizer(path, ".");
        while (tokenizer.hasMoreTokens()) {
            node = search(node, tokenizer.nextToken());
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /**
     * Returns the children of a new element that is never attached to the document. It holds deep
     * copies of the direct children named tagName, so editing them leaves the document unchanged.
     */
    public NodeList searchList(Node node, String tagName) {
        Element e;
        if (this.mDocument == null) {
            return null;
        }
        if (node == null) {
            return null;
        }
        try {
            // createElement rejects names that are not valid XML names, such as "#text". The
            // exception is caught below and the method returns null.
            e = this.mDocument.createElement(node.getNodeName());
            NodeList childs = node.getChildNodes();
            if (childs != null) {
                int childNodes = childs.getLength();
                for (int i = 0; i < childNodes; i++) {
                    Node child = childs.item(i);
                    if (child.getNodeName().equals(tagName)) {
                        try {
                            // a copy: moving the child would shrink the live list being walked
                            e.appendChild(child.cloneNode(true));
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e2) {
            return null;
        }
        return e.getChildNodes();
    }
}
