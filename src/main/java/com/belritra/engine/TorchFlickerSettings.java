/*
 * Torch flickering options: an enabled flag plus on and off durations that default to 50 and 100.
 * They can be read from JSON, copied, and compared field by field.
 */
package com.belritra.engine;

import com.belritra.base.util.JSONParseException;
import com.belritra.base.util.JsonHelper;

import org.json.JSONObject;

public class TorchFlickerSettings {
    public boolean torchFlickeringEnabled = false;
    public int torchFlickeringOnMs = 50;
    public int torchFlickeringOffMs = 100;

    /**
     * Returns copy() rather than calling super.clone(), so no CloneNotSupportedException arises
     * even though the class does not implement Cloneable.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public TorchFlickerSettings() {
    }

    /**
     * Each key is read only when present, so missing keys keep the field defaults; for example,
     * {"torchFlickeringOnMs": 30} yields disabled, 30 on and 100 off.
     */
    public TorchFlickerSettings(JSONObject object) throws JSONParseException {
        if (JsonHelper.hasKey(object, "torchFlickeringEnabled", false)) {
            torchFlickeringEnabled = JsonHelper.getBoolean(object, "torchFlickeringEnabled");
        }
        if (JsonHelper.hasKey(object, "torchFlickeringOnMs", false)) {
            torchFlickeringOnMs = JsonHelper.getInt(object, "torchFlickeringOnMs");
        }
        if (JsonHelper.hasKey(object, "torchFlickeringOffMs", false)) {
            torchFlickeringOffMs = JsonHelper.getInt(object, "torchFlickeringOffMs");
        }
    }

    public TorchFlickerSettings copy() {
        TorchFlickerSettings copy = new TorchFlickerSettings();
        copy.torchFlickeringEnabled = torchFlickeringEnabled;
        copy.torchFlickeringOnMs = torchFlickeringOnMs;
        copy.torchFlickeringOffMs = torchFlickeringOffMs;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null.
        if (!(o instanceof TorchFlickerSettings)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        TorchFlickerSettings other = (TorchFlickerSettings)o;
        return other.torchFlickeringEnabled == torchFlickeringEnabled &&
               other.torchFlickeringOnMs == torchFlickeringOnMs &&
               other.torchFlickeringOffMs == torchFlickeringOffMs;
    }

    @Override
    public int hashCode() {
        throw new UnsupportedOperationException("Please implement.");
    }
}
