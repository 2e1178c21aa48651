package com.welsatra.flex;

public final class R {
    public static final class anim {
        public static final int ucrop_loader_circle_path=0x7f040000;
        public static final int ucrop_loader_circle_scale=0x7f040001;
    }
    public static final class attr {
        public static final int ucrop_aspect_ratio_x=0x7f010000;
        public static final int ucrop_aspect_ratio_y=0x7f010001;
        public static final int ucrop_show_oval_crop_frame=0x7f010002;
        public static final int ucrop_circle_dimmed_layer=0x7f010003;
        public static final int ucrop_dimmed_color=0x7f010004;
        public static final int ucrop_grid_stroke_size=0x7f010005;
        public static final int ucrop_grid_color=0x7f010006;
        public static final int ucrop_grid_row_count=0x7f010007;
        public static final int ucrop_grid_column_count=0x7f010008;
        public static final int ucrop_show_grid=0x7f010009;
        public static final int ucrop_frame_stroke_size=0x7f01000a;
        public static final int ucrop_frame_color=0x7f01000b;
        public static final int ucrop_show_frame=0x7f01000c;
        public static final int ucrop_artv_ratio_title=0x7f01000d;
        public static final int ucrop_artv_ratio_x=0x7f01000e;
        public static final int ucrop_artv_ratio_y=0x7f01000f;
    }
    public static final class color {
        public static final int ucrop_color_statusbar=0x7f050001;
        public static final int ucrop_color_toolbar=0x7f050000;
        public static final int ucrop_color_toolbar_widget=0x7f050002;
        public static final int ucrop_color_widget=0x7f050003;
        public static final int ucrop_color_widget_active=0x7f050004;
        public static final int ucrop_color_widget_background=0x7f050005;
        public static final int ucrop_color_widget_text=0x7f050006;
        public static final int ucrop_color_progress_wheel_line=0x7f050007;
        public static final int ucrop_color_crop_background=0x7f050008;
        public static final int ucrop_color_default_crop_grid=0x7f050009;
        public static final int ucrop_color_default_crop_frame=0x7f05000a;
        public static final int ucrop_color_default_dimmed=0x7f05000b;
        public static final int ucrop_color_default_logo=0x7f05000c;
        public static final int ucrop_scale_text_view_selector=0x7f05000d;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int ucrop_size_dot_scale_text_view=0x7f060003;
        public static final int ucrop_padding_crop_frame=0x7f060002;
        public static final int ucrop_height_horizontal_wheel_progress_line=0x7f060004;
        public static final int ucrop_width_horizontal_wheel_progress_line=0x7f060005;
        public static final int ucrop_margin_horizontal_wheel_progress_line=0x7f060006;
        public static final int ucrop_height_wrapper_controls=0x7f060007;
        public static final int ucrop_height_wrapper_states=0x7f060008;
        public static final int ucrop_height_divider_shadow=0x7f060009;
        public static final int ucrop_text_size_widget_text=0x7f06000a;
        public static final int ucrop_margit_top_widget_text=0x7f06000b;
        public static final int ucrop_size_wrapper_rotate_button=0x7f06000c;
        public static final int ucrop_height_crop_aspect_ratio_text=0x7f06000d;
        public static final int ucrop_progress_size=0x7f06000e;
        public static final int ucrop_default_crop_grid_stoke_width=0x7f06000f;
        public static final int ucrop_default_crop_frame_stoke_width=0x7f060010;
        public static final int ucrop_default_crop_rect_corner_touch_threshold=0x7f060011;
        public static final int ucrop_default_crop_rect_min_size=0x7f060012;
        public static final int ucrop_default_crop_rect_corner_touch_area_line_length=0x7f060013;
    }
    public static final class drawable {
        public static final int auth_follow_cb_chd=0x7f020000;
        public static final int auth_follow_cb_unc=0x7f020001;
        public static final int auth_title_back=0x7f020002;
        public static final int btn_back_nor=0x7f020003;
        public static final int btn_cancel_back=0x7f020004;
        public static final int edittext_back=0x7f020005;
        public static final int gray_point=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int img_cancel=0x7f020008;
        public static final int logo_bluetooth=0x7f020009;
        public static final int logo_sinaweibo=0x7f02000a;
        public static final int logo_wechat=0x7f02000b;
        public static final int logo_wechatfavorite=0x7f02000c;
        public static final int logo_wechatmoments=0x7f02000d;
        public static final int pin=0x7f02000e;
        public static final int title_back=0x7f02000f;
        public static final int title_shadow=0x7f020010;
        public static final int ucrop_ic_angle=0x7f020011;
        public static final int ucrop_ic_crop=0x7f020012;
        public static final int ucrop_ic_cross=0x7f020013;
        public static final int ucrop_ic_done=0x7f020014;
        public static final int ucrop_ic_next=0x7f020015;
        public static final int ucrop_ic_reset=0x7f020016;
        public static final int ucrop_ic_rotate=0x7f020017;
        public static final int ucrop_ic_scale=0x7f020018;
        public static final int ucrop_shadow_upside=0x7f020019;
        public static final int white_point=0x7f02001a;
    }
    public static final class id {
        public static final int action_settings=0x7f0a001a;
        public static final int cropImageCancel_iv=0x7f0a0003;
        public static final int cropImage_iv=0x7f0a0002;
        public static final int image_view_crop=0x7f0a0018;
        public static final int image_view_logo=0x7f0a0006;
        public static final int image_view_state_aspect_ratio=0x7f0a000f;
        public static final int image_view_state_rotate=0x7f0a0011;
        public static final int image_view_state_scale=0x7f0a000d;
        public static final int layout_aspect_ratio=0x7f0a0009;
        public static final int layout_rotate_wheel=0x7f0a000a;
        public static final int layout_scale_wheel=0x7f0a000b;
        public static final int rotate_scroll_wheel=0x7f0a0013;
        public static final int scale_scroll_wheel=0x7f0a0017;
        public static final int state_aspect_ratio=0x7f0a000e;
        public static final int state_rotate=0x7f0a0010;
        public static final int state_scale=0x7f0a000c;
        public static final int text_view_rotate=0x7f0a0012;
        public static final int text_view_scale=0x7f0a0016;
        public static final int topLayout=0x7f0a0001;
        public static final int ucrop=0x7f0a0007;
        public static final int ucrop_frame=0x7f0a0004;
        public static final int ucrop_photobox=0x7f0a0000;
        public static final int view_overlay=0x7f0a0019;
        public static final int wrapper_controls=0x7f0a0005;
        public static final int wrapper_reset_rotate=0x7f0a0014;
        public static final int wrapper_rotate_by_angle=0x7f0a0015;
        public static final int wrapper_states=0x7f0a0008;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int ucrop_activity_photobox=0x7f030001;
        public static final int ucrop_aspect_ratio=0x7f030002;
        public static final int ucrop_controls=0x7f030003;
        public static final int ucrop_layout_rotate_wheel=0x7f030004;
        public static final int ucrop_layout_scale_wheel=0x7f030005;
        public static final int ucrop_view=0x7f030006;
    }
    public static final class menu {
        public static final int ucrop=0x7f090000;
    }
    public static final class string {
        public static final int action_settings=0x7f070002;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070001;
        public static final int ucrop_label_original=0x7f070003;
        public static final int ucrop_label_edit_photo=0x7f070004;
        public static final int ucrop_menu_crop=0x7f070005;
        public static final int ucrop_error_input_data_is_absent=0x7f070006;
        public static final int ucrop_mutate_exception_hint=0x7f070007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int ucrop_ImageViewWidgetIcon=0x7f080002;
        public static final int ucrop_WrapperIconState=0x7f080003;
        public static final int ucrop_WrapperRotateButton=0x7f080004;
        public static final int ucrop_TextViewCropAspectRatio=0x7f080005;
        public static final int ucrop_TextViewWidgetText=0x7f080006;
    }
    public static final class styleable {
        /** Attributes that can be used with a UCropView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ucrop_UCropView_ucrop_aspect_ratio_x com.welsatra.flex:ucrop_aspect_ratio_x}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_UCropView_ucrop_aspect_ratio_y com.welsatra.flex:ucrop_aspect_ratio_y}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_UCropView_ucrop_circle_dimmed_layer com.welsatra.flex:ucrop_circle_dimmed_layer}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_UCropView_ucrop_dimmed_color com.welsatra.flex:ucrop_dimmed_color}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_UCropView_ucrop_frame_color com.welsatra.flex:ucrop_frame_color}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_UCropView_ucrop_frame_stroke_size com.welsatra.flex:ucrop_frame_stroke_size}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_UCropView_ucrop_grid_color com.welsatra.flex:ucrop_grid_color}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_UCropView_ucrop_grid_column_count com.welsatra.flex:ucrop_grid_column_count}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_UCropView_ucrop_grid_row_count com.welsatra.flex:ucrop_grid_row_count}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_UCropView_ucrop_grid_stroke_size com.welsatra.flex:ucrop_grid_stroke_size}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_UCropView_ucrop_show_frame com.welsatra.flex:ucrop_show_frame}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_UCropView_ucrop_show_grid com.welsatra.flex:ucrop_show_grid}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_UCropView_ucrop_show_oval_crop_frame com.welsatra.flex:ucrop_show_oval_crop_frame}</code></td><td></td></tr>
           </table>
           @see #ucrop_UCropView_ucrop_aspect_ratio_x
           @see #ucrop_UCropView_ucrop_aspect_ratio_y
           @see #ucrop_UCropView_ucrop_circle_dimmed_layer
           @see #ucrop_UCropView_ucrop_dimmed_color
           @see #ucrop_UCropView_ucrop_frame_color
           @see #ucrop_UCropView_ucrop_frame_stroke_size
           @see #ucrop_UCropView_ucrop_grid_color
           @see #ucrop_UCropView_ucrop_grid_column_count
           @see #ucrop_UCropView_ucrop_grid_row_count
           @see #ucrop_UCropView_ucrop_grid_stroke_size
           @see #ucrop_UCropView_ucrop_show_frame
           @see #ucrop_UCropView_ucrop_show_grid
           @see #ucrop_UCropView_ucrop_show_oval_crop_frame
         */
        public static final int[] ucrop_UCropView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c
        };
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_aspect_ratio_x}
          attribute's value can be found in the {@link #ucrop_UCropView} array.
          @attr name com.welsatra.flex:ucrop_aspect_ratio_x
        */
        public static final int ucrop_UCropView_ucrop_aspect_ratio_x = 0;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_aspect_ratio_y}
          attribute's value can be found in the {@link #ucrop_UCropView} array.
          @attr name com.welsatra.flex:ucrop_aspect_ratio_y
        */
        public static final int ucrop_UCropView_ucrop_aspect_ratio_y = 1;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_show_oval_crop_frame}
          attribute's value can be found in the {@link #ucrop_UCropView} array.
          @attr name com.welsatra.flex:ucrop_show_oval_crop_frame
        */
        public static final int ucrop_UCropView_ucrop_show_oval_crop_frame = 2;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_circle_dimmed_layer}
          attribute's value can be found in the {@link #ucrop_UCropView} array.
          @attr name com.welsatra.flex:ucrop_circle_dimmed_layer
        */
        public static final int ucrop_UCropView_ucrop_circle_dimmed_layer = 3;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_dimmed_color}
          attribute's value can be found in the {@link #ucrop_UCropView} array.
          @attr name com.welsatra.flex:ucrop_dimmed_color
        */
        public static final int ucrop_UCropView_ucrop_dimmed_color = 4;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_grid_stroke_size}
          attribute's value can be found in the {@link #ucrop_UCropView} array.
          @attr name com.welsatra.flex:ucrop_grid_stroke_size
        */
        public static final int ucrop_UCropView_ucrop_grid_stroke_size = 5;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_grid_color}
          attribute's value can be found in the {@link #ucrop_UCropView} array.
          @attr name com.welsatra.flex:ucrop_grid_color
        */
        public static final int ucrop_UCropView_ucrop_grid_color = 6;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_grid_row_count}
          attribute's value can be found in the {@link #ucrop_UCropView} array.
          @attr name com.welsatra.flex:ucrop_grid_row_count
        */
        public static final int ucrop_UCropView_ucrop_grid_row_count = 7;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_grid_column_count}
          attribute's value can be found in the {@link #ucrop_UCropView} array.
          @attr name com.welsatra.flex:ucrop_grid_column_count
        */
        public static final int ucrop_UCropView_ucrop_grid_column_count = 8;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_show_grid}
          attribute's value can be found in the {@link #ucrop_UCropView} array.
          @attr name com.welsatra.flex:ucrop_show_grid
        */
        public static final int ucrop_UCropView_ucrop_show_grid = 9;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_frame_stroke_size}
          attribute's value can be found in the {@link #ucrop_UCropView} array.
          @attr name com.welsatra.flex:ucrop_frame_stroke_size
        */
        public static final int ucrop_UCropView_ucrop_frame_stroke_size = 10;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_frame_color}
          attribute's value can be found in the {@link #ucrop_UCropView} array.
          @attr name com.welsatra.flex:ucrop_frame_color
        */
        public static final int ucrop_UCropView_ucrop_frame_color = 11;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_show_frame}
          attribute's value can be found in the {@link #ucrop_UCropView} array.
          @attr name com.welsatra.flex:ucrop_show_frame
        */
        public static final int ucrop_UCropView_ucrop_show_frame = 12;
        /** Attributes that can be used with a AspectRatioTextView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ucrop_AspectRatioTextView_ucrop_artv_ratio_title com.welsatra.flex:ucrop_artv_ratio_title}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_AspectRatioTextView_ucrop_artv_ratio_x com.welsatra.flex:ucrop_artv_ratio_x}</code></td><td></td></tr>
           <tr><td><code>{@link #ucrop_AspectRatioTextView_ucrop_artv_ratio_y com.welsatra.flex:ucrop_artv_ratio_y}</code></td><td></td></tr>
           </table>
           @see #ucrop_AspectRatioTextView_ucrop_artv_ratio_title
           @see #ucrop_AspectRatioTextView_ucrop_artv_ratio_x
           @see #ucrop_AspectRatioTextView_ucrop_artv_ratio_y
         */
        public static final int[] ucrop_AspectRatioTextView = {
            0x7f01000d, 0x7f01000e, 0x7f01000f
        };
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_artv_ratio_title}
          attribute's value can be found in the {@link #ucrop_AspectRatioTextView} array.
          @attr name com.welsatra.flex:ucrop_artv_ratio_title
        */
        public static final int ucrop_AspectRatioTextView_ucrop_artv_ratio_title = 0;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_artv_ratio_x}
          attribute's value can be found in the {@link #ucrop_AspectRatioTextView} array.
          @attr name com.welsatra.flex:ucrop_artv_ratio_x
        */
        public static final int ucrop_AspectRatioTextView_ucrop_artv_ratio_x = 1;
        /**
          <p>This symbol is the offset where the {@link com.welsatra.flex.R.attr#ucrop_artv_ratio_y}
          attribute's value can be found in the {@link #ucrop_AspectRatioTextView} array.
          @attr name com.welsatra.flex:ucrop_artv_ratio_y
        */
        public static final int ucrop_AspectRatioTextView_ucrop_artv_ratio_y = 2;
    };
}
