/*
 * Carries the raw result of one HTTP exchange: the status code, the OkHttp headers and the body as
 * text, each set and read through plain accessors.
 */
package com.selvimex.networkmanager;

import okhttp3.Headers;

/**
 * The raw HTTP reply: code, headers and body text.
 */
public class CustomResponse {

	private Headers headers;
	private int code;
	private String response;

	public Headers getHeaders() {
		return headers;
	}

	public void setHeaders(Headers headers) {
		this.headers = headers;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
