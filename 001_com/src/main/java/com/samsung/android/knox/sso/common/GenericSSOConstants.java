/*
 * Holds shared constants for the single sign-on code: a debug flag taken from the build, string
 * keys, integer result codes, operation modes and protocol numbers. It also has nested holders
 * that group further string keys by request, response and password policy. There are no methods or
 * instance state, so other code reads these fields directly. Result codes are zero for success and
 * run from -1 to -18 for failures. The operation-mode numbers (2 to 4) and protocol numbers (1 to
 * 4) overlap, so a bare int does not show which group it came from.
 */
package com.samsung.android.knox.sso.common;

import android.os.Build;

public class GenericSSOConstants {
    /**
     * Read once, when the class is initialized, from Build.IS_DEBUGGABLE, so it is true on
     * debuggable builds and keeps that value for the life of the process. It is not a compile-time
     * constant, so callers read the field at run time.
     */
    public static final boolean DEBUG = Build.IS_DEBUGGABLE;

    /**
     * Static final String and int fields set from literals are compile-time constants that Java
     * inlines into the classes that use them. Changing a value here therefore also requires
     * recompiling those callers.
     */
    public static final String CUSTOMER_BRAND_LOGO = "customer_brand_logo";

    public static final String CUSTOMER_BRAND_NAME = "customer_brand_name";

    public static final String ACTION_GENERICSSO_TOKEN_CLEAR = "genericsso.INTENT.ACTION.tokens_cleared";

    /**
     * This field and the next three are static but not final, so any code can reassign them at run
     * time. They are also not inlined, so every reader sees the current value, not the literal
     * shown.
     */
    public static String AUTHENTICATION_STATUS = "auth_status";

    public static String OPERATION_MODE = "operation_mode";

    public static String ENTERPRISEID_USERNAME = "enterprise_username";

    public static String ENTERPRISEID_PASSWORD = "enterprise_password";

    public static String ENTERPRISEID_OLD_PASSWORD = "enterprise_old_password";

    public static final String IS_SSO_CONFIG_ENABLED = "is_sso_config_enabled";

    public static final String HIDE_ENTERPRISE_ID_LOCK = "hideEnterpriseIDLock";

    public static final String FORCE_ENTERPRISE_IDENTITY_LOCK = "forceEnterpriseIDLock";

    public static final String ENFORCE_REMOTE_AUTH_ALWAYS = "enforceRemoteAuthAlways";

    /**
     * Every error code below is negative and distinct, so a result below zero means failure and
     * the exact value tells the cases apart. For example, -7 is ERROR_PACKAGE_NOT_WHITELISTED and
     * -8 is ERROR_LICENSE_CHECK_FAILED.
     */
    public static final int SUCCESS = 0x00;

    public static final int ERROR_FAIL = -1;

    public static final int ERROR_NOT_AUTHORIZED = -2;

    public static final int ERROR_INVALID_PARAMETER = -3;

    public static final int ERROR_SERVICE_NOT_BOUND = -4;

    public static final int ERROR_FILE_NOT_FOUND = -5;

    public static final int ERROR_SSOPROVIDER_NOT_ENROLLED = -6;

    public static final int ERROR_PACKAGE_NOT_WHITELISTED = -7;

    public static final int ERROR_LICENSE_CHECK_FAILED = -8;

    public static final int ERROR_SECOND_SSOPROVIDER_REJECTED = -9;

    public static final int ERROR_NOT_SAME_MDM = -10;

    public static final int ERROR_CLIENT_ID_ABSENT = -11;

    public static final int ERROR_SSOAUTHENTICATOR_NOT_INSTALLED = -12;

    public static final int ERROR_SSOAUTHENTICATOR_SIGNATURE_NOT_MATCHED = -13;

    public static final int ERROR_DATA_OVERSIZE = -14;

    public static final int ERROR_NETWORK_NOT_AVAILABLE = -15;

    public static final int ERROR_REMOTE_PROCESSING = -16;

    public static final int ERROR_USER_CANCELLED = -17;

    public static final int ERROR_PASSWORD_EXPIRED = -18;

    /**
     * No mode with value 0 or 1 is defined here. The three modes are consecutive, 2, 3 and 4, and
     * share their values with PROTOCOL_OAUTH, PROTOCOL_KERBEROS and PROTOCOL_OPENID.
     */
    public static final int SETUP_ENTERPRISE_IDENTITY = 2;

