/*
 * Holds two relative API path strings as public static constants.
 */
package com.le.qubox.content;

public class ApiContent {

    public static final String INIT_URL = "api/init";
    public static final String USER_ACTIVE_URL = "api/Active";

}
