package com.selvimex.service.serviceorder.activity;

/**
 * A technician's clock in / clock out on the form of its meta (MODE 5): saved to /resourceActivity
 * as a reported time is.
 */
public class SOClokActivity extends SOReportTimeActivity {
}
