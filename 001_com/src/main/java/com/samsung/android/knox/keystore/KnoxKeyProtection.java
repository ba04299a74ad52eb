/*
 * Holds the protection parameter used when a key is stored: a platform KeyProtection plus accessor
 * and administrator ids, their AccessorIdentity forms and an object-protection flag. Instances
 * come only from the nested Builder, whose setters validate with isPrintable and merge ids into
 * hash sets. build() copies those sets into new lists for the private constructor. Identity
 * setters add both the identity and a derived user_package string, so the id lists cover ids given
 * either way.
 */
package com.samsung.android.knox.keystore;

import android.security.keystore.KeyProtection;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * KnoxKeyProtection specifies authorization (who can access what)
 * associated with the key. It describes
 * {@code String}s of accessor |ids|
 */
public final class KnoxKeyProtection implements KeyStore.ProtectionParameter {
    private final KeyProtection mKeyProtection;
    private final List<String> mAdministratorIds;
    /**
     * The order follows the builder's HashSet iteration, not the order in which ids were supplied.
     */
    private final List<String> mAccessorIds;
    private final List<AccessorIdentity> mAdministratorIdentities;
    private final List<AccessorIdentity> mAccessorIdentities;
    private final boolean mKnoxObjectProtectionRequired;

    /**
     * Only build() calls this, passing lists freshly copied from the builder's sets.
     */
    private KnoxKeyProtection(KeyProtection keyProtection, boolean knoxObjectProtectionRequired, List<String> myAccessorIds, List<String> myAdministratorIds, List<AccessorIdentity> myAccessorIdentities, List<AccessorIdentity> myAdministratorIdentities) {
        this.mKeyProtection = keyProtection;
        this.mKnoxObjectProtectionRequired = knoxObjectProtectionRequired;
        this.mAccessorIds = myAccessorIds;
        this.mAdministratorIds = myAdministratorIds;
        this.mAccessorIdentities = myAccessorIdentities;
        this.mAdministratorIdentities = myAdministratorIdentities;
    }

    /**
     * Read-only view; attempts to modify it throw UnsupportedOperationException.
     */
    public List<AccessorIdentity> getAccessorIdentities() {
        return Collections.unmodifiableList(this.mAccessorIdentities);
    }

    public List<String> getAccessorIds() {
        return Collections.unmodifiableList(this.mAccessorIds);
    }

    public List<AccessorIdentity> getAdministratorIdentities() {
        return Collections.unmodifiableList(this.mAdministratorIdentities);
    }

    public List<String> getAdministratorIds() {
        return Collections.unmodifiableList(this.mAdministratorIds);
    }

    public KeyProtection getKeyProtection() {
        return this.mKeyProtection;
    }

    public boolean isKnoxObjectProtectionRequired() {
        return this.mKnoxObjectProtectionRequired;
    }

    /**
     * Setters add to earlier input rather than replacing it, except setKeyProtection and
     * setKnoxObjectProtectionRequired, which overwrite; each returns this for chaining.
     */
    public final static class Builder {

        private final Set<String> mAdministratorIdsSet;
        private final Set<String> mAccessorIdsSet;
        private final Set<AccessorIdentity> mAccessorIdentitiesSet;
        private final Set<AccessorIdentity> mAdministratorIdentitiesSet;
        private KeyProtection mKeyProtection;
        /**
         * False unless setKnoxObjectProtectionRequired is called.
         */
        private boolean mKnoxObjectProtectionRequired = false;

        /**
         * Sets start empty and mKeyProtection stays null, so build() needs no setter to have been
         * called.
         */
        public Builder() {
            this.mAccessorIdsSet = new HashSet();
            this.mAdministratorIdsSet = new HashSet();
            this.mAccessorIdentitiesSet = new HashSet();
            this.mAdministratorIdentitiesSet = new HashSet();
        }

        /**
         * Splits on commas, trims each piece and drops blank ones; for example " x, y ,," becomes
         * [x, y].
         */
        private List<String> splitIds(String idStr) {
            String[] strList = idStr.split(",");
            List<String> returnList = new ArrayList();

            for (String id : strList) {
                if (id.trim().length() != 0) {
                    returnList.add(id.trim());
                }
            }

            return returnList;
        }

        /**
         * New ArrayLists keep the built object apart from later builder calls; the KeyProtection
         * is passed by reference and is null if never set.
         */
        public KnoxKeyProtection build() {
            List<String> myAccessorIdsList = new ArrayList(this.mAccessorIdsSet);
            List<String> myAdministratorIdsList = new ArrayList(this.mAdministratorIdsSet);
            List<AccessorIdentity> myAccessorIdentitiesList = new ArrayList(this.mAccessorIdentitiesSet);
            List<AccessorIdentity> myAdministratorIdentitiesList = new ArrayList(this.mAdministratorIdentitiesSet);
            return new KnoxKeyProtection(this.mKeyProtection, this.mKnoxObjectProtectionRequired, myAccessorIdsList, myAdministratorIdsList, myAccessorIdentitiesList, myAdministratorIdentitiesList);
        }

