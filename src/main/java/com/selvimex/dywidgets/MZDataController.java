/*
 * Holds screen state in one lazily created instance: domain and form JSON strings, section groups,
 * error messages, mode, lock details and action flags. One activity stores values here before
 * starting the next, which reads them back; MZChildEditActivity does this with the domain JSON and
 * section groups. This class clears nothing, so each value stays until a setter overwrites it.
 * Action flags are keyed by field, group index and section index joined with dashes.
 */
package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.serviceentity.ServiceEntity;

import java.util.HashMap;
import java.util.Map;

public class MZDataController {

	private int mode;
	/**
	 * Created by getInstance on first use; this class never resets it.
	 */
	static MZDataController instance;
	private Map<String, AppMessage> errorMsgMap;
	private AppCompatActivity callingActivity;
	/**
	 * Section groups serialized as a JSON array, as MZChildEditActivity stores them before
	 * starting the product editor.
	 */
	private String sectionGroupArr;
	/**
	 * The domain JSON of the screen being edited; MZChildEditActivity replaces it with one
	 * product's JSON while that product is being edited.
	 */
	private String domObjJSonString;
	/**
	 * Holds keys in the form field-groupIndex-sectionIndex from addToActionPeformedMap, or the
	 * bare field from updateActionPerformed; isActionPerformed looks up only the first form.
	 */
	private HashMap<String, String> actionPerformedMap = new HashMap<>();
	
	private String serviceOrderDomain = null;
	private String currentDomain = null;
	public String strMizeResponse;

	private String formDefn;
	private InspectionForm completeInspForm;
	private String offlineFormDefn;
	public ServiceEntity offlineServiceEntity;
	private boolean isOutsideEntityLock;
	private EntityLock otherUserEntityLockInfo;
	/**
	 * Stays -1 until a dialog section index is set.
	 */
	private int dialogSectionIndex = -1;
	private String dialogSectionMapModelKey;
	private boolean defaultLaunchViewMode;
	private HashMap<String, String> homeListMap;
	private String entityFormJSonString;

	/**
	 * private constructor to create singleton object of MZDataController
	 */
	private MZDataController()
	{

	}
	
	
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	public Map<String, AppMessage> getErrorMsgMap() {
		return errorMsgMap;
	}

	public void setErrorMsgMap(Map<String, AppMessage> errorMsgMap) {
		this.errorMsgMap = errorMsgMap;
	}

	public String getCurrentDomain() {
		return currentDomain;
	}

	public void setCurrentDomain(String currentDomain) {
		this.currentDomain = currentDomain;
	}

	
	public HashMap<String, String> getActionPerformedMap() {
		return actionPerformedMap;
	}

	/**
	 * Storing null here makes every later add or check on the map throw.
	 */
	public void setActionPerformedMap(HashMap<String, String> actionPerformedMap) {
		this.actionPerformedMap = actionPerformedMap;
	}

	public String getOfflineFormDefn() {
		return offlineFormDefn;
	}

	public void setOfflineFormDefn(String offlineFormDefn) {
		this.offlineFormDefn = offlineFormDefn;
	}
	
	
	/**
	 * Stores value under e.g. "status-2-3" for field status, group 2 and section 3; a null field
	 * is ignored.
	 */
	public void addToActionPeformedMap(String field,String value,int groupIndex,int sectionIndex){
		if(field!=null){
			actionPerformedMap.put(field+"-"+groupIndex+"-"+sectionIndex, value);
			actionPerformedMap.get(field+"-"+groupIndex+"-"+sectionIndex);
		}
		
	}
	/**
	 * The key is the field alone, so isActionPerformed, which appends the indexes, does not find
	 * entries stored here.
	 */
	public void updateActionPerformed(String field,String value){
		if(field!=null){
			actionPerformedMap.put(field, value);
		}
	}
	
