/*
 * Holds one email account's settings in public fields, filled by one of four constructors and then
 * read field by field. The no-argument constructor leaves every field at its Java default except
 * mId. The second constructor builds a non-EAS account from separate incoming and outgoing server
 * names, ports and credentials, and reuses the account name as display name, address and sender
 * name. The two EAS constructors point both directions at one server with protocol "eas" and port
 * 0. They differ only in whether the peak and roaming schedule, retrieval size and sender-based
 * notify values come from arguments. The string constants are keys for these settings and for
 * policy records.
 */
package com.android.server.enterprise.email;

class AccountMetaData {
	/**
	 * Keys for a policy record's id, name, value, type and owning account; ID further down has the
	 * same "_id" value.
	 */
	public static final String DPM_POLICIES_ID = "_id";
	public static final String DPM_POLICIES_POLICYNAME = "name";
	public static final String DPM_POLICIES_POLICYVALUE = "value";
	public static final String DPM_POLICIES_POLICYTYPE = "type";
	public static final String DPM_POLICIES_ACCOUNTID = "account_id";
	public static final String DPM_POLICIES_POLICYNAME_ALLOWHTMLEMAIL = "AllowHTMLEmail";

    public static final String COMPATIBILITY_UUID = "compatibilityUuid";
    public static final String DISPLAY_NAME = "displayName";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final String FLAGS = "flags";
    public static final String SYNC_LOOKBACK = "syncLookback";
    public static final String SYNC_INTERVAL = "syncInterval";
    public static final String HOST_AUTH_KEY_RECV = "hostAuthKeyRecv";
    public static final String IS_DEFAULT = "isDefault";
    public static final String SENDER_NAME = "senderName";
    public static final String SIGNATURE = "signature";
    public static final String PROTOCOL = "protocol";
    public static final String DOMAIN = "domain";
    public static final String ADDRESS = "address";
    public static final String PORT = "port";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String IS_SIGNATURE_EDITED = "isSignatureEdited";
    public static final String HOST_AUTH_KEY_SEND = "hostAuthKeySend";

    public static final String PROTOCOL_VERSION = "protocolVersion";

    public static final String SYNC_CALENDAR_LOOKBACK = "calendarSyncLookback";
    public static final String RINGTONE_URI = "ringtoneUri";

    public static final String ID = "_id";
	
	public static final String SYNC_EMAIL_TRUNCATIONSIZE = "emailsize";
    public static final String SYNC_EMAIL_ROAMING_TRUNCATIONSIZE = "roamingemailsize";
    public static final String PEAK_SCHEDULE = "peakSchedule";
    public static final String OFF_PEAK_SCHEDULE= "offPeakSchedule";
    public static final String ROAMING_SCHEDULE ="roamingSchedule";
    
    public static final String PEAK_DAYS = "peakDays";
    public static final String PEAK_START_MINUTE = "peakStartMinute";
    public static final String PEAK_END_MINUTE = "peakEndMinute";
    
    /**
     * The notify and vibrate bits reuse the values of the SSL and TLS bits (0x1 and 0x2), so each
     * group can only be read correctly from its own int; in a combined value, notify-new-mail and
     * use-SSL could not be told apart.
     */
    public static final int FLAGS_NOTIFY_NEW_MAIL = 0x00000001;
    public static final int FLAGS_VIBRATE_ALWAYS = 0x00000002;
    public static final int FLAGS_VIBRATE_WHEN_SILENT = 0x00000040;
    public static final int FLAGS_USE_SSL = 0x00000001;
    public static final int FLAGS_USE_TLS = 0x00000002;
    public static final int FLAGS_ACCEPT_ALL_CERT = 0x00000008;
    
