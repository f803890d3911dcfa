package com.selvimex.domain.form;

/**
 * An uploaded file as the server reports it: the name sent and the name it was stored under.
 */
public class MZUploadFile {

    private String fileName;
    private String generatedFileName;

    public String getFileName() {
        return fileName;
    }

    public String getGeneratedFileName() {
        return generatedFileName;
    }
}
