/*
 * Binder service for enterprise billing policy: it checks callers and hands nearly every request
 * to an EnterpriseBillingPolicyInternal instance. The constructor only stores the Context.
 * systemReady must run afterwards to create the storage helper, engine, internal policy and async
 * handler thread, and the forwarding methods dereference ebpInternal. Admin-facing calls take a
 * ContextInfo and return false or null when it, or sometimes a profile name or app list, is
 * missing; otherwise they enforce an active-admin billing permission through the device manager
 * before delegating, many of them inside synchronized(this). Calls scoped to the current caller or
 * container take no ContextInfo and are gated by checkNoMDMPermission instead, and before an admin
 * is removed every active profile valid for that admin's uid is deactivated.
 */
package com.android.server.enterprise.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.server.enterprise.EnterpriseServiceCallback;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.net.billing.EnterpriseBillingProfile;
import com.samsung.android.knox.net.billing.IEnterpriseBillingPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint({ "InlinedApi" })
public class EnterpriseBillingPolicy extends IEnterpriseBillingPolicy.Stub implements EnterpriseServiceCallback {
	
	private static final String TAG = "EnterpriseBillingPolicy";
	private static final String INTENT_CONTAINER_ADMIN_CHANGED_ACTION = "enterprise.container.admin.changed";
	private static final int INVALID_ADMIN_UID = 0;
	private static final int NOTIFICATION_ID = 100001;
	
	// Supplied at construction and used for three things: building the helpers in systemReady,
	// looking up the device manager, and checking caller permissions.
	private Context mContext = null;
	
	// Profile storage helper; onPreAdminRemoval and getApplicationsUsingProfile read it. It stays
	// null until systemReady creates it.
	private EnterpriseBillingPolicyStorageHelper ebpHelper = null;
	private EnterpriseBillingEngine ebEngine = null;
	// Receives every forwarded policy call; it is null until systemReady obtains it through
	// getInstance.
	private EnterpriseBillingPolicyInternal ebpInternal = null;
	
	// Worker thread obtained in systemReady, built around ebpInternal, and started at most once
	// from here.
	private EnterpriseBillingAsyncHandler ebAsyncHandler = null;
	// Cached device manager, filled lazily by getEnterpriseDeviceManager the first time a
	// permission is enforced.
	private EnterpriseDeviceManager mEDM;

    public EnterpriseBillingPolicy(Context context) {
    	
    	// Everything except the Context is left null. Storage, engine and thread setup is deferred
    	// to systemReady, so constructing the service does no such work.
    	ebpHelper = null;
    	ebEngine = null;
    	ebpInternal = null;
    	ebAsyncHandler = null;
    	mContext= context;
    }
 
    @Override
    public void onPreAdminRemoval(int uid) {
    	Log.v(TAG,"- on onPreAdminRemoval - start " + uid);
    	// Called before systemReady has created the helper, this returns without deactivating
    	// anything.
    	if(ebpHelper==null){
    		Log.v(TAG,"- ebpHelper is null ");
    		return;
    	}
    	// Each active profile is tested against the departing admin's uid. Example: with profiles
    	// A and B active and only A valid for uid 10100, only A is passed to
    	// deactivateEnterpriseBilling.
    	String [] profiles = ebpHelper.getCurrentActiveProfiles();
    	// A null array is treated as nothing active, so the loop is skipped and the method only
    	// logs.
    	if(profiles!=null){
    		Log.v(TAG,"- onPreAdminRemoval - profiles not null  " + profiles.length);
	    	for(String profile:profiles){
	    		if(ebpHelper.isProfileValidForAnAdmin(profile, uid)){
	    			deactivateEnterpriseBilling(profile);
	    		}
	    	}
    	}
    	Log.v(TAG,"- on onPreAdminRemoval - end ");
    }
    
    @Override
    public void notifyToAddSystemService(String name, IBinder service){
    	// Registers the given binder with ServiceManager under the given name for the caller; this
    	// class keeps no reference to it.
    	ServiceManager.addService(name, service);
    }
    
