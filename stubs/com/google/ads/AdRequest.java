package com.google.ads;

/**
 * Stand-in for the ad SDK's request; the ad service is not rebuilt here, so a request only carries
 * its test flag.
 */
public class AdRequest {
	boolean testing;

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
