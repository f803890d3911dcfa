package com.selvimex.warrantyclaims.activity;

import com.selvimex.dywidgets.MZActivity_Edit_SO;

/**
 * A warranty claim's screen (ACTIVITY_WARRANTY_CLAIM_VIEW; SBNavUtils opens it by this class name):
 * the claim of the extras on the form of the claim meta.
 */
public class WarrantyClaims_template_activity extends MZActivity_Edit_SO {
}
