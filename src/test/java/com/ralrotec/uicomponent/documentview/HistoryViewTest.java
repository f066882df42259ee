/*
 * Checks how HistoryView panels react to taps, both on a document loaded from a raw resource and
 * on small trees built as Node maps. Each open call builds a fresh FragmentActivity, wires the
 * shared Recorder as listener and sets the view as content. tapRow clicks a row by its title, and
 * child reaches the panel that a list row opened. Assertions read the recorder, the view's
 * visibility and the history list.
 */
package com.ralrotec.uicomponent.documentview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A document is built from its raw plist as the screens build it, then one of its leaves is
 * tapped: a plain list reports the leaf to insert it, a tutorial (directOpen) opens the leaf's
 * page instead.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryViewTest {

    /**
     * Keeps the last node passed to onLeafSelected and to onNodeContentShown and ignores the other
     * callbacks. JUnit makes a new test instance per method, so both fields start null in each
     * test, and null means the callback never came.
     */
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

    /** A list node: a leaf when it has no children. */
    private static HashMap<String, Object> node(String title, HashMap<?, ?>... children) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("MainTitle", title);
        // A map with no children gets Type Leaf and no List key; otherwise the children go into a
        // mutable ArrayList under List.
        map.put("Type", children.length == 0 ? "Leaf" : "List");
        if (children.length > 0) {
            map.put("List", new ArrayList<>(Arrays.asList(children)));
        }
        return map;
    }

    /**
     * Like the raw-resource open, but builds the content from a Node over the map tree and leaves
     * directOpen at its default.
     */
    private HistoryView open(HashMap<String, Object> root) {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HistoryView doc = new HistoryView(activity);
        doc.setAnimationOn(false);
        doc.setHistName("test_hist");
        doc.setListInfoListener(recorder);
        doc.setUpContent(new Node(root));
        activity.setContentView(doc);
        return doc;
    }

    /** The panel that a row with a list opened over this one. */
    private static HistoryView child(HistoryView panel) {
        // Relies on the opened panel being the last child added to its parent; the cast throws
        // ClassCastException if that child is not a HistoryView.
        return (HistoryView) panel.getChildAt(panel.getChildCount() - 1);
    }

    private void tapRow(HistoryView doc, String title) {
        ListView list = (ListView) doc.findViewById(R.id.listView);
        // Matches the first row whose node main title equals title and clicks it by position, with
        // a null view and the position as its id; no match fails the test.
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

    @Test
    public void closeInAPanelTwoLevelsDownClosesTheDocument() {
        // Doc holds Outer, Outer holds Inner, and Inner holds one leaf, so the two taps open two
        // stacked panels and the close button is pressed in the innermost one.
        HistoryView doc = open(node("Doc", node("Outer", node("Inner", node("Leaf")))));
        tapRow(doc, "Outer");
        tapRow(child(doc), "Inner");

        child(child(doc)).findViewById(R.id.btnClose).performClick();

        assertSame(View.GONE, doc.getVisibility());
    }

    @Test
    public void lockedHistoryItemStaysLockedWhenAChildPanelAddsALeaf() {
        // Tapping First adds it as the first chip in historyQueueLayout; a long click on that
        // chip's name must be handled and is expected to lock it.
        HistoryView doc = open(node("Doc", node("Outer", node("First"), node("Second"))));
        tapRow(doc, "Outer");
        tapRow(child(doc), "First");
        View chip = doc.findViewById(R.id.historyQueueLayout);
        chip = ((android.view.ViewGroup) chip).getChildAt(0).findViewById(R.id.tvItemName);
        assertTrue(chip.performLongClick());

        // Reopening Outer and choosing Second adds another item, yet index 0 must still be First
        // and still locked.
        tapRow(doc, "Outer");
        tapRow(child(doc), "Second");

        assertEquals("First", doc.history.get(0).getNode().getMainTitle());
        assertTrue(doc.history.get(0).isLocked());
    }
}
