/*
 * Holds an immutable set of key-generation options. It pairs a platform KeyGenParameterSpec with
 * accessor and administrator lists, certificate fields (key usage, extended key usage and subject
 * alternative name), an attestation root alias and two flags. Instances come only from the nested
 * Builder, whose setters validate and accumulate values; the id setters merge into hash sets, so
 * repeats collapse. build() copies those sets into fresh lists for the private constructor.
 * Identity setters feed two sets at once: the identity set and a "user_package" string in the
 * matching id set.
 */
package com.samsung.android.knox.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * KnoxKeyGenParameterSpec is same as
 * {@link KeyGenParameterSpec}, with an additional optional
 * list of accessor ids. When this list is defined, the
 * accessor ids specifies the set of apps that can access this key.
 */
public final class KnoxKeyGenParameterSpec implements AlgorithmParameterSpec {

    private final KeyGenParameterSpec mKeyGenParameterSpec;
    /**
     * Mixes plain ids from setAccessorIds with "user_package" strings derived by
     * setAccessorIdentities; the order follows HashSet iteration in the builder, so callers must
     * not rely on it.
     */
    private final List<String> mAccessorIds;
    private final List<String> mAdministratorIds;
    private final List<AccessorIdentity> mAccessorIdentities;
    private final List<AccessorIdentity> mAdministratorIdentities;
    /**
     * The constructor assigns the arrays without copying, so this references the same array the
     * caller passed to Builder.setKeyUsage.
     */
    private final boolean[] mKeyUsage;
    private final String[] mExtendedKeyUsage;
    private final String mAttestationRoot;
    private final boolean mKnoxCsrResponseRequired;
    private final boolean mKnoxObjectProtectionRequired;
    private final byte[] mSubjectAlternativeName;

    /**
     * Only build() calls this, and it passes lists newly copied out of the builder's sets, so
     * later builder calls do not change them.
     */
    private KnoxKeyGenParameterSpec(boolean knoxObjectProtectionRequired, List<String> myAccessorIds, List<String> myAdministratorIds, List<AccessorIdentity> myAccessorIdentities, List<AccessorIdentity> myAdministratorIdentities, boolean[] myKeyUsage, String[] myExtendedKeyUsage, String myAttestationRoot, boolean myKnoxCsrResponseRequired, byte[] mySubjectAlternativeName, KeyGenParameterSpec keyGenParameterSpec) {
        mKeyGenParameterSpec = keyGenParameterSpec;
        mAccessorIds = myAccessorIds;
        mAdministratorIds = myAdministratorIds;
        mAccessorIdentities = myAccessorIdentities;
        mAdministratorIdentities = myAdministratorIdentities;
        mKeyUsage = myKeyUsage;
        mExtendedKeyUsage = myExtendedKeyUsage;
        mAttestationRoot = myAttestationRoot;
        mKnoxCsrResponseRequired = myKnoxCsrResponseRequired;
        mKnoxObjectProtectionRequired = knoxObjectProtectionRequired;
        mSubjectAlternativeName = mySubjectAlternativeName;
    }

    /**
     * Returns a read-only view over the stored list; changing it throws
     * UnsupportedOperationException.
     */
    public List<AccessorIdentity> getAccessorIdentities() {
        return Collections.unmodifiableList(mAccessorIdentities);
    }

    public List<String> getAccessorIds() {
        return Collections.unmodifiableList(mAccessorIds);
    }

    public List<AccessorIdentity> getAdministratorIdentities() {
        return Collections.unmodifiableList(mAdministratorIdentities);
    }

    public List<String> getAdministratorIds() {
        return Collections.unmodifiableList(mAdministratorIds);
    }

    public String getAttestationRoot() {
        return mAttestationRoot;
    }

    public String[] getExtendedKeyUsage() {
        return KnoxSecurityUtils.cloneIfNotNull(mExtendedKeyUsage);
    }

