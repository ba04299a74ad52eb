package com.talnobex.teeclient;

/** Exception thrown when a TEE operation failed.
 * The message names the operation and the exception class.
 */
public class TeeException extends Exception {
  /**
   * Uses the runtime class, so subclasses name themselves; it is set before the constructor body
   * builds the message.
   */
  protected final String ERR_MESS = this.getClass ().getSimpleName ();
  private String message;

  public TeeException (String operation) {
    message = "Tee operation '" + operation + "' returned " + ERR_MESS;
  }

  /**
   * The message is not passed to Exception, so this override supplies it.
   */
  @Override
  public String getMessage () {
    return message;
  }
}
