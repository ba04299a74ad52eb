/*
 * Collects the fixed values that the Knox VPN code shares: short keys, intent actions and extras,
 * JSON tags, package names, numeric codes for modes, rule operations and ID ranges, and the
 * profile state codes in a nested class. It holds no logic, so its only job is to keep these
 * values identical wherever they are compared, stored or sent. Many codes come in groups whose
 * members are told apart only by number, so a new value must not reuse one already taken within
 * its group.
 */
package com.android.server.enterprise.vpn.knoxvpn;

public class KnoxVpnConstants {
    public static final int SCHEMA_VERSION = 1;

    // Actions are chained
    public static final String ACTION_CHAIN = "_act";

    // Port not configured
    public static final int DEFAULT_PORT = -1;

    // Every VPN has the same feature name.
    public static final String FEATURE = "KNOX_VPN";

    public static final String EVENT = "API:";

    // Pac support
    public static final int START_PAC_SUPPORT = 0;
    public static final int STOP_PAC_SUPPORT = 1;
    // Set proxy script
    public static final int SET_PROXY_SCRIPT = 2;
    public static final int MAKE_PROXY_REQUEST = 3;
    public static final String CONN_TYPE = "connTp";
    public static final String VENDOR_PKG_NAME = "vndrPkgN";
    public static final String VPN_MODE = "vpnMd";

    public static final String VPN_CONNECTED_TIME = "vpnCt";
    // Package list
    public static final String PKG_LIST = "pkgLst";
    public static final String VPN_ESTABLISHMENT_TIME = "vpnEt";
    public static final String PROTO_TYPE = "prtTp"; // Protocol
    // Profile ID
    public static final String PROFILE_ID = "prfid";
    public static final String ENABLE = "enb";
    /**
     * KEEP_ON_CONNECTION_TYPE and ON_DEMAND_CONNECTION_TYPE below repeat these two strings
     * exactly, so changing one spelling without its twin makes the pair stop matching.
     */
    public static final String KEEP_ON = "keepon";
    public static final String ON_DEMAND = "ondemand";
    /**
     * Unlike the string keys just above, the two modes are also coded here as the integers 0 and
     * 1.
     */
    public static final int KEEP_ON_ENABLED = 0;
    public static final int ON_DEMAND_ENABLED = 1;
    public static final String CONDITION = "cndt";
    public static final String FREQUENCY = "fq";
    public static final String PROXY_AUTH = "prxAuth";
    public static final int PROXY_AUTH_DISABLED = 0;
    public static final int PROXY_AUTH_ENABLED = 1;
    public static final String KEEP_ON_CONNECTION_TYPE = "keepon";
    public static final String ON_DEMAND_CONNECTION_TYPE = "ondemand";
    public static final String ROUTE_TYPE = "rtTp";
    public static final String CHAINING = "chn";
    public static final String ADMIN_UID = "admUid";
    // Vendor Details
    public static final String VENDOR_CID = "vndrCid";
    public static final String CID = "cid";
    public static final String VENDOR_BIND_ACTION = ".BIND_SERVICE";
    public static final String ULTRA_POWER_SAVING_MODE_PERMISSION = "com.sec.android.emergencymode.permission.LAUNCH_EMERGENCYMODE_SERVICE";
    // Support for FIPS mode
    public static final int NON_FIPS_MODE = 0;
    public static final int FIPS_MODE = 1;
    /**
     * Sits one above STRONGSWAN_MARK, whose value "100" is the string form of
     * MIN_KNOX_NETWORK_NET_ID.
     */
    public static final int KNOX_VPN_BASE_MARK = 101;
    public static final String KNOX_TUNNEL_ID = "tun";
    /**
     * The string form of MAX_KNOX_NETWORK_NET_ID, the top of the Knox net ID range.
     */
    public static final String KNOX_BLOCKING_ID = "500";
    public static final String STRONGSWAN_MARK = "100";
    public static final String DOWNLOAD_PACKAGE_NAME = "com.android.providers.downloads";
    public static final String CALLER_MEDIA = "1013";
    /**
     * The same number as the second entry of BLACK_LISTED_UID, held here as a String rather than
     * an Integer.
     */
    public static final String CALLER_FRAMEWORK = "1000";
    // VPN DEFAULT STATES
    public static final int DEFAULT_IPV6 = 0;
    public static final String UID_LIST_CHAIN = "_uidlist";
    public static final int PROFILE_ACTIVATED = 1;
    public static final int PROFILE_DEACTIVATED = 0;
    /**
     * Kept at -2 so it stays distinct from the -1 sentinels PACKAGE_UID and PACKAGE_CID.
     */
    public static final int UID_ADD_ALL_CONTAINER_PACKAGES = -2;

