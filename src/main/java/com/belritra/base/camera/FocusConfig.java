/*
 * Describes one focus request, with a mode, an optional region in unit coordinates, a fixed
 * distance and flags, which CameraController.setFocus either forwards to applyFocus or parks until
 * focus is ready.
 */
package com.belritra.base.camera;

public class FocusConfig {

	public static enum FocusMode {
		INFINITY,
		MACRO,
		AUTO,
		FIXED_DISTANCE,
		CONTINUOUS,
		OFF,
		IGNORE
	}


	static public class Region {
		float left;
		float top;
		float width;
		float height;

		/**
		 * E.g. Region(1.2, -0.1, 0.5, 0.3): left becomes 0.9 and top 0; left + height = 1.2
		 * exceeds 1, so height becomes 0.1; top + width = 0.5, so width stays 0.5.
		 */
		public Region(float left, float top, float width, float height) {
			// Keep the origin inside the unit square and shrink the extent so it does not leave it
			if (left < 0) left = 0.0f;
			else if (left >= 1.0) left = 0.9f;
			if (top < 0) top = 0.0f;
			else if (top >= 1.0) top = 0.9f;
			if (left + height > 1.0f) height = 1.0f - left;
			if (top + width > 1.0f) width = 1.0f - top;
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
		}

		public float getLeft() {
			return left;
		}

		public float getTop() {
			return top;
		}

		public float getWidth() {
			return width;
		}

		public float getHeight() {
			return height;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Region)) {
				return false;
			}

			final Region other = (Region) obj;
			return other.getLeft() == getLeft() && other.getTop() == getTop()
					&& other.getWidth() == getWidth() && other.getHeight() == getHeight();
		}
	}

	public Region region = null;
	public boolean lockFocus = false;
	public boolean tapToFocus = false;
	public FocusMode mode = FocusMode.CONTINUOUS;
	public float distance;
	public boolean flashEnabled = false;

	public boolean hasRegion() {
		return region != null;
	}

	/**
	 * Builds a FIXED_DISTANCE request with no region and no tap-to-focus; the ensureToRefocus
	 * argument is stored in flashEnabled.
	 */
	static public FocusConfig createFixedDistance(float distance, boolean ensureToRefocus) {
		FocusConfig config = new FocusConfig();
		config.distance = distance;
		config.mode = FocusMode.FIXED_DISTANCE;
		config.region = null;
		config.tapToFocus = false;
		config.flashEnabled = ensureToRefocus;
		return config;
	}

	/**
	 * Equality depends only on mode, plus distance when mode is FIXED_DISTANCE; region, lock and
	 * flags are ignored, so two CONTINUOUS configs with different regions are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof FocusConfig)) return false;
		FocusConfig other = (FocusConfig)obj;
		return other.mode == mode && (mode != FocusMode.FIXED_DISTANCE || other.distance == distance);
	}

	@Override
	public int hashCode() {
		throw new UnsupportedOperationException();
	}

}
