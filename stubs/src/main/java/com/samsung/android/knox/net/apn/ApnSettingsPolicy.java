/* Stand-in for the knox SDK's APN settings policy client (the billing storage keeps a reference of this type and calls none of its members). */
package com.samsung.android.knox.net.apn;

public class ApnSettingsPolicy {
}
