/*
 * Creates plain ListView widgets for an activity, optionally giving each a numeric ID parsed from
 * a descriptor string; the most recently constructed instance is exposed statically.
 */
package com.selvimex.widget;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class MZListView {
    private static MZListView instance;

    public static MZListView getInstance() {
        return instance;
    }


    public MZListView(){
        instance = this;
    }


    public View getListView(AppCompatActivity activity, String descriptor) {
        if(activity != null){
            ListView listView = new ListView(activity);

            if(descriptor != null){
                // A non-numeric descriptor makes parseInt throw NumberFormatException.
                listView.setId(Integer.parseInt(descriptor));
            }
            return listView;
        }
        return null;
    }
}
