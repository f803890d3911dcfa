package com.selvimex.entityxref;

import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.xref.EntityXRefResult;

import java.util.List;

/**
 * Hears the result of a cross-reference request: the parsed records (null on failure) and the raw reply.
 */
public interface EntityXrefListener {

	void onEntityXrefCompleted(List<EntityXRefResult> list);

	void onEntityXrefCompleted(MizeResponse mizeResponse);
}
