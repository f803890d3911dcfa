package com.selvimex.pdimanager;

import com.selvimex.domain.FileAttachment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The form screens' calls to the back-end, made on the caller's (background) thread.
 */
public class MZPDIManager {

    /**
     * Posts a catalog request (a CatalogNamesArray as JSON) and returns the reply, whose first item
     * holds the catalog's entry caches; null when nothing came back.
     */
    public MizeResponse getCatalog(String catalogNamesArrayJson) {
        MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(
                Services.GET_CATALOG_ENTRY_CACHES, "POST", null, catalogNamesArrayJson);
        if (response == null || response.getData() == null) {
            return null;
        }
        return new JSONParser<Object>().covertJsonToDomain(response.getData());
    }

    /**
     * Downloads an attachment by its generatedFileName (and fileName) from the map. The reply has
     * one FileAttachment whose stream holds the bytes; its items are null when nothing came back.
     */
    public MizeResponse<FileAttachment> downloadAttachment(Map<String, String> formElement) {
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL(Services.DOWNLOAD_ATTACHMENT);
        request.setRequestType("GET");
        request.setContentType("download");
        request.setQueryParameters(formElement);
        MZNetworkResponse response = NetworkFactory.getNetworkManager().processRequest(request);
        MizeResponse<FileAttachment> result = new MizeResponse<FileAttachment>();
        if (response != null && response.getStream() != null) {
            FileAttachment attachment = new FileAttachment();
            attachment.setFileName(formElement.get("fileName"));
            attachment.setInputStream(new ByteArrayInputStream(response.getStream()));
            List<FileAttachment> items = new ArrayList<FileAttachment>();
            items.add(attachment);
            result.setItems(items);
        }
        return result;
    }

    /**
     * Uploads a file (multipart, part "upload") and returns the reply, whose first item is the
     * uploaded file {fileName, generatedFileName}; null when nothing came back.
     */
    public MizeResponse uploadAttachment(String fileName, byte[] bytes) {
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL(Services.UPLOAD_ATTACHMENT);
        request.setRequestType("POST");
        request.setContentType("multipart/form-data");
        request.setFileName(fileName);
        request.setBytes(bytes != null ? bytes : new byte[0]);
        MZNetworkResponse response = NetworkFactory.getNetworkManager().processRequest(request);
        if (response == null || response.getData() == null) {
            return null;
        }
        return new JSONParser<Object>().covertJsonToDomain(response.getData());
    }
}
