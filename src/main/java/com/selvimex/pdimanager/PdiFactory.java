package com.selvimex.pdimanager;

/**
 * Hands out the one MZPDIManager.
 */
public class PdiFactory {

    private static final MZPDIManager manager = new MZPDIManager();

    public static MZPDIManager getMZPDIManager() {
        return manager;
    }
}
