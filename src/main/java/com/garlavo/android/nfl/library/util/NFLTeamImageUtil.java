/*
 * Shows a team's image on any view, as the image of an ImageView or as the background of any other
 * view. setTeamImage chooses between a bundled resource and an image fetched through ImageFetcher,
 * and the two private setDrawable overloads apply either result to the view.
 */
package com.garlavo.android.nfl.library.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageFetchingCallback;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

public class NFLTeamImageUtil {

    public static void setTeamImage(
            ImageTaskContext imageContext,
            final NFLTeamsManager.NFLTeam team, final View teamImage, int teamImgRes
    ) {
        // A positive id is shown from resources straight away, after the fetcher's cancel is
        // called for this view.
        if (teamImgRes > 0) {
            ImageFetcher.cancel(teamImage);
            setDrawable(teamImage, teamImgRes);
        }
        // A negative id, or a team flagged as updated, starts a fetch. With a positive id and an
        // updated team, the bundled image stays up until the fetched bitmap replaces it. An id of
        // zero on a team that is not updated does nothing.
        if (teamImgRes < 0 || team.updated) {
            // With no bundled image, the view is cleared so it shows nothing while the fetch runs.
            if (teamImgRes < 0) {
                setDrawable(teamImage, -1);
            }

            ImageTask task = ImageTask.obtain();
            task.context = imageContext;
            task.uri = team.getResPath(teamImgRes);
            task.view = teamImage;
            // Only completion is handled, so a failed or canceled fetch leaves whatever the view
            // already shows.
            task.callback = new ImageFetchingCallback() {
                @Override
                public void onFetchingStarted(ImageTask task) {
                }

                @Override
                public void onFetchingFailed(ImageTask task, int errorCode) {
                }

                @Override
                public void onFetchingCompleted(ImageTask task, Bitmap result) {
                    setDrawable(teamImage, result);
                }

                @Override
                public void onFetchingCanceled(ImageTask task) {
                }
            };

            ImageFetcher.getThemedFetcher().execute(task);
        }
    }


    /**
     * An id of zero or below clears the image or background instead of setting one.
     */
    private static void setDrawable(View v, int resId) {
        if (resId > 0) {
            if (v instanceof ImageView)
                ((ImageView) v).setImageResource(resId);
            else v.setBackgroundResource(resId);
        } else {
            if (v instanceof ImageView)
                ((ImageView) v).setImageDrawable(null);
            else v.setBackgroundDrawable(null);
        }
    }

    private static void setDrawable(View view, Bitmap bitmap) {
        if (view instanceof ImageView)
            ((ImageView) view).setImageBitmap(bitmap);
        else view.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
}
