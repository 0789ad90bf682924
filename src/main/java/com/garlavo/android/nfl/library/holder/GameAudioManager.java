/*
 * Runs a game audio panel. The constructor inflates the panel into the container, wires the
 * buttons, volume bar and source popup, and registers for screen-off and global audio player
 * events. show fills in team info and audio sources from a game and selects the first source.
 * Playback starts only when the user taps play or picks a source: a background task fetches a
 * stream URL and opens it on the shared AudioService player. Pause, hide, screen-off and onDestroy
 * release the global player, and onDestroy also unregisters both receivers the constructor
 * registered.
 */
package com.garlavo.android.nfl.library.holder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.AudioType;
import com.garlavo.android.nfl.library.bean.WeeklyGamesExtras;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamType;
import com.garlavo.android.nfl.library.util.DeviceTypeHelper;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.Log;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.AudioService;
import com.garlavo.media.control.MediaRequest;

import java.util.List;

public class GameAudioManager {
    /**
     * Playback states that updateAudioState maps to the play button's image level and the loading
     * spinner's visibility.
     */
    private static final int STATE_PLAY = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_STOP = 3;

    private final Context mContext;

    private AudioTeam mTeamInfo;
    private View mLoading;
    private View mAudioBlockout;
    private TextView mAudioBroadcast;
    private TextView mAudioGame;
    private ImageView mStart;
    private Button mSourceBtn;
    private AudioSourceWindow mAudioSource;
    private VolumeControl mVolumeControl;

    private Game mGame;
    private AudioType mAudioType;
    private View mContainer;

    private final TaskContext mTaskContext;
    /**
     * Written by resetLayout, setFullScreen and onBackPressed; the back handler always sets it to
     * false.
     */
    private boolean mIsFullScreen;
    private OnScreenChanged mListener;
    /**
     * Only one fetch is kept: startAudio and hide destroy the current task before dropping or
     * replacing it.
     */
    private GameAudioTask mAudioTask;

    public GameAudioManager(ViewGroup container, TaskContext taskContext) {
        mContext = container.getContext();
        mTaskContext = taskContext;
        mContainer = container;
        mAudioSource = new AudioSourceWindow();
        // These receivers are released only in onDestroy, so each instance needs a matching
        // onDestroy call.
        mContext.registerReceiver(mScreenBroadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        AudioService.registerAudioReceiver(mAudioReceiver);

        final View audio = LayoutInflater.from(mContext).inflate(R.layout.nl_game_audio, container, false);
        container.addView(audio);
        initComponent(audio);
        // Releases the shared player and puts the play button in its stopped image.
        stopAudio();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final boolean handle;

        // Only the two volume keys return true, telling the caller the event was consumed; every
        // other key returns false.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mVolumeControl.handleKeyEvent();
            handle = true;
        } else
            handle = false;
        return handle;
    }

    public boolean onBackPressed() {
        // Always returns true, consuming back even with no listener. With a listener it leaves
        // full screen and reports false.
        if(mListener != null) {
            mIsFullScreen = false;
            mListener.onScreenChanged(mIsFullScreen);
        }
        return true;
    }

    public void onResume() {

    }

    public void onPause() {
        stopAudio();
    }

    public void onDestroy() {
        stopAudio();
        mContext.unregisterReceiver(mScreenBroadcastReceiver);
        AudioService.unregisterAudioReceiver(mAudioReceiver);
    }

