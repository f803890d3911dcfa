/*
 * Holds the remote service addresses as string constants: two host constants and many path
 * constants, each path starting with a slash and carrying no host. A full address therefore needs
 * a host constant in front of the path. Fields declared in an interface are implicitly public,
 * static and final, so every implementing class sees them all by simple name.
 */
package com.selvimex.pdimanager;

public interface Services {

    public static final String BASE_URL = "https://test.server.example";

    /**
     * Holds the same value as BASE_URL but is a separate constant, so switching hosts means
     * editing both, or callers of one will still reach the old host.
     */
    public static final String baseUrl = "https://test.server.example";


    /**
     * Shares its path with SAVE_DETAILS, so changing one of them splits callers that currently
     * reach the same endpoint.
     */
    public static final String GET_DETAILS = "/inspectionForm";
    /*
        LoginActivity Credentials
         */
    public static final String LOGIN_URL = "/signin";
    /*
        Catalog Entries
         */
    public static final String RETRIEVE_INSPECTION_LOCATION_TYPES = "/catalog/cache/retrieve";
    public static final String GET_CATALOG_ENTRY_CACHES = "/catalog/cache/refresh";
    /*
     Calendar Format
     */
    public static final String GET_DATE_FORMAT = "/applicationFormats";
    public static final String GET_UPDATED_DATE_FORMAT = "/applicationFormat/refresh";
    /*
    Labels
     */
    public static final String RETRIEVE_LABELS = "/application/label/refresh";
    /*
   Business Entity
    */
    public static final String RETRIEVE_LOCATION_NAMES = "/businessentity";
    public static final String RETRIEVE_LOCATION_NUMBERS = "/retrieve/childBusinessEntity";
    /*
    PSN Model
     */
    public static final String GET_PRODUCT_DETAILS = "/product/registration";
    /*
    My PDIs and My Branch PDIs count
     */
    public static final String GET_MYPDI_COUNT = "/generic/searchResultsCount";
    /**
     * Same path as GET_MYPDI_COUNT; the two counts can differ only in what the request carries,
     * not in the address.
     */
    public static final String GET_MYBRANCH_PDI_COUNT = "/generic/searchResultsCount";
    /*
    Search
     */
    public static final String RETRIEVE_SEARCH_ATTRIBUTES = "/generic/entitySearch";
    public static final String RETRIEVE_SEARCH_RESULTS = "/generic/searchResults";
    /*
    SearchResults Actions
     */
    public static final String SAVED_RESULTS = "/cc/entitySearch.html";
    /*
    Save PDI details
     */
    public static final String SAVE_DETAILS = "/inspectionForm";
    /*
    Attachment Services
     */
    public static final String UPLOAD_ATTACHMENT = "/attachment/file";
    /**
     * Identical to UPLOAD_ATTACHMENT; UPLOAD_FILE_ATTACHMENT below is a different path and must
     * not be swapped in for either.
     */
    public static final String DOWNLOAD_ATTACHMENT = "/attachment/file";
    /*
    Change Password
     */
    public static final String CHANGE_PASSWORD = "/changePassword1";
    /*
    Forgot Password
     */
    public static final String FORGOT_PASSWORD = "/forgotPassword1";

    //FORMSYNC

    public static final String GET_FORMSYNC_VALUES = "/entityGroup/entityStatus";
    public static final String GET_PRODUCT_REGISTRATION = "/product/registrationBySerial";
    public static final String GET_MODEL_OTHER_INFO = "/inspectionForm/equipments";
    public static final String GET_SERIAL_OTHER_INFO = "/inspectionForm/serialNumber";
    public static final String GET_ENTITY_X_REF = "/entityXRef/retrievexref";
    public static final String UPLOAD_FILE_ATTACHMENT = "/import/file";
    public static final String GET_CUSTOMER_DETAILS = "/businessEntity/reference";
    /*
    FormSync cache
     */
    public static final String GET_FORM_DEFINITION_BY_ID = "/form/definition/retrieve";
    /*
    Help Url
     */
    public static final String GET_HELP_URL = "/help/retrieve";
    /*
    bookmark
     */
    public static final String savedSearchUrl = "/generic/entity/templatesByEntity";
    /**
     * Uses camelCase like baseUrl, unlike the upper-case names around it; references must match
     * this exact spelling.
     */
    public static final String savedSearchItemUrl = "/generic/entity/template";

    /*
   FormSync Filters
    */
    public static final String GET_APPLICABLE_FORM_BY_FORMLINK_DATA = "/form/definition/applicableForms";

    //KC filters
    public static final String GET_BRAND_BY_USER = "/brands/user";
    public static final String GET_CATEGORY_BY_USER_TENANT = "/product/category/byTenant";
    /**
     * Same path as GET_CATEGORY_BY_USER_TENANT, so both names currently reach one endpoint.
     */
    public static final String GET_CATEGORY_BY_TENANT ="/product/category/byTenant";
    public static final String GET_MODEL_BY_USER_BRAND_USER_TENANT = "/product/model/byTenantAndUserBrands";
    public static final String GET_MODEL_BY_BRAND = "/product/model/byBrand";
    public static final String GET_SUPPORT_REQUEST_DETAILS = "/supportrequest/retrieve";

}