    public static final int UNLOCK_ENTERPRISE_IDENTITY = 3;

    public static final int CHANGE_PASSWORD_ENTERPRISE_IDENTITY = 4;

    /**
     * TokenInfo stores its protocol type as a plain int and never checks it against these four
     * values, so any int can travel in it.
     */
    public static final int PROTOCOL_SAML = 1;

    public static final int PROTOCOL_OAUTH = 2;

    public static final int PROTOCOL_KERBEROS = 3;

    public static final int PROTOCOL_OPENID = 4;

    /**
     * These keys use lowercase values with no group prefix, unlike the uppercase, prefixed values
     * in the nested holders.
     */
    public static final String WHITELIST_PACKAGE_NAME = "clientpackagename";

    public static final String WHITELIST_PACKAGE_SIGNATURE = "clientpackagesignature";

    public static final String SSO_PROVIDER_PACKAGE_NAME = "servicepackagename";

    public static final String SSO_PROVIDER_PACKAGE_SIGNATURE = "servicepackagesignature";

    public static final String SSO_PROVIDER_SETBY_MDMUID = "mdmuid";

    public static final String SSO_PROVIDER_PROTOCAL_TYPE = "protocoltype";

    /**
     * Every value in this holder starts with SAML_REQUEST_, which keeps it apart from same-named
     * fields in other holders. For example, CLIENT_ID here is "SAML_REQUEST_CLIENT_ID", while
     * OAuthRequestKeys.CLIENT_ID is "OAUTH_REQUEST_CLIENT_ID". Code that matches on the string
     * value must therefore use the holder it means.
     */
    public static class SAMLRequestKeys {
        public static final String VERSION = "SAML_REQUEST_VERSION";

        public static final String DESTINATION = "SAML_REQUEST_DESTINATION";

        public static final String ISSUE_INSTANT = "SAML_REQUEST_ISSUE_INSTANT";

        public static final String ASSERTION_CONSUMER_SERVICE_INDEX = "SAML_REQUEST_ASSERTION_CONSUMER_SERVICE_INDEX";

        public static final String ASSERTION_CONSUMER_SERVICE_URL = "SAML_REQUEST_ASSERTION_CONSUMER_SERVICE_URL";

        public static final String ATTRIBUTE_CONSUMING_SERVICE_INDEX = "SAML_REQUEST_ATTRIBUTE_CONSUMING_SERVICE_INDEX";

        public static final String PROTOCOL_BINDING = "SAML_REQUEST_PROTOCOL_BINDING";

        public static final String PROVIDER_NAME = "SAML_REQUEST_PROVIDER_NAME";

        public static final String IS_PASSIVE = "SAML_REQUEST_IS_PASSIVE";

        public static final String FORCE_AUTHENTICATE = "SAML_REQUEST_FORCE_AUTHENTICATE";

        public static final String ISSUER = "SAML_REQUEST_ISSUER";

        public static final String NAME_ID_POLICY = "SAML_REQUEST_NAME_ID_POLICY";

        public static final String RESPONSE_TYPE = "SAML_REQUEST_RESPONSE_TYPE";

        public static final String RESOURCE_ID = "SAML_REQUEST_RESOURCE_ID";

        public static final String IDP_URL = "SAML_REQUEST_IDP_URL";

        public static final String CLIENT_ID = "SAML_REQUEST_CLIENT_ID";

        public static final String CLIENT_SECRET = "SAML_REQUEST_CLIENT_SECRET";

        public static final String SUBJECT = "SAML_REQUEST_SUBJECT";

        public static final String CONDITIONS = "SAML_REQUEST_CONDITIONS";

        public static final String REQUESTED_AUTHEN_CONTEXT = "SAML_REQUEST_REQUESTED_AUTHEN_CONTEXT";

        public static final String SCOPING = "SAML_REQUEST_SCOPING";

        public static final String DS_SIGNATURE = "SAML_REQUEST_DS_SIGNATURE";

        public static final String EXTENSIONS = "SAML_REQUEST_EXTENSIONS";

        public static final String TARGET = "SAML_REQUEST_TARGET";

        public static final String CONSENT = "SAML_REQUEST_CONSENT";
    }

    /**
     * Values start with SAML_RESPONSE_, so VERSION and ISSUER here differ from the fields of the
     * same names in SAMLRequestKeys, whose values start with SAML_REQUEST_.
     */
    public static class SAMLResponseKeys {
        public static final String VERSION = "SAML_RESPONSE_VERSION";