	/**
	 * True when the composite key exists and its value equals value ignoring case, or when both
	 * are null; a missing key gives false. After addToActionPeformedMap("status", "done", 2, 3),
	 * checking "DONE" with 2 and 3 is true, and with 2 and 4 it is false.
	 */
	public boolean isActionPerformed(String field, String value,int groupIndex,int sectionIndex){
		String temp = field+"-"+groupIndex+"-"+sectionIndex;
		if(temp!=null){
			if(actionPerformedMap.containsKey(temp)){
				if(value!=null){
					if(actionPerformedMap.get(temp)!=null){
						if(actionPerformedMap.get(temp).equalsIgnoreCase(value)){
							return true;
						}else{
							return false;
						}
					}
					return false;
				}else{
					if(actionPerformedMap.get(temp)==null){
						return true;
					}else{
						return false;
					}
					
				}
				
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	/**
	 * 
	 * @return MZDataController
	 */
	public static MZDataController getInstance()
	{
		// The first call creates the instance, and every later call returns that same object.
		if(instance == null)
		{
			instance = new MZDataController();
		}
		return instance;
	}
	
	/**
	 * 
	 * @return section group array
	 */
	public String getSectionGroupArr() {
		return sectionGroupArr;
	}

	public void setSectionGroupArr(String sectionGroupArr) {
		this.sectionGroupArr = sectionGroupArr;
	}
	/**
	 * 
	 * @return domain object as string
	 */
	public String getDomObjJSonString() {
		return domObjJSonString;
	}

	public void setDomObjJSonString(String domObjJSonString) {
		this.domObjJSonString = domObjJSonString;
	}
	
	/**
	 * 
	 * @return calling activity instance
	 */
	public AppCompatActivity getCallingActivity() {
		return callingActivity;
	}

	public void setCallingActivity(AppCompatActivity callingActivity) {
		this.callingActivity = callingActivity;
	}

	public String getServiceOrderDomain() {
		return serviceOrderDomain;
	}

	public void setServiceOrderDomain(String serviceOrderDomain) {
		this.serviceOrderDomain = serviceOrderDomain;
	}	

	public String getFormDefn() {
		return formDefn;
	}

	public void setFormDefn(String formDefn) {
		this.formDefn = formDefn;
	}

	public InspectionForm getCompleteInspForm() {
		return completeInspForm;
	}

	public void setCompleteInspForm(InspectionForm completeInspForm) {
		this.completeInspForm = completeInspForm;
	}

	public String getStrMizeResponse() {
		return strMizeResponse;
	}

	public void setStrMizeResponse(String strMizeResponse) {
		this.strMizeResponse = strMizeResponse;
	}


	public ServiceEntity getOfflineServiceEntity() {
		return offlineServiceEntity;
	}


	public void setOfflineServiceEntity(ServiceEntity offlineServiceEntity) {
		this.offlineServiceEntity = offlineServiceEntity;
	}


	public boolean isOutsideEntityLock() {
		return isOutsideEntityLock;
	}


	public void setOutsideEntityLock(boolean isOutsideEntityLock) {
		this.isOutsideEntityLock = isOutsideEntityLock;
	}


	public EntityLock getOtherUserEntityLockInfo() {
		return otherUserEntityLockInfo;
	}


	public void setOtherUserEntityLockInfo(EntityLock otherUserEntityLockInfo) {
		this.otherUserEntityLockInfo = otherUserEntityLockInfo;
	}

	public boolean isDefaultLaunchViewMode() {
		return defaultLaunchViewMode;
	}

	public void setDefaultLaunchViewMode(boolean defaultLaunchViewMode) {
		this.defaultLaunchViewMode = defaultLaunchViewMode;
	}

	public int getDialogSectionIndex() {
		return dialogSectionIndex;
	}


	public void setDialogSectionIndex(int dialogSectionIndex) {
		this.dialogSectionIndex = dialogSectionIndex;
	}

	public String getDialogSectionMapModelKey() {
		return dialogSectionMapModelKey;
	}


	public void setDialogSectionMapModelKey(String dialogSectionMapModelKey) {
		this.dialogSectionMapModelKey = dialogSectionMapModelKey;
	}
	/**
	 * Creates the map on first access, so this getter returns null only after setHomeListMap
	 * stored null and before it creates a new one.
	 */
	public HashMap<String, String> getHomeListMap() {
		if(homeListMap==null){
			homeListMap =  new HashMap<>();
		}
		return homeListMap;
	}

	public void setHomeListMap(HashMap<String, String> homeListMap) {
		this.homeListMap = homeListMap;
	}

	public String getEntityFormJSonString() {
		return entityFormJSonString;
	}

	public void setEntityFormJSonString(String entityFormJSonString) {
		this.entityFormJSonString = entityFormJSonString;
	}
}
