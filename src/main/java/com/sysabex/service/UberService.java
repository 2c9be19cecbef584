/*
 * Static holder for the service: set stores it and instance returns it, null before set.
 */
package com.sysabex.service;

public final class UberService {

    private static ISysabexService sService;


    public static void set(ISysabexService service) {
        sService = service;
    }

    public static ISysabexService instance()
    {
        return sService;
    }
}