	@Override
	public void onAdminRemoved(int uid) {
		Log.v(TAG,"- on AdminRemoved - " + uid);
	}

	@Override
	public void onAdminAdded(int uid) {
		Log.v(TAG,"- on onAdminAdded - " + uid);
	}

	@Override
	public void systemReady() {
		// Each component is created only while its field is still null, so a repeated systemReady
		// keeps the existing instances rather than replacing them.
		if(ebpHelper == null){
    		ebpHelper = new EnterpriseBillingPolicyStorageHelper(mContext);
    	}
		if(ebEngine==null){
			ebEngine = EnterpriseBillingEngine.getInstance(mContext);
		}
		if(ebpInternal == null){ 
			ebpInternal = EnterpriseBillingPolicyInternal.getInstance(mContext);
		}
		// The async handler is built around ebpInternal, so it is skipped entirely when the
		// internal policy lookup returned null.
		if(ebAsyncHandler == null && ebpInternal!=null){
			ebAsyncHandler = EnterpriseBillingAsyncHandler.getInstance(mContext,ebpInternal);
			// Only a thread still in state NEW is started. Thread.start on a thread that was
			// already started throws IllegalThreadStateException, so a handler that getInstance
			// returns already running is left alone.
			if(ebAsyncHandler!=null && ebAsyncHandler.getState() == Thread.State.NEW){
				ebAsyncHandler.start();
			}
		}
		Log.v(TAG,"systemReady");
	}
	
	@Override
	public boolean activateProfile(ContextInfo adminContextInfo,
			String profileName, boolean isWifiActivation) throws RemoteException {
		Log.v(TAG,"activateProfile - start - "+profileName +" : " + isWifiActivation);
		boolean result = false;
		// Null admin info, or a null or empty profile name, yields false without any permission
		// check or forwarding.
		if(adminContextInfo !=null && profileName!=null && profileName.length()>0){	
			// The permission check must pass before delegation. Its returned ContextInfo is not
			// used; the caller's original adminContextInfo is what ebpInternal receives.
			enforceActiveAdminEnterpriseBillingPermission(adminContextInfo);
			result = ebpInternal.activateProfile(adminContextInfo,  profileName, isWifiActivation);
		}else{
			Log.v(TAG,"activateProfile - Error invalid parameter- "+adminContextInfo+ ", "+profileName);
		}
		Log.v(TAG,"activateProfile - end - "+result);
		return result;
	}
	
	@Override
	public boolean addVpnToBillingProfile(ContextInfo adminInfo,
			String billingProfile, String vpn, String vpnProfile)
			throws RemoteException {
		
		Log.v(TAG,"addVpnToBillingProfile - start "+billingProfile+ " "+vpn+ " "+vpnProfile);
		boolean result = false;
		// Only adminInfo is validated here. billingProfile, vpn and vpnProfile go to ebpInternal
		// exactly as given, nulls included.
		if(adminInfo != null){
			enforceActiveAdminEnterpriseBillingPermission(adminInfo);
			result = ebpInternal.addVpnToBillingProfile(adminInfo, billingProfile, vpn, vpnProfile);
		}else{
			Log.v(TAG,"addVpnToBillingProfile - Error invcalid parameter- " + adminInfo);
		}
		Log.v(TAG,"addVpnToBillingProfile - end");
		return result;
	}
	
