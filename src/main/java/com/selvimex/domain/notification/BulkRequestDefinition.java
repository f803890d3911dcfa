/*
 * Describes one bulk operation. It holds the search criteria and result columns it uses, how the
 * results are grouped, sorted and formatted, an optional import file and job, and an update action
 * with its own attributes. It also refers to a BulkRequest and inherits its remaining state from
 * MizeSceEntity. The three attribute lists start empty, and every other field stays null until a
 * setter runs.
 */
package com.selvimex.domain.notification;

import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.SearchResponseAttribute;
import com.selvimex.domain.common.MizeSceEntity;

import java.util.ArrayList;
import java.util.List;

public class BulkRequestDefinition extends MizeSceEntity{
	/**
	 * This is the fixed serialization version. Changing it makes instances that were serialized
	 * earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 453118406128333597L;
	private BulkRequest bulkRequest;
	private String type;
	/**
	 * The criteriaDefn, resultDataDefn, groupByDefn, updateDefn and sortDefn fields are free-form
	 * strings. This class never parses them or checks them against the attribute lists below.
	 */
	private String criteriaDefn; 
	private String resultDataDefn;
	private String groupByDefn;
	private String importFileName; 
	private String importFileUrl;
	/**
	 * This is a boxed Long, so a definition with no import job can hold null rather than zero.
	 * Callers must check for null before unboxing it.
	 */
	private Long importJobId;
	private String importJobCode;
	private String criteriaName;
	private String updateDefn;
	private String sortDefn;
	private String searchEntity;
	private Long searchTemplateId;
	private String resultType;
	private String resultFormat;
	private String resultDelimiter; 
	/**
	 * The list is created here, so a new definition returns an empty list rather than null. The
	 * getter returns the stored list itself, so callers can add criteria through it directly.
	 */
	private List<SearchRequestAttribute> criteriaAttributes = new ArrayList<SearchRequestAttribute>();
	private List<SearchResponseAttribute> resultAttributes = new ArrayList<SearchResponseAttribute>();	
	/**
	 * The update action is kept apart from updateAttributes, and nothing in this class keeps the
	 * two consistent.
	 */
	private BulkRequestAction updateAction;
	private List<SearchRequestAttribute> updateAttributes = new ArrayList<SearchRequestAttribute>();
	
	public BulkRequest getBulkRequest() {
		return bulkRequest;
	}
	public void setBulkRequest(BulkRequest bulkRequest) {
		this.bulkRequest = bulkRequest;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCriteriaDefn() {
		return criteriaDefn;
	}
	public void setCriteriaDefn(String criteriaDefn) {
		this.criteriaDefn = criteriaDefn;
	}
	public String getResultDataDefn() {
		return resultDataDefn;
	}
	public void setResultDataDefn(String resultDataDefn) {
		this.resultDataDefn = resultDataDefn;
	}
	public String getUpdateDefn() {
		return updateDefn;
	}
	public void setUpdateDefn(String updateDefn) {
		this.updateDefn = updateDefn;
	}
	public String getImportFileName() {
		return importFileName;
	}
	public void setImportFileName(String importFileName) {
		this.importFileName = importFileName;
	}
	public String getImportFileUrl() {
		return importFileUrl;
	}
	public void setImportFileUrl(String importFileUrl) {
		this.importFileUrl = importFileUrl;
	}
	public Long getImportJobId() {
		return importJobId;
	}
	public void setImportJobId(Long importJobId) {
		this.importJobId = importJobId;
	}
	public String getImportJobCode() {
		return importJobCode;
	}
	public void setImportJobCode(String importJobCode) {
		this.importJobCode = importJobCode;
	}
	public List<SearchRequestAttribute> getCriteriaAttributes() {
		return criteriaAttributes;
	}
	/**
	 * This setter replaces the stored list reference outright. If null is passed,
	 * getCriteriaAttributes returns null afterwards instead of the empty default.
	 */
	public void setCriteriaAttributes(List<SearchRequestAttribute> criteriaAttributes) {
		this.criteriaAttributes = criteriaAttributes;
	}
	public List<SearchResponseAttribute> getResultAttributes() {
		return resultAttributes;
	}
	public void setResultAttributes(List<SearchResponseAttribute> resultAttributes) {
		this.resultAttributes = resultAttributes;
	}
	public BulkRequestAction getUpdateAction() {
		return updateAction;
	}
	public void setUpdateAction(BulkRequestAction updateAction) {
		this.updateAction = updateAction;
	}
	public List<SearchRequestAttribute> getUpdateAttributes() {
		return updateAttributes;
	}
	public void setUpdateAttributes(List<SearchRequestAttribute> updateAttributes) {
		this.updateAttributes = updateAttributes;
	}
	public String getGroupByDefn() {
		return groupByDefn;
	}
	public void setGroupByDefn(String groupByDefn) {
		this.groupByDefn = groupByDefn;
	}
	public String getSortDefn() {
		return sortDefn;
	}
	public void setSortDefn(String sortDefn) {
		this.sortDefn = sortDefn;
	}
	public String getCriteriaName() {
		return criteriaName;
	}
	public void setCriteriaName(String criteriaName) {
		this.criteriaName = criteriaName;
	}
	public String getSearchEntity() {
		return searchEntity;
	}
	public void setSearchEntity(String searchEntity) {
		this.searchEntity = searchEntity;
	}
	public Long getSearchTemplateId() {
		return searchTemplateId;
	}
	public void setSearchTemplateId(Long searchTemplateId) {
		this.searchTemplateId = searchTemplateId;
	}
	
	public String getResultType() {
		return resultType;
	}
	public void setResultType(String resultType) {
		this.resultType = resultType;
	}
	public String getResultFormat() {
		return resultFormat;
	}
	public void setResultFormat(String resultFormat) {
		this.resultFormat = resultFormat;
	}
	public String getResultDelimiter() {
		return resultDelimiter;
	}
	public void setResultDelimiter(String resultDelimiter) {
		this.resultDelimiter = resultDelimiter;
	}
	/**
	 * This method is static, so it can be called without an instance, and it returns the same
	 * constant that Java serialization reads.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
