// Stand-in for the Greystripe ad SDK (an ad service, not rebuilt): why a fetch failed.
package com.greystripe.sdk;

public enum GSAdErrorCode {
	NO_AD
}
