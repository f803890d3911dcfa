package com.selvimex.domain;

import java.io.InputStream;

/**
 * A downloaded attachment: its name and the stream of its bytes.
 */
public class FileAttachment {

	private String fileName;
	private InputStream inputStream;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
}
