/*
 * Holds the flags reported for one client version; on a new instance the list starts empty.
 */
package com.belritra.scandium.backend.version;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VersionInfo {

  @SerializedName("flags")
  public List<String> flags = new ArrayList<>();
}
