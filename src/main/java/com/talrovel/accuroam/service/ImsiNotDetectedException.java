/*
 * Thrown when the IMSI check cannot detect an IMSI during credential building.
 */
package com.talrovel.accuroam.service;

public final class ImsiNotDetectedException extends Exception {
  public ImsiNotDetectedException() {
  }

  public ImsiNotDetectedException(String message)
  {
    super(message);
  }
}
