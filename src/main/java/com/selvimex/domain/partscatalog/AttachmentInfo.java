package com.selvimex.domain.partscatalog;

/**
 * One file of an attachment: its name, content type and text content (a schematic's SVG).
 */
public class AttachmentInfo {

    private String fileName;
    private String contentType;
    private String content;

    public String getContent() {
        return content;
    }
}
