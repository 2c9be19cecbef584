/*
 * Byte constants that request parameter constructors pass to their base class as the request's
 * priority.
 */
package com.sysabex.service.webapi.parameters;

public class RequestPriority {

	public final static byte TOP_LEVEL_PRIORITY = 0; 
	public final static byte NORMAL_LEVEL_PRIORITY = 1; 
	public final static byte LOW_LEVEL_PRIORITY = 2; 
	public final static byte MIN_LEVEL_PRIORITY = 100;
	
}