    public void resetLayout(boolean landscape, boolean fullScreen) {
        mIsFullScreen = fullScreen;
        // mIsFullScreen is stored before this check, so it is updated even when the views are
        // missing.
        if(mContext == null || mContainer == null) return;
        mAudioSource.dismiss();

        // Wide padding and large text are used only in full-screen landscape; every other
        // combination uses the normal dimensions.
        final int rightLeft = landscape && fullScreen ?
                R.dimen.nl_audio_container_padding_lr_full_land_tablet : R.dimen.nl_audio_container_padding_lr_tablet;
        final int padding = mContext.getResources().getDimensionPixelSize(rightLeft);
        // The padding is applied only when the new value differs from both the current left and
        // right padding. If either side already matches, nothing changes.
        if(padding != mContainer.getPaddingLeft() && padding != mContainer.getPaddingRight()) {
            mContainer.setPadding(padding,
                    mContainer.getPaddingTop(),
                    padding,
                    mContainer.getPaddingBottom());
        }

        final int broadcaseTxtSize = mContext.getResources().getDimensionPixelSize(landscape && fullScreen ?
                R.dimen.nl_audio_txtSize_largen : R.dimen.nl_audio_txtsize_normal);
        mAudioBroadcast.setTextSize(TypedValue.COMPLEX_UNIT_PX, broadcaseTxtSize);
        mAudioGame.setTextSize(TypedValue.COMPLEX_UNIT_PX, broadcaseTxtSize);

        final int deviceTypeTablet = 1;
        // The top margin changes only when DeviceTypeHelper returns 1: a dimension in portrait, 0
        // in landscape. The cast requires the container to sit in a RelativeLayout.
        if(DeviceTypeHelper.getDeviceType(mContext) == deviceTypeTablet) {
            final int topMargin = !landscape ? mContext.getResources().getDimensionPixelSize(R.dimen.nl_audio_vertical_chage) : 0;
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
            lp.topMargin = topMargin;
            mContainer.setLayoutParams(lp);
        }
    }

    public boolean isShown() {
        return mContainer.isShown();
    }

    public void hide() {
        mContainer.setVisibility(View.GONE);
        // A fetch still running would start the audio of the hidden panel.
        if(mAudioTask != null) {
            mAudioTask.destroy();
            mAudioTask = null;
        }
        stopAudio();
    }

    private void show() {
        mContainer.setVisibility(View.VISIBLE);
    }

