package com.android.server.cloudconnector;

/**
 * Listener for Cloud Connector connection and data point events.
 */
public interface CloudConnectorEventListenerImpl {
	/**
	 * Failures arrive only as a message string, never as an exception.
	 */
	public void connected();
	public void disconnected();
	public void connectionError(String msg);
	public void sendDataPointsSuccess();
	public void sendDataPointsError(String msg);
}