        /**
         * Each identity whose package name is non-empty must pass isPrintable. Then both the
         * identity and its user_package string (for example "0_com.example.app" for user 0) are
         * added. Entries added before a later one throws stay in the builder.
         */
        public Builder setAccessorIdentities(List<AccessorIdentity> accessorIds) {
            Iterator<AccessorIdentity> iterator = accessorIds.iterator();

            while (iterator.hasNext()) {
                AccessorIdentity accessorId = iterator.next();
                if (accessorId.getPackageName().length() != 0) {
                    if (!KnoxSecurityUtils.isPrintable(accessorId.getPackageName())) {
                        throw new IllegalArgumentException("accessor ids must be printable characters" + accessorId.getPackageName());
                    }

                    this.mAccessorIdsSet.add("" + accessorId.getUser() + "_" + accessorId.getPackageName());
                    this.mAccessorIdentitiesSet.add(accessorId);
                }
            }

            return this;
        }

        /**
         * Empty input is a no-op; otherwise the whole string is validated before being split into
         * ids.
         */
        public Builder setAccessorIds(String idStr) {
            if (idStr.length() == 0) {
                return this;
            } else if (KnoxSecurityUtils.isPrintable(idStr)) {
                this.mAccessorIdsSet.addAll(this.splitIds(idStr));
                return this;
            } else {
                throw new IllegalArgumentException("accessor ids must be printable characters" + idStr);
            }
        }

        /**
         * Each non-empty element is validated whole, then split, so one element such as "a,b"
         * contributes two ids.
         */
        public Builder setAccessorIds(List<String> id) {
            Iterator<String> iterator = id.iterator();

            while (iterator.hasNext()) {
                String toRemove = iterator.next();
                if (toRemove.length() != 0) {
                    if (!KnoxSecurityUtils.isPrintable(toRemove)) {
                        throw new IllegalArgumentException("accessor ids must be printable characters" + toRemove);
                    }

                    this.mAccessorIdsSet.addAll(this.splitIds(toRemove));
                }
            }

            return this;
        }

        /**
         * Varargs variant with the same per-element rules as the List overload; a single String
         * argument resolves to setAccessorIds(String) instead.
         */
        public Builder setAccessorIds(String... id) {
            String[] ids = id;
            int count = id.length;

            for (int i = 0; i < count; ++i) {
                String toRemove = ids[i];
                if (toRemove.length() != 0) {
                    if (!KnoxSecurityUtils.isPrintable(toRemove)) {
                        throw new IllegalArgumentException("accessor ids must be printable characters" + toRemove);
                    }

                    this.mAccessorIdsSet.addAll(this.splitIds(toRemove));
                }
            }

            return this;
        }

        /**
         * Administrator counterpart of setAccessorIdentities, filling the administrator id and
         * identity sets with the same skip and validation rules.
         */
        public Builder setAdministratorIdentities(List<AccessorIdentity> administratorIds) {
            Iterator<AccessorIdentity> iterator = administratorIds.iterator();

            while (iterator.hasNext()) {
                AccessorIdentity administratorId = iterator.next();
                if (administratorId.getPackageName().length() != 0) {
                    if (!KnoxSecurityUtils.isPrintable(administratorId.getPackageName())) {
                        throw new IllegalArgumentException("accessor ids must be printable characters" + administratorId.getPackageName());
                    }

                    this.mAdministratorIdsSet.add("" + administratorId.getUser() + "_" + administratorId.getPackageName());
                    this.mAdministratorIdentitiesSet.add(administratorId);
                }
            }

            return this;
        }

        /**
         * Same rules as setAccessorIds(String), applied to the administrator id set.
         */
        public Builder setAdministratorIds(String idStr) {
            if (idStr.length() == 0) {
                return this;
            } else if (KnoxSecurityUtils.isPrintable(idStr)) {
                this.mAdministratorIdsSet.addAll(this.splitIds(idStr));
                return this;
            } else {
                throw new IllegalArgumentException("accessor ids must be printable characters" + idStr);
            }
        }

        /**
         * Each non-empty element is validated, then split into the administrator id set; an
         * element that fails stops the loop, and the elements before it stay added.
         */
        public Builder setAdministratorIds(List<String> id) {
            Iterator<String> iterator = id.iterator();

            while (iterator.hasNext()) {
                String toRemove = iterator.next();
                if (toRemove.length() != 0) {
                    if (!KnoxSecurityUtils.isPrintable(toRemove)) {
                        throw new IllegalArgumentException("accessor id must be printable characters" + toRemove);
                    }

                    this.mAdministratorIdsSet.addAll(this.splitIds(toRemove));
                }
            }

            return this;
        }

        /**
         * Varargs form of the administrator setter, with the same per-element rules as the List
         * overload.
         */
        public Builder setAdministratorIds(String... id) {
            String[] ids = id;
            int count = id.length;

            for (int i = 0; i < count; ++i) {
                String toRemove = ids[i];
                if (toRemove.length() != 0) {
                    if (!KnoxSecurityUtils.isPrintable(toRemove)) {
                        throw new IllegalArgumentException("accessor ids must be printable characters" + toRemove);
                    }

                    this.mAdministratorIdsSet.addAll(this.splitIds(toRemove));
                }
            }

            return this;
        }

        /**
         * Stored without any check; a later call replaces the earlier value.
         */
        public KnoxKeyProtection.Builder setKeyProtection(KeyProtection protection) {
            this.mKeyProtection = protection;
            return this;
        }

        public KnoxKeyProtection.Builder setKnoxObjectProtectionRequired(boolean protectionRequired) {
            this.mKnoxObjectProtectionRequired = protectionRequired;
            return this;
        }
    }
}
