// Stand-in for the Facebook Audience Network SDK (an ad service, not served): plain, no network.
package com.facebook.ads;

public interface Ad {
}
