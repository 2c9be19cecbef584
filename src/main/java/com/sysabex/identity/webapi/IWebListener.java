/*
 * Callback that WebClient calls on its worker thread with each Response.
 */
package com.sysabex.identity.webapi;

public interface IWebListener {

    void onResponse(Response response);
}
