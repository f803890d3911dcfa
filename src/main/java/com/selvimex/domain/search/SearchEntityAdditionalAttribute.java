/*
 * Holds optional extra settings for a search attribute as plain mutable text properties plus a
 * list of EntityUrl entries, each reached through a getter/setter pair with no validation.
 * Flag-like settings such as isDefault, allowMultiple, isMeta, isActivity, isNotification and
 * isXref are all Strings, so the reading code decides what their values mean. The hotspot fields
 * are grouped under their banner, and no method relates one field to another, so fields may be set
 * in any order.
 */
package com.selvimex.domain.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends only Object and defines no equals or hashCode, so instances compare by identity;
 * ResultAttribute refers to it through its addlAttribute field.
 */
public class SearchEntityAdditionalAttribute  {
   /**
    * Each String field stays null until its setter is called; nothing fills in defaults.
    */
   private String   isDefault;
   private String   allowMultiple;
   private String   display;
   private String   fieldEntityType;
   private String   contextField;
   private String   isMeta;
   private String   contextFieldPath;
   private String   isActivity;
   private String   activityDefault;
   private String   parentAttributeName;
   private String   userActionUniqueDefn;
   private String   contextAttrName;
   private String   isNotification;
   private String   xrefCriteria;
   private String   isXref;

   /************************** Hotspot Fields **********************************/
   private String   hotspotName;
   /**
    * hotspotCriteria and hotspotDefaultValue are independent of hotspotName; no code here requires
    * them to be set together.
    */
   private String   hotspotCriteria;
   private String   hotspotDefaultValue;
   /**
    * escapeChar and delimiterChar are Strings, not chars, so they may hold null, an empty string
    * or several characters; nothing here restricts their length.
    */
   private String escapeChar;
   private String delimiterChar;
   private String hotspotType;
   private String targetField;
   private String tabName;
   private String sectionName;
   /**
    * Like the fields above it, this is kept verbatim; the setter stores whatever String arrives,
    * including null.
    */
   private String activitySecurity;

   public String getActivitySecurity() {
      return activitySecurity;
   }

   public void setActivitySecurity(String activitySecurity) {
      this.activitySecurity = activitySecurity;
   }
   public String getIsActivity() {
      return isActivity;
   }

   public void setIsActivity(String isActivity) {
      this.isActivity = isActivity;
   }
   public String getSectionName() {
      return sectionName;
   }

   public void setSectionName(String sectionName) {
      this.sectionName = sectionName;
   }

   /**
    * Declared between accessors, which has no effect, because Java runs all field initialisers in
    * textual order before the constructor body.
    */
   private String parentDomainPath;

   /**
    * Starts as an empty ArrayList, so a fresh object returns a usable list from getEntityUrls;
    * setEntityUrls can still replace it with null.
    */
   private List<EntityUrl>        entityUrls    = new ArrayList<EntityUrl>();

   public String getContextField() {
      return contextField;
   }

   public void setContextField(String contextField) {
      this.contextField = contextField;
   }

   public String getContextFieldPath() {
      return contextFieldPath;
   }

   public void setContextFieldPath(String contextFieldPath) {
      this.contextFieldPath = contextFieldPath;
   }


   public String getDisplay() {
      return display;
   }

   public void setDisplay(String display) {
      this.display = display;
   }

   public String getIsDefault() {
      return isDefault;
   }

   public void setIsDefault(String isDefault) {
      this.isDefault = isDefault;
   }


   public String getIsMeta() {
      return isMeta;
   }

   public void setIsMeta(String isMeta) {
      this.isMeta = isMeta;
   }


   public String getAllowMultiple() {
      return allowMultiple;
   }

   public void setAllowMultiple(String allowMultiple) {
      this.allowMultiple = allowMultiple;
   }


   public String getParentAttributeName() {
      return parentAttributeName;
   }

   public void setParentAttributeName(String parentAttributeName) {
      this.parentAttributeName = parentAttributeName;
   }

   public String getUserActionUniqueDefn() {
      return userActionUniqueDefn;
   }

   public void setUserActionUniqueDefn(String userActionUniqueDefn) {
      this.userActionUniqueDefn = userActionUniqueDefn;
   }

   public String getContextAttrName() {
      return contextAttrName;
   }

   public void setContextAttrName(String contextAttrName) {
      this.contextAttrName = contextAttrName;
   }

   public String getActivityDefault() {
      return activityDefault;
   }

   public void setActivityDefault(String activityDefault) {
      this.activityDefault = activityDefault;
   }

   public String getDelimiterChar() {
      return delimiterChar;
   }

   public void setDelimiterChar(String delimiterChar) {
      this.delimiterChar = delimiterChar;
   }

   public String getEscapeChar() {
      return escapeChar;
   }

   public void setEscapeChar(String escapeChar) {
      this.escapeChar = escapeChar;
   }

   public String getHotspotName() {
      return hotspotName;
   }

   public void setHotspotName(String hotspotName) {
      this.hotspotName = hotspotName;
   }

   public String getHotspotCriteria() {
      return hotspotCriteria;
   }

   public void setHotspotCriteria(String hotspotCriteria) {
      this.hotspotCriteria = hotspotCriteria;
   }

   public String getHotspotType() {
      return hotspotType;
   }

   public void setHotspotType(String hotspotType) {
      this.hotspotType = hotspotType;
   }

   public String getIsNotification() {
      return isNotification;
   }

   public void setIsNotification(String isNotification) {
      this.isNotification = isNotification;
   }
   public String getFieldEntityType() {
      return fieldEntityType;
   }

   public void setFieldEntityType(String fieldEntityType) {
      this.fieldEntityType = fieldEntityType;
   }
   public String getTargetField() {
      return targetField;
   }

   public void setTargetField(String targetField) {
      this.targetField = targetField;
   }

   public String getTabName() {
      return tabName;
   }

   public void setTabName(String tabName) {
      this.tabName = tabName;
   }

   public String getParentDomainPath() {
      return parentDomainPath;
   }

   public void setParentDomainPath(String parentDomainPath) {
      this.parentDomainPath = parentDomainPath;
   }

   public String getHotspotDefaultValue() {
      return hotspotDefaultValue;
   }

   public void setHotspotDefaultValue(String hotspotDefaultValue) {
      this.hotspotDefaultValue = hotspotDefaultValue;
   }

   public String getIsXref() {
      return isXref;
   }

   public void setIsXref(String isXref) {
      this.isXref = isXref;
   }

   /**
    * @return the xrefCriteria
    */
   public String getXrefCriteria() {
      return xrefCriteria;
   }

   /**
    * @param xrefCriteria the xrefCriteria to set
    */
   public void setXrefCriteria(String xrefCriteria) {
      this.xrefCriteria = xrefCriteria;
   }

   /**
    * @return the entityUrls
    */
   public List<EntityUrl> getEntityUrls() {
      // Returns the live list, so entries the caller adds change this object directly.
      return entityUrls;
   }

   /**
    * @param entityUrls the entityUrls to set
    */
   public void setEntityUrls(List<EntityUrl> entityUrls) {
      // Stores the caller's list reference as is, so later changes the caller makes to that list
      // show up here.
      this.entityUrls = entityUrls;
   }

}
