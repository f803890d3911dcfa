/*
 * Builds a five-star rating bar from the field's stored value, read-only when MZFieldViewHelper
 * says the field is not editable, and writes each rating the user makes back through
 * MZFieldViewHelper.write, marking the view dirty.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Rating field: five stars showing the record's rating; a new rating goes back into the record.
 */
public class MZRatingView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    RatingBar ratingBar;

    public MZRatingView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
    }

    @Override
    public View getView(int idNum) throws UIException {
        ratingBar = new RatingBar(mzContext);
        ratingBar.setNumStars(5);
        // A step of 1 keeps ratings to whole stars, so the cast to int in the listener loses
        // nothing.
        ratingBar.setStepSize(1f);
        try {
            // A stored "3" shows three stars, while text that is not a number, such as "abc",
            // falls to the catch and shows zero stars.
            ratingBar.setRating(Float.parseFloat(MZFieldViewHelper.value(fieldObj, domUtils)));
        } catch (NumberFormatException e) {
            ratingBar.setRating(0f);
        }
        ratingBar.setIsIndicator(!MZFieldViewHelper.isEditable(mzContext, fieldObj));
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Only changes made by the user are written, so setRating calls from code never
                // reach the record or set isDirty.
                if (fromUser) {
                    MZFieldViewHelper.write(mzContext, domUtils, fieldObj, String.valueOf((int) rating));
                    isDirty = true;
                }
            }
        });
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, ratingBar);
    }
}
