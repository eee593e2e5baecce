package com.calveto.helixhdlite;

/**
 * Paces GameThread: elapsed() answers true once each 1/fps of a second has passed, false in
 * between, so the loop runs one game step per interval.
 */
class FPSTimer {
	private final long interval;
	private long next;

	public FPSTimer(int fps) {
		interval = 1000000000L / fps;
		next = System.nanoTime() + interval;
	}

	public boolean elapsed() {
		long now = System.nanoTime();
		if (now < next) {
			return false;
		}
		// A late frame starts the next interval from now, so missed intervals are not caught up.
		next = Math.max(next + interval, now);
		return true;
	}
}
