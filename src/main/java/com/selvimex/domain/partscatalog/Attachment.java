package com.selvimex.domain.partscatalog;

import java.util.List;

/**
 * An attachment of a BOM item with its files.
 */
public class Attachment {

    private List<AttachmentInfo> attachmentInfos;

    public List<AttachmentInfo> getAttachmentInfos() {
        return attachmentInfos;
    }
}
