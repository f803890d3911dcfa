/*
 * Subclass of Extension that adds no fields or behaviour, only its own serialization version.
 */
package com.selvimex.domain.notification;

import com.selvimex.domain.common.Extension;

public class BulkRequestExtension extends Extension{

	private static final long serialVersionUID = -5502926382556432056L;
	
}