	@Override
	public boolean removeVpnFromBillingProfile(ContextInfo adminInfo,String billingProfile,String vpn) throws RemoteException {
		Log.v(TAG,"removeVpnFromBillingProfile - start, profile names- "+billingProfile+ " "+vpn);
		boolean result = false;
		// As in addVpnToBillingProfile, only the admin info is checked; both names are forwarded
		// unchecked.
		if(adminInfo != null){
			enforceActiveAdminEnterpriseBillingPermission(adminInfo);
			result = ebpInternal.removeVpnFromBillingProfile(adminInfo, billingProfile, vpn);
		}else{
			Log.v(TAG,"removeVpnFromBillingProfile - Error invalid parameter" + adminInfo);
		}
		Log.v(TAG,"removeVpnFromBillingProfile - end");
		return result;
	}
	
	
	@Override
	public List<String> getVpnsBoundToProfile(ContextInfo adminInfo,String profileId) throws RemoteException {
		Log.v(TAG,"getVpnProfilesforBillingProfile - start - "+profileId);
		List<String> result = null;
		// A null or empty profileId yields null, not an empty list, so callers must handle null.
		if(adminInfo != null && profileId!=null && profileId.length()>0){
			enforceActiveAdminEnterpriseBillingPermission(adminInfo);
			result = ebpInternal.getVpnsBoundToProfile(adminInfo,profileId);
		}else{
			Log.v(TAG,"getVpnProfilesforBillingProfile - invalid input parameter - "+adminInfo+", "+profileId);
		}
		Log.v(TAG,"getVpnProfilesforBillingProfile - end - "+result);
		return result;
	}
	
	@Override
	public boolean addProfile(ContextInfo adminContextInfo,EnterpriseBillingProfile profile) throws RemoteException {
		// synchronized(this) serializes this call with the other synchronized admin methods on
		// this instance. Methods without the block, such as activateProfile or
		// getAvailableProfiles, do not take this lock and can run alongside.
		synchronized(this){
			Log.v(TAG,"addProfile - start ");
			boolean result = false;
			// A null profile is not rejected here; only the admin info decides between forwarding
			// and returning false.
			if(adminContextInfo != null ){
				enforceActiveAdminEnterpriseBillingPermission(adminContextInfo);
				result = ebpInternal.addProfile(adminContextInfo,profile);
			}else{
				Log.v(TAG,"addProfile - Error, invalid input parameter- "+adminContextInfo + ", "+profile);
			}
			Log.v(TAG,"addProfile - end - "+result);
			return result;
		}
	}
	
	@Override
	public boolean removeProfile(ContextInfo adminContextInfo, String profileName) throws RemoteException {
		
		synchronized(this){
			Log.v(TAG,"removeProfile - start - "+profileName);
			boolean result = false;
			// profileName is forwarded without a null or empty check, unlike activateProfile.
			if(adminContextInfo != null){
				enforceActiveAdminEnterpriseBillingPermission(adminContextInfo);
				result = ebpInternal.removeProfile(adminContextInfo,profileName);
			}else{
				Log.v(TAG,"removeProfile - Error, invalid input parameter- "+adminContextInfo+ ", "+profileName);
			}
			Log.v(TAG,"removeProfile - end - "+result);
			return result;
		}
	}
	
	@Override
	public List<String> getAvailableProfiles(ContextInfo adminContextInfo) throws RemoteException {
		Log.v(TAG,"getAvailableProfiles - start ");
		List<String> result = null;
		// This runs outside the instance lock, so it can overlap with addProfile or removeProfile
		// running on another binder thread.
		if(adminContextInfo != null){
			enforceActiveAdminEnterpriseBillingPermission(adminContextInfo);
			result = ebpInternal.getAvailableProfiles(adminContextInfo);
		}else{
			Log.v(TAG,"getAvailableProfiles - Error invalid parameter- "+adminContextInfo);
		}
		Log.v(TAG,"getAvailableProfiles - end "+result);
		return result;
	}
	
	@Override
	public boolean disableProfileForApps(ContextInfo adminContextInfo,List<String> apps) throws RemoteException {
		
		synchronized(this){
			Log.v(TAG,"disableProfileForApps - start -  "+apps );
			boolean result = false;
			// An empty app list counts as invalid input and yields false, the same as a null list.
			if(adminContextInfo !=null && apps !=null && !apps.isEmpty()){
				enforceActiveAdminEnterpriseBillingPermission(adminContextInfo);
				result = ebpInternal.disableProfileForApps(adminContextInfo,apps);
			}else{
				Log.v(TAG,"disableProfileForApps - Error invalid parameter - "+adminContextInfo+", "+apps);
			}
			Log.v(TAG,"disableProfileForApps - end - "+result);
			return result;
		}
	}
	
