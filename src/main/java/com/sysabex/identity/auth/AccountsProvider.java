package com.sysabex.identity.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccountsProvider {
    // AuthSettings keeps its rows under the server URL itself
    private static final String ACCOUNTS_KEY = "accounts:::";

    /**
     * Load server accounts from shared preferences
     * @param server - identity service URL
     * @param context - android application context
     * @return - List of server accounts
     */
    public static List<AuthAccount> load(String server, Context context) {

        final List<AuthAccount> accounts = new ArrayList<AuthAccount>(10);
        Set<String> rows = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(ACCOUNTS_KEY + server, new HashSet<String>());
        for (String row : rows) {
            try {
                accounts.add(new AuthAccount(row, server));
            }
            catch (Exception e) { //a row that does not decode is skipped.
            }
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
            Set<String> stored = sp.getStringSet(ACCOUNTS_KEY + server, null);
            Set<String> set = stored == null ? new HashSet<String>() : new HashSet<String>(stored);
            set.add(account.encode());
            final SharedPreferences.Editor editor = sp.edit();
            editor.putStringSet(ACCOUNTS_KEY + server, set);
            editor.commit();
        }
        catch (Exception e) {

        }

    }
}