    public static final String PACKAGE_DELIMETER = "_";
    // Profile level Chaining is applied
    public static final int CHAINING_ENABLED = 1;
    public static final int CHAINING_DISABLED = 0;
    /**
     * CHAINING_DEFAULT_VALUE below is also -1, so an unset chaining value compares equal to this
     * one.
     */
    public static final int CHAINING_NOT_APPLICABLE = -1;
    public static final int KNOX_PROXY_CONFIG = 1;

    // VPN Constants
    public static final int PER_APP_VPN = 1;
    public static final int SYSTEM_VPN = 0;

    public static final int CHAINING_DEFAULT_VALUE = -1;
    // Default Container status
    public static final int DEFAULT_CONTAINER_VPN_STATE = -1;

    // Default values for Proxy arguments
    public static final String DEFAULT_PROXY_SERVER = null;
    public static final String DEFAULT_PROXY_CREDENTIALS = null;
    public static final String DEFAULT_PAC_URL = null;
    public static final int DEFAULT_PROXY_PORT = -1;

    // Return after success
    public static final int VPN_RETURN_INT_SUCCESS = 0;
    /**
     * Unlike most fields here, this one and KNOX_VPN and VPN_RETURN_BOOL_ERROR are not final, so
     * their values can be reassigned at runtime.
     */
    public static String BLOCK_APP_TRAFFIC = "block_traffic";
    // VPN USER IDS
    public static final int ROOT_ID = 0;
    /**
     * Matches Android's per-user UID span: dividing a UID by it gives the user ID, so 1010123 /
     * 100000 = 10, and the remainder 10123 is the per-user app ID.
     */
    public static final int USERID_RANGE = 100000;
    // Intents
    public static final String CONTAINER_REMOVAL_INTENT = "enterprise.container.uninstalled";
    public static final String INTENT_UCM_REFRESH_DONE = "com.samsung.android.knox.intent.action.UCM_REFRESH_DONE";
    // VPN Chaining related JSON tags
    public static final String JSON_TAG_CHAIN_ENABLED = "chaining_enabled";
    public static final String JSON_TAG_CHAINED_APPLICATION = "chainingApplication";
    public static final String JSON_TAG_CHAINED_APPLICATION_USER_ID = "chainingUserId";

    public static final String JSON_TAG_KNOX_PARENT = "KNOX_VPN_PARAMETERS";

    public static final int NON_NATIVE_VPN_CLIENT = 0;
    public static final int NATIVE_VPN_CLIENT = 1;

    public static final String JSON_TAG_PROFILE = "profile_attribute";

    public static final String JSON_TAG_PROFILENAME = "profileName";
    public static final String JSON_TAG_PROTOCOLTYPE = "vpn_type";

    public static final String JSON_TAG_ROUTETYPE = "vpn_route_type";
    public static final String JSON_TAG_UIDPIDSEARCH = "uidpidsearch";
    public static final String JSON_TAG_UIDPIDSEARCHENABLED = "uidpid_search_enabled";
    // VPN Connection type
    public static final String JSON_TAG_VPN_CONNECTION_TYPE = "connectionType";
    public static final int KNOX10_CONTAINER_ID = 1;
    /**
     * IDs from 100 upward mark the newer container range, while 1 is the single older container ID
     * above.
     */
    public static final int KNOX20_MIN_CONTAINER_ID = 100;
    // Max DNS Servers
    public static final int MAX_DNS_SERVERS = 4;
    // Knox NetID Range
    public static final int MIN_KNOX_NETWORK_NET_ID = 100;

    public static final int MAX_KNOX_NETWORK_NET_ID = 500;

    public static final int KNOX_STRONGSWAN_NET_ID = MIN_KNOX_NETWORK_NET_ID;
    /**
     * The v4 and v6 flags are 1 and 2, and V46 is 3, the bitwise OR of both, so a single bit test
     * can check each family.
     */
    public static final int KNOX_VPN_INTERFACE_NONE = 0;

    public static final int KNOX_VPN_INTERFACE_V4 = 1;

    public static final int KNOX_VPN_INTERFACE_V6 = 2;