	@Override
	public List<String> getApplicationsUsingProfile(ContextInfo adminContextInfo,String profileName) throws RemoteException {
		
		synchronized(this){
			
			Log.v(TAG,"getApplicationsUsingProfile - start -"+profileName);
			List<String> result = null;
			// Besides the name checks, the profile must be valid for the creator identified by
			// Binder.getCallingUid, checked through ebpHelper before the permission enforcement.
			// If this check fails, null is returned with no error log.
			if(adminContextInfo != null  && profileName!=null &&  profileName.length()> 0 && 
					ebpHelper.isProfileValidForACreator(profileName, Binder.getCallingUid())){
				enforceActiveAdminEnterpriseBillingPermission(adminContextInfo);
				result =  ebpInternal.getApplicationsUsingProfile(adminContextInfo,profileName);
			}
			Log.v(TAG,"getApplicationsUsingProfile - "+result);
			return result;
		}
	}
	
	@Override
	public boolean enableProfileForApps(ContextInfo adminContextInfo,String profileName,List<String> apps) throws RemoteException {
		
		synchronized(this){
			
			Log.v(TAG,"enableProfileForApps - start -  "+profileName + ", " + apps);
			boolean result = false;
			
			// Both a non-empty profile name and a non-empty app list are required; either one
			// missing returns false.
			if(adminContextInfo != null && profileName!=null && profileName.length() > 0 
					&& apps!=null && !apps.isEmpty()){
				enforceActiveAdminEnterpriseBillingPermission(adminContextInfo);
				result = ebpInternal.enableProfileForApps(adminContextInfo,profileName,apps);
			}else{
				Log.v(TAG,"enableProfileForApps - Invalid parameter - "+adminContextInfo+ ", "+profileName+", " + apps);
			}
			Log.v(TAG,"enableProfileForApps - end - "+result);
			return result;
		}
	}
	
	@Override
	public EnterpriseBillingProfile getProfileDetails(ContextInfo adminContextInfo,String profileName)
			throws RemoteException {
		
		synchronized(this){
			
			Log.v(TAG,"getProfileDetails - start - "+profileName);
			EnterpriseBillingProfile result = null;
			 // Only the admin info is checked; profileName reaches ebpInternal as given, null
			 // included.
			 if(adminContextInfo != null){
					enforceActiveAdminEnterpriseBillingPermission(adminContextInfo);
					result = ebpInternal.getProfileDetails(adminContextInfo,profileName);
			}else{
				Log.v(TAG,"getProfileDetails - Error invalid parameter - "+adminContextInfo+", "+profileName);
			}
			Log.v(TAG,"getProfileDetails - end - "+result);
			return result;
		}
		
	}
	
	@Override
	public EnterpriseBillingProfile getProfileForApplication(ContextInfo adminContextInfo,String app) throws RemoteException {
		
		synchronized(this){
			Log.v(TAG,"getProfileForApplication - start "+app);
			EnterpriseBillingProfile result = null;
			// app is forwarded unchecked; a null result can mean either invalid admin info or
			// whatever ebpInternal returns.
			if(adminContextInfo != null){
				enforceActiveAdminEnterpriseBillingPermission(adminContextInfo);
				result = ebpInternal.getProfileForApplication(adminContextInfo,app);
			}else{
				Log.v(TAG,"getProfileForApplication - Error invalid parameter"+adminContextInfo+", "+app);
			}
			Log.v(TAG,"getProfileForApplication - "+result);
			return result;
		}
	}
	
	
	@Override
	public List<String> getAvailableProfilesForCaller()	throws RemoteException {
		
		Log.v(TAG,"getAvailableProfilesForCaller - start");
		// Caller-scoped calls carry no ContextInfo and rely only on the caller's NOMDM
		// permissions. When the check returns false, the caller gets null rather than an
		// exception.
		if(!checkNoMDMPermission()){
			return null;
		}
		List<String> result = ebpInternal.getAvailableProfilesForCaller();
		Log.v(TAG,"getAvailableProfilesForCaller - end "+result);
		return result;
	}
	