        public static final String ISSUER = "SAML_RESPONSE_ISSUER";

        public static final String SUBJECT_CONFIRMATION_METHOD = "SAML_RESPONSE_SUBJECT_CONFIRMATION_METHOD";

        public static final String SUBJECT_NAME = "SAML_RESPONSE_SUBJECT_NAME";

        public static final String AUDIENCE = "SAML_RESPONSE_AUDIENCE";

        public static final String RECIPIENT = "SAML_RESPONSE_RECIPIENT";

        public static final String SIGNATURE_TYPE = "SAML_RESPONSE_SIGNATURE_TYPE";

        public static final String USER_CERT = "SAML_RESPONSE_USER_CERT";

        public static final String DEVICE_CERT = "SAML_RESPONSE_DEVICE_CERT";

        public static final String ACCESS_URL = "SAML_RESPONSE_ACCESS_URL";

        public static final String NAME_FORMAT = "SAML_RESPONSE_NAME_FORMAT";

        public static final String ATTRIBUTES = "SAML_RESPONSE_ATTRIBUTES";

        public static final String AUTHENTICATION_METHOD = "SAML_RESPONSE_AUTHENTICATION_METHOD";

        public static final String ASSERTION = "SAML_RESPONSE_ASSERTION";

        public static final String EXPIRED_TIME = "SAML_RESPONSE_EXPIRED_TIME";
    }

    /**
     * Values start with OAUTH_REQUEST_. SCOPE and STATE also appear in OAuthResponseKeys, but
     * there the values start with OAUTH_RESPONSE_, so request and response entries never share a
     * string.
     */
    public static class OAuthRequestKeys {
        public static final String USERNAME = "OAUTH_REQUEST_USERNAME";

        public static final String PASSWORD = "OAUTH_REQUEST_PASSWORD";

        public static final String AUTHORITY_URI = "OAUTH_REQUEST_AUTHORITY_URI";

        public static final String RESOURCE_URI = "OAUTH_REQUEST_RESOURCE_URI";

        public static final String CLIENT_ID = "OAUTH_REQUEST_CLIENT_ID";

        public static final String REDIRECT_URI = "OAUTH_REQUEST_REDIRECT_URI";

        public static final String GRANT_TYPE = "OAUTH_REQUEST_GRANT_TYPE";

        public static final String CLIENT_SECRET = "OAUTH_REQUEST_CLIENT_SECRET";

        public static final String REGISTRATION = "OAUTH_REQUEST_REGISTRATION";

        public static final String SCOPE = "OAUTH_REQUEST_SCOPE";

        public static final String ORGANIZATION = "OAUTH_REQUEST_ORGANIZATION";

        public static final String UIRPREFIX = "OAUTH_REQUEST_UIRPREFIX";

        public static final String RESPONSE_TYPE = "OAUTH_REQUEST_RESPONSE_TYPE";

        public static final String TRUSTCERTS = "OAUTH_REQUEST_TRUSTCERTS";

        public static final String NONCE = "OAUTH_REQUEST_NONCE";

        public static final String PROMPT = "OAUTH_REQUEST_PROMPT";

        public static final String STATE = "OAUTH_REQUEST_STATE";

        public static final String DISPLAY = "OAUTH_REQUEST_DISPLAY";

        public static final String REQUEST = "OAUTH_REQUEST_REQUEST";

        public static final String REQUEST_URI = "OAUTH_REQUEST_REQUEST_URI";

        public static final String ID_TOKEN_HINT = "OAUTH_REQUEST_ID_TOKEN_HINT";

        public static final String MAX_AGE = "OAUTH_REQUEST_MAX_AGE";

        public static final String UI_LOCALES = "OAUTH_REQUEST_UI_LOCALES";

        public static final String CLAIMS_LOCALES = "OAUTH_REQUEST_CLAIMS_LOCALES";

        public static final String CLAIMS = "OAUTH_REQUEST_CLAIMS";

        public static final String LOGIN_HINT = "OAUTH_REQUEST_LOGIN_HINT";

        public static final String ACR_VALUES = "OAUTH_REQUEST_ACR_VALUES";
    }

