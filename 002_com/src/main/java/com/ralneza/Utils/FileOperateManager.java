/*
 * Keeps one shared FileOperator per "directory/name" path in a static map behind a lazily created
 * instance, so every caller asking for the same path goes through the same streams.
 * finishAllOperators closes each operator's streams but keeps the entries, while clearAllOperators
 * drops the entries without closing them.
 */
package com.ralneza.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileOperateManager {
	private static FileOperateManager mFileOpMgrInstance = null;
	private static HashMap<String, FileOperator> allOperators = new HashMap<String, FileOperator>();
	
	public static FileOperateManager getFileOperateManager() {
		if (null == mFileOpMgrInstance) {
			mFileOpMgrInstance = new FileOperateManager();
		}
		return mFileOpMgrInstance;
	}
	
	public void clearAllOperators() {
		allOperators.clear();
	}
	
	public void finishAllOperators() {
		Iterator opterIterator = allOperators.entrySet().iterator();
		while (opterIterator.hasNext()) {
			Map.Entry pairing = (Map.Entry)opterIterator.next();
			FileOperator tmpOperator = (FileOperator)pairing.getValue();
			tmpOperator.terminateFileOperation();
		}
	}
	
	/**
	 * The append flag only matters on the first request; a later call for the same path returns
	 * the existing operator whatever flag it passes.
	 */
	public FileOperator getFileOperator(final String fileDirectory, final String fileName, final boolean isAppendMode) {
		FileOperator result;
		String joinedPath = fileDirectory + "/" + fileName;
		if (!allOperators.containsKey(joinedPath)) {
			result = new FileOperator(fileDirectory, fileName, isAppendMode);
			allOperators.put(joinedPath, result);
		}
		else {
			result = allOperators.get(joinedPath);
		}
		
		return result;
	}
	
}
