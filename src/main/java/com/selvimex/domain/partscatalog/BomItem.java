/*
 * Holds one BOM item: id, code and name, its part rows, and two attachment collections. Only
 * attachmentInfos has a setter; every other field has only a getter.
 */
package com.selvimex.domain.partscatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * A bill-of-materials item of a parts catalog: its parts and the attachments holding its schematic.
 */
public class BomItem {

    private int id;
    private String code;
    private String name;
    private List<BomItemToPart> bomItemToParts;
    /**
     * It starts empty, so getAttachmentInfos returns a list rather than null until
     * setAttachmentInfos replaces it.
     */
    private List<AttachmentInfo> attachmentInfos = new ArrayList<>();
    private List<Attachment> attachments;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<BomItemToPart> getBomItemToParts() {
        return bomItemToParts;
    }

    public List<AttachmentInfo> getAttachmentInfos() {
        return attachmentInfos;
    }

    public void setAttachmentInfos(List<AttachmentInfo> attachmentInfos) {
        this.attachmentInfos = attachmentInfos;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }
}
