package com.garlavo.media;

public final class R
{
    public static final class xml
    {
        public static final int m_configuration = 2131034112;


        public static final int m_configuration_tablet = 2131034113;

    }

    public static final class styleable
    {
        public static final int[] M_CommonVideoView = {
                R.attr.m_fullScreen,
                R.attr.m_landscapeFullScreen,
                R.attr.m_updateSystemUiWhenFullScreen,
                R.attr.m_fullScreenOrientation
        };
        public static final int M_CommonVideoView_m_fullScreen = 0x00000000;
        public static final int M_CommonVideoView_m_landscapeFullScreen = 0x00000001;
        public static final int M_CommonVideoView_m_updateSystemUiWhenFullScreen = 0x00000002;
        public static final int M_CommonVideoView_m_fullScreenOrientation = 0x00000003;

        public static final int[] M_CommonVideoController = {
                R.attr.m_hideControlBarsDelay,
                R.attr.m_updatePositionInterval,
                R.attr.m_fastForwardRewindOffset,
                R.attr.m_supportedGestures,
                R.attr.m_cacheTagsConfig,
                R.attr.m_tagsConfig
        };
        public static final int M_CommonVideoController_m_hideControlBarsDelay = 0x00000000;
        public static final int M_CommonVideoController_m_updatePositionInterval = 0x00000001;
        public static final int M_CommonVideoController_m_fastForwardRewindOffset = 0x00000002;
        public static final int M_CommonVideoController_m_supportedGestures = 0x00000003;
        public static final int M_CommonVideoController_m_cacheTagsConfig = 0x00000004;
        public static final int M_CommonVideoController_m_tagsConfig = 0x00000005;

        public static final int[] M_CommonAdvertisementController = {
                R.attr.m_stop,
                R.attr.m_counter,
                R.attr.m_remaining,
                R.attr.m_currentRemaining
        };
        public static final int M_CommonAdvertisementController_m_stop = 0x00000000;
        public static final int M_CommonAdvertisementController_m_counter = 0x00000001;
        public static final int M_CommonAdvertisementController_m_remaining = 0x00000002;
        public static final int M_CommonAdvertisementController_m_currentRemaining = 0x00000003;

        public static final int[] M_CommonControlBar = {
                R.attr.m_showAnimation,
                R.attr.m_hideAnimation,
                R.attr.m_supported
        };
        public static final int M_CommonControlBar_m_showAnimation = 0x00000000;
        public static final int M_CommonControlBar_m_hideAnimation = 0x00000001;
        public static final int M_CommonControlBar_m_supported = 0x00000002;

        public static final int[] M_CommonBaseSelector = {
                R.attr.m_buttonId,
                R.attr.m_popupAnimationStyle,
                R.attr.m_popupBackground,
                R.attr.m_popupContentLayout
        };
        public static final int M_CommonBaseSelector_m_buttonId = 0x00000000;
        public static final int M_CommonBaseSelector_m_popupAnimationStyle = 0x00000001;
        public static final int M_CommonBaseSelector_m_popupBackground = 0x00000002;
        public static final int M_CommonBaseSelector_m_popupContentLayout = 0x00000003;

        public static final int[] M_CommonListSelector = {
                R.attr.m_titleId,
                R.attr.m_descriptionId,
                R.attr.m_itemsLayout,
                R.attr.m_itemsTitleId,
                R.attr.m_itemsDescriptionId,
                R.attr.m_itemsMaximumVisibleCount
        };
        public static final int M_CommonListSelector_m_titleId = 0x00000000;
        public static final int M_CommonListSelector_m_descriptionId = 0x00000001;
        public static final int M_CommonListSelector_m_itemsLayout = 0x00000002;
        public static final int M_CommonListSelector_m_itemsTitleId = 0x00000003;
        public static final int M_CommonListSelector_m_itemsDescriptionId = 0x00000004;
        public static final int M_CommonListSelector_m_itemsMaximumVisibleCount = 0x00000005;

