package com.selvimex.contact;

import android.content.Context;

import com.selvimex.CommonUtilities;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;

import models.UserSessionInfo;

/**
 * What the signed-in user's organization allows with contacts: a customer user edits its own
 * organization's entities.
 */
public class ContactHandler {

    private static ContactHandler instance;

    public static synchronized ContactHandler getInstance() {
        if (instance == null) {
            instance = new ContactHandler();
        }
        return instance;
    }

    /** The user belongs to a customer organization. */
    public boolean isSingleCustomer(Context context) {
        return "customer".equalsIgnoreCase(userTypeCode(context));
    }

    /** The type code is the signed-in user's organization type. */
    public boolean isCodeExistedInUserOrganizationTypeValues(String typeCode) {
        return typeCode != null && typeCode.equalsIgnoreCase(userTypeCode(ChannelConnectActivity.getInstance()));
    }

    private String userTypeCode(Context context) {
        UserSessionInfo user = CommonUtilities.getInstance().getUserSessionInfo(context);
        return user != null ? user.getTypeCode() : null;
    }
}
