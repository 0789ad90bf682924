/*
 * Declares one package-private int field and no methods.
 */
package com.garlavo.android.nfl.shaw.library.util;

public class NFLVideoRequestHelper_Shaw {

    int warning;
}
