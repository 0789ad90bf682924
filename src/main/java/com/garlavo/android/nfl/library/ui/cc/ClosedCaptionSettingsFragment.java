/*
 * Lets the user edit closed-caption appearance (font, text size, edge style, text color,
 * background color and opacity) and shows each change at once on a preview TextView. The shared
 * Configuraion is fetched in onAttach, initComponent builds the widgets from its current CC, and
 * refreshView then sizes and spaces them for the current orientation, again on each configuration
 * change. Each grid adapter keeps its own selected value and, when a cell is clicked, writes that
 * value to the Configuraion and restyles the preview. The font spinner writes on selection, while
 * the opacity bar writes only when a drag ends. Outside callers use save() and reset(), and both
 * return the resulting CC.
 */
package com.garlavo.android.nfl.library.ui.cc;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionFontManager.CCFont;
import com.garlavo.android.nfl.library.ui.cc.Configuraion.CC;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.media.control.compat.CommonCompat;

import java.util.ArrayList;

public class ClosedCaptionSettingsFragment extends Fragment {

    /**
     * Settings object shared by every adapter and listener in this fragment. They all read from it
     * and write to it, so it must be set before any view callback runs.
     */
    private Configuraion              mConfig;

    private TextView                  mPreviewText;

    private SeekBar                   mOpacity;

    private SizeAdapter               mSizeAdapter;

    private ColorAdapter              mColorAdapter;

    private BackgroundAdapter         mBackgroundAdapter;

    private EdgeAdapter               mEdgeAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreateView and onViewCreated, so initComponent can read mConfig.getCC() as
        // soon as the view exists.
        mConfig = Configuraion.getInstance(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the orientation-dependent sizes on the existing views instead of inflating
        // them again. refreshView calls getView(), so this depends on the view having been
        // created.
        refreshView(newConfig);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cc_fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
        // refreshView runs after initComponent, so the widgets are already bound before their
        // layout params are adjusted for the current orientation.
        refreshView(getActivity().getResources().getConfiguration());
    }

    /**
     * Restores the configuration's defaults, then pushes the restored values back into the
     * widgets. The null check means the widgets are only touched once initComponent has created
     * the adapters, so calling this before the view exists just resets the Configuraion.
     */
    public CC reset() {
        mConfig.reset();
        CC cc = mConfig.getCC();
        if (mColorAdapter != null && mSizeAdapter != null && mBackgroundAdapter != null) {
            // The bar runs in reverse: full opacity sits at progress 0. With max 100 and
            // maxOpacity 255, opacity 255 gives 100*(1-1)=0, and opacity 51 gives 100*(1-0.2)=80.
            // A progress set from code reaches the listener with fromUser false, so it does not
            // restyle the preview.
            mOpacity.setProgress((int) (mOpacity.getMax() * (1 - cc.opacity * 1f / cc.maxOpacity)));
            // Each adapter overload stores the value as its selection, writes it into mConfig
            // again, restyles the preview and redraws its grid.
            mColorAdapter.notifyDataSetChanged(cc.color);
            mBackgroundAdapter.notifyDataSetChanged(cc.background);
            mSizeAdapter.notifyDataSetChanged((int) cc.size);
            mEdgeAdapter.notifyDataSetChanged(cc.edgeStyle);
        }
        return cc;
    }

    /**
     * Persists whatever the listeners and adapters have written into mConfig so far, then returns
     * the current CC.
     */
    public CC save() {
        mConfig.save();
        return mConfig.getCC();
    }

