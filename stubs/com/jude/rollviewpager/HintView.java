package com.jude.rollviewpager;

/**
 * Stand-in for the banner pager's page indicator.
 */
public interface HintView {
    void initView(int length, int gravity);

    void setCurrent(int current);
}
