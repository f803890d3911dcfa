package com.selvimex.androidutils.genericform;

/**
 * The feedback-form page of a dynamic record screen ("Feedback Information" section): the VOC
 * form fragment, fed by the pager's arguments (IS_FROM_VOC_SB, VOC_FORM_OBJ, VOC_STATUS, MODE).
 */
public class VOCFormFragment_template_so extends VOCFormFragment {
}