	@Override
	public boolean isProfileActiveByCaller(String profileName) throws RemoteException {
		
		Log.v(TAG,"isProfileActiveByCaller - start - "+profileName);
		// A denied caller gets false, which looks the same as a profile that is not active.
		if(!checkNoMDMPermission()){
			return false;
		}
		boolean result = ebpInternal.isProfileActiveByCaller(profileName);
		Log.v(TAG,"isProfileActiveByCaller - end - "+result);
		return result;
	}
	
	@Override
	public boolean addVpnToBillingProfileForCurrentContainer(String billingProfileName,
			String vpnName, String vpnProfileName) throws RemoteException {
		
		// No argument validation is done; the three names go to ebpInternal as given once the
		// permission check passes.
		if(!checkNoMDMPermission()){
			return false;
		}
		boolean returnValue = ebpInternal.addVpnToBillingProfileForCurrentContainer(billingProfileName,vpnName,vpnProfileName);
		Log.v(TAG,"addVpnToBillingProfileForCurrentContainer - end,returnValue"+returnValue );
		return returnValue;

	}
	
	@Override
	public boolean removeVpnFromBillingProfileForCurrentContainer(String vpnProfileName) throws RemoteException{
		
		Log.v(TAG,"removeVpnFromBillingProfile - start, vpn profile name- "+vpnProfileName);
		// Same gate as the other caller-scoped calls; denial returns false before anything is
		// forwarded.
		if(!checkNoMDMPermission()){
			return false;
		}
		boolean returnValue = ebpInternal.removeVpnFromBillingProfileForCurrentContainer(vpnProfileName);
		Log.v(TAG,"removeVpnFromBillingProfile - end,returnValue "+returnValue );
		return returnValue;
	}
	
	@Override
	public boolean disableProfileForCurrentContainer() throws RemoteException {		
		boolean returnValue;
		Log.v(TAG,"disableProfileForCurrentContainer - start - ");
		// There are no parameters; ebpInternal works out the current container from the calling
		// context.
		if(!checkNoMDMPermission()){
			return false;
		}
		returnValue =  ebpInternal.disableProfileForCurrentContainer();
		Log.v(TAG,"disableProfileForCurrentContainer - end - "+returnValue);
		return returnValue;
	}
	
	@Override
	public boolean enableProfileForCurrentContainer(String profileName) throws RemoteException {
		
		boolean returnValue;
		// profileName is not checked for null or empty here, unlike enableProfileForContainer on
		// the admin side.
		if(!checkNoMDMPermission()){
			return false;
		}
		returnValue = ebpInternal.enableProfileForCurrentContainer(profileName);
		Log.v(TAG,"enableProfileForCurrentContainer - end - "+returnValue);
		return returnValue;
	}
	
	@Override
	public boolean addProfileForCurrentContainer(EnterpriseBillingProfile profile) throws RemoteException{
		
		boolean returnValue;
		// profile may be null; it is passed through unchanged after the permission gate.
		if(!checkNoMDMPermission()){
			return false;
		}
		returnValue = ebpInternal.addProfileForCurrentContainer(profile);
		Log.v(TAG,"addProfileForCurrentContainer end : "+returnValue);
		return returnValue;
	}
	
	@Override
	public boolean removeProfileForCurrentContainer(String profileName) throws RemoteException {
		boolean returnValue ;
		Log.v(TAG,"removeProfileForCurrentContainer - start - "+profileName);
		// Denied callers get false before any storage change is attempted.
		if(!checkNoMDMPermission()){
			return false;
		}
		returnValue = ebpInternal.removeProfileForCurrentContainer(profileName);
		Log.v(TAG,"removeProfileForCurrentContainer - end - "+returnValue);
		return returnValue;
	}
	
	@Override
	public boolean isProfileEnabled(ContextInfo adminContextInfo, String profileName) throws RemoteException {
		
		synchronized(this){
			
			Log.v(TAG,"isProfileEnabled - start "+profileName);
			boolean result = false;
			// Only the admin info is validated; profileName is forwarded unchecked.
			if(adminContextInfo != null ){
				enforceActiveAdminEnterpriseBillingPermission(adminContextInfo);
				result = ebpInternal.isProfileEnabled(adminContextInfo, profileName);
			}else{
				Log.v(TAG,"isProfileEnabled - Error Invalid parameter - "+adminContextInfo + ", "+profileName);
			}
			Log.v(TAG,"isProfileEnabled - end  - "+result);
			return result;
		}
	}
	
