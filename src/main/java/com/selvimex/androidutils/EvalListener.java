package com.selvimex.androidutils;

/**
 * Hears the outcome of evaluating a field formula: its result text, or an error message.
 */
public interface EvalListener {

	void onResult(String result);

	void onError(String errorMessage);
}
