package com.lantadex.dropticket.collectionview;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Body shown under an item header. Subclasses build their views in createContent, which runs
 * from the constructor.
 */
public class ItemContentView extends RelativeLayout {

    public ItemContentView(Context context) {
        super(context);
        createContent(context);
    }

    protected void createContent(Context context) {
    }
}
