package com.android.server.enterprise.vpn.knoxvpn;
import android.net.Uri;
import android.os.Debug;
import android.sec.enterprise.auditlog.AuditLog;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnPackageInfo;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.analytics.KnoxAnalytics;
import com.samsung.android.knox.analytics.KnoxAnalyticsData;
import com.samsung.android.knox.net.vpn.EnterpriseResponseData;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    private static final boolean DBG = Debug.semIsProductDev();
    private KnoxAnalyticsData mData;
    private KnoxVpnFirewallHelper mFirewallHelper;
    private KnoxVpnHelper mKnoxVpnHelper;

    private KnoxVpnApiValidation mKnoxVpnApiValidation;

    private VpnProfileConfig vpnConfig;

    @Override
    public EnterpriseResponseData<Integer> activateVpnProfile(KnoxVpnContext knoxVpnContext, String profileName, boolean isActivate) {
        EnterpriseResponseData<Integer> response;
        ContextInfo callerIdentity;

        // The whole activate or deactivate sequence runs under the service lock, so firewall rules
        // and the stored activation flag for a profile are never changed by two calls at once.
        synchronized (this) {
            callerIdentity = checkCallingUidPermission(knoxVpnContext);

            // For non-legacy users the admin id is replaced with the caller's uid, so validation
            // and the later steps act for the caller rather than for whatever the context carried.
            if (!checkIfLegacyUser(knoxVpnContext.personaId)) {
                knoxVpnContext.adminId = callerIdentity.mCallerUid;
            }
            Log.d("KnoxVpnEngineService", "knox vpn profile activation is going to take place: profileName value is "
                    + profileName);
            // The response starts as a failure (data -1, status 1/-1). Every early return keeps
            // that status, and only the two success paths set status 0/0.
            response = (new EnterpriseResponseData<>());
            response.setData(-1);
            response.setStatus(1, -1);

            IKnoxVpnService vpnservice;
            final boolean activate_bool;
            try {
                final int vpnStatus = mKnoxVpnApiValidation.activateVpnProfileValidation(knoxVpnContext, profileName, isActivate);
                // Only 100 counts as passing validation. Any other code is handed back unchanged
                // as the response data.
                if (vpnStatus != 100) {
                    response.setData(vpnStatus);
                    Log.d("KnoxVpnEngineService", "Error occured while activating the vpn profile: The error code is "
                            + vpnStatus);
                    AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService",
                            "Error validating information from profile " + profileName + " before activation",
                            knoxVpnContext.personaId);
                    return response;
                }

                vpnservice = getBinderInterfaceForProfile(profileName);
                if (vpnservice == null) {
                    response.setData(110);
                    Log.d("KnoxVpnEngineService", "Error occured while activating the vpn profile: The error code is 110");
                    return response;
                }
                activate_bool = isActivate;
                final int vpnState = activate_bool ? 1 : 0;

                Log.d("KnoxVpnEngineService", "current profile activation state is " + vpnState);
                final VpnProfileInfo profileEntry = vpnConfig.getProfileEntry(profileName);

                if (profileEntry == null) {
                    response.setData(108);
                    AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService",
                            "Error occurred while activating vpn profile " + profileName + ". Profile does not exist in device.",
                            knoxVpnContext.personaId);

                    return response;
                }

                if (vpnState == 1) {
                    // The activation flag is written before any firewall rule is added. Returns
                    // after this point leave the flag already stored.
                    final boolean insertActivateInfoInDb = setActivate(profileName, vpnState);
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "activateVpnProfile: insertActivateInfoInDb value is " + insertActivateInfoInDb);
                    }

                    if (!insertActivateInfoInDb) {
                        response.setData(126);
                        Log.d("KnoxVpnEngineService", "Error occured while activating the vpn profile: The error code is 126");
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService",
                                "Error adding vpn profile info in database while activating profile " + profileName,
                                knoxVpnContext.personaId);
                        return response;
                    }

                    final String netInterface = mKnoxVpnHelper.getActiveNetworkInterface();

                    // Every rule below is tied to the active interface. With no active network the
                    // method returns 304 and adds no rules.
                    if (netInterface != null) {
                        for (final int uid : profileEntry.getExemptPackageList()) {
                            // Each exempt uid gets two rules; only the second one is bound to the
                            // current interface.
                            updateRulesToExemptUid(1, 1, uid, 0, null, null);
                            updateRulesToExemptUid(1, 2, uid, 3, null, netInterface);
                        }
                        HashSet<Integer> exemptedUids;
                        boolean advancedConfig = false;
                        // Chaining counts as enabled only when the vendor's value is exactly 1.
                        advancedConfig = (getChainingEnabledForProfile(profileEntry.getVendorUid()) == 1);

                      // Exempt the vendor's own traffic unless chaining is enabled or the client is native
                      if (! advancedConfig && ! mKnoxVpnHelper.isNativeVpnClient(profileName)) {
                        mFirewallHelper.addIpRulesForExemptedUid(profileEntry.getVendorUid(),
                                netInterface, 3);
                      }

                        exemptedUids = mKnoxVpnHelper.getuserIdForExemptedUidByProfile(profileName);
                        for (final int uidExempt : exemptedUids) {
                          // One download-manager uid is looked up for each user id in the exempted
                          // set.
                          int downloadManagerUid = mKnoxVpnHelper.getUIDForPackage(uidExempt, "com.android.providers.downloads");
                          mFirewallHelper.addExemptRulesForDownloadManagerUid(downloadManagerUid, netInterface);
                        }

                        mFirewallHelper.addMarkingRulesForFilteredPackages(KnoxVpnConstants.BLOCK_APP_TRAFFIC,
                                profileEntry.getIpChainName(), 3);
                        mFirewallHelper.addInputFilterDropRulesForInterface(profileEntry.getIpChainName(), netInterface);
                        final List<Integer> chainUserIdList = new ArrayList<Integer>();
                        for (final VpnPackageInfo packageInfo : profileEntry.getPackageList()) {
                            // An entry whose uid is not -2 is per-application. A uid of -1 is
                            // skipped, and the other uids are gathered for a single per-app start
                            // after the loop.
                            if (packageInfo.getUid() != -2) {
                                if (packageInfo.getUid() != -1) {
                                    chainUserIdList.add(packageInfo.getUid());
                                }
                                continue;
                            }

                            // A user-wide entry for container 0 also blocks incoming ICMP and
                            // exempts every uid in AID_EXEMPT_LIST on this interface.
                            if (packageInfo.getCid() == 0) {
                                blockIncomingICMPPackets(true);
                                for (final int exemptUid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                    mFirewallHelper.addIpRulesForExemptedUid(exemptUid,
                                            netInterface, 3);
                                    mFirewallHelper.addExemptRulesForUid(exemptUid);
                                }
                            }

                            // User-wide VPN for the package's container
                            final int chainingStatus = startVpnForUserwideVpn(profileName, packageInfo.getCid(), false);
                            // The first non-zero user-wide status is returned at once. Later
                            // entries and the per-app start are then not processed.
                            if (chainingStatus == 0) {
                                continue;
                            }
                            response.setData(chainingStatus);
                            return response;
                        }
                        // The per-app start runs only when at least one uid was gathered, and it
                        // gets all of them in one call.
                        if (! chainUserIdList.isEmpty()) {
                            final int chainingPackageStatus = startVpnForPerApplication(profileName,
                                    chainUserIdList, false);
                            if (chainingPackageStatus != 0) {
                                response.setData(chainingPackageStatus);
                                return response;
                            }
                        }

                        final int status = startVpnProfile(profileName);
                        // 303 and 302 only delay the connection, so they still count as a
                        // successful activation. Any other non-zero status is returned as the
                        // error.
                        if (status == 303) {
                            Log.d("KnoxVpnEngineService", "starting the vpn connection delayed due to app not started on on-demand config " + status);
                        } else if (status == 302) {
                            Log.d("KnoxVpnEngineService", "starting the vpn connection delayed since no packages were added to vpn profile" + status);
                        } else if (status != 0) {
                            Log.e("KnoxVpnEngineService", "Error occured while starting the vpn profile: The error code is " + status);
                            response.setData(status);
                            return response;
                        }
                        response.setData(0);
                        response.setStatus(0, 0);
                        AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService",
                                "Vpn profile " + profileName + " successfully activated",
                                knoxVpnContext.personaId);
                    } else {
                        response.setData(304);
                        return response;
                    }
                }
        
                else if (vpnState == 0) {
                  final boolean insertActivateInfoInDb = setActivate(profileName, vpnState);
                  if (DBG) {
                      Log.d("KnoxVpnEngineService", "deactivateVpnProfile: insertActivateInfoInDb value is " + insertActivateInfoInDb);
                  }

        			// Tagged uids are removed before the stored flag is checked, so they are gone
        			// even when the result is 126.
        			removeAllUidByTAG(profileName);
        				if (!insertActivateInfoInDb) {
        						response.setData(126);
        						Log.d("KnoxVpnEngineService", "Error occured while deactivating the vpn profile: The error code is 126");
        						AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService",
        								"Error adding vpn profile info in database while deactivating profile "
        										+ profileName, knoxVpnContext.personaId);
        						return response;
        				}

        				int downloadManagerUid;
        				HashSet<Integer> exemptedUids;
        				exemptedUids = mKnoxVpnHelper.getuserIdForExemptedUidByProfile(profileName);
        				for (final int uid : exemptedUids) {
        				    downloadManagerUid = mKnoxVpnHelper.getUIDForPackage(uid, "com.android.providers.downloads");
        				    mFirewallHelper.removeExemptRulesForDownloadManagerUid(downloadManagerUid);
        				}

        				for (final int uid : profileEntry.getExemptPackageList()) {
        					// Remove the rules that exempted this uid's traffic
        					updateRulesToExemptUid(0, 1, uid, 0, null, null);
        				}

        				for (final VpnPackageInfo packageInfo : profileEntry.getPackageList()) {
        					// ICMP unblocking and removal of the AID exemptions happen at most
        					// once, for the first user-wide entry in container 0.
        					if (packageInfo.getUid() == -2 && packageInfo.getCid() == 0) {
        						blockIncomingICMPPackets(false);
        						for (final int exemptUid : KnoxVpnConstants.AID_EXEMPT_LIST) {
        							mFirewallHelper.removeIpRulesForExemptedUid(exemptUid, 3);
        							mFirewallHelper.removeExemptRulesForUid(exemptUid);
        						}
        						break;
        					}
        				}

        				mFirewallHelper.flushMarkingRulesForFilteredPackages(profileEntry.getIpChainName());
        				mFirewallHelper.removeInputFilterDropRulesForInterface(profileEntry.getIpChainName());

        				if (profileEntry.getProxyServer() != KnoxVpnConstants.DEFAULT_PROXY_SERVER
        						|| profileEntry.getPacurl() != Uri.EMPTY) {
        					// Stop pac file support.
        					getKnoxVpnPacProcessor().stopPacSupport(profileName);

        					// Remove proxy firewall rules.
        					updateProxyRules(0, profileName, getKnoxVpnHelperInstance().getListOfUid(profileName));
        				}

        				// Profile rules are removed before the vendor connection is stopped.
        				removeMiscRulesForProfile(profileName);

        				final int vpnCurrentState = vpnservice.getState(profileName);
        				if (vpnCurrentState != 1 || vpnCurrentState != 5) {
        					int stopStatus = vpnservice.stopConnection(profileName);
        					if (DBG) {
        						Log.d("KnoxVpnEngineService", "deactivateVpnProfile: stopStatus value is " + stopStatus);
        					}
        					// A failed stop is tried once more. The audit entry records only the
        					// result of that second attempt.
        					if (stopStatus != 0) {
        						/* lock up case */
        						stopStatus = vpnservice.stopConnection(profileName);
        						if (stopStatus != 0)
        							AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService",
        									"Error occurred trying to stop vpn connection from profile "
        									+ profileName, knoxVpnContext.personaId);
        						else
        							AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService",
        									"Connection with vpn vendor service stopped for profile " + profileName,
        									knoxVpnContext.personaId);
        						if (DBG) {
        							Log.d("KnoxVpnEngineService", "deactivateVpnProfile: stopStatus for lockup case value is "
        									+ stopStatus);
        						}
        					} else {
        						AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService",
        								"Connection with vpn vendor service stopped for profile " + profileName,
        								knoxVpnContext.personaId);
        					}
        				}

        				Log.d("KnoxVpnEngineService", "De-Activating the vpn profile is a success: The error code is 0");
        				AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService",
        						"Vpn profile " + profileName + " successfully deactivated",
        						knoxVpnContext.personaId);
        				response.setData(0);
        				response.setStatus(0, 0);
        			}
            }
        	catch (final Exception exception) {
            // Any exception from validation, the helpers or the vendor service ends up here. The
            // response keeps the data it last held (-1 if nothing was set yet).
            Log.d("KnoxVpnEngineService", "Error occured while activating the vpn profile: exception occured: The error code is -1"
            + Log.getStackTraceString(exception));
            AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService",
            "Exception occurred while activating vpn profile " + profileName, knoxVpnContext.personaId);
        }
        // Analytics are sent only when the data is 0. This sits in its own try block so a logging
        // failure cannot change the response that was already built.
        try {
          if (((Integer) response.getData()).intValue() == 0) {
            mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:activateVpnProfile");
            setCommonProperties(mData, knoxVpnContext, profileName, -1);
            mData.setProperty("enb", isActivate);
            KnoxAnalytics.log(mData);
          }
        }
        catch (Exception exception2) {
          Log.e("KnoxVpnEngineService", "Exception = " + Log.getStackTraceString(exception2));
        }
       
            return response;
        }
    }
    
}