    /**
     * Chooses the landscape or portrait dimension resources from the given configuration. It
     * applies them as label widths, top padding on three labels, grid spacing and right margins,
     * spinner and seek-bar margins, and container gravity. Because every lookup goes through
     * getView(), the view must already exist.
     */
    protected void refreshView(Configuration config) {
        getView().requestLayout();

        boolean isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        int textWidth = getResources().getDimensionPixelSize(isLandscape ? R.dimen.cc_display_text_width
                : R.dimen.cc_display_text_width_vertical);
        View view = getView();
        int marginTop = getResources().getDimensionPixelSize(
                isLandscape ? R.dimen.cc_display_padding_top : R.dimen.cc_display_padding_top_vertical);

        View textFont = view.findViewById(R.id.cc_text_font);
        resetViewWidth(textFont, textWidth);

        View textSize = view.findViewById(R.id.cc_text_size);
        resetViewWidth(textSize, textWidth);

        View textEdge = view.findViewById(R.id.cc_text_edge);
        resetViewWidth(textEdge, textWidth);
        // Only the edge, color and background labels get the top padding. The font, size and
        // opacity labels keep theirs.
        textEdge.setPadding(0, marginTop, 0, 0);

        View textColor = view.findViewById(R.id.cc_text_color);
        resetViewWidth(textColor, textWidth);
        textColor.setPadding(0, marginTop, 0, 0);

        View textBackground = view.findViewById(R.id.cc_text_background);
        resetViewWidth(textBackground, textWidth);
        textBackground.setPadding(0, marginTop, 0, 0);

        View opacity = view.findViewById(R.id.cc_text_opactity);
        resetViewWidth(opacity, textWidth);

        int horizontalSpacing = getResources().getDimensionPixelSize(
                isLandscape ? R.dimen.cc_grid_horizontalSpacing : R.dimen.cc_grid_horizontalSpacing_vertical);
        int marginRight = getResources().getDimensionPixelSize(
                isLandscape ? R.dimen.cc_grid_container_padding_rigth : R.dimen.cc_grid_container_padding_rigth_vertical);
        GridView sizeGrid = (GridView) view.findViewById(R.id.cc_text_size_grid);
        sizeGrid.setHorizontalSpacing(horizontalSpacing);
        // The cast to LinearLayout.LayoutParams works only while the grid's parent in the layout
        // is a LinearLayout. The params are changed in place and then set again so the view
        // requests a new layout.
        LinearLayout.LayoutParams lp = (LayoutParams) sizeGrid.getLayoutParams();
        lp.rightMargin = marginRight;
        sizeGrid.setLayoutParams(lp);

        GridView edgeGrid = (GridView) view.findViewById(R.id.cc_text_edge_grid);
        edgeGrid.setHorizontalSpacing(horizontalSpacing);
        lp = (LayoutParams) edgeGrid.getLayoutParams();
        lp.rightMargin = marginRight;
        edgeGrid.setLayoutParams(lp);

        GridView colorGrid = (GridView) view.findViewById(R.id.cc_text_color_grid);
        colorGrid.setHorizontalSpacing(horizontalSpacing);
        lp = (LayoutParams) colorGrid.getLayoutParams();
        lp.rightMargin = marginRight;
        colorGrid.setLayoutParams(lp);

        GridView backgroundGrid = (GridView) view.findViewById(R.id.cc_text_background_grid);
        backgroundGrid.setHorizontalSpacing(horizontalSpacing);
        lp = (LayoutParams) backgroundGrid.getLayoutParams();
        lp.rightMargin = marginRight;
        backgroundGrid.setLayoutParams(lp);

        // marginRight is reused here with the separate spinner/seek-bar dimension, which replaces
        // the grid margin used above.
        marginRight = getResources().getDimensionPixelSize(
                isLandscape ? R.dimen.cc_sp_container_padding_rigth : R.dimen.cc_sp_container_padding_rigth_vertical);
        Spinner fontSp = (Spinner) view.findViewById(R.id.cc_sp_font);
        lp = (LayoutParams) fontSp.getLayoutParams();
        lp.rightMargin = marginRight;
        fontSp.setLayoutParams(lp);

        SeekBar opacityBar = (SeekBar) view.findViewById(R.id.cc_opacity_bar);
        lp = (LayoutParams) opacityBar.getLayoutParams();
        lp.rightMargin = marginRight;
        opacityBar.setLayoutParams(lp);

        LinearLayout edgeContainer = (LinearLayout) view.findViewById(R.id.cc_text_edge_container);
        // Landscape centers the edge, color and background rows vertically, and portrait aligns
        // them to the top.
        edgeContainer.setGravity(isLandscape ? Gravity.CENTER_VERTICAL : Gravity.TOP);

        LinearLayout colorContainer = (LinearLayout) view.findViewById(R.id.cc_text_color_container);
        colorContainer.setGravity(isLandscape ? Gravity.CENTER_VERTICAL : Gravity.TOP);

        LinearLayout bgContainer = (LinearLayout) view.findViewById(R.id.cc_text_background_container);
        bgContainer.setGravity(isLandscape ? Gravity.CENTER_VERTICAL : Gravity.TOP);

        view.requestLayout();
    }