    public KeyGenParameterSpec getKeyGenParameterSpec() {
        return mKeyGenParameterSpec;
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

    /**
     * Accumulates options over any number of setter calls before build(). Every setter returns
     * this so calls chain, and no id setter clears input added by an earlier call.
     */
    public final static class Builder {

        /**
         * Sets give de-duplication: adding "10_com.example.app" twice, through the same or
         * different setters, stores it once.
         */
        private final Set<String> mAccessorIdsSet;
        private final Set<String> mAdministratorIdsSet;
        private final Set<AccessorIdentity> mAccessorIdentitiesSet;
        private final Set<AccessorIdentity> mAdministratorIdentitiesSet;
        private KeyGenParameterSpec mKeyGenParameterSpec;
        private boolean[] mKeyUsage;
        private String[] mExtendedKeyUsage;
        private String mAttestationRoot;
        private boolean mKnoxCsrResponseRequired;
        private boolean mKnoxObjectProtectionRequired;
        private byte[] mSubjectAlternativeName;

        /**
         * Starts with empty id sets, null certificate fields and both flags false, so build() with
         * no setters yields empty lists, null arrays and a null KeyGenParameterSpec.
         */
        public Builder() {
            mKnoxObjectProtectionRequired = false;
            mAccessorIdsSet = new HashSet<String>();
            mAdministratorIdsSet = new HashSet<String>();
            mAccessorIdentitiesSet = new HashSet<AccessorIdentity>();
            mAdministratorIdentitiesSet = new HashSet<AccessorIdentity>();
            mKeyUsage = null;
            mExtendedKeyUsage = null;
            mAttestationRoot = null;
            mKnoxCsrResponseRequired = false;
            mSubjectAlternativeName = null;
        }

        /**
         * Splits on commas, trims each piece and drops blank ones; for example "a, b,,c " yields
         * [a, b, c]. String.split also discards trailing empty strings, so a trailing comma adds
         * nothing.
         */
        private List<String> splitIds(String commasperated) {
            String[] split = commasperated.split(",");
            List<String> returnList = new ArrayList<String>();

            for(String id : split) {
                if(id.trim().length() != 0) {
                    returnList.add(id.trim());
                }
            }

            return returnList;
        }

        /**
         * Each set is copied into a new ArrayList so the built spec shares no collection with this
         * builder; arrays and the platform spec are passed by reference.
         */
        public KnoxKeyGenParameterSpec build() {
            return new KnoxKeyGenParameterSpec(this.mKnoxObjectProtectionRequired, new ArrayList(this.mAccessorIdsSet), new ArrayList(this.mAdministratorIdsSet), new ArrayList(this.mAccessorIdentitiesSet), new ArrayList(this.mAdministratorIdentitiesSet), this.mKeyUsage, this.mExtendedKeyUsage, this.mAttestationRoot, this.mKnoxCsrResponseRequired, this.mSubjectAlternativeName, this.mKeyGenParameterSpec);
        }

        /**
         * Each identity whose package name is non-empty must pass isPrintable on that name. It is
         * then recorded twice: as the identity itself and as user, underscore, package. For
         * example, user 10 with com.example.app gives "10_com.example.app". Entries are added as
         * the loop goes, so an exception on a later entry leaves the earlier ones in the builder.
         */
        public Builder setAccessorIdentities(List<AccessorIdentity> accessorIds) {
            Iterator<AccessorIdentity> iterator = accessorIds.iterator();

            while(iterator.hasNext()) {
                AccessorIdentity accessorId = iterator.next();
                // An empty package name makes the entry be skipped silently rather than rejected.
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
         * An empty string is a no-op. Otherwise the whole string must pass isPrintable before
         * splitIds breaks it into separate ids.
         */
        public Builder setAccessorIds(String commaSperated) {
            if (commaSperated.length() == 0) {
                return this;
            } else if (KnoxSecurityUtils.isPrintable(commaSperated)) {
                this.mAccessorIdsSet.addAll(this.splitIds(commaSperated));
                return this;
            } else {
                throw new IllegalArgumentException("accessor ids must be printable characters" + commaSperated);
            }
        }

        /**
         * Each element may hold several comma-separated ids and is validated whole, then split.
         * The method exits only by returning when the iterator runs out, or by throwing on a
         * non-printable element.
         */
        public Builder setAccessorIds(List<String> accessorId) {
            Iterator<String> iterator = accessorId.iterator();

            while(true) {
                String id;
                // This do-while skips empty elements before any validation.
                do {
                    if (!iterator.hasNext()) {
                        return this;
                    }

                    id = iterator.next();
                } while(id.length() == 0);

                if (!KnoxSecurityUtils.isPrintable(id)) {
                    throw new IllegalArgumentException("accessor ids must be printable characters" + id);
                }

                this.mAccessorIdsSet.addAll(this.splitIds(id));
            }
        }

        /**
         * Varargs form with the same per-element rules as the List overload; a call with one
         * String argument binds to setAccessorIds(String) instead, per Java overload resolution.
         */
        public Builder setAccessorIds(String... accessorIds) {
            String[] ids = accessorIds;
            int count = accessorIds.length;

            for(int i = 0; i < count; ++i) {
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
         * Administrator counterpart of setAccessorIdentities: same skip, validation and
         * "user_package" derivation, filling mAdministratorIdsSet and mAdministratorIdentitiesSet.
         */
        public Builder setAdministratorIdentities(List<AccessorIdentity> administratorIds) {
            Iterator<AccessorIdentity> iterator = administratorIds.iterator();

            while(iterator.hasNext()) {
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
        public Builder setAdministratorIds(String commaSperated) {
            if (commaSperated.length() == 0) {
                return this;
            } else if (KnoxSecurityUtils.isPrintable(commaSperated)) {
                this.mAdministratorIdsSet.addAll(this.splitIds(commaSperated));
                return this;
            } else {
                throw new IllegalArgumentException("accessor ids must be printable characters" + commaSperated);
            }
        }

        /**
         * Same loop as the List form of setAccessorIds, feeding the administrator id set.
         */
        public Builder setAdministratorIds(List<String> administratorId) {
            Iterator<String> iterator = administratorId.iterator();

            while(true) {
                String id;
                do {
                    if (!iterator.hasNext()) {
                        return this;
                    }

                    id = iterator.next();
                } while(id.length() == 0);

                if (!KnoxSecurityUtils.isPrintable(id)) {
                    throw new IllegalArgumentException("accessor ids must be printable characters" + id);
                }

                this.mAdministratorIdsSet.addAll(this.splitIds(id));
            }
        }

        /**
         * Varargs administrator form; empty elements are skipped and each other element is
         * validated, then split.
         */
        public Builder setAdministratorIds(String... administratorIds) {
            String[] ids = administratorIds;
            int count = administratorIds.length;

            for(int i = 0; i < count; ++i) {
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
         * Stored as given, with no validation, and passed unchanged to the built spec.
         */
        public Builder setAttestationRoot(String alias) {
            mAttestationRoot = alias;
            return this;
        }

        /**
         * Only the array reference is kept, so changes the caller makes to it before build() show
         * up in the built spec.
         */
        public Builder setExtendedKeyUsage(String[] extendedKeyUsage) {
            mExtendedKeyUsage = extendedKeyUsage;
            return this;
        }

        public Builder setKeyGenParameterSpec(KeyGenParameterSpec parameterSpec) {
            // The alias comes from the platform spec and is checked before the spec is accepted.
            final String alias = parameterSpec.getKeystoreAlias();
            if (alias.contains(new String(new char[]{}))) {
                throw new IllegalArgumentException("malformed alias");
            }
            if (alias.contains(new String(new char[]{}))) {
                throw new IllegalArgumentException("malformed alias");
            }

            // Reached only when neither alias check throws; after an exception the builder keeps
            // whatever spec it held before.
            mKeyGenParameterSpec = parameterSpec;
            return this;
        }

        public Builder setKeyUsage(boolean[] keyUsage) {
            mKeyUsage = keyUsage;
            return this;
        }

        public Builder setKnoxCsrResponseRequired(boolean knoxCsrResponseRequired) {
            mKnoxCsrResponseRequired = knoxCsrResponseRequired;
            return this;
        }

        /**
         * Stays false from the constructor if this is never called.
         */
        public Builder setKnoxObjectProtectionRequired(boolean knoxObjectProtectionRequired) {
            mKnoxObjectProtectionRequired = knoxObjectProtectionRequired;
            return this;
        }

        public Builder setSubjectAlternativeName(byte[] subjectAlternativeName) {
            mSubjectAlternativeName = subjectAlternativeName;
            return this;
        }
    }
}
