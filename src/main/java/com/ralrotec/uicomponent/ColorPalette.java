/*
 * Holds the app's color table as static packed ARGB ints, built once at class load by three
 * helpers. The helpers take 0–255 channels or 0–1 fractions, and they turn alpha fractions into
 * 0–255 bytes by truncation. Most entries come in pairs whose 0 or 1 suffix matches a skin, and
 * some entries are plain copies of others. The string fields carry matching _0/_1 keys. shadeOf
 * and tintOf instead compute a color on each call from mutable channel fields, so they follow any
 * later change to those fields.
 */
package com.ralrotec.uicomponent;

import android.graphics.Color;

/**
 * Shared color constants. Names ending in 0 and 1 are the variants for skin 0 and skin 1.
 */
public class ColorPalette {

    /**
     * Each key joins a base name with a _0 or _1 suffix, matching the skin suffix used on the int
     * fields below.
     */
    public static String TxtBoxSendKey0 = "TxtBoxSend_0";
    public static String PreVSendButtonBGKey1 = "PreVSendButtonBG_1";
    public static String TxtBoxSendKey1 = "TxtBoxSend_1";
    /**
     * Read by tintOf at call time. Static initializers run top to bottom, so a field initializer
     * that calls shadeOf or tintOf has to sit below the channel fields it reads, or it sees them
     * as zero.
     */
    public static int altRed    = 253;
    public static int altGreen  = 253;
    public static int altBlue   = 253;
    public static String BarSelectionBGKey1 = "BarSelectionBG_1";
    /**
     * Channels read by shadeOf at call time. textGray below was computed from the same values
     * once, at class load, so later changes here do not reach it.
     */
    public static int baseRed   = 81;
    public static int baseGreen = 79;
    public static int baseBlue  = 77;
    public static String BarSelectionBGKey0 = "BarSelectionBG_0";
    public static String PreVSendButtonBGKey0 = "PreVSendButtonBG_0";

    /**
     * rgbaFraction truncates each scaled fraction instead of rounding it, so a product that lands
     * just under a whole number comes out one lower than the intended 0–255 value.
     */
    public static int textGray = rgbaFraction(0.3176470588235294, 0.30980392156862746, 0.30196078431372547, 1.0);
    /**
     * grayFraction puts one level in all three channels, and alpha 1.0 gives 255, fully opaque.
     */
    public static int lightGray = grayFraction(0.7843137254901961, 1.0);

