/*
 * Supplies ClientImageService's hooks from the SessionManager singleton, passing this service as
 * the context, and builds a new BuyersInterface through ServiceGenerator on every call.
 */
package com.ixvaza.model;

import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.BuyersInterface;

public class DefaultClientImageService extends ClientImageService {

    @Override
    protected User getCurrentUser() {
        return SessionManager.getInstance().getUser();
    }

    @Override
    protected ClientManager getClientManager() {
        return SessionManager.getInstance().getClientManager(this);
    }

    @Override
    protected BuyersInterface getBuyersApi() {
        return ServiceGenerator.createService(BuyersInterface.class);

    }
}