	@Override
	public boolean enableProfileForContainer(ContextInfo adminInfo,String profileName) throws RemoteException {
		
		synchronized(this){
			
			Log.v(TAG,"enableProfileForContainer - start - "+profileName);
			boolean result = false;
			// The admin container variant requires a non-empty profile name, matching
			// activateProfile and enableProfileForApps.
			if(adminInfo != null && profileName!=null && profileName.length()>0){
				enforceActiveAdminEnterpriseBillingPermission(adminInfo);
				result = ebpInternal.enableProfileForContainer(adminInfo,profileName);
			}else{
				Log.v(TAG,"enableProfileForContainer - Invalid parameter - "+adminInfo+", "+profileName);
			}
			Log.v(TAG,"enableProfileForContainer - end - "+result);
			return result;
		}
	}
	
	@Override
	public boolean disableProfileForContainer(ContextInfo adminInfo) throws RemoteException {
		
		synchronized(this){
			Log.v(TAG,"disableProfileForContainer - start - ");
			boolean result = false;
			// Only the admin info is passed on, so the profile name plays no part in disabling.
			if(adminInfo != null ){
				enforceActiveAdminEnterpriseBillingPermission(adminInfo);
				result = ebpInternal.disableProfileForContainer(adminInfo);
			}else{
				Log.v(TAG,"disableProfileForContainer - Error Invalid parameter - "+adminInfo);
			}
			Log.v(TAG,"disableProfileForContainer - end - "+result);
			return result;
		}
	}
	
	@Override
	public EnterpriseBillingProfile getProfileForContainer(ContextInfo adminInfo) throws RemoteException{
		
		synchronized(this){
			Log.v(TAG,"getProfileForContainer - start ");
			EnterpriseBillingProfile result = null;
			// Null admin info yields null, which looks the same as no profile being assigned.
			if(adminInfo != null){
				enforceActiveAdminEnterpriseBillingPermission(adminInfo);
				result = ebpInternal.getProfileForContainer(adminInfo);
			}else{
				Log.v(TAG,"getProfileForContainer - Error invalid parameter"+adminInfo);
			}
			Log.v(TAG,"getProfileForContainer - "+result);
			return result;
		}
	}
	
	@Override
	public List<Integer> getContainersUsingProfile(ContextInfo adminContextInfo, String profileName) throws RemoteException {
		
		synchronized(this){
			
			Log.v(TAG,"getContainersUsingProfile - start");
			List<Integer> result = null;
			// profileName is forwarded unchecked; a null result covers both invalid admin info and
			// no data from ebpInternal.
			if(adminContextInfo != null ){
				enforceActiveAdminEnterpriseBillingPermission(adminContextInfo);
				result = ebpInternal.getContainersUsingProfile(adminContextInfo,profileName);
			}else{
				Log.v(TAG,"getContainersUsingProfile - Error invalid parameter -"+adminContextInfo+", "+profileName);
			}
			Log.v(TAG,"getContainersUsingProfile - end - "+result);
			return result;
		}
	}
	
	@Override
	public boolean isProfileTurnedOn(ContextInfo adminInfo,String profileName) throws RemoteException {
		synchronized(this){
			boolean result = false;
			Log.v(TAG,"isProfileTurnedOn - "+profileName);
			// false covers both invalid admin info and a profile that is not turned on.
			if(adminInfo!=null){
				enforceActiveAdminEnterpriseBillingPermission(adminInfo);
				result = ebpInternal.isProfileTurnedOn(adminInfo,profileName);
			}else{
				Log.v(TAG,"isProfileTurnedOn - Error invalid parameter - "+adminInfo+", "+profileName);
			}
			Log.v(TAG,"isProfileTurnedOn - end  - "+result);
			return result;
		}
	}
	
