/*
 * Marker type for response payloads; it needs no methods.
 */
package com.sysabex.service.webapi.components;

public interface IPayload {}
