package com.android.server.serial;

import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Instances of this class will read data from an @{@link InputStream}
 * and write it in an @{@link OutputStream} fetched from an @ {@link ParcelFileDescriptor}
 * 
 * This thread has to be started via @{@link #start()}. If data is available in the {@code inputStream},
 * the consumer of the data has to notify the pipe via @{@link #notifyDataAvailable()}
 */
public class PipedInputParcelFileDescriptor extends Thread {
	
	private static final String TAG = PipedInputParcelFileDescriptor.class.getSimpleName();
	private static final int BUFFER_SIZE = 1024;
	
	private InputStream inputStream;
    private OutputStream outputStream;
	private ParcelFileDescriptor[] pipe;
    private Object lock = new Object();
    // boolean if this thread is running or not
    private volatile boolean running = false;
    

    /**
     * Constructor
     * Create a new instance of PipedInputParcelFileDescriptor connected to {@code inputStream}
     * 
     * @param inputStream
     * 			The InputStream to read data from
     */
    public PipedInputParcelFileDescriptor(InputStream inputStream) {
	    this.inputStream = inputStream;

	    try {
			pipe = ParcelFileDescriptor.createPipe();
			// The write end is wrapped so that closing outputStream also closes pipe[1]; pipe[0]
			// is the end handed out to readers.
			outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
		} catch (IOException e) { /* Do nothing */ }
    }
    
    
    /**
     * Return the {@code ParcelFileDescriptor} object for
     * further processing, e.g. IPC
     * @return
     * 		{@code ParcelFileDescriptor} to fetch data from
     * @throws IOException
     * 		If pipe is already closed
     */
    public ParcelFileDescriptor getParcelFileDescriptor() throws IOException {
    	// running is set only inside run(), so this throws until the thread is actually executing,
    	// not merely once start() has returned.
    	if (!running) throw new IOException("Pipe is closed");
    	return pipe[0];
    }
    
    /**
     * Notifies the thread that data is available
     */
    public void notifyDataAvailable() {
    	// Calls made before run() has set running, or after stopPipe(), are dropped without waking
    	// the thread.
    	if (!running) return;
    	
    	// signal data available
		synchronized (lock) {
			lock.notifyAll();
		}
    }
    
    /**
     * Tells the reader to stop its operation.
     */
    public void stopPipe() {
    	// Cleared before notifying so the woken loop sees false and exits instead of waiting
    	// again.
    	running = false;
    	synchronized (lock) {
			lock.notifyAll();
		}
    }
    
    @Override
    public void run() {
        byte buffer[] = new byte[BUFFER_SIZE];
        //set urgent display priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        
       	running = true;
       	Log.d(TAG, "Thread " + getId() + " started");
       	
       	try {
	       	// Each pass drains everything currently available, then blocks until
	       	// notifyDataAvailable() or stopPipe() wakes it.
	       	while (running) {
	       		// Write data if available
	       		while (inputStream.available() > 0) {
	       			int len = inputStream.read(buffer);
	       			if (len > 0) {
	       				outputStream.write(buffer, 0, len);
	       				// Flushed per chunk so the reading side sees each chunk without waiting
	       				// for the buffer to fill.
	       				outputStream.flush();
	       			}
	       		}
	       		// wait until notified that more data is available
				synchronized (lock) {
					try {
						if (running && inputStream.available() <= 0) lock.wait();
					} catch (InterruptedException e) {}
				}
	       	}
       	} catch (IOException e) {
       		running = false;
       		Log.e(TAG, "Thread " + getId() + " writing failed", e);
			e.printStackTrace();
        } finally {
        	// Runs after both a normal stop and a write failure; each close has its own try so one
        	// failure does not skip the rest.
        	try {
				inputStream.close();
			} catch (IOException e1) { /* Do nothing */ }
        	try {
				outputStream.close();
			} catch (IOException e1) { /* Do nothing */ }
        	try {
				pipe[0].close();
			} catch (IOException e1) { /* Do nothing */ }
        	try {
				pipe[1].close();
			} catch (IOException e1) { /* Do nothing */ }
        	
        	Log.d(TAG, "Thread " + getId() + " finished");
        }
    }
}
