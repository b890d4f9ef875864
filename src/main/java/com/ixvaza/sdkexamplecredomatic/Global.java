/*
 * Holds one process-wide static flag, a boxed Boolean that is null until assigned.
 */
package com.ixvaza.sdkexamplecredomatic;

public class Global {
    public static Boolean starDrawer;
}
