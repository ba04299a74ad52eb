package com.android.server.system.cpu;

/**
 * Implemented by clients. Called on the transport's handler thread.
 */
public interface CPUTemperatureListenerImpl {
	
	/**
	 * Called when the current temperature has changed.
	 * 
	 * @param temperature The new temperature to which the CPU got.
	 */
	void onTemperatureUpdate(float temperature);
}
