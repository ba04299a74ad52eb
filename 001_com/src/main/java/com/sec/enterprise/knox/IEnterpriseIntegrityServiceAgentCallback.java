/*
 * Declares a Binder callback contract through which an integrity-scanning agent and its host talk
 * across processes. Callers can start a platform scan, report per-item results, errors, success
 * and progress, and store, read, update or delete baseline blobs of three kinds: pre, platform,
 * and per-package third-party. They can also commit or roll back, and query installed package
 * names and details. Stub receives transactions, checks the interface token, unpacks arguments and
 * dispatches to the abstract methods, while Proxy packs the same arguments into a Parcel and sends
 * them over the remote binder. Both sides must agree on each transaction code and on the exact
 * order in which every field is written and read.
 */
package com.sec.enterprise.knox;

import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method throws RemoteException because a call may cross a process boundary and fail in
 * transit; a caller that obtained the object through asInterface cannot tell at compile time
 * whether it is local or remote.
 */
public interface IEnterpriseIntegrityServiceAgentCallback extends IInterface
{
	/**
	 * family and packageName travel as raw byte arrays rather than strings, so their encoding is
	 * left to the two endpoints; a null array survives the round trip as null.
	 */
	public void checkResult(int scanType, int resultCode, String antiMalwareName, byte[] family, byte[] packageName, int malwareSeverity) throws RemoteException;
	public boolean commit() throws RemoteException;
	/**
	 * Differs from delete3rdPartyBaseline below only by letter case and its String argument; the
	 * two are separate operations with their own transaction codes, 16 and 22.
	 */
	public boolean delete3rdPartyBaseLine(String signer) throws RemoteException;
	public boolean delete3rdPartyBaseline() throws RemoteException;
	public boolean deletePlatformBaseLine() throws RemoteException;
	public boolean deletePreBaseLine() throws RemoteException;
	/**
	 * The reply is built from PackageInfo.CREATOR on the proxy side, so each element returned by
	 * the remote implementation is a fresh copy in the caller's process.
	 */
	public List<PackageInfo> getPackageInfo(List<String> list) throws RemoteException;
	public List<String> getPackageList() throws RemoteException;
	public String getVersion() throws RemoteException;
	public byte[] performPlatformScan() throws RemoteException;
	public void progress(int scanType, int percentage) throws RemoteException;
	public byte[] read3rdPartyBaseLine(String packageName) throws RemoteException;
	public byte[] readPlatformBaseLine() throws RemoteException;
	public byte[] readPreBaseLine() throws RemoteException;
	public void reportError(int errorCode, int scanType, String extra, int errNo) throws RemoteException;
	public void reportSuccess(int scanType) throws RemoteException;
	public boolean rollback() throws RemoteException;
	public boolean store3rdPartyBaseLine(String packageName, byte[] family) throws RemoteException;
	public boolean storePlatformBaseLine(byte[] data) throws RemoteException;
	public boolean storePreBaseLine(byte[] data) throws RemoteException;
	public boolean update3rdPartyBaseLine(String packageName, byte[] data) throws RemoteException;
	public boolean updatePlatformBaseLine(byte[] data) throws RemoteException;



