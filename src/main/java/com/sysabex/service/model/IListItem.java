package com.sysabex.service.model;

/**
 * Marker interface.
 */
public interface IListItem { }
