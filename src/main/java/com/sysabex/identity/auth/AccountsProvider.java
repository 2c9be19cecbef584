package com.sysabex.identity.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccountsProvider {
    /**
     * Load server accounts from shared preferences
     * @param server - identity service URL
     * @param context - android application context
     * @return - List of server accounts
     */
    public static List<AuthAccount> load(String server, Context context) {

        final List<AuthAccount> accounts = new ArrayList<AuthAccount>(10);
        try {
            Set<String> s = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(server, null);
            for (String row : s) {
                accounts.add(new AuthAccount(row, server));
            }
        }
        catch (Exception e) { //don't care about exceptions.
        }
        return accounts;
    }

    /**
     * Add server account and save to shared preferences
     * @param server - identity service URL
     * @param context - android application context
     * @param account - Server account
     */
    public static void add(String server, Context context, AuthAccount account) {
        try {
            account.setServer(server);
            load(server, context);
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            Set<String> stored = sp.getStringSet(server, null);
            Set<String> set = stored == null ? new HashSet<String>() : new HashSet<String>(stored);
            set.add(account.encode());
            final SharedPreferences.Editor editor = sp.edit();
            editor.putStringSet(server, set);
            editor.commit();
        }
        catch (Exception e) {

        }

    }
}
