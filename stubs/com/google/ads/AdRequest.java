package com.google.ads;

/**
 * Stand-in for the ad SDK's request; the ad service is not rebuilt here, so there is no server to
 * ask for test ads and the flag changes nothing.
 */
public class AdRequest {
	public void setTesting(boolean testing) {
	}
}
