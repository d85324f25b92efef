/*
 * Holds four connect-wizard status strings, each constant equal to its own name.
 */
package com.lantadex.dtmodule.utils;

public class DTConnectWizardStatus
{
    public final static String ACCOUNT_CONFIRMED  = "ACCOUNT_CONFIRMED";
    public final static String LOGGED             = "LOGGED";
    public final static String LOGGED_CONFIRMED   = "LOGGED_CONFIRMED";
    public final static String NOT_LOGGED         = "NOT_LOGGED";
}
