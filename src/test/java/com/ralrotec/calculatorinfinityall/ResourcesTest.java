/*
 * Robolectric checks on the app's layout and value resources. The main test walks the LAYOUTS
 * table. It inflates each layout under AppTheme and records every inflation failure, missing view,
 * wrong class or unknown class name as one line of text, so a single run reports all problems at
 * once. Class names are resolved at run time by type(). A second test pins resource ids against
 * literal numbers, and a third checks that the keyboard position dimens are ordered fractions.
 */
package com.ralrotec.calculatorinfinityall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.uicomponent.statplot.STATPlotView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain (non-keypad) layouts: each inflates, and holds every view its code finds by id or by
 * tag, of the class the code casts it to. Classes are named by string so that this test compiles
 * while the packages that own them are still outside the build.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Each entry is made by layout() and then chained ids() and tag() calls. These append to the
     * Spec's keys and classes in step, so the i-th key is checked against the i-th class name. An
     * Integer id is searched with findViewById, and a String tag with findViewWithTag, so tag "0"
     * matches a String tag "0", not an id. The merged flag is true for five entries:
     * stat_plot_item, list_info, stat_result_view, regression_result_view and base_img_key.
     * Entries without keys, such as mathgridcell, only check inflation and the root class.
     */
    private static final Spec[] LAYOUTS = {
            layout(R.layout.activity_main, "FrameLayout", false)
                    .ids("FrameLayout", R.id.CalculatorFrame)
                    .tag("layout/activity_main_0", "FrameLayout"),
            layout(R.layout.calculatorplus_main, "com.ralrotec.calculatorplus.CalculatorView", false)
                    .ids("Guideline", R.id.guideDisplayTop)
                    .ids("FrameLayout", R.id.layoutDisplayBGFrame, R.id.layoutAdsFrame, R.id.layoutDisplayFrame)
                    .ids("com.ralrotec.uicomponent.MainDisplay", R.id.Display)
                    .ids("com.ralrotec.gridview.MathEditorView", R.id.STATEditor)
                    .ids("ConstraintLayout", R.id.BGDisplayView)
                    .ids("View", R.id.BGTopPartGuide)
                    .ids("ImageView", R.id.BGTopPart)
                    .ids("ConstraintLayout", R.id.BGBotPart)
                    .ids("ImageView", R.id.BGBotImagePart)
                    .ids("com.calbelix.view.StaticKeyboardView", R.id.Keyboard)
                    .ids("ViewGroup", R.id.BaseKeyboard, R.id.MatrixPad)
                    .ids("FrameLayout", R.id.AlphaContainer)
                    .ids("TextView", R.id.LbAngle, R.id.LbMode)
                    .ids("ConstraintLayout", R.id.AlphaParentContainer)
                    .ids("Guideline", R.id.guideAlphaPadTop, R.id.guideKeyboardTop, R.id.guideDisplayBot)
                    .ids("ViewGroup", R.id.layoutCalculator)
                    .ids("com.ralrotec.mathview.GMathView", R.id.InputView)
                    .ids("View", R.id.SeparatorView)
                    .ids("TextView", R.id.LbRCL, R.id.LbNoti)
                    .ids("com.ralrotec.listview.MathTableView", R.id.HistoryView)
                    .ids("ProgressBar", R.id.CalcLoadingView)
                    .ids("Guideline", R.id.InputHeightContraint)
                    .ids("TextView", R.id.ButSTATClear, R.id.ButSTATDEL)
                    .ids("Guideline", R.id.ButSTAT_guide)
                    .tag("MathView", "com.ralrotec.mathview.GMathView")
                    .tag("GridView", "com.ralrotec.gridview.MathGridView")
                    .tag("LbTitle", "TextView")
                    .tag("LbMultiply", "TextView")
                    .tag("ButRow", "TextView")
                    .tag("ButCol", "TextView")
                    .tag("ListView", "com.ralrotec.listview.MathTableView$ExtMathTableView")
                    .tag("Table", "com.ralrotec.gridview.MathGridView$ExtMathGridView")
                    .tag("ScrollView", "com.ralrotec.gridview.MathGridView$ExtScrollView")
                    .tag("TopHeader", "com.ralrotec.gridview.MathGridView$MathGridCellView")
                    .tag("LeftHeader", "FrameLayout")
                    .tag("LbFixHeader", "com.ralrotec.gridview.MathGridView$EdgeTextView")
                    .tag("VerticalSeporator", "View")
                    .tag("HorizontalSeporator", "View")
                    .tag("TopHorizontalSeporator", "View")
                    .tag("BottomHorizontalSeporator", "View")
                    .tag("ParentBottomHorizontalSeporator", "View")
                    .tag("col_guide", "Guideline")
                    .tag("header_guide", "Guideline"),
            layout(R.layout.calculatorinfinity_main, "com.ralrotec.calculatorplus.CalculatorView", false)
                    .ids("Guideline", R.id.guideDisplayTop)
                    .ids("FrameLayout", R.id.layoutDisplayBGFrame, R.id.layoutAdsFrame, R.id.layoutDisplayFrame)
                    .ids("com.ralrotec.uicomponent.MainDisplay", R.id.Display)
                    .ids("com.ralrotec.gridview.MathEditorView", R.id.STATEditor)
                    .ids("ConstraintLayout", R.id.BGDisplayView)
                    .ids("View", R.id.BGTopPartGuide)
                    .ids("ImageView", R.id.BGTopPart)
                    .ids("ConstraintLayout", R.id.BGBotPart)
                    .ids("ImageView", R.id.BGBotImagePart)
                    .ids("com.ralrotec.uicomponent.FxHistoryBar", R.id.FxBar)
                    .ids("com.calbelix.view.SlideKeyboardView", R.id.SlideKeyboard)
                    .ids("ViewGroup", R.id.BaseKeyboard, R.id.MatrixPad)
                    .ids("FrameLayout", R.id.AlphaContainer)
                    .ids("TextView", R.id.LbAngle, R.id.LbMode)
                    .ids("ConstraintLayout", R.id.AlphaParentContainer)
                    .ids("Guideline", R.id.guideAlphaPadTop, R.id.guideKeyboardTop, R.id.guideDisplayBot)
                    .ids("ViewGroup", R.id.layoutCalculator)
                    .ids("com.ralrotec.mathview.GMathView", R.id.InputView)
                    .ids("View", R.id.SeparatorView)
                    .ids("TextView", R.id.LbRCL, R.id.LbNoti)
                    .ids("com.ralrotec.listview.MathTableView", R.id.HistoryView)
                    .ids("ProgressBar", R.id.CalcLoadingView)
                    .ids("Guideline", R.id.InputHeightContraint)
                    .tag("MathView", "com.ralrotec.mathview.GMathView")
                    .tag("GridView", "com.ralrotec.gridview.MathGridView")
                    .tag("ListView", "com.ralrotec.listview.MathTableView$ExtMathTableView"),
            layout(R.layout.mathgridcell, "com.ralrotec.gridview.MathGridView$MathGridCellView", false),
            layout(R.layout.mathlistcell, "com.ralrotec.listview.MathTableView$MathTableCellView", false)
                    .ids("com.ralrotec.mathview.GMathView", R.id.MathView)
                    .ids("View", R.id.Separator),
            layout(R.layout.mathlistcell_save, "com.ralrotec.listview.MathTableView$MathTableCellView", false)
                    .ids("com.ralrotec.mathview.GMathView", R.id.MathView)
                    .ids("View", R.id.Separator)
                    .ids("ImageButton", R.id.ButSave),
            layout(R.layout.list_editor_view, "com.ralrotec.gridview.MathEditorView", false)
                    .tag("MathView", "com.ralrotec.mathview.GMathView")
                    .tag("GridView", "com.ralrotec.gridview.MathGridView")
                    .tag("LbTitle", "TextView")
                    .tag("LbMultiply", "TextView")
                    .tag("ButRow", "TextView")
                    .tag("ButCol", "TextView")
                    .tag("Table", "com.ralrotec.gridview.MathGridView$ExtMathGridView")
                    .tag("ScrollView", "com.ralrotec.gridview.MathGridView$ExtScrollView")
                    .tag("TopHeader", "com.ralrotec.gridview.MathGridView$MathGridCellView")
                    .tag("LeftHeader", "FrameLayout")
                    .tag("LbFixHeader", "com.ralrotec.gridview.MathGridView$EdgeTextView")
                    .tag("col_guide", "Guideline")
                    .tag("header_guide", "Guideline"),
            layout(R.layout.matrix_editor_view, "com.ralrotec.gridview.MathEditorView", false)
                    .tag("MathView", "com.ralrotec.mathview.GMathView")
                    .tag("GridView", "com.ralrotec.gridview.MathGridView")
                    .tag("LbTitle", "TextView")
                    .tag("LbMultiply", "TextView")
                    .tag("ButRow", "TextView")
                    .tag("ButCol", "TextView")
                    .tag("Table", "com.ralrotec.gridview.MathGridView$ExtMathGridView"),
            layout(R.layout.equation_editor, "com.ralrotec.uicomponent.eqnviews.EQNView", false)
                    .tag("MathView", "com.ralrotec.mathview.GMathView")
                    .tag("GridView", "com.ralrotec.gridview.MathGridView")
                    .tag("LbTitle", "TextView")
                    .tag("LbMultiply", "TextView")
                    .tag("ButRow", "TextView")
                    .tag("ButCol", "TextView")
                    .ids("TextView", R.id.LbEQNType)
                    .ids("Guideline", R.id.footer_guide),
            layout(R.layout.equation_result, "com.ralrotec.uicomponent.eqnviews.EQNResultView", false)
                    .ids("View", R.id.HeaderView)
                    .ids("TextView", R.id.LbTitle, R.id.ButClose)
                    .ids("ViewGroup", R.id.Container)
                    .ids("Guideline", R.id.guide_boteqn, R.id.guide_botinfo)
                    .ids("TextView", R.id.LbTextSimp)
                    .ids("View", R.id.SimpLine)
                    .ids("TextView", R.id.LbTextInfo)
                    .ids("View", R.id.InfoLine)
                    .ids("TextView", R.id.LbTextRoots)
                    .ids("View", R.id.RootLine, R.id.EndLine)
                    .ids("TextView", R.id.ButFraction)
                    .ids("com.ralrotec.listview.MathTableView", R.id.TableEQN, R.id.TableInfo, R.id.TableRoots)
                    .tag("ListView", "com.ralrotec.listview.MathTableView$ExtMathTableView"),
            layout(R.layout.table_editor_view, "com.ralrotec.uicomponent.TableEditorView", false)
                    .ids("TextView", R.id.LbTitle)
                    .ids("com.ralrotec.listview.MathTableView", R.id.Table)
                    .ids("View", R.id.TitleSeparator)
                    .ids("Guideline", R.id.ConsHeight)
                    .tag("ListView", "com.ralrotec.listview.MathTableView$ExtMathTableView"),
            layout(R.layout.geo_solver_view, "com.ralrotec.uicomponent.GeoSolverView", false)
                    .ids("TextView", R.id.LbTitle)
                    .ids("com.ralrotec.listview.MathTableView", R.id.Table)
                    .ids("View", R.id.TitleSeparator)
                    .ids("Guideline", R.id.ConsHeight)
                    .ids("TextView", R.id.ButReset, R.id.ButGraph, R.id.ButSolve),
            layout(R.layout.yvar_view, "com.ralrotec.uicomponent.YVarView", false)
                    .ids("TextView", R.id.LbTitle)
                    .ids("com.ralrotec.listview.MathTableView", R.id.Table)
                    .ids("View", R.id.TitleSeparator)
                    .ids("Guideline", R.id.ConsHeight),
            layout(R.layout.dictionary_display_view, "com.ralrotec.uicomponent.DictionaryDisplayView", false)
                    .ids("TextView", R.id.LbTitle)
                    .ids("com.ralrotec.listview.MathTableView", R.id.Table)
                    .ids("View", R.id.TitleSeparator)
                    .ids("Guideline", R.id.ConsHeight),
            layout(R.layout.yvar_config_view, "com.ralrotec.uicomponent.YVarConfigView", false)
                    .ids("TextView", R.id.LbHeader, R.id.ButClose)
                    .ids("TabLayout", R.id.SegSign, R.id.SegLine, R.id.SegOnOff, R.id.SegLineWidth)
                    .ids("View", R.id.ColorsView)
                    .ids("ViewGroup", R.id.ButtonRow1, R.id.ButtonRow2)
                    .tag("0", "View"),
            layout(R.layout.program_editor_view, "com.ralrotec.uicomponent.ProgramEditorView", false)
                    .ids("com.ralrotec.mathview.GMathView", R.id.SubInputView),
            layout(R.layout.program_table_view, "com.ralrotec.uicomponent.ProgramTableView", false)
                    .ids("com.ralrotec.listview.MathTableView", R.id.MList)
                    .ids("ViewGroup", R.id.MenuView)
                    .ids("TextView", R.id.MenuTitle)
                    .ids("View", R.id.MenuSeparator)
                    .ids("TextView", R.id.MenuOption1, R.id.MenuOption2, R.id.MenuOption3, R.id.MenuOption4,
                            R.id.MenuOption5, R.id.MenuOption6, R.id.MenuOption7),
            layout(R.layout.stat_plot_view, "com.ralrotec.uicomponent.statplot.STATPlotView", false)
                    .ids("ViewGroup", R.id.ColorView)
                    .ids("com.ralrotec.uicomponent.statplot.STATPlotItem", R.id.ViewPlot1, R.id.ViewPlot2, R.id.ViewPlot3, R.id.ViewPlot4,
                            R.id.ViewPlot5, R.id.ViewPlot6)
                    .tag("0", "Button"),
            layout(R.layout.stat_plot_item, "FrameLayout", true)
                    .ids("TextView", R.id.LbX, R.id.LbY)
                    .ids("TabLayout", R.id.TabListX, R.id.TabListY)
                    .ids("Button", R.id.ButColor)
                    .ids("TabLayout", R.id.TabListDot, R.id.TabListLine),
            layout(R.layout.subtitle_box_view, "com.ralrotec.uicomponent.cviews.CSubtitleBoxView", false)
                    .ids("TextView", R.id.SubTitleText),
            layout(R.layout.config_view, "com.ralrotec.uicomponent.ConfigView", false)
                    .ids("TextView", R.id.LbTitle)
                    .ids("Button", R.id.ButTopClose, R.id.ButBottomClose)
                    .ids("ScrollView", R.id.Container)
                    .ids("LinearLayout", R.id.MainView)
                    .ids("View", R.id.TopSeperator, R.id.BottomSeperator)
                    .ids("TabLayout", R.id.TabNotation, R.id.TabDecimal, R.id.TabAngle, R.id.TabYVar,
                            R.id.TabNumber, R.id.TabFraction, R.id.TabGraphLayout, R.id.TabPolarGC,
                            R.id.TabCoordinate, R.id.TabGrid, R.id.TabAxes, R.id.TabDisplay,
                            R.id.TabFxHint, R.id.TabSound, R.id.TabTapic, R.id.TabLanguage,
                            R.id.TabSkin, R.id.TabFullscreen, R.id.TabFxReturn)
                    .ids("Button", R.id.ButUpgrade, R.id.ButRestore, R.id.ButWVideo, R.id.ButResetMODE,
                            R.id.ButResetClear, R.id.ButRateReview, R.id.ButSupportEmail, R.id.ButOfficalWebsite)
                    .ids("View", R.id.TxtGRAPHTABLE),
            layout(R.layout.config_view_infinity, "com.ralrotec.uicomponent.ConfigView", false)
                    .ids("TextView", R.id.LbTitle)
                    .ids("Button", R.id.ButTopClose)
                    .ids("ScrollView", R.id.Container)
                    .ids("LinearLayout", R.id.MainView)
                    .ids("TabLayout", R.id.TabAngle, R.id.TabLanguage)
                    .ids("Button", R.id.ButResetClear),
            layout(R.layout.scroffset_config_view, "com.ralrotec.uicomponent.ConfigView", false)
                    .ids("TextView", R.id.LbTitle)
                    .ids("Button", R.id.ButTopClose)
                    .ids("ScrollView", R.id.Container)
                    .ids("LinearLayout", R.id.MainView)
                    .ids("SeekBar", R.id.SeekBarTop, R.id.SeekBarBot)
                    .ids("TextView", R.id.ButResetSeek),
            layout(R.layout.document_page, "com.ralrotec.uicomponent.documentview.DocumentPage", false)
                    .ids("ListView", R.id.tableView)
                    .ids("com.github.barteksc.pdfviewer.PDFView", R.id.PDFView)
                    .ids("android.webkit.WebView", R.id.WebView),
            layout(R.layout.document_page_inf, "com.ralrotec.uicomponent.documentview.DocumentPage", false)
                    .ids("ListView", R.id.tableView)
                    .ids("com.github.barteksc.pdfviewer.PDFView", R.id.PDFView)
                    .ids("android.webkit.WebView", R.id.WebView),
            layout(R.layout.docpage_header, "View", false)
                    .ids("TextView", R.id.TextView),
            layout(R.layout.docpage_paragraph, "View", false)
                    .ids("TextView", R.id.TextView),
            layout(R.layout.docpage_expression, "View", false)
                    .ids("TextView", R.id.TextView)
                    .ids("com.ralrotec.mathview.GMathView", R.id.GMathView),
            layout(R.layout.docpage_image, "ConstraintLayout", false)
                    .ids("ImageView", R.id.ImageView)
                    .ids("com.felipecsl.gifimageview.library.GifImageView", R.id.GIFImageView),
            layout(R.layout.list_info, "ConstraintLayout", true)
                    .ids("ListView", R.id.listView)
                    .ids("LinearLayout", R.id.sectionView)
                    .ids("Button", R.id.btnBack)
                    .ids("TextView", R.id.tvTitle)
                    .ids("TabLayout", R.id.tabs)
                    .ids("Button", R.id.btnClose)
                    .ids("View", R.id.nodeContentView)
                    .ids("TextView", R.id.tvNodeTitle)
                    .ids("Button", R.id.btnNodeBack, R.id.btnCloseNode, R.id.btnNodeInsert)
                    .ids("ConstraintLayout", R.id.contentView)
                    .ids("View", R.id.topLine, R.id.bottomLine)
                    .ids("LinearLayout", R.id.historyQueueLayout)
                    .ids("TextView", R.id.historyIcon)
                    .ids("HorizontalScrollView", R.id.historyQueue)
                    .ids("View", R.id.sectionBG),
            layout(R.layout.stat_result_view, "ConstraintLayout", true)
                    .ids("ListView", R.id.listView)
                    .ids("LinearLayout", R.id.sectionView)
                    .ids("Button", R.id.btnBack)
                    .ids("TextView", R.id.tvTitle)
                    .ids("TabLayout", R.id.tabs)
                    .ids("Button", R.id.btnClose)
                    .ids("View", R.id.nodeContentView)
                    .ids("TextView", R.id.tvNodeTitle)
                    .ids("Button", R.id.btnNodeBack, R.id.btnCloseNode, R.id.btnNodeInsert)
                    .ids("ConstraintLayout", R.id.contentView)
                    .ids("View", R.id.topLine, R.id.bottomLine)
                    .ids("LinearLayout", R.id.historyQueueLayout)
                    .ids("TextView", R.id.historyIcon)
                    .ids("HorizontalScrollView", R.id.historyQueue)
                    .ids("com.ralrotec.gridview.MathEditorView", R.id.STATVarView)
                    .ids("TextView", R.id.ButSortVal, R.id.ButSortAbs, R.id.ButSortFre)
                    .tag("GridView", "com.ralrotec.gridview.MathGridView"),
            layout(R.layout.regression_result_view, "ConstraintLayout", true)
                    .ids("ListView", R.id.listView)
                    .ids("LinearLayout", R.id.sectionView)
                    .ids("Button", R.id.btnBack)
                    .ids("TextView", R.id.tvTitle)
                    .ids("TabLayout", R.id.tabs)
                    .ids("Button", R.id.btnClose)
                    .ids("View", R.id.nodeContentView)
                    .ids("TextView", R.id.tvNodeTitle)
                    .ids("Button", R.id.btnNodeBack, R.id.btnCloseNode, R.id.btnNodeInsert)
                    .ids("ConstraintLayout", R.id.contentView)
                    .ids("View", R.id.topLine, R.id.bottomLine)
                    .ids("LinearLayout", R.id.historyQueueLayout)
                    .ids("TextView", R.id.historyIcon)
                    .ids("HorizontalScrollView", R.id.historyQueue),
            layout(R.layout.item_row, "ViewGroup", false)
                    .ids("TextView", R.id.tvMainText)
                    .ids("View", R.id.lineSeparator)
                    .ids("TextView", R.id.tvSubText, R.id.tvStartText, R.id.tvIcon)
                    .ids("View", R.id.tvPRO),
            layout(R.layout.section, "View", false)
                    .ids("TextView", R.id.tvSectionName),
            layout(R.layout.history_queue, "LinearLayout", false)
                    .ids("LinearLayout", R.id.historyQueueLayout),
            layout(R.layout.history_item, "View", false)
                    .ids("TextView", R.id.tvItemName),
            layout(R.layout.history_item_flexible, "View", false)
                    .ids("TextView", R.id.tvItemName),
            layout(R.layout.history_action, "View", false)
                    .ids("TextView", R.id.tvIconAction),
            layout(R.layout.main_graph_view, "com.ralrotec.graphingview.GraphingView", false)
                    .ids("com.ralrotec.graphingview.GraphingCALCView", R.id.GraphCALCView)
                    .ids("ViewGroup", R.id.DisplayView, R.id.HeaderView)
                    .ids("TextView", R.id.LbFx, R.id.ButFxBack, R.id.ButFxNext, R.id.ButClose,
                            R.id.KeyLeft, R.id.KeyRight, R.id.KeyUp, R.id.KeyDown,
                            R.id.ButCalcMode)
                    .ids("com.ralrotec.listview.MathTableView", R.id.TblVal, R.id.TblIntg)
                    .ids("Guideline", R.id.guideKBTop)
                    .ids("com.ralrotec.graphingview.MainTableView", R.id.GraphTableView)
                    .ids("com.ralrotec.gridview.MathGridView", R.id.GridView)
                    .ids("com.ralrotec.mathview.GMathView", R.id.MathView)
                    .ids("TextView", R.id.ButRefresh)
                    .ids("View", R.id.ParentBottomHorizontalSeporator)
                    .ids("com.ralrotec.graphingview.RegressionView", R.id.GraphRegressionView)
                    .ids("View", R.id.TopSeparator, R.id.MidSeparator)
                    .ids("ScrollView", R.id.RegContainerView)
                    .ids("TextView", R.id.ButReg1, R.id.ButReg2, R.id.ButReg3, R.id.ButReg4,
                            R.id.ButReg5, R.id.ButExpandCont)
                    .ids("ViewGroup", R.id.InfoContainer),
            layout(R.layout.periodic_table, "View", false)
                    .ids("View", R.id.ButClose),
            layout(R.layout.alphapad_main, "com.ralrotec.uicomponent.alphapad.AlphaPad", false)
                    .ids("Guideline", R.id.guideFxViewBot)
                    .ids("TabLayout", R.id.FxTab)
                    .ids("FrameLayout", R.id.FxContainer, R.id.FxContainerContainer)
                    .ids("TextView", R.id.LbTitle)
                    .ids("View", R.id.TitleContainer, R.id.Separator)
                    .ids("com.ralrotec.uicomponent.alphapad.BaseKeyboard", R.id.MainKeyboard)
                    .ids("View", R.id.MainKeyboardCover, R.id.SeparatorMid, R.id.ButConvClose),
            layout(R.layout.converter_pad, "com.ralrotec.uicomponent.alphapad.AlphaPad", false)
                    .ids("Guideline", R.id.guideFxViewBot)
                    .ids("TabLayout", R.id.FxTab)
                    .ids("FrameLayout", R.id.FxContainer, R.id.FxContainerContainer)
                    .ids("TextView", R.id.LbTitle)
                    .ids("View", R.id.TitleContainer, R.id.Separator)
                    .ids("com.ralrotec.uicomponent.alphapad.BaseKeyboard", R.id.MainKeyboard)
                    .ids("View", R.id.MainKeyboardCover, R.id.SeparatorMid, R.id.ButConvClose),
            layout(R.layout.alpha_tab_content_1, "com.ralrotec.uicomponent.alphapad.AlphaTabContent", false)
                    .ids("TextView", R.id.textFraction, R.id.textMixedFraction, R.id.textToFract, R.id.textToMixedFract,
                            R.id.textToDMS, R.id.textabs, R.id.textSigma, R.id.textnDeriv,
                            R.id.textfnInt, R.id.textlogBASE),
            layout(R.layout.alpha_tab_content_2, "com.ralrotec.uicomponent.alphapad.AlphaTabContent", false)
                    .ids("TabLayout", R.id.TabLayout_Row, R.id.TabLayout_Col)
                    .ids("Button", R.id.ButtonOK),
            layout(R.layout.alpha_tab_content_3, "com.ralrotec.uicomponent.alphapad.AlphaTabContent", false)
                    .ids("TextView", R.id.Y1, R.id.Y2, R.id.Y3, R.id.Y4,
                            R.id.Y5, R.id.Y6, R.id.Y7, R.id.Y8,
                            R.id.Y9, R.id.Y0)
                    .ids("View", R.id.TvFreeBadge),
            layout(R.layout.alpha_tab_content_4, "com.ralrotec.uicomponent.alphapad.AlphaTabContent", false)
                    .ids("TextView", R.id.B3, R.id.B4, R.id.B5, R.id.B6,
                            R.id.B7, R.id.B9, R.id.Bd, R.id.B11,
                            R.id.B12, R.id.B13, R.id.B14, R.id.B15,
                            R.id.BIN, R.id.OCT, R.id.HEX, R.id.SHL,
                            R.id.TwoS, R.id.SHR, R.id.ToBIN, R.id.ToOCT,
                            R.id.ToHEX)
                    .ids("View", R.id.TvFreeBadge),
            layout(R.layout.alpha_tab_content_5, "com.ralrotec.uicomponent.alphapad.AlphaTabContent", false)
                    .ids("ViewGroup", R.id.ConverterTab),
            layout(R.layout.keyboard_alpha_abc, "com.ralrotec.uicomponent.alphapad.BaseKeyboard", false)
                    .ids("com.ralrotec.uicomponent.alphapad.BaseKeyboardKey", R.id.KeyQuote, R.id.KeySolve)
                    .ids("View", R.id.KBRow1, R.id.KBRow3),
            layout(R.layout.keyboard_alpha_123, "com.ralrotec.uicomponent.alphapad.BaseKeyboard", false)
                    .ids("View", R.id.KBRow1, R.id.KBRow3),
            layout(R.layout.keyboard_alpha_other, "com.ralrotec.uicomponent.alphapad.BaseKeyboard", false)
                    .ids("View", R.id.KBRow1, R.id.KBRow3),
            layout(R.layout.keyboard_popupview, "TextView", false),
            layout(R.layout.base_keyboard_portrait_dark, "View", false)
                    .ids("com.shawnlin.numberpicker.NumberPicker", R.id.basePickerMain)
                    .ids("TextView", R.id.normalKeyBase)
                    .ids("ConstraintLayout", R.id.secondBaseView)
                    .ids("TextView", R.id.secondKeyBack)
                    .ids("View", R.id.normalKey0, R.id.normalKey1, R.id.normalKey2, R.id.normalKey3,
                            R.id.normalKey4, R.id.normalKey5, R.id.normalKey6, R.id.normalKey7,
                            R.id.normalKey8, R.id.normalKey9, R.id.normalKeyA, R.id.normalKeyB,
                            R.id.normalKeyC, R.id.normalKeyD, R.id.normalKeyE, R.id.normalKeyF,
                            R.id.normalKey2s, R.id.normalKeyAC, R.id.normalKeyAND, R.id.normalKeyBIN,
                            R.id.normalKeyDEC, R.id.normalKeyDel, R.id.normalKeyDivOp, R.id.normalKeyDown,
                            R.id.normalKeyHEX, R.id.normalKeyLeft, R.id.normalKeyLeftPar, R.id.normalKeyLeftShift,
                            R.id.normalKeyMOD, R.id.normalKeyMinusOp, R.id.normalKeyMulOp, R.id.normalKeyNOT,
                            R.id.normalKeyOCT, R.id.normalKeyOR, R.id.normalKeyPlusOp, R.id.normalKeyRedo,
                            R.id.normalKeyRight, R.id.normalKeyRightPar, R.id.normalKeyRightShift, R.id.normalKeyUndo,
                            R.id.normalKeyUp, R.id.normalKeyXOR, R.id.EqualKey, R.id.ResKey,
                            R.id.menuKeyMain, R.id.menuKeyConverter, R.id.menuKeyConstant, R.id.secondKey11,
                            R.id.secondKey12, R.id.secondKey13, R.id.secondKey14, R.id.secondKey15,
                            R.id.secondKey21, R.id.secondKey22, R.id.secondKey23, R.id.secondKey24,
                            R.id.secondKey25, R.id.secondKey31, R.id.secondKey32, R.id.secondKey33,
                            R.id.secondKey34, R.id.secondKey35),
            layout(R.layout.base_keyboard_portrait_light, "View", false)
                    .ids("com.shawnlin.numberpicker.NumberPicker", R.id.basePickerMain)
                    .ids("TextView", R.id.normalKeyBase)
                    .ids("ConstraintLayout", R.id.secondBaseView)
                    .ids("TextView", R.id.secondKeyBack)
                    .ids("View", R.id.normalKey0, R.id.normalKey1, R.id.normalKey2, R.id.normalKey3,
                            R.id.normalKey4, R.id.normalKey5, R.id.normalKey6, R.id.normalKey7,
                            R.id.normalKey8, R.id.normalKey9, R.id.normalKeyA, R.id.normalKeyB,
                            R.id.normalKeyC, R.id.normalKeyD, R.id.normalKeyE, R.id.normalKeyF,
                            R.id.normalKey2s, R.id.normalKeyAC, R.id.normalKeyAND, R.id.normalKeyBIN,
                            R.id.normalKeyDEC, R.id.normalKeyDel, R.id.normalKeyDivOp, R.id.normalKeyDown,
                            R.id.normalKeyHEX, R.id.normalKeyLeft, R.id.normalKeyLeftPar, R.id.normalKeyLeftShift,
                            R.id.normalKeyMOD, R.id.normalKeyMinusOp, R.id.normalKeyMulOp, R.id.normalKeyNOT,
                            R.id.normalKeyOCT, R.id.normalKeyOR, R.id.normalKeyPlusOp, R.id.normalKeyRedo,
                            R.id.normalKeyRight, R.id.normalKeyRightPar, R.id.normalKeyRightShift, R.id.normalKeyUndo,
                            R.id.normalKeyUp, R.id.normalKeyXOR, R.id.EqualKey, R.id.ResKey,
                            R.id.menuKeyMain, R.id.menuKeyConverter, R.id.menuKeyConstant, R.id.secondKey11,
                            R.id.secondKey12, R.id.secondKey13, R.id.secondKey14, R.id.secondKey15,
                            R.id.secondKey21, R.id.secondKey22, R.id.secondKey23, R.id.secondKey24,
                            R.id.secondKey25, R.id.secondKey31, R.id.secondKey32, R.id.secondKey33,
                            R.id.secondKey34, R.id.secondKey35),
            layout(R.layout.matrix_pad_dark, "View", false)
                    .ids("ViewGroup", R.id.MPadKeyGroup)
                    .ids("View", R.id.MPadNewKey)
                    .ids("ViewGroup", R.id.MPadResizeKey)
                    .ids("View", R.id.MPadResizeKeyImg)
                    .ids("TextView", R.id.MPadResizeKeyText)
                    .ids("View", R.id.MPadKeyDone)
                    .ids("TextView", R.id.MPadKey11, R.id.MPadKey12, R.id.MPadKey13, R.id.MPadKey14,
                            R.id.MPadKey15, R.id.MPadKey16, R.id.MPadKey17, R.id.MPadKey21,
                            R.id.MPadKey22, R.id.MPadKey23, R.id.MPadKey24, R.id.MPadKey25,
                            R.id.MPadKey26, R.id.MPadKey27, R.id.MPadKey31, R.id.MPadKey32,
                            R.id.MPadKey33, R.id.MPadKey34, R.id.MPadKey35, R.id.MPadKey36,
                            R.id.MPadKey37, R.id.MPadKey41, R.id.MPadKey42, R.id.MPadKey43,
                            R.id.MPadKey44, R.id.MPadKey45, R.id.MPadKey46, R.id.MPadKey47,
                            R.id.MPadKey51, R.id.MPadKey52, R.id.MPadKey53, R.id.MPadKey54,
                            R.id.MPadKey55, R.id.MPadKey56, R.id.MPadKey57, R.id.MPadKey61,
                            R.id.MPadKey62, R.id.MPadKey63, R.id.MPadKey64, R.id.MPadKey65,
                            R.id.MPadKey66, R.id.MPadKey67, R.id.MPadKey71, R.id.MPadKey72,
                            R.id.MPadKey73, R.id.MPadKey74, R.id.MPadKey75, R.id.MPadKey76,
                            R.id.MPadKey77),
            layout(R.layout.matrix_pad_light, "View", false)
                    .ids("ViewGroup", R.id.MPadKeyGroup)
                    .ids("View", R.id.MPadNewKey)
                    .ids("ViewGroup", R.id.MPadResizeKey)
                    .ids("View", R.id.MPadResizeKeyImg)
                    .ids("TextView", R.id.MPadResizeKeyText)
                    .ids("View", R.id.MPadKeyDone)
                    .ids("TextView", R.id.MPadKey11, R.id.MPadKey12, R.id.MPadKey13, R.id.MPadKey14,
                            R.id.MPadKey15, R.id.MPadKey16, R.id.MPadKey17, R.id.MPadKey21,
                            R.id.MPadKey22, R.id.MPadKey23, R.id.MPadKey24, R.id.MPadKey25,
                            R.id.MPadKey26, R.id.MPadKey27, R.id.MPadKey31, R.id.MPadKey32,
                            R.id.MPadKey33, R.id.MPadKey34, R.id.MPadKey35, R.id.MPadKey36,
                            R.id.MPadKey37, R.id.MPadKey41, R.id.MPadKey42, R.id.MPadKey43,
                            R.id.MPadKey44, R.id.MPadKey45, R.id.MPadKey46, R.id.MPadKey47,
                            R.id.MPadKey51, R.id.MPadKey52, R.id.MPadKey53, R.id.MPadKey54,
                            R.id.MPadKey55, R.id.MPadKey56, R.id.MPadKey57, R.id.MPadKey61,
                            R.id.MPadKey62, R.id.MPadKey63, R.id.MPadKey64, R.id.MPadKey65,
                            R.id.MPadKey66, R.id.MPadKey67, R.id.MPadKey71, R.id.MPadKey72,
                            R.id.MPadKey73, R.id.MPadKey74, R.id.MPadKey75, R.id.MPadKey76,
                            R.id.MPadKey77),
            layout(R.layout.number_conversion_dark, "View", false)
                    .ids("TextView", R.id.valueSCI, R.id.valueENG, R.id.valueDEG, R.id.valueBIN,
                            R.id.valueOCT, R.id.valueHEX)
                    .ids("View", R.id.numConvItemSCI, R.id.numConvItemENG, R.id.numConvItemDEG, R.id.numConvItemBIN,
                            R.id.numConvItemOCT, R.id.numConvItemHEX)
                    .ids("Button", R.id.numConvButtonBack)
                    .ids("View", R.id.buttonENG)
                    .ids("TextView", R.id.NumConvCopyText)
                    .tag("valueText", "TextView"),
            layout(R.layout.number_conversion_light, "View", false)
                    .ids("TextView", R.id.valueSCI, R.id.valueENG, R.id.valueDEG, R.id.valueBIN,
                            R.id.valueOCT, R.id.valueHEX)
                    .ids("View", R.id.numConvItemSCI, R.id.numConvItemENG, R.id.numConvItemDEG, R.id.numConvItemBIN,
                            R.id.numConvItemOCT, R.id.numConvItemHEX)
                    .ids("Button", R.id.numConvButtonBack)
                    .ids("View", R.id.buttonENG)
                    .ids("TextView", R.id.NumConvCopyText)
                    .tag("valueText", "TextView"),
            layout(R.layout.paid_menu_view, "ConstraintLayout", false)
                    .ids("ConstraintLayout", R.id.MenuBG)
                    .ids("ImageButton", R.id.menuItem1, R.id.menuItem2, R.id.menuItem3, R.id.menuItem4,
                            R.id.menuItem5, R.id.menuItem6, R.id.menuItem7, R.id.menuItem8,
                            R.id.menuItem9, R.id.menuItem10, R.id.menuItem11, R.id.menuItem12,
                            R.id.menuItem13, R.id.menuItem14)
                    .ids("Button", R.id.buttonMenuBack)
                    .ids("TextView", R.id.menuLabel)
                    .ids("Button", R.id.menuItemAlgebraComingSoon),
            layout(R.layout.free_menu_view, "ConstraintLayout", false)
                    .ids("ConstraintLayout", R.id.MenuBG)
                    .ids("ImageButton", R.id.menuItemInfinity)
                    .ids("ConstraintLayout", R.id.ViewItemInfinity)
                    .ids("ImageButton", R.id.menuItem1, R.id.menuItem5, R.id.menuItem8, R.id.menuItem9,
                            R.id.menuItem10, R.id.menuItem11)
                    .ids("Button", R.id.buttonMenuBack)
                    .ids("TextView", R.id.menuLabel)
                    .ids("Button", R.id.menuItemAlgebraComingSoon)
                    .ids("ImageView", R.id.imageViewNoti),
            layout(R.layout.promo_view, "View", false)
                    .ids("View", R.id.PromoTopBar)
                    .ids("ImageView", R.id.PromoMainImg1, R.id.PromoMainImg2, R.id.PromoMainImg3, R.id.PromoMainImg4)
                    .ids("View", R.id.PromoUBBar, R.id.PromoFeatureList, R.id.PromoMainImgContainer, R.id.PromoDetailView)
                    .ids("ImageView", R.id.PromoDetailImg1, R.id.PromoDetailImg2, R.id.PromoDetailImg3)
                    .ids("TextView", R.id.PromoDetailTitle, R.id.PromoDetailDesc)
                    .ids("View", R.id.PromoUpgradeButton, R.id.PromoCloseButton, R.id.PromoUBStatUpgrade, R.id.PromoUBStatReview,
                            R.id.PromoUBStatVideo)
                    .ids("TextView", R.id.PromoFeatureUpgradeBtn, R.id.PromoFeatureDemoVideoBtn)
                    .ids("View", R.id.PromoSaleBadgeGroup)
                    .ids("TextView", R.id.PromoSaleBadgePercent, R.id.PromoSaleBadgeHours)
                    .ids("ViewGroup", R.id.PromoFeatureItem1, R.id.PromoFeatureItem2, R.id.PromoFeatureItem3, R.id.PromoFeatureItem4,
                            R.id.PromoFeatureItem5, R.id.PromoFeatureItem6, R.id.PromoFeatureItem7, R.id.PromoFeatureItem8,
                            R.id.PromoFeatureItem9),
            layout(R.layout.base_img_key, "ConstraintLayout", true)
                    .ids("ImageView", R.id.keyImg),
            layout(R.layout.fragment_converter, "View", false)
                    .ids("ListView", R.id.lvShowConst)
                    .ids("EditText", R.id.etInput1, R.id.etInput2)
                    .ids("ImageView", R.id.imCoverter)
                    .ids("TextView", R.id.imNextLeft, R.id.imNextRight, R.id.tvInsertText)
                    .ids("View", R.id.contrain)
                    .ids("TextView", R.id.tvUnitLeft, R.id.tvUnitRight, R.id.tvUnitFullNameLeft, R.id.tvUnitFullNameRight,
                            R.id.tvBy, R.id.tvConst)
                    .ids("ImageView", R.id.imToScreenConverter)
                    .ids("View", R.id.ViewSelLeft, R.id.ViewSelRight),
            layout(R.layout.item_row_const, "View", false)
                    .ids("TextView", R.id.tvValue, R.id.tvFullName)
    };

    /**
     * Problems are collected for every layout before one assertion at the end, so one broken
     * layout does not hide the rest. The failure message starts with the problem count and lists
     * one problem per line.
     */
    @Test
    public void everyLayoutInflatesAndHoldsTheViewsItsCodeFinds() {
        // Layouts are inflated against R.style.AppTheme, so theme attribute references in them
        // resolve against that theme whatever the application's own theme is.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> problems = new ArrayList<>();

        for (Spec spec : LAYOUTS) {
            // The entry name, such as "activity_main", begins every problem line for this layout.
            String name = context.getResources().getResourceEntryName(spec.layout);
            View root;
            try {
                if (spec.merged) {
                    // The parent is built by reflection through a public constructor taking only a
                    // Context. A missing constructor, or a class that is not a ViewGroup, throws
                    // here and is reported as "does not inflate".
                    ViewGroup parent = (ViewGroup) type(spec.rootClass).getConstructor(Context.class).newInstance(context);
                    // With attachToRoot true, inflate returns the parent itself with the layout's
                    // children added. The root's class is not checked, because the test chose it.
                    root = inflater.inflate(spec.layout, parent, true);
                } else {
                    // A throwaway FrameLayout gives the root's layout parameters a parent to be
                    // generated from. With attach false, the layout's own root comes back
                    // unattached.
                    root = inflater.inflate(spec.layout, new FrameLayout(context), false);
                    // This is the only place a root class is checked.
                    check(problems, name, "root", root, spec.rootClass);
                }
            } catch (Throwable e) {
                // Walks to the innermost cause, so the problem line shows the underlying exception
                // rather than the InflateException or reflection wrapper around it.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                // Catching Throwable also records Errors, such as a class that fails to load or
                // initialize, instead of ending the test. A ClassNotFoundException from type() for
                // a merged root lands here too.
                problems.add(name + ": does not inflate: " + cause);
                // Without a root there is nothing to search, so this layout's keys are skipped.
                continue;
            }
            // keys and classes have equal length, because ids() and tag() always append to both
            // together.
            for (int i = 0; i < spec.keys.size(); i++) {
                Object key = spec.keys.get(i);
                View view = find(root, key);
                // The fallback search runs only when the root misses the key and is a GraphingView
                // or STATPlotView. In every other case detachedPanel returns null and the miss
                // stands.
                if (view == null && detachedPanel(root) != null) view = find(detachedPanel(root), key);
                // An id is labelled by its resource entry name, a tag by its string, for example
                // "id Display" or "tag MathView".
                String label = key instanceof Integer
                        ? "id " + context.getResources().getResourceEntryName((Integer) key) : "tag " + key;
                // A view that was not found is passed on as null, and check reports it as missing.
                check(problems, name, label, view, spec.classes.get(i));
            }
        }

        // With two problems, the message reads "2 problems:" followed by the two lines. An empty
        // list passes.
        assertTrue(problems.size() + " problems:\n" + String.join("\n", problems), problems.isEmpty());
    }

    /** MathTableView, MathGridView and calculationcore hold these ids as numbers. */
    @Test
    public void pinnedIdsKeepTheNumbersTheCodeHolds() {
        // These literals must equal the generated R values exactly. Adding or removing resources
        // can shift the generated ids, and then this test fails, marking the copies of these
        // numbers held elsewhere as out of step.
        assertEquals(0x7f0900ee, R.id.MathView);
        assertEquals(0x7f09015d, R.id.Separator);
        // The two cell layouts that MathGridView and MathTableView hold by number.
        assertEquals(0x7f0b005a, R.layout.mathgridcell);
        assertEquals(0x7f0b005b, R.layout.mathlistcell);
        // Raw program resources that calculationcore holds by number.
        assertEquals(0x7f0d000a, R.raw.fibo_generator);
        assertEquals(0x7f0d0016, R.raw.next_prime);
        assertEquals(0x7f0d0019, R.raw.prime_check);
        assertEquals(0x7f0d001a, R.raw.prime_generator);
        assertEquals(0x7f0d001b, R.raw.quad_solver);
        assertEquals(0x7f0d001e, R.raw.sys_eqn_xy_solver);
    }

    /** CalculatorView reads the keyboard's top edge as a fraction of its height. */
    @Test
    public void keyboardPositionsAreFractionsWithTheLoweredKeyboardBelow() {
        // Dimens need no theme, so the plain application context is enough here.
        Context context = RuntimeEnvironment.getApplication();
        // Each row pairs the up position with the down position: first the main keyboard, then the
        // Infinity keyboard.
        float[][] upDown = {
                {fraction(context, R.dimen.KBUP_PERCENT), fraction(context, R.dimen.KBDOWN_PERCENT)},
                {fraction(context, R.dimen.KB_INF_UP_PERCENT), fraction(context, R.dimen.KB_INF_DOWN_PERCENT)}};
        for (float[] pair : upDown) {
            // Both values must lie strictly inside 0 and 1, with the lowered position the larger
            // fraction. For example, up 0.4 and down 0.6 passes, while equal values, or values of
            // 0 or 1, fail.
            assertTrue(0 < pair[0] && pair[0] < pair[1] && pair[1] < 1);
        }
    }

    /**
     * getValue with resolveRefs true follows references to the final value. The TYPE_FLOAT check
     * makes a dimen declared with a unit or as a percentage fraction fail, instead of being read
     * as something else.
     */
    private static float fraction(Context context, int id) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(id, value, true);
        assertEquals(TypedValue.TYPE_FLOAT, value.type);
        return value.getFloat();
    }

    private static View find(View root, Object key) {
        // Both lookups search the root itself and then its descendants, and return the first
        // match.
        return key instanceof Integer ? root.findViewById((Integer) key) : root.findViewWithTag(key);
    }

    /**
     * GraphingView and STATPlotView take their CALC panel and colour palette out of the layout in
     * onFinishInflate and add them back when shown: the views those hold are looked up there.
     */
    private static View detachedPanel(View root) {
        // A GraphingView is searched again through the calcView of its graph panel, and an
        // STATPlotView through its colorPalette.
        if (root instanceof GraphingView) return ((GraphingView) root).getGraphPanel().calcView;
        if (root instanceof STATPlotView) return ((STATPlotView) root).colorPalette;
        return null;
    }

    /**
     * Adds at most one line per call. A null view gives "no …", a view of another class gives its
     * actual class name, and an unknown class name gives "no class …". isInstance accepts
     * subclasses, so a Button found where "TextView" is expected passes.
     */
    private static void check(List<String> problems, String layout, String what, View view, String className) {
        if (view == null) {
            problems.add(layout + ": no " + what);
            return;
        }
        try {
            if (!type(className).isInstance(view)) {
                problems.add(layout + ": " + what + " is a " + view.getClass().getName() + ", not a " + className);
            }
        } catch (ClassNotFoundException e) {
            problems.add(layout + ": " + what + ": no class " + className);
        }
    }

    /**
     * A name containing a dot is loaded as written, so nested classes need '$', as in
     * "MathGridView$ExtMathGridView". Short names map as follows: "ConstraintLayout" goes to the
     * imported class, "Guideline" and "TabLayout" to support-library classes, "View" and
     * "ViewGroup" to android.view, and every other name to android.widget. An unknown short name
     * such as "Foo" throws ClassNotFoundException for android.widget.Foo.
     */
    private static Class<?> type(String name) throws ClassNotFoundException {
        if (name.contains(".")) return Class.forName(name);
        switch (name) {
            case "ConstraintLayout": return ConstraintLayout.class;
            case "Guideline": return Class.forName("android.support.constraint.Guideline");
            case "TabLayout": return Class.forName("android.support.design.widget.TabLayout");
            case "View": case "ViewGroup": return Class.forName("android.view." + name);
            default: return Class.forName("android.widget." + name);
        }
    }

    /**
     * A short factory so each LAYOUTS entry can start a chain of ids() and tag() calls.
     */
    private static Spec layout(int layout, String rootClass, boolean merged) {
        return new Spec(layout, rootClass, merged);
    }

    /** A layout, its root class (or, for a merge layout, the class it is inflated into), and the views its code finds. */
    private static final class Spec {
        final int layout;
        /**
         * A class name that type() resolves only when the test runs. For a merged layout it names
         * the parent that is created, not a view in the layout.
         */
        final String rootClass;
        final boolean merged;
        /**
         * Mixed keys in the order added: Integer for ids, String for tags. find() picks the lookup
         * by the key's runtime type.
         */
        final List<Object> keys = new ArrayList<>();
        /**
         * Class names parallel to keys, one per key at the same index.
         */
        final List<String> classes = new ArrayList<>();

        Spec(int layout, String rootClass, boolean merged) {
            this.layout = layout;
            this.rootClass = rootClass;
            this.merged = merged;
        }

        /**
         * Every id in one call gets the same class name. A call with no ids adds nothing. The
         * method returns this for chaining.
         */
        Spec ids(String className, int... ids) {
            for (int id : ids) {
                keys.add(id);
                classes.add(className);
            }
            return this;
        }

        /**
         * Adds a single tag key and its class name, keeping keys and classes the same length.
         */
        Spec tag(String tag, String className) {
            keys.add(tag);
            classes.add(className);
            return this;
        }
    }
}
