/*
 * Controls one tamper interface whose state is kept in a sysfs "tamper_events" node. Callers read
 * that node to learn whether an event was signaled or acknowledged, and write commands to
 * acknowledge or clear it. Registering a listener starts a background thread that blocks in native
 * code until the device reports a change, then hands the event to TamperEventListenersHandler. The
 * thread handles one event and ends, and clearEvent restarts it while listeners remain. Public
 * operations throw IllegalStateException until setActive(true), and the file operations also need
 * setInterfacePath.
 */
package com.android.server.trustfence;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TamperInterfaceController {

  public static final boolean D = false;

  private static final String TAG = TamperInterfaceController.class.getSimpleName();

  private static final String FILE_EVENTS = "tamper_events";

  private static final String VALUE_EVENT_NONE = "none";
  private static final String VALUE_EVENT_TRIGGERED = "signaled";
  private static final String VALUE_EVENT_ACKED = "signaled+acked";

  private static final String VALUE_ACK_EVENT = "ack";
  private static final String VALUE_CLEAR_EVENT = "clear";

  private static final String ERROR_INTERFACE_NOT_ACTIVE =
      TrustfenceError.ERROR_TAMPER_IFACE_NOT_ACTIVE.getDescription();
  private static final String ERROR_PATH_NOT_DEFINED = "Interface sysfs path not defined";

  private static final int RESULT_FILE_CHANGED = 0;

  /**
   * Reported to listeners as the event source, while deviceIndex is what the native wait uses.
   */
  private int interfaceIndex;
  private int deviceIndex;
  private File interfacePath;
  private boolean interfaceActive = false;
  /**
   * Guarded by this controller's monitor so at most one wait thread exists at a time.
   */
  private boolean eventThreadRunning = false;
  private Thread waitEventThread;
  private final TamperEventListenersHandler tamperEventListenersHandler;
  private boolean nativeStopRead = false;

  public TamperInterfaceController(int interfaceIndex, Context context) {
    this.interfaceIndex = interfaceIndex;
    this.tamperEventListenersHandler = new TamperEventListenersHandler(context);
  }

  /**
   * @return Ordinal index of this interface [0-3]
   */
  public int getIndex() {
    return interfaceIndex;
  }

  /**
   * Set activation status of interface
   */
  public void setActive(boolean interfaceActive) {
    this.interfaceActive = interfaceActive;
  }

  /**
   * @return Boolean value if interface is available to use
   */
  public boolean isInterfaceActive() {
    return interfaceActive;
  }

  /**
   * Set filepath of this interface node in sysfs
   */
  public void setInterfacePath(File interfacePath) {
    this.interfacePath = interfacePath;
  }

  /**
   * Set device index of this interface
   */
  public void setDeviceIndex(int index) {
    this.deviceIndex = index;
  }

  /**
   * Register listener to when interface abstracts controller is in active state
   */
  public void registerTamperEventListener(ITamperEventListener listener) throws IllegalStateException {
    if (!interfaceActive) {
      throw new IllegalStateException(ERROR_INTERFACE_NOT_ACTIVE);
    }
    tamperEventListenersHandler.registerListener(listener);
    // Starts the wait thread only if none is running; further registrations share it.
    startWaitEventThread();
  }

  public void removeTamperEventListener(ITamperEventListener listener) throws IllegalStateException {
    if (!interfaceActive) {
      throw new IllegalStateException(ERROR_INTERFACE_NOT_ACTIVE);
    }
    tamperEventListenersHandler.removeListener(listener);
    stopWaitEventThread();
  }

  /**
   * Decrement the pending broadcast wakelock when the service has processed an eventTriggered
   * message.
   */
  public void tamperEventListenerCallbackFinished(ITamperEventListener listener) throws
      IllegalStateException {
    if (!interfaceActive) {
      throw new IllegalStateException(ERROR_INTERFACE_NOT_ACTIVE);
    }
    tamperEventListenersHandler.callbackFinished(listener);
  }

  public void ackEvent() throws IOException, IllegalStateException {
    if (!interfaceActive) {
      throw new IllegalStateException(ERROR_INTERFACE_NOT_ACTIVE);
    }
    // The write replaces the node's content with the command string.
    writeEventsFile(VALUE_ACK_EVENT);
  }

  public void clearEvent() throws IOException, IllegalStateException {
    if (!interfaceActive) {
      throw new IllegalStateException(ERROR_INTERFACE_NOT_ACTIVE);
    }
    writeEventsFile(VALUE_CLEAR_EVENT);
    // The wait thread ends after one event, so clearing restarts it to watch for the next one if
    // any listener is registered.
    if (!tamperEventListenersHandler.isListenersListEmpty()) {
      startWaitEventThread();
    }
  }

  public Boolean isEventTriggered() throws IOException, IllegalStateException {
    if (!interfaceActive) {
      throw new IllegalStateException(ERROR_INTERFACE_NOT_ACTIVE);
    }
    // readLine yields null for an empty node and equalsIgnoreCase(null) is false, so that reads as
    // not triggered; "signaled+acked" also does not match.
    return VALUE_EVENT_TRIGGERED.equalsIgnoreCase(readEventsFile());
  }

  public Boolean isEventAcknowledged() throws IOException, IllegalStateException {
    if (!interfaceActive) {
      throw new IllegalStateException(ERROR_INTERFACE_NOT_ACTIVE);
    }
    return VALUE_EVENT_ACKED.equalsIgnoreCase(readEventsFile());
  }

  /**
   * Synchronized with writes and the thread flag, so reads and writes on the node never overlap.
   */
  private synchronized String readEventsFile() throws IOException {
    // Make sure the interface path is defined
    if (interfacePath == null) {
      Log.e(TAG, "[TAMPER" + interfaceIndex + "] " + ERROR_PATH_NOT_DEFINED);
      throw new IOException(ERROR_PATH_NOT_DEFINED);
    }

    //Open the events file and read from it
    try (BufferedReader br =
        new BufferedReader(new FileReader(new File(interfacePath, FILE_EVENTS)))) {
      // Only the first line is compared, without its line terminator.
      return br.readLine();
    } catch (IOException e) {
      Log.e(TAG, "[TAMPER" + interfaceIndex + "] Error reading events file: " + e.getMessage(), e);
      throw e;
    }
  }

  private synchronized void writeEventsFile(String value) throws IOException {
    // Make sure the interface path is defined
    if (interfacePath == null) {
      Log.e(TAG, "[TAMPER" + interfaceIndex + "] " + ERROR_PATH_NOT_DEFINED);
      throw new IOException(ERROR_PATH_NOT_DEFINED);
    }

    //Open the events file and write to it
    try (BufferedWriter bw = new BufferedWriter(new FileWriter(new File(interfacePath, FILE_EVENTS)))) {
      bw.write(value, 0, value.length());
      bw.flush();
    } catch (IOException e) {
      Log.e(TAG, "[TAMPER" + interfaceIndex + "] Error writing events file: " + e.getMessage(), e);
      throw e;
    }
  }

  private synchronized void startWaitEventThread() {
    if (eventThreadRunning) {
      return;
    }
    eventThreadRunning = true;
    waitEventThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // Blocks until the native layer returns; deviceIndex is read when the thread runs, not
        // when it is created.
        int result = native_waitForEvent(deviceIndex);
        synchronized (TamperInterfaceController.this) {
          // Cleared before notifying, so a clearEvent made while notifying can start a new wait
          // thread.
          eventThreadRunning = false;
        }
        // Any other result ends the thread without notifying, and waiting resumes only on the next
        // registration or clearEvent.
        if (result == RESULT_FILE_CHANGED) {
          tamperEventListenersHandler.notifyListeners(interfaceIndex);
        }
      }
    });
    waitEventThread.start();
  }

  private synchronized void stopWaitEventThread() {
    nativeStopRead = true;
  }

  private int native_waitForEvent(int devIndex) { return TrustfenceNative.waitForEvent(devIndex); }
}
