/*
 * Shows one document in one of three child views, chosen by the keys of a map passed to
 * setContent: a web view for "URL", a PDF viewer for "PDF", or a list of tagged content strings
 * from "Content". Each list string starts with a tag such as "#Header " or "#Expression ", and the
 * inner ContentAdapter maps that tag to a view type and builds a header, notice, HTML paragraph,
 * math expression or image row. Colours, font and justification come from public fields that a
 * skin method fills in, so the skin should be chosen before rows are built. Header and paragraph
 * text can pass through a static, shared StringLocalizer.
 */
package com.ralrotec.uicomponent.documentview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.github.barteksc.pdfviewer.PDFView;
import com.ralrotec.ViewUtils;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.mathview.GMathView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Child views are found by id, so the inflated layout must contain tableView, PDFView and WebView
 * for the matching content kinds to work.
 */
public class DocumentPage extends android.support.constraint.ConstraintLayout {

    public ListView listView;
    public PDFView pdfView;
    public WebView webView;
    public HistoryView documentList;

    ContentAdapter contentAdapter;

    public RectF pageInsets;
    public RectF headerInsets;
    public float headerHeight, paragraphHeight, expressionHeight;
    public int linkColor, tableDividerColor, noticeBackgroundColor, noticeTextColor;
    public int defaultPadding, paragraphRed, paragraphGreen, paragraphBlue;

    public String fontFamily, highlightCss;

    public int fontSize, expressionBackgroundColor, expressionTextColor, errorColor;
    public boolean justifyText, justifyNotice;
    public int headerTextColor, headerBackgroundColor, separatorColor, dividerColor, pageBackgroundColor, accentColor;

    public boolean translateEnabled = true;
    int skinId;

    /**
     * Supplies translated text for a source string, and is consulted for header, notice and
     * paragraph rows when translateEnabled is true.
     */
    public static interface StringLocalizer {
        String translate(String text);
    }

    /**
     * Receives taps on expression rows: the sender is this page, the object is null, the data is
     * the expression's selected text and the map is the content last set through setContent.
     */
    public static interface ContentClickListener {
        boolean onContentClick(Object sender, Object object, String data, HashMap sourceContent);
    }
    public ContentClickListener clickListener;

    /**
     * Static, so one localizer is shared by every DocumentPage; while it is null, translate
     * returns its input unchanged.
     */
    public static StringLocalizer localizer;
    static String translate(String text) {
        if(localizer != null) return localizer.translate(text);
        return text;
    }

    public String translateText(String text) {
        return translate(text);
    }

    public DocumentPage(Context context) {
        super(context);
        initialize();
    }

    public DocumentPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DocumentPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Applies skin 1 and default sizes, and starts with an empty item list so the adapter reports
     * zero rows before any content is set.
     */
    void initialize() {
        skinId = 1;
        applyLightSkin();

        headerHeight = 38;
        paragraphHeight = 38;
        expressionHeight = 20;

        headerInsets = new RectF(8, 8, 8, 8);
        pageInsets = new RectF(5, 5, 5, 5);

        // These lookups run again in onFinishInflate, which is where children inflated from XML
        // become reachable.
        listView = findViewById(R.id.tableView);
        pdfView = findViewById(R.id.PDFView);
        webView = findViewById(R.id.WebView);
        contentItems = new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        listView = findViewById(R.id.tableView);
        pdfView = findViewById(R.id.PDFView);
        webView = findViewById(R.id.WebView);


        // The adapter is created only when the list exists; setContent's list path then relies on
        // contentAdapter being set.
        if(listView != null) {
            listView.setDivider(null);
            try {
                // On Android O and later the justifying adapter is used, because inter-word
                // justification exists only there; the base adapter's justify does nothing.
                contentAdapter = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                        new JustifyingAdapter(getContext()) :
                        new ContentAdapter(getContext());

                listView.setAdapter(contentAdapter);
            }
            catch(Exception ex) {
                contentAdapter = new JustifyingAdapter(getContext());
                listView.setAdapter(contentAdapter);
            }
        }
    }

