package com.selvimex;

/**
 * Constants shared by the app's screens.
 */
public interface Constants {
}