        public static final int[] M_CommonBitrateSelector = {
                R.attr.m_autoTitle,
                R.attr.m_autoSuffix,
                R.attr.m_suffix
        };
        public static final int M_CommonBitrateSelector_m_autoTitle = 0x00000000;
        public static final int M_CommonBitrateSelector_m_autoSuffix = 0x00000001;
        public static final int M_CommonBitrateSelector_m_suffix = 0x00000002;

        public static final int[] M_CommonAudioStreamSelector = {
                R.attr.m_titleFormat
        };
        public static final int M_CommonAudioStreamSelector_m_titleFormat = 0x00000000;

        public static final int[] M_CommonClosedCaptionSelector = {
                R.attr.m_closedCaptionNames
        };
        public static final int M_CommonClosedCaptionSelector_m_closedCaptionNames = 0x00000000;

        public static final int[] M_CommonSeekGroup = {
                R.attr.m_seekBarId,
                R.attr.m_durationId,
                R.attr.m_positionId
        };
        public static final int M_CommonSeekGroup_m_seekBarId = 0x00000000;
        public static final int M_CommonSeekGroup_m_durationId = 0x00000001;
        public static final int M_CommonSeekGroup_m_positionId = 0x00000002;

        public static final int[] M_CommonSeekBar = {
                R.attr.m_popupContentLayout,
                R.attr.m_popupOffsetX,
                R.attr.m_popupOffsetY
        };
        public static final int M_CommonSeekBar_m_popupContentLayout = 0x00000000;
        public static final int M_CommonSeekBar_m_popupOffsetX = 0x00000001;
        public static final int M_CommonSeekBar_m_popupOffsetY = 0x00000002;

        public static final int[] M_CommonPositionSeekBar = {
                R.attr.m_popupPositionId
        };
        public static final int M_CommonPositionSeekBar_m_popupPositionId = 0;
    }

    public static final class style
    {
        public static final int M_PopupAnimation = 0x7f0d0000;
        public static final int M_Text = 0x7f0d0001;
        public static final int M_Text_Shadow = 0x7f0d0002;
    }

    public static final class string
    {
        public static final int M_LOADING = 0x7f0b0000;
        public static final int M_MESSAGE = 0x7f0b0001;
        public static final int M_ERROR = 0x7f0b0002;
        public static final int M_RETRY = 0x7f0b0003;
        public static final int M_ADVERTISEMENT_STOP = 0x7f0b0004;
        public static final int M_SELECTOR_BITRATE_AUTO = 0x7f0b0005;
        public static final int M_SELECTOR_BITRATE_SUFFIX = 0x7f0b0006;
        public static final int M_SELECTOR_AUDIO_STREAM_TITLE_FORMAT = 0x7f0b0007;
        public static final int M_SEEK_GROUP_SEPARATOR = 0x7f0b0008;
    }

    public static final class layout
    {
        public static final int m_controller = 0x7f03000f;
        public static final int m_controller_background_panel = 0x7f030010;
        public static final int m_controller_center_bar_panel = 0x7f030013;
        public static final int m_controller_bottom_bar_panel = 0x7f030011;
        public static final int m_controller_top_bar_panel = 0x7f030017;
        public static final int m_advertisement_controller = 0x7f03000e;
        public static final int m_selector_list_item = 0x7f03001c;
        public static final int m_selector_list_popup = 0x7f03001e;
        public static final int m_space = 0x7f030020;
        public static final int m_seek_bar_text_popup = 0x7f030019;
        public static final int m_selector_bitrate_item = 0x7f03001a;
        public static final int m_controller_center_bar_panel_collapsed  = 0x7f030014;
        public static final int m_controller_bottom_bar_panel_tablet = 0x7f030012;
        public static final int m_controller_tablet = 0x7f030016;


