/*
 * Carries read-only details about a stored key: the platform KeyInfo, its creator, accessor and
 * administrator ids, certificate fields and two flags. The constructor validates each incoming id
 * string with isPrintable and splits it on commas into LinkedLists. The identity getters later
 * parse each stored id of the form user, underscore, package back into AccessorIdentity objects.
 */
package com.samsung.android.knox.keystore;

import android.security.keystore.KeyInfo;

import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * KnoxKeyInfo provides information about Knox keystore KeyInfo
 * Allows introspection of the key.
 */
public class KnoxKeyInfo implements KeySpec {
    private final KeyInfo mKeyInfo;
    /**
     * Filled only by the constructor; a null input list leaves it empty rather than null.
     */
    private final List<String> mAccessorIds;
    private final List<String> mAdministratorIds;
    private final boolean mKnoxObjectProtectionRequired;
    private final boolean[] mKeyUsage;
    private final String[] mExtendedKeyUsage;
    private final String mAttestationRoot;
    private final boolean mKnoxCsrResponseRequired;
    private final byte[] mSubjectAlternativeName;
    private final String mCreator;
    private final int USER_ID_POS = 0;


    public KnoxKeyInfo(KeyInfo keyInfo, boolean isKnoxObjectProtectionRequired, List<String> myAccessorIds, String creator, List<String> myAdministratorIds, boolean[] mykeyUsage, String[] myExtendedKeyUsage, String myAttestationRoot, boolean myKnoxCsrResponseRequired, byte[] mySubjectAlternativeName) {
        this.mAccessorIds = new LinkedList();
        this.mAdministratorIds = new LinkedList();
        this.mKeyInfo = keyInfo;
        this.mKnoxObjectProtectionRequired = isKnoxObjectProtectionRequired;
        this.mCreator = creator;
        Iterator accessorIdsCommaIter;
        String accessorId;
        String[] commaSperatedList;
        // Unlike the builders' splitIds, pieces here are neither trimmed nor filtered, so
        // "10_a,,10_b" yields three entries, the middle one empty.
        if (myAccessorIds != null) {
            accessorIdsCommaIter = myAccessorIds.iterator();

            while(accessorIdsCommaIter.hasNext()) {
                accessorId = (String)accessorIdsCommaIter.next();
                // Each entry is checked whole, before splitting; a non-printable one aborts
                // construction with IllegalArgumentException.
                if (!KnoxSecurityUtils.isPrintable(accessorId)) {
                    throw new IllegalArgumentException("accessor ids must be printable characters" + accessorId);
                }

                commaSperatedList = accessorId.split(",");
                this.mAccessorIds.addAll(Arrays.asList(commaSperatedList));
            }
        }

        // Administrator ids get the same validate-then-split treatment, with their own error
        // message.
        if (myAdministratorIds != null) {
            accessorIdsCommaIter = myAdministratorIds.iterator();

            while(accessorIdsCommaIter.hasNext()) {
                accessorId = (String)accessorIdsCommaIter.next();
                if (!KnoxSecurityUtils.isPrintable(accessorId)) {
                    throw new IllegalArgumentException("administrator ids must be printable characters" + accessorId);
                }

                commaSperatedList = accessorId.split(",");
                this.mAdministratorIds.addAll(Arrays.asList(commaSperatedList));
            }
        }

        this.mKeyUsage = mykeyUsage;
        this.mExtendedKeyUsage = myExtendedKeyUsage;
        this.mAttestationRoot = myAttestationRoot;
        this.mKnoxCsrResponseRequired = myKnoxCsrResponseRequired;
        this.mSubjectAlternativeName = mySubjectAlternativeName;
    }

    /**
     * Builds a new list on every call, splitting each id at its first underscore:
     * "10_com.example_app" gives user string "10" and package "com.example_app". An id with no
     * underscore gets user "0" and is kept whole as the package.
     */
    public List<AccessorIdentity> getAccessorIdentities() {
        List<AccessorIdentity> result = new ArrayList();
        Iterator iterator = this.mAccessorIds.iterator();

        while(iterator.hasNext()) {
            String accessorId = (String)iterator.next();
            int index = accessorId.indexOf("_");
            String idStr;
            String packageStr;
            if (index == -1) {
                idStr = "0";
                packageStr = accessorId;
            } else {
                idStr = accessorId.substring(0, index);
                // Adding the separator's length starts the package just past the underscore.
                packageStr = accessorId.substring(index + "_".length());
            }

            result.add(new AccessorIdentity(packageStr, null, idStr));
        }

        return result;
    }

    /**
     * Read-only view of the stored LinkedList, in the order the constructor added the pieces.
     */
    public List<String> getAccessorIds() {
        return Collections.unmodifiableList(this.mAccessorIds);
    }

    /**
     * Same parsing as getAccessorIdentities, applied to the administrator ids.
     */
    public List<AccessorIdentity> getAdministratorIdentities() {
        List<AccessorIdentity> result = new ArrayList();
        Iterator iterator = this.mAdministratorIds.iterator();

        while(iterator.hasNext()) {
            String accessorId = (String)iterator.next();
            int index = accessorId.indexOf("_");
            String idStr;
            String packageStr;
            if (index == -1) {
                idStr = "0";
                packageStr = accessorId;
            } else {
                idStr = accessorId.substring(0, index);
                packageStr = accessorId.substring(index + "_".length());
            }

            result.add(new AccessorIdentity(packageStr, null, idStr));
        }

        return result;
    }

    public List<String> getAdministratorIds() {
        return Collections.unmodifiableList(this.mAdministratorIds);
    }

    public String getAttestationRoot() {
        return mAttestationRoot;
    }

    public String getCreator() {
        return mCreator;
    }

    public String[] getExtendedKeyUsage() {
        return KnoxSecurityUtils.cloneIfNotNull(mExtendedKeyUsage);
    }

    public KeyInfo getKeyInfo() {
        return mKeyInfo;
    }

    public boolean[] getKeyUsage() {
        return KnoxSecurityUtils.cloneIfNotNull(mKeyUsage);
    }

    public byte[] getSubjectAlternativeName() {
        return KnoxSecurityUtils.cloneIfNotNull(mSubjectAlternativeName);
    }

    public boolean isKnoxCsrResponseRequired() {
        return mKnoxCsrResponseRequired;
    }

    public boolean isKnoxObjectProtectionRequired() {
        return mKnoxObjectProtectionRequired;
    }
}
