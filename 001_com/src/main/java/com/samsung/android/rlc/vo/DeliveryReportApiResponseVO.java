/*
 * Carries the two values read back from a delivery report reply under the root DeliveryReportVO:
 * errorCode and rlcStsCode, both optional elements. toString rebuilds an XML-like string from
 * whichever of them is non-empty.
 */
package com.samsung.android.rlc.vo;

import android.text.TextUtils;

import com.samsung.android.rlc.util.XMLUtil;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name="DeliveryReportVO")
public class DeliveryReportApiResponseVO implements Serializable {
	
	private static final long serialVersionUID = 1L;

	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String errorCode = null;
	
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String rlcStsCode = null;
	
	public String getErrorCode() {
		return errorCode;
	}

	public String getRlcStsCode() {
		return rlcStsCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setRlcStsCode(String rlcStsCode) {
		this.rlcStsCode = rlcStsCode;
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("<DeliveryReportVO>"); 
		if(!TextUtils.isEmpty(getErrorCode())) { 
			sb.append("<errorCode>");
			sb.append(getErrorCode());
			sb.append("</errorCode>"); 
		}
		if(!TextUtils.isEmpty(getRlcStsCode())) {
			sb.append("<rlcStsCode>");
			sb.append(getRlcStsCode());
			sb.append("</rlcStsCode>"); 
		} 
		sb.append("</DeliveryReportVO>");
		return sb.toString();
	}
	
	public DeliveryReportApiResponseVO () {}
}