    public static final int KNOX_VPN_INTERFACE_V46 = 3;
    public static final String EXTRA_ACTION_INTERNAL = "com.samsung.android.knox.intent.extra.ACTION_INTERNAL";
    public static final String ACTION_VPN_INTERFACE_STATUS_INTERNAL = "com.samsung.android.knox.intent.action.INTERFACE_STATUS_INTERNAL";
    public static final String KNOX_VPN_INTERFACE_TYPE_INTERNAL = "virtual_address_type";
    public static final String EXTRA_PROFILE_NAME_INTERNAL = "com.samsung.android.knox.intent.extra.PROFILE_NAME_INTERNAL";
    public static final String EXTRA_STATE_INTERNAL = "com.samsung.android.knox.intent.extra.STATE_INTERNAL";
    public static final String EXTRA_VPN_CLIENT_TYPE_INTERNAL = "com.samsung.android.knox.intent.extra.VPN_CLIENT_TYPE_INTERNAL";
    public static final String EXTRA_TUN_ID_INTERNAL = "com.samsung.android.knox.intent.extra.TUN_ID_INTERNAL";
    public static final String EXTRA_TUN_ADDRESS_INTERNAL = "com.samsung.android.knox.intent.extra.TUN_ADDRESS_INTERNAL";
    public static final String EXTRA_TUN_V6_ADDRESS_INTERNAL = "com.samsung.android.knox.intent.extra.TUNV6_ADDRESS_INTERNAL";

    public static final String ACTION_VPN_RETRY_INTERNAL = "com.samsung.android.knox.intent.action.VPN_RETRY_INTERNAL";

    // Proxy broadcast action and caller extra
    public static final String SEND_PROXY_BROADCAST_KNOX_VPN = "com.samsung.android.knox.intent.action.VPN_PROXY_BROADCAST_INTERNAL";
    public static final String EXTRA_PROXY_BROADCAST_CALLER = "com.samsung.android.knox.intent.extra.caller";

    //SEC PROXY PACKAGE
    protected static final String KNOX_VPN_PROXY_PACKAGE_NAME = "com.knox.vpn.proxyhandler";
    //STRONGSWAN PROXY PACKAGE
    public static final String STRONSWAN_PROXY_PGK = "com.samsung.sVpn";
    public static final String VPN_DIALOG_PKG = "com.android.vpndialogs";



    public static final int ENABLE_IPV6 = 1;
    public static final int DISABLE_IPV6 = 0;


    public static final int DISABLE_KNOX_PROXY_CONFIG = 0;

    public static final int PACKAGE_UID = -1;
    public static final int PACKAGE_CID = -1;

    public static final String ULTRA_POWER_MODE_REASON = "reason";
    public static final int CHAINED_APPLICATION_DEFAULT_USER_ID = 0;
    public static final String META_MARK_ENABLED_PROPERTY = "net.vpn.markbase";
    public static final String VPN_PROP_PROXY_EMAIL = "net.vpn.proxy.email.";
    /**
     * Equal to ENABLE_IPV6, the opposite of the general DEFAULT_IPV6 of 0.
     */
    public static final int DEFAULT_IPV6_FOR_MELLETRA = 1;
    /**
     * Here add is 0 and remove is 1, the reverse of the proxy rule codes below, so the value alone
     * does not say which way a call goes without knowing its group.
     */
    public static final int ADD_RULES = 0;
    public static final int REMOVE_RULES = 1;

    public static final int ADD_DROP_RULES_NO_MARK = 0;
    public static final int REMOVE_DROP_RULES_NO_MARK = 1;

    // Proxy rule operations
    public static final int REMOVE_PROXY_RULES = 0;
    public static final int ADD_PROXY_RULES = 1;
    public static final int REMOVE_INDIVIDUAL_PROXY_RULES = 2;
    public static final int ADD_INDIVIDUAL_PROXY_RULES = 3;

    /**
     * These add and remove codes are strings "0" and "1" rather than ints, so they must be
     * compared with equals, not ==.
     */
    public static final String ADD_PER_APPLICATION = "0";
    public static final String ADD_ALL_APPLICATION = "1";
    public static final String ADD_ALL_PACKAGES = "ADD_ALL_PACKAGES";

    public static final String ADD_MEDIA_SOCKETS_TO_INTERFACE = "1";
    public static final String REMOVE_MEDIA_SOCKETS_FROM_INTERFACE = "0";

    public static final String CONTAINER_PREFIX = "sec_container_";
    public static final String ADD_UID = "1";
    public static final String REMOVE_UID = "0";
    public static final String INTENT_CONTAINER_ADMIN_CHANGED_ACTION = "enterprise.container.admin.changed";
    public static final int INVALID_CONTAINER_ID = 0;
    // UID PID Searching
    public static final int UID_PID_SEARCH_DISABLED = 0;
    /**
     * Profile names longer than PROFILENAME_MAX_LENGTH below, 128 characters, are over the stated
     * limit.
     */
    public static final int UID_PID_SEARCH_ENABLED = 1;

    // Return value for proxy call back failure
    public static final int PROXY_CALLBACK_ERROR_STATUS_EXCEPTION = 1;

    // Max length for profile name
    public static final int PROFILENAME_MAX_LENGTH = 128;