        public static final int m_selector_list_popup_tablet = 0x7f03001f;
        public static final int m_selector_list_item_tablet = 0x7f03001d;
        public static final int m_controller_debug_render = 0x7f030015;
        public static final int m_selector_bitrate_item_tablet = 0x7f03001b;
    }

    public static final class integer
    {
        public static final int m_hide_control_bar_delay = 0x7f0a0000;
        public static final int m_update_position_interval = 0x7f0a0001;
    }
    public static final class id
    {
        public static final int m_logo = 0x7f070032;
        public static final int m_full_screen = 0x7f070030;
        public static final int m_advertisement_counter = 0x7f07002c;
        public static final int m_advertisement_current_remaining = 0x7f07002d;
        public static final int m_advertisement_stop = 0x7f07002e;
        public static final int m_background_panel = 0x7f07002f;
        public static final int m_center = 0x7f070031;
        public static final int m_error_text = 0x7f070035;
        public static final int m_loading_text = 0x7f070033;
        public static final int m_loading_text_dot = 0x7f070034;
        public static final int m_bottom_bar_panel = 0x7f070037;
        public static final int m_message_text = 0x7f070036;
        public static final int m_rewind = 0x7f070038;
        public static final int m_play = 0x7f070039;
        public static final int m_forward = 0x7f07003a;
        public static final int m_seek_group = 0x7f07003d;
        public static final int m_to_live = 0x7f07003b;
        public static final int m_closed_caption = 0x7f07003c;
        public static final int m_duration = 0x7f07003e;
        public static final int m_position = 0x7f07003f;
        public static final int m_seek_bar = 0x7f070040;
        public static final int m_popup_position = 0x7f070041;
        public static final int m_bitrate = 0x7f070042;
        public static final int m_bitrate_suffix = 0x7f070043;
        public static final int m_bitrate_text = 0x7f070044;
        public static final int m_center_bar_panel = 0x7f070046;
        public static final int m_rewind_live = 0x7f070047;
        public static final int m_center_bar_panel_collapsed = 0x7f070048;

        public static final int m_debug_render = 0x7f070049;
        public static final int m_top_bar_panel = 0x7f07004a;
        public static final int m_title = 0x7f07004c;
        public static final int m_description = 0x7f07004d;
        public static final int m_back = 0x7f07004b;
        public static final int m_space = 0x7f070051;
        public static final int m_selector_item_text = 0x7f070050;
        public static final int m_foreground_panel = 0x7f0701c0;
        public static final int m_loading_panel = 0x7f0701c1;
        public static final int m_error_panel = 0x7f0701c2;
        public static final int m_message_panel = 0x7f0701c3;
        public static final int m_play_small = 0x7f0701c4;
        public static final int m_retry = 0x7f0701c5;
        public static final int none = 0x7f070006;
        public static final int sensor = 0x7f070001;
        public static final int landscape = 0x7f070003;
        public static final int reverse_landscape = 0x7f070004;
        public static final int double_click_pause = 0x7f070007;
        public static final int scroll_horizontal_seek = 0x7f070009;
        public static final int scroll_vertical_volume = 0x7f07000a;
        public static final int sensor_landscape = 0x7f070002;
        public static final int pinch_full_screen = 0x7f070008;
        public static final int all = 0x7f070005;
        public static final int unspecified = 0x7f070000;

    }

