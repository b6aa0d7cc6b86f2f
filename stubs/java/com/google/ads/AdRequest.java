// Stand-in for the AdMob SDK (an ad service, not rebuilt): a request for an ad.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

	private final Set<String> mTestDevices = new HashSet<String>();

	public AdRequest addTestDevice(String deviceId) {
		mTestDevices.add(deviceId);
		return this;
	}
}
