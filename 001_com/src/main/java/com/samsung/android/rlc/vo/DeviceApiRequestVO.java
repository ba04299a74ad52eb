/*
 * Describes a device request sent as XML under the root element "request", with thirteen optional
 * string elements. Every field starts as "". setDataByte and setTokenBytes turn raw bytes into
 * single-line Base64 text before storing them. toString assembles an XML-like string by hand,
 * emitting only the non-empty fields in a fixed order.
 */
package com.samsung.android.rlc.vo;

import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.rlc.util.XMLUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name="request")
public class DeviceApiRequestVO implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * required=false on each field lets a document without that element still be read. The
	 * annotation names EmptyElementConverter, which turns a null value into "".
	 */
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String imei = "";

	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String imei2 = "";

	/**
	 * Has no initializer here. The constructor sets it and imeiHash2 to "", so the getters return
	 * "" rather than null until they are set.
	 */
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String imeiHash;
	
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String imeiHash2;
	
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String rlcId = "";
	
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String msgId = "";
	
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String oprtId = "";
	
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String data = "";
	
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String token = "";
	
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String ver = "";
	
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String model = "";
	
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String csc = "";

	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String resultDev = "";
	
	public String getCsc() {
		return csc;
	}
	public String getData() {
		return data;
	}
	public String getImei() {
		return imei;
	}
	public String getImei2() {
		return imei2;
	}
	public String getImeiHash() {
		return imeiHash;
	}
	public String getImeiHash2() {
		return imeiHash2;
	}
	public String getModel() {
		return model;
	}
	public String getMsgId() {
		return msgId;
	}
	public String getOprtId() {
		return oprtId;
	}
	public String getResultDev() {
		return resultDev;
	}
	public String getRlcId() {
		return rlcId;
	}
	public String getToken() {
		return token;
	}
	public String getVer() {
		return ver;
	}
	public void setCsc(String csc) {
		this.csc = csc;
	}
	public void setData(String data) {
		this.data = data;
	}
	/**
	 * Base64 with NO_WRAP yields one line with no newline characters; for bytes {1, 2, 3}, data
	 * becomes "AQID". A null array leaves the current value untouched, unlike setData(null), which
	 * stores null.
	 */
	public void setDataByte(byte[] data) {
		if(data!=null) {
			try {
				this.data = new String(Base64.encode(data,Base64.NO_WRAP), "UTF-8");
			} 
			catch (UnsupportedEncodingException e) {
				this.data = "";
				e.printStackTrace();
			}
		}
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setImei2(String imei2) {
		this.imei2 = imei2;
	}
	public void setImeiHash(String imeiHash) {
		this.imeiHash = imeiHash;
	}
	public void setImeiHash2(String imeiHash2) {
		this.imeiHash2 = imeiHash2;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public void setOprtId(String oprtId) {
		this.oprtId = oprtId;
	}
	public void setResultDev(String resultDev) {
		this.resultDev = resultDev;
	}
	public void setRlcId(String rlcId) {
		this.rlcId = rlcId;
	}
	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * Uses the same encoding as setDataByte but stores the result in token. A null array keeps the
	 * previous token.
	 */
	public void setTokenBytes(byte[] token) {
		if(token!=null) {
			try {
				this.token = new String(Base64.encode(token,Base64.NO_WRAP), "UTF-8");
			} 
			catch (UnsupportedEncodingException e) {
				this.token = "";
				e.printStackTrace();
			}
		}
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("<request>");
		if(!TextUtils.isEmpty(getImei())) {
			sb.append("<imei>");
			sb.append(getImei());
			sb.append("</imei>");
		}
		if(!TextUtils.isEmpty(getImei2())) {
			sb.append("<imei2>");
			sb.append(getImei2());
			sb.append("</imei2>");
		}
		if(!TextUtils.isEmpty(getImeiHash())) {
			sb.append("<imeiHash>");
			sb.append(getImeiHash());
			sb.append("</imeiHash>");
		}
		if(!TextUtils.isEmpty(getImeiHash2())) {
			sb.append("<imeiHash2>");
			sb.append(getImeiHash2());
			sb.append("</imeiHash2>");
		}
		if(!TextUtils.isEmpty(getRlcId())) {
			sb.append("<rlcId>");
			sb.append(getRlcId());
			sb.append("</rlcId>");
		}
		if(!TextUtils.isEmpty(getMsgId())) {
			sb.append("<msgId>");
			sb.append(getMsgId());
			sb.append("</msgId>");
		}
		if(!TextUtils.isEmpty(getOprtId())) {
			sb.append("<oprtId>");
			sb.append(getOprtId());
			sb.append("</oprtId>");
		}
		if(!TextUtils.isEmpty(getData())) {
			sb.append("<data>");
			sb.append(getData());
			sb.append("</data>");
		}
		if(!TextUtils.isEmpty(getToken())) {
			sb.append("<token>");
			sb.append(getToken());
			sb.append("</token>");
		}
		if(!TextUtils.isEmpty(getVer())) {
			sb.append("<ver>");
			sb.append(getVer());
			sb.append("</ver>");
		}
		if(!TextUtils.isEmpty(getModel())) {
			sb.append("<model>");
			sb.append(getModel());
			sb.append("</model>");
		}
		if(!TextUtils.isEmpty(getCsc())) {
			sb.append("<csc>");
			sb.append(getCsc());
			sb.append("</csc>");
		}
		if(!TextUtils.isEmpty(getResultDev())) {
			sb.append("<resultDev>");
			sb.append(getResultDev());
			sb.append("</resultDev>");
		}
		sb.append("</request>");
		return sb.toString();
	}
	
	/**
	 * Repeats the field initializers and also covers imeiHash and imeiHash2, which have none.
	 */
	public DeviceApiRequestVO() {
		this.imei = "";
		this.imei2 = "";
		this.imeiHash = "";
		this.imeiHash2 = "";
		this.rlcId = "";
		this.msgId = ""; 
		this.oprtId = "";
		this.data = ""; 
		this.token = ""; 
		this.resultDev = "";
		this.ver = ""; 
		this.model = ""; 
		this.csc = ""; 
	}
}
