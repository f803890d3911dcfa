package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A plain AppCompat screen hosting dynamic form pages; it holds the record JSON they read.
 */
public abstract class MZBaseDyAppCompatActivity extends AppCompatActivity {

    public String domObjJSonString;
}