    /**
     * Binds each control to the values stored in the CC, then styles the preview to match. The
     * order matters: for each control the listener is attached before the initial value is set.
     */
    private void initComponent(View view) {
        CC cc = mConfig.getCC();
        ClosedCaptionFontManager mFongManager = ClosedCaptionFontManager.getInatance();
        mOpacity = (SeekBar) view.findViewById(R.id.cc_opacity_bar);
        mOpacity.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        // The opacity listener is already attached, but this progress comes from code (fromUser
        // false), so it changes neither the preview nor the configuration.
        mOpacity.setProgress((int) (mOpacity.getMax() * (1 - cc.opacity * 1f / cc.maxOpacity)));

        Spinner fongSp = (Spinner) view.findViewById(R.id.cc_sp_font);
        fongSp.setAdapter(new TypefaceAdapter());
        fongSp.setOnItemSelectedListener(mOnItemSelectedListener);
        // The spinner starts on the index the font manager reports for the stored typeface name.
        // If the spinner reports this selection to mOnItemSelectedListener, the same name is
        // written back to mConfig.
        fongSp.setSelection(mFongManager.getTypefaceIndex(cc.typeface));

        int size = (int) cc.size;
        GridView grid = (GridView) view.findViewById(R.id.cc_text_size_grid);
        grid.setOnItemClickListener(mOnClosedCaptionChangedListener);
        // The adapter is stored in a field as well as set on the grid, because reset(), the
        // opacity listener and the click listener reach the selection through these fields.
        grid.setAdapter(mSizeAdapter = new SizeAdapter(getResources().getIntArray(R.array.cc_txt_size), (int) (size)));
        grid.setVisibility(View.VISIBLE);

        int edge = cc.edgeStyle;
        grid = (GridView) view.findViewById(R.id.cc_text_edge_grid);
        grid.setOnItemClickListener(mOnClosedCaptionChangedListener);
        // The edge-style grid uses the same click listener as the other grids. The listener tells
        // the grids apart by adapter type, not by view id.
        grid.setAdapter(mEdgeAdapter = new EdgeAdapter(getResources().getIntArray(R.array.cc_txt_edge_style),
                (int) (edge)));
        grid.setVisibility(View.VISIBLE);

        int color = cc.color;
        grid = (GridView) view.findViewById(R.id.cc_text_color_grid);
        grid.setOnItemClickListener(mOnClosedCaptionChangedListener);
        grid.setAdapter(mColorAdapter = new ColorAdapter(getResources().getIntArray(R.array.cc_txt_color),
                (int) (color)));
        grid.setVisibility(View.VISIBLE);

        int bg = cc.background;
        grid = (GridView) view.findViewById(R.id.cc_text_background_grid);
        grid.setOnItemClickListener(mOnClosedCaptionChangedListener);
        grid.setAdapter(mBackgroundAdapter = new BackgroundAdapter(getResources().getIntArray(
                R.array.cc_txt_background), (int) (bg)));
        grid.setVisibility(View.VISIBLE);

        // The preview is styled directly from the stored CC rather than through the adapters, so
        // it matches the saved state before any interaction. Color and background come from
        // cc.getColor() and cc.getBackground(), not from the raw fields.
        mPreviewText = (TextView) view.findViewById(R.id.cc_preview_text);
        CommonCompat.setLayerType(mPreviewText, CommonCompat.LAYER_TYPE_SOFTWARE, null);
        ClosedCaptionUtil.updateTxtTypeface(mPreviewText, mFongManager.getTypefaceByName(cc.typeface));
        ClosedCaptionUtil.updateTxtSize(mPreviewText, (int) cc.size);
        ClosedCaptionUtil.updateTxtEdgeStyle(mPreviewText, cc.edgeStyle);
        ClosedCaptionUtil.updateTxtColor(mPreviewText, cc.getColor());
        ClosedCaptionUtil.updateTxtBackground(mPreviewText, cc.getBackground());
    }