    public static int offWhite   = rgbaFraction(0.984313725490196, 0.984313725490196, 0.984313725490196, 1.0);
    public static int BevelBoxColor0     = rgbaInt(237, 237, 237, 1.0);
    public static int CalcTopColor0      = rgbaInt(37, 37, 47, 1.0);
    /**
     * The int value is copied at class load, so reassigning BevelBoxColor0 later does not change
     * this field; the same holds for every alias below.
     */
    public static int RightBarColor0     = BevelBoxColor0;
    public static int TextColor0         = rgbaInt(50, 50, 50, 1.0);
    public static int GraphTableBG0      = rgbaInt(247, 247, 247, 1.0);
    public static int ControlBG0         = rgbaInt(242, 242, 242, 1.0);
    public static int AuxColor0          = rgbaInt(190, 190, 190, 1.0);
    public static int AltBase0           = rgbaInt(25, 135, 255, 1.0);
    public static int HiliText0          = rgbaInt(255, 255, 255, 1.0);
    public static int Contrast0          = rgbaInt(140, 140, 145, 1.0);
    public static int TxtBoxBorder0      = rgbaInt(232, 232, 232, 1.0);
    public static int SecondaryText0     = Contrast0;
    public static int EmphasisText0      = rgbaInt(20, 20, 40, 1.0);
    public static int PanelBG0           = rgbaInt(245, 245, 245, 1.0);
    public static int BaseBtn0           = rgbaInt(255, 77, 102, 1.0);
    public static int AccentColor0       = rgbaInt(75, 130, 255, 1.0);
    public static int Highlight0         = rgbaInt(250, 130, 0, 1.0);
    public static int LinkColor0         = rgbaInt(0, 132, 255, 1.0);
    public static int SendButtonText0    = rgbaInt(255, 255, 255, 1.0);
    public static int HeaderLRBorderColor0 = BaseBtn0;
    public static int ToolbarBG0         = rgbaInt(222, 225, 230, 1.0);
    public static int InputBG0           = rgbaInt(255, 255, 255, 1.0);
    public static int BaseBtnFooter0     = rgbaInt(182, 182, 182, 1.0);
    public static int BaseTab0           = rgbaInt(19, 19, 19, 1.0);
    public static int BaseTabSel0        = rgbaInt(0, 236, 0, 1.0);
    public static int BarTextSel0        = rgbaInt(255, 36, 36, 1.0);
    public static int TxtBoxTint0        = rgbaInt(0, 122, 255, 1.0);
    public static int SendTint0          = rgbaInt(0, 122, 255, 1.0);
    /**
     * Alpha 0.75 * 255 = 191.25, truncated to 191.
     */
    public static int OverlayBG0         = rgbaInt(255, 255, 255, 0.75);
    public static int SelectionColor0    = rgbaInt(68, 156, 255, 1.0);
    public static int ListBG0            = PanelBG0;
    public static int ListSeparator0     = TxtBoxBorder0;
    public static int ListSecondaryText0 = Contrast0;
    public static int MenuTint0          = rgbaInt(85, 166, 255, 1.0);
    public static int ButtonTint0        = rgbaInt(0, 122, 255, 1.0);
    public static int DestructiveTint0   = rgbaInt(255, 50, 50, 1.0);
    public static int DimmedBG0          = rgbaInt(255, 255, 255, 0.4);
    public static int PopupBG0           = rgbaInt(255, 255, 255, 1.0);
    public static int PopupText0         = rgbaInt(19, 19, 19, 1.0);
    public static int PopupTint0         = rgbaInt(0, 122, 255, 1.0);
    public static int PopupBorder0       = rgbaInt(184, 184, 184, 1.0);
    /**
     * Alpha 0.7 * 255 is about 178.5, truncated to 178.
     */
    public static int TranslucentBG0     = rgbaInt(255, 255, 255, 0.7);
    public static int PopupTitle0        = PopupText0;
    /**
     * Alpha 0.1 * 255 is about 25.5, truncated to 25; the skin 1 counterpart below is fully opaque
     * instead.
     */
    public static int ShadowColor0       = rgbaInt(0, 0, 0, 0.1);

    public static int nearWhite = rgbaFraction(0.9921568627450981, 0.9921568627450981, 0.9921568627450981, 1.0);
    /**
     * Gray level 1.0 gives 255 in each channel, and alpha 0.22 * 255 = 56.1 truncates to 56.
     */
    public static int faintOverlay = grayFraction(1.0, 0.22);

