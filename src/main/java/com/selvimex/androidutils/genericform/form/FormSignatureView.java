/*
 * Builds a label and a drawing pad 200 pixels high. The strokes live only in the pad's Path and
 * are redrawn on each invalidate, while the field just receives "Y" once any stroke is made.
 * getValue returns the field's value, so before any drawing it is whatever the field already held.
 */
package com.selvimex.androidutils.genericform.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selvimex.androidutils.R;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;
import java.util.Map;

/**
 * Signature field of the generic form: a pad that records the strokes drawn on it; the field's
 * value becomes "Y" once something is drawn.
 */
public class FormSignatureView extends FormWidget {

    protected Field _field;

    /**
     * As built inside a field group.
     */
    public FormSignatureView(List<Field> fields, Form form, Context context, String name, int id,
                             Map<String, String> appMesagesMap, String skiprules) {
        // Mode 4 is not 3, so a pad built inside a group can be drawn on.
        this(form, fields, context, name, id, 4);
    }

    public FormSignatureView(Form form, List<Field> fields, Context context, String name, int id, int mode) {
        super(context, name);
        _field = fields.get(indexOf(fields, id));
        addLabel(context, name, isRequired(_field));
        SignaturePad pad = new SignaturePad(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
        params.setMargins(10, 0, 10, 10);
        pad.setLayoutParams(params);
        pad.setBackground(context.getResources().getDrawable(R.drawable.background_border_form_def_elements));
        // In mode 3 the pad ignores touches.
        pad.setEnabled(mode != 3);
        _layout.addView(pad);
    }

    @Override
    public String getValue() {
        return _field.getValue();
    }

    private class SignaturePad extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignaturePad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false leaves the touch unconsumed, so a disabled pad neither draws nor
            // changes the field.
            if (!isEnabled()) {
                return false;
            }
            // Down starts a new subpath at the touch point; every other action, including up,
            // draws a line to the point and marks the field, so even a tap with no movement (down
            // then up at the same point) sets "Y".
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
                _field.setValue("Y");
            }
            invalidate();
            // Consuming the down event is what makes the later move and up events arrive here.
            return true;
        }
    }
}
