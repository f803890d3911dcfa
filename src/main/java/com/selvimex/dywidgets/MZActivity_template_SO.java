package com.selvimex.dywidgets;

/**
 * Base of the template (read-only view) screens of the dynamic forms; their lock banner shows
 * the other user's lock.
 */
public abstract class MZActivity_template_SO extends MZBaseDyActivity {
}