    /**
     * Most values here are the OAUTH_RESPONSE_ prefix plus the field name. Some also add a segment
     * the field name lacks: PUBLICKEY is "OAUTH_RESPONSE_DEVICE_CERT_PUBLICKEY" and ID_TOKEN is
     * "OAUTH_RESPONSE_USER_CERT_ID_TOKEN", so the value cannot be rebuilt from the field name
     * alone.
     */
    public static class OAuthResponseKeys {
        public static final String ACCESS_TOKEN = "OAUTH_RESPONSE_ACCESS_TOKEN";

        public static final String TOKEN_TYPE = "OAUTH_RESPONSE_TOKEN_TYPE";

        public static final String EXPIRES_IN = "OAUTH_RESPONSE_EXPIRES_IN";

        public static final String REFRESH_TOKEN = "OAUTH_RESPONSE_REFRESH_TOKEN";

        public static final String SCOPE = "OAUTH_RESPONSE_SCOPE";

        public static final String JSON_STRING = "OAUTH_RESPONSE_JSON_STRING";

        /**
         * This value and the next three carry a DEVICE_CERT_ segment; the two ID_TOKEN values
         * carry USER_CERT_ instead.
         */
        public static final String DEVICE_IDENTIFIER = "OAUTH_RESPONSE_DEVICE_CERT_DEVICE_IDENTIFIER";

        public static final String PUBLICKEY = "OAUTH_RESPONSE_DEVICE_CERT_PUBLICKEY";

        public static final String PRIVATEKEY = "OAUTH_RESPONSE_DEVICE_CERT_PRIVATEKEY";

        public static final String CLIENT_CERTIFICATE_CHAIN = "OAUTH_RESPONSE_DEVICE_CERT_CLIENT_CERTIFICATE_CHAIN";

        public static final String ID_TOKEN_TYPE = "OAUTH_RESPONSE_USER_CERT_ID_TOKEN_TYPE";

        public static final String ID_TOKEN = "OAUTH_RESPONSE_USER_CERT_ID_TOKEN";

        public static final String STATE = "OAUTH_RESPONSE_STATE";

        public static final String SESSION_STATE = "OAUTH_RESPONSE_SESSION_STATE";

        public static final String CODE = "OAUTH_RESPONSE_CODE";

        public static final String ERROR_DESCRIPTION = "OAUTH_RESPONSE_ERROR_DESCRIPTION";

        public static final String ERROR_URI = "OAUTH_RESPONSE_ERROR_URI";

        public static final String FULL_RESPONSE = "OAUTH_RESPONSE_FULL_RESPONSE";
    }

    /**
     * Values here do not share one prefix: some start with REALMS_ (KDC is "REALMS_KDC"), some
     * with LIBDEFAULTS_ (DEFAULT_REALM is "LIBDEFAULTS_DEFAULT_REALM"), and some have neither. For
     * example, PKINIT_CA_CERT, KRB5_CONFIG_DATA and FEDERATION_SERVER_URL equal their field names.
     */
    public static class KerberosRequestKeys {
        public static final String ADMIN_SERVER = "REALMS_ADMIN_SERVER";

        public static final String CANONICALIZE = "LIBDEFAULTS_CANONICALIZE";

        public static final String DEFAULT_DOMAIN = "REALMS_DEFAULT_DOMAIN";

        public static final String DEFAULT_REALM = "LIBDEFAULTS_DEFAULT_REALM";

        public static final String DNS_CANONICALIZE_HOSTNAME = "LIBDEFAULTS_DNS_CANONICALIZE_HOSTNAME";

        public static final String DNS_LOOKUP_KDC = "LIBDEFAULTS_DNS_LOOKUP_KDC";

        public static final String DNS_LOOKUP_REALM = "LIBDEFAULTS_DNS_LOOKUP_REALM";

        public static final String FORWARDABLE = "LIBDEFAULTS_FORWARDABLE";

        public static final String KDC = "REALMS_KDC";

        public static final String KPASSWD_SERVER = "REALMS_KPASSWD_SERVER";

        public static final String MASTER_KDC = "REALMS_MASTER_KDC";

        public static final String NOADDRESSES = "LIBDEFAULTS_NOADDRESSES";

        public static final String RDNS = "LIBDEFAULTS_RDNS";

        public static final String RENEW_LIFETIME = "LIBDEFAULTS_RENEW_LIFETIME";

        public static final String TICKET_LIFETIME = "LIBDEFAULTS_TICKET_LIFETIME";

