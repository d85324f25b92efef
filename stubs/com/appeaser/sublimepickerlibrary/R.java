package com.appeaser.sublimepickerlibrary;

/**
 * Stand-in for the resource ids of the date/time picker library; its layout is part of the app's
 * resource table.
 */
public final class R {

    public static final class layout {
        public static final int sublime_picker = com.lantadex.dropticket.R.layout.sublime_picker;
    }
}
