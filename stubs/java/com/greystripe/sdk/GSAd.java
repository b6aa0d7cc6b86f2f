// Stand-in for the Greystripe ad SDK (an ad service, not rebuilt): an ad that listeners hear about.
package com.greystripe.sdk;

public interface GSAd {
}
