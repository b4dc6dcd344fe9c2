// Stand-in for the Facebook Audience Network SDK's NativeAd (an ad service, not rebuilt here):
// an empty class, so that the missed-call card's unused ad field compiles.
package com.facebook.ads;

public class NativeAd {
}
