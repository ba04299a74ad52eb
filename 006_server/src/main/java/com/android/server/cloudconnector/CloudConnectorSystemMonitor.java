package com.android.server.cloudconnector;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.com.digi.connector.android.CloudConnector;
import com.android.com.digi.connector.core.DataPoint;
import com.android.com.digi.connector.core.DataStream;
import com.android.server.HardwareUtils;
import com.android.server.FileUtils;
import com.android.server.cloudconnector.utils.DataPointCircularBuffer;
import com.android.server.system.cpu.ICPUService;
import com.android.server.system.memory.IMemoryService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Manages the actual commands that register data on the local memory for the 
 * system monitor.
 * 
 * It registers the free memory, CPU load and CPU temperature into the system
 * and keeps a record in a local buffer, to send it to the iDigi server every
 * certain amount of time.
 */
public class CloudConnectorSystemMonitor {
	
	// -------------------------------------------------------------------- //
	// Constants	
	// -------------------------------------------------------------------- //
	
    /** String to display in logs. */
	private static final String TAG = "CloudConnectorService-SystemMonitor";
    
	/** Flag used to turn on or off the debug log. */
	private static final boolean D = false;
	
	/** Name of the service used to obtain the CPU temperature. */
	private static final String CPU_SERVICE_NAME = ICPUService.class.getName();
	
	/** Name of the service used to obtain the free memory. */
	private static final String MEMORY_SERVICE_NAME = IMemoryService.class.getName();
	
	/** Path to the file that contains the CPU load. */
	private static final String CPU_LOAD_FILE = "/proc/stat";
	
	/** Name of the data stream used to send to the iDigi that contains the 
	 * free memory */
	private static final String DATA_STREAM_MEMORY = "system_monitor" + "/"
			+ "free_memory";
	
	/** Name of the free memory data stream unit. */
	private static final String DATA_STREAM_MEMORY_UNITS = "kB";
	
	/** Name of the data stream used to send to the iDigi that contains the 
	 * CPU load */
	private static final String DATA_STREAM_CPU_LOAD = "system_monitor" + "/"
			+ "cpu_load";
	
	/** Name of the CPU load data stream unit. */
	private static final String DATA_STREAM_CPU_LOAD_UNITS = "%";
	
	/** Name of the data stream used to send to the iDigi that contains the 
	 * CPU temperature */
	private static final String DATA_STREAM_CPU_TEMPERATURE = "system_monitor" + "/"
			+ "cpu_temperature";
	
	/** Name of the CPU temperature data stream unit. */
	private static final String DATA_STREAM_CPU_TEMPERATURE_UNITS = "C";
	
	/** Time to wait between sending each chunk of samples. */
	private static final int UPLOAD_CHUNK_WAIT_TIME = 1100; // In milliseconds
	
	// -------------------------------------------------------------------- //
	// Variables	
	// -------------------------------------------------------------------- //
	
	/** CPU service used to get the CPU temperature data */
	private ICPUService cpuService;
	
	/** Memory service used to get the free memory */
	private IMemoryService memoryService;
	
	/** Reference to connector */ 
	private CloudConnector connector;
	
	/** Flag that tells if the system monitor should keep sampling data. */ 
	private boolean isRunning = false;
	
	/** The current sampling thread. Older threads stop when they are no longer current. */ 
	private volatile Thread samplingThread;
	
	/** Reference to preferences manager, used to obtain the parameters for 
	 * each data sample, and their values */ 
	private CloudConnectorPreferencesManager preferencesManager;
	
	/** Buffer where all data samples are stored before sending them to the 
	 * iDigi server */
	private DataPointCircularBuffer dataPointsBuffer;
	
	/** Lock used to access the buffer. Must be acquired before storing a sample
	 * or sending all samples */ 
	private Object bufferLock = new Object();
	
	/** Lock used to wait between samples and to wake up the sampling thread */
	private Object lockObject = new Object();
	
	/** Stores a reference of the data stream that represents the value of the 
	 * free memory */ 
	private DataStream memoryStream;
	
	/** Stores a reference of the data stream that represents the value of the 
	 * CPU load */ 
	private DataStream cpuStream;
	
	/** Stores a reference of the data stream that represents the value of the 
	 * CPU temperature */ 
	private DataStream tempStream;
	
	/** Stores the last read of the total CPU time */ 
	private static long lastTotal = 0;
	
	/** Stores the last read of the CPU idle time */ 
	private static long lastIdle = 0;

	
	// -------------------------------------------------------------------- //
	// Methods	
	// -------------------------------------------------------------------- //
	

