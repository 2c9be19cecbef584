package com.sysabex.service.manager;

/**
 * What UberButtonManager keeps for one tested app.
 */
public class UberState {
}
