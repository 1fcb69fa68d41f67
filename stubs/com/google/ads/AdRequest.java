// Stand-in for the ad library: a request carries nothing, since no ad service answers it.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