	// Called from onPreAdminRemoval for each profile tied to the departing admin. Unlike the
	// binder methods it performs no permission enforcement and takes no lock.
	private void deactivateEnterpriseBilling(String profileName) {
		Log.v(TAG,"- deactivateEnterpriseBilling - profile  "+profileName);
		ebpInternal.deactivateEnterpriseBillingInternal(profileName);
	}
	
	@Override
	public boolean updateProfile(ContextInfo adminContextInfo,EnterpriseBillingProfile profile) throws RemoteException {
		synchronized(this){
			Log.v(TAG,"updateProfile - start - ");
			boolean result= false;
			// profile may be null; only the admin info is validated before forwarding.
			if(adminContextInfo != null ){
				enforceActiveAdminEnterpriseBillingPermission(adminContextInfo);
				result =  ebpInternal.updateProfile(adminContextInfo,profile);
			}else{
				Log.v(TAG,"updateProfile - Error, invalid input parameter- "+adminContextInfo + ", "+profile);
			}
			Log.v(TAG,"updateProfile - end - "+result);
			return result;
		}
	}
	
	@Override
	public boolean turnOffProfile(ContextInfo adminInfo, String profileName) throws RemoteException {
		synchronized(this){
			Log.v(TAG,"turnOffProfile - start  - ");
			boolean result = false;
			// profileName goes to ebpInternal unchecked; false covers both invalid admin info and
			// a refused change.
			if(adminInfo != null ){
				enforceActiveAdminEnterpriseBillingPermission(adminInfo);
				result = ebpInternal.turnOffProfile(adminInfo,profileName);
			}else{
				Log.v(TAG,"turnOffProfile - Error invalid parameter - "+adminInfo+", "+profileName);
			}
			Log.v(TAG,"turnOffProfile - end  - "+result);
			return result;
		}
	}
	
	@Override
	public boolean turnOnProfile(ContextInfo adminInfo, String profileName)	throws RemoteException {
		synchronized(this){
			Log.v(TAG,"turnOnProfile - "+profileName);
			boolean result = false;
			// Same pattern as turnOffProfile: only the admin info is checked before forwarding.
			if(adminInfo != null){
				enforceActiveAdminEnterpriseBillingPermission(adminInfo);
				result = ebpInternal.turnOnProfile(adminInfo,profileName);
		}else{
				Log.v(TAG,"turnOnProfile - Error invalid parameter  - "+ adminInfo+ ", "+profileName);
			}
			Log.v(TAG,"turnOnProfile - end  - "+result);
			return result;
		}
	}
	
	@Override
	public boolean allowRoaming(ContextInfo adminInfo,String profileName, boolean allowRoaming) throws RemoteException {
		synchronized(this){
			Log.v(TAG,"allowRoaming");
			boolean result = false;
			// The allowRoaming flag and profileName are passed through as given; no end log is
			// written here.
			if(adminInfo != null ){
				enforceActiveAdminEnterpriseBillingPermission(adminInfo);
				result = ebpInternal.allowRoaming(adminInfo,profileName,allowRoaming);
			}else{
				Log.v(TAG,"allowRoaming- Error invalid parameter- "+adminInfo+", "+profileName);
			}
			return result;
		}
	}
	
	@Override
	public boolean isRoamingAllowed(ContextInfo adminInfo, String profileName) throws RemoteException {
		synchronized(this){
			Log.v(TAG,"isWifiRoamingAllowed - start -  "+profileName );
			boolean result = false;
			// false is returned both for invalid admin info and when roaming is not allowed.
			if(adminInfo != null ){
				enforceActiveAdminEnterpriseBillingPermission(adminInfo);
				result = ebpInternal.isRoamingAllowed(adminInfo,profileName);
			}
			else{
				Log.v(TAG,"isWifiRoamingAllowed- Error invalid parameter- "+adminInfo+ ", "+profileName);
			}
			Log.v(TAG,"isWifiRoamingAllowed - end -  "+result);
			return result;
		}
	}
	
