/*
 * Holds the sign-in state for one server (token, provider, user name, account type) and stores it
 * in default shared preferences as a string set keyed by the server URL. Each entry is written as
 * "name:::value"; loading parses entries back by prefix and takes the server from the key rather
 * than from a stored row. getAdapter builds a GoogleAuthAdapter lazily when the provider is
 * "google" in any letter case.
 */
package com.sysabex.identity.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class AuthSettings {
    private String _username = "";
    private String _provider = "";
    private String _token = "";
    private String _accountType = "";
    private String _server = "";

    /**
     * Created on the first getAdapter call and reused after that.
     */
    private AbstractAuthAdapter _adapter = null;


    public AuthSettings() {

    }

    public AuthSettings(String provider) {
        _provider = provider;
    }

    /**
     * For a row "token:::abc", split with limit -1 gives ["token", "abc"], so _token becomes
     * "abc"; "token:::" yields an empty value rather than a missing index. Rows with other
     * prefixes are ignored, and a null set leaves every field empty.
     */
    public AuthSettings(Set<String> stringSet) {
        if (stringSet != null) {
            for (String row : stringSet) {
                if (row.startsWith("token:::")) {
                    _token = row.split(":::", -1)[1];
                }
                if (row.startsWith("provider:::")) {
                    _provider = row.split(":::", -1)[1];
                }
                if (row.startsWith("username:::")) {
                    _username = row.split(":::", -1)[1];
                }
                if (row.startsWith("account_type:::")) {
                    _accountType = row.split(":::", -1)[1];
                }
            }
        }

    }

    public String getUsername() {
        return _username;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public String getProvider() {
        return _provider;
    }

    public void setProvider(String provider) {
        _provider = provider;
    }

    public String getAccountType() {
        return _accountType;
    }

    public void setAccountType(String accountType) {
        this._accountType = accountType;
    }

    public String getServer() {
        return _server;
    }

    public void setServer(String server) {
        _server = server;
    }

    public String getToken() {
        return _token;
    }

    public void setToken(String token) {
        _token = token;
    }

    public static AuthSettings createSettings(String provider) {
        return new AuthSettings(provider);
    }

    public AbstractAuthAdapter getAdapter() {
        // For any other provider this returns null.
        if (_adapter == null && _provider.equalsIgnoreCase("google")) {
            _adapter = new GoogleAuthAdapter();
        }
        return _adapter;
    }

    public static AuthSettings load(String server, Context context) {
        // With no stored set the result has empty fields and only this server filled in.
        Set<String> rows = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(server, null);
        final AuthSettings settings = new AuthSettings(rows);
        settings.setServer(server);
        return settings;
    }

    public static void save(String server, Context context, AuthSettings settings) {
        // The new set replaces whatever was stored under this server key, and commit writes it
        // synchronously.
        settings.setServer(server);
        final Set<String> authSet = new HashSet<String>();
        authSet.add("token:::" + settings.getToken());
        authSet.add("account_type:::" + settings.getAccountType());
        authSet.add("username:::" + settings.getUsername());
        authSet.add("provider:::" + settings.getProvider());
        authSet.add("server:::" + settings.getServer());
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(server, authSet);
        editor.commit();
    }
}