    /**
     * Changes only the width on the view's existing layout params and sets them again so the
     * change takes effect. The view must already have layout params.
     */
    private void resetViewWidth(View c, int width) {
        ViewGroup.LayoutParams lp = c.getLayoutParams();
        lp.width = width;
        c.setLayoutParams(lp);
    }

    /**
     * One click listener serves all four grids. It checks the adapter's type and passes the
     * clicked value, not the position, to that adapter's notifyDataSetChanged(int). That overload
     * updates the selection, the configuration and the preview together. An adapter of any other
     * type is ignored.
     */
    private OnItemClickListener mOnClosedCaptionChangedListener = new OnItemClickListener() {

                                                                    @Override
                                                                    public void onItemClick(AdapterView<?> parent,
                                                                            View view, int position, long id) {
                                                                        Adapter adapter = parent.getAdapter();
                                                                        if (adapter != null) {
                                                                            if (adapter instanceof SizeAdapter) {
                                                                                SizeAdapter sizeAdapter = (SizeAdapter) adapter;
                                                                                sizeAdapter.notifyDataSetChanged(sizeAdapter
                                                                                        .getItem(position));
                                                                            } else if (adapter instanceof ColorAdapter) {
                                                                                ColorAdapter colorAdapter = (ColorAdapter) adapter;
                                                                                colorAdapter.notifyDataSetChanged(colorAdapter
                                                                                        .getItem(position));

                                                                            } else if (adapter instanceof BackgroundAdapter) {
                                                                                BackgroundAdapter backgroundAdapter = (BackgroundAdapter) adapter;
                                                                                backgroundAdapter
                                                                                        .notifyDataSetChanged(backgroundAdapter
                                                                                                .getItem(position));
                                                                            } else if (adapter instanceof EdgeAdapter) {
                                                                                EdgeAdapter edgeAdapter = (EdgeAdapter) adapter;
                                                                                edgeAdapter.notifyDataSetChanged(edgeAdapter
                                                                                        .getItem(position));
                                                                            }
                                                                        }
                                                                    }
                                                                };

    /**
     * Handles the inverted opacity bar. Drags only recolor the preview, and the configuration is
     * written once, when the touch ends.
     */
    private OnSeekBarChangeListener  mOnSeekBarChangeListener = new OnSeekBarChangeListener() {

                                                                  // Caches maxOpacity from the configuration. -1 is
                                                                  // the sentinel for "not read yet", so the lookup
                                                                  // happens once, on the first drag made by the user.
                                                                  private int MAX_OPACITY = -1;

                                                                  @Override
                                                                  public void onStopTrackingTouch(SeekBar seekBar) {
                                                                      CC cc = mConfig.getCC();
                                                                      // Converts the bar position into an opacity value.
                                                                      // With max 100, progress 25 and maxOpacity 255,
                                                                      // getPercent is 0.75 and the stored opacity is
                                                                      // (int)191.25 = 191.
                                                                      mConfig.setOpacity((int) (cc.maxOpacity * getPercent(seekBar)));
                                                                  }

                                                                  @Override
                                                                  public void onStartTrackingTouch(SeekBar seekBar) {
                                                                  }

                                                                  @Override
                                                                  public void onProgressChanged(SeekBar seekBar,
                                                                          int progress, boolean fromUser) {
                                                                      // fromUser skips progress set from code in
                                                                      // initComponent and reset. The mColorAdapter check
                                                                      // skips events that arrive before the adapters are
                                                                      // built.
                                                                      if (fromUser && mColorAdapter != null) {
                                                                          if (MAX_OPACITY == -1) {
                                                                              Configuraion configuraion = Configuraion
                                                                                      .getInstance(getActivity());
                                                                              MAX_OPACITY = configuraion.getCC().maxOpacity;
                                                                          }

                                                                          float percent = getPercent(seekBar);
                                                                          // 文字透明度更改
                                                                          int color = mColorAdapter.getColor();
                                                                          // Keeps the red, green and blue of the selected
                                                                          // palette color and replaces only its alpha. With
                                                                          // the example above, alpha becomes (int)(255*0.75) =
                                                                          // 191. This color is applied only to the preview and
                                                                          // is not written to mConfig.
                                                                          color = Color.argb((int) (MAX_OPACITY * percent),
                                                                                  Color.red(color), Color.green(color),
                                                                                  Color.blue(color));
                                                                          ClosedCaptionUtil.updateTxtColor(
                                                                                  mPreviewText, color);

                                                                          // 背景透明度更改
                                                                          int bg = mBackgroundAdapter.getBackground();
                                                                          // The same alpha is applied to the selected
                                                                          // background color, so text and background opacity
                                                                          // always move together.
                                                                          bg = Color.argb((int) (MAX_OPACITY * percent),
                                                                                  Color.red(bg), Color.green(bg),
                                                                                  Color.blue(bg));
                                                                          ClosedCaptionUtil.updateTxtBackground(
                                                                                  mPreviewText, bg);
                                                                      }
                                                                  }

                                                                  private float getPercent(SeekBar seekBar) {
                                                                      // Maps progress to an opacity fraction in reverse:
                                                                      // progress 0 gives 1.0, progress max gives 0.0, and
                                                                      // progress 40 of 100 gives 0.6.
                                                                      return 1f - seekBar.getProgress() * 1f
                                                                              / seekBar.getMax();
                                                                  }
                                                              };

