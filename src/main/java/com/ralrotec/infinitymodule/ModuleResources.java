/*
 * Re-exposes ids from the app's generated R class through nested holders grouped by resource kind:
 * one view id, one layout, two drawables, nine colors, and one styleable array with four attribute
 * indexes. Callers read them under the R names, as ModuleResources.ColorIds.light_theme_bg and so
 * on.
 */
package com.ralrotec.infinitymodule;

/**
 * Resource ids of the Infinity menus and keys, under the names their code uses: the app's
 * generated R entries of the same names.
 */
public final class ModuleResources {
    public static final class IdRes {
        public static final int keyImg = com.ralrotec.calculatorinfinityall.R.id.keyImg;
    }

    public static final class LayoutIds {
        public static final int base_img_key = com.ralrotec.calculatorinfinityall.R.layout.base_img_key;
    }

    public static final class DrawableIds {
        public static final int mainmenubg = com.ralrotec.calculatorinfinityall.R.drawable.mainmenubg;
        public static final int sk1_mainmenubg = com.ralrotec.calculatorinfinityall.R.drawable.sk1_mainmenubg;
    }

    /**
     * Colors come in dark_ and light_ pairs for the same roles: tint background, back text, theme
     * background and header text. light_menu_item_text is the exception and has no dark_
     * counterpart here.
     */
    public static final class ColorIds {
        public static final int dark_mnItem_tint_bg = com.ralrotec.calculatorinfinityall.R.color.dark_mnItem_tint_bg;
        public static final int dark_theme_back_text = com.ralrotec.calculatorinfinityall.R.color.dark_theme_back_text;
        public static final int dark_theme_bg = com.ralrotec.calculatorinfinityall.R.color.dark_theme_bg;
        public static final int dark_theme_header_text = com.ralrotec.calculatorinfinityall.R.color.dark_theme_header_text;
        public static final int light_menu_item_text = com.ralrotec.calculatorinfinityall.R.color.light_menu_item_text;
        public static final int light_mnItem_tint_bg = com.ralrotec.calculatorinfinityall.R.color.light_mnItem_tint_bg;
        public static final int light_theme_back_text = com.ralrotec.calculatorinfinityall.R.color.light_theme_back_text;
        public static final int light_theme_bg = com.ralrotec.calculatorinfinityall.R.color.light_theme_bg;
        public static final int light_theme_header_text = com.ralrotec.calculatorinfinityall.R.color.light_theme_header_text;
    }

    /**
     * BaseImgKey is the attribute array for the BaseImgKey styleable, and each BaseImgKey_ field
     * is an index into that array. A TypedArray obtained with obtainStyledAttributes and
     * BaseImgKey is read at those indexes, and the array field refers to the same array object as
     * the R entry.
     */
    public static final class StyleableIds {
        public static final int[] BaseImgKey = com.ralrotec.calculatorinfinityall.R.styleable.BaseImgKey;
        public static final int BaseImgKey_ImageName = com.ralrotec.calculatorinfinityall.R.styleable.BaseImgKey_ImageName;
        public static final int BaseImgKey_ImgRatio = com.ralrotec.calculatorinfinityall.R.styleable.BaseImgKey_ImgRatio;
        public static final int BaseImgKey_MaskColor = com.ralrotec.calculatorinfinityall.R.styleable.BaseImgKey_MaskColor;
        public static final int BaseImgKey_NoBgMask = com.ralrotec.calculatorinfinityall.R.styleable.BaseImgKey_NoBgMask;
    }
}
