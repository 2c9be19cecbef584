/*
 * Holds one account's user name, password, user id, full name and server, and converts the first
 * four to and from Base64-encoded JSON. The server is not part of the encoding; it is supplied
 * when decoding or set afterwards.
 */
package com.sysabex.identity.auth;

import android.util.Base64;

import org.json.JSONObject;

public class AuthAccount {
    String _userName = null;
    String _password = null;
    String _userId = null;
    String _fullName = null;
    String _server = null;

    public AuthAccount() {}

    public AuthAccount(String savedState, String server) throws Exception {
        // Throws if the text is not Base64 or does not decode to a JSON object; keys that are
        // absent leave their fields null.
        final String jsonStr = new String(Base64.decode(savedState, Base64.DEFAULT));
        final JSONObject json = new JSONObject(jsonStr);
        if (json.has("username")) {
            _userName = json.getString("username");
        }
        if (json.has("password")) {
            _password = json.getString("password");
        }
        if (json.has("userid")) {
            _userId = json.getString("userid");
        }
        if (json.has("fullname")) {
            _fullName = json.getString("fullname");
        }
        _server = server;
    }

    public AuthAccount(String savedState) throws Exception {
        this(savedState, null);
    }


    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        _userId = userId;
    }

    public String getFullName() {
        return _fullName;
    }

    public void setFullName(String fullName) {
        _fullName = fullName;
    }

    public String getServer() {
        return _server;
    }

    public void setServer(String server) {
        _server = server;
    }

    public String encode() throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("username", _userName);
        // JSONObject.put with a null value removes the key, so any null field is left out and
        // decodes back to null.
        if (_password != null) {
            obj.put("password", _password);
        }
        obj.put("userid", _userId);
        obj.put("fullname", _fullName);
        // Base64.DEFAULT inserts line breaks into long output, which the DEFAULT decode in the
        // constructor accepts.
        return new String(Base64.encode(obj.toString().getBytes(), Base64.DEFAULT));
    }
}
