package com.selvimex.androidutils;

/**
 * Receives the result of a formula evaluated off the caller's path, as "true"/"false".
 */
public interface EvalListener {

    void onResult(String result);
}
