/*
 * Gathers the app's generated resource ids into small nested holder classes, so that keypad and
 * key view code can name colors, dimensions, view ids, layouts, attribute indexes and a drawable
 * through these classes instead of the app package's R. Each field is read once, when its nested
 * class is initialized, from the R field of the same name, and no field is reassigned afterwards.
 * Several holders repeat the same R entries under a second class name, so those duplicates always
 * carry equal ids and either copy can be used.
 */
package com.calbelix;

import com.ralrotec.calculatorinfinityall.R;

/**
 * The keypads' resources under the names the keypad code uses; every value is the app's R.
 */
public final class KeyboardResources {

    /**
     * The private constructor keeps the outer class from being instantiated; only its static
     * nested classes are meant to be used.
     */
    private KeyboardResources() {
    }

    /** Colours of the key labels. */
    public static final class Color2 {
        /**
         * Each label color here is the id of the like-named entry in R.color. Editing the color
         * resource changes what this field points at without touching this file, but renaming the
         * resource breaks this line until the right-hand side is updated.
         */
        public static final int colorSlideText1 = R.color.colorSlideText1;
        public static final int colorSlideText2 = R.color.colorSlideText2;
        public static final int colorSlideText3 = R.color.colorSlideText3;
        public static final int colorSlideText4 = R.color.colorSlideText4;
        public static final int colorSlideText5 = R.color.colorSlideText5;
        public static final int colorSlideText6 = R.color.colorSlideText6;
        public static final int colorSlideText8 = R.color.colorSlideText8;
        public static final int colorTex7 = R.color.colorTex7;
        public static final int colorTexEnter1 = R.color.colorTexEnter1;
        public static final int colorTexEnter2 = R.color.colorTexEnter2;
        /**
         * colorText1 and colorText3 hold the same ids as the two fields of the lower-case color
         * class below, because both read the same R entries.
         */
        public static final int colorText1 = R.color.colorText1;
        public static final int colorText2 = R.color.colorText2;
        public static final int colorText2a = R.color.colorText2a;
        public static final int colorText3 = R.color.colorText3;
        public static final int colorText3a = R.color.colorText3a;
        public static final int colorText4 = R.color.colorText4;
        public static final int colorText5 = R.color.colorText5;
    }

    /** Colours of the Button1View labels. */
    public static final class color {
        /**
         * Same values as Color2.colorText1 and Color2.colorText3, so switching a reference between
         * the two classes changes nothing at run time.
         */
        public static final int colorText1 = R.color.colorText1;
        public static final int colorText3 = R.color.colorText3;
    }

    /** Text sizes and margins of the key labels. */
    public static final class Dimen {
        public static final int left_margin = R.dimen.left_margin;
        public static final int slide_bottom_margin = R.dimen.slide_bottom_margin;
        public static final int slide_bottom_margin2 = R.dimen.slide_bottom_margin2;
        public static final int slide_bottom_margin3 = R.dimen.slide_bottom_margin3;
        public static final int slide_bottom_margin4 = R.dimen.slide_bottom_margin4;
        public static final int slide_left_margin = R.dimen.slide_left_margin;
        public static final int slide_left_margin2 = R.dimen.slide_left_margin2;
        public static final int slide_right_margin = R.dimen.slide_right_margin;
        public static final int slide_top_margin = R.dimen.slide_top_margin;
        public static final int slide_top_margin2 = R.dimen.slide_top_margin2;
        public static final int slide_top_margin3 = R.dimen.slide_top_margin3;
        /**
         * The text_* and margin fields are dimension ids, not sizes; a caller still has to resolve
         * them through the resources, for instance with Resources.getDimension, to get a pixel
         * value.
         */
        public static final int text_1 = R.dimen.text_1;
        public static final int text_2 = R.dimen.text_2;
        public static final int text_2_top = R.dimen.text_2_top;
        public static final int text_number = R.dimen.text_number;
        public static final int text_number_top = R.dimen.text_number_top;
        public static final int text_slide_2 = R.dimen.text_slide_2;
        public static final int text_slide_3 = R.dimen.text_slide_3;
        public static final int text_slide_4 = R.dimen.text_slide_4;
        public static final int text_slide_5 = R.dimen.text_slide_5;
        public static final int text_slide_6 = R.dimen.text_slide_6;
        public static final int text_slide_7 = R.dimen.text_slide_7;
        public static final int text_slide_8 = R.dimen.text_slide_8;
        public static final int top_margin = R.dimen.top_margin;
    }

