/*
 * Common accessors for an entity's numeric ID and image URL.
 */
package com.sysabex.identity.services.models;

public interface IEntityInfo {
	Long getID();
	String getImageURL();
}
