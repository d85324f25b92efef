package com.appboy.ui;

/**
 * Stand-in for the resource ids of Braze's UI library; its resources are part of the app's table.
 */
public final class R {

    public static final class layout {
        public static final int com_braze_content_cards_empty = com.lantadex.dropticket.R.layout.com_braze_content_cards_empty;
    }
}
