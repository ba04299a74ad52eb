package com.android.server.serial;

/**
 * Definition of preferred methods in order to properly implement
 * the serial port reader activities
 */
public interface SerialPortListenerImpl {

	/**
	 * Gets called if the status of a registered serial port signal changed.
	 * <p>
	 * This method is always called from a non UI thread.
	 * 
	 * @param portName
	 *            The name of the serial port
	 * @param serialEvent
	 *            The type of the serial event
	 * 
	 * @param oldValue
	 *            The status of the serial port signal before the event was sent
	 * 
	 * @param newValue
	 *            The current value of the event signal status
	 */
	public void serialEvent(String portName, int serialEvent, boolean oldValue, boolean newValue);
}
