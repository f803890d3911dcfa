/*
 * Callbacks a login task uses to report that it started and its response.
 */
package com.selvimex.kcma;

public interface KCMAAuthenListener {
    public void OnTaskInProgress(int percentage);

    public void OnTaskStarted();

    public void OnTaskCompleted(String response);
}
