/*
 * Holds one server reply parsed from a <response> XML document by the Simple XML framework, which
 * fills the private fields from child elements of the same names. Every element is optional, so
 * any absent one leaves its field null. Callers read most values as plain strings through the
 * getters; cert, pin, token and sign can also be read as raw bytes through their Byte getters, and
 * message and requestor are Base64-decoded and read as UTF-8 text. The setters only replace
 * fields, and toString renders the set, non-empty values back into a response-style string.
 */
package com.samsung.android.rlc.vo;

import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.XMLUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * The root element name must be "response" for the framework to bind a document to this class.
 */
@Root(name="response")
public class DeviceApiResponseVO {
	/**
	 * The framework uses this to create an empty instance before it injects the parsed elements;
	 * all fields start as null, so callers must handle null on anything the server left out.
	 */
	public DeviceApiResponseVO(){
		oprtId = null;
		status = null;
		dmAddr = null;
		mgAddr = null;
		cert = null;
		nonceSvr = null;
		cmd = null;
		resultSvr = null;
		token = null;
		pin = null;
		message = null;
		tel = null;
		requestor = null;
		errorCode = null;
		errorDescription = null;
		imei = null;
		imeiHash = null;
		icon = null;
		sign = null;
		interval = null;
		bankName = null;
		data = null;
		retryIntervalList = null;
	}
	/**
	 * Like cert, token, sign, message and requestor, this holds the Base64 text as received;
	 * decoding happens only in the getter that returns bytes or text.
	 */
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String pin;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String rlcId = null;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String oprtId = null;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String status = null;
	
	
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String dmAddr = null;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String mgAddr = null;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String cert = null;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String nonceSvr = null;
	
	
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String cmd = null;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String resultSvr = null;
	
	
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String token = null;
	
	
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String message = null;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String tel = null;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String requestor = null;
	
	
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String errorCode = null;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String errorDescription = null;
	
	
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String imei = null;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String imeiHash = null;
	
	
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String icon = null;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String sign = null;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String interval = null;
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String bankName = null;
	
