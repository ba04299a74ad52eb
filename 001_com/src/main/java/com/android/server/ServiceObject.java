/*
 * Groups one service's permissions, a string-keyed table of per-method permission packages, and a
 * sterile flag that starts true.
 */
package com.android.server;

import java.util.Hashtable;

class ServiceObject
{
  PermissionPackage servicePermissions;
  Hashtable<String, MethodPermissionPackage> serviceMethods;
  boolean isSterileService;
  
  public ServiceObject()
  {
    this.servicePermissions = new PermissionPackage();
    this.serviceMethods = new Hashtable();
    this.isSterileService = true;
  }
}