    public static final class drawable
    {
        public static final int m_center_bar_panel_background = 0x7f02002a;
        public static final int m_background = 0x7f020026;
        public static final int m_common_bar_panel_background = 0x7f02005c;
        public static final int m_exit = 0x7f02005d;
        public static final int m_exit_pressed = 0x7f02005e;
        public static final int m_exit_state = 0x7f020060;
        public static final int m_button_background = 0x7f020027;
        public static final int m_button_background_pressed = 0x7f020028;
        public static final int m_button_background_state = 0x7f020029;
        public static final int m_closed_caption_disabled = 0x7f02002c;
        public static final int m_closed_caption_off = 0x7f02002e;
        public static final int m_closed_caption_off_pressed = 0x7f02002f;
        public static final int m_closed_caption_off_state = 0x7f020031;
        public static final int m_closed_caption_on_1 = 0x7f020034;
        public static final int m_closed_caption_on_1_pressed = 0x7f020035;
        public static final int m_closed_caption_on_1_state = 0x7f020037;
        public static final int m_closed_caption_on_2 = 0x7f02003a;
        public static final int m_closed_caption_on_2_pressed = 0x7f02003b;
        public static final int m_closed_caption_on_2_state = 0x7f02003d;
        public static final int m_closed_caption_on_3 = 0x7f020040;
        public static final int m_closed_caption_on_3_pressed = 0x7f020041;
        public static final int m_closed_caption_on_3_state = 0x7f020043;
        public static final int m_closed_caption_on_4 = 0x7f020046;
        public static final int m_closed_caption_on_4_pressed = 0x7f020047;
        public static final int m_closed_caption_on_4_state = 0x7f020049;
        public static final int m_closed_caption_state = 0x7f02004c;
        public static final int m_closed_caption_switch_disabled = 0x7f02004e;
        public static final int m_closed_caption_switch_off = 0x7f020050;
        public static final int m_closed_caption_switch_off_state = 0x7f020051;
        public static final int m_closed_caption_switch_on = 0x7f020054;
        public static final int m_closed_caption_switch_on_state = 0x7f020055;
        public static final int m_closed_caption_switch_pressed = 0x7f020058;
        public static final int m_closed_caption_switch_state = 0x7f02005a;
        public static final int m_forward = 0x7f020063;
        public static final int m_forward_disabled = 0x7f020064;
        public static final int m_forward_pressed = 0x7f020066;
        public static final int m_forward_state = 0x7f020068;
        public static final int m_full_screen_off = 0x7f02006b;
        public static final int m_full_screen_off_disabled = 0x7f02006c;
        public static final int m_full_screen_off_pressed = 0x7f02006e;
        public static final int m_full_screen_off_state = 0x7f020070;
        public static final int m_full_screen_on = 0x7f020073;
        public static final int m_full_screen_on_disabled = 0x7f020074;
        public static final int m_full_screen_on_pressed = 0x7f020076;
        public static final int m_full_screen_on_state = 0x7f020078;
        public static final int m_full_screen_state = 0x7f02007b;
        public static final int m_loading_progress_bar = 0x7f02007d;
        public static final int m_loading_progress_bar_frame = 0x7f02007e;
        public static final int m_logo = 0x7f02007f;
        public static final int m_back = 0x7f020020;
        public static final int m_back_pressed = 0x7f020021;
        public static final int m_back_state = 0x7f020023;

