/*
 * Assigns each package name a stable integer index in first-seen order and maps indices back to
 * names, with the list guarded by its own monitor; the featureType argument has no effect on
 * either mapping.
 */
package com.android.server.nextapp;

import java.io.Serializable;
import java.util.ArrayList;

public class DataStructure implements Serializable {
	private static final long serialVersionUID = 2582561590675582060L;
	private ArrayList<String> mModelPkgs;
		
	public static final int PREVIOUS_PKG = 1;
	public static final int RUNNING_PKG = 2;
	
	protected DataStructure(){
		mModelPkgs = new ArrayList<String>();
	}
	
	/**
	 * Indices at or beyond the list size throw here; a negative index fails inside ArrayList.get
	 * instead.
	 */
	protected String Nominal2String(int index, int featureType) throws Exception{
		String name = "";
		synchronized (mModelPkgs) {
			if(index >= mModelPkgs.size()){
				throw new Exception("unknown name");
			}
			name = mModelPkgs.get(index);
		}
		return name;
	}
	
	/**
	 * Adds an unseen name before looking it up, so on an empty list "a" gives 0, "b" gives 1 and
	 * "a" again gives 0.
	 */
	protected int String2Nominal(String pkg_name, int featureType){
		int val=-1;
		synchronized (mModelPkgs) {
			if(!mModelPkgs.contains(pkg_name))
				mModelPkgs.add(pkg_name);
			val = mModelPkgs.indexOf(pkg_name);			
		}
		return val;
	}
	
	/**
	 * A package counts as uninstalled when PkgPredictorService.mName2Uid has no entry for it; that
	 * map's monitor is held for the lookup.
	 */
	protected boolean checkUninstalled(String pkg_name) {
		synchronized (PkgPredictorService.mName2Uid) {
			if (!PkgPredictorService.mName2Uid.containsKey(pkg_name)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	protected String dump() {
		int i = 0;
		StringBuilder builder = new StringBuilder();
		builder.append("\t model pkgs: \n");

		synchronized (mModelPkgs) {
			for (String m : mModelPkgs) {
				builder.append("\t\t(").append(i++).append(") ").append(m)
						.append("\n");
			}
		}
		builder.append("\n");

		return builder.toString();
	}
	
	protected int getClassValsNum(){
		int n = 0;
		synchronized (mModelPkgs) {
			n = mModelPkgs.size();
		}
		return n;
	}
}