	public CloudConnectorSystemMonitor(Context context, CloudConnectorPreferencesManager prefManager, CloudConnector connector) {
        this.preferencesManager = prefManager;
        this.connector = connector;
        
        this.memoryStream = new DataStream(DATA_STREAM_MEMORY, DATA_STREAM_MEMORY_UNITS);
        this.cpuStream = new DataStream(DATA_STREAM_CPU_LOAD, DATA_STREAM_CPU_LOAD_UNITS);
        this.tempStream = new DataStream(DATA_STREAM_CPU_TEMPERATURE, DATA_STREAM_CPU_TEMPERATURE_UNITS);
	}
	
	
	public synchronized void start() {
		// Ignored while running. start and stop are synchronized, so a monitor has at most one
		// sampling thread.
		if (isRunning) return;
		
		synchronized(bufferLock){
			// A fresh buffer sized from the current preference is built on every start, so a
			// restart applies a changed buffer size.
			dataPointsBuffer = new DataPointCircularBuffer(preferencesManager.getSystemMonitorSamplesBufferSize());
		}
		
		isRunning = true;
		Thread thread = new Thread(){
			@Override
			public void run() {
				while(isRunning && samplingThread == this){
					addDataPoints();

					// If the amount of samples in the buffer is equal or larger than the configured minimum
					if(dataPointsBuffer.availableToRead() >= calculateMinimumRequiredSamplesToUpload()){
						sendDataPoints();
					}
					
					synchronized(lockObject){
						try {
							// The rate is re-read each cycle, so a new sample rate applies after
							// the current wait. stop() ends the wait early through notifyAll.
							lockObject.wait(preferencesManager.getSystemMonitorSampleRate() * 1000);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		};
		samplingThread = thread;
		thread.start();
		
		Log.i(TAG, "System monitor started with a sample rate of " + (preferencesManager.getSystemMonitorSampleRate() * 1000) + " milliseconds");
	}
	
	
	/**
	 * Stops thread and sends the data points in the buffer if it has any points.
	 */
	public synchronized void stop() {
		if (!isRunning) return;
		
		// Pending points are flushed before the flag is cleared. The thread exits after finishing
		// its current cycle.
		sendDataPoints();

		isRunning = false;
		synchronized(lockObject){
			// Wakes the sampling thread so it sees isRunning as false without waiting a full
			// sample period.
			lockObject.notifyAll();
		}
		
		Log.i(TAG, "System monitor stopped");
	}
	

	/**
	 * Returns true if the system monitor is running, false otherwise.
	 */
	public boolean isRunning() {
		return isRunning;
	}
	
	/**
	 * Restarts the system monitor. Sends the current samples before to restart
	 * it.
	 */
	public synchronized void restart() {
		// stop() sends buffered points first. Then start() builds a new buffer and thread with the
		// current preferences.
		stop();
		start();
	}
	

	/**
	 * Adds a sample of each enabled channel to the buffer.
	 */
	private void addDataPoints() {
		// Held for the whole sample. sendDataPoints takes the same lock, so it never sees a
		// partial set of channels.
		synchronized(bufferLock){
			// If free memory sampling is enabled
			if (preferencesManager.isSystemMonitorMemorySamplingEnabled()) {
				// Add the free memory sensor data point
				if (getMemoryService() != null) {
					try {
						Bundle b = getMemoryService().getFreeMemory();
						
						// The memory service reports failure through an "ex" entry instead of
						// throwing. It is turned into an IOException so the failure is logged and
						// this channel skipped.
						if (b.containsKey("ex")) {
							throw new IOException(b.getString("ex"));
						}
						
						dataPointsBuffer.write(new DataPoint(b.getLong("memory"), memoryStream));
					} catch (IOException | RemoteException e) {
						Log.e(TAG, "Error getting free memory", e);
					}
				} else {
					// The lookup is retried on the next sample, since the getter keeps only
					// non-null results.
					Log.e(TAG, "Error getting free memory");
				}
			}
			
			// If CPU load sampling is enabled
			if (preferencesManager.isSystemMonitorCPULoadSamplingEnabled()) {
				// Add the CPU load sensor data point
				dataPointsBuffer.write(new DataPoint(getCPULoad(), cpuStream));
			}
			
			// If CPU temperature sampling is enabled
			if (preferencesManager.isSystemMonitorCPUTemperatureSamplingEnabled()) {
				// Add the CPU temperature sensor data point
				if (getCPUService() != null) {
					try {
						Bundle b = getCPUService().getCurrentTemperature(false);
						
						// The CPU service signals failures by "file_ex" or "io_ex" entries. Either
						// one skips this sample.
						if (b.containsKey("file_ex")) {
							throw new IOException(b.getString("file_ex"));
				        } else if (b.containsKey("io_ex")) {
				            throw new IOException(b.getString("io_ex"));
				        }
						
						dataPointsBuffer.write(new DataPoint(b.getFloat("temp"), tempStream));
					} catch (IOException | RemoteException e) {
						Log.e(TAG, "Error getting CPU temperature", e);
					}
				} else {
					Log.e(TAG, "Error getting CPU temperature");
				}
			}
		}
	}
	
	/**
	 * Sends the data points from the buffer.
	 */
	private void sendDataPoints() {
		// The lock is held for the whole upload, including the 1100 ms pauses between chunks, so
		// sampling blocks until sending ends.
		synchronized(bufferLock){
			
			// If there's no points to read, don't fill the iDigi queue unnecessarily
			if (dataPointsBuffer.availableToRead() == 0) {
				return;
			}
			
			// While disconnected or starting, points stay in the buffer for a later attempt.
			if (connector.isConnected() && !connector.isStarting()) {
				
				// Chunk size. With 600 buffered points this sends 250, then 250, then the
				// remaining 100 through readAll, pausing after each full chunk.
				int maximumToSend = 250;
				
				/*
				 * Upload the sample points in a delayed loop of chunks containing
				 * up to the maximum number of points per upload.
				 */
				while (dataPointsBuffer.availableToRead() > maximumToSend){
					DataPoint pointsToSend[] = new DataPoint[maximumToSend];
					dataPointsBuffer.read(pointsToSend, 0, maximumToSend);
					
					connector.sendDataPoint(new ArrayList<DataPoint>(Arrays.asList(pointsToSend)));
					
					try {
						Thread.sleep(UPLOAD_CHUNK_WAIT_TIME);
					} catch (InterruptedException e) {
					}
				}
				
				// Send the remaining sample points
				connector.sendDataPoint(new ArrayList<DataPoint>(Arrays.asList(dataPointsBuffer.readAll())));
			}
		}
	}
	
	/**
	 * Calculates the minimum required system monitor samples to send the data.
	 * @return
	 * 		The minimum required data samples to send
	 */
	private int calculateMinimumRequiredSamplesToUpload(){
		int minimumStreamSamples = preferencesManager.getSystemMonitorUploadSamplesSize();
		int numberOfChannels = 0;
		
		// If free memory sampling is enabled
		if (preferencesManager.isSystemMonitorMemorySamplingEnabled()) {
			++numberOfChannels;
		}
		
		// If CPU load sampling is enabled
		if (preferencesManager.isSystemMonitorCPULoadSamplingEnabled()) {
			++numberOfChannels;
		}
		
		// If CPU temperature sampling is enabled
		if (preferencesManager.isSystemMonitorCPUTemperatureSamplingEnabled()) {
			++numberOfChannels;
		}
		
		// With the default of 5 and all three channels on, this is 15 points. With no channel on
		// it is 0, and the empty-buffer check in sendDataPoints keeps that from sending anything.
		return minimumStreamSamples * numberOfChannels;
	}

	/**
	 * Returns the system CPU load as a percentage of usage 
	 * @return
	 * 		The usage percentage of the CPU
	 */
	private int getCPULoad() {
		int percentAvg = 0;
		try {
			String Utilization = FileUtils.readFile(new File(HardwareUtils.path(CPU_LOAD_FILE)));

			// An empty read reports 0 and leaves the stored baseline unchanged.
			if(Utilization == null || Utilization.isEmpty()) return 0;
			// The first line holds the aggregated "cpu" times; the fifth field is the idle time
			String[] U = Utilization.split("(\n)+");
			if(U == null || U.length == 0) return 0;
			
			String line = U[0];
			String[] stats = line.split("[ ]+");
			long idle = Long.parseLong(stats[4], 10);
			long total = 0;
			
			boolean firstRecord = true;
			// Sums every field after the "cpu" label, so the total includes idle time.
			for (String stat : stats) {
				if(firstRecord) {
					firstRecord = false;
					continue;
				}
				
				total += Long.parseLong(stat, 10);
			}
			// Deltas against the previous read give the load over the last interval. The first
			// call compares against zeros, so it gives the average since boot. Example: total
			// 1000→1200 and idle 800→950 give (200-150)/200 = 25%.
			long diff_idle = idle - lastIdle;
			long diff_total = total - lastTotal;
			percentAvg = (int)((((float)(diff_total - diff_idle)) / diff_total) * 100);
			// lastTotal and lastIdle are static, so all monitors in the process share one
			// baseline.
			lastTotal = total;
			lastIdle = idle;
		} catch (IOException e) {
			Log.e(TAG, "Error obtaining CPU load: ", e);
		} catch (NumberFormatException e) {
			Log.e(TAG, "Error obtaining CPU load: ", e);
		}
		// After a read or parse failure the baseline is unchanged and 0 is reported.
		return percentAvg;
    }
	
	/**
	 * Method that obtains and instances the service to obtain data from CPU.
	 * @return
	 * 		an {@link ICPUService} that allows you to get data related to CPU
	 */
	private ICPUService getCPUService() {
		// Cached once found. A null lookup is retried on the next call.
		if(cpuService == null){
			cpuService = ICPUService.Stub.asInterface(ServiceManager.getService(CPU_SERVICE_NAME));
		}
		return cpuService;
	}


	/**
	 * Method that obtains an instance of the service to obtain data from memory.
	 * @return
	 * 			an {@link IMemoryService} that allows you to obtain memory values
	 */
	private IMemoryService getMemoryService() {
		if(memoryService == null){
			memoryService = IMemoryService.Stub.asInterface(ServiceManager.getService(MEMORY_SERVICE_NAME));
		}
		return memoryService;
	}
	
}
