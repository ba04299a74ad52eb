/*
 * Holds the server's XML error body as three optional strings, which Simple XML fills from
 * elements of the same names.
 */
package com.samsung.android.rlc.vo;

import com.samsung.android.rlc.util.XMLUtil;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/** The error body the server answers a failed device API call with: code, message and data. */
@Root(name="ErrorResponseVO", strict=false)
public class ErrorResponseVO implements Serializable {

	/**
	 * Keeps serialized instances readable as long as the class keeps this value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each element may be absent, in which case the field keeps its null initializer; strict=false
	 * lets unknown elements pass.
	 */
	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String code = null;

	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String message = null;

	@Element(required=false) @Convert(XMLUtil.EmptyElementConverter.class)
	private String data = null;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}

	@Override
	public String toString() {
		// The data field is left out of this text.
		return "ErrorResponseVO [code=" + code + ", message=" + message + "]";
	}
}
