/*
 * Owns the client map keyed by buyer key and mirrors it as JSON in the default preference
 * "com.ixvaza.clients". Changes made through getClients stay in memory until save.
 */
package com.ixvaza.model;

import android.content.Context;

import com.ixvaza.utils.PrefsStore;

import java.util.LinkedHashMap;

public class ClientManager {

    private LinkedHashMap<String, Client> clients;


    public ClientManager(Context applicationContext) {

        clients = new LinkedHashMap<String, Client>();

        load(applicationContext);

    }

    public void load(Context applicationContext) {

        // Assigns a new map, so a reference taken from getClients earlier no longer tracks the
        // manager.
        clients = ClientJson.parseClients(PrefsStore.readDefaultPref("com.ixvaza.clients", applicationContext));

    }

    public void save(Context applicationContext) {

        PrefsStore.writeDefaultPref("com.ixvaza.clients", ClientJson.serializeClients(clients), applicationContext);

    }


    public LinkedHashMap<String, Client> getClients() {
        return clients;
    }


}