    public String mProtocolVersion;
	public int mFlags;
	public long mHostAuthKeyRecv;
	public long mHostAuthKeySend;
	public boolean mIsDefault;
	public String mEmailAddress;
	public int mSyncLookback;
	public int mSyncInterval;
	public String mDisplayName;
	public String mCompatibilityUuid;
	public String mSenderName;
	public boolean mNotify;
	public boolean mEmailNotificationVibrateAlways;
	public boolean mEmailNotificationVibrateWhenSilent;
	/**
	 * No constructor assigns mId, so every instance starts with -1 here until a caller sets it.
	 */
	public int mId = -1;
	public String mSignature;
	public String mInComingProtocol;
	public String mInComingServerAddress;
	public int mInComingServerPort;
	public String mInComingServerLogin;
	public String mInComingServerPassword;
	public boolean mInComingServerUseTLS;
	public boolean mInComingServerUseSSL;
	public boolean mInComingServerAcceptAllCertificates;
	public int mInComingServerFlags;
	public String mInComingServerPathPrefix;
	public String mOutGoingProtocol;
	public String mOutGoingServerAddress;
	public int mOutGoingServerPort;
	public String mOutGoingServerLogin;
	public String mOutGoingServerPassword;
	public boolean mOutGoingServerUseTLS;
	public boolean mOutGoingServerUseSSL;
	public boolean mOutGoingServerAcceptAllCertificates;
	public int mOutGoingServerFlags;
	public String mRingtoneUri;
	public String mOutGoingServerPathPrefix;
	public int mSyncCalendarAge;
	public String mEasDomain;
	public boolean mAllowHTMLEmail;
	public int mPeakDays;
	public int mPeakStartMinute;
	public int mPeakEndMinute;

	/**
	 * Package-private, unlike the other fields; the two EAS constructors set it true and the
	 * server-pair constructor sets it false.
	 */
	boolean mIsEAS = false;
	public int mEmailBodyTruncationSize;
	public int mEmailRoamingBodyTruncationSize;
	public int mPeakSyncSchedule;
	public int mOffPeakSyncSchedule;
	public int mRoamingSyncSchedule;
	/**
	 * Only the longest constructor fills this, from emailAge; the other constructors leave it 0.
	 */
	public int mRetrivalSize;
	
	/**
	 * Leaves strings null, numbers 0 and booleans false, so mHostAuthKeyRecv and mHostAuthKeySend
	 * are 0 here rather than the -1 the other constructors use.
	 */
	public AccountMetaData()
	{
	}

	/**
	 * Ports, names and credentials are stored exactly as passed, with no range or null checks;
	 * SSL, TLS and accept-all-certificates start off in both directions.
	 */
	public AccountMetaData(String accountName, String In_ProtocolType,
			String In_ServerName, int In_ServeImapPortr,
			String In_UserName, String In_UserPass,
			String Out_ProtocolType, String Out_ServerName, int Out_ServeImapPortr,
			String Out_UserName, String Out_UserPass) 
	{
			
        mIsEAS                            = false;
        mFlags                            = 0;
        mCompatibilityUuid                = null;
        mRingtoneUri                      = null;
        mEasDomain                        = null;
        // Every constructor with arguments sets both host auth keys to -1.
        mHostAuthKeyRecv                  = -1;
        mHostAuthKeySend                  = -1;
		
		mDisplayName					= accountName;
		mEmailAddress					= accountName;
		// Fixed defaults for this account type: lookback 1 and interval -1, regardless of any
		// caller input.
		mSyncLookback 					= 1;
		mSyncInterval 					= -1;
		mIsDefault 						= false;
		mProtocolVersion 				=null;	
		mSenderName 					= accountName;
		mSignature 						= null;
		mEmailNotificationVibrateAlways = false;
		mEmailNotificationVibrateWhenSilent = false;
		mInComingProtocol 				= In_ProtocolType;
		mInComingServerAddress 			= In_ServerName;
		mInComingServerPort 			= In_ServeImapPortr;
		mInComingServerUseSSL 			= false;
		mInComingServerUseTLS 			= false;
		mInComingServerAcceptAllCertificates = false;
		mInComingServerLogin 			= In_UserName;
		mInComingServerPassword 		= In_UserPass;
		mInComingServerPathPrefix 		= null;
			
		mOutGoingProtocol 				= Out_ProtocolType;
		mOutGoingServerAddress 			= Out_ServerName;
		mOutGoingServerPort 			= Out_ServeImapPortr;
		mOutGoingServerUseSSL 			= false;
		mOutGoingServerUseTLS 			= false;
		mOutGoingServerAcceptAllCertificates = false;
		mOutGoingServerLogin 			= Out_UserName;
		mOutGoingServerPassword 		= Out_UserPass;
		mOutGoingServerPathPrefix 		= null;
		// All peak, off-peak and roaming schedule values, the retrieval size and mNotify start at
		// zero or false for a non-EAS account.
		mPeakDays = 0;
		mPeakStartMinute = 0;
		mPeakEndMinute = 0;
		mPeakSyncSchedule = 0;
		mOffPeakSyncSchedule = 0;
		mRoamingSyncSchedule = 0;
		mRetrivalSize = 0;
		mNotify = false;
	}