	@Element(required = false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private String data = null;
	/**
	 * Read from a retryIntervalList element whose children are each named retryInterval, one list
	 * entry per child in document order; it stays null when the element is absent.
	 */
	@ElementList(entry="retryInterval", name="retryIntervalList", required=false)
	@Convert(XMLUtil.EmptyElementConverter.class)
	private List<String> retryIntervalList = null;
	
	public String getBankName() {
		return bankName;
	}

	public String getCert() {
		return cert;
	}
	
	/**
	 * Decodes the Base64 certificate text with NO_WRAP and returns null when no cert was set;
	 * input that is not valid Base64 makes Base64.decode throw IllegalArgumentException instead of
	 * returning null.
	 */
	public byte[] getCertByte(){
		if(cert != null){
			return Base64.decode(cert.getBytes(), Base64.NO_WRAP);
		}
		else{
			return null;
		}
	}

	public String getCmd() {
		return cmd;
	}

	public String getData() {
		return data;
	}

	public String getDmAddr() {
		return dmAddr;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getIcon() {
		return icon;
	}

	public String getImei() {
		return imei;
	}

	public String getImeiHash() {
		return imeiHash;
	}

	public String getInterval() {
		return interval;
	}

	/**
	 * Returns the message as readable text by Base64-decoding it through getMessageByte and
	 * reading the bytes as UTF-8, so a message of "aGk=" gives "hi". A missing message gives ""
	 * rather than null, which lets toString skip it with TextUtils.isEmpty.
	 */
	public String getMessage() {
		try {
			if(this.message == null) {
				return "";
			}
			else {
				return new String(getMessageByte(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this fallback to "" is not
			// expected to be reached in practice.
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Returns null when no message was set; getMessage checks the field first, so it never passes
	 * this null to the String constructor.
	 */
	public byte[] getMessageByte(){
		if(message != null){
			return Base64.decode(message.getBytes(), Base64.NO_WRAP);
		}
		else{
			return null;
		}
	}

	public String getMgAddr() {
		return mgAddr;
	}

	public String getNonceSvr() {
		return nonceSvr;
	}

	public String getOprtId() {
		return oprtId;
	}

	public String getPin() {
		return pin;
	}
	public byte[] getPinByte(){
		if(pin != null){
			return Base64.decode(pin.getBytes(), Base64.NO_WRAP);
		}
		else{
			return null;
		}
	}

	/**
	 * Follows the same decode-then-UTF-8 path as getMessage and returns "" for a missing
	 * requestor; for example, "aGk=" also yields "hi".
	 */
	public String getRequestor() {
		try {
			if(this.requestor == null) {
				return "";
			}
			else {
				return new String(getRequestorByte(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public byte[] getRequestorByte(){
		if(requestor != null){
			return Base64.decode(requestor.getBytes(), Base64.NO_WRAP);
		}
		else{
			return null;
		}
	}
	
	public String getResultSvr() {
		return resultSvr;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen by this object and
	 * by toString.
	 */
	public List<String> getRetryIntervalList() {
		return retryIntervalList;
	}

	public String getRlcId() {
		return rlcId;
	}

	/**
	 * The sign field has no plain getter, so this decoded form is the only read access; it returns
	 * null when sign is unset.
	 */
	public byte[] getSignByte(){
		if(sign != null){
			return Base64.decode(sign.getBytes(), Base64.NO_WRAP);
		}
		else{
			return null;
		}
	}

	public String getStatus() {
		return status;
	}

	public String getTel() {
		return tel;
	}

	public String getToken() {
		return token;
	}
	
	/**
	 * Decodes the Base64 token, while getToken returns the encoded text unchanged.
	 */
	public byte[] getTokenByte(){
		if(token != null){
			return Base64.decode(token.getBytes(), Base64.NO_WRAP);
		}
		else{
			return null;
		}
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDmAddr(String dmAddr) {
		this.dmAddr = dmAddr;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImeiHash(String imeiHash) {
		this.imeiHash = imeiHash;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMgAddr(String mgAddr) {
		this.mgAddr = mgAddr;
	}

	public void setNonceSvr(String nonceSvr) {
		this.nonceSvr = nonceSvr;
	}

	public void setOprtId(String oprtId) {
		this.oprtId = oprtId;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setRequestor(String requestor) {
		this.requestor = requestor;
	}

	public void setResultSvr(String resultSvr) {
		this.resultSvr = resultSvr;
	}

	public void setRetryIntervalList(List<String> retryIntervalList) {
		this.retryIntervalList = retryIntervalList;
	}

	public void setRlcId(String rlcId) {
		this.rlcId = rlcId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * Builds the response string by hand rather than through the framework. Each field is wrapped
	 * in a tag of its own name only when TextUtils.isEmpty finds it neither null nor "", the
	 * fields follow a fixed order, and values are appended verbatim without escaping.
	 */
	@Override
	public String toString(){
		StringBuilder tmp = new StringBuilder();
		// Writes the IMEI hash to the debug log every time the object is turned into a string,
		// even when the hash is null.
		Log.d("RLCCLIENT", "IMEI Hanhed : " + this.getImeiHash());
		tmp.append("<response>");
		if(!TextUtils.isEmpty(this.getPin())){
			tmp.append("<pin>");
			tmp.append(this.getPin());
			tmp.append("</pin>");
		}
		if(!TextUtils.isEmpty(this.getRlcId())){
			tmp.append("<rlcId>");
			tmp.append(this.getRlcId());
			tmp.append("</rlcId>");
		}
		if(!TextUtils.isEmpty(this.getOprtId())){
			tmp.append("<oprtId>");
			tmp.append(this.getOprtId());
			tmp.append("</oprtId>");
		}
		if(!TextUtils.isEmpty(this.getStatus())){
			tmp.append("<status>");
			tmp.append(this.getStatus());
			tmp.append("</status>");
		}
		if(!TextUtils.isEmpty(this.getDmAddr())){
			tmp.append("<dmAddr>");
			tmp.append(this.getDmAddr());
			tmp.append("</dmAddr>");
		}
		if(!TextUtils.isEmpty(this.getCert())){
			tmp.append("<cert>");
			tmp.append(this.getCert());
			tmp.append("</cert>");
		}
		if(!TextUtils.isEmpty(this.getNonceSvr())){
			tmp.append("<nonceSvr>");
			tmp.append(this.getNonceSvr());
			tmp.append("</nonceSvr>");
		}
		if(!TextUtils.isEmpty(this.getCmd())){
			tmp.append("<cmd>");
			tmp.append(this.getCmd());
			tmp.append("</cmd>");
		}
		if(!TextUtils.isEmpty(this.getResultSvr())){
			tmp.append("<resultSvr>");
			tmp.append(this.getResultSvr());
			tmp.append("</resultSvr>");
		}
		if(!TextUtils.isEmpty(this.getToken())){
			tmp.append("<token>");
			tmp.append(this.getToken());
			tmp.append("</token>");
		}
		// getRequestor and getMessage return decoded text, so these two tags carry plain UTF-8
		// text, while pin, cert and token keep their Base64 form.
		if(!TextUtils.isEmpty(this.getRequestor())){
			tmp.append("<requestor>");
			tmp.append(this.getRequestor());
			tmp.append("</requestor>");
		}
		if(!TextUtils.isEmpty(this.getTel())){
			tmp.append("<tel>");
			tmp.append(this.getTel());
			tmp.append("</tel>");
		}
		if(!TextUtils.isEmpty(this.getMessage())){
			tmp.append("<message>");
			tmp.append(this.getMessage());
			tmp.append("</message>");
		}
		if(!TextUtils.isEmpty(this.getImeiHash())){
			tmp.append("<imeiHash>");
			tmp.append(this.getImeiHash());
			tmp.append("</imeiHash>");
		}
		if(!TextUtils.isEmpty(this.getErrorCode())){
			tmp.append("<errorCode>");
			tmp.append(this.getErrorCode());
			tmp.append("</errorCode>");
		}
		if(!TextUtils.isEmpty(this.getErrorDescription())){
			tmp.append("<errorDescription>");
			tmp.append(this.getErrorDescription());
			tmp.append("</errorDescription>");
		}
		// The mgAddr, icon, sign, interval, bankName and imei fields are never written here, so
		// the output does not cover every parsed field.
		if(!TextUtils.isEmpty(this.getData())){
			tmp.append("<data>");
			tmp.append(this.getData());
			tmp.append("</data>");
		}
		// Each entry gets its own retryIntervalList tag, so a list holding "30" and "60" gives
		// <retryIntervalList>30</retryIntervalList><retryIntervalList>60</retryIntervalList>; a
		// null or empty list adds nothing.
		if(this.retryIntervalList != null && this.retryIntervalList.size() != 0){
			for(String  tmpStr : getRetryIntervalList()){
				tmp.append("<retryIntervalList>");
				tmp.append(tmpStr);
				tmp.append("</retryIntervalList>");
			}
		}

		tmp.append("</response>");
		return tmp.toString();
	}
}
