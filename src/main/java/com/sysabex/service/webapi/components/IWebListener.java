/*
 * Callback that receives a parsed Response and may throw to its caller.
 */
package com.sysabex.service.webapi.components;

public interface IWebListener {

    void onResponse(Response response) throws Exception;
}
