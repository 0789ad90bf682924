/*
 * Walks a subtree depth-first and reports each view before its children. Added and removed share
 * the same recursive scan and differ only in which callback fires.
 */
package com.garlavo.media.control.assist;

import android.view.View;
import android.view.ViewGroup;

/**
 * Turns the child events of ViewGroup.OnHierarchyChangeListener into one event for each view of
 * the added or removed subtree, the child first.
 */
public abstract class HierarchyScanner
{
    public abstract void onDescendantViewAdded(View child);

    public abstract void onDescendantViewRemoved(View child);

    public void onChildViewAdded(View parent, View child)
    {
        scan(child, true);
    }

    public void onChildViewRemoved(View parent, View child)
    {
        scan(child, false);
    }

    private void scan(View view, boolean added)
    {
        if (added)
        {
            onDescendantViewAdded(view);
        }
        else
        {
            onDescendantViewRemoved(view);
        }
        if (view instanceof ViewGroup)
        {
            final ViewGroup group = (ViewGroup) view;
            // Children are read at the time of the call, so a removed subtree is reported as it
            // stands then; the parent argument of the listener events is not used.
            for (int i = 0; i < group.getChildCount(); i++)
            {
                scan(group.getChildAt(i), added);
            }
        }
    }
}
