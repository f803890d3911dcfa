/*
 * Defines a notification: classification fields, sender and recipient fields, attachment and
 * activity flags, five generic attribute slots, and start and end values kept as strings. It also
 * holds child definitions, localized entries, a BusinessEntity, a User and a map of extra string
 * lists. The flags are Strings rather than booleans, and nothing here parses dates or addresses.
 * Every accessor only reads or replaces a field on top of MizeExtensionAudit.
 */
package com.selvimex.domain.notification;

import com.selvimex.domain.auth.User;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.common.MizeExtensionAudit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Notification extends MizeExtensionAudit{
	/**
	 * This is the fixed serialization version. Changing it breaks deserialization of instances
	 * written earlier.
	 */
	private static final long serialVersionUID = 8786303417601569811L;
	
	private String category;
	private String subCategory;
	private String format;
	private String priority;
	private String type;
	private String entitySubType;
	private String entityType;
	private String reference;
	private String code;
	
	private String notificationFrom;
	private String notificationTo;
	/**
	 * Each recipient field is a single String. How several addresses might be packed into one is
	 * decided by the code that fills these fields.
	 */
	private String notificationCC;
	private String notificationBCC;
	/**
	 * The isActive, includeAttachment, entityAsAttachment, isGroupEmail, isDefault and
	 * skipSubscriptionCheck fields are text flags. Readers must handle a null value as well as the
	 * text values.
	 */
	private String isActive;
	
	private String attachmentType;
	private String includeAttachment;
	private String entityAsAttachment;
	private String isGroupEmail;
	
	private String notificationStatus;
	private String isDefault;
	
	/**
	 * These five generic slots have no fixed meaning inside this class.
	 */
	private String notificationAttribute1; 
	private String notificationAttribute2;
	private String notificationAttribute3;
	private String notificationAttribute4;
	private String notificationAttribute5;
	/**
	 * The start and end dates are kept as raw strings with no format enforced here. Any code that
	 * compares them must parse them itself.
	 */
	private String startDate;
	private String endDate;
	private String skipSubscriptionCheck;
	
	private String groupEntities;
	
	private BusinessEntity businessEntity;
	
	/**
	 * Both child lists start empty, so their getters return non-null until a setter passes null.
	 * The getters return the stored list, so changes made through them affect this notification.
	 */
	private List<NotificationDefinition> defns = new ArrayList<NotificationDefinition>();
	
	private List<NotificationIntl> intls = new ArrayList<NotificationIntl>();
	
	/**
	 * The map starts with initial capacity 1. Its values are declared as ArrayList, so
	 * setAdditionalInfo accepts only maps whose value type is that concrete class, not a plain
	 * List.
	 */
	private Map<String, ArrayList<String>> additionalInfo = new HashMap<String, ArrayList<String>>(1);

	private User user;

	
	public List<NotificationIntl> getIntls() {
		return intls;
	}

	public void setIntls(List<NotificationIntl> intls) {
		this.intls = intls;
	}

	/**
	 * The accessors for notificationGroup come before the field is declared. Java allows this
	 * because instance fields can be used inside methods wherever they are declared.
	 */
	public String getNotificationGroup() {
		return notificationGroup;
	}

	public void setNotificationGroup(String notificationGroup) {
		this.notificationGroup = notificationGroup;
	}

	/**
	 * This field is declared apart from the others, but like them it starts null.
	 */
	private String notificationGroup;
	public String getNotificationBCC() {
		return notificationBCC;
	}

	public void setNotificationBCC(String notificationBCC) {
		this.notificationBCC = notificationBCC;
	}

	public String getNotificationAttribute1() {
		return notificationAttribute1;
	}

	public void setNotificationAttribute1(String notificationAttribute1) {
		this.notificationAttribute1 = notificationAttribute1;
	}

	public String getNotificationAttribute2() {
		return notificationAttribute2;
	}

	public void setNotificationAttribute2(String notificationAttribute2) {
		this.notificationAttribute2 = notificationAttribute2;
	}

	public String getNotificationAttribute3() {
		return notificationAttribute3;
	}

	public void setNotificationAttribute3(String notificationAttribute3) {
		this.notificationAttribute3 = notificationAttribute3;
	}

	public String getNotificationAttribute4() {
		return notificationAttribute4;
	}

	public void setNotificationAttribute4(String notificationAttribute4) {
		this.notificationAttribute4 = notificationAttribute4;
	}

	public String getNotificationAttribute5() {
		return notificationAttribute5;
	}

	public void setNotificationAttribute5(String notificationAttribute5) {
		this.notificationAttribute5 = notificationAttribute5;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public BusinessEntity getBusinessEntity() {
		return businessEntity;
	}

	public void setBusinessEntity(BusinessEntity businessEntity) {
		this.businessEntity = businessEntity;
	}

	public String getSkipSubscriptionCheck() {
		return skipSubscriptionCheck;
	}

	public void setSkipSubscriptionCheck(String skipSubscriptionCheck) {
		this.skipSubscriptionCheck = skipSubscriptionCheck;
	}

	public String getEntitySubType() {
		return entitySubType;
	}

	public void setEntitySubType(String entitySubType) {
		this.entitySubType = entitySubType;
	}

	public String getIsGroupEmail() {
		return isGroupEmail;
	}

	public void setIsGroupEmail(String isGroupEmail) {
		this.isGroupEmail = isGroupEmail;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getNotificationFrom() {
		return notificationFrom;
	}

	public void setNotificationFrom(String notificationFrom) {
		this.notificationFrom = notificationFrom;
	}

	public String getNotificationTo() {
		return notificationTo;
	}

	public void setNotificationTo(String notificationTo) {
		this.notificationTo = notificationTo;
	}

	public String getNotificationCC() {
		return notificationCC;
	}

	public void setNotificationCC(String notificationCC) {
		this.notificationCC = notificationCC;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getIncludeAttachment() {
		return includeAttachment;
	}

	public void setIncludeAttachment(String includeAttachment) {
		this.includeAttachment = includeAttachment;
	}

	public String getEntityAsAttachment() {
		return entityAsAttachment;
	}

	public void setEntityAsAttachment(String entityAsAttachment) {
		this.entityAsAttachment = entityAsAttachment;
	}

	public String getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getNotificationStatus() {
		return notificationStatus;
	}

	public void setNotificationStatus(String notificationStatus) {
		this.notificationStatus = notificationStatus;
	}

	public String getGroupEntities() {
		return groupEntities;
	}
	
	public void setGroupEntities(String groupEntities) {
		this.groupEntities = groupEntities;
	}
	
	public List<NotificationDefinition> getDefns() {
		return defns;
	}

	public void setDefns(List<NotificationDefinition> defns) {
		this.defns = defns;
	}

	public Map<String, ArrayList<String>> getAdditionalInfo() {
		return additionalInfo;
	}

	/**
	 * Replacing the map drops the default empty map. If null is passed, getAdditionalInfo returns
	 * null from then on.
	 */
	public void setAdditionalInfo(Map<String, ArrayList<String>> additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
}
