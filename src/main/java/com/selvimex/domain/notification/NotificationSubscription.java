/*
 * Records one subscription to a Notification. It holds who subscribes (a user id, email, login id
 * and a login User), the entity and frequency it applies to, and a context definition, entity link
 * and bulk request. It also carries several plural-named String fields and one list of type
 * strings. Everything is plain get and set on top of MizeExtensionAudit, with no checks linking
 * the fields to one another.
 */
package com.selvimex.domain.notification;

import com.selvimex.domain.auth.User;
import com.selvimex.domain.common.MizeExtensionAudit;
import com.selvimex.domain.smartlink.EntityLink;
import com.selvimex.domain.voc.ContextDefinition;

import java.util.List;

public class NotificationSubscription extends MizeExtensionAudit{
	
	/**
	 * This is the fixed serialization version. Changing it breaks deserialization of subscriptions
	 * written earlier.
	 */
	private static final long serialVersionUID = 8290882915531351317L;
	/**
	 * userId is a boxed Long, as are beId, respBEId and respUserId below. Null therefore means not
	 * set, and any code that unboxes them must check for null first.
	 */
	private Long userId;
	private String email;
	private String loginId;
	/**
	 * This holds a reference to the full Notification object, not its code. Setting it does not
	 * update notificationCodes or any other string field here.
	 */
	private Notification notification;

	private Long beId;
	private String beType;
	private String beCode;
	private String frequency;
	private String notificationType;
	private ContextDefinition contextDefinition;

	private String auditStatus;

	/**
	 * These two ids are separate from userId and beId, and nothing in this class relates the two
	 * pairs.
	 */
	private Long respBEId;
	private Long respUserId;
	private EntityLink entityLink;
	/**
	 * Unlike the lists in Notification, this list starts null. Callers must check for null before
	 * iterating it or adding to it.
	 */
	private List<String> ntfnTypes;

	private BulkRequest bulkRequest;
	
	private String requestCode;
	/**
	 * This is a String flag, and null, empty and other text values are not normalized here.
	 */
	private String isSubscribed;
	private String subscriptionCode;
	
	/**
	 * Each of these plural-named fields is one String. No splitting or joining happens in this
	 * class, so any delimiter is chosen by the code that fills them.
	 */
	private String notificationCodes;
	private String notificationNames;
	private String notificationTypes;
	private String notificationEmails;
	private String notificationTypeNames;
	private String beTypes;
	private String beTypeNames;
	private String beCodes;
	private String beNames;
	
	private String categories;
	private String categoryNames;
	/**
	 * The full User object is kept alongside userId and loginId. Setting one of these does not
	 * update the others.
	 */
	private User loginUser;
	
	
	public String getSubscriptionCode() {
		return subscriptionCode;
	}

	public void setSubscriptionCode(String subscriptionCode) {
		this.subscriptionCode = subscriptionCode;
	}

	public String getIsSubscribed() {
		return isSubscribed;
	}

	public void setIsSubscribed(String isSubscribed) {
		this.isSubscribed = isSubscribed;
	}

	public Long getRespBEId() {
		return respBEId;
	}

	public void setRespBEId(Long respBEId) {
		this.respBEId = respBEId;
	}

	public Long getRespUserId() {
		return respUserId;
	}

	public void setRespUserId(Long respUserId) {
		this.respUserId = respUserId;
	}

	public String getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
	}

	public EntityLink getEntityLink() {
		return entityLink;
	}

	public void setEntityLink(EntityLink entityLink) {
		this.entityLink = entityLink;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public Long getBeId() {
		return beId;
	}

	public void setBeId(Long beId) {
		this.beId = beId;
	}

	public String getBeType() {
		return beType;
	}

	public void setBeType(String beType) {
		this.beType = beType;
	}

	public String getBeCode() {
		return beCode;
	}

	public void setBeCode(String beCode) {
		this.beCode = beCode;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public ContextDefinition getContextDefinition() {
		return contextDefinition;
	}

	public void setContextDefinition(ContextDefinition contextDefinition) {
		this.contextDefinition = contextDefinition;
	}

	public List<String> getNtfnTypes() {
		return ntfnTypes;
	}

	public void setNtfnTypes(List<String> ntfnTypes) {
		this.ntfnTypes = ntfnTypes;
	}

	public BulkRequest getBulkRequest() {
		return bulkRequest;
	}

	public void setBulkRequest(BulkRequest bulkRequest) {
		this.bulkRequest = bulkRequest;
	}

	public String getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	public String getNotificationCodes() {
		return notificationCodes;
	}

	public void setNotificationCodes(String notificationCodes) {
		this.notificationCodes = notificationCodes;
	}

	public String getNotificationNames() {
		return notificationNames;
	}

	public void setNotificationNames(String notificationNames) {
		this.notificationNames = notificationNames;
	}

	public String getNotificationTypes() {
		return notificationTypes;
	}

	public void setNotificationTypes(String notificationTypes) {
		this.notificationTypes = notificationTypes;
	}

	public String getNotificationEmails() {
		return notificationEmails;
	}

	public void setNotificationEmails(String notificationEmails) {
		this.notificationEmails = notificationEmails;
	}

	public String getNotificationTypeNames() {
		return notificationTypeNames;
	}

	public void setNotificationTypeNames(String notificationTypeNames) {
		this.notificationTypeNames = notificationTypeNames;
	}

	public String getBeTypes() {
		return beTypes;
	}

	public void setBeTypes(String beTypes) {
		this.beTypes = beTypes;
	}

	public String getBeTypeNames() {
		return beTypeNames;
	}

	public void setBeTypeNames(String beTypeNames) {
		this.beTypeNames = beTypeNames;
	}

	public String getBeCodes() {
		return beCodes;
	}

	public void setBeCodes(String beCodes) {
		this.beCodes = beCodes;
	}

	public String getBeNames() {
		return beNames;
	}

	public void setBeNames(String beNames) {
		this.beNames = beNames;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getCategoryNames() {
		return categoryNames;
	}

	public void setCategoryNames(String categoryNames) {
		this.categoryNames = categoryNames;
	}

	public User getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(User loginUser) {
		this.loginUser = loginUser;
	}

	/**
	 * This method is static, so it can be called without an instance, and it returns the constant
	 * that Java serialization reads.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
}
