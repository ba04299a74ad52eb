/* Stand-in for the knox SDK's universal credential manager storage descriptor (manufacturer, name, package of the storage plug-in). */
package com.samsung.android.knox.ucm.configurator;

public class CredentialStorage {
    public String manufacturer;
    public String name;
    public String packageName;
}
