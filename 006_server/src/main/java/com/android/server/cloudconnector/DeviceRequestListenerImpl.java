package com.android.server.cloudconnector;

/**
 * Listener that handles the device requests received from the server.
 */
public interface DeviceRequestListenerImpl {
	
	/**
     * Called when a binary device request is received.
     *
     * @param binaryFormat Data binaryFormat of the device request
     * @param message	 Binary data of the device request
     *
     * @return A string containing the response message, or null.
     */
	public String handleDeviceRequest(String binaryFormat, byte[] message);
	
	 /**
     * Called when a text device request is received.
     *
     * @param binaryFormat Data binaryFormat of the device request
     * @param message	 Data of the device request
     * 
     * @return A string containing the response message, or null.
     */
	public String handleDeviceRequest(String binaryFormat, String message);

}
