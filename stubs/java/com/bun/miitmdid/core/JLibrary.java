/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served by any registry): a device without
 * OAID support. Loading the library does nothing here.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
