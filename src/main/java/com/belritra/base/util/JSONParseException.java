package com.belritra.base.util;

/**
 * Thrown when a JSON settings object cannot be mapped: a key is missing, or a value has the wrong
 * type. It is not a JSONException, so a catch of JSONException does not swallow it.
 */
public class JSONParseException extends Exception {

  public JSONParseException(String message) {
    super(message);
  }
}
