/*
 * Builds a vertical layout that lists the requester's name, e-mail and phone as separate text
 * rows, in that order.
 */
package com.selvimex.components.businessEntity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.serviceentity.ServiceEntityRequester;

/**
 * Shows a service entity's requester: name, e-mail and phone, one a line.
 */
public class ServiceEntityRequesterView {

    private final AppCompatActivity context;
    private final ServiceEntityRequester requester;

    public ServiceEntityRequesterView(AppCompatActivity context, ServiceEntityRequester requester) {
        this.context = context;
        this.requester = requester;
    }

    /**
     * mode is not read, and idNum becomes the layout's view id. Null or empty values get no row,
     * so a requester with only an e-mail yields one row and a null requester yields an empty
     * layout.
     */
    public View getView(int mode, int idNum) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(idNum);
        if (requester != null) {
            for (String line : new String[]{requester.getName(), requester.getEmail(), requester.getPhone()}) {
                if (line != null && !line.isEmpty()) {
                    TextView text = new TextView(context);
                    text.setText(line);
                    layout.addView(text);
                }
            }
        }
        return layout;
    }
}
