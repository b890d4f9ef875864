/*
 * When the process starts, initialises MiPosSDK with MainActivity's developer token, then sets its
 * user token through getInstance, then binds the printer service through AidUtil.
 */
package com.ixvaza.sdkexamplecredomatic;

import android.app.Application;

import com.ixvaza.model.MiPosSDK;
import com.ixvaza.sdkexamplecredomatic.utils.AidUtil;

public class App extends Application {
    /**
     * False until setAidl is called.
     */
    private boolean isAidl;

    @Override
    public void onCreate() {
        super.onCreate();
        MiPosSDK.init(MainActivity.developerToken, this);
        MiPosSDK.getInstance().setUserToken(MainActivity.userToken);
        AidUtil.getInstance().connectPrinterService(this);
    }

    public boolean isAidl() {
        return isAidl;
    }

    public void setAidl(boolean aidl) {
        isAidl = aidl;
    }
}
