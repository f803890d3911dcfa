package com.selvimex.domain.inspection;

/**
 * A completed inspection form, kept by MZDataController; nothing reads its members yet.
 */
public class InspectionForm {
}
