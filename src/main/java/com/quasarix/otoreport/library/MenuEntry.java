package com.quasarix.otoreport.library;

import android.view.View;

/** A service menu of the bottom sheet: its code, its name and its view. */
public class MenuEntry {
    private final String code;
    private final String name;
    private final View view;

    public MenuEntry(String code, String name, View view) {
        this.code = code;
        this.name = name;
        this.view = view;
    }

    public String getCode() {
        return code;
    }

    public View getView() {
        return view;
    }
}