        public static final int m_back_tablet = 0x7f020025;
        public static final int m_back_pressed_tablet = 0x7f020022;
        public static final int m_back_state_tablet = 0x7f020024;
        public static final int m_closed_caption_disabled_tablet = 0x7f02002d;
        public static final int m_closed_caption_off_tablet = 0x7f020033;
        public static final int m_closed_caption_off_pressed_tablet = 0x7f020030;
        public static final int m_closed_caption_off_state_tablet = 0x7f020032;
        public static final int m_closed_caption_on_1_tablet = 0x7f020039;
        public static final int m_closed_caption_on_1_pressed_tablet = 0x7f020036;
        public static final int m_closed_caption_on_1_state_tablet = 0x7f020038;
        public static final int m_closed_caption_on_2_tablet = 0x7f02003f;
        public static final int m_closed_caption_on_2_pressed_tablet = 0x7f02003c;
        public static final int m_closed_caption_on_2_state_tablet = 0x7f02003e;
        public static final int m_closed_caption_on_3_tablet = 0x7f020045;
        public static final int m_closed_caption_on_3_pressed_tablet = 0x7f020042;
        public static final int m_closed_caption_on_3_state_tablet = 0x7f020044;
        public static final int m_closed_caption_on_4_tablet = 0x7f02004b;
        public static final int m_closed_caption_on_4_pressed_tablet = 0x7f020048;
        public static final int m_closed_caption_on_4_state_tablet = 0x7f02004a;
        public static final int m_closed_caption_state_tablet = 0x7f02004d;
        public static final int m_closed_caption_switch_disabled_tablet = 0x7f02004f;
        public static final int m_closed_caption_switch_off_state_tablet = 0x7f020052;
        public static final int m_closed_caption_switch_off_tablet = 0x7f020053;
        public static final int m_closed_caption_switch_on_state_tablet = 0x7f020056;
        public static final int m_closed_caption_switch_on_tablet = 0x7f020057;
        public static final int m_closed_caption_switch_pressed_tablet = 0x7f020059;
        public static final int m_closed_caption_switch_state_tablet = 0x7f02005b;
        public static final int m_exit_pressed_tablet = 0x7f02005f;
        public static final int m_exit_state_tablet = 0x7f020061;
        public static final int m_exit_tablet = 0x7f020062;
        public static final int m_forward_disabled_tablet = 0x7f020065;
        public static final int m_forward_pressed_tablet = 0x7f020067;
        public static final int m_forward_state_tablet = 0x7f020069;
        public static final int m_forward_tablet = 0x7f02006a;
        public static final int m_full_screen_off_disabled_tablet = 0x7f02006d;
        public static final int m_full_screen_off_pressed_tablet = 0x7f02006f;
        public static final int m_full_screen_off_state_tablet = 0x7f020071;
        public static final int m_full_screen_off_tablet = 0x7f020072;
        public static final int m_full_screen_on_disabled_tablet = 0x7f020075;
        public static final int m_full_screen_on_pressed_tablet = 0x7f020077;
        public static final int m_full_screen_on_state_tablet = 0x7f020079;
        public static final int m_full_screen_on_tablet = 0x7f02007a;
        public static final int m_full_screen_state_tablet = 0x7f02007c;
        public static final int m_logo_tablet = 0x7f020080;
        public static final int m_play_pause = 0x7f020081;
        public static final int m_play_pause_disabled = 0x7f020082;
        public static final int m_play_pause_disabled_tablet = 0x7f020083;
        public static final int m_play_pause_pressed = 0x7f020084;
        public static final int m_play_pause_pressed_tablet = 0x7f020085;
        public static final int m_play_pause_state = 0x7f020086;
        public static final int m_play_pause_state_tablet = 0x7f020087;
        public static final int m_play_pause_tablet = 0x7f020088;
        public static final int m_play_resume = 0x7f020089;
        public static final int m_play_resume_disabled = 0x7f02008a;
        public static final int m_play_resume_disabled_tablet = 0x7f02008b;

