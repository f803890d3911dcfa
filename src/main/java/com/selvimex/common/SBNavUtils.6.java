package com.selvimex.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.form.FormInstance;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.inspection.InspectionFormRequestor;
import com.selvimex.domain.part.Part;
import com.selvimex.domain.partscatalog.PickListItem;
import com.selvimex.domain.partscatalog.PickListTemp;
import com.selvimex.domain.purchaseorder.PurchaseOrderAmount;
import com.selvimex.domain.purchaseorder.PurchaseOrderItem;
import com.selvimex.domain.purchaseorder.PurchaseOrderItemSerial;
import com.selvimex.domain.resource.ResourceTimeOff;
import com.selvimex.domain.serviceentity.ServiceEntityAmount;
import com.selvimex.domain.serviceentity.ServiceEntityRequestPart;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaSummary;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds intents and payloads that hand work between screens. SB_NAME and mzContext must be set
 * before the private helpers run, because they read both to look up stored metadata.
 */
public class SBNavUtils {
  String SB_NAME;
  AppCompatActivity mzContext;
  ProgressDialog prDialog;

  /**
   * Returns the cart items only when FROM_CART is true and PICK_LIST_JSON is present. In every
   * other case it returns null, so callers must check for null.
   */
  private List<PickListItem> getCartItemsListToAdd(Bundle bundle) {
    String pickListJson = "";
    List<PickListItem> cartItemsList;
    if(bundle.containsKey("FROM_CART") && bundle.getBoolean("FROM_CART")  &&
        bundle.containsKey("PICK_LIST_JSON") && (bundle.getString("PICK_LIST_JSON")!=null)){
         pickListJson = bundle.getString("PICK_LIST_JSON");
      PickListTemp pickListTemp = new Gson().fromJson(pickListJson,PickListTemp.class);
      // May still be null if the JSON has no list items.
      cartItemsList = pickListTemp.getListItems();
    }else

    {
      System.out.println("##SBNAVUTILS----- cartItemsList is null..");
      cartItemsList = null;
    }
    return cartItemsList;
  }

