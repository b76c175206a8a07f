package com.example.administrator.mylibrary;

public final class R {
    public static final class attr {
        public static final int mybackground=0x7f010001;
        public static final int text=0x7f010000;
    }
    public static final class color {
        public static final int Silver=0x7f080000;
        public static final int TextColorBlack=0x7f080001;
        public static final int TextColorBlue=0x7f080002;
        public static final int TextColorBlue1=0x7f080003;
        public static final int TextColorGray=0x7f080004;
        public static final int TextColorGreen=0x7f080005;
        public static final int TextColorGreen1=0x7f080006;
        public static final int TextColorRed=0x7f080007;
        public static final int TextColorRed1=0x7f080008;
        public static final int TextColorYellow1=0x7f080009;
        public static final int background_color=0x7f08000a;
        public static final int black=0x7f08000c;
        public static final int blue=0x7f08000d;
        public static final int border_line=0x7f08000f;
        public static final int btn_half_transparent=0x7f080010;
        public static final int btn_nomal_color=0x7f080011;
        public static final int btn_press_color=0x7f080012;
        public static final int btn_text_color=0x7f080013;
        public static final int button_selected=0x7f080014;
        public static final int button_unselected=0x7f080015;
        public static final int gray=0x7f080016;
        public static final int gray_bold=0x7f080017;
        public static final int gray_light=0x7f080018;
        public static final int green=0x7f080019;
        public static final int green_deep=0x7f08001a;
        public static final int homepage_text_bg=0x7f08001b;
        public static final int info_panel_bg=0x7f08001c;
        public static final int less_blue=0x7f08001d;
        public static final int less_less_blue=0x7f08001e;
        public static final int line_color=0x7f08001f;
        public static final int list_bg=0x7f080020;
        public static final int login_button_text=0x7f080021;
        public static final int login_config_text=0x7f080022;
        public static final int movie_name=0x7f080023;
        public static final int noread=0x7f080024;
        public static final int orange=0x7f080026;
        public static final int orangered=0x7f080027;
        public static final int readed=0x7f080029;
        public static final int red=0x7f08002a;
        public static final int text_disable_edit=0x7f08002e;
        public static final int theme_color=0x7f080030;
        public static final int title_bg=0x7f080031;
        public static final int top_green=0x7f080034;
        public static final int top_text_back=0x7f080035;
        public static final int topblack=0x7f080037;
        public static final int traffic_bg=0x7f080038;
        public static final int traffic_data=0x7f080039;
        public static final int traffic_txt=0x7f08003a;
        public static final int transparent=0x7f08003b;
        public static final int transparent01=0x7f08003c;
        public static final int white=0x7f08004d;
        public static final int window_bg=0x7f08004e;
        public static final int yello=0x7f08004f;
        public static final int yellow=0x7f080050;
        public static final int zzblack=0x7f080051;
        public static final int zzblue=0x7f080052;
        public static final int zzyellow=0x7f080053;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int btn_fav_lk=0x7f02002c;
        public static final int btn_fav_lk_focus=0x7f02002d;
        public static final int ic_launcher=0x7f020081;
        public static final int tixing=0x7f020114;
    }
    public static final class id {
        public static final int img_tips=0x7f090248;
        public static final int lin_pro=0x7f090170;
        public static final int lin_tips=0x7f090247;
        public static final int progressBar1=0x7f0900ee;
        public static final int tex_name=0x7f090249;
        public static final int tex_tips_count=0x7f09024a;
        public static final int textView1=0x7f09005a;
    }
    public static final class layout {
        public static final int activity_main=0x7f030025;
        public static final int loading_progressbar=0x7f030055;
        public static final int with_tips_view=0x7f030094;
    }
    public static final class raw {
        public static final int aaa=0x7f050000;
        public static final int spjz=0x7f050007;
        public static final int spjz_x2=0x7f050008;
    }
    public static final class string {
        public static final int action_settings=0x7f0a000a;
        public static final int app_name=0x7f0a0011;
        public static final int hello_world=0x7f0a0034;
        public static final int platform=0x7f0a004a;
    }
    public static final class styleable {
        /** Attributes that can be used with a WithTipsView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #WithTipsView_mybackground com.example.administrator.mylibrary:mybackground}</code></td><td></td></tr>
           <tr><td><code>{@link #WithTipsView_text com.example.administrator.mylibrary:text}</code></td><td></td></tr>
           </table>
           @see #WithTipsView_mybackground
           @see #WithTipsView_text
         */
        public static final int[] WithTipsView = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.example.administrator.mylibrary.R.attr#mybackground}
          attribute's value can be found in the {@link #WithTipsView} array.
          @attr name com.example.administrator.mylibrary:mybackground
        */
        public static final int WithTipsView_mybackground = 1;
        /**
          <p>This symbol is the offset where the {@link com.example.administrator.mylibrary.R.attr#text}
          attribute's value can be found in the {@link #WithTipsView} array.
          @attr name com.example.administrator.mylibrary:text
        */
        public static final int WithTipsView_text = 0;
    };
}
