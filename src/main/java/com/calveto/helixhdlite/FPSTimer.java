package com.calveto.helixhdlite;

/**
 * Paces GameThread: elapsed() answers true once each 1/fps of a second has passed, false in
 * between, so the loop runs one game step per interval.
 */
class FPSTimer {
	/**
	 * Nanoseconds per step; last is when elapsed() last answered true.
	 */
	private final long interval;
	private long last;

	public FPSTimer(int fps) {
		// At 30 fps each interval is 33,333,333 ns; fps 0 throws ArithmeticException.
		interval = 1000000000L / fps;
		last = System.nanoTime();
	}

	public boolean elapsed() {
		long now = System.nanoTime();
		if (now - last < interval) {
			return false;
		}
		last = now;
		return true;
	}
}
