package com.android.server.serial;

import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Instances of this class will read data from an @ {@link ParcelFileDescriptor}
 * and write it in an @{@link OutputStream}.
 * <p>
 * This thread has to be started via @{@link #start()}.
 */
public class PipedOutputParcelFileDescriptor extends Thread {

	private static final String TAG = PipedOutputParcelFileDescriptor.class.getSimpleName();
	private static final int BUFFER_SIZE = 1024;

	private InputStream inputStream;
    private OutputStream outputStream;
	private ParcelFileDescriptor[] pipe;
    // boolean if this thread is running or not
    private volatile boolean running = false;


    /**
     * Constructor
     * Create a new instance of PipedOutputParcelFileDescriptor connected to {@code outputStream}
     *
     * @param outputStream
     * 			The OutputStream to write data to
     */
    public PipedOutputParcelFileDescriptor(OutputStream outputStream) {
    	this.outputStream = outputStream;

	    try {
			pipe = ParcelFileDescriptor.createPipe();
			// The read end is wrapped so that closing inputStream also closes pipe[0]; pipe[1] is
			// the end handed out to writers.
			inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pipe[0]);
		} catch (IOException e) { /* Do nothing */ }
    }


    /**
     * Return the {@code ParcelFileDescriptor} object for
     * further processing, e.g. IPC
     * @return
     * 		{@code ParcelFileDescriptor} to write data to
     * @throws IOException
     * 		If pipe is already closed
     */
    public ParcelFileDescriptor getParcelFileDescriptor() throws IOException {
    	// running is set only inside run(), so this throws until the thread is actually executing.
    	if (!running) throw new IOException("Pipe is closed");
    	return pipe[1];
    }

    /**
     * Tells the reader to stop its operation.
     */
    public void stopPipe() {
    	// No wakeup is needed because the loop re-checks running after at most one 50 ms sleep.
    	running = false;
    }

    @Override
    public void run() {
        byte buffer[] = new byte[BUFFER_SIZE];
        //set urgent display priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

       	running = true;
       	Log.d(TAG, "Thread " + getId() + " started");

       	try {
	       	while (running) {
	       		// Write data if available
	       		if (inputStream.available() > 0) {
	       			int len = inputStream.read(buffer);
       				outputStream.write(buffer, 0, len);
	       		} else {
					// poll again after a short delay
					try {
						sleep(50);
					} catch (InterruptedException e) {}
	       		}
	       	}
       	} catch (IOException e) {
       		running = false;
       		Log.e(TAG, "Thread " + getId() + " writing failed", e);
			e.printStackTrace();
        } finally {
        	try {
				inputStream.close();
			} catch (IOException e1) { /* Do nothing */ }
        	try {
				// The caller's outputStream is closed here as well, so once the thread ends that
				// stream cannot be reused.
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
