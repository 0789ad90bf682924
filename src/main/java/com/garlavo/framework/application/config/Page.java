/*
 * An immutable pair of a page name and a class name, whose fragment pages can be instantiated by
 * reflection.
 */
package com.garlavo.framework.application.config;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A page of the config: a name mapped to the class that shows it, a Fragment or an Activity.
 */
public class Page {

    private final String mName;
    private final String mClassName;

    public Page(String name, String className) {
        mName = name;
        mClassName = className;
    }

    public String getClassName() {
        return mClassName;
    }

    /** A new instance of the page's fragment class, with the arguments when there are any. */
    public Fragment createFragment(Bundle arguments) {
        Fragment fragment;
        try {
            // The class needs a public no-argument constructor. A missing class, a failing
            // constructor or a class that isn't a Fragment, such as an Activity page, all end in
            // the IllegalStateException below.
            fragment = (Fragment) Class.forName(mClassName).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Page " + mName + ": cannot create " + mClassName, e);
        }
        if (arguments != null) {
            // With null arguments, setArguments is never called.
            fragment.setArguments(arguments);
        }
        return fragment;
    }
}
