/*
 * Holds the description of one attribute of a result as plain mutable properties, each read and
 * written through a getter/setter pair with no validation or derived logic. Every flag-like
 * setting (hidden, active, searchable, sortable) is kept as a String, so how its value is read is
 * left entirely to the calling code. Extra settings live in a separate
 * SearchEntityAdditionalAttribute object referenced by addlAttribute.
 */
package com.selvimex.domain.savedsearchdetail;

import com.selvimex.domain.search.SearchEntityAdditionalAttribute;

/**
 * No equals or hashCode is defined, so two instances compare by identity even when every property
 * matches.
 */
public class ResultAttribute {
   private String name;
   private String type;
   private String label;
   /**
    * Stored as text rather than a boolean, so any value, including null or an empty string, is
    * accepted unchanged.
    */
   private String hidden;
   private String alignment;
   private String displayReference;
   private String displayType;

   private String   domainPath;
   private String   active;
   private String   labelCode;
   private String   searchable;
   private String   sortable;
   /**
    * Starts as null and is set only through setAddlAttribute, so readers must handle a missing
    * object; the stored reference is shared, not copied.
    */
   private SearchEntityAdditionalAttribute addlAttribute;

   public SearchEntityAdditionalAttribute getAddlAttribute() {
      return addlAttribute;
   }
   public void setAddlAttribute(SearchEntityAdditionalAttribute addlAttribute) {
      this.addlAttribute = addlAttribute;
   }
   public String getSortable() {
      return sortable;
   }
   public void setSortable(String sortable) {
      this.sortable = sortable;
   }
   public String getSearchable() {
      return searchable;
   }
   public void setSearchable(String searchable) {
      this.searchable = searchable;
   }
   public String getLabelCode() {
      return labelCode;
   }
   public void setLabelCode(String labelCode) {
      this.labelCode = labelCode;
   }
   public String getActive() {
      return active;
   }
   public void setActive(String active) {
      this.active = active;
   }
   public String getDomainPath() {
      return domainPath;
   }
   public void setDomainPath(String domainPath) {
      this.domainPath = domainPath;
   }
   public String getDisplayType() {
      return displayType;
   }
   public void setDisplayType(String displayType) {
      this.displayType = displayType;
   }
   public String getDisplayReference() {
      return displayReference;
   }
   public void setDisplayReference(String displayReference) {
      this.displayReference = displayReference;
   }
   public String getName() {
      return name;
   }
   public void setName(String name) {
      this.name = name;
   }
   public String getType() {
      return type;
   }
   public void setType(String type) {
      this.type = type;
   }
   public String getLabel() {
      return label;
   }
   public void setLabel(String label) {
      this.label = label;
   }
   public String getHidden() {
      return hidden;
   }
   public void setHidden(String hidden) {
      this.hidden = hidden;
   }
   public String getAlignment() {
      return alignment;
   }
   public void setAlignment(String alignment) {
      this.alignment = alignment;
   }
}