    public static String KNOX_VPN = "knoxvpn";
    public static final String KNOX_FW = "Knox_Framework";
    public static final int CHAINING_STATUS_NOT_READY = 0;
    public static final int CHAINING_STATUS_READY = 1;
    /**
     * Ready is 1, not ready 0 and error -1, so a negative status alone marks failure.
     */
    public static final int CHAINING_STATUS_ERROR = -1;

    public static final int TUN_INTERFACE_UP = 1;
    public static final int TUN_INTERFACE_DOWN = 2;

    /**
     * Pairs with VPN_RETURN_INT_SUCCESS of 0; any caller testing for failure must check for -1
     * rather than for non-zero.
     */
    public static final int VPN_RETURN_INT_ERROR = -1;
    public static boolean VPN_RETURN_BOOL_ERROR = false;

    public static final int INVALID_KNOX_NETWORK_ID = -1;
    public static final String MELLETRA_VPN_SERVICE_PKG = "com.melletra.vpn.android";
    private static final String F5_KNOX_CLIENT_PACKAGE = "com.f5.edge.client_ics";
    /*
     * Black listed applications and UIDs.
     */
    public static final String BLACK_LISTED_APPLICATION[] = {

    "com.android.providers.downloads"

    };

    /**
     * Entry 0 equals ROOT_ID, and entry 1000 matches CALLER_FRAMEWORK.
     */
    public static final Integer BLACK_LISTED_UID[] = {

    0, 1000

    };

    /**
     * Holds the same single package as BLACK_LISTED_APPLICATION and DOWNLOAD_PACKAGE_NAME, so
     * editing one of the three leaves the others unchanged.
     */
    public static final String WHITE_LISTED_APPLICATION_TO_SEND_FD[] = {

    "com.android.providers.downloads"

    };

    /**
     * JSON tags for the proxy configuration parameters
     */

    public static final String JSON_TAG_KNOX = "knox";

    /**
     * JSON keys match only as exact, case-sensitive strings, so these hyphenated proxy keys and
     * the camelCase profile tags above must stay as written.
     */
    public static final String JSON_PROXY_SERVER = "proxy-server";
    public static final String JSON_PROXY_PORT = "proxy-port";
    public static final String JSON_PROXY_USERNAME = "proxy-username";
    public static final String JSON_PROXY_PASSWORD = "proxy-password";
    public static final String JSON_PROXY_PAC_URL = "pac-url";

    public static final String JSON_PROXY_PROXY_AUTH = "proxy-auth";

    public static final String JSON_IPV6_ENABLE = "ipv6-enable";

    /**
     * The trailing comma is legal in a Java array initializer; the array holds exactly two package
     * names.
     */
    public static final String APPS_TO_RESTART_PROXY[] = {

    "com.android.chrome",

    "com.sec.android.app.sbrowser",

    };

    public static final int CLAT_ADD_EXEMPT_RULE = 0;
    public static final int CLAT_REMOVE_EXEMPT_RULE = 1;

    /**
     * DNS configuration information
     */
    public static final String DNS_CONF_FILE_PATH = "/data/system/dnsproperties.ini";

    public static final String EMAIL_PACKAGE_LIST[] = {
        "com.samsung.android.email.provider",
        "com.samsung.android.email.sync",
        "com.samsung.android.email.ui",
        "com.samsung.android.email.widget",
        "com.samsung.android.email.composer"
    };
    /*
     * Exempt UIDs
     */
    protected static final String DOWNLOAD_MANAGER_MARK = "498";
    /**
     * The final modifier pins the reference only, so elements of this array can still be changed
     * at runtime.
     */
    protected static final Integer AID_EXEMPT_LIST[] = {
            1051, 1029
    };

    protected static final String CAPTIVE_PORTAL_APP_PACKAGE_NAME = "com.android.captiveportallogin";

    /**
     * Codes for a profile's connection state. Each deactivated state is its activated counterpart
     * plus 100: idle 1 and 101, connecting 2 and 102, disconnecting 3 and 103, connected 4 and
     * 104, failed 5 and 105. UNKNOWN is -1, outside both bands.
     */
    static class ProfileState {
        final static int UNKNOWN = -1;
        final static int ACTIVATE_IDLE = 1;
        final static int ACTIVATE_CONNECTING = 2;
        final static int ACTIVATE_DISCONNECTING = 3;
        final static int ACTIVATE_CONNECTED = 4;
        final static int ACTIVATE_FAILED = 5;
        final static int DEACTIVATED_IDLE = 101;
        final static int DEACTIVATED_CONNECTING = 102;
        final static int DEACTIVATED_DISCONNECTING = 103;
        final static int DEACTIVATED_CONNECTED = 104;
        final static int DEACTIVATED_FAILED = 105;
    }

}
