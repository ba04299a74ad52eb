/*
 * Carries four URL strings as a plain value object; nothing here checks or parses them, and after
 * either constructor the setters can change any field.
 */
package com.samsung.android.rlc.vo;

public class URLInfoVO {
	private String dmurl;
	private String dsurl;
	private String mgurl;
	private String ospurl;
	
	/**
	 * Leaves all four URLs null until the setters fill them.
	 */
	public URLInfoVO() {
		dmurl = null;
		dsurl = null;
		mgurl = null;
		ospurl = null;
	}
	
	public URLInfoVO(String dmurl, String dsurl, String mgurl, String ospurl){
		this.dmurl = dmurl;
		this.dsurl = dsurl;
		this.mgurl = mgurl;
		this.ospurl = ospurl;
	}

	public String getDmurl() {
		return dmurl;
	}

	public String getDsurl() {
		return dsurl;
	}

	public String getMgurl() {
		return mgurl;
	}

	public String getOspurl() {
		return ospurl;
	}

	public void setDmurl(String dmurl) {
		this.dmurl = dmurl;
	}

	public void setDsurl(String dsurl) {
		this.dsurl = dsurl;
	}

	public void setMgurl(String mgurl) {
		this.mgurl = mgurl;
	}

	public void setOspurl(String ospurl) {
		this.ospurl = ospurl;
	}

	/**
	 * Lists all four fields in declaration order and prints unset ones as "null", giving URLInfoVO
	 * [dmurl=null, dsurl=null, mgurl=null, ospurl=null] after the no-argument constructor.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("URLInfoVO [dmurl=");
		builder.append(dmurl);
		builder.append(", dsurl=");
		builder.append(dsurl);
		builder.append(", mgurl=");
		builder.append(mgurl);
		builder.append(", ospurl=");
		builder.append(ospurl);
		builder.append("]");
		return builder.toString();
	}
}