    /** Text sizes and margins of the slide key labels. */
    public static final class Dimension {
        public static final int slide_bottom_margin = R.dimen.slide_bottom_margin;
        public static final int slide_bottom_margin2 = R.dimen.slide_bottom_margin2;
        public static final int slide_bottom_margin3 = R.dimen.slide_bottom_margin3;
        public static final int slide_bottom_margin4 = R.dimen.slide_bottom_margin4;
        /**
         * slide_left_margin1 and slide_top_margin1 are separate R.dimen entries from Dimen's
         * slide_left_margin and slide_top_margin, which this class lacks, so code moved between
         * Dimen and Dimension must not drop or add the digit; the remaining shared names point at
         * identical entries.
         */
        public static final int slide_left_margin1 = R.dimen.slide_left_margin1;
        public static final int slide_left_margin2 = R.dimen.slide_left_margin2;
        public static final int slide_right_margin = R.dimen.slide_right_margin;
        public static final int slide_right_margin1 = R.dimen.slide_right_margin1;
        public static final int slide_top_margin1 = R.dimen.slide_top_margin1;
        public static final int slide_top_margin2 = R.dimen.slide_top_margin2;
        public static final int slide_top_margin3 = R.dimen.slide_top_margin3;
        public static final int text_slide_2 = R.dimen.text_slide_2;
        public static final int text_slide_3 = R.dimen.text_slide_3;
        public static final int text_slide_4 = R.dimen.text_slide_4;
        public static final int text_slide_5 = R.dimen.text_slide_5;
        public static final int text_slide_6 = R.dimen.text_slide_6;
        public static final int text_slide_7 = R.dimen.text_slide_7;
        public static final int text_slide_8 = R.dimen.text_slide_8;
    }

    /** View ids of the keyboard views and menus. */
    public static final class Id {
        /**
         * btnDown, btnLeft, btnRight, btnUp and key2ND appear in both Id and id with the same
         * values; the menu and layout ids exist only in this class.
         */
        public static final int btnDown = R.id.btnDown;
        public static final int btnLeft = R.id.btnLeft;
        public static final int btnMenu1 = R.id.btnMenu1;
        public static final int btnMenu2 = R.id.btnMenu2;
        public static final int btnMenu3 = R.id.btnMenu3;
        public static final int btnMenu4 = R.id.btnMenu4;
        public static final int btnRight = R.id.btnRight;
        public static final int btnUp = R.id.btnUp;
        public static final int key2ND = R.id.key2ND;
        public static final int layoutCompactKB = R.id.layoutCompactKB;
        public static final int layoutContentMenu = R.id.layoutContentMenu;
        public static final int layoutItem1 = R.id.layoutItem1;
        public static final int layoutItem1Center = R.id.layoutItem1Center;
        public static final int layoutMenu = R.id.layoutMenu;
        public static final int layoutMenuMid = R.id.layoutMenuMid;
    }

    /** View ids of the static keypad keys and arrows. */
    public static final class id {
        public static final int btnDown = R.id.btnDown;
        /**
         * The two _Extra arrow ids are the only entries id adds beyond Id, and they are distinct
         * R.id entries from btnUp and btnDown.
         */
        public static final int btnDown_Extra = R.id.btnDown_Extra;
        public static final int btnLeft = R.id.btnLeft;
        public static final int btnRight = R.id.btnRight;
        public static final int btnUp = R.id.btnUp;
        public static final int btnUp_Extra = R.id.btnUp_Extra;
        public static final int key2ND = R.id.key2ND;
    }

    /** Key layout inflated by ButtonSliderWhiteExView. */
    public static final class Layout {
        /**
         * Same id as Layout2.view_button_ex; both read R.layout.view_button_ex.
         */
        public static final int view_button_ex = R.layout.view_button_ex;
    }

