/*
 * Expands a view to fill its window by walking up from the target through each ancestor,
 * stretching each view to MATCH_PARENT, zeroing its margins and hiding its siblings, while
 * recording every change in a FullscreenToken so that rollback can undo it. The public fullscreen
 * overloads all reach the four-argument version, which clears the token and starts the private
 * recursive walk. The walk stops below the given root, or at the first parent that is not a
 * ViewGroup, and then requests a layout. Views implementing FullscreenableLayout also get their
 * own fullscreen hook, and the data it returns is handed back to their rollback.
 */
package com.garlavo.android.nfl.library.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.LinkedList;

public class FullscreenHelper {

    private FullscreenHelper() {
        // empty.
    }

    public static FullscreenToken fullscreen(final View target) {
        // The cast selects the root overload over the token overload. A null root never equals a
        // real parent, so the walk climbs until a parent is not a ViewGroup.
        return fullscreen(target, (View) null);
    }

    /**
     * Reuses the caller's token with no root. Any records the token still holds are discarded by
     * the four-argument overload.
     */
    public static FullscreenToken fullscreen(final View target, final FullscreenToken token) {
        return fullscreen(target, null, token);
    }

    public static FullscreenToken fullscreen(final View target, final View root) {
        // Starts with a fresh token, so a caller who ignores the return value has no way to roll
        // back.
        return fullscreen(target, root, new FullscreenToken());
    }

    public static FullscreenToken fullscreen(final View target, final View root, final FullscreenToken token) {
        // Rejects a null token before any view is touched, so a failed call leaves the hierarchy
        // unchanged.
        if (token == null) {
            throw new NullPointerException("Token MUST be specific.");
        }

        // Clears earlier records so the token describes only this call. Changes from an earlier
        // call that were not rolled back can then no longer be restored.
        token.destroy();
        // processPadding is false only for the target itself, so the target keeps its padding.
        // Every ancestor on the path has its padding zeroed.
        fullscreen(target, root, token, false);

        return token;
    }