  private void moveToNewIndirectTime(ResourceTimeOff resourceTimeOff) {
    // A time-off record with no status is saved as "Draft". A status that is already set is kept.
    if(resourceTimeOff.getStatus()==null) {
      resourceTimeOff.setStatus("Draft");
    }
    String resourceTimeJSONString = new Gson().toJson(resourceTimeOff);
    // The domain object is put in the shared controller before the intent is built. The screen
    // that opens can read it from there as well as from the DOMAIN_OBJECT extra.
    MZDataController.getInstance().setDomObjJSonString(resourceTimeJSONString);

    MZMetaSummary mzMetaSummary = new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"), MZMetaSummary.class);
    // Section groups are published only when the stored meta JSON parses and contains them.
    // Otherwise the controller keeps what it had before.
    if(mzMetaSummary!=null && mzMetaSummary.getSectionGroups()!=null){
      MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mzMetaSummary.getSectionGroups()));
    }

    Intent mzIntent = new Intent("com.selvimex.activity_so_indirect_time");
    // CLEAR_TOP reuses an existing copy of the screen, so the extras set below reach that copy
    // instead of a new one.
    mzIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Setting the package keeps the implicit action inside this app.
    mzIntent.setPackage(mzContext.getPackageName());
    mzIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
    mzIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
    mzIntent.putExtra("IS_NEW", true);
    mzIntent.putExtra("MODE", 5);
    mzIntent.putExtra("IS_FROM_CALENDER", false);
    mzIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "indirect_time_new.json"));

    try {
      MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(resourceTimeOff));
    } catch (Exception e) {
      e.printStackTrace();
      // If serializing fails, the progress dialog is closed, but navigation still goes ahead.
      if (prDialog != null && prDialog.isShowing()) {
        prDialog.dismiss();
      }
    }
    mzIntent.putExtra("DOMAIN_OBJECT", new Gson().toJson(resourceTimeOff));
    mzContext.startActivity(mzIntent);
  }



  private ServiceEntityRequestPart getPartsList(PickListItem part) {
    ServiceEntityRequestPart seParts  = new ServiceEntityRequestPart();
    seParts.setPartCode(part.getPart().getCode());
    // Takes the name from the first localized entry. An empty list throws here.
    seParts.setPartName(part.getPart().getPartIntl().get(0).getName());
    seParts.setPartCode(part.getPart().getCode());

    ServiceEntityAmount serviceEntityAmount = new ServiceEntityAmount();
    // Throws if the item quantity is null. The amount fields are copied without conversion.
    serviceEntityAmount.setActualQty(part.getItemQty().toString());
    serviceEntityAmount.setAdjustedAmount(part.getAmount().getAdjustedAmount());
    serviceEntityAmount.setRequestedAmount(part.getAmount().getRequestedAmount());
    serviceEntityAmount.setRequestedTotalAmount(part.getAmount().getTotalAmount());
    seParts.setPartAmount(serviceEntityAmount);

    return seParts;
  }

  private PurchaseOrderItem getPickListItemObj(PickListItem pickListItem) {
    PurchaseOrderItem poItem = new PurchaseOrderItem();

    // The item type is compared without case. A type other than Part, Product or Plan leaves the
    // number and name unset, but the amount and quantity are still filled in.
    if (pickListItem.getItemType().equalsIgnoreCase("Part")) {
      poItem.setNumber(pickListItem.getPart().getCode());
      poItem.setName(pickListItem.getPart().getPartIntl().get(0).getName());
    } else if (pickListItem.getItemType().equalsIgnoreCase("Product")) {
      poItem.setNumber(pickListItem.getProduct().getProductCode());
      poItem.setName(pickListItem.getProduct().getProductIntl().get(0).getName());
      poItem.setProduct(pickListItem.getProduct());
    } else if (pickListItem.getItemType().equalsIgnoreCase("Plan")) {
        poItem.setNumber(pickListItem.getPlan().getServicePolicyTerm().getCode());
        poItem.setName(pickListItem.getPlan().getServicePolicyTerm().getIntls().get(0).getTermName());
        PurchaseOrderItemSerial purchaseOrderItemSerial = null;
        List<PurchaseOrderItemSerial> itemSerialList = new ArrayList<>();
        purchaseOrderItemSerial = new PurchaseOrderItemSerial();
        // Only the first serial is carried over, and the list must not be empty.
        purchaseOrderItemSerial.setItemProdId(pickListItem.getPickListItemSerials().get(0).getItemProdId());
        purchaseOrderItemSerial.setItemProdCode(pickListItem.getPickListItemSerials().get(0).getItemProdCode());
        itemSerialList.add(purchaseOrderItemSerial);
        poItem.setType(pickListItem.getItemType());
        poItem.setItemSerials(itemSerialList);
        poItem.setPlan(pickListItem.getPlan());
    }
    PurchaseOrderAmount poAmount = new PurchaseOrderAmount();
    // toPlainString avoids exponent notation. For example, 1E+1 becomes "10".
    poItem.setRequestedQuantity(pickListItem.getPartQty().toPlainString());
    poAmount.setRequestedAmount(pickListItem.getAmount().getRequestedAmount());
    // The adjusted amount starts out equal to the requested amount and does not come from the
    // item's adjusted amount.
    poAmount.setAdjustedAmount(pickListItem.getAmount().getRequestedAmount());
    poAmount.setHandlingAmount(pickListItem.getAmount().getHandlingAmount());
    poAmount.setTotalAdjustedAmount(pickListItem.getAmount().getTotalAdjustedAmount());
    poItem.setAmount(poAmount);
    // This runs for every item type. A null part gives an empty Part, not null.
    poItem.setPart(convertPart(pickListItem.getPart()));
    poItem.setType(pickListItem.getItemType());
    return poItem;

  }

  /**
   * Copies only code, active flag, kit flag, UOM and type from the catalog part into the domain
   * part.
   */
  private Part convertPart(com.selvimex.domain.partscatalog.Part pPcPart){

    Part newObj = new Part();
    if(pPcPart != null){

      newObj.setCode(pPcPart.getCode());
      newObj.setIsActive(pPcPart.getIsActive());
      newObj.setIsKit(pPcPart.getIsKit());
      newObj.setUom(pPcPart.getUom());
      newObj.setType(pPcPart.getType());

    }
    return newObj;
  }


  public void launchChannelConnectActivity(AppCompatActivity context){

    String channelActivityToOpen = Utils.getInstance().getIntentProperty(context, "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND");

    // The action name comes from the intent property ACTIVITY_TO_OPEN_IF_IN_FOREGROUND. The
    // package restricts resolution to this app.
    Intent activityIntent = new Intent(channelActivityToOpen);
    activityIntent.setPackage(context.getPackageName());
    // NEW_TASK together with CLEAR_TOP and SINGLE_TOP brings an existing copy of the screen to the
    // front instead of stacking another one.
    activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    context.startActivity(activityIntent);
  }

  public void downloadInspectionForms(AppCompatActivity context, String srcSB, String requestorType, Bundle optionalParams){
    BusinessEntity businessEntity = CommonUtilities.getInstance().getUserSessionInfo(context).getBusinessEntity();
    // Nothing is requested when the session has no business entity.
    if(businessEntity!=null) {
      // Request the applicable inspection form for this requestor
      InspectionForm inspectionForm = new InspectionForm();
      inspectionForm.setFormInstance(new FormInstance());
      inspectionForm.setFormCategory("InspectionForm");
      inspectionForm.setInspectionStatus("Draft");
      // Any requestor type other than "Competitor" is sent as "SDS".
      if (requestorType.equalsIgnoreCase("Competitor")) {
        inspectionForm.setInspectionType("Competitor");
      } else {
        inspectionForm.setInspectionType("SDS");
      }

      InspectionFormRequestor inspectionFormRequestor = new InspectionFormRequestor();

      // The requestor code is set only when a "Customer Reference" value is supplied.
      if(optionalParams!=null && optionalParams.getString("Customer Reference") != null) {
        inspectionFormRequestor.setCode(optionalParams.getString("Customer Reference"));
      }
      inspectionFormRequestor.setTypeCode("WeberDealer");
      inspectionForm.setRequestor(inspectionFormRequestor);
      inspectionForm.setInspectedBy(businessEntity.getCreatedByUser());
      Bundle postPreviewBundle = new Bundle();
      // These extras tell the next screen to post the form to the applicable-form URL and download
      // the form definition.
      postPreviewBundle.putBoolean("DOWNLOADD_FORM_DEF", true);
      postPreviewBundle.putString("SELECTED_SRC", srcSB);
      postPreviewBundle.putString("URL", "/inspectionForm/applicableForm");
      postPreviewBundle.putString("postString", new Gson().toJson(inspectionForm));
      SBNavUtils _mizeUtil = new SBNavUtils();
      _mizeUtil.openNewActivity(context, srcSB, postPreviewBundle);
    }
  }

}
