/*
 * Defines the shared string keys under which values travel in Android Bundles, small null-tolerant
 * readers for those bundles, and a fluent Builder that fills a fresh Bundle. A boolean result is
 * written by getResultBundle and read back by getResultBoolean through one private key, so both
 * sides need only these two methods. Builder.create() starts an empty Bundle, each put overload
 * stores under the given key and returns the same builder for chaining, and build() hands out that
 * bundle.
 */
package com.samsung.android.friends.common;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class BundleFrs {

    /**
     * Key names shared by the code that fills a Bundle and the code that reads it; both sides must
     * use the same constant or the reader sees a missing value.
     */
    public static final String DATA = "data";
    public static final String EXTRA_DATA = "extraData";
    public static final String KEEP_CONNECTION_STATE = "keepConnectionState";
    public static final String STATE_ID = "stateId";
    public static final String TIMESTAMP = "timeStamp";
    public static final String SYS_SVC_VERSION = "sysSvcVer";
    public static final String ACCESSORY_LIST = "accessoryList";
    public static final String ATTACHED = "attached";
    public static final String CLIENT_STATE_ACTION = "clientStateAction";
    public static final String CLIENT_STATE_BUNDLE = "clientStateBundle";

    /**
     * Numbered generic parameter keys let one call carry several values of the same type, e.g. two
     * strings under PARAM_STRING_0 and PARAM_STRING_1.
     */
    public static final String PARAM_STRING_0 = "paramStr0";
    public static final String PARAM_STRING_1 = "paramStr1";
    public static final String PARAM_INT_0 = "paramInt0";
    public static final String PARAM_INT_1 = "paramInt1";
    public static final String PARAM_BYTE_ARRAY_0 = "paramByteA0";
    public static final String PARAM_BYTE_ARRAY_1 = "paramByteA1";
    public static final String PARAM_BYTE_ARRAY_2 = "paramByteA2";

    public static final String PARAM_LIST_0 = "paramList0";
    public static final String PARAM_BOOLEAN_0 = "paramBool0";
    public static final String PARAM_LIST_1 = "paramList1";
    public static final String PARAM_BOOLEAN_1 = "paramBool1";

    public static final String PARAM_STRING_ARRAY_0 = "paramStrA0";
    public static final String PARAM_STRING_ARRAY_1 = "paramStrA1";
    public static final String PARAM_STRING_ARRAY_2 = "paramStrA2";
    public static final String PARAM_STRING_ARRAY_3 = "paramStrA3";

    /**
     * Private, so the result flag is only written by getResultBundle and only read by
     * getResultBoolean.
     */
    private static final String RESULT_BOOLEAN = "resultBoolean";

    public static final String SECURITY_DATA_TYPE = "dataType";
    public static final String SECURITY_ENCRYPT_DATA = "encryptData";
    public static final String SECURITY_ENCRYPT_RESULT = "encryptResult";
    public static final String SECURITY_DECRYPT_DATA =  "decryptData";
    public static final String SECURITY_DECRYPT_RESULT = "decryptResult";
    public static final String SECURITY_ENCRYPT_MULTIPLE_DATA = "encryptMultipleData";
    public static final String SECURITY_ENCRYPT_MULTIPLE_RESULT = "encryptMultipleResult";
    public static final String SECURITY_DECRYPT_MULTIPLE_DATA =  "decryptMultipleData";
    public static final String SECURITY_DECRYPT_MULTIPLE_RESULT = "decryptMultipleResult";


    /**
     * Returns null both when the bundle is null and when the key is absent, so callers cannot tell
     * the two cases apart.
     */
    public static byte[] byteArray(Bundle bundle, String key) {
        return null != bundle? bundle.getByteArray(key) : null;
    }

    /**
     * A null bundle or a missing key yields false, e.g. getResultBoolean(new Bundle()) returns
     * false.
     */
    public static boolean getResultBoolean(Bundle value) {
        return null != value ? value.getBoolean(RESULT_BOOLEAN, false) : false;
    }

    /**
     * Allocates a new Bundle holding only the result flag, so getResultBoolean on it returns the
     * value passed here.
     */
    public static Bundle getResultBundle(boolean value) {
        Bundle retData = new Bundle();
        retData.putBoolean(RESULT_BOOLEAN, value);
        return  retData;
    }

    public static class Builder {
        private Bundle bundle = null;

        /**
         * Private, so instances come only from create(), each with its own empty Bundle.
         */
        private Builder() {
            bundle = new Bundle();
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * Returns the builder's own Bundle rather than a copy, so a later put on the same builder
         * changes the bundle already handed out.
         */
        public Bundle build() {
            return bundle;
        }

        /**
         * Each put overload writes straight into the bundle and returns this; putting an existing
         * key again replaces the earlier value whatever its type.
         */
        public Builder put(String key, byte value) {
            bundle.putByte(key, value);
            return this;
        }

        public Builder put(String key, byte[] value) {
            bundle.putByteArray(key, value);
            return this;
        }

        public Builder put(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        public Builder put(String key, int[] value) {
            bundle.putIntArray(key, value);
            return this;
        }

        public Builder put(String key, long value) {
            bundle.putLong(key, value);
            return this;
        }

        public Builder put(String key, long[] value) {
            bundle.putLongArray(key, value);
            return this;
        }

        public Builder put(String key, Bundle value) {
            bundle.putBundle(key, value);
            return this;
        }
        public Builder put(String key, IBinder value) {
            bundle.putBinder(key, value);
            return this;
        }

        public Builder put(String key, String value) {
            bundle.putString(key, value);
            return this;
        }
        public Builder put(String key, ArrayList<? extends Parcelable> value) {
            bundle.putParcelableArrayList(key, value);
            return this;
        }
        /**
         * The list is cast to ArrayList, so passing any other List implementation throws
         * ClassCastException; null passes the cast.
         */
        public Builder put(String key, List<String> value) {
            bundle.putStringArrayList(key, (ArrayList<String>)value);
            return this;
        }

        public Builder put(String key, String[] value) {
            bundle.putStringArray(key, value);
            return this;
        }

        public Builder put(String key, boolean value) {
            bundle.putBoolean(key, value);
            return this;
        }

        public Builder put(String key, boolean[] value) {
            bundle.putBooleanArray(key, value);
            return this;
        }
    }
}
