/*
 * Handles an incoming push payload of the form "messageID|operationID". handleMsg clears the
 * delivery backoff, splits the payload on '|', validates it, and queues a delivery report (task 2)
 * carrying the result code. Only when the code is RCV-0000 does it ask PushFilterDBHandler whether
 * the message ID is a repeat. For a new ID it starts task 9 with "MID" and "OID", which
 * PrepareHandler.run reads. The filter handler is a lazily created static shared by all calls.
 */
package com.samsung.android.rlc.receiver.handler;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.rlc.db.PushFilterDBHandler;
import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.RLCUtil;

public class PushMsgHandler {
	private static final String TAG = PushMsgHandler.class.getName();

	/**
	 * A message ID must be exactly this many characters long.
	 */
	private static final int MSG_LENGTH 	= 60;

	/**
	 * Created from the first Context passed to handleMessage and reused for all later messages.
	 */
	private static PushFilterDBHandler pushFilterDBHandler = null;

	private static void checkCommand(Context context, String messageID, String operationID) {
		Log.d(TAG, "Check Command from message ID");
		
		Bundle prepareBundle = new Bundle();
		prepareBundle.putString("MID", messageID);
		prepareBundle.putString("OID", operationID);
		RmmTask.startTask(context, prepareBundle, 9);
	}
	
	/**
	 * Always returns RCV-0000, even when the duplicate check throws. handleMsg ignores the
	 * returned value.
	 */
	private static String handleMessage(Context context, String operationID, String messageID, String pushType) {
		Log.d(TAG, "["+pushType+"]handleMessage()");
		String resultCode = "RCV-0000";
		
		try {

			if (pushFilterDBHandler == null) {
				pushFilterDBHandler = new PushFilterDBHandler(context);
			}	
			
			boolean isSameMessageID = pushFilterDBHandler.isSameMessageID(messageID, pushType);
			Log.d(TAG, "["+pushType+"]MessageID is SAME? : "+isSameMessageID);
			
			// A repeated message ID is dropped silently; it still received a delivery report
			// earlier.
			if (!isSameMessageID) {
				checkCommand(context, messageID, operationID);
			} 
		
		} catch (Exception e) {
			Log.e(TAG, "["+pushType+"]Error occured in handleMessage - " + e.getMessage());
		} 
		
		return resultCode;
	}
	
	public static void handleMsg(Context context, String message, String pushType) throws Exception {
		
		// Clears the backoff on every message, before validation.
		PreferencesUtil.clearDeliveryBackoff(context);
		
		Log.d(TAG, "["+pushType+"][handleMsg]");
		
		String[] msgArr; 
		String msgId;
		String resultCode;
		
		String operationID;
		String messageID;
		
		// For example, "ID|OP" splits into ["ID","OP"]. A payload with no '|' gives one element,
		// so reading msgArr[1] throws, and the exception reaches the caller before any report is
		// queued.
		msgArr = message.split("\\|"); 
		resultCode = msgValidation(message, pushType, msgArr, context);
		
		Log.d(TAG,"["+pushType+"]"+ "\tmsg[0] : "+msgArr[0]); // message id
		Log.d(TAG,"["+pushType+"]"+ "\tmsg[1] : "+msgArr[1]); // operation id

		messageID = msgArr[0];
		operationID = msgArr[1];
		
		// S001 : send delivery report 
		msgId = msgArr[0];
		Bundle deliverReportBundle = DeliveryReportHandler.makeDeliveryReportBundle(context, msgId, resultCode, pushType);
		RmmTask.startTask(context, deliverReportBundle, 2);
		
		// S002 : handleMessage
		if("RCV-0000".equals(resultCode)){
			handleMessage(context, operationID, messageID, pushType);
		}
	}
	
	/**
	 * Checks run in order and the first failure wins: an empty ID gives RCV-0200, a length other
	 * than 60 gives RCV-0202, and an ID not containing the RLC ID gives RCV-0206. A payload of "|"
	 * splits to an empty array and gives RCV-0204.
	 */
	public static String msgValidation(String message, String pushType, String[] msgArr, Context context){
		String resultCode = "RCV-0000";
		
		if(msgArr != null && msgArr.length > 0){
			
			if("".equals(msgArr[0]) || msgArr[0] == null){
				resultCode = "RCV-0200";
				Log.e(TAG,"["+pushType+"]"+"Message ID is empty or null");
			}else{
				if(MSG_LENGTH != msgArr[0].length()){
					resultCode = "RCV-0202";
					Log.e(TAG,"["+pushType+"]"+"Message ID length is incorrect. Length: "+msgArr[0].length());
				}else{
					
					if(!msgArr[0].contains(RLCUtil.getInstance(context).getRLCID())){
						resultCode = "RCV-0206";
						Log.e(TAG,"["+pushType+"]"+"Incorrect RLC ID: "+msgArr.length);
					}
				}
			}
		}else{
			resultCode = "RCV-0204";
			Log.e(TAG,"["+pushType+"]"+"Message protocol format is invalid");
		}
		
		return resultCode;
	}
}
