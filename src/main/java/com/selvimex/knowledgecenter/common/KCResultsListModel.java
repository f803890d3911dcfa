/*
 * Holds the data for one entry in a knowledge-center results list. It carries title, summary,
 * details and rating text, plus ids and URLs for opening or offline access. It also has flags for
 * showing the summary and for guided maps, and a download status with the TextView and ProgressBar
 * that display it. Every field is package-private with a public getter and setter. Each starts at
 * its Java default (null, false or 0) until set, and nothing is validated or derived.
 */
package com.selvimex.knowledgecenter.common;

import android.widget.ProgressBar;
import android.widget.TextView;

public class KCResultsListModel {
	
	
	public String getOverallRating() {
		return overallRating;
	}
	public void setOverallRating(String overallRating) {
		this.overallRating = overallRating;
	}
	/**
	 * Read through isShowSummary; it defaults to false, so a freshly built entry reports its
	 * summary as hidden.
	 */
	boolean showSummary;
	String resultSummary;
	String resultDetails;
	/**
	 * A plain int with no range check; its meaning comes entirely from callers of
	 * setDownloadStatus, and it starts at 0.
	 */
	int downloadStatus;
	/**
	 * Live view references, stored exactly as passed in and never created here; they stay null
	 * until set, so callers must check them before use.
	 */
	TextView downloadImg;
	ProgressBar progressBar;
	public boolean isShowSummary() {
		return showSummary;
	}
	public void setShowSummary(boolean showSummary) {
		this.showSummary = showSummary;
	}
	public String getResultSummary() {
		return resultSummary;
	}
	public void setResultSummary(String resultSummary) {
		this.resultSummary = resultSummary;
	}
	public String getResultDetails() {
		return resultDetails;
	}
	public void setResultDetails(String resultDetails) {
		this.resultDetails = resultDetails;
	}
	/**
	 * Follows the JavaBean boolean pattern: the setter is setGuidedMap and the getter isGuidedMap,
	 * so tools that read bean properties see a property named guidedMap.
	 */
	boolean isGuidedMap;
	public boolean isGuidedMap() {
		return isGuidedMap;
	}
	public void setGuidedMap(boolean isGuidedMap) {
		this.isGuidedMap = isGuidedMap;
	}
	public int getDownloadStatus() {
		return downloadStatus;
	}
	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
	public TextView getDownloadImg() {
		return downloadImg;
	}
	public void setDownloadImg(TextView downloadImg) {
		this.downloadImg = downloadImg;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	String overallRating;
	String title;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAdditionalTitle() {
		return additionalTitle;
	}
	public void setAdditionalTitle(String additionalTitle) {
		this.additionalTitle = additionalTitle;
	}
	String additionalTitle;
	public String getAccessUrl() {
		return accessUrl;
	}
	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}

	String accessUrl;
	String details;
	String contentType;
	String brand;
	String id;

	public String getSelectedBrand() {
		return selectedBrand;
	}
	public void setSelectedBrand(String selectedBrand) {
		this.selectedBrand = selectedBrand;
	}

	String selectedBrand;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIndexProcessType() {
		return indexProcessType;
	}
	public void setIndexProcessType(String indexProcessType) {
		this.indexProcessType = indexProcessType;
	}
	/**
	 * The accessor names keep the underscore of the master_Id field as it stands.
	 */
	public String getMaster_Id() {
		return master_Id;
	}
	public void setMaster_Id(String master_Id) {
		this.master_Id = master_Id;
	}
	public String getOfflineUrl() {
		return offlineUrl;
	}
	public void setOfflineUrl(String offlineUrl) {
		this.offlineUrl = offlineUrl;
	}
	public String getDocumentType() {
		return documentType;
	}
	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	String indexProcessType;
	String master_Id;
	String offlineUrl;
	String documentType;


}