        public static final String PKINIT_USER_CERT_ALIAS = "PKINIT_USER_CERT_ALIAS";

        public static final String PKINIT_CA_CERT = "PKINIT_CA_CERT";

        public static final String UDP_PREFERENCE_LIMIT = "LIBDEFAULTS_UDP_PREFERENCE_LIMIT";

        public static final String KRB5_CONFIG_DATA = "KRB5_CONFIG_DATA";

        /**
         * Field names starting with PKINIT_ do not all map to the same prefix. From here on they
         * take REALMS_, while the two PKINIT_ fields above keep their names as values.
         */
        public static final String PKINIT_ANCHORS = "REALMS_PKINIT_ANCHORS";

        public static final String PKINIT_CERT_MATCH = "REALMS_PKINIT_CERT_MATCH";

        public static final String PKINIT_EKU_CHECKING = "REALMS_PKINIT_EKU_CHECKING";

        public static final String PKINIT_IDENTITIES = "REALMS_PKINIT_IDENTITIES";

        public static final String PKINIT_KDC_HOSTNAME = "REALMS_PKINIT_KDC_HOSTNAME";

        public static final String PKINIT_POOL = "REALMS_PKINIT_POOL";

        public static final String PKINIT_REQUIRE_CRL_CHECKING = "REALMS_PKINIT_REQUIRE_CRL_CHECKING";

        public static final String PKINIT_REVOKE = "REALMS_PKINIT_REVOKE";

        public static final String FEDERATION_SERVER_URL = "FEDERATION_SERVER_URL";
    }

    /**
     * Each value in this holder is exactly its own field name, with no extra prefix. For example,
     * PASSWORD_MIN_CHARACTERS_KEY has the value "PASSWORD_MIN_CHARACTERS_KEY".
     */
    public static class PasswordPolicyKeys {
        public static final String PASSWORD_FORBIDDEN_STRINGS_KEY
                = "PASSWORD_FORBIDDEN_STRINGS_KEY";

        public static final String PASSWORD_MIN_CHARACTER_CHANGE_LENGTH_KEY
                = "PASSWORD_MIN_CHARACTER_CHANGE_LENGTH_KEY";

        public static final String PASSWORD_PATTERN_RESTRICTIONS_KEY
                = "PASSWORD_PATTERN_RESTRICTIONS_KEY";

        public static final String PASSWORD_HISTORY_LENGTH_KEY
                = "PASSWORD_HISTORY_LENGTH_KEY";

        public static final String PASSWORD_MAX_CHARACTERS_KEY
                = "PASSWORD_MAX_CHARACTERS_KEY";

        public static final String PASSWORD_MAX_CHARACTER_SEQUENCE_LENGTH_KEY
                = "PASSWORD_MAX_CHARACTER_SEQUENCE_LENGTH_KEY";

        /**
         * The value repeats the field name's spelling exactly, so code that matches on the string
         * must use this spelling.
         */
        public static final String PASSWORD_MAX_CHARCTER_OCCURENCES_KEY
                = "PASSWORD_MAX_CHARCTER_OCCURENCES_KEY";

        public static final String PASSWORD_MAX_NUMERIC_SEQUENCE_LENGTH_KEY
                = "PASSWORD_MAX_NUMERIC_SEQUENCE_LENGTH_KEY";

        public static final String PASSWORD_MIN_CHARACTERS_KEY
                = "PASSWORD_MIN_CHARACTERS_KEY";

        public static final String PASSWORD_MIN_COMPLEX_CHARACTERS_KEY
                = "PASSWORD_MIN_COMPLEX_CHARACTERS_KEY";

        public static final String PASSWORD_MIN_LETTERS_KEY
                = "PASSWORD_MIN_LETTERS_KEY";

        public static final String PASSWORD_MIN_LOWERCASE_KEY
                = "PASSWORD_MIN_LOWERCASE_KEY";

        public static final String PASSWORD_MIN_NONLETTER_KEY
                = "PASSWORD_MIN_NONLETTER_KEY";

        public static final String PASSWORD_MIN_NUMERIC_KEY
                = "PASSWORD_MIN_NUMERIC_KEY";

        public static final String PASSWORD_MIN_SYMBOLS_KEY
                = "PASSWORD_MIN_SYMBOLS_KEY";

        public static final String PASSWORD_MIN_UPPERCASE_KEY
                = "PASSWORD_MIN_UPPERCASE_KEY";
    }
}
