package com.selvimex.domain.partscatalog;

import java.util.List;

/**
 * A part of the parts catalog as a pick-list (cart) item carries it.
 */
public class Part {

    private String code;
    private Boolean isActive;
    private Boolean isKit;
    private String uom;
    private String type;
    private List<PartIntl> partIntl;

    public String getCode() {
        return code;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public Boolean getIsKit() {
        return isKit;
    }

    public String getUom() {
        return uom;
    }

    public String getType() {
        return type;
    }

    public List<PartIntl> getPartIntl() {
        return partIntl;
    }

    /** The part's name in one language. */
    public static class PartIntl {
        private String name;

        public String getName() {
            return name;
        }
    }
}
