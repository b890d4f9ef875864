/*
 * Keeps the operation history as an ordered map and persists it as JSON under the default
 * preference "com.ixvaza.history". It loads on construction and writes only when save is called.
 */
package com.ixvaza.model;

import android.content.Context;

import com.ixvaza.utils.PrefsStore;

import java.util.LinkedHashMap;

public class HistoryStore {

    private LinkedHashMap<String, Operation> history;
    private Context context;

    public HistoryStore(Context context) {

        this.context = context;
        this.history = new LinkedHashMap<String, Operation>();

        load();

    }

    public LinkedHashMap<String, Operation> getHistory() {
        return history;
    }

    public void load() {

        String historyStr = PrefsStore.readDefaultPref("com.ixvaza.history", context);
        // Replaces the map instance, so maps returned by earlier getHistory calls go stale.
        history =  OperationJson.parseOperations(historyStr);

    }

    public void save() {

        PrefsStore.writeDefaultPref("com.ixvaza.history", OperationJson.toJson(history), context);

    }

}
