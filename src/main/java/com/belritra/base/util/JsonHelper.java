package com.belritra.base.util;

import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

  /**
   * Check if the given key exists.
   *
   * @param json JSONObject in which the key should be checked.
   * @param key Key to check.
   * @param required if set to true then this method throws an exception if the
   *          key doesn't exist
   * @return Whether the key exists or not.
   * @throws JSONParseException
   */
  public static boolean hasKey(JSONObject json, String key, boolean required) throws JSONParseException {
    // Returns false only when the key is missing and not required.
    if (json.has(key) == false) {
      if (required) {
        throw new JSONParseException("'" + key + "' does not exist");
      }
      return false;
    }
    return true;
  }

  /**
   * Return the child JSON object of the given JSON object identified by key.
   *
   * @param json JSONObject in which the object should fetched.
   * @param key Key to check.
   * @return The child object, or null if the key does not exist.
   * @throws JSONParseException
   */
  public static JSONObject getObject(JSONObject json, String key) throws JSONParseException {
    JSONObject object = null;
    // A missing key gives null, while a present non-object value, including JSON null, throws.
    if (json.has(key)) {
      try {
        object = json.getJSONObject(key);
      } catch (JSONException e) {
        throw new JSONParseException("'" + key + "' must be an object");
      }
    }
    return object;
  }

  /**
   * Return the double associated to the key.
   *
   * @param json JSONObject in which the key should be checked.
   * @param key Key to check.
   * @param required if set to true then this method throws an exception if the
   *          key doesn't exist
   * @return The double value.
   * @throws JSONParseException
   */
  public static double getDouble(JSONObject json, String key, boolean required) throws JSONParseException {
    // A missing key throws either way: when required the message says it does not exist, otherwise
    // that it must be a double. org.json also accepts numeric strings such as "1.5".
    if (hasKey(json, key, required)) {
      try {
        return json.getDouble(key);
      } catch (JSONException e) {
        // Continue to the exception below.
      }
    }
    throw new JSONParseException("'" + key + "' must" + " be a double");
  }

  /**
   * Return the point associated to the key.
   * Supported form are arrays with two eleements (x,y), or an object with 'x' and 'y' keys.
   *
   * @param json JSONObject in which the key should be checked.
   * @param key Key to check.
   * @param required if set to true then this method throws an exception if the
   *          key doesn't exist
   * @return The point.
   * @throws JSONParseException
   */
  public static PointF getPoint(JSONObject json, String key, boolean required) throws JSONParseException {
    JSONArray arr;
    JSONObject obj;

    if (hasKey(json, key, required)) {
      try {
        arr = json.getJSONArray(key);
        // Arrays of any other length fall through to the object form, which fails on an array and
        // ends in the exception below.
        if (arr != null && arr.length() == 2) {
          return new PointF(
                        (float) arr.getDouble(0),
                        (float) arr.getDouble(1));
        }
      } catch (JSONException e) {}

      try {
        obj = json.getJSONObject(key);
        // Both coordinates must be present and numeric; a missing one throws from hasKey.
        if (obj != null && hasKey(obj, "x", true) && hasKey(obj, "y", true)) {
          return new PointF(
                        (float) getDouble(obj, "x", true),
                        (float) getDouble(obj, "y", true));
        }
      } catch (JSONException e) {}
    }

    // Also reached when the key is missing and not required.
    throw new JSONParseException("'" + key + "' does not exist or is not an"
        + " object or an array of size 2");
  }

  /**
   * Return the rectangle associated to the key.
   * Supported form are arrays with four eleements (x,y,w,h), or an object with 'x', 'y', 'width', and 'height' keys.
   *
   * @param json JSONObject in which the key should be checked.
   * @param key Key to check.
   * @param required if set to true then this method throws an exception if the
   *          key doesn't exist
   * @return The rectangle.
   * @throws JSONParseException
   */
  public static RectF getRect(JSONObject json, String key, boolean required) throws JSONParseException {
    JSONArray arr;
    JSONObject obj;

    if (hasKey(json, key, required)) {
      try {
        arr = json.getJSONArray(key);
        // The array is x, y, width, height: [10, 20, 30, 40] becomes left 10, top 20, right 40,
        // bottom 60. Negative sizes give left past right or top past bottom.
        if (arr != null && arr.length() == 4) {
          float x = (float) arr.getDouble(0);
          float y = (float) arr.getDouble(1);
          float w = (float) arr.getDouble(2);
          float h = (float) arr.getDouble(3);
          return new RectF(x, y, x+w, y+h);
        }
      } catch (JSONException e) {}

      try {
        obj = json.getJSONObject(key);
        if (obj != null && hasKey(obj, "x", true) && hasKey(obj, "y", true) &&
        hasKey(obj, "width", true) && hasKey(obj, "height", true)) {
          float x = (float) getDouble(obj, "x", true);
          float y = (float) getDouble(obj, "y", true);
          float w = (float) getDouble(obj, "width", true);
          float h = (float) getDouble(obj, "height", true);
          return new RectF(x, y, x+w, y+h);
        }
      } catch (JSONException e) {}
    }

    throw new JSONParseException("'" + key + "' must either be an object, or an array of size 4");
  }

  /**
   * Return the boolean associated to the key.
   *
   * @param json JSONObject in which the key should be checked.
   * @param key Key to check.
   * @return The boolean value.
   * @throws JSONParseException
   */
  public static boolean getBoolean(JSONObject json, String key) throws JSONParseException {
    // Unlike getDouble there is no optional form; a missing key always throws.
    if (json.has(key) == false) {
      throw new JSONParseException("'" + key + "' does not exist");
    }
    try {
      // org.json also accepts the strings "true" and "false" here.
      return json.getBoolean(key);
    } catch (JSONException e) {
      throw new JSONParseException("'" + key + "' must be a boolean");
    }
  }

  /**
   * Return the int associated to the key.
   *
   * @param json JSONObject in which the key should be checked.
   * @param key Key to check.
   * @return The int value.
   * @throws JSONParseException
   */
  public static int getInt(JSONObject json, String key) throws JSONParseException {
    if (json.has(key) == false) {
      throw new JSONParseException("'" + key + "' does not exist");
    }
    try {
      // org.json truncates doubles and accepts numeric strings, so 1.9 and "1.9" both return 1.
      return json.getInt(key);
    } catch (JSONException e) {
      throw new JSONParseException("'" + key + "' must be an int");
    }
  }

  /**
   * Return the String associated to the key.
   *
   * @param json JSONObject in which the key should be checked.
   * @param key Key to check.
   * @param defaultValue String to return if the key does not exist.
   * @return The string value, or defaultValue if the key does not exist.
   * @throws JSONParseException
   */
  public static String getString(JSONObject json, String key, String defaultValue) throws JSONParseException {
    if (json.has(key)) {
      try {
        // Numbers and booleans come back as their text rather than failing.
        return json.getString(key);
      } catch (JSONException e) {
        throw new JSONParseException("'" + key + "' must be a string");
      }
    }
    return defaultValue;
  }
}
