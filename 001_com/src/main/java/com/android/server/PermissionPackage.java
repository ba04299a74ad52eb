/*
 * Groups three sets used together, package objects, seinfo strings and agent type strings, each
 * created empty by the constructor.
 */
package com.android.server;

import java.util.HashSet;

class PermissionPackage {
        HashSet<PackageObject> packages;
        HashSet<String> seinfos;
        HashSet<String> agentTypes;
        public PermissionPackage() {
            seinfos = new HashSet<String>();
            packages = new HashSet<PackageObject>();
            agentTypes = new HashSet<String>();
        }

    }
