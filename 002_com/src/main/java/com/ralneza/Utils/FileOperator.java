/*
 * Wraps one file, given by a directory and a name, and keeps at most one reader or one writer open
 * on it at a time. mOperatorMode records which stream is live. readFile, readLines and writeFile
 * close the other stream and lazily open the one they need, so callers can interleave reads and
 * writes. Each switch to reading starts again from the top of the file, and with append off each
 * writer reopen truncates the file. Written text stays buffered until flushWriteBuffer,
 * finishWriteFile or terminateFileOperation runs. Mode changes are guarded by mLock, and the read
 * methods also hold the instance monitor.
 */
package com.ralneza.Utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class FileOperator {

	// Common file operation methods and fields
	private String mRecordDirectory = "";
	private String mFileName = "";
	/**
	 * isFileExist, createFile and both initiate methods rebuild this field, and
	 * terminateFileOperation clears it.
	 */
	private File targetFile = null;
	
	// Writing file methods and fields
	private FileWriter fw = null;
	private PrintWriter pw = null;	
	
	// Reading file methods and fields
	private FileReader fr = null;
	private BufferedReader br = null;
	
	// Synchronized Locker
	private final Object mLock = new Object();
	
	// Operator Mode
	private static final int UN_INIT_MODE = 0; 
	private static final int WRITE_MODE = 1;
	private static final int READ_MODE = 2;
	/**
	 * UN_INIT_MODE means no stream is open, so the next read or write opens one.
	 */
	private int mOperatorMode = UN_INIT_MODE;

	// File Appending Mode
	private boolean isAppendMode = false;
	
	/**
	 * FileOperator's constructor
	 * @param directory, directory of target file
	 * @param fileName, name of target file
	 * @param isAppendable, should append mode or not
	 */
	public FileOperator(final String directory, final String fileName, final boolean isAppendable) {
		mRecordDirectory = directory;
		mFileName = fileName;
		isAppendMode = isAppendable;
	}
	
	/**
	 * Methods for opening file and buffered reader 
	 */
    private void initiateReadFile() {
    	if (PwlConst.DEBUG.DBG) {
    		Log.i(FileOperator.class.getSimpleName(), "initiateReadFile(),mRecordDirectory=" + mRecordDirectory + ",mFileName=" + mFileName);
    	}
        try {
            targetFile = new File(mRecordDirectory, mFileName);
            // A missing file makes FileReader throw, and that error reaches readFile or readLines
            // callers wrapped in a RuntimeException.
            fr = new FileReader(targetFile);
            br = new BufferedReader(fr);
            mOperatorMode = READ_MODE;
        } catch (Exception e) {
        	e.printStackTrace();
        	throw new RuntimeException(e);
        }
    }
    
    private void initiateWrittenFile() {
    	if (PwlConst.DEBUG.DBG) {
    		Log.i(FileOperator.class.getSimpleName(), "initiateWrittenFile(),mRecordDirectory=" + mRecordDirectory + ",mFileName=" + mFileName);
    	}
        try {
            File recordDirFile = new File(mRecordDirectory);
            if (!recordDirFile.exists()) {
                recordDirFile.mkdirs();
            }

            targetFile = new File(mRecordDirectory, mFileName);
            // With isAppendMode false, every reopen truncates the file, including the reopen that
            // follows a switch from reading.
            fw = new FileWriter(targetFile, isAppendMode);
            pw = new PrintWriter(new BufferedWriter(fw));
            mOperatorMode = WRITE_MODE;

        } catch (Exception e) {
        	e.printStackTrace();
        	throw new RuntimeException(e);
        }
    }

    /**
     * Internal File Operation methods
     */
    private String performReadFile() {
    	try {
    		// This returns null at end of file and keeps doing so until a mode switch or
    		// finishReadFile forces the reader to reopen from the start.
    		return br.readLine();
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	}
    }

    private List<String> performReadLines() {
    	List<String> theOutput = new ArrayList<String>();
    	try {
    		String aline = null;
    		// This collects only the lines after the current position, so lines already consumed
    		// by readFile are skipped; an empty file gives an empty list.
    		while ((aline = br.readLine()) != null) {
    			theOutput.add(aline);
    		}
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	}
    	
    	return theOutput;
    }
    
    
    private void performWriteFile(final String line) {
    	// For saving speed, the file is not opened here; the already opened writer is used.
        try {
            // No line separator is added, so callers must include one themselves.
            pw.write(line);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }    

    /**
     *  External File Operation methods
     */
    public boolean createFile() {
        boolean isSuccess = true;
        
        File recordDirFile = new File(mRecordDirectory);
        if (!recordDirFile.exists()) {
            recordDirFile.mkdirs();
        }
        targetFile = new File(mRecordDirectory, mFileName);

        try {
            // createNewFile returns false for an existing file, and that still counts as success
            // here; only an IOException yields false.
            targetFile.createNewFile();
        } catch (IOException e) {
        	e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }
    
    public boolean delete() {
    	boolean isSuccess = false;
    	// This does not close any open stream first.
    	if (isFileExist()) {
    		isSuccess = targetFile.delete();
    	}
    	return isSuccess;
    }

    public void finishReadFile() {
    	synchronized (mLock) {
    		PwlUtils.closeSilently(br);
    		PwlUtils.closeSilently(fr);
    		// Resetting the mode is what makes the next readFile or writeFile reopen a stream.
    		mOperatorMode = UN_INIT_MODE;
    	}
    }
    
    public void finishWriteFile() {
    	synchronized (mLock) {
    		PwlUtils.closeSilently(pw);
    		PwlUtils.closeSilently(fw);
    		mOperatorMode = UN_INIT_MODE;
    	}
    }
    
    public void flushWriteBuffer() {
    	// Push buffered data of the writer to the file
    	synchronized (mLock) {
	        if (null != pw) {
	            try {
	                pw.flush();
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
	        }
    	}
    }

    public boolean isFileExist() {
        targetFile = new File(mRecordDirectory, mFileName);
        if (targetFile.exists()) {
            return true;
        } else {
            return false;
        }
    }
    
    public String readFile() {
    	synchronized (this) {
            String theOutput = "";
            synchronized (mLock) {
            	// For example, writeFile("a\n") followed by readFile closes the writer, which
            	// flushes "a", then opens a reader that returns "a".
            	if (mOperatorMode != READ_MODE) {
            		if (PwlConst.DEBUG.DBG) {
            			Log.i(FileOperator.class.getSimpleName(), "Mode change to READ_MODE!");
            		}
            		if (mOperatorMode == WRITE_MODE) {
            			finishWriteFile();
            		}
            		initiateReadFile();
            	}

            	theOutput = performReadFile();
            }

            return theOutput;
    	}
    }
    
    public List<String> readLines() {
    	synchronized (this) {
            List<String> theOutput = null;
            synchronized (mLock) {
            	if (mOperatorMode != READ_MODE) {
            		if (PwlConst.DEBUG.DBG) {
            			Log.i(FileOperator.class.getSimpleName(), "Mode change to READ_MODE!");
            		}
            		if (mOperatorMode == WRITE_MODE) {
            			finishWriteFile();
            		}
            		initiateReadFile();
            	}

            	theOutput = performReadLines();
            }

            return theOutput;
    	}
    }    

    public void terminateFileOperation() {
        synchronized (mLock) {
            // Only the streams of the current mode are closed; a mode of UN_INIT_MODE closes
            // nothing.
            if (mOperatorMode == WRITE_MODE) {
            	PwlUtils.closeSilently(pw);
            	PwlUtils.closeSilently(fw);
            } else if (mOperatorMode == READ_MODE) {
            	PwlUtils.closeSilently(br);
            	PwlUtils.closeSilently(fr);
            }
            if (null != targetFile) {
            	targetFile = null;
            }
            
            mOperatorMode = UN_INIT_MODE;
        }
    }    
    
    public void writeFile(final String line) {
        synchronized (mLock) {
            // This runs on the first write, after a read, or after finishWriteFile, and it reopens
            // the writer under the append rule.
            if (mOperatorMode != WRITE_MODE) {
            	Log.d(FileOperator.class.getSimpleName(), "Mode change to WRITE_MODE!");
            	if (mOperatorMode == READ_MODE) {
            		finishReadFile();
            	}
            	initiateWrittenFile();
            }
            // To prevent case of yon removed file from external, we should create a new one and reopen the writer on it as following.     
            if (!targetFile.exists()) {
                try {
                	targetFile.createNewFile();
                } catch (Exception ex) {
                	ex.printStackTrace();
                }
                finishWriteFile();
                initiateWrittenFile();
            }
            performWriteFile(line);
        }
        
    }
    
    public void writeFileImmediate(final String line) {
    	// finishWriteFile leaves the mode at UN_INIT_MODE, so each call reopens the writer; with
    	// append off, a series of writeFileImmediate("x\n") then writeFileImmediate("y\n") leaves
    	// only "y" in the file.
    	writeFile(line);
    	flushWriteBuffer();
    	finishWriteFile();
    }
      
}
