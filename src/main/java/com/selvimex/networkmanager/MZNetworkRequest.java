/*
 * Describes one HTTP call to the back end as a mutable bag of values. It holds a base URL and a
 * service URL, the request method name, content and accept types, and a body given as text, as a
 * StringEntity or as raw bytes. It also holds a file path and name, query parameters and extra
 * headers. Only the header map exists from the start; every other field is null until its setter
 * runs, and the object does no checking or URL building of its own.
 */
package com.selvimex.networkmanager;

import org.apache.http.entity.StringEntity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP call to the back-end: where it goes, its method and headers, and what it carries.
 */
public class MZNetworkRequest {

	/**
	 * A LinkedHashMap keeps headers in the order they were first added, and it holds one value per
	 * name. Being final, it is the same live map that getDefaultHeaders hands out.
	 */
	private final Map<String, String> defaultHeaders = new LinkedHashMap<String, String>();
	private String baseURL;
	private String serviceURL;
	private String requestType;
	private String contentType;
	private String accept;
	private String acceptEncoding;
	private String acceptLanguage;
	private String connection;
	private String content;
	private StringEntity contentStringEntity;
	private String path;
	private String fileName;
	private byte[] bytes;
	/**
	 * Stored by reference as given and null until set.
	 */
	private Map<String, String> queryParameters;

	/**
	 * Returns this so calls can be chained. For example,
	 * setDefaultHeader("A","1").setDefaultHeader("A","2") leaves one entry, "A" with value "2", in
	 * A's original position.
	 */
	public MZNetworkRequest setDefaultHeader(String name, String value) {
		defaultHeaders.put(name, value);
		return this;
	}

	public Map<String, String> getDefaultHeaders() {
		return defaultHeaders;
	}

	/**
	 * Null when no header of that name was set.
	 */
	public String getDefaultHeaderValue(String name) {
		return defaultHeaders.get(name);
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getAccept() {
		return accept;
	}

	public void setAccept(String accept) {
		this.accept = accept;
	}

	public String getAcceptEncoding() {
		return acceptEncoding;
	}

	public String getAcceptLanguage() {
		return acceptLanguage;
	}

	public String getConnection() {
		return connection;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public StringEntity getContentStringEntity() {
		return contentStringEntity;
	}

	public void setContentStringEntity(StringEntity contentStringEntity) {
		this.contentStringEntity = contentStringEntity;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public Map<String, String> getQueryParameters() {
		return queryParameters;
	}

	public void setQueryParameters(Map<String, String> queryParameters) {
		this.queryParameters = queryParameters;
	}
}