        public static final int m_play_resume_pressed = 0x7f02008c;
        public static final int m_play_resume_pressed_tablet = 0x7f02008d;
        public static final int m_play_resume_state = 0x7f02008e;
        public static final int m_play_resume_state_tablet = 0x7f02008f;
        public static final int m_play_resume_tablet = 0x7f020090;
        public static final int m_play_state = 0x7f020091;
        public static final int m_play_state_tablet = 0x7f020092;
        public static final int m_rewind = 0x7f0200c1;
        public static final int m_rewind_disabled = 0x7f0200c2;
        public static final int m_rewind_disabled_tablet = 0x7f0200c3;
        public static final int m_rewind_live = 0x7f0200c4;
        public static final int m_rewind_live_disabled = 0x7f0200c5;
        public static final int m_rewind_live_disabled_tablet = 0x7f0200c6;
        public static final int m_rewind_live_pressed = 0x7f0200c7;
        public static final int m_rewind_live_pressed_tablet = 0x7f0200c8;
        public static final int m_rewind_live_state = 0x7f0200c9;
        public static final int m_rewind_live_state_tablet = 0x7f0200ca;
        public static final int m_rewind_live_tablet = 0x7f0200cb;
        public static final int m_rewind_pressed = 0x7f0200cc;
        public static final int m_rewind_pressed_tablet = 0x7f0200cd;
        public static final int m_rewind_state = 0x7f0200ce;
        public static final int m_rewind_state_tablet = 0x7f0200cf;
        public static final int m_rewind_tablet = 0x7f0200d0;
        public static final int m_seek_bar_progress = 0x7f0200d1;
        public static final int m_seek_bar_progress_tablet = 0x7f0200d6;
        public static final int m_seek_bar_progress_background = 0x7f0200d2;
        public static final int m_seek_bar_progress_background_tablet = 0x7f0200d3;
        public static final int m_seek_bar_progress_state = 0x7f0200d4;
        public static final int m_seek_bar_progress_state_tablet = 0x7f0200d5;
        public static final int m_seek_bar_text_popup_background = 0x7f0200d7;
        public static final int m_seek_bar_text_popup_background_tablet = 0x7f0200d8;
        public static final int m_seek_bar_thumb = 0x7f0200d9;
        public static final int m_seek_bar_thumb_pressed = 0x7f0200da;
        public static final int m_seek_bar_thumb_pressed_tablet = 0x7f0200db;
        public static final int m_seek_bar_thumb_state = 0x7f0200dc;
        public static final int m_seek_bar_thumb_state_tablet = 0x7f0200dd;
        public static final int m_seek_bar_thumb_tablet = 0x7f0200de;
        public static final int m_selector_list_popup_background = 0x7f0200df;
        public static final int m_selector_list_popup_background_tablet = 0x7f0200e0;
        public static final int m_center_bar_panel_background_tablet = 0x7f02002b;
        public static final int m_to_live = 0x7f0200e1;
        public static final int m_to_live_disabled = 0x7f0200e2;
        public static final int m_to_live_disabled_tablet = 0x7f0200e3;
        public static final int m_to_live_pressed = 0x7f0200e4;
        public static final int m_to_live_pressed_tablet = 0x7f0200e5;
        public static final int m_to_live_state = 0x7f0200e6;
        public static final int m_to_live_state_tablet = 0x7f0200e7;
        public static final int m_to_live_tablet = 0x7f0200e8;
    }

    public static final class dimen
    {
        public static final int m_common_text_size = 0x7f09001a;

        public static final int m_common_selector_padding_left = 0x7f090012;
        public static final int m_common_selector_text_scape = 0x7f090014;
        public static final int m_common_selector_title_text_size = 0x7f090016;
        public static final int m_common_title_text_size = 0x7f09000c;
        public static final int m_common_description_text_size = 0x7f09000e;
        public static final int m_common_bar_panel_height = 0x7f090000;
        public static final int m_common_button_width = 0x7f090002;
        public static final int m_common_button_height = 0x7f09000a;
        public static final int m_common_selector_width = 0x7f090010;
        public static final int m_common_selector_description_text_size = 0x7f090018;
        public static final int m_seek_group_margin = 0x7f09002c;
        public static final int m_seek_group_space = 0x7f090049;
        public static final int m_seek_group_time_width = 0x7f09004a;
        public static final int m_common_bar_panel_height_tablet = 0x7f090001;
        public static final int m_common_button_width_bottom_panel = 0x7f090004;
        public static final int m_common_button_width_center_panel = 0x7f090006;
        public static final int m_background_panel_center_margin_top = 0x7f09001c;
        public static final int m_background_panel_center_margin_bottom = 0x7f09001e;
        public static final int m_center_bar_panel_collapsed_height = 0x7f090023;
        public static final int m_center_bar_padding = 0x7f090037;
        public static final int m_advertisement_controller_height = 0x7f09003a;
        public static final int m_advertisement_controller_remaining_width = 0x7f090046;
        public static final int m_seek_bar_margin_tablet = 0x7f090033;



