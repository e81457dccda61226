/*
 * Stand-in for the terminal's PCL service: the binder that the service hands to the app on bind.
 */
package com.alnolix.pclservice;

import android.os.Binder;

public abstract class PclBinder extends Binder {

    public abstract IPclService getService();
}
