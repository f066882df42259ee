package com.ralrotec.uicomponent.documentview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.doclist.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A document is built from its raw plist as the screens build it, then one of its leaves is
 * tapped: a plain list reports the leaf to insert it, a tutorial (directOpen) opens the leaf's
 * page instead.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryViewTest {

    static class Recorder implements HistoryView.ListInfoListener {
        Node leaf, shown;
        public void onLeafSelected(Node n) { leaf = n; }
        public void onNodeContentShown(Node n, View view) { shown = n; }
        public void onViewAction(View view, int action, Node n) { }
        public void onInsertNode(Node n) { }
        public void onNodeSelected(Node n) { }
        public void onPanelToggled(Object panel, Object panelParent, boolean visible) { }
        public void onTabSelected(int i) { }
    }

    private final Recorder recorder = new Recorder();

    private HistoryView open(int raw, boolean directOpen) {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HistoryView doc = new HistoryView(activity);
        doc.setAnimationOn(false);
        doc.setHistName("test_hist");
        doc.directOpen = directOpen;
        doc.setListInfoListener(recorder);
        doc.setUpContent(raw);
        activity.setContentView(doc);
        return doc;
    }

    private void tapRow(HistoryView doc, String title) {
        ListView list = (ListView) doc.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Node node = (Node) list.getAdapter().getItem(i);
            if (title.equals(node.getMainTitle())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row titled " + title);
    }

    @Test
    public void tutorialLeafOpensItsPageInsteadOfInsertingItsTitle() {
        HistoryView doc = open(R.raw.um_tut, true);
        assertEquals("Tutorial", ((TextView) doc.findViewById(R.id.tvTitle)).getText().toString());

        tapRow(doc, "Getting Started");

        assertEquals("Getting Started", recorder.shown.getMainTitle());
        assertNull(recorder.leaf);
        assertEquals(View.VISIBLE, doc.findViewById(R.id.nodeContentView).getVisibility());
        assertEquals("Getting Started", ((TextView) doc.findViewById(R.id.tvNodeTitle)).getText().toString());
    }

    @Test
    public void listLeafIsReportedForInsertionAndClosesTheDocument() {
        HistoryView doc = open(R.raw.um_tut, false);

        tapRow(doc, "Getting Started");

        assertEquals("Getting Started", recorder.leaf.getMainTitle());
        assertNull(recorder.shown);
        assertSame(View.GONE, doc.getVisibility());
    }
}
