/*
 * Stand-in for the OEM members of com.android.server.pm.SELinuxMMAC (the SEAMS part of the SELinux
 * mac_permissions policy; Android 15's class has none of them). It reads the two SEAMS policy files
 * below the program root, /data/security/mycontainer/mac_permissions.xml and
 * /data/security/whitelist/mac_permissions.xml:
 * {@code <policy><signer signature=hex><allow-all/><seinfo value= space= allowSpace=/>
 * <service name=pkg seinfo= space= allowSpace= [agent="true"] [containerAllowSpace=] [sdcarduserid=]
 * [sdcarduseridBL=] [apmWL=]/>...</signer>...</policy>}
 * and answers from them and from the container registry of PackageManagerSEAMS. An app with no
 * entry has seinfo "default", space 1023 and allowSpace "0,701-1023".
 */
package com.samsung.android.server.pm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class SELinuxMMAC {
    /** The identity of a calling agent: its package and first signing certificate. */
    public static class MDMID {
        public String packageName;
        public String certs;
    }

    /** One service entry of a policy file, with its signer's values. */
    static final class Entry {
        boolean whitelist;
        String signature;
        String signerSeinfo;
        String signerSpace;
        String signerAllowSpace;
        Element service;

        String attr(String name) {
            return service.getAttribute(name);
        }

        boolean agent() {
            return service.hasAttribute("agent") || "generic_mdm".equals(attr("seinfo"));
        }
    }

    private SELinuxMMAC() {
    }

    static File myContainerFile() {
        return new File(System.getProperty("program.root", "") + "/data/security/mycontainer/mac_permissions.xml");
    }

    static File whitelistFile() {
        return new File(System.getProperty("program.root", "") + "/data/security/whitelist/mac_permissions.xml");
    }

    /** Every service entry of both files; throws when a file that exists cannot be parsed. */
    static List<Entry> entries() throws Exception {
        List<Entry> entries = new ArrayList<>();
        for (File f : new File[] {myContainerFile(), whitelistFile()}) {
            if (!f.exists()) {
                continue;
            }
            Element policy = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
            for (Node s = policy.getFirstChild(); s != null; s = s.getNextSibling()) {
                if (!(s instanceof Element) || !((Element) s).getTagName().equals("signer")) {
                    continue;
                }
                Element signer = (Element) s;
                Element seinfo = null;
                for (Node c = signer.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element && ((Element) c).getTagName().equals("seinfo")) {
                        seinfo = (Element) c;
                    }
                }
                for (Node c = signer.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element && ((Element) c).getTagName().equals("service")) {
                        Entry e = new Entry();
                        e.whitelist = f.equals(whitelistFile());
                        e.signature = signer.getAttribute("signature");
                        e.signerSeinfo = seinfo == null ? null : seinfo.getAttribute("value");
                        e.signerSpace = seinfo == null ? null : seinfo.getAttribute("space");
                        e.signerAllowSpace = seinfo == null ? null : seinfo.getAttribute("allowSpace");
                        e.service = (Element) c;
                        entries.add(e);
                    }
                }
            }
        }
        return entries;
    }

    static List<Entry> entriesOrEmpty() {
        try {
            return entries();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    static boolean lists(String users, int user) {
        if (users == null) {
            return false;
        }
        for (String u : users.split(",")) {
            if (u.equals(String.valueOf(user))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMyContainerID(int containerID) {
        return containerID >= PackageManagerSEAMS.MYCONTAINER_FIRST && containerID <= PackageManagerSEAMS.MYCONTAINER_LAST;
    }

    public static boolean isContainerCreatedbyCaller(String packageName, String certs, int containerID) {
        return PackageManagerSEAMS.getInstance().isOwner(packageName, certs, containerID);
    }

    public static boolean hasSEContainers() {
        return !PackageManagerSEAMS.getInstance().getSEContainerIDsForSystem().isEmpty();
    }

    public static boolean hasDDCContainers() {
        return PackageManagerSEAMS.getInstance().getSEContainerIDsForSystem().contains(PackageManagerSEAMS.DDC_CONTAINER);
    }

    /** Generic containers are those outside the MyContainer range and the DDC container. */
    public static boolean hasGenericContainers() {
        for (int id : PackageManagerSEAMS.getInstance().getSEContainerIDsForSystem()) {
            if (!isMyContainerID(id) && id != PackageManagerSEAMS.DDC_CONTAINER) {
                return true;
            }
        }
        return false;
    }

    /**
     * The policy's view of an app signed with certs[0]: a container entry gives its seinfo, space and
     * allowSpace, a trusted (space 1023) entry its containerAllowSpace, a whitelist entry its seinfo
     * and apmWL.
     */
    public static SeamsApplicationInfo getApplicationInfo(String packageName, String[] certs) {
        SeamsApplicationInfo ai = new SeamsApplicationInfo();
        ai.packageName = packageName;
        ai.seInfo = "default";
        ai.space = PackageManagerSEAMS.DDC_CONTAINER;
        ai.allowSpace = "0,701-1023";
        String cert = certs == null || certs.length == 0 ? null : certs[0];
        for (Entry e : entriesOrEmpty()) {
            if (!e.attr("name").equals(packageName) || e.agent() || (cert != null && !cert.equals(e.signature))) {
                continue;
            }
            if (e.whitelist) {
                if (ai.space == PackageManagerSEAMS.DDC_CONTAINER) {
                    ai.seInfo = e.attr("seinfo");
                }
                if (!e.attr("apmWL").isEmpty()) {
                    ai.apmWL = e.attr("apmWL");
                }
            } else if (e.attr("space").equals(String.valueOf(PackageManagerSEAMS.DDC_CONTAINER))) {
                ai.allowContainerSpace = e.service.hasAttribute("containerAllowSpace") ? e.attr("containerAllowSpace") : null;
            } else {
                ai.seInfo = e.attr("seinfo");
                ai.space = Integer.parseInt(e.attr("space"));
                ai.allowSpace = e.attr("allowSpace");
            }
        }
        return ai;
    }

    /**
     * The signer-level policy (seinfo, space, allowSpace) of the signer with this signature,
     * preferring one that holds an entry for the package; null when no signer has the signature.
     */
    public static SeamsApplicationInfo findMacPermEntry(String signature, String packageName) {
        Entry found = null;
        for (Entry e : entriesOrEmpty()) {
            if (e.signature.equals(signature) && e.signerSeinfo != null
                    && (found == null || e.attr("name").equals(packageName))) {
                found = e;
            }
        }
        if (found == null) {
            return null;
        }
        SeamsApplicationInfo ai = new SeamsApplicationInfo();
        ai.packageName = packageName;
        ai.seInfo = found.signerSeinfo;
        ai.space = found.signerSpace.isEmpty() ? 0 : Integer.parseInt(found.signerSpace);
        ai.allowSpace = found.signerAllowSpace;
        return ai;
    }

    /** The whitelisted packages of a user: flag 0 the SD card list (sdcarduserid), 1 the APM list (apmWL). */
    public static HashSet<String> getWhitelist(int userId, int flag) {
        HashSet<String> packages = new HashSet<>();
        for (Entry e : entriesOrEmpty()) {
            if (e.whitelist && lists(e.attr(flag == 0 ? "sdcarduserid" : "apmWL"), userId)) {
                packages.add(e.attr("name"));
            }
        }
        return packages;
    }

    /** The seinfo the policy gives the package (a container entry before a whitelist entry), or null. */
    public static String getSeinfo(String packageName) {
        String seinfo = null;
        for (Entry e : entriesOrEmpty()) {
            if (e.attr("name").equals(packageName) && !e.agent() && (seinfo == null || !e.whitelist)) {
                seinfo = e.attr("seinfo");
            }
        }
        return seinfo;
    }
}
