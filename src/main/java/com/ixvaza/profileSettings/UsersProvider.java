/*
 * Abstracts where a UsersInterface service comes from, so callers can receive a swappable
 * provider.
 */
package com.ixvaza.profileSettings;

import com.ixvaza.utils.httpClient.interfaces.UsersInterface;

public interface UsersProvider {
    UsersInterface getUsersService();
}
