/*
 * Builds and shows a Material bottom dialog from code. BottomSheetBuilder gathers a title, a
 * subtitle, items and listeners, and show() turns them into a vertical list of TextViews inside a
 * new BottomSheet. Items are held in a MenuBuilder in the order they were added, and each row's
 * click dismisses the sheet before it calls the listeners. The builder keeps its state after
 * show(), so another show() creates a second sheet with the same content.
 */
package com.lantadex.bottomsheet;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A bottom dialog with a title, a subtitle and a list of items; a tap on an item reports the id
 * given to addItem, then closes the sheet.
 */
public class BottomSheet extends BottomSheetDialog {

    public BottomSheet(Activity activity, int style) {
        super(activity, style);
    }

    public static class BottomSheetBuilder {
        private final Activity activity;
        private final int style;
        /**
         * Used only as an ordered item store; it is never inflated or shown as a menu.
         */
        private final MenuBuilder menu;
        private CharSequence title;
        private CharSequence subtitle;
        private DialogInterface.OnClickListener clickListener;
        private MenuItem.OnMenuItemClickListener menuItemClickListener;
        private DialogInterface.OnDismissListener dismissListener;

        public BottomSheetBuilder(Activity activity) {
            this(activity, 0);
        }

        public BottomSheetBuilder(Activity activity, int style) {
            this.activity = activity;
            this.style = style;
            this.menu = new MenuBuilder(activity);
        }

        public BottomSheetBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public BottomSheetBuilder setTitle(int titleRes) {
            // The string is looked up now, not when the sheet is shown.
            return setTitle(activity.getString(titleRes));
        }

        public BottomSheetBuilder setSubtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public BottomSheetBuilder setMessage(CharSequence message) {
            return setSubtitle(message);
        }

        public BottomSheetBuilder addItem(int id, Drawable icon, String text) {
            // Group 0 and an order equal to the current size keep the items in insertion order.
            menu.add(0, id, menu.size(), text).setIcon(icon);
            return this;
        }

        public BottomSheetBuilder setOnClickListener(DialogInterface.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        /**
         * setOnItemClickListener and setListener set the same field as setOnClickListener, so
         * whichever of the three is called last wins.
         */
        public BottomSheetBuilder setOnItemClickListener(DialogInterface.OnClickListener listener) {
            return setOnClickListener(listener);
        }

        public BottomSheetBuilder setListener(DialogInterface.OnClickListener listener) {
            return setOnClickListener(listener);
        }

        public BottomSheetBuilder setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
            this.menuItemClickListener = listener;
            return this;
        }

        public BottomSheetBuilder setItemClickListener(MenuItem.OnMenuItemClickListener listener) {
            return setOnMenuItemClickListener(listener);
        }

        public BottomSheetBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(activity, style);
            LinearLayout list = new LinearLayout(activity);
            list.setOrientation(LinearLayout.VERTICAL);
            // 16dp in pixels for this display. At density 2.0 this is 32px, so rows get 32px side
            // padding and 16px above and below, and the list gets 16px at its top and bottom.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
            list.setPadding(0, padding / 2, 0, padding / 2);
            if (title != null) list.addView(row(title, null, 18, padding));
            if (subtitle != null) list.addView(row(subtitle, null, 14, padding));
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);
                TextView view = row(item.getTitle(), item.getIcon(), 16, padding);
                view.setId(item.getItemId());
                // The sheet is dismissed before the listeners run. The DialogInterface listener
                // receives the item id as its which argument, then the menu item listener receives
                // the item itself, and its return value is not used.
                view.setOnClickListener(v -> {
                    sheet.dismiss();
                    if (clickListener != null) clickListener.onClick(sheet, item.getItemId());
                    if (menuItemClickListener != null) menuItemClickListener.onMenuItemClick(item);
                });
                list.addView(view);
            }
            sheet.setContentView(list);
            // Set on every show, a null listener included, before the sheet appears.
            sheet.setOnDismissListener(dismissListener);
            sheet.show();
            return sheet;
        }

        /**
         * A null icon leaves the row without a start drawable; the drawable padding only matters
         * when an icon is present.
         */
        private TextView row(CharSequence text, Drawable icon, int textSize, int padding) {
            TextView view = new TextView(activity);
            view.setText(text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setCompoundDrawablePadding(padding);
            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            return view;
        }
    }
}
