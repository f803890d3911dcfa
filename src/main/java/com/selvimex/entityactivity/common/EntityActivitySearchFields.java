/*
 * Carries one activity record as plain strings. Every field starts null, and each getter returns
 * exactly what its setter last stored, with no parsing, trimming or validation. Nothing ties the
 * fields together, so callers must set related values themselves, such as the date, the time and
 * the combined date-time. The fields have package access, so code in the same package can read or
 * write them without going through the accessors.
 */
package com.selvimex.entityactivity.common;

public class EntityActivitySearchFields {

    /**
     * Every field is a String, including dates, times and the entity type id, so any format rule
     * lives with the code that fills these fields.
     */
    String activityType;
    String createdBy;
    /**
     * createdDate, createdTime and createdDateTime are stored independently. Setting one does not
     * update the others, and this class never checks that they agree.
     */
    String createdDate;
    String createdTime;
    String entityTypeId;
    /**
     * activityTypeDesc sits beside activityType, and subTypeName beside master_SubType. Each pair
     * is set separately, so a description can drift from its code if only one of the two is
     * changed.
     */
    String activityTypeDesc;
    String createdDateTime;
    String subTypeName;
    String latestComments;

    /**
     * A single declaration holds all the master_ prefixed fields. Their underscores are kept in
     * the accessor names, so the getter for master_Resolution_ResolutionDate is
     * getMaster_Resolution_ResolutionDate, not a camel-case form.
     */
    String master_ActivityAction_Type, master_ActivityAction_Action,master_EntityType, master_ParticipantHotSpots, master_Participants, master_Resolution_ResolutionBy,
            master_Resolution_ResolutionDate,master_Resolution_ResolutionDescription, master_Resolution_ResolutionStatus, master_SubType,
            master_Extn01Code,master_Extn01DateTime,master_Extn03Value, master_Notification_NotificationFrom,master_LatestAttachmentName, master_UpdatedByName;



    /**
     * Each accessor pair below is a bare read or write of one field. Null and empty strings are
     * accepted and stored as given.
     */
    public String getMaster_UpdatedByName() {
        return master_UpdatedByName;
    }

    public void setMaster_UpdatedByName(String master_UpdatedByName) {
        this.master_UpdatedByName = master_UpdatedByName;
    }

    public String getMaster_ActivityAction_Type() {
        return master_ActivityAction_Type;
    }

    public void setMaster_ActivityAction_Type(String master_ActivityAction_Type) {
        this.master_ActivityAction_Type = master_ActivityAction_Type;
    }

    public String getMaster_ActivityAction_Action() {
        return master_ActivityAction_Action;
    }

    public void setMaster_ActivityAction_Action(String master_ActivityAction_Action) {
        this.master_ActivityAction_Action = master_ActivityAction_Action;
    }

    public String getMaster_EntityType() {
        return master_EntityType;
    }

    public void setMaster_EntityType(String master_EntityType) {
        this.master_EntityType = master_EntityType;
    }

    public String getMaster_ParticipantHotSpots() {
        return master_ParticipantHotSpots;
    }

    public void setMaster_ParticipantHotSpots(String master_ParticipantHotSpots) {
        this.master_ParticipantHotSpots = master_ParticipantHotSpots;
    }

    public String getMaster_Participants() {
        return master_Participants;
    }

    public void setMaster_Participants(String master_Participants) {
        this.master_Participants = master_Participants;
    }

    public String getMaster_Resolution_ResolutionDescription() {
        return master_Resolution_ResolutionDescription;
    }

    public void setMaster_Resolution_ResolutionDescription(String master_Resolution_ResolutionDescription) {
        this.master_Resolution_ResolutionDescription = master_Resolution_ResolutionDescription;
    }

    public String getMaster_Resolution_ResolutionStatus() {
        return master_Resolution_ResolutionStatus;
    }

    public void setMaster_Resolution_ResolutionStatus(String master_Resolution_ResolutionStatus) {
        this.master_Resolution_ResolutionStatus = master_Resolution_ResolutionStatus;
    }

    /**
     * The resolution date, like master_Extn01DateTime, is held as a string, so comparing two
     * values goes by text order unless the caller parses them first.
     */
    public String getMaster_Resolution_ResolutionDate() {
        return master_Resolution_ResolutionDate;
    }

    public void setMaster_Resolution_ResolutionDate(String master_Resolution_ResolutionDate) {
        this.master_Resolution_ResolutionDate = master_Resolution_ResolutionDate;
    }

    public String getMaster_Resolution_ResolutionBy() {
        return master_Resolution_ResolutionBy;
    }

    public void setMaster_Resolution_ResolutionBy(String master_Resolution_ResolutionBy) {
        this.master_Resolution_ResolutionBy = master_Resolution_ResolutionBy;
    }

    public String getMaster_SubType() {
        return master_SubType;
    }

    public void setMaster_SubType(String master_SubType) {
        this.master_SubType = master_SubType;
    }

    public String getMaster_Extn01Code() {
        return master_Extn01Code;
    }

    public void setMaster_Extn01Code(String master_Extn01Code) {
        this.master_Extn01Code = master_Extn01Code;
    }

    public String getMaster_Extn01DateTime() {
        return master_Extn01DateTime;
    }

    public void setMaster_Extn01DateTime(String master_Extn01DateTime) {
        this.master_Extn01DateTime = master_Extn01DateTime;
    }

    public String getMaster_Extn03Value() {
        return master_Extn03Value;
    }

    public void setMaster_Extn03Value(String master_Extn03Value) {
        this.master_Extn03Value = master_Extn03Value;
    }

    public String getMaster_Notification_NotificationFrom() {
        return master_Notification_NotificationFrom;
    }

    public void setMaster_Notification_NotificationFrom(String master_Notification_NotificationFrom) {
        this.master_Notification_NotificationFrom = master_Notification_NotificationFrom;
    }

    public String getMaster_LatestAttachmentName() {
        return master_LatestAttachmentName;
    }

    public void setMaster_LatestAttachmentName(String master_LatestAttachmentName) {
        this.master_LatestAttachmentName = master_LatestAttachmentName;
    }


    /**
     * The accessors from here on cover the fields without the master_ prefix and use the usual
     * camel-case names.
     */
    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getActivityTypeDesc() {
        return activityTypeDesc;
    }

    public void setActivityTypeDesc(String activityTypeDesc) {
        this.activityTypeDesc = activityTypeDesc;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public void setSubTypeName(String subTypeName) {
        this.subTypeName = subTypeName;
    }

    public String getLatestComments() {
        return latestComments;
    }

    /**
     * Like every other setter here, this replaces the stored comments string rather than adding to
     * it.
     */
    public void setLatestComments(String latestComments) {
        this.latestComments = latestComments;
    }
}
