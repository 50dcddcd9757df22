// Stand-in for the InMobi SDK (an ad service, not served): plain.
package com.inmobi.media;

public class ViewState {
}
