// Stand-in for the Greystripe ad SDK (an ad service, not rebuilt): the banner's listener.
package com.greystripe.sdk;

public interface GSAdListener {
	void onAdClickthrough(GSAd ad);

	void onAdCollapse(GSAd ad);

	void onAdDismissal(GSAd ad);

	void onAdExpansion(GSAd ad);

	void onFailedToFetchAd(GSAd ad, GSAdErrorCode code);

	void onFetchedAd(GSAd ad);
}
