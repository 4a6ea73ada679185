/*
 * Holds one process-wide string in an AtomicReference; any thread reads the last value set,
 * initially null.
 */
package com.belritra.picker;

import java.util.concurrent.atomic.AtomicReference;

public class SharedValue {
	private static AtomicReference<String> value = new AtomicReference<String>();

	public static void setValue(String value) {
		SharedValue.value.set(value);
	}

	public static String getValue() {
		return SharedValue.value.get();
	}
}
