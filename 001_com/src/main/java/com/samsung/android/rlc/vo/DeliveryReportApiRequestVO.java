/*
 * Holds the fields of a delivery report exchanged as XML under the root DeliveryReportVO, the same
 * root name the response class uses. Simple XML maps each field to an optional element. toString
 * builds a similar XML string by hand from the non-empty fields.
 */
package com.samsung.android.rlc.vo;

import android.text.TextUtils;

import com.samsung.android.rlc.util.XMLUtil;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name="DeliveryReportVO")
public class DeliveryReportApiRequestVO implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * required=false lets an incoming document omit this element without failing the read. The
	 * same holds for every field below.
	 */
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String messageId = null;

	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String rlcId = null;

	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String deviceType = null;

	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String pushType = null;

	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String errorCode = null;

	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String errorDescription = null;

	/**
	 * Unlike the other fields it has no initializer; the constructor sets it to null.
	 */
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String rlcStsCode;

	public String getDeviceType() {
		return deviceType;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public String getErrorDescription() {
		return errorDescription;
	}
	public String getMessageId() {
		return messageId;
	}
	public String getPushType() {
		return pushType;
	}
	public String getRlcId() {
		return rlcId;
	}
	public String getRlcStsCode() {
		return rlcStsCode;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public void setPushType(String pushType) {
		this.pushType = pushType;
	}
	public void setRlcId(String rlcId) {
		this.rlcId = rlcId;
	}
	public void setRlcStsCode(String rlcStsCode) {
		this.rlcStsCode = rlcStsCode;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("<DeliveryReportVO>");
		if(!TextUtils.isEmpty(getMessageId())) {
			sb.append("<messageId>");
			sb.append(getMessageId());
			sb.append("</messageId>");
		}
		if(!TextUtils.isEmpty(getRlcId())) {
			sb.append("<rlcId>");
			sb.append(getRlcId());
			sb.append("</rlcId>");
		}
		if(!TextUtils.isEmpty(getDeviceType())) {
			sb.append("<deviceType>");
			sb.append(getDeviceType());
			sb.append("</deviceType>");
		}
		if(!TextUtils.isEmpty(getPushType())) {
			sb.append("<pushType>");
			sb.append(getPushType());
			sb.append("</pushType>");
		}
		if(!TextUtils.isEmpty(getErrorCode())) {
			sb.append("<errorCode>");
			sb.append(getErrorCode());
			sb.append("</errorCode>");
		}
		if(!TextUtils.isEmpty(getErrorDescription())) {
			sb.append("<errorDescription>");
			sb.append(getErrorDescription());
			sb.append("</errorDescription>");
		}
		// rlcStsCode has no branch above, so it never appears in this string even when it is set.
		sb.append("</DeliveryReportVO>");
		return sb.toString();
	}
	
	/**
	 * Resets five fields to null. messageId and rlcId keep their null initializers, so every field
	 * starts out null.
	 */
	public DeliveryReportApiRequestVO () {
		this.deviceType = null;
		this.pushType = null;
		this.errorCode = null;
		this.errorDescription = null;
		this.rlcStsCode = null;
	}
}