    /**
     * Skin 0, 1 and 2 pick the dark, light and custom colour sets; asking for the current id
     * returns at once, so colours already applied are kept.
     */
    public void setSkinID(int id) {
        if(id == skinId) return;
        skinId = id;

        if(skinId == 0) applyDarkSkin();
        if(skinId == 1) applyLightSkin();
        if(skinId == 2) applyCustomSkin();
    }

    /**
     * Copies until read returns -1, writing only the count actually read each time, so a short
     * final chunk is not padded.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[4096*1024];
        for (;;) {
            int count = is.read(buffer);
            if (count == -1)
                break;
            os.write(buffer, 0, count);
        }
    }

    /**
     * The "URL" key wins over "PDF", and "PDF" over list content; only the chosen view is made
     * visible and the others are hidden.
     */
    public void setContent(HashMap content) {
        if(content.get("URL") != null) {
            if(pdfView != null) pdfView.setVisibility(View.GONE);
            if(listView != null) listView.setVisibility(View.GONE);
            if(webView != null) webView.setVisibility(View.VISIBLE);

            // JavaScript is switched on before loading so that pages depending on it render.
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // Blank page first, then the real address after 60 ms on a Handler of the calling
            // thread, so this must run on a thread with a looper, normally the UI thread.
            webView.loadUrl("about:blank");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    String urlString = (String)content.get("URL");
                    // Addresses ending in ".pdf" are handed to an online document viewer by
                    // prefixing its address, because the web view does not show PDF files itself.
                    if(urlString.endsWith(".pdf"))
                        webView.loadUrl("https://docs.google.com/viewer?url=" + urlString);
                    else
                        webView.loadUrl(urlString);
                }
            }, 60);
        }
        else {
            if (content.get("PDF") != null && pdfView != null) {
                pdfView.setVisibility(View.VISIBLE);
                if (listView != null) listView.setVisibility(View.GONE);
                if (webView != null) webView.setVisibility(View.GONE);

                try {
                    // The "PDF" value names a raw resource as "type.name", for example
                    // "raw.manual", giving name "manual" and type "raw".
                    String[] strings = ((String)content.get("PDF")).split(Pattern.quote("."));
                    int rawID = getResources().getIdentifier(strings[1], strings[0], getContext().getPackageName());
                    InputStream ins = getResources().openRawResource(rawID);
                    File f;
                    try {
                        // The resource is copied to a temporary file because the PDF viewer is
                        // loaded from a file here; both streams are closed even if copying fails.
                        f = File.createTempFile("pre", "suf");
                        OutputStream os = new FileOutputStream(f);
                        try {
                            copyStream(ins, os);
                        } finally {
                            os.close();
                        }
                    } finally {
                        ins.close();
                    }
                    // Only the newest temporary file is kept, and the previous one is deleted once
                    // its replacement exists.
                    if (lastPdfTempFile != null) lastPdfTempFile.delete();
                    lastPdfTempFile = f;

                    int[] pages = null;
                    if (content.get("PDFPage") != null) {
                        // "PDFPage" lists one-based page numbers separated by commas and empty
                        // parts are skipped, so "3,5," becomes the zero-based pages {2, 4}; a
                        // non-numeric part throws and reaches the catch below.
                        String[] pagestrings = ((String)content.get("PDFPage")).split(",");
                        ArrayList<Integer> pageNumbers= new ArrayList<>();
                        for(String str : pagestrings) {
                            if(str.length() > 0)
                                pageNumbers.add(Integer.parseInt(str));
                        }
                        pages = new int[pageNumbers.size()];
                        for(int i=0; i<pages.length; i++)
                            pages[i]= pageNumbers.get(i)-1;
                    }

                    int pageIndex = 0;
                    // "PDFIndex" must be a Number; it sets the page shown first and defaults to 0.
                    if (content.get("PDFIndex") != null) pageIndex = ((Number)content.get("PDFIndex")).intValue();

                    if (pages == null)
                        pdfView
                                .fromFile(f)
                                .defaultPage(pageIndex)
                                .spacing(3)
                                .load();
                    else
                        pdfView
                                .fromFile(f)
                                .pages(pages)
                                .defaultPage(pageIndex)
                                .spacing(3)
                                .load();

                }
                catch (Exception e) {
                    // On any failure the viewer is hidden and the error is rethrown unchecked, so
                    // the caller sees it.
                    pdfView.setVisibility(View.INVISIBLE);
                    throw new RuntimeException("Can't create temp file ", e);
                }
            } else {
                if (pdfView != null) pdfView.setVisibility(View.GONE);
                if (listView != null) listView.setVisibility(View.VISIBLE);
                if (webView != null) webView.setVisibility(View.GONE);

                // The map is kept so expression clicks can pass it back to the listener; "Content"
                // is expected to hold a list of tagged strings.
                contentMap = content;
                contentItems = (ArrayList<String>) content.get("Content");
                // Skin 1 gets a near-black background, matching the pageBackgroundColor of 28 grey
                // that applyLightSkin sets, and every other skin gets white.
                if(skinId == 1)
                    setBackgroundColor(Color.argb(255,28,28,28));
                else
                    setBackgroundColor(Color.WHITE);

                // Scrolls back to the first row and then tells the list the items changed, so the
                // new document starts at its top.
                listView.smoothScrollToPosition(0);
                contentAdapter.notifyDataSetChanged();
            }
        }
    }

    public HashMap contentMap;
    public ArrayList<String> contentItems;
    private File lastPdfTempFile;

    /**
     * Builds list rows from contentItems of the enclosing page and reads its colour fields each
     * time a row is built, so skin changes show on rows built afterwards.
     */
    class ContentAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater =  null;

        public ContentAdapter(Context context) {
            super();
            this.context = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return contentItems != null ? contentItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return contentItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        HashMap viewTypeMap = null;

        /**
         * Built lazily once; each tag receives the map size before insertion as its id, so ids run
         * 0 to 9 in the order written and the empty key is type 0.
         */
        void ensureViewTypes() {
            if(viewTypeMap == null) {
                viewTypeMap = new HashMap();
                viewTypeMap.put("", viewTypeMap.size());
                viewTypeMap.put("#Header ", viewTypeMap.size());
                viewTypeMap.put("#HeaderNotice ", viewTypeMap.size());
                viewTypeMap.put("#Paragraph ", viewTypeMap.size());
                viewTypeMap.put("#Expression ", viewTypeMap.size());
                viewTypeMap.put("#Result ", viewTypeMap.size());
                viewTypeMap.put("#Image ", viewTypeMap.size());
                viewTypeMap.put("#Scale ", viewTypeMap.size());
                viewTypeMap.put("#HightLight", viewTypeMap.size());
                viewTypeMap.put("#URLLink ", viewTypeMap.size());
            }
        }

        /**
         * Returns the tag including its trailing space, so "#Header Intro" gives "#Header ". A
         * string with "#" but no space gives "" because indexOf returns -1 and substring(0, 0) is
         * empty.
         */
        String getTypeKey(String item) {
            String key = "";
            try {
                if (item.startsWith("#")) key = item.substring(0, item.indexOf(" ") + 1);
            }
            catch(Exception ex) { }
            return key;
        }

        /**
         * Tags missing from the map make the lookup null, the cast fails, and the row falls back
         * to type 0.
         */
        public int getItemViewType(int position){
            ensureViewTypes();

            String item = (String)contentItems.get(position);
            String key = getTypeKey(item);

            try {
                return ((Number)viewTypeMap.get(key)).intValue();
            }
            catch(Exception ex) { }
            return 0;
        }

        @Override
        public int getViewTypeCount(){
            ensureViewTypes();
            return viewTypeMap.size();
        }

        /**
         * Left empty here; JustifyingAdapter overrides it.
         */
        public void justify(TextView textView) { }

        /**
         * A recycled convertView always has the same view type as the row, so each branch may
         * reuse it without checking its layout. Rows of other types and any failure end with an
         * empty placeholder view when nothing was inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;

            try {
                String item = (String) contentItems.get(position);
                String key = getTypeKey(item);

                if (key.equals("#Header ")) {
                    // Header text is everything after the tag, translated when translateEnabled is
                    // true.
                    if (vi == null) vi = inflater.inflate(R.layout.docpage_header, null);

                    TextView tview = vi.findViewById(R.id.TextView);
                    String cont = item.substring("#Header ".length());
                    tview.setText(translateEnabled ? translateText(cont) : cont);
                    vi.setBackgroundColor(headerBackgroundColor);
                    tview.setTextColor(headerTextColor);

                    vi.setMinimumHeight((int)ViewUtils.dpToPx(40));
                }
                else if (key.equals("#HeaderNotice ")) {
                    // Notice headers reuse the header layout with a smaller text size
                    if (vi == null) {
                        // The smaller text size is set only when the view is inflated, and
                        // recycled notice views already carry it.
                        vi = inflater.inflate(R.layout.docpage_header, null);
                        TextView tview = vi.findViewById(R.id.TextView);
                        tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    }

                    TextView tview = vi.findViewById(R.id.TextView);
                    String cont = item.substring("#HeaderNotice ".length());
                    tview.setText(translateEnabled ? translateText(cont) : cont);
                    vi.setBackgroundColor(noticeBackgroundColor);
                    // Notice text uses linkColor; the justify call has an effect only in the
                    // justifying adapter.
                    tview.setTextColor(linkColor);
                    if(justifyNotice && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) justify(tview);

                    vi.setMinimumHeight((int)ViewUtils.dpToPx(40));
                }
                else if (key.equals("#Paragraph ")) {
                    if (vi == null) vi = inflater.inflate(R.layout.docpage_paragraph, null);

                    TextView tview = vi.findViewById(R.id.TextView);
                    String cont = item.substring("#Paragraph ".length());
                    String citem = translateEnabled ? translateText(cont) : cont;
                    // Untranslated <p> element: translate only the text inside the tag
                    if(translateEnabled && (citem == cont) && citem.startsWith("<p")) {
                        int idx = -1;
                        for(int i=1; i<citem.length(); i++) {
                            if(citem.charAt(i) == '>') {
                                idx = i;
                                break;
                            }
                        }
                        if((idx != -1) && (citem.length() > 5)) {
                            String closingTag = "</p>";
                            // The closing tag is searched only in the last six characters. For
                            // "<p>Hello</p>", the first '>' is at 2, content starts at 3, "</p>"
                            // is found at 8, and "Hello" is translated and put back between the
                            // tags.
                            int closingIdx = citem.indexOf(closingTag, citem.length() - 6);
                            if (closingIdx >= 0) {
                                int contentStart = idx + 1;
                                String contentPart = citem.substring(contentStart, contentStart + closingIdx - contentStart);
                                String nContentPart = DocumentPage.this.translateText(contentPart);
                                citem = String.format("%s%s%s", citem.substring(0, contentStart), nContentPart, citem.substring(closingIdx));
                            }
                        }
                    }

                    String prefix = "", suffix = "";
                    // Anything not starting with "<p " (including a bare "<p>") is wrapped in a
                    // styled paragraph. With the light skin this gives font 'Helvetica Neue',
                    // 16px, rgb(225,225,225) and, when justifyText is set, text-align:justify.
                    // Locale.US keeps the numbers in ASCII digits.
                    if (!citem.startsWith("<p ")) {
                        String textAlign = justifyText ? ";text-align:justify" : "";
                        prefix = String.format(Locale.US, "<p style=\"font-family:'%s';font-size:%dpx;color:rgb(%d,%d,%d)%s\">", fontFamily, fontSize, paragraphRed, paragraphGreen, paragraphBlue, textAlign);
                        suffix = "</p>";
                    }

                    // The "#HightLight" marker inside text is replaced by the skin's highlight
                    // colour value, and "</br>" becomes a break tag the HTML parser understands.
                    citem = String.format("%s%s%s", prefix, citem.replace("#HightLight", highlightCss), suffix).replace("</br>", "<br />").replace(" color: #535353;", "color:rgb(83,83,83)\"");
                    SpannableString sqText = new SpannableString(android.text.Html.fromHtml(citem));
                    // The HTML conversion can end a paragraph with two newlines; they are trimmed
                    // so rows do not gain blank space at the bottom.
                    if(sqText.toString().endsWith("\n\n"))
                        sqText = new SpannableString(sqText.subSequence(0, sqText.length() - 2));

                    if(justifyText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) justify(tview);
                    tview.setText(sqText);
                    tview.setTextColor(Color.argb(255, paragraphRed, paragraphGreen, paragraphBlue));
                    tview.setBackgroundColor(Color.TRANSPARENT);
                    vi.setBackgroundColor(Color.TRANSPARENT);

                    vi.setMinimumHeight((int)ViewUtils.dpToPx(40));
                }
                else if (key.equals("#Expression ")) {
                    if (vi == null) vi = inflater.inflate(R.layout.docpage_expression, null);

                    TextView tview = vi.findViewById(R.id.TextView);
                    GMathView gmathView = vi.findViewById(R.id.GMathView);

                    // "#Expression x+1 #Result 2" gives the expression "x+1" and the result "2",
                    // with one space before the result tag dropped. A result tag at index 0 is not
                    // split off, and the whole string stays the expression.
                    String expr = item.substring("#Expression ".length());
                    String res = "";
                    int resultIndex = expr.indexOf("#Result ");
                    if(resultIndex > 0) {
                        res = expr.substring(resultIndex + "#Result ".length());
                        expr = expr.substring(0, resultIndex > 0 && (expr.charAt(resultIndex-1) == ' ') ? resultIndex-1 : resultIndex);
                    }

                    gmathView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint);
                    gmathView.setCaretVisible(false);
                    gmathView.setTextColor(expressionTextColor);
                    gmathView.getDrawingInfo().color = expressionTextColor;
                    gmathView.setText(expr);

                    // The math view's height is set to its drawn content height after setText, so
                    // the row fits the rendered expression.
                    ViewGroup.LayoutParams lp = gmathView.getLayoutParams();
                    lp.height = (int)gmathView.getContentHeight();
                    gmathView.setLayoutParams(lp);

                    // The result line is hidden when there is no result, so recycled rows do not
                    // show an old one.
                    if(res.length() > 0) {
                        tview.setVisibility(View.VISIBLE);
                        tview.setText("" + res);
                        tview.setTextColor(expressionTextColor);
                    } else {
                        tview.setVisibility(View.GONE);
                    }
                    vi.setBackgroundColor(expressionBackgroundColor);

                    vi.setMinimumHeight((int)ViewUtils.dpToPx(50));

                    // The children do not take touches, so taps reach the row's click listener
                    // below.
                    gmathView.setClickable(false);
                    gmathView.setFocusable(false);
                    gmathView.touchEnabled = false;
                    tview.setClickable(false);
                    tview.setFocusable(false);

                    vi.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View srcView) {
                            if(clickListener != null) {
                                // The math view is looked up from the tapped row, so a recycled
                                // row reports its current expression and not one captured earlier.
                                GMathView selectedGMathView = srcView.findViewById(R.id.GMathView);
                                if(selectedGMathView == null) return;

                                String objectString = selectedGMathView.getSelectedText();
                                clickListener.onContentClick(DocumentPage.this, null, objectString, contentMap);
                            }
                        }
                    });
                }
                else if (key.equals("#Image ")) {
                    if (vi == null) vi = inflater.inflate(R.layout.docpage_image, null);

                    try {
                        ImageView img = vi.findViewById(R.id.ImageView);
                        GifImageView gifImg = vi.findViewById(R.id.GIFImageView);

                        // "#Image chart #Scale 0.5" gives the file "chart" with one trailing space
                        // removed and scale 0.5; without a scale tag the scale is 1. A scale that
                        // does not parse sends control to the catch, which empties the image.
                        String fileName = item.substring("#Image ".length(), item.length());
                        double scale = 1;
                        int scaleIndex = fileName.indexOf("#Scale ");
                        if(scaleIndex >= 0) {
                            String scaleString = fileName.substring(scaleIndex + "#Scale ".length());
                            fileName = fileName.substring(0, scaleIndex);

                            if (fileName.endsWith(" "))
                                fileName = fileName.substring(0, fileName.length() - 1);
                            scale = Double.parseDouble(scaleString);
                        }

                        try {
                            // GIF assets are opened twice: once as a Drawable only to read its
                            // size, and once as raw bytes for the animated view.
                            if (fileName.toUpperCase().endsWith(".GIF")) {
                                img.setVisibility(View.GONE);
                                gifImg.setVisibility(View.VISIBLE);

                                InputStream istr = getContext().getAssets().open(fileName);
                                Drawable d = Drawable.createFromStream(istr, null);
                                istr.close();

                                istr = getContext().getAssets().open(fileName);
                                // available() is used as the asset's full length, and a single
                                // read fills the buffer.
                                byte[] bytes = new byte[istr.available()];
                                istr.read(bytes);
                                istr.close();

                                gifImg.setBytes(bytes);
                                gifImg.startAnimation();

                                double width = ViewUtils.dpToPx(d.getMinimumWidth());
                                double height = ViewUtils.dpToPx(d.getMinimumHeight());
                                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) gifImg.getLayoutParams();

                                // The image is fitted inside the page while keeping its aspect
                                // ratio, then multiplied by scale. For a 200 by 100 image on a 400
                                // by 800 page, min(2, 8) = 2, times 0.5 gives 1, so it stays 200
                                // by 100.
                                double scaleFactor = Math.min(DocumentPage.this.getWidth() / width, DocumentPage.this.getHeight() / height) * scale;
                                lp.width = (int) (width * scaleFactor);
                                lp.height = (int) (height * scaleFactor);
                                gifImg.setLayoutParams(lp);
                            } else {
                                img.setVisibility(View.VISIBLE);
                                gifImg.setVisibility(View.GONE);

                                // Names not ending in ".png" get ".png" appended, so "chart" loads
                                // "chart.png".
                                fileName = fileName.toUpperCase().endsWith(".PNG") ? fileName : fileName + ".png";
                                InputStream istr = getContext().getAssets().open(fileName);
                                Drawable d;
                                try {
                                    d = Drawable.createFromStream(istr, null);
                                } finally {
                                    istr.close();
                                }
                                img.setImageDrawable(d);

                                double width = ViewUtils.dpToPx(d.getMinimumWidth());
                                double height = ViewUtils.dpToPx(d.getMinimumHeight());
                                double offset = ViewUtils.dpToPx(2);

                                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) img.getLayoutParams();
                                // Same fit as for GIFs, except 2 dp are added to the page width,
                                // letting PNG images grow slightly past the width limit.
                                double scaleFactor = Math.min((DocumentPage.this.getWidth() + offset) / width, DocumentPage.this.getHeight() / height) * scale;
                                lp.width = (int) (width * scaleFactor);
                                lp.height = (int) (height * scaleFactor);
                                img.setLayoutParams(lp);
                            }
                        }
                        catch (Exception ex) {
                            // A missing or unreadable image gives a zero-size, empty image view,
                            // so the row collapses.
                            img.setImageBitmap(null);
                            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) img.getLayoutParams();
                            lp.width = 0;
                            lp.height = 0;
                            img.setLayoutParams(lp);
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            }
            catch(Exception ex) {
            }

            if(vi == null) vi = new View(DocumentPage.this.getContext());
            return vi;
        }
    }

    class JustifyingAdapter extends ContentAdapter {
        public JustifyingAdapter(Context context) {
            super(context);
        }

        @Override
        public void justify(TextView t) {
            // Inter-word justification applies only when justifyText is set and the platform is
            // Android O or later; errors from the call are ignored.
            if(justifyText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    t.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                }
                catch(Exception ex) {
                }
            }
        }
    }

    /**
     * Components are fractions from 0 to 1, scaled by 255 and truncated, and alpha comes first in
     * the result. For example 0.87 gives 221 and 0.5 gives 127.
     */
    public static int toArgb(double red, double green, double blue, double alpha) {
        return Color.argb((int)(255.0*alpha), (int)(255.0*red), (int)(255.0*green), (int)(255.0*blue));
    }

    /**
     * Builds a grey from one fraction used for red, green and blue; toGray(102 / 255.0, 0.5) is
     * grey 102 at alpha 127.
     */
    public static int toGray(double gray, double alpha) {
        return Color.argb((int)(255.0*alpha), (int)(255.0*gray), (int)(255.0*gray), (int)(255.0*gray));
    }

    public void applyLightSkin() {
        // Light text on dark backgrounds: headers at about 221 grey, page background 28 grey and
        // paragraph text rgb(225,225,225).
        headerTextColor = toGray(0.87, 255 / 255.0);
        headerBackgroundColor = toGray(102 / 255.0, 0.5);

        separatorColor = toGray(0.82, 255 / 255.0);
        dividerColor = toGray(153 / 255.0, 0.5);
        pageBackgroundColor = toGray(28 / 255.0, 255 / 255.0);
        accentColor = toGray(36 / 255.0, 255 / 255.0);
        tableDividerColor = toGray(0.93, 255 / 255.0);

        linkColor = toArgb(167 / 255.0, 85 / 255.0, 37 / 255.0, 255 / 255.0);
        noticeBackgroundColor = toArgb(167 / 255.0, 85 / 255.0, 37 / 255.0, 0.145);

        fontFamily = "Helvetica Neue";
        fontSize = 16;
        paragraphRed = 225;
        paragraphGreen = 225;
        paragraphBlue = 225;
        defaultPadding = 0;

        highlightCss = "rgb(255,0,0)";

        // An alpha of 0 makes the expression row background fully transparent.
        expressionBackgroundColor = toGray(153 / 255.0, 0 / 255.0);
        expressionTextColor = toArgb(23 / 255.0, 192 / 255.0, 255 / 255.0, 255 / 255.0);

        justifyText = true;
        justifyNotice = true;

        errorColor = toGray(0.84, 255 / 255.0);

        noticeTextColor = toArgb(255 / 255.0, 0 / 255.0, 80 / 255.0, 255 / 255.0);
    }

    /**
     * Dark text on light backgrounds: a white page, paragraph text rgb(83,83,83) and light header
     * backgrounds. Font family and size are not set here, so the values last set by another skin
     * stay in place.
     */
    public void applyDarkSkin() {
        headerTextColor = toArgb(77 / 255.0, 77 / 255.0, 77 / 255.0, 255 / 255.0);
        headerBackgroundColor = toArgb(238 / 255.0, 238 / 255.0, 238 / 255.0, 255 / 255.0);

        separatorColor = toArgb(102 / 255.0, 101 / 255.0, 100 / 255.0, 255 / 255.0);
        dividerColor = toGray(153 / 255.0, 0.5);
        pageBackgroundColor = (int) 0xFFFFFFFF;
        accentColor = toArgb(242 / 255.0, 242 / 255.0, 242 / 255.0, 255 / 255.0);
        tableDividerColor = toArgb(83 / 255.0, 83 / 255.0, 83 / 255.0, 255 / 255.0);

        linkColor = toArgb(254 / 255.0, 113 / 255.0, 30 / 255.0, 0.885);
        noticeBackgroundColor = toArgb(254 / 255.0, 113 / 255.0, 30 / 255.0, 0.175);

        paragraphRed = 83;
        paragraphGreen = 83;
        paragraphBlue = 83;
        defaultPadding = 0;

        highlightCss = "rgb(255,0,0)";

        expressionBackgroundColor = toGray(244 / 255.0, 102 / 255.0);
        expressionTextColor = toArgb(133 / 255.0, 133 / 255.0, 133 / 255.0, 255 / 255.0);

        justifyText = true;
        justifyNotice = true;

        errorColor = toArgb(102 / 255.0, 101 / 255.0, 100 / 255.0, 255 / 255.0);

        noticeTextColor = toArgb(255 / 255.0, 0 / 255.0, 80 / 255.0, 255 / 255.0);
    }

    public void applyCustomSkin() {
    }
}
