package com.jude.rollviewpager;

/**
 * Stand-in for the banner pager's click listener.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