	// For EAS
	public AccountMetaData(String accountName, String emailAddress,	String userName, String serverDomain, 
		    int syncLookback,int syncInterval, String senderName, String protocolVersion, String signature, 
		    boolean emailNotificationVibrateAlways,	boolean emailNotificationVibrateWhenSilent,	String easserver, 
		    boolean useEncryption, boolean easacceptallcert, String easpassword, boolean isDefaultAcc ) 
	{
		
        // Both directions share one server, login and password, and useEncryption turns on SSL for
        // both, while TLS is always off.
        mIsEAS                          = true;
        mFlags                          = 0;
        mCompatibilityUuid              = null;
        mRingtoneUri                    = null;
        mEasDomain                      = serverDomain;
        mHostAuthKeyRecv                = -1;
        mHostAuthKeySend                = -1;
        
		mDisplayName					= accountName;
		mEmailAddress					= emailAddress;
        
		// Lookback outside 1..6 falls back to 1
		if(1 <= syncLookback && syncLookback <= 6)
			mSyncLookback 				= syncLookback;
        else
		mSyncLookback 					= 1;
	
		// Stored unchecked, unlike the lookback above, and also copied into mOffPeakSyncSchedule
		// below.
		mSyncInterval 					= syncInterval;
		mIsDefault 						= isDefaultAcc;
		mProtocolVersion 				= protocolVersion;	
		mSenderName 					= senderName;
		mSignature 						= signature;
		mEmailNotificationVibrateAlways = emailNotificationVibrateAlways;
		mEmailNotificationVibrateWhenSilent = emailNotificationVibrateWhenSilent;
		mInComingProtocol 			    = "eas";
		mInComingServerAddress 			= easserver;
		// Port 0 is written for both directions; this constructor takes no port argument.
		mInComingServerPort 			= 0;
		mInComingServerUseSSL 			= useEncryption;
		mInComingServerUseTLS 			= false;
		mInComingServerAcceptAllCertificates = easacceptallcert;
		mInComingServerLogin 			= userName;
		mInComingServerPassword 		= easpassword;
		mInComingServerPathPrefix 		= null;
			
		mOutGoingProtocol 				    = "eas";
		mOutGoingServerAddress 	    		= easserver;
		mOutGoingServerPort 			    = 0;
		mOutGoingServerUseSSL 				= useEncryption;
		mOutGoingServerUseTLS 				= false;
		mOutGoingServerAcceptAllCertificates = easacceptallcert;
		mOutGoingServerLogin 				= userName;
		mOutGoingServerPassword 			= easpassword;
		mOutGoingServerPathPrefix 			= null;
		mPeakDays = 0;
		mPeakStartMinute = 0;
		mPeakEndMinute = 0;
		// The peak schedule is fixed at -1 and the off-peak schedule mirrors syncInterval, so
		// syncInterval 15 yields peak -1, off-peak 15 and roaming 0.
		mPeakSyncSchedule =-1;
		mOffPeakSyncSchedule = syncInterval;
		mRoamingSyncSchedule = 0;
		mRetrivalSize = 0;
		mNotify = false;
	}

