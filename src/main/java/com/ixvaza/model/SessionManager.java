/*
 * Static shortcuts; both methods return MiPosSDK.getInstance().
 */
package com.ixvaza.model;

public class SessionManager {

	public static MiPosSDK getInstance() {
		return MiPosSDK.getInstance();
	}

	public static MiPosSDK getMiPosSdk() {
		return MiPosSDK.getInstance();
	}

}
