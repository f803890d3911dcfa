package com.selvimex.service.serviceorder.common;

/**
 * The inbox of reported times (argument "sb_name" SOTimeReport); a tapped entry opens through
 * SBNavUtils as the block's records do.
 */
public class SOTimeReportInboxFragment extends ServiceInboxFragment {
}