	/**
	 * Sets up the same EAS account as the previous constructor, but the peak days and minutes, the
	 * peak and roaming intervals, the email age and sender-based notify come from arguments. None
	 * of these are range checked. Lookback is clamped as before: 9 or 0 become 1, while 3 stays 3.
	 */
	public AccountMetaData(String accountName, 
    		String emailAddress,
    		String userName,
    		String serverDomain, 
    		int syncLookback, 
    		int syncInterval,
    		String senderName,
    		String protocolVersion,
    		String signature,
    		boolean emailNotificationVibrateAlways,
    		boolean emailNotificationVibrateWhenSilent,
    		String easserver,
    		boolean useEncryption,
    		boolean easacceptallcert,
    		String easpassword,
    		boolean isDefaultAcc,
    		int peakDays, 
    		int peakStartMinute, 
    		int peakEndMinute,
    		int peakInterval, 
    		int roamingInterval,
    		int emailAge,
    		boolean senderBasedNotify
    		
    		) 
	{
		// Identity, server and security fields follow the same rules as the shorter EAS
		// constructor; only the schedule fields near the end differ.
		mIsEAS                          = true;
		mFlags                          = 0;
        mCompatibilityUuid              = null;
        mRingtoneUri                    = null;
        mEasDomain                      = serverDomain;
        mHostAuthKeyRecv                = -1;
        mHostAuthKeySend                = -1;
        
		mDisplayName					= accountName;
		mEmailAddress					= emailAddress;
		// Lookback outside 1..6 falls back to 1
		if(1 <= syncLookback && syncLookback <= 6)
			mSyncLookback 				= syncLookback;
        else
		mSyncLookback 					= 1;
	
		// As in the shorter EAS constructor, syncInterval is kept both here and as the off-peak
		// schedule.
		mSyncInterval 					= syncInterval;
		mIsDefault 						= isDefaultAcc;
		mProtocolVersion 				= protocolVersion;	
		mSenderName 					= senderName;
		mSignature 						= signature;
		mEmailNotificationVibrateAlways = emailNotificationVibrateAlways;
		mEmailNotificationVibrateWhenSilent = emailNotificationVibrateWhenSilent;
		mInComingProtocol 			    = "eas";
		mInComingServerAddress 			= easserver;
		mInComingServerPort 			= 0;
		mInComingServerUseSSL 			= useEncryption;
		mInComingServerUseTLS 			= false;
		mInComingServerAcceptAllCertificates = easacceptallcert;
		mInComingServerLogin 			= userName;
		mInComingServerPassword 		= easpassword;
		mInComingServerPathPrefix 		= null;
			
		mOutGoingProtocol 				    = "eas";
		mOutGoingServerAddress 	    		= easserver;
		mOutGoingServerPort 			    = 0;
		mOutGoingServerUseSSL 				= useEncryption;
		mOutGoingServerUseTLS 				= false;
		mOutGoingServerAcceptAllCertificates = easacceptallcert;
		mOutGoingServerLogin 				= userName;
		mOutGoingServerPassword 			= easpassword;
		mOutGoingServerPathPrefix 			= null;
		// Peak days and the start and end minutes are stored as given, so a start minute after the
		// end minute is not rejected here.
		mPeakDays = peakDays;
		mPeakStartMinute = peakStartMinute;
		mPeakEndMinute = peakEndMinute;
		// Unlike the shorter EAS constructor, the peak schedule comes from peakInterval instead of
		// a fixed -1; for example, peakInterval 5 with syncInterval 30 gives peak 5 and off-peak
		// 30.
		mPeakSyncSchedule =peakInterval;
		mOffPeakSyncSchedule = syncInterval;
		mRoamingSyncSchedule = roamingInterval;
		// The email age argument is what ends up as the retrieval size.
		mRetrivalSize = emailAge;
		// Only this constructor can turn mNotify on; the others always set it false.
		mNotify = senderBasedNotify;
 }
}
