/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (barteksc AndroidPdfViewer; not served here,
 * and the served fork needs native pdfium). A plain view that accepts the calls DocumentPage makes
 * with the library's names (fromFile, pages, defaultPage, spacing, load); it draws no pages.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.File;

public class PDFView extends RelativeLayout
{
    public PDFView(Context context, AttributeSet set)
    {
        super(context, set);
    }

    public Configurator fromFile(File file)
    {
        return new Configurator();
    }

    /**
     * Collects the display options for one document; load() would show it.
     */
    public class Configurator
    {
        public Configurator pages(int... pageNumbers)
        {
            return this;
        }

        public Configurator defaultPage(int defaultPage)
        {
            return this;
        }

        public Configurator spacing(int spacing)
        {
            return this;
        }

        public void load()
        {
        }
    }
}