    /**
     * Fires when a spinner row is picked. It stores the font's name in the configuration and
     * applies the font's typeface to the preview.
     */
    private OnItemSelectedListener   mOnItemSelectedListener  = new OnItemSelectedListener() {

                                                                  @Override
                                                                  public void onItemSelected(AdapterView<?> parent,
                                                                          View view, int position, long id) {
                                                                      Adapter adapter = parent.getAdapter();
                                                                      if (adapter != null
                                                                              && adapter instanceof TypefaceAdapter) {
                                                                          TypefaceAdapter fontAdapter = (TypefaceAdapter) adapter;
                                                                          CCFont ccFont = fontAdapter.getItem(position);
                                                                          // The configuration keeps the font's name, not the
                                                                          // Typeface object. initComponent and TypefaceAdapter
                                                                          // later match fonts by that name.
                                                                          mConfig.setTypeface(ccFont.name);
                                                                          ClosedCaptionUtil.updateTxtTypeface(
                                                                                  mPreviewText, ccFont.typeface);
                                                                      }
                                                                  }

                                                                  @Override
                                                                  public void onNothingSelected(AdapterView<?> parent) {
                                                                  }
                                                              };

    /**
     * Supplies the font spinner with the list from the font manager, showing each font's name. The
     * row whose name matches the stored typeface gets a different text color.
     */
    private class TypefaceAdapter extends BaseAdapter {

        private final ArrayList<CCFont> mTypefaces;

        /**
         * Set to true so the first time row 0 is drawn, its text color is left as inflated. After
         * that flag is cleared, each later row, row 0 included, gets a color chosen by comparison
         * with the stored typeface.
         */
        private boolean                 mFirstLanuch = true;

        private final LayoutInflater    mInflater;

        public TypefaceAdapter() {
            mInflater = getActivity().getLayoutInflater();
            mTypefaces = ClosedCaptionFontManager.getInatance().getTypeface();
        }

        @Override
        public int getCount() {
            return mTypefaces.size();
        }

        @Override
        public CCFont getItem(int position) {
            return mTypefaces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cc_inflate_font_txt, parent, false);
            }

