/*
 * Shows a free-game prompt panel with subscribe and watch-more buttons, each turned into a
 * broadcast on click. show() marks the current account as watching a free game and plays a show
 * animation. Clicks count only once that animation has started. hide() clears the account flag and
 * hides the panel at once. onOrientationChanged swaps the side padding and the title text for
 * landscape or portrait.
 */
package com.garlavo.android.nfl.library.widget.game;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;

public class FreeGameView extends RelativeLayout implements View.OnClickListener {
	private Animation mShowAnimation;
	/**
	 * Gates onClick; set when the show animation starts and cleared in hide().
	 */
	private boolean mShowing;
	private TextView mTitle;

	public FreeGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initComponent();
	}

	@Override
	public void onClick(View view) {
		// Clicks that arrive before the show animation starts, or after hide(), are ignored.
		if (mShowing) {
			switch (view.getId()) {
			case R.id.subscribe:
				Intent subscribe = new Intent();
				subscribe.setAction(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
				getContext().sendBroadcast(subscribe);
				break;
			case R.id.watch_more:
				Intent watchMore = new Intent();
				watchMore.setAction(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_PAGE));
				getContext().sendBroadcast(watchMore);
				break;
			default:
				getContext().sendBroadcast(new Intent());
				break;
			}
		}
	}

	/**
	 * land is true for landscape; the choice selects both the left and right padding and the title
	 * string, and vertical padding is set to zero.
	 */
	public void onOrientationChanged(boolean land) {
		Resources resource = getResources();
		int val = resource.getDimensionPixelSize(land ? R.dimen.nl_freegame_view_padding_lr_land
				: R.dimen.nl_freegame_view_padding_lr_port);
		setPadding(val, 0, val, 0);
		if (land) {
			mTitle.setText(resource.getString(R.string.WATCH_FREE_GAMES));
		} else {
			mTitle.setText(resource.getString(R.string.WATCH_FREE_GAMES_Port));
		}
	}

	public void show() {
		BaseAccount account = CustomData.getCurrentInstance().getAccount();
		// The account flag is set before the animation runs, so it already reads true while the
		// panel is still appearing.
		account.setWatchingFreeGame(true);

		// The animation and its listener are built on the first show() and reused on later calls.
		if (mShowAnimation == null) {
			mShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.nl_comp_preview_panel_show_tablet);
			mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					// The view becomes clickable once the animation starts.
					mShowing = true;
					setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});
		}
		setVisibility(View.VISIBLE);
		this.startAnimation(mShowAnimation);
	}

	public void hide() {
		BaseAccount account = CustomData.getCurrentInstance().getAccount();
		account.setWatchingFreeGame(false);

		// Hiding has no animation and disables clicks straight away.
		setVisibility(View.GONE);
		mShowing = false;
	}

	private void initComponent() {
		mTitle = (TextView) findViewById(R.id.t);
		View subscribeButton = findViewById(R.id.subscribe);
		View watchMoreButton = findViewById(R.id.watch_more);
		subscribeButton.setOnClickListener(this);
		watchMoreButton.setOnClickListener(this);
	}
}
