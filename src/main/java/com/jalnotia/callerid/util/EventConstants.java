package com.jalnotia.callerid.util;

/**
 * Names of analytics events.
 */
public class EventConstants {

    public static final String ADD_CUSTOM_NUM = "add_custom_num";
}
