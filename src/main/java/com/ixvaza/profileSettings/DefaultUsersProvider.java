/*
 * Supplies a UsersInterface service built by ServiceGenerator on each call. Because it is
 * Serializable, it can be placed in Intent or Bundle extras.
 */
package com.ixvaza.profileSettings;

import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.UsersInterface;

import java.io.Serializable;

public class DefaultUsersProvider implements UsersProvider, Serializable {
    @Override
    public UsersInterface getUsersService() {
        return ServiceGenerator.createService(UsersInterface.class);
    }
}
