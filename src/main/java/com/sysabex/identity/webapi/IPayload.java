/*
 * Marker type for the payload a Response can carry; it declares no methods.
 */
package com.sysabex.identity.webapi;

public interface IPayload {

}