        public static final int m_common_selector_title_text_size_tablet = 0x7f090017;

        public static final int m_common_text_size_tablet = 0x7f09001b;

        public static final int m_seek_bar_height = 0x7f090031;

        public static final int m_seek_group_margin_tablet = 0x7f09002d;
        public static final int m_seek_group_text_size_tablet = 0x7f090029;
        public static final int m_seek_group_time_width_tablet = 0x7f09002f;
        public static final int m_top_bar_panel_text_margin_left_tablet = 0x7f090025;
        public static final int m_top_bar_panel_text_margin_right_tablet = 0x7f090027;

        public static final int m_advertisement_controller_height_tablet = 0x7f09003b;
        public static final int m_advertisement_controller_height_tablet_7_inch = 0x7f09003c;
        public static final int m_advertisement_controller_remaining_width_tablet = 0x7f090047;
        public static final int m_advertisement_controller_remaining_width_tablet_7_inch = 0x7f090048;
        public static final int m_advertisement_controller_stop_width = 0x7f090043;
        public static final int m_advertisement_controller_stop_width_tablet = 0x7f090044;
        public static final int m_advertisement_controller_stop_width_tablet_7_inch = 0x7f090045;
        public static final int m_advertisement_controller_text_size = 0x7f09003d;
        public static final int m_advertisement_controller_text_size_tablet = 0x7f09003e;
        public static final int m_advertisement_controller_text_size_tablet_7_inch = 0x7f09003f;
        public static final int m_advertisement_controller_text_space = 0x7f090040;
        public static final int m_advertisement_controller_text_space_tablet = 0x7f090041;
        public static final int m_advertisement_controller_text_space_tablet_7_inch = 0x7f090042;
        public static final int m_background_panel_center_margin_bottom_tablet = 0x7f09001f;
        public static final int m_background_panel_center_margin_top_tablet = 0x7f09001d;
        public static final int m_center_bar_padding_tablet = 0x7f090038;
        public static final int m_center_bar_padding_tablet_7_inch = 0x7f090039;
        public static final int m_center_bar_panel_collapsed_width = 0x7f090022;
        public static final int m_center_bar_panel_margin_bottom = 0x7f090020;
        public static final int m_center_bar_panel_margin_bottom_tablet = 0x7f090021;
        public static final int m_common_button_height_tablet = 0x7f09000b;
        public static final int m_common_button_width_bottom_panel_tablet = 0x7f090005;
        public static final int m_common_button_width_center_panel_tablet = 0x7f090007;
        public static final int m_common_button_width_extra_large = 0x7f090008;
        public static final int m_common_button_width_extra_large_tablet = 0x7f090009;
        public static final int m_common_button_width_tablet = 0x7f090003;
        public static final int m_common_description_text_size_tablet = 0x7f09000f;
        public static final int m_common_selector_description_text_size_tablet = 0x7f090019;
        public static final int m_common_selector_padding_left_tablet = 0x7f090013;
        public static final int m_common_selector_text_scape_tablet = 0x7f090015;
        public static final int m_common_selector_width_tablet = 0x7f090011;
        public static final int m_common_title_text_size_tablet = 0x7f09000d;
        public static final int m_seek_bar_height_tablet = 0x7f090032;
        public static final int m_seek_bar_margin = 0x7f09004b;
        public static final int m_seek_bar_margin_tablet_7_inch = 0x7f090034;
        public static final int m_seek_bar_thumb_offset = 0x7f090035;
        public static final int m_seek_bar_thumb_offset_tablet = 0x7f090036;
        public static final int m_seek_group_margin_tablet_7_inch = 0x7f09002e;
        public static final int m_seek_group_space_tablet = 0x7f09002a;
        public static final int m_seek_group_space_tablet_7_inch = 0x7f09002b;
        public static final int m_seek_group_text_size = 0x7f090028;
        public static final int m_seek_group_time_width_tablet_7_inch = 0x7f090030;
        public static final int m_top_bar_panel_text_margin_left = 0x7f090024;
        public static final int m_top_bar_panel_text_margin_right = 0x7f090026;
    }

