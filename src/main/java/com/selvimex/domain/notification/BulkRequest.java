package com.selvimex.domain.notification;

import com.selvimex.domain.common.MizeSceEntity;

/**
 * A bulk request (such as an active newsletter) that subscriptions point at by its id.
 */
public class BulkRequest extends MizeSceEntity {

	private static final long serialVersionUID = 1L;
}