            TextView tv = (TextView) convertView;
            CCFont ccFont = getItem(position);
            tv.setText(ccFont.name);
            if (mFirstLanuch && position == 0) {
                mFirstLanuch = false;
            } else {
                CC cc = mConfig.getCC();
                // The match ignores case. The stored font's row gets the pressed color, and every
                // other row gets the state list resource.
                int colorId = cc.typeface.equalsIgnoreCase(ccFont.name) ? R.color.cc_font_txt_color_press
                        : R.drawable.cc_txt_sp_state;
                tv.setTextColor(getResources().getColorStateList(colorId));
            }
            return convertView;
        }
    }

    /**
     * Shows the text-size choices from the resource array as sample text at each size, with a
     * check on the selected size.
     */
    private class SizeAdapter extends BaseAdapter {

        private final int mMaxSize;

        private final LayoutInflater mInflater;

        private final int[]          SIZES;

        private int                  mCurrentSize;

        public SizeAdapter(int[] sizes, int size) {
            SIZES = sizes;
            mCurrentSize = size;
            // The last array entry is taken as the largest size. An empty array throws here, and
            // padding stays non-negative only if no entry exceeds the last one.
            mMaxSize = SIZES[sizes.length - 1];
            mInflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return SIZES.length;
        }

        @Override
        public Integer getItem(int position) {
            return SIZES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cc_settings_grid_box, parent, false);
                holder = new Holder(convertView);
                // All three grids of this kind share one cell layout. The size grid shows the text
                // sample and hides the color swatch, set once when the cell is inflated, because
                // recycled cells come back from the same grid.
                holder.display.setVisibility(View.VISIBLE);
                holder.color.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            int size = getItem(position);
            // Selection is matched by value, not position. A stored size missing from the array
            // leaves every cell unchecked, and a repeated value checks each of its cells.
            boolean isSelected = mCurrentSize == size;
            holder.checkBox.setChecked(isSelected);
            holder.display.setTextSize(size);
            // Pushes smaller samples down by the size gap divided by 1.5. With a maximum of 30 and
            // a size of 18, the top padding is (int)(12/1.5) = 8.
            holder.display.setPadding(0, (int) ((mMaxSize - size) / 1.5), 0, 0);
            return convertView;
        }

        /**
         * Overload called by the click listener and by reset(). It updates the selection, the
         * configuration and the preview, then redraws the grid so the checks move.
         */
        public void notifyDataSetChanged(int size) {
            mCurrentSize = size;
            mConfig.setSize(size);
            ClosedCaptionUtil.updateTxtSize(mPreviewText, size);
            notifyDataSetChanged();
        }

        /**
         * Caches the three views of a cell so rebinding a recycled cell skips findViewById. It is
         * stored as the cell's tag.
         */
        private class Holder {

            public final View     color;
            public final TextView display;
            public final CheckBox checkBox;

            public Holder(View view) {
                color = view.findViewById(R.id.cc_color_view);
                display = (TextView) view.findViewById(R.id.cc_size_display);
                checkBox = (CheckBox) view.findViewById(R.id.cc_color_check);
            }
        }
    }

    /**
     * Shows the text-color palette from the resource array as swatches. It tracks the selected
     * color, which the opacity listener reads to build the preview color.
     */
    private class ColorAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        private final int[]          COLORS;

        private int                  mCurrentColor;

        public ColorAdapter(int[] colors, int color) {
            COLORS = colors;
            mCurrentColor = color;
            mInflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return COLORS.length;
        }

        @Override
        public Integer getItem(int position) {
            return COLORS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cc_settings_grid_box, parent, false);
                holder = new Holder(convertView);
                // Unlike the size grid, this grid shows the color swatch and hides the text
                // sample.
                holder.color.setVisibility(View.VISIBLE);
                holder.display.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            int color = getItem(position);
            // Compares full ARGB ints, so a stored color whose alpha differs from the palette
            // entry checks no cell.
            boolean isSelected = mCurrentColor == color;
            holder.color.setBackgroundColor(color);
            holder.checkBox.setChecked(isSelected);
            return convertView;
        }

        /**
         * Returns the palette value last selected. It carries none of the alpha set by the opacity
         * bar.
         */
        public int getColor() {
            return mCurrentColor;
        }

        /**
         * Selecting a color writes the palette value, alpha included, to mConfig and the preview.
         * This replaces any alpha the preview had from the opacity bar until the bar is dragged
         * again.
         */
        public void notifyDataSetChanged(int color) {
            mCurrentColor = color;
            mConfig.setColor(color);
            ClosedCaptionUtil.updateTxtColor(mPreviewText, color);
            notifyDataSetChanged();
        }

        private class Holder {

            public final View     color;
            public final TextView display;
            public final CheckBox checkBox;

            public Holder(View view) {
                color = view.findViewById(R.id.cc_color_view);
                display = (TextView) view.findViewById(R.id.cc_size_display);
                checkBox = (CheckBox) view.findViewById(R.id.cc_color_check);
            }
        }
    }

    /**
     * Shows the background palette from the resource array, in the same way as ColorAdapter. Its
     * selection feeds the opacity listener's background preview.
     */
    private class BackgroundAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        private final int[]          BACKGROUNDS;

        private int                  mCurrentBackground;

        public BackgroundAdapter(int[] backgrounds, int background) {
            BACKGROUNDS = backgrounds;
            mCurrentBackground = background;
            mInflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return BACKGROUNDS.length;
        }

        @Override
        public Integer getItem(int position) {
            return BACKGROUNDS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cc_settings_grid_box, parent, false);
                holder = new Holder(convertView);
                holder.color.setVisibility(View.VISIBLE);
                holder.display.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            int bg = getItem(position);
            // As with text color, the selection check compares the whole ARGB value of the stored
            // background with each palette entry.
            boolean isSelected = mCurrentBackground == bg;
            holder.color.setBackgroundColor(bg);
            holder.checkBox.setChecked(isSelected);
            return convertView;
        }

        /**
         * Writes to mConfig before updating the local field. Nothing reads the field in between,
         * so the order has no effect on the result.
         */
        public void notifyDataSetChanged(int background) {
            mConfig.setBackground(background);
            mCurrentBackground = background;
            ClosedCaptionUtil.updateTxtBackground(mPreviewText, background);
            notifyDataSetChanged();
        }

        public int getBackground() {
            return mCurrentBackground;
        }

        private class Holder {

            public final View     color;
            public final TextView display;
            public final CheckBox checkBox;

            public Holder(View view) {
                color = view.findViewById(R.id.cc_color_view);
                display = (TextView) view.findViewById(R.id.cc_size_display);
                checkBox = (CheckBox) view.findViewById(R.id.cc_color_check);
            }
        }
    }

    /**
     * Shows each edge style from the resource array as sample text in its own cell layout. Every
     * sample is drawn at one fixed size, and the selected style is checked.
     */
    private class EdgeAdapter extends BaseAdapter {

        private final int                SIZE;

        private final LayoutInflater mInflater;

        private int[]                    mEdgeStyles;

        private int                      mCurrentEdgeStyle;

        public EdgeAdapter(int[] edges, int defaultEdge) {
            mEdgeStyles = edges;
            mCurrentEdgeStyle = defaultEdge;
            mInflater = getActivity().getLayoutInflater();
            // Size read from an integer resource so every edge sample has the same text size.
            SIZE = getResources().getInteger(R.integer.cc_size_large);
        }

        @Override
        public int getCount() {
            return mEdgeStyles.length;
        }

        @Override
        public Integer getItem(int position) {
            return mEdgeStyles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cc_settings_grid_box_edge, parent, false);
                // Each new cell gets a software layer and the fixed sample size once, at
                // inflation. Recycled cells keep both, so only the edge style and check state are
                // set again on rebind.
                CommonCompat.setLayerType(convertView, CommonCompat.LAYER_TYPE_SOFTWARE, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
                ClosedCaptionUtil.updateTxtSize(holder.display, SIZE);
            } else {
                holder = (Holder) convertView.getTag();
            }

            int edge = getItem(position);
            boolean isSelected = mCurrentEdgeStyle == edge;
            holder.checkBox.setChecked(isSelected);
            // The edge style is applied on every bind, because a recycled cell may still show the
            // style of the position it last held.
            ClosedCaptionUtil.updateTxtEdgeStyle(holder.display, edge);
            return convertView;
        }

        /**
         * Updates the selection, writes the edge style to the configuration, restyles the preview,
         * then redraws the grid.
         */
        public void notifyDataSetChanged(int edgeStyle) {
            mCurrentEdgeStyle = edgeStyle;
            mConfig.setEdgeStyle(edgeStyle);
            ClosedCaptionUtil.updateTxtEdgeStyle(mPreviewText, edgeStyle);
            notifyDataSetChanged();
        }

        /**
         * Holds only the text sample and the check box, since the edge cell layout has no color
         * swatch.
         */
        private class Holder {

            public final TextView display;
            public final CheckBox checkBox;

            public Holder(View view) {
                display = (TextView) view.findViewById(R.id.cc_size_display);
                checkBox = (CheckBox) view.findViewById(R.id.cc_color_check);
            }

        }

    }

}