    public static int charcoal   = rgbaFraction(0.13725490196078433, 0.13725490196078433, 0.1411764705882353, 1.0);
    public static int BevelBoxColor1     = rgbaInt(30, 30, 30, 1.0);
    public static int CalcTopColor1      = rgbaInt(25, 195, 255, 1.0);
    public static int RightBarColor1     = BevelBoxColor1;
    public static int TextColor1         = rgbaInt(220, 220, 220, 1.0);
    public static int GraphTableBG1      = rgbaInt(35, 35, 35, 1.0);
    public static int ControlBG1         = rgbaInt(31, 30, 36, 1.0);
    /**
     * Alpha 0.9 * 255 is about 229.5, truncated to 229.
     */
    public static int AuxColor1          = rgbaInt(7, 7, 7, 0.9);
    public static int AltBase1           = rgbaInt(0, 186, 255, 1.0);
    public static int HiliText1          = rgbaInt(255, 255, 255, 1.0);
    public static int Contrast1          = rgbaInt(218, 218, 225, 1.0);
    public static int TxtBoxBorder1      = rgbaInt(40, 40, 50, 1.0);
    public static int SecondaryText1     = rgbaInt(228, 228, 235, 1.0);
    public static int EmphasisText1      = rgbaInt(214, 183, 84, 1.0);
    public static int PanelBG1           = rgbaInt(31, 30, 36, 1.0);
    public static int BaseBtn1           = rgbaInt(255, 145, 70, 1.0);
    public static int AccentColor1       = rgbaInt(65, 190, 255, 1.0);
    public static int Highlight1         = rgbaInt(70, 245, 140, 1.0);
    public static int LinkColor1         = rgbaInt(255, 255, 255, 1.0);
    public static int SendButtonText1    = rgbaInt(18, 240, 248, 1.0);
    public static int HeaderLRBorderColor1 = BaseBtn1;
    public static int ToolbarBG1         = rgbaInt(29, 33, 42, 1.0);
    public static int InputBG1           = rgbaInt(21, 21, 21, 1.0);
    public static int BaseBtnFooter1     = rgbaInt(44, 62, 107, 1.0);
    public static int BaseTab1           = rgbaInt(240, 240, 245, 1.0);
    public static int BaseTabSel1        = rgbaInt(0, 236, 0, 1.0);
    public static int BarTextSel1        = rgbaInt(255, 36, 36, 1.0);
    public static int TxtBoxTint1        = rgbaInt(0, 225, 255, 1.0);
    public static int SendTint1          = rgbaInt(70, 190, 255, 1.0);
    public static int OverlayBG1         = rgbaInt(29, 29, 29, 0.75);
    public static int SelectionColor1    = rgbaInt(52, 147, 255, 1.0);
    public static int ListBG1            = PanelBG1;
    public static int ListSeparator1     = TxtBoxBorder1;
    public static int ListSecondaryText1 = Contrast1;
    public static int MenuTint1          = rgbaInt(73, 145, 255, 1.0);
    public static int ButtonTint1        = rgbaInt(0, 122, 255, 1.0);
    public static int DestructiveTint1   = rgbaInt(255, 50, 50, 1.0);
    public static int DimmedBG1          = rgbaInt(29, 29, 29, 0.4);
    public static int PopupBG1           = rgbaInt(36, 36, 36, 1.0);
    public static int PopupText1         = rgbaInt(242, 242, 242, 1.0);
    public static int PopupTint1         = rgbaInt(70, 165, 240, 1.0);
    public static int PopupBorder1       = rgbaInt(100, 100, 100, 1.0);
    public static int TranslucentBG1     = rgbaInt(29, 29, 29, 0.7);
    public static int PopupTitle1        = PopupText1;
    public static int ShadowColor1       = rgbaInt(41, 41, 41, 1.0);

    // ── Helpers ──
    public static int rgbaInt(int r, int g, int b, double a) {
        // Channels in [0..255], alpha in [0..1].
        return Color.argb((int)(a * 255.0), r, g, b);
    }
    /**
     * Each fraction is multiplied by 255.0 and cast to int, so 1.0 gives 255 and 0.5 gives 127
     * (127.5 truncated).
     */
    public static int rgbaFraction(double r, double g, double b, double a) {
        // Channels and alpha in [0..1].
        return Color.argb((int)(a * 255.0), (int)(r * 255.0), (int)(g * 255.0), (int)(b * 255.0));
    }
    /**
     * Uses the same truncation as rgbaFraction. Multiplying a double by the int 255 promotes the
     * product to double, so the result matches the 255.0 form.
     */
    public static int grayFraction(double g, double a) {
        // Computed once so all three channels share the same truncated level.
        int ig = (int)(g * 255);
        return Color.argb((int)(a * 255), ig, ig, ig);
    }

    /**
     * The base color (baseRed/baseGreen/baseBlue) with every channel scaled by factor.
     */
    public static int shadeOf(double factor, double a) {
        // Divides by 255.0 to get a fraction and scales it; rgbaFraction then multiplies back by
        // 255 and truncates. Example: factor 0.5 gives 81 / 255 * 0.5 * 255, about 40.5, which
        // truncates to a red of 40. The factor has to keep each scaled channel at or below 255 for
        // it to fit a channel byte.
        double r = (baseRed   / 255.0) * factor;
        double g = (baseGreen / 255.0) * factor;
        double b = (baseBlue  / 255.0) * factor;
        return rgbaFraction(r, g, b, a);
    }

    /**
     * The alternate color (altRed/altGreen/altBlue) with every channel scaled by factor.
     */
    public static int tintOf(double factor, double a) {
        // Follows the same path as shadeOf but starts from the alt channels. With all three at
        // 253, factor 0.5 gives about 126.5 per channel, truncated to 126, an even gray.
        double r = (altRed   / 255.0) * factor;
        double g = (altGreen / 255.0) * factor;
        double b = (altBlue  / 255.0) * factor;
        return rgbaFraction(r, g, b, a);
    }

}