    public void show(Game game, boolean audioStatus) {
        // A null game hides the panel. Otherwise audioStatus enables or disables the play and
        // source buttons.
        if(game == null)
            hide();
        else {
            show();
            final List<AudioType> sources = formatAudioTypes(game);
            mGame = game;
            // The first audio type becomes the selection; a missing or empty list gives null.
            mAudioType = sources != null && !sources.isEmpty() ? sources.get(0) : null;
            setEnabled(audioStatus);
            // reset reads fields of the team entries looked up for both team ids, with no null
            // checks.
            mTeamInfo.reset(game);
            mAudioSource.notifyDataChanged(sources);
            // retry is false here, so this only labels the source button and fetches nothing;
            // playback waits for the user.
            startAudio(mGame, mAudioType, false);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        mIsFullScreen = fullScreen;
    }

    public void setOnScreenChangedListener(OnScreenChanged listener) {
        mListener = listener;
    }

    private void initComponent(View audio) {
        mTeamInfo = new AudioTeam(audio);
        mVolumeControl = new VolumeControl(mContext, audio);
        mLoading = audio.findViewById(R.id.loading);
        // Looked up from the outer container rather than the inflated panel, so the view can be
        // anywhere under the container. The faq and more buttons may be absent, since
        // bindViewWithClickListener skips null views.
        mAudioBlockout = mContainer.findViewById(R.id.audio_blockout);
        mAudioBroadcast = (TextView) audio.findViewById(R.id.audio_broadcast);
        mAudioGame = (TextView) audio.findViewById(R.id.audio_game);
        mStart = (ImageView) audio.findViewById(R.id.play);
        bindViewWithClickListener(mStart, mOnClickListener);
        mSourceBtn = (Button) audio.findViewById(R.id.audio_source);
        bindViewWithClickListener(mSourceBtn, mOnClickListener);
        bindViewWithClickListener(audio.findViewById(R.id.audio_faq), mOnClickListener);
        bindViewWithClickListener(audio.findViewById(R.id.audio_more), mOnClickListener);
    }

    private void setEnabled(boolean enable) {
        mStart.setEnabled(enable);
        mSourceBtn.setEnabled(enable);
        mAudioBlockout.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    private void formatAudioText(TextView tv, Game game, AudioType audioType) {
        // Leaves the text unchanged when either argument is null. The label is the audio type's
        // name resource, built from the abbreviations of the teams looked up by the game's team
        // ids.
        if(audioType == null || game == null) return;
        final NFLTeamsManager manager = NFLTeamsManager.getInstance();
        final String homeTeam = manager.getNFLTeamByAbbr(game.getHomeTeam().getId()).abbr;
        final String awayTeam = manager.getNFLTeamByAbbr(game.getAwayTeam().getId()).abbr;
        tv.setText(audioType.getNameResource(mContext.getResources(), homeTeam, awayTeam));
    }

    private void startAudio(Game game, AudioType audioType, boolean retry) {
        formatAudioText(mSourceBtn, game, audioType);
        // retry false only updates the button label. retry true destroys any running fetch and
        // starts a new one; a null game gives a null id, for which onPreExecute returns false.
        if(retry) {
            if(mAudioTask != null)
                mAudioTask.destroy();
            final String gameId = game != null ? game.getId() : null;
            mAudioTask = new GameAudioTask(mTaskContext, audioType, gameId);
            mAudioTask.execute();
        }
    }

    private void stopAudio() {
        // The player is the global one from AudioService, so releasing it affects whatever that
        // player holds, not only this panel's audio.
        AudioService.getGlobalPlayer().releaseMedia();
        updateAudioState(STATE_STOP);
    }

    /**
     * Open a browser activity with the provided url.
     *
     * @param url Site URL address.
     */
    private void linkUrl(final Uri url)
    {
        final Intent intent = new Intent(
                Intent.ACTION_VIEW, url);
        mContext.startActivity(intent);
    }

    private void updateAudioState(int state) {
        // Image level 1 is used for play and loading, and 0 for pause and stop. The spinner is
        // visible only while loading; an unknown state keeps level 0 with the spinner visible.
        int start_level = 0;
        int loading_vis = View.VISIBLE;
        switch (state) {
            case STATE_PLAY:
                start_level = 1;
                loading_vis = View.INVISIBLE;
                break;
            case STATE_PAUSE:
                start_level = 0;
                loading_vis = View.INVISIBLE;
                break;
            case STATE_LOADING:
                start_level = 1;
                loading_vis = View.VISIBLE;
                break;
            case STATE_STOP:
                start_level = 0;
                loading_vis = View.INVISIBLE;
                break;
        }
        mStart.setImageLevel(start_level);
        mLoading.setVisibility(loading_vis);
    }

    private static List<AudioType> formatAudioTypes(Game game) {
        if(game != null) {
            final WeeklyGamesExtras.GameExtras extras = game.getGameExtras();
            // Returns null when the game or its extras are missing; show treats null like an empty
            // list.
            if(extras != null)
                return extras.getAudioTypes();
        }
        return null;
    }

    private static void bindViewWithClickListener(View view, View.OnClickListener listener) {
        if(view != null)
            view.setOnClickListener(listener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The play button decides on the global player's isPlaying: if it is playing, audio
            // stops; otherwise a new stream is fetched for the current game and selected type. The
            // faq and more buttons open the URLs from the faqURL and privacyURL config values.
            switch (v.getId()) {
                case R.id.play:
                    if(AudioService.getGlobalPlayer().isPlaying())
                        stopAudio();
                    else
                        startAudio(mGame, mAudioType, true);
                    break;
                case R.id.audio_source:
                    mAudioSource.showAsDropDown(v);
                    break;
                case R.id.audio_faq:
                    linkUrl(Uri.parse(ConfigManager.getValue("faqURL")));
                    break;
                case R.id.audio_more:
                    linkUrl(Uri.parse(ConfigManager.getValue("privacyURL")));
                    break;
            }
        }
    };

    /**
     * Drop-down list of the game's audio types. Picking one stops the current audio, makes the
     * picked type the selection, fetches its stream and closes the popup.
     */
    private class AudioSourceWindow {
        private SourceAdapter mAdapter;
        private PopupWindow mWindow;

        public AudioSourceWindow() {
            final ListView content = new ListView(mContext);
            content.setCacheColorHint(0);
            content.setDividerHeight(2);
            content.setOnItemClickListener(mOnItemClickListener);
            mWindow = new PopupWindow(mContext);
            mWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.nl_audio_game_pop_bg));
            mWindow.setWidth(mContext.getResources().getDimensionPixelSize(R.dimen.nl_audio_source_pop_win_width));
            mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mWindow.setFocusable(true);
            mWindow.setContentView(content);
        }

        public void notifyDataChanged(List<AudioType> sources) {
            // The adapter is created on the first call and only updated afterwards, so the list
            // view keeps one adapter across games.
            if(mAdapter == null) {
                mAdapter = new SourceAdapter(sources);
                final View content = mWindow.getContentView();
                if(content != null && content instanceof ListView)
                    ((ListView)content).setAdapter(mAdapter);
            } else {
                mAdapter.setAudioType(sources);
                mAdapter.notifyDataSetChanged();
            }
        }

        public void dismiss() {
            mWindow.dismiss();
        }
        public void showAsDropDown(View anchor) {
            // Shown only when there is at least one source. xoff centres the popup under the
            // anchor: an anchor 300 px wide with a 200 px popup gives (300 - 200) / 2 = 50, and a
            // popup wider than the anchor gives a negative offset.
            if(mAdapter != null && mAdapter.getCount() > 0) {
                final int viewWidth = anchor.getWidth();
                final int popWidth = mWindow.getWidth();
                final int xoff = (viewWidth - popWidth) / 2;
                mWindow.showAsDropDown(anchor, xoff, 0);
            }
        }

        private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stopAudio();
                final SourceAdapter adapter = (SourceAdapter) parent.getAdapter();
                // getItem returns null for an out-of-range position, and the fetch for a null type
                // stops at onPreExecute.
                mAudioType = adapter.getItem(position);
                startAudio(mGame, mAudioType, true);
                dismiss();
            }
        };

        private class SourceAdapter extends BaseAdapter {
            private final LayoutInflater mInflater = LayoutInflater.from(mContext);
            private List<AudioType> mAudioList;
            /**
             * Caches the list size. Only the constructor and setAudioType refresh it, so later
             * changes to the same list object aren't counted.
             */
            private int count;

            public SourceAdapter(List<AudioType> audioTypes) {
                mAudioList = audioTypes;
                count = mAudioList != null ? mAudioList.size() : 0;
            }

            public void setAudioType(List<AudioType> audioTypes) {
                mAudioList = audioTypes;
                count = mAudioList != null ? mAudioList.size() : 0;
            }

            @Override
            public int getCount() {
                return count;
            }

            @Override
            public AudioType getItem(int position) {
                return position < 0 || position >= getCount() ? null : mAudioList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView tv;
                // Reuses convertView when one is given. Each row is labelled the same way as the
                // source button, with the current game's teams.
                if (convertView == null) {
                    tv = (TextView)mInflater.inflate(R.layout.nl_player_audio_source_item, parent, false);
                } else
                    tv = (TextView)convertView;
                formatAudioText(tv, mGame, getItem(position));
                return tv;
            }
        }
    }

    private class AudioTeam {
        private final ImageView awayTeamImg;
        private final ImageView homeTeamImg;
        private final TextView awayTeam;
        private final TextView homeTeam;

        public AudioTeam(View audioView) {
            awayTeam = (TextView) audioView.findViewById(R.id.away_name);
            homeTeam = (TextView) audioView.findViewById(R.id.home_name);
            awayTeamImg = (ImageView) audioView.findViewById(R.id.away_logo);
            homeTeamImg = (ImageView) audioView.findViewById(R.id.home_logo);
        }

        public void reset(Game game) {
            final NFLTeamsManager.NFLTeam awayNFLTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(game.getAwayTeam().getId());
            final NFLTeamsManager.NFLTeam homeNFLTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(game.getHomeTeam().getId());
            // Away gets the left helmet image and home the right one; the text views show each
            // team's city.
            awayTeamImg.setImageResource(awayNFLTeam.res_Helmet_L);
            homeTeamImg.setImageResource(homeNFLTeam.res_Helmet_R);
            awayTeam.setText(awayNFLTeam.city);
            homeTeam.setText(homeNFLTeam.city);
        }
    }

    private class VolumeControl {
        private final SeekBar mVolumeBar;
        private final AudioManager mAudioManager;
        private final int mMaxVolume;

        public VolumeControl(Context context, View audioView) {
            mVolumeBar = (SeekBar) audioView.findViewById(R.id.volume_sk);
            if(mVolumeBar != null)
                mVolumeBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
            // The bar controls STREAM_MUSIC, and updateVolume syncs it once at construction.
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            updateVolume();
        }

        public void handleKeyEvent() {

        }

        public void updateVolume() {
            if(mVolumeBar != null) {
                final int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Scales system volume to the bar's range: with bar max 100, max volume 15 and
                // current volume 6, progress = 100 * 6 / 15 = 40. Integer division truncates.
                final int progress = mVolumeBar.getMax() * currentVolume / mMaxVolume;
                mVolumeBar.setProgress(progress);
            }
        }

        private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    // Reverse mapping, only for user drags: progress 50 of 100 with max 15 gives
                    // 15 * 50 / 100 = 7 after truncation. FLAG_SHOW_UI shows the system volume
                    // panel.
                    final int volume = mMaxVolume * progress / seekBar.getMax();
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
    }

    private BroadcastReceiver mScreenBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The constructor registers this receiver for screen-off only; that event stops the
            // audio.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                stopAudio();
            }
        }
    };

    /**
     * Only logs player events. Preparation, errors and completion don't change the button, so it
     * stays in whatever state the fetch task left.
     */
    private AudioService.AudioReceiver mAudioReceiver = new AudioService.AudioReceiver() {
        @Override
        protected void onPrepared() {
            Log.url("Audio onPrepared");
        }

        @Override
        protected void onBuffer(boolean active) {
        }

        @Override
        protected void onError(CharSequence errorReason) {
            Log.url("Audio onError");
        }

        @Override
        protected void onCompleted() {
            Log.url("Audio onCompleted");
        }
    };

    /**
     * Fetches a live audio stream URL in the background for one game and one audio type.
     */
    private class GameAudioTask extends Task<String> {
        private final AudioType mAudioType;
        private final String mGameId;
        private final StreamContext mStreamContext;

        public GameAudioTask(TaskContext taskContext, AudioType audioType, String gameId) {
            super(taskContext);
            mGameId = gameId;
            mAudioType = audioType;
            mStreamContext = StreamContext.newInstance(mContext, true);
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            // The loading state is set before the check that both the audio type and the game id
            // are present.
            updateAudioState(STATE_LOADING);
            return mAudioType != null && mGameId != null;
        }

        @Override
        protected String doInBackground() throws NotFoundException, ConnectionException, ParserException {
            return NFLAccountManager.getGameStreamUrl(mStreamContext, mGameId, StreamType.LIVE_AUDIO, mAudioType);
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
            updateAudioState(STATE_STOP);
        }

        @Override
        protected void onPostExecute(String url, boolean refresh) {
            // On success the button shows the play level and the URL goes to the global player;
            // onError instead sets the stop state.
            updateAudioState(STATE_PLAY);
            AudioService.getGlobalPlayer().openMedia(new MediaRequest(url));
        }

    }

    /**
     * onBackPressed notifies this with false when leaving full screen.
     */
    public interface OnScreenChanged {
        public void onScreenChanged(boolean fullScreen);
    }

}
