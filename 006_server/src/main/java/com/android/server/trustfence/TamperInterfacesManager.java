/*
 * Builds one controller for each tamper interface index from 0 to 3, then scans the IIO sysfs
 * device directories to find which interfaces exist. A directory counts when its name file's first
 * line matches TAMPER followed by a number and its dev file's first line matches major:minor. The
 * controller for that number is then marked active and given the directory and the minor number as
 * its device index. The public methods look up the controller by index and delegate to it, so an
 * index outside 0-3 gives an IOException and an interface not found in sysfs gives the
 * controller's IllegalStateException.
 */
package com.android.server.trustfence;

import android.content.Context;
import android.util.Log;

import com.android.server.HardwareUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TamperInterfacesManager {

  private static final String TAG = TamperInterfacesManager.class.getSimpleName();

  private static final String SYS_FS_PATH = "/sys/bus/iio/devices";
  private static final String FILE_NAME = "name";
  private static final String FILE_DEV = "dev";

  /**
   * matches() requires the whole line to fit; for example, "TAMPER2" gives interface index 2.
   */
  private static final String PATTERN_NAME = "TAMPER([0-9]+)"; // Pattern for TAMPER device
  /**
   * The captured group is the part after the colon; for example, "250:2" gives device index 2.
   */
  private static final String PATTERN_DEV = "[0-9]+:([0-9]+)"; // Pattern for device ID

  public static final String ERROR_INVALID_INTERFACE = "Invalid interface number";

  public static final int NUM_TAMPER_INTERFACES = 4;

  private List<TamperInterfaceController> tamperInterfaceControllers;
  private Context context;

  public TamperInterfacesManager(Context context) {
    this.context = context;
    initInterfaceControllers();
  }

  public int getNumTamperInterfaces() {
    return NUM_TAMPER_INTERFACES;
  }

  public void registerTamperEventListener(int interfaceIndex, ITamperEventListener listener)
      throws IOException, IllegalStateException {
    TamperInterfaceController controller = getControllerByIndex(interfaceIndex);
    controller.registerTamperEventListener(listener);
  }

  public void removeTamperEventListener(int interfaceIndex, ITamperEventListener listener)
      throws IOException, IllegalStateException {
    TamperInterfaceController controller = getControllerByIndex(interfaceIndex);
    controller.removeTamperEventListener(listener);
  }

  public void tamperEventListenerCallbackFinished(int interfaceIndex, ITamperEventListener listener)
      throws IOException, IllegalStateException {
    TamperInterfaceController controller = getControllerByIndex(interfaceIndex);
    controller.tamperEventListenerCallbackFinished(listener);
  }

  public boolean isInterfaceActive(int interfaceIndex) throws IOException {
    TamperInterfaceController controller = getControllerByIndex(interfaceIndex);
    return controller.isInterfaceActive();
  }

  public void ackEvent(int interfaceIndex) throws IOException, IllegalStateException {
    TamperInterfaceController controller = getControllerByIndex(interfaceIndex);
    controller.ackEvent();
  }

  public void clearEvent(int interfaceIndex) throws IOException, IllegalStateException {
    TamperInterfaceController controller = getControllerByIndex(interfaceIndex);
    controller.clearEvent();
  }

  public boolean isEventTriggered(int interfaceIndex) throws IOException, IllegalStateException {
    TamperInterfaceController controller = getControllerByIndex(interfaceIndex);
    return controller.isEventTriggered();
  }
  
  public boolean isEventAcknowledged(int interfaceIndex) throws IOException, IllegalStateException {
    TamperInterfaceController controller = getControllerByIndex(interfaceIndex);
    return controller.isEventAcknowledged();
  }

  /**
   * Linear search over the four controllers; an unknown index such as 4 or -1 throws instead of
   * returning null.
   */
  private TamperInterfaceController getControllerByIndex(int interfaceIndex) throws IOException {
    for (TamperInterfaceController controller : tamperInterfaceControllers) {
      if (controller.getIndex() == interfaceIndex) {
        return controller;
      }
    }
    throw new IOException(ERROR_INVALID_INTERFACE);
  }

  private void initInterfaceControllers() {
    tamperInterfaceControllers = new ArrayList<TamperInterfaceController>();
    for (int i = 0; i < NUM_TAMPER_INTERFACES; i++) {
      tamperInterfaceControllers.add(new TamperInterfaceController(i, context)); 
    }

    Matcher matcher;
    String line = null;
    Pattern namePattern = Pattern.compile(PATTERN_NAME);
    Pattern devPattern  = Pattern.compile(PATTERN_DEV);

    int interfaceIndex; //Ordinal index of interface
    TamperInterfaceController interfaceController; //Interface abstracts controller for interface
    int deviceIndex; //Device index of interface in IIO utilities

    //Loop through sysfs dirs, looking for any matching Trustfence interface
    File basePath = new File(HardwareUtils.path(SYS_FS_PATH));
    // list() returns null when the directory is missing or unreadable, which leaves every
    // controller inactive.
    String[] children = basePath.list();
    if (children == null) {
      return;
    }
    File childFile, nameFile;
    for (String child : children) {
      childFile = new File(basePath, child);
      // Only entries that are not regular files, such as device directories, are examined.
      if (!childFile.isFile()) {
        //Open name file and check it's valid. Skip if not
        nameFile = new File(childFile, FILE_NAME);
        if (nameFile.exists()) {
          try (BufferedReader br = new BufferedReader(new FileReader(nameFile))) {
            line = br.readLine();

            //Match Trustfence pattern and continue if not matched
            matcher = namePattern.matcher(line);
            if (!matcher.matches()) {
              // continue inside try-with-resources still closes the reader.
              continue;
            }

            //Get Trustfence interface index and get interface instance
            interfaceIndex = Integer.parseInt(matcher.group(1));
            interfaceController = getControllerByIndex(interfaceIndex);
            if (interfaceController == null) {
              continue;
            }

            //Open dev file to read interface's device index
            File devFile = new File(childFile, FILE_DEV);
            if (!devFile.exists()) {
              continue;
            }
            try (BufferedReader br2 = new BufferedReader(new FileReader(devFile))) {
              line = br2.readLine();
              matcher = devPattern.matcher(line);
              if (!matcher.matches()) {
                continue;
              }

              // Group 1 holds only the digits after the colon, so the major number is discarded.
              deviceIndex = Integer.parseInt(matcher.group(1)); // Extract device index

              //Assign properties to interface controller instance
              interfaceController.setActive(true);
              interfaceController.setInterfacePath(childFile);
              interfaceController.setDeviceIndex(deviceIndex);
            } catch (IOException | NumberFormatException e) {
              Log.w(TAG, "Could not read device index: " + e.getMessage());
            }
          } catch (IOException | NumberFormatException e) {
            Log.w(TAG, "Could not read device name: " + e.getMessage());
          }
        }
      }
    }
  }
}