	@Override
	public void allowWifiFallback(ContextInfo adminInfo,String profileName, boolean allowFallback) throws RemoteException {
		
		synchronized(this){
			Log.v(TAG,"allowWifiFallback- start -");
			// As a void method, it gives the caller no success indication; invalid admin info is
			// only logged.
			if(adminInfo != null ){
				enforceActiveAdminEnterpriseBillingPermission(adminInfo);
				ebpInternal.allowWifiFallback(adminInfo,profileName,allowFallback);
			}else{
				Log.v(TAG,"allowWifiFallback- Error invalid parameter-"+adminInfo+", "+profileName);
			}
			Log.v(TAG,"allowWifiFallback- end -");
		}
	}
	
	@Override
	public boolean isWifiFallbackAllowed(ContextInfo adminInfo, String profileName) throws RemoteException {
		synchronized(this){
			Log.v(TAG,"isWifiFallbackAllowed - start -  "+profileName);
			boolean result = false;
			// false covers both invalid admin info and fallback not being allowed.
			if(adminInfo != null){
				enforceActiveAdminEnterpriseBillingPermission(adminInfo);
				result = ebpInternal.isWifiFallbackAllowed(adminInfo,profileName);
			}
			else{
				Log.v(TAG,"isWifiFallbackAllowed - Error invalid parameter - "+adminInfo+", "+profileName);
			}
			Log.v(TAG,"isWifiFallbackAllowed - end - "+result);
			return result;
		}
	}
	
	// A null lookup result is not cached, so the next call tries the lookup again. The cast raises
	// ClassCastException if the registered service is of another type.
	private EnterpriseDeviceManager getEnterpriseDeviceManager(){
		if(mEDM==null){
			mEDM = (EnterpriseDeviceManager) mContext.getSystemService("enterprise_policy_new");
		}
		return mEDM;
	}
	
	private ContextInfo enforceActiveAdminEnterpriseBillingPermission(ContextInfo contextInfo){
		// A fresh list holding both billing permission names is built on every call and handed to
		// the device manager in one request.
		ArrayList<String> permission = new ArrayList<String>(Arrays.asList(
				"com.sec.enterprise.knox.permission.KNOX_ENTERPRISE_BILLING",
				"com.samsung.android.knox.permission.KNOX_EBILLING"));
		// Every caller in this class ignores the returned ContextInfo and keeps using its own
		// argument.
		return getEnterpriseDeviceManager().enforceActiveAdminPermissionByContext(contextInfo, permission);
	}
	
	// Checks the legacy no-MDM permission first and falls back to the newer one when the legacy one is not granted.
	private boolean checkNoMDMPermission(){
		// Callers turn a false result into a false or null return rather than an exception.
		Log.v(TAG,"checkNoMDMPermission: start: ");
		boolean result = false;
		try{
			// Either permission granted through checkCallingOrSelfPermission makes the result
			// true; with neither granted the result stays false.
			if(mContext.checkCallingOrSelfPermission("com.sec.enterprise.knox.permission.KNOX_ENTERPRISE_BILLING_NOMDM")==PackageManager.PERMISSION_GRANTED
					|| mContext.checkCallingOrSelfPermission("com.samsung.android.knox.permission.KNOX_EBILLING_NOMDM")==PackageManager.PERMISSION_GRANTED)
				result = true;
		}catch(SecurityException e){
			// Reached only when evaluating the pair threw SecurityException; this retries only the
			// newer permission name.
			try{
				if(mContext.checkCallingOrSelfPermission("com.samsung.android.knox.permission.KNOX_EBILLING_NOMDM")==PackageManager.PERMISSION_GRANTED)
					result = true;
			}catch (SecurityException se) {
				// A second SecurityException is replaced by one whose message names both
				// permissions, so callers see which grants would satisfy the check.
				throw new SecurityException("Permission denied - missing com.sec.enterprise.knox.permission.KNOX_ENTERPRISE_BILLING_NOMDM or com.samsung.android.knox.permission.KNOX_EBILLING_NOMDM permission");
			}
		}
		Log.v(TAG,"checkNoMDMPermission: end: "+result);
		return result;
	}
	
}
