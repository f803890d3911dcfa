package com.selvimex.pdi.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The inspection (PDI) screen. getInstance() is the screen created last; getMainActivityInstance() is the one
 * object that keeps the inspection settings for the whole process (the single-question setting from the
 * branding).
 */
public class MainActivity extends AppCompatActivity {

    private static MainActivity instance;
    private static MainActivity mainActivityInstance;

    /** "true" to show a form one question at a time. */
    public String isSingleQuestion = "false";

    public static MainActivity getInstance() {
        return instance;
    }

    public static synchronized MainActivity getMainActivityInstance() {
        if (mainActivityInstance == null) {
            mainActivityInstance = new MainActivity();
        }
        return mainActivityInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
    }
}