    public static final class color
    {
        public static final int m_common_text_color = 0x7f080000;
        public static final int m_seek_group_text_color = 0x7f080001;
        public static final int m_advertisement_controller_text_state = 0x7f08001d;
        public static final int m_selector_item_suffix_text_state = 0x7f08001e;
        public static final int m_selector_item_text_state = 0x7f08001f;
        public static final int m_selector_suffix_text_state = 0x7f080020;
        public static final int m_selector_text_state = 0x7f080021;
    }

    public static final class attr
    {
        public static final int m_fullScreen = 0x7f010000;

        public static final int m_landscapeFullScreen = 0x7f010001;

        public static final int m_updateSystemUiWhenFullScreen = 0x7f010002;


        public static final int m_fullScreenOrientation = 0x7f010003;


        public static final int m_hideControlBarsDelay = 0x7f010008;

        public static final int m_updatePositionInterval = 0x7f010009;

        public static final int m_fastForwardRewindOffset = 0x7f01000a;
        public static final int m_supportedGestures = 0x7f01000b;

        public static final int m_cacheTagsConfig = 0x7f01000c;
        public static final int m_tagsConfig = 0x7f01000d;


        public static final int m_stop = 0x7f010004;

        public static final int m_counter = 0x7f010005;

        public static final int m_remaining = 0x7f010006;

        public static final int m_currentRemaining = 0x7f010007;


        public static final int m_showAnimation = 0x7f01000e;


        public static final int m_hideAnimation = 0x7f01000f;


        public static final int m_supported = 0x7f010010;

        public static final int m_buttonId = 0x7f010011;

        public static final int m_popupAnimationStyle = 0x7f010012;

        public static final int m_popupBackground = 0x7f010013;

        public static final int m_popupContentLayout = 0x7f010014;


        public static final int m_itemsLayout = 0x7f010017;
        public static final int m_itemsTitleId = 0x7f010018;
        public static final int m_itemsDescriptionId = 0x7f010019;
        public static final int m_itemsMaximumVisibleCount = 0x7f01001a;


        public static final int m_descriptionId = 0x7f010016;

        public static final int m_titleId = 0x7f010015;

        public static final int m_suffix = 0x7f01001d;

        public static final int m_autoTitle = 0x7f01001b;

        public static final int m_autoSuffix = 0x7f01001c;


        public static final int m_titleFormat = 0x7f01001e;


        public static final int m_closedCaptionNames = 0x7f01001f;


        public static final int m_seekBarId = 0x7f010020;

        public static final int m_durationId = 0x7f010021;

        public static final int m_positionId = 0x7f010022;

        public static final int m_popupOffsetX = 0x7f010023;
        public static final int m_popupOffsetY = 0x7f010024;

        public static final int m_popupPositionId = 0x7f010025;
    }

    public static final class array {
        public static final int M_SELECTOR_CLOSED_CAPTION_NAMES = 0x7f0c0000;
    }

    public static final class anim {
        public static final int m_show_right_bar_panel = 0x7f04000a;
        public static final int m_popup_exit = 0x7f040006;
        public static final int m_popup_enter = 0x7f040005;
        public static final int m_hide_bottom_bar_panel = 0x7f040000;
        public static final int m_hide_center_bar_panel = 0x7f040001;
        public static final int m_hide_left_bar_panel = 0x7f040002;
        public static final int m_hide_right_bar_panel = 0x7f040003;
        public static final int m_hide_top_bar_panel = 0x7f040004;
        public static final int m_show_bottom_bar_panel = 0x7f040007;
        public static final int m_show_center_bar_panel = 0x7f040008;
        public static final int m_show_left_bar_panel = 0x7f040009;
        public static final int m_show_top_bar_panel = 0x7f04000b;
    }
}