	/**
	 * Server-side base: a concrete subclass implements the interface methods, and onTransact turns
	 * each incoming Parcel into a call on them.
	 */
	public static abstract class Stub extends Binder implements com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback {
		/**
		 * Interface token written at the head of every request and checked by enforceInterface in
		 * each case, so a Parcel meant for another interface is rejected before any argument is
		 * read.
		 */
		private static final String DESCRIPTOR = "com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback";
		/**
		 * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and must stay identical
		 * for the Proxy and Stub sides. Renumbering one entry would make an older peer run a
		 * different method with misread arguments: for example, code 2 is checkResult here.
		 */
		static final int TRANSACTION_performPlatformScan = 1;
		static final int TRANSACTION_checkResult = 2;
		static final int TRANSACTION_reportError = 3;
		static final int TRANSACTION_reportSuccess = 4;
		static final int TRANSACTION_progress = 5;
		static final int TRANSACTION_storePreBaseLine = 6;
		static final int TRANSACTION_readPreBaseLine = 7;
		static final int TRANSACTION_deletePreBaseLine = 8;
		static final int TRANSACTION_storePlatformBaseLine = 9;
		static final int TRANSACTION_updatePlatformBaseLine = 10;
		static final int TRANSACTION_readPlatformBaseLine = 11;
		static final int TRANSACTION_deletePlatformBaseLine = 12;
		static final int TRANSACTION_store3rdPartyBaseLine = 13;
		static final int TRANSACTION_update3rdPartyBaseLine = 14;
		static final int TRANSACTION_read3rdPartyBaseLine = 15;
		static final int TRANSACTION_delete3rdPartyBaseLine = 16;
		static final int TRANSACTION_commit = 17;
		static final int TRANSACTION_rollback = 18;
		static final int TRANSACTION_getVersion = 19;
		static final int TRANSACTION_getPackageList = 20;
		static final int TRANSACTION_getPackageInfo = 21;
		static final int TRANSACTION_delete3rdPartyBaseline = 22;

