package com.sysabex.identity.services.models;

/**
 * Marker interface.
 */
public interface IListItem { }