    /** Keyboard, page and key layouts. */
    public static final class Layout2 {
        /**
         * The black and white variants of one keypad are not always in the same holder:
         * view_slide_keyboard_4_black sits here while view_slide_keyboard_4_white is in the
         * lower-case layout class, and the static keyboard's black and white layouts are only
         * there as well.
         */
        public static final int view_button_ex = R.layout.view_button_ex;
        public static final int view_compact_keyboard = R.layout.view_compact_keyboard;
        public static final int view_compact_keyboard_black = R.layout.view_compact_keyboard_black;
        public static final int view_compact_keyboard_white = R.layout.view_compact_keyboard_white;
        public static final int view_slide_keyboard = R.layout.view_slide_keyboard;
        public static final int view_slide_keyboard_1_black = R.layout.view_slide_keyboard_1_black;
        public static final int view_slide_keyboard_1_white = R.layout.view_slide_keyboard_1_white;
        public static final int view_slide_keyboard_2_black = R.layout.view_slide_keyboard_2_black;
        public static final int view_slide_keyboard_2_white = R.layout.view_slide_keyboard_2_white;
        public static final int view_slide_keyboard_4_black = R.layout.view_slide_keyboard_4_black;
        public static final int view_slide_menu1 = R.layout.view_slide_menu1;
        public static final int view_slide_menu2 = R.layout.view_slide_menu2;
        public static final int view_static_keyboard = R.layout.view_static_keyboard;
    }

    /** Keypad and key layouts. */
    public static final class layout {
        public static final int button_menu = R.layout.button_menu;
        public static final int view_button1 = R.layout.view_button1;
        public static final int view_slide_keyboard_4_white = R.layout.view_slide_keyboard_4_white;
        public static final int view_static_keyboard_black = R.layout.view_static_keyboard_black;
        public static final int view_static_keyboard_white = R.layout.view_static_keyboard_white;
    }

    /** Attributes of ButtonExView. */
    public static final class Styleable {
        /**
         * The int[] is the same array object as R.styleable.ButtonExView, not a copy, so it is the
         * attribute set to pass when obtaining styled attributes. The ButtonExView_* ints below
         * are positions in that array, used to read each value from the resulting TypedArray.
         */
        public static final int[] ButtonExView = R.styleable.ButtonExView;
        public static final int ButtonExView_image = R.styleable.ButtonExView_image;
        public static final int ButtonExView_imageBG = R.styleable.ButtonExView_imageBG;
        public static final int ButtonExView_imageHighlight = R.styleable.ButtonExView_imageHighlight;
        /**
         * textScale, textShiftScale and valueShift are exposed only by Styleable; the lower-case
         * styleable class offers a subset of ButtonExView's indexes.
         */
        public static final int ButtonExView_textScale = R.styleable.ButtonExView_textScale;
        public static final int ButtonExView_textShiftScale = R.styleable.ButtonExView_textShiftScale;
        public static final int ButtonExView_type = R.styleable.ButtonExView_type;
        public static final int ButtonExView_value = R.styleable.ButtonExView_value;
        public static final int ButtonExView_valueShift = R.styleable.ButtonExView_valueShift;
    }

    /** Attributes of ButtonExView and Button1View. */
    public static final class styleable {
        /**
         * Button1View's array and indexes exist only in this class, while its ButtonExView entries
         * repeat Styleable's values for image, imageBG, type and value.
         */
        public static final int[] Button1View = R.styleable.Button1View;
        public static final int Button1View_backgroundImage = R.styleable.Button1View_backgroundImage;
        public static final int Button1View_textCenter1 = R.styleable.Button1View_textCenter1;
        public static final int Button1View_textCenter2 = R.styleable.Button1View_textCenter2;
        public static final int Button1View_textCenter2Color = R.styleable.Button1View_textCenter2Color;
        public static final int Button1View_textCenterTop = R.styleable.Button1View_textCenterTop;
        public static final int Button1View_textLeftTop = R.styleable.Button1View_textLeftTop;
        public static final int Button1View_textLeftTop2 = R.styleable.Button1View_textLeftTop2;
        public static final int Button1View_textLeftTopMargin = R.styleable.Button1View_textLeftTopMargin;
        public static final int Button1View_textType = R.styleable.Button1View_textType;
        /**
         * This array field refers to the same object as Styleable.ButtonExView and
         * R.styleable.ButtonExView, so a write into any of them changes what all three read.
         */
        public static final int[] ButtonExView = R.styleable.ButtonExView;
        public static final int ButtonExView_image = R.styleable.ButtonExView_image;
        public static final int ButtonExView_imageBG = R.styleable.ButtonExView_imageBG;
        public static final int ButtonExView_type = R.styleable.ButtonExView_type;
        public static final int ButtonExView_value = R.styleable.ButtonExView_value;
    }

    /** Key backgrounds. */
    public static final class drawable {
        /**
         * The only drawable id the holders expose; it still has to be resolved through the
         * resources to get the drawable itself.
         */
        public static final int btn_2 = R.drawable.btn_2;
    }
}