		public Stub(){
			// Registers this object under the descriptor so queryLocalInterface on the same binder
			// returns it, which is what lets asInterface skip parceling for in-process callers.
			this.attachInterface(this, "com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
		}

		/**
		 * Returns null for a null binder; returns the object itself when the binder lives in this
		 * process and implements the interface; otherwise wraps it in a Proxy. For example, a
		 * binder received from another process gives null from queryLocalInterface, so the Proxy
		 * path is taken.
		 */
		public static IEnterpriseIntegrityServiceAgentCallback asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface iface = obj.queryLocalInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
			if (iface != null && iface instanceof IEnterpriseIntegrityServiceAgentCallback){
				return (IEnterpriseIntegrityServiceAgentCallback)iface;
			}
			return new IEnterpriseIntegrityServiceAgentCallback.Stub.Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
									throws RemoteException {
			switch(code){
				// Answers a descriptor query without enforcing a token, since the caller is asking
				// which interface this is.
				case INTERFACE_TRANSACTION:{
					reply.writeString("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					return true;
				}
				case TRANSACTION_performPlatformScan:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					byte[] _result = performPlatformScan();
					reply.writeNoException();
					// writeByteArray writes a length of -1 for a null array, so a null result
					// reaches the caller as null rather than an empty array.
					reply.writeByteArray(_result);;
					return true;
				}
				case TRANSACTION_checkResult:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					// Field order here (scanType, resultCode, name, family, package, severity)
					// must mirror the writes in Proxy.checkResult; swapping two ints would go
					// undetected because both are plain ints.
					int _scanType = data.readInt();
					int _resultCode = data.readInt();
					String _antiMalwareName = data.readString();
					byte[] _family = data.createByteArray();
					byte[] _packageName = data.createByteArray();
					int _malwareSeverity = data.readInt();
					checkResult(_scanType, _resultCode, _antiMalwareName, _family, _packageName, _malwareSeverity);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_reportError:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					// errorCode is read before scanType, matching Proxy.reportError; this is the
					// reverse of the order checkResult uses for its leading ints.
					int _errorCode = data.readInt();
					int _scanType = data.readInt();
					String _extra = data.readString();
					int _errNo = data.readInt();
					reportError(_errorCode, _scanType, _extra, _errNo);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_reportSuccess:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					int _scanType = data.readInt();
					reportSuccess(_scanType);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_progress:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					int _scanType = data.readInt();
					int _percentage = data.readInt();
					progress(_scanType, _percentage);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_storePreBaseLine:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					byte[] _data = data.createByteArray();
					boolean _result = storePreBaseLine(_data);
					reply.writeNoException();
					// Booleans cross the boundary as an int, 1 for true and 0 for false; the proxy
					// treats any nonzero value as true.
					reply.writeInt((_result)?1:0);
					return true;
				}
				case TRANSACTION_readPreBaseLine:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					byte[] _result = readPreBaseLine();
					reply.writeNoException();
					reply.writeByteArray(_result);;
					return true;
				}
				case TRANSACTION_deletePreBaseLine:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					boolean _result = deletePreBaseLine();
					reply.writeNoException();
					reply.writeInt((_result)?1:0);
					return true;
				}
				case TRANSACTION_storePlatformBaseLine:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					byte[] _data = data.createByteArray();
					boolean _result = storePlatformBaseLine(_data);
					reply.writeNoException();
					reply.writeInt((_result)?1:0);
					return true;
				}
				case TRANSACTION_updatePlatformBaseLine:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					byte[] _data = data.createByteArray();
					boolean _result = updatePlatformBaseLine(_data);
					reply.writeNoException();
					reply.writeInt((_result)?1:0);
					return true;
				}
				case TRANSACTION_readPlatformBaseLine:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					byte[] _result = readPlatformBaseLine();
					reply.writeNoException();
					reply.writeByteArray(_result);;
					return true;
				}
				case TRANSACTION_deletePlatformBaseLine:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					boolean _result = deletePlatformBaseLine();
					reply.writeNoException();
					reply.writeInt((_result)?1:0);
					return true;
				}
				case TRANSACTION_store3rdPartyBaseLine:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					// Package name comes before the blob, matching Proxy.store3rdPartyBaseLine;
					// update3rdPartyBaseLine uses the same layout under a different code.
					String _packageName = data.readString();
					byte[] _data = data.createByteArray();
					boolean _result = store3rdPartyBaseLine(_packageName, _data);
					reply.writeNoException();
					reply.writeInt((_result)?1:0);
					return true;
				}
				case TRANSACTION_update3rdPartyBaseLine:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					String _packageName = data.readString();
					byte[] _data = data.createByteArray();
					boolean _result = update3rdPartyBaseLine(_packageName, _data);
					reply.writeNoException();
					reply.writeInt((_result)?1:0);
					return true;
				}
				case TRANSACTION_read3rdPartyBaseLine:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					String _packageName = data.readString();
					byte[] _result = read3rdPartyBaseLine(_packageName);
					reply.writeNoException();
					reply.writeByteArray(_result);;
					return true;
				}
				case TRANSACTION_delete3rdPartyBaseLine:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					// The single string argument is passed straight through under the name signer;
					// this code does not check what it identifies.
					String _signer = data.readString();
					boolean _result = delete3rdPartyBaseLine(_signer);
					reply.writeNoException();
					reply.writeInt((_result)?1:0);
					return true;
				}
				case TRANSACTION_commit:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					boolean _result = commit();
					reply.writeNoException();
					reply.writeInt((_result)?1:0);
					return true;
				}
				case TRANSACTION_rollback:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					boolean _result = rollback();
					reply.writeNoException();
					reply.writeInt((_result)?1:0);
					return true;
				}
				case TRANSACTION_getVersion:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					String _result = getVersion();
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_getPackageList:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					List<String> _result = getPackageList();
					reply.writeNoException();
					reply.writeStringList(_result);
					return true;
				}
				case TRANSACTION_getPackageInfo:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					// createStringArrayList returns null when the proxy sent a null list, so the
					// implementation must accept null as well as an empty list.
					List<String> data1 = data.createStringArrayList();
					List _result = getPackageInfo(data1);
					reply.writeNoException();
					// writeTypedList writes a count and then each PackageInfo through its own
					// writeToParcel; a null list is written as count -1 and read back as null.
					reply.writeTypedList(_result);
					return true;
				}
				case TRANSACTION_delete3rdPartyBaseline:{
					data.enforceInterface("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					boolean _result = delete3rdPartyBaseline();
					reply.writeNoException();
					reply.writeInt((_result)?1:0);
					return true;
				}

			}
			// Unknown codes go to Binder.onTransact, which handles the platform's built-in
			// transactions and reports any other code as not handled.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IEnterpriseIntegrityServiceAgentCallback{
			/**
			 * Remote endpoint that every call transacts on; Proxy keeps no other state, so it
			 * holds nothing between calls.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}
			
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void checkResult(int scanType, int resultCode, String antiMalwareName, byte[] family, byte[] packageName, int malwareSeverity) throws RemoteException {
				// Both Parcels come from the platform pool and are recycled in finally, so they go
				// back to it even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					data.writeInt(scanType);
					data.writeInt(resultCode);
					data.writeString(antiMalwareName);
					data.writeByteArray(family);
					data.writeByteArray(packageName);
					data.writeInt(malwareSeverity);
					// Flags 0 makes the call synchronous: the thread waits for the reply even
					// though checkResult returns nothing, and that wait is what lets a remote
					// exception come back.
					this.mRemote.transact(TRANSACTION_checkResult, data, reply, 0);
					// Rethrows any exception the Stub side recorded instead of the no-exception
					// marker, so remote failures surface in the caller.
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public boolean commit() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					this.mRemote.transact(TRANSACTION_commit, data, reply, 0);
					reply.readException();
					int _boolean = reply.readInt();
					// Mirrors the Stub's encoding: a reply int of 0 means false, and any other
					// value means true.
					return (_boolean != 0)?true:false;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean delete3rdPartyBaseLine(String signer) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					data.writeString(signer);
					this.mRemote.transact(TRANSACTION_delete3rdPartyBaseLine, data, reply, 0);
					reply.readException();
					int _boolean = reply.readInt();
					return (_boolean != 0)?true:false;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean delete3rdPartyBaseline() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					this.mRemote.transact(TRANSACTION_delete3rdPartyBaseline, data, reply, 0);
					reply.readException();
					int _boolean = reply.readInt();
					return (_boolean != 0)?true:false;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean deletePlatformBaseLine() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					this.mRemote.transact(TRANSACTION_deletePlatformBaseLine, data, reply, 0);
					reply.readException();
					int _boolean = reply.readInt();
					return (_boolean != 0)?true:false;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean deletePreBaseLine() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					this.mRemote.transact(TRANSACTION_deletePreBaseLine, data, reply, 0);
					reply.readException();
					int _boolean = reply.readInt();
					return (_boolean != 0)?true:false;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * Returns the same token that every request writes, for callers that need to identify
			 * the interface behind this proxy.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public List<PackageInfo> getPackageInfo(List<String> list) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					// writeStringList accepts null and writes it as a count of -1, which the Stub
					// side reads back as a null list.
					data.writeStringList(list);
					this.mRemote.transact(TRANSACTION_getPackageInfo, data, reply, 0);
					reply.readException();
					// PackageInfo.CREATOR rebuilds each element from the reply, so the returned
					// list holds new objects owned by the caller.
					List<PackageInfo> _list = reply.createTypedArrayList(PackageInfo.CREATOR);
					return _list;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public List<String> getPackageList() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					this.mRemote.transact(TRANSACTION_getPackageList, data, reply, 0);
					reply.readException();
					// Yields null if the remote implementation returned a null list, since the
					// Stub wrote it with a count of -1.
					List<String> _list = reply.createStringArrayList();
					return _list;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getVersion() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					this.mRemote.transact(TRANSACTION_getVersion, data, reply, 0);
					reply.readException();
					// Read before the finally block recycles the reply, because the string must be
					// extracted while the Parcel is still valid.
					return reply.readString();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public byte[] performPlatformScan() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					this.mRemote.transact(TRANSACTION_performPlatformScan, data, reply, 0);
					reply.readException();
					// A null array written by the Stub comes back here as null, so callers must
					// handle a scan that returned no data.
					byte[] _byteArray = reply.createByteArray();
					return _byteArray;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void progress(int scanType, int percentage) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					data.writeInt(scanType);
					// percentage is sent unchanged; this code applies no range check, so any int
					// the caller passes reaches the receiver.
					data.writeInt(percentage);
					this.mRemote.transact(TRANSACTION_progress, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public byte[] read3rdPartyBaseLine(String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					// The lookup key is the package name string; the Stub passes it on unchanged
					// to the implementation.
					data.writeString(packageName);
					this.mRemote.transact(TRANSACTION_read3rdPartyBaseLine, data, reply, 0);
					reply.readException();
					byte[] _byteArray = reply.createByteArray();
					return _byteArray;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public byte[] readPlatformBaseLine() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					this.mRemote.transact(TRANSACTION_readPlatformBaseLine, data, reply, 0);
					reply.readException();
					byte[] _byteArray = reply.createByteArray();
					return _byteArray;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public byte[] readPreBaseLine() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					this.mRemote.transact(TRANSACTION_readPreBaseLine, data, reply, 0);
					reply.readException();
					byte[] _byteArray = reply.createByteArray();
					return _byteArray;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void reportError(int errorCode, int scanType, String extra, int errNo) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					data.writeInt(errorCode);
					data.writeInt(scanType);
					data.writeString(extra);
					// The four values go out in the order errorCode, scanType, extra, errNo, which
					// is the order onTransact reads them back.
					data.writeInt(errNo);
					this.mRemote.transact(TRANSACTION_reportError, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void reportSuccess(int scanType) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					// Only the scan type is sent; the reply carries no value beyond the exception
					// marker.
					data.writeInt(scanType);
					this.mRemote.transact(TRANSACTION_reportSuccess, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean rollback() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					this.mRemote.transact(TRANSACTION_rollback, data, reply, 0);
					reply.readException();
					int _boolean = reply.readInt();
					return (_boolean != 0)?true:false;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean store3rdPartyBaseLine(String packageName, byte[] family) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					data.writeString(packageName);
					// The blob follows the package name on the wire, matching the reads in the
					// storing case of onTransact.
					data.writeByteArray(family);
					this.mRemote.transact(TRANSACTION_store3rdPartyBaseLine, data, reply, 0);
					reply.readException();
					int _boolean = reply.readInt();
					return (_boolean != 0)?true:false;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean storePlatformBaseLine(byte[] data) throws RemoteException {
				// The request Parcel is named data1 because the parameter already uses the name
				// data; the byte array parameter is the payload that is sent.
				Parcel data1 = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data1.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					data1.writeByteArray(data);
					this.mRemote.transact(TRANSACTION_storePlatformBaseLine, data1, reply, 0);
					reply.readException();
					int _boolean = reply.readInt();
					return (_boolean != 0)?true:false;
				}
				finally {
					reply.recycle();
					data1.recycle();
				}
			}

			@Override
			public boolean storePreBaseLine(byte[] data) throws RemoteException {
				Parcel data1 = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data1.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					// The same single-array layout is used by storePlatformBaseLine and
					// updatePlatformBaseLine; only the transaction code tells the receiver which
					// operation is meant.
					data1.writeByteArray(data);
					this.mRemote.transact(TRANSACTION_storePreBaseLine, data1, reply, 0);
					reply.readException();
					int _boolean = reply.readInt();
					return (_boolean != 0)?true:false;
				}
				finally {
					reply.recycle();
					data1.recycle();
				}
			}

			@Override
			public boolean update3rdPartyBaseLine(String packageName, byte[] data) throws RemoteException {
				Parcel data1 = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data1.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					data1.writeString(packageName);
					// Written after the package name so the Stub's update case reads the name
					// first and the blob second.
					data1.writeByteArray(data);
					this.mRemote.transact(TRANSACTION_update3rdPartyBaseLine, data1, reply, 0);
					reply.readException();
					int _boolean = reply.readInt();
					return (_boolean != 0)?true:false;
				}
				finally {
					reply.recycle();
					data1.recycle();
				}
			}

			@Override
			public boolean updatePlatformBaseLine(byte[] data) throws RemoteException {
				Parcel data1 = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data1.writeInterfaceToken("com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentCallback");
					// The reply is read as one int after readException, so a successful remote
					// call always yields a boolean here.
					data1.writeByteArray(data);
					this.mRemote.transact(TRANSACTION_updatePlatformBaseLine, data1, reply, 0);
					reply.readException();
					int _boolean = reply.readInt();
					return (_boolean != 0)?true:false;
				}
				finally {
					reply.recycle();
					data1.recycle();
				}
			}
			
		}


	}

}
