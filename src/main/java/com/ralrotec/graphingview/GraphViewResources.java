/*
 * Each constant copies the same-named id from the calculator app's generated R.id class, so code
 * in the graph package can find its layout views through ViewIds without naming that app's R
 * class. The values are set when the class initializes, and they are only meaningful when compared
 * with the ids of views inflated from that app's layouts.
 */
package com.ralrotec.graphingview;

/**
 * View ids of the graph views, under the names their code uses: the app's generated R ids.
 */
public final class GraphViewResources {
    /**
     * One int per layout id, each field named exactly like its R.id entry, including the spelling
     * ParentBottomHorizontalSeporator. A renamed or removed id in the layout stops this class from
     * compiling until the matching field here changes too.
     */
    public static final class ViewIds {
        /**
         * Code should only compare these values with view ids or pass them to findViewById, and
         * should not rely on their numeric values, which the build assigns.
         */
        public static final int ButCalcMode = com.ralrotec.calculatorinfinityall.R.id.ButCalcMode;
        public static final int ButClose = com.ralrotec.calculatorinfinityall.R.id.ButClose;
        public static final int ButExpandCont = com.ralrotec.calculatorinfinityall.R.id.ButExpandCont;
        public static final int ButFxBack = com.ralrotec.calculatorinfinityall.R.id.ButFxBack;
        public static final int ButFxNext = com.ralrotec.calculatorinfinityall.R.id.ButFxNext;
        public static final int ButRefresh = com.ralrotec.calculatorinfinityall.R.id.ButRefresh;
        public static final int ButReg1 = com.ralrotec.calculatorinfinityall.R.id.ButReg1;
        public static final int ButReg2 = com.ralrotec.calculatorinfinityall.R.id.ButReg2;
        public static final int ButReg3 = com.ralrotec.calculatorinfinityall.R.id.ButReg3;
        public static final int ButReg4 = com.ralrotec.calculatorinfinityall.R.id.ButReg4;
        public static final int ButReg5 = com.ralrotec.calculatorinfinityall.R.id.ButReg5;
        public static final int DisplayView = com.ralrotec.calculatorinfinityall.R.id.DisplayView;
        public static final int GridView = com.ralrotec.calculatorinfinityall.R.id.GridView;
        public static final int guideKBTop = com.ralrotec.calculatorinfinityall.R.id.guideKBTop;
        public static final int HeaderView = com.ralrotec.calculatorinfinityall.R.id.HeaderView;
        public static final int InfoContainer = com.ralrotec.calculatorinfinityall.R.id.InfoContainer;
        public static final int KeyDown = com.ralrotec.calculatorinfinityall.R.id.KeyDown;
        public static final int KeyLeft = com.ralrotec.calculatorinfinityall.R.id.KeyLeft;
        public static final int KeyRight = com.ralrotec.calculatorinfinityall.R.id.KeyRight;
        public static final int KeyUp = com.ralrotec.calculatorinfinityall.R.id.KeyUp;
        public static final int LbFx = com.ralrotec.calculatorinfinityall.R.id.LbFx;
        public static final int MathView = com.ralrotec.calculatorinfinityall.R.id.MathView;
        public static final int MidSeparator = com.ralrotec.calculatorinfinityall.R.id.MidSeparator;
        public static final int ParentBottomHorizontalSeporator = com.ralrotec.calculatorinfinityall.R.id.ParentBottomHorizontalSeporator;
        public static final int RegContainerView = com.ralrotec.calculatorinfinityall.R.id.RegContainerView;
        public static final int TblIntg = com.ralrotec.calculatorinfinityall.R.id.TblIntg;
        public static final int TblVal = com.ralrotec.calculatorinfinityall.R.id.TblVal;
        public static final int TopSeparator = com.ralrotec.calculatorinfinityall.R.id.TopSeparator;
    }
}