    /**
     * Restores in a fixed order: custom layout hooks first, then size, margins and padding, then
     * sibling visibility. A null token does nothing. The token is cleared at the end, so a second
     * rollback is a no-op.
     */
    public static void rollback(final FullscreenToken token) {
        if (token != null) {
            if (token.fullscreenableTokens != null) {
                for (FullscreenableToken fullscreenableToken : token.fullscreenableTokens) {
                    fullscreenableToken.fullscreenableLayout.rollback(fullscreenableToken.data);
                }
            }

            if (token.layoutTokens != null) {
                for (LayoutToken layoutToken : token.layoutTokens) {
                    // The LayoutToken constructor captures padding, so a view whose padding was
                    // never zeroed, such as the target, just gets its own values back.
                    layoutToken.view.setPadding(layoutToken.leftPadding,
                                                layoutToken.topPadding,
                                                layoutToken.rightPadding,
                                                layoutToken.bottomPadding);

                    final ViewGroup.LayoutParams layoutParams = layoutToken.view.getLayoutParams();
                    if (layoutParams != null) {
                        // A token created only for margins or padding holds the constructor's
                        // MATCH_PARENT, which is what the view already had.
                        layoutParams.width = layoutToken.width;
                        layoutParams.height = layoutToken.height;

                        // A token made without margin changes holds zero margins, and
                        // processMargin skips only views whose margins were already all zero, so
                        // writing them back changes nothing.
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                            marginLayoutParams.topMargin = layoutToken.topMargin;
                            marginLayoutParams.leftMargin = layoutToken.leftMargin;
                            marginLayoutParams.rightMargin = layoutToken.rightMargin;
                            marginLayoutParams.bottomMargin = layoutToken.bottomMargin;
                        }
                    }
                }
            }

            if (token.visibleTokens != null) {
                // Siblings that were GONE before fullscreen were never recorded, so they stay GONE
                // after rollback.
                for (View view : token.visibleTokens) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            if (token.invisibleTokens != null) {
                for (View view : token.invisibleTokens) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            token.destroy();
        }
    }

    /**
     * Handles one view per call and then recurses into its parent. Each call adds to the shared
     * token's lists, which are created lazily.
     */
    private static void fullscreen(final View target, final View root, final FullscreenToken token,
                                   final boolean processPadding) {
        if (target != null) {
            // The custom hook runs before this view's layout params are changed. Its opaque result
            // is kept for the matching rollback call.
            if (target instanceof FullscreenableLayout) {
                final FullscreenableToken fullscreenableToken = new FullscreenableToken((FullscreenableLayout) target);
                fullscreenableToken.data = fullscreenableToken.fullscreenableLayout.fullscreen();
                if (token.fullscreenableTokens == null) {
                    token.fullscreenableTokens = new LinkedList<FullscreenableToken>();
                }
                token.fullscreenableTokens.add(fullscreenableToken);
            }

            // A view without layout params skips size, margin and padding handling, but the walk
            // still goes on to its parent.
            final ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            if (layoutParams != null) {
                // One LayoutToken is threaded through the three steps and is created by whichever
                // step first finds something to change. A view that is already full-size, with
                // zero margins and zero padding, adds no record.
                LayoutToken layoutToken = null;

                layoutToken = processSize(target, layoutParams, layoutToken);
                layoutToken = processMargin(target, layoutParams, layoutToken);
                if (processPadding) {
                    layoutToken = processPadding(target, layoutToken);
                }

                if (layoutToken != null) {
                    if (token.layoutTokens == null) {
                        token.layoutTokens = new LinkedList<LayoutToken>();
                    }
                    token.layoutTokens.add(layoutToken);
                }
            }

            final ViewParent parent = target.getParent();
            // When the parent is the root, this view is still stretched, but its siblings inside
            // the root stay visible and the root itself is left unchanged.
            if (parent != root && parent instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup) parent;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View view = viewGroup.getChildAt(i);
                    if (view != target) {
                        // Siblings that are already GONE are skipped, because there is nothing to
                        // restore for them.
                        switch (view.getVisibility()) {
                            case View.VISIBLE:
                                view.setVisibility(View.GONE);
                                if (token.visibleTokens == null) {
                                    token.visibleTokens = new LinkedList<View>();
                                }
                                token.visibleTokens.add(view);
                                break;
                            case View.INVISIBLE:
                                view.setVisibility(View.GONE);
                                if (token.invisibleTokens == null) {
                                    token.invisibleTokens = new LinkedList<View>();
                                }
                                token.invisibleTokens.add(view);
                                break;
                            default:
                                // Do nothing.
                                break;
                        }
                    }
                }

                // Ancestors are processed with padding handling on, so every container on the path
                // loses its padding.
                fullscreen(viewGroup, root, token, true);
            } else {
                // Runs once, on the topmost view processed, so that all the layout-param edits
                // made along the path take effect.
                target.requestLayout();
            }
        }
    }

    /**
     * Forces both dimensions to MATCH_PARENT if either differs. For example, width MATCH_PARENT
     * and height 200 stores the pair MATCH_PARENT and 200 in the token, then sets both dimensions
     * to MATCH_PARENT.
     */
    private static LayoutToken processSize(final View target, final ViewGroup.LayoutParams layoutParams,
                                           LayoutToken layoutToken) {
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT
            || layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            if (layoutToken == null) {
                layoutToken = new LayoutToken(target);
            }

            layoutToken.width = layoutParams.width;
            layoutToken.height = layoutParams.height;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        return layoutToken;
    }

    /**
     * Only MarginLayoutParams carry margins. Other param types pass the token through unchanged.
     */
    private static LayoutToken processMargin(final View target, final ViewGroup.LayoutParams layoutParams,
                                             LayoutToken layoutToken) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;

            if (marginLayoutParams.topMargin != 0 || marginLayoutParams.leftMargin != 0
                || marginLayoutParams.rightMargin != 0 || marginLayoutParams.bottomMargin != 0) {
                if (layoutToken == null) {
                    layoutToken = new LayoutToken(target);
                }

                layoutToken.topMargin = marginLayoutParams.topMargin;
                layoutToken.leftMargin = marginLayoutParams.leftMargin;
                layoutToken.rightMargin = marginLayoutParams.rightMargin;
                layoutToken.bottomMargin = marginLayoutParams.bottomMargin;
                marginLayoutParams.topMargin = 0;
                marginLayoutParams.leftMargin = 0;
                marginLayoutParams.rightMargin = 0;
                marginLayoutParams.bottomMargin = 0;
            }
        }

        return layoutToken;
    }

    /**
     * Padding is read from the view rather than from its layout params. A view with all-zero
     * padding is left alone and may stay without a token.
     */
    private static LayoutToken processPadding(final View target, LayoutToken layoutToken) {
        final int topPadding = target.getPaddingTop();
        final int leftPadding = target.getPaddingLeft();
        final int rightPadding = target.getPaddingRight();
        final int bottomPadding = target.getPaddingBottom();

        if (topPadding != 0 || leftPadding != 0 || rightPadding != 0 || bottomPadding != 0) {
            if (layoutToken == null) {
                layoutToken = new LayoutToken(target);
            }

            layoutToken.topPadding = topPadding;
            layoutToken.leftPadding = leftPadding;
            layoutToken.rightPadding = rightPadding;
            layoutToken.bottomPadding = bottomPadding;

            target.setPadding(0, 0, 0, 0);
        }

        return layoutToken;
    }

    /**
     * Saved layout state for one view. Its defaults (current padding, MATCH_PARENT size, zero
     * margins) are values rollback can write back harmlessly for any step that did not change
     * anything.
     */
    private static class LayoutToken {

        public final View view;
        public int topPadding;
        public int leftPadding;
        public int rightPadding;
        public int bottomPadding;
        public int width;
        public int height;
        public int topMargin;
        public int leftMargin;
        public int rightMargin;
        public int bottomMargin;

        public LayoutToken(View view) {
            this.view = view;
            this.topPadding = view.getPaddingTop();
            this.leftPadding = view.getPaddingLeft();
            this.rightPadding = view.getPaddingRight();
            this.bottomPadding = view.getPaddingBottom();
            this.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    private static class FullscreenableToken {

        public final FullscreenableLayout fullscreenableLayout;
        public Object data;

        public FullscreenableToken(FullscreenableLayout fullscreenableLayout) {
            this.fullscreenableLayout = fullscreenableLayout;
        }
    }

    /**
     * fullscreen may return any state, or null, and rollback later receives exactly that object.
     */
    public interface FullscreenableLayout {

        Object fullscreen();

        void rollback(Object token);

    }

    /**
     * Each list stays null until something of its kind is recorded, and rollback treats null as
     * nothing to undo.
     */
    public static class FullscreenToken {

        private LinkedList<View> visibleTokens;
        private LinkedList<View> invisibleTokens;
        private LinkedList<LayoutToken> layoutTokens;
        private LinkedList<FullscreenableToken> fullscreenableTokens;

        /**
         * Drops the records without restoring any view. Use rollback to undo the changes.
         */
        public static void destroy(final FullscreenToken token) {
            if (token != null) {
                token.destroy();
            }
        }

        private void destroy() {
            layoutTokens = null;
            visibleTokens = null;
            invisibleTokens = null;
            fullscreenableTokens = null;
        }

    }
}
