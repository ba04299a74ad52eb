/*
 * Holds one S/MIME certificate entry: its path, password, an integer mode and the caller's
 * ContextInfo, all stored unchanged by the constructor.
 */
package com.android.server.enterprise.email;

import com.samsung.android.knox.ContextInfo;

class AccountSMIMECertificate {

	public String mPath;
	public String mPassword;
	public int sMode;
	public ContextInfo mCxtInfo;
	
	public AccountSMIMECertificate(ContextInfo ci, String path, String password, int mode)
	{
		mPath = path;
		mPassword = password;
		sMode = mode;
		mCxtInfo = ci;
	}

}
