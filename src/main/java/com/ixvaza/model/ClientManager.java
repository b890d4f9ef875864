package com.ixvaza.model;

import android.content.Context;

import com.ixvaza.utils.PrefsStore;

import java.util.HashMap;

public class ClientManager {

    private HashMap<String, Client> clients;


    public ClientManager(Context applicationContext) {

        clients = new HashMap<String, Client>();

        load(applicationContext);

    }

    public void load(Context applicationContext) {

        clients = ClientJson.parseClients(PrefsStore.readDefaultPref("com.ixvaza.clients", applicationContext));

    }

    public void save(Context applicationContext) {

        PrefsStore.writeDefaultPref("com.ixvaza.clients", ClientJson.serializeClients(clients), applicationContext);

    }


    public HashMap<String, Client> getClients() {
        return clients;
    }


}
