package com.selvimex.networkmanager;

/**
 * Network settings of the manager; the manager reports none.
 */
public class MZNetworkProperties {
}
