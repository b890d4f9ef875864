/*
 * Static pass-through that returns whatever MiPosSDK.getInstance returns.
 */
package com.ixvaza.model;

public class MiPosSdkProvider {

	public static MiPosSDK getInstance() {
		return MiPosSDK.getInstance();
	}

}
