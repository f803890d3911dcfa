package com.selvimex.uimodel;

/**
 * The form metadata of an entity type: its section groups.
 */
public class MZMetaSummary {

    private MZMetaSectionGroup[] sectionGroups;

    public MZMetaSectionGroup[] getSectionGroups() {
        return sectionGroups;
    }
}
