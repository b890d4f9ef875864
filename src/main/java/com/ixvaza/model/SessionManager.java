package com.ixvaza.model;

public class SessionManager {

	public static MiPosSDK getMiPosSdk() {
		return MiPosSDK.getInstance();
	}

}
