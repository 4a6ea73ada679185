/*
 * Callback that receives an event's payload as a JSON object.
 */
package com.belritra.scandium.services.events;

import org.json.JSONObject;

public interface JsonEventListener {
    void onEvent(JSONObject data);
}
