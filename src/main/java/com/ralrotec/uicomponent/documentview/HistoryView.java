/*
 * Implements a navigable, nested list panel over a tree of Node objects, with a tab strip, an
 * optional letter index, a detail panel for leaf content and a saved, horizontally scrolling
 * history queue. A caller builds the panel, sets flags, histName and the listener, then calls a
 * setUpContent overload. That call fills the shared nodes list for the adapter and wires every
 * click handler before loading the history file. Choosing a non-leaf node stacks a new HistoryView
 * on top through openChild, and each stacked panel points at the first panel through rootPanel.
 * Leaf choices and inserts go through addToHistory and are written to the histName file, which the
 * root then reloads so every panel agrees; events leave the panel only through ListInfoListener.
 */
package com.ralrotec.uicomponent.documentview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.doclist.HistoryItem;
import com.ralrotec.doclist.Node;
import com.ralrotec.doclist.NodeListAdapter;
import com.ralrotec.doclist.PlistLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryView extends ConstraintLayout{
    /**
     * Rows the list view shows: the children of content or of the active tab, with section header
     * nodes inserted. The code changes it only in place and always follows with
     * notifyDataSetChanged.
     */
    ArrayList<Node> nodes;
    /**
     * This panel's history entries, front first. Each stacked panel holds its own list, and the
     * lists agree only by way of the histName file.
     */
    ArrayList<HistoryItem> history;

    /**
     * The node this panel displays; its children or tabs supply the rows.
     */
    public Node content;
    /**
     * The node last shown in the detail panel; the insert button adds it to history and hands it
     * to onInsertNode.
     */
    Node selectedNode;
    Context context;
    LayoutInflater inflater;
    /**
     * style picks the palette, "white" for light and any other value for dark; histName names the
     * history file.
     */
    String style, histName;

    TextView titleView;
    public TabLayout tabs;
    public Button backButton;
    Button closeButton, nodeInsertButton;
    ListView listView;
    LinearLayout historyQueueContainer, sectionView;
    HorizontalScrollView historyScrollView;
    TextView historyIconView;
    NodeListAdapter adapter;

    View contentPanel;
    TextView nodeTitleView;
    public Button nodeBackButton, nodeCloseButton;

    /**
     * The topmost panel of those that opened this one. It is null for a panel that was not opened
     * through openChild.
     */
    HistoryView rootPanel;
    /**
     * Shown on the back button, cut to ten characters plus an ellipsis when longer.
     */
    String parentTitle;

    /**
     * null means the default list_info layout; openChild passes a non-null id on to stacked
     * panels.
     */
    Integer layoutId=null;

    boolean animationOn;
    /**
     * When set, dismiss plays a slide-down animation and removeFromParent clears any running
     * animation first.
     */
    public boolean animateDismiss;
    boolean hideHistoryQueue;
    /**
     * When set, choosing a leaf in the int overload of setUpContent leaves the first panel open.
     */
    public boolean closeOnLeaf;
    /**
     * When set, the detail panel hides its insert button, and the int overload's insert handler
     * ignores taps.
     */
    public boolean hideInsert;
    /**
     * When set, tapping a node without a list shows it in the detail panel instead of opening or
     * recording it; openChild copies it to stacked panels.
     */
    public boolean directOpen;

    /**
     * Upper bound on the entries addToHistory keeps; a negative value acts as 0.
     */
    public int historyLimit=15;

    View topLine, bottomLine;

    private ListInfoListener listener;


    /**
     * Callbacks the panel raises. openChild hands the same listener to each stacked panel, so one
     * object hears events from the whole stack.
     */
    public interface ListInfoListener{
        void onLeafSelected(Node n);
        void onNodeContentShown(Node n, View view);
        void onViewAction(View view, int action, Node n);
        void onInsertNode(Node n);
        void onNodeSelected(Node n);
        void onPanelToggled(Object panel, Object panelParent, boolean visible);
        void onTabSelected(int i);
    }


    /**
     * Builds the panel on the default list_info layout; bindViews then needs every id it looks up
     * to exist in that layout.
     */
    public HistoryView(Context context)
    {
        super(context);
        this.context = context;

        inflater = LayoutInflater.from(context);
        inflate(context, R.layout.list_info, this);

        bindViews();
    }

    /**
     * Uses a caller-supplied layout, which must hold the same view ids as list_info. The id is
     * kept so openChild builds stacked panels on it too.
     */
    public HistoryView(Context context, int nodeListPanelLayoutId) {
        super(context);
        this.context = context;

        inflater = LayoutInflater.from(context);
        inflate(context, nodeListPanelLayoutId, this);

        layoutId = nodeListPanelLayoutId;
        bindViews();
    }

    //region Properties
    public boolean isAnimationOn() {
        return animationOn;
    }

    public void setAnimationOn(boolean animationFlag) {
        animationOn=animationFlag;
    }
    public boolean isHideHistoryQueue() {
        return hideHistoryQueue;
    }

    /**
     * Passing true hides the queue and its icon at once. Passing false only records the flag, and
     * the views show again on the next applyStyle.
     */
    public void setHideHistoryQueue(boolean hideHistoryQ) {
        hideHistoryQueue=hideHistoryQ;

        if(hideHistoryQ)
        {
            historyScrollView.setVisibility(GONE);
            historyIconView.setVisibility(GONE);
        }
    }

    public String getStyle() {
        return style;
    }

    /**
     * Only records the name; colors change through applyStyle, which also passes the style to the
     * adapter.
     */
    public void setStyle(String styleName) {
        this.style = styleName;
    }

    public NodeListAdapter getAdapter() {
        return adapter;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }


    public String getHistName() {
        return histName;
    }

    public void setHistName(String histName) {
        this.histName = histName;
    }

    /**
     * Returns the first panel of the stack rather than the top of the view hierarchy. It is null
     * unless setRootView was called, as openChild does for each stacked panel.
     */
    @Override
    public HistoryView getRootView() {
        return rootPanel;
    }

    public void setRootView(HistoryView rootView) {
        rootPanel = rootView;
    }

    /**
     * Looks up all child views, creates empty nodes and history lists, builds the adapter and
     * applies the dark palette. Both constructors run it before any setUpContent.
     */
    private void bindViews(){
        listView = (ListView) findViewById(R.id.listView);
        sectionView = findViewById(R.id.sectionView);
        backButton = (Button) findViewById(R.id.btnBack);
        titleView =findViewById(R.id.tvTitle);
        tabs=findViewById(R.id.tabs);
        closeButton = findViewById(R.id.btnClose);
        contentPanel = findViewById(R.id.nodeContentView);
        topLine=findViewById(R.id.topLine);
        bottomLine=findViewById(R.id.bottomLine);

        historyQueueContainer=(LinearLayout) findViewById(R.id.historyQueueLayout);
        historyIconView=(TextView) findViewById(R.id.historyIcon);
        historyScrollView=(HorizontalScrollView) findViewById(R.id.historyQueue);

        if(historyScrollView!=null)
            historyScrollView.setHorizontalScrollBarEnabled(false);

        nodeTitleView=contentPanel.findViewById(R.id.tvNodeTitle);
        nodeBackButton=contentPanel.findViewById(R.id.btnNodeBack);
        nodeCloseButton=contentPanel.findViewById(R.id.btnCloseNode);
        nodeInsertButton=contentPanel.findViewById(R.id.btnNodeInsert);

        nodes=new ArrayList<Node>();
        history=new ArrayList<HistoryItem>();

        // Every panel starts as "black"; a different look needs applyStyle afterwards.
        style="black";
        animationOn = true;
        hideHistoryQueue = false;

        // The adapter is given nodes, and every later change to that list is made in place.
        adapter=new NodeListAdapter(context, R.layout.item_row,nodes,this);
        adapter.setStyle(style);
        listView.setAdapter(adapter);

        titleView.setTextColor(context.getResources().getColor(R.color.topTitleTextWhiteColor));

        topLine.setBackgroundColor(context.getResources().getColor(R.color.topTitleTextWhiteColor));
        bottomLine.setBackgroundColor(context.getResources().getColor(R.color.topTitleTextWhiteColor));

        this.setBackgroundColor(context.getResources().getColor(R.color.blackBg));

        tabs.setTabTextColors(context.getResources().getColor(R.color.tabTextWhite),
                context.getResources().getColor(R.color.tabTextBlue));

        contentPanel.setBackgroundColor(context.getResources().getColor(R.color.blackBg));
        nodeTitleView.setTextColor(context.getResources().getColor(R.color.topTitleTextWhiteColor));

        listener=null;
    }

    public void setListInfoListener(ListInfoListener listInfoListener) {
        this.listener = listInfoListener;
    }

    public ListInfoListener getListInfoListener()
    {
        return this.listener;
    }


    /**
     * Adds one index letter for each distinct uppercase first character of the nodes' section
     * strings, in list order. Tapping a letter scrolls to the first row with it. Example: sections
     * "apple", "Avocado" and "banana" at rows 0, 1 and 2 give A tagged 0 and B tagged 2. Does
     * nothing before content is set or when the layout has no sectionView.
     */
    public void buildSectionIndex()
    {
        if(content==null)
            return;

        if(sectionView==null)
            return;

        sectionView.setVisibility(VISIBLE);
        sectionView.removeAllViews();


        ArrayList chars=new ArrayList();

        View sectionBg=findViewById(R.id.sectionBG);

        int sectionTextColor;

        if(style.equals("white")) {
            sectionTextColor = Color.parseColor("#0471f9");
            if(sectionBg!=null)
            {
                sectionBg.setBackgroundColor(Color.parseColor("#e9e9e9"));
                sectionBg.setVisibility(VISIBLE);
            }
        }
        else {
            sectionTextColor = Color.parseColor("#3ba0ff");
            if(sectionBg!=null)
            {
                sectionBg.setBackgroundColor(Color.parseColor("#474747"));
                sectionBg.setVisibility(VISIBLE);
            }
        }

        for (int i=0; i<nodes.size(); i++)
        {
            Node n=nodes.get(i);

            // Nodes with an empty section string add no letter.
            if(n.getSection().length()>0) {
                String firstChar = n.getSection().toUpperCase().charAt(0)+"";
                if (!chars.contains(firstChar)) {
                    chars.add(firstChar);

                    TextView tv = new TextView(getContext());
                    sectionView.addView(tv);
                    tv.setGravity(Gravity.CENTER);
                    tv.setText(firstChar);
                    // The tag is the position in nodes, header rows included, so it matches the
                    // list view's row index.
                    tv.setTag(i);
                    tv.setTextColor(sectionTextColor);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                    tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index= (int) v.getTag();
                            listView.setSelection(index);
                        }
                    });
                }
            }
        }
    }
    //endregion

    public void setUpContent(int nodeRec)
    {

        // A record of 0 skips loading, so the rows stay as they were, though handlers are still
        // installed and history still loaded. Otherwise PlistLoader reads the record into a map
        // that builds content, and the title passes through NodeListAdapter.translate.
        if(nodeRec!=0) {
            // Get the info from the plist and create a content object
            HashMap<String, Object> info = loadNodeData(nodeRec);
            content = new Node(info);
            titleView.setText(NodeListAdapter.translate(content.getMainTitle()));

            // If there is a parent title update the text on the back button
            if (parentTitle != null) {
                // Example: a parent title of "Trigonometry" becomes "Trigonomet..." on the back
                // button; titles of ten characters or fewer pass unchanged.
                String parentTitleShort = parentTitle;

                // Make it shorter so it fits on the button
                if (parentTitle.length() > 10)
                    parentTitleShort = parentTitleShort.substring(0, 10) + "...";

                backButton.setText("\u2329 " + parentTitleShort);
            }


            // If the content has a tabs list, add them to the nodeView, and put the first tabs contents on the list
            if (content.hasTabList()) {
                // Get the list of childNodes
                ArrayList<Node> n = content.getChildNodes();
                tabs.setVisibility(View.VISIBLE);

                // Add a tab for each childNode
                for (int i = 0; i < n.size(); i++) {
                    // One tab per child. Only the first child's items fill the list now, and
                    // selectTab swaps them when another tab is picked.
                    TabLayout.Tab t = tabs.newTab();
                    t.setText(n.get(i).getMainTitle());
                    tabs.addTab(t);
                }

                // If the first tab has a list put the items on the listView, if not put the node itself on the list

                if (n.get(0).hasList()) {
                    ArrayList<Node> n1 = n.get(0).getChildNodes();

                    for (int i = 0; i < n1.size(); i++) {
                        // If it has a SectionKey, create a node with the section name and add it to the array
                        Node node=n1.get(i);

                        // A child with a section key is preceded by a header node built from its
                        // section value, so row positions and child indices can differ.
                        if(node.hasSectionKey()) {
                            Node section = new Node(n1.get(i).getSectionValue());
                            nodes.add(section);
                        }

                        // The index counts children, not rows; a header row before a child does
                        // not shift it.
                        node.setIndex(i);
                        nodes.add(node);
                    }

                } else {
                    nodes.add(n.get(0));
                }

            } else {
                // If there are no tabs on the node and it has a list add all the items in the list
                tabs.setVisibility(View.GONE);

                if (content.hasList()) {
                    ArrayList<Node> n = content.getChildNodes();

                    for (int i = 0; i < n.size(); i++) {
                        Node node=n.get(i);

                        if(node.hasSectionKey()) {
                            Node section = new Node(n.get(i).getSectionValue());
                            nodes.add(section);
                        }

                        node.setIndex(i);
                        nodes.add(node);
                    }

                } else {
                    // If there are no tabs and its not a list add the node itself to get added to the list
                    nodes.add(content);
                }
            }

        }
        // Needed because nodes was changed in place; without it the list view keeps its old rows.
        adapter.notifyDataSetChanged();

        // If touch the btn_back button
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // If there is not a parent, close the panel. If no go back a level
                if(rootPanel==null) {
                    // The first panel hides itself; a stacked panel removes itself to reveal the
                    // panel below.
                    dismiss();
                }
                else {
                    removeFromParent();
                }

          }
        });

        //If touch the btn_close button
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rootPanel==null) {
                    dismiss();
                }
                else {
                    // On a stacked panel, close dismisses the first panel and so the whole stack.
                    rootPanel.dismiss();
                }
            }
        });

        // The listener and selectTab both read the strip's current position rather than the tab
        // object passed in.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if(listener!=null)
                    listener.onTabSelected(tabs.getSelectedTabPosition());

                selectTab(tabs.getSelectedTabPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };

        tabs.addOnTabSelectedListener(tabListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

            Node node=nodes.get(i);

            // With directOpen, a node without a list opens straight in the detail panel and the
            // other branches are skipped. Otherwise nodes reporting hasSection are ignored, types
            // other than "Leaf" (compared without case) open a stacked panel, and leaves go to
            // history.
            if(directOpen && (node==null || !node.hasList())) {

                showNodeContent(node);
                return;
            }

                if(node.hasSection()) return;

                // If the node is not a leaf open its list
                if (!node.getType().equalsIgnoreCase("Leaf")) {
                    openChild(node);
                } else {
                    addToHistory(node);

                    listener.onLeafSelected(node);
                    if(rootPanel==null)
                    {
                        // With closeOnLeaf set, the first panel stays open, yet the history is
                        // still saved.
                        if(!closeOnLeaf)
                            dismiss();

                        saveHistory(histName);
                    }else{
                        // A stacked panel holds its own history list, so it writes the file first
                        // and the root then reads that file. The other order would leave the root
                        // showing its old queue.
                        saveHistory(histName);
                        // Add changes to the root
                        rootPanel.loadHistory(histName);
                        rootPanel.refreshHistoryQueue();
                        if(!rootPanel.closeOnLeaf)
                            rootPanel.dismiss();
                    }
                }
            }
        });


        // If touch the close button on the node panel
        nodeCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            if(rootPanel==null) {
                dismiss();
            }
            else{
            rootPanel.dismiss();
            }
            }
        });

        // If touch the back button on the node panel
        nodeBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hide the node panel
                contentPanel.setVisibility(GONE);

                // The listener receives the detail panel, the root panel (null on the first panel)
                // and true.
                if(listener!=null)
                    listener.onPanelToggled(contentPanel,rootPanel,true);
            }
        });


        nodeInsertButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // hideInsert makes this handler do nothing, in addition to hiding the button in
                // showNodeContent.
                if(hideInsert)
                    return;

                addToHistory(selectedNode);

                listener.onInsertNode(selectedNode);
                if(rootPanel==null)
                {
                    dismiss();

                    saveHistory(histName);
                }
                else{
                    saveHistory(histName);

                    // Add changes to the root
                    rootPanel.loadHistory(histName);
                    rootPanel.refreshHistoryQueue();
                    rootPanel.dismiss();
                  }
            }
        });

        // History is read last, from the file named by histName, so histName must be set before
        // this call; openChild sets it first.
        loadHistory(histName);
        refreshHistoryQueue();
    }

    /**
     * Fills the panel from a Node already built, as openChild does, instead of loading a record.
     * It follows the int overload except that the title is not translated and the tab handler does
     * not call onTabSelected. A leaf or an insert always dismisses, without checking closeOnLeaf
     * or hideInsert, and hiding the detail panel sends no onPanelToggled.
     */
    public void setUpContent(Node nodeRec)
    {
        content = nodeRec;

        titleView.setText(content.getMainTitle());

        // If there is a parent title update the text on the back button
        if (parentTitle != null) {
            String parentTitleShort = parentTitle;

            // Make it shorter so it fits on the button
            if (parentTitle.length() > 10)
                parentTitleShort = parentTitleShort.substring(0, 10) + "...";

            backButton.setText("\u2329 " + parentTitleShort);
        }


        // If the content has a tabs list, add them to the nodeView, and put the first tabs contents on the list
        if (content.hasTabList()) {
            // Get the list of childNodes
            ArrayList<Node> n = content.getChildNodes();
            tabs.setVisibility(View.VISIBLE);

            // Add a tab for each childNode
            for (int i = 0; i < n.size(); i++) {
                TabLayout.Tab t = tabs.newTab();
                t.setText(n.get(i).getMainTitle());
                tabs.addTab(t);
            }

            // If the first tab has a list put the items on the listView, if not put the node itself on the list

            if (n.get(0).hasList()) {
                ArrayList<Node> n1 = n.get(0).getChildNodes();

                for (int i = 0; i < n1.size(); i++) {

                    // If it has a SectionKey, create a node with the section name and add it to the array
                    Node node=n1.get(i);

                    if(node.hasSectionKey()) {
                        Node section = new Node(n1.get(i).getSectionValue());
                        nodes.add(section);
                    }

                    node.setIndex(i);
                    nodes.add(node);
                }

            } else {
                nodes.add(n.get(0));
            }

        } else {
            // If there are no tabs on the node and it has a list add all the items in the list
            tabs.setVisibility(View.GONE);

            if (content.hasList()) {
                ArrayList<Node> n = content.getChildNodes();

                for (int i = 0; i < n.size(); i++) {

                    Node node=n.get(i);

                    if(node.hasSectionKey()) {
                        Node section = new Node(n.get(i).getSectionValue());
                        nodes.add(section);
                    }
                    node.setIndex(i);
                    nodes.add(node);
                }

            } else {
                // If there are no tabs and its not a list add the node itself to get added to the list
                nodes.add(content);
            }
        }

        adapter.notifyDataSetChanged();

        // If touch the btn_back button
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // If there is not a parent, close the panel. If no go back a level
                if(rootPanel==null) {
                    dismiss();
                }
                else {
                    removeFromParent();
                }

            }
        });

        //If touch the btn_close button
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rootPanel==null) {
                    dismiss();
                }
                else {
                    rootPanel.dismiss();
                }
            }
        });

        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                selectTab(tabs.getSelectedTabPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };

        tabs.addOnTabSelectedListener(tabListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                Node node=nodes.get(i);

                if(directOpen && (node==null || !node.hasList()))
                {
                    showNodeContent(node);
                    return;
                }

                if(node.hasSection()) return;

                // If the node is not a leaf open its list
                if (!node.getType().equalsIgnoreCase("Leaf")) {
                    openChild(node);
                } else {
                    addToHistory(node);
                    listener.onLeafSelected(node);

                    if(rootPanel==null)
                    {
                        dismiss();

                        saveHistory(histName);
                    }else{
                        saveHistory(histName);
                        // Add changes to the root
                        rootPanel.loadHistory(histName);
                        rootPanel.refreshHistoryQueue();
                        rootPanel.dismiss();
                    }
                }
            }
        });


        // If touch the close button on the node panel
        nodeCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rootPanel==null) {
                    dismiss();
                }
                else{
                    rootPanel.dismiss();
                }
            }
        });

        // If touch the back button on the node panel
        nodeBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hide the node panel
                contentPanel.setVisibility(GONE);
            }
        });


        nodeInsertButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                addToHistory(selectedNode);

                listener.onInsertNode(selectedNode);
                if(rootPanel==null)
                {
                    dismiss();

                    saveHistory(histName);
                }
                else{
                    saveHistory(histName);

                    // Add changes to the root
                    rootPanel.loadHistory(histName);
                    rootPanel.refreshHistoryQueue();
                    rootPanel.dismiss();
                }
            }
        });

        loadHistory(histName);
        refreshHistoryQueue();
    }


    // Set this view invisible
    public void dismiss() {

        // With animateDismiss, slides the panel down by its parent's height, or its own height
        // when it has no ViewGroup parent, over 250 ms.
        if(animateDismiss) {

            clearAnimation();
            ViewGroup parent=null;

            if(getParent() instanceof ViewGroup) {
                parent = (ViewGroup) getParent();
            }
            if(parent==null)
            {
                parent=this;
            }

            TranslateAnimation animate = new TranslateAnimation(
                    0,
                    0,
                    0,
                    parent.getHeight());

            animate.setDuration(250);
            // fillAfter keeps the end offset applied until the end callback clears the animation.
            animate.setFillAfter(true);

            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(animate);
        }
        // Visibility becomes GONE right after the animation starts, whether or not animateDismiss
        // is set.
        setVisibility(GONE);

        // The listener hears the detail panel, this panel and false.
        if(listener!=null)
            listener.onPanelToggled(contentPanel,this,false);
    }

    public void selectTab(int index) {

        // Rebuilds the rows from the child of content at the tab position; an index outside 0 to
        // size minus 1 returns before the list is cleared. Example: if tab 1 holds children X with
        // a section key and Y, nodes becomes a header for X's section, X, Y, with X indexed 0 and
        // Y indexed 1.
        ArrayList n = content.getChildNodes();

        if (index < 0 || n.size() <= index)
            return;

        nodes.clear();

        // If the selected tab has a list put the items on the listView, if not put the node itself on the list
        if (((Node)n.get(index)).hasList()) {
            ArrayList<Node> n1 = ((Node)n.get(index)).getChildNodes();

            for (int i = 0; i < n1.size(); i++) {
                // If it has a SectionKey, create a node with the section name and add it to the array
                Node node=n1.get(i);

                if(node.hasSectionKey()) {
                    Node s = new Node(n1.get(i).getSectionValue());
                    nodes.add(s);
                }

                node.setIndex(i);
                nodes.add(node);
            }

        } else {
            // A tab without a list shows its own node as the only row.
            nodes.add((Node) n.get(index));
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Reads the plist record numbered index through PlistLoader.
     */
    private HashMap<String, Object> loadNodeData(int index) {
        return PlistLoader.loadPlist(index, getContext());
    }


    // Add a new Node panel on top of this one
    public void openChild(Node node) {

        // Stacks a new panel for node over this one. It takes over the layout id, animation flag,
        // style, directOpen, history file name and listener, but not closeOnLeaf, hideInsert or
        // animateDismiss.
        HistoryView nodePanel;

        // If there is a custom layout id use it, if not keep the default
        if(layoutId!=null)
            nodePanel = new HistoryView(context, layoutId);
        else
            nodePanel = new HistoryView(context);

        nodePanel.setAnimationOn(animationOn);
        nodePanel.applyStyle(style);
        nodePanel.directOpen=directOpen;

        ConstraintLayout.LayoutParams params=new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        params.leftToLeft = getId();
        params.topToTop = getId();
        params.rightToRight = getId();
        params.bottomToBottom = getId();
        // Index -1 appends the new panel as the last child, and the constraints tie its four edges
        // to this panel's id so it covers it.
        addView(nodePanel, -1, params);

        nodePanel.setHistName(histName);

        // Save a reference to the root of the panel
        nodePanel.setRootView(rootPanel != null ? rootPanel : this);
        // The stacked panel's back button then shows this panel's title.
        nodePanel.setParentTitle( content.getMainTitle());
        nodePanel.setUpContent(node);
        // The listener is set after setUpContent; the handlers installed there read the field only
        // when a tap arrives, so they still reach it.
        nodePanel.setListInfoListener(getListInfoListener());

        if(isAnimationOn()) {
            // Slides the new panel in from the right over one panel width in 150 ms.
            TranslateAnimation animate = new TranslateAnimation(
                    getWidth(),
                    0,
                    0,
                    0);

            animate.setDuration(150);
            nodePanel.startAnimation(animate);
        }
    }

    /**
     * Writes this panel's history list to the histName file; stacked panels use this file to pass
     * changes to the root.
     */
    public void saveHistory(String fileName)
    {
        FileOutputStream fos = null;

        File f = null;
        try
        {
            // The file sits in the app's files directory as the name plus ".hist"; a null name
            // yields "null.hist" through string concatenation.
            f = new File(context.getFilesDir(), fileName + ".hist");

            fos= new FileOutputStream(f);
            ObjectOutputStream os=new ObjectOutputStream(fos);
            // The whole list is written each time; any IOException is ignored and nothing reports
            // it.
            os.writeObject(history);
            os.close();

        } catch (IOException e) {}
    }

    /**
     * Replaces the history list with the one stored in the named file.
     */
    public void loadHistory(String fileName)
    {
        FileInputStream fis = null;

        try{
            File f = new File(context.getFilesDir(), fileName+".hist");
            fis= new FileInputStream(f);
            ObjectInputStream is=new ObjectInputStream(fis);

            ArrayList<HistoryItem> hist=(ArrayList<HistoryItem>) is.readObject();

            // A missing or unreadable file leaves the current history as it is, since every
            // IOException and ClassNotFoundException is ignored.
            if(hist!=null)
                history=hist;

            is.close();

        } catch (IOException |ClassNotFoundException e) {}
        finally
        {
            if (fis != null) try { fis.close(); } catch (IOException ignored) { }
        }
    }


    /**
     * Takes this stacked panel out of its parent, revealing the panel below; it expects a
     * ViewGroup parent, which openChild provides.
     */
    private void removeFromParent() {

        // Remove this panel from the view
        if(animateDismiss)
            clearAnimation();

        ((ViewGroup)getParent()).removeView(this);
    }


    /**
     * Rebuilds the queue row from history, one inflated item per entry in list order, each with
     * its own pop-up for lock feedback. It must run after any change to history for the row to
     * match; addToHistory and applyStyle call it.
     */
    public void refreshHistoryQueue() {

        final String historyStyle = getStyle();

        final int [] actionDimensions = new int[2];

        historyQueueContainer.removeAllViews();

        // Get the screen dimensions to know where to display the pop-up
        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // context must be an Activity for the cast above. Example: at density 2.0, top is 144 px,
        // and on a 1920 px tall display actionDimensions[1] is 1920 minus 145, which is 1775; the
        // pop-up later shows 37 dp (74 px) above that, at y 1701.
        int top= (int) Math.ceil(72 * metrics.density);
        actionDimensions[1]=metrics.heightPixels-(top+1);
        actionDimensions[0]=0;

        // Add each item on the history array to the horizontal layout scrollview
        for(int i=0; i<history.size(); i++) {

            final HistoryItem item = history.get(i);

            // Passing the container as parent with attach false lets the layout resolve its
            // parameters; the item is added at the end of the loop.
            View view = inflater.inflate(R.layout.history_item, historyQueueContainer, false);

            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final TextView itemName=(TextView)view.findViewById(R.id.tvItemName);

            // Load the action view
            View actionView = inflater.inflate(R.layout.history_action, null);
            final TextView actionIcon= (TextView) actionView.findViewById(R.id.tvIconAction);

            actionIcon.setText("\uD83D\uDCCC");

            // Each item gets its own pop-up showing its action view, so one item's long press
            // never moves another's pop-up.
            final PopupWindow popup=new PopupWindow(actionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            itemName.setText(item.getNode().getMainTitle());

            if(historyStyle.equalsIgnoreCase("white")) {
                itemName.setTextColor(getResources().getColor(R.color.blackTextColor));
            }

            else
                itemName.setTextColor(getResources().getColor(R.color.whiteTextColor));

            // Locked entries start in the red text color over a gray icon background with the
            // second glyph.
            if(item.isLocked()) {
                itemName.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                actionIcon.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                actionIcon.setText("\u2715");
            }

            final int index=i;
            // A long press flips the lock flag, recolors the name, saves the file and shows the
            // pop-up for one second. Returning true consumes the press, so the click handler does
            // not fire as well.
            itemName.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (item.isLocked()) {
                        item.setLocked(false);

                        if(historyStyle.equalsIgnoreCase("white"))
                            itemName.setTextColor(getResources().getColor(R.color.blackTextColor));

                        else
                            itemName.setTextColor(getResources().getColor(R.color.whiteTextColor));

                        actionIcon.setTextColor(getResources().getColor(R.color.whiteTextColor));
                        actionIcon.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                        actionIcon.setText("\u2715");
                    } else {
                        item.setLocked(true);
                        itemName.setTextColor(getResources().getColor(android.R.color.holo_red_light));

                        actionIcon.setTextColor(getResources().getColor(R.color.whiteTextColor));
                        actionIcon.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                        actionIcon.setText("\uD83D\uDCCC");
                    }

                    // The file is written now, so a child panel, which loads its own copy, keeps
                    // the new lock state.
                    history.set(index,item);
                    saveHistory(histName);

                    // Display the pop-up
                    actionDimensions[0] = (int) ((index  *68+ 55) * metrics.density);

                    // Example: item index 2 at density 2.0 gives (2 times 68 plus 55) times 2,
                    // which is 382 px; with the row scrolled 100 px the pop-up x is 282, and with
                    // no scroll it stays 382.
                    int x;

                    // Keep the pop-up where the original item was not where the view is currently where the view is scrolled
                    if(historyScrollView.getScrollX()>0)
                        x=actionDimensions[0]-historyScrollView.getScrollX();
                    else
                        x = actionDimensions[0];


                    popup.showAtLocation(historyQueueContainer,0, x,(int) (actionDimensions[1] - 37*metrics.density));


                    // The Handler binds to the calling thread's looper, here the UI thread, and
                    // closes the pop-up after 1000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popup.dismiss();
                        }
                    }, 1000);

                    return true;
                }
            });


            // A tap reports the entry's node through onNodeSelected, then dismisses the first
            // panel, or this one if it is the first.
            itemName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Notify listeners of the selected history item
                    listener.onNodeSelected(item.getNode());

                    // Close the panel
                    if(rootPanel==null) {
                        dismiss();
                    }
                    else {
                        rootPanel.dismiss();
                    }
                }
            });

            // Add the new item to the history container
            historyQueueContainer.addView(view);
        }

    }

    /**
     * Puts node at the front of the unlocked entries while locked entries keep their positions.
     * Unlocked entries are pulled out, minus any with the same main title, and refilled after the
     * new item into the gaps left behind. Example: history A locked, B, C with node C keeps B,
     * drops C, gives newItems C, B and slots A, null, null, which fill to A, C, B. A title match
     * with a locked entry changes nothing.
     */
    private void addToHistory(Node node)
    {
        try
        {
            ArrayList<HistoryItem> histItems = new ArrayList<>(history);
            ArrayList<HistoryItem> newItems=new ArrayList<>();

            // Counts locked entries so the list can grow to hold them plus every new item.
            int anchoredItems=0;

            // Go throughout the history and remove non-locked items
          for (int i=0; i<histItems.size(); i++)
            {
                if (histItems.get(i).isLocked())
                {
                    anchoredItems++;

                    if (histItems.get(i).getNode().hasSameMainTitle(node))
                        return;
                } else {
                    if(!histItems.get(i).getNode().hasSameMainTitle(node))
                        newItems.add(histItems.get(i));

                    // Clearing the slot marks it free for the refill; locked slots stay non-null.
                    histItems.set(i,null);
                }
            }

            // Add the new item
            HistoryItem histNode=new HistoryItem(node);
            // Index 0 makes the new node the first unlocked entry in the refilled order. The
            // growth loop below then makes the slot count at least locked entries plus new items.
            newItems.add(0,histNode);

            // Grow the array so it fits the locked and the new items
            while(histItems.size()<newItems.size()+anchoredItems)
                histItems.add(null);


            // Go through the new items and move them to the first several null positions
            int h=0;
            // Free slots number size minus anchoredItems, which growth made at least
            // newItems.size(), so h never runs past the end.
            for (int n=0; n<newItems.size(); n++)
            {
                while(histItems.get(h)!=null)
                    h++;

                histItems.set(h, newItems.get(n));
            }

            // A negative limit is pinned to 0, which empties the list below.
            historyLimit=Math.max(0, historyLimit);

            // Trimming from the end drops the last entries, locked or not, once the list exceeds
            // historyLimit.
            while(histItems.size()>historyLimit)
                histItems.remove(histItems.size()-1);

            // All work before this line is done on a copy, so an exception there leaves history
            // unchanged. The method does not save; its callers call saveHistory afterwards.
            history = histItems;

            refreshHistoryQueue();
        }catch (Exception e)
        {
        }
    }

    // Displays a panel with info on the selected Leaf node
    public void showNodeContent(Node contentRec) {

        // A node whose map has a non-null "PRGM" entry is only reported to onNodeContentShown with
        // a null view, and the detail panel stays hidden. An exception during that lookup is
        // ignored and the normal display follows.
        try {
            Object prgm=contentRec.getMap().get("PRGM");
                if( prgm!=null)
                {
                    listener.onNodeContentShown(contentRec,null);
                    return;
                }
        }
        catch (Exception e)
        {

        }

        // The listener gets the inner content view to fill or restyle before the panel becomes
        // visible.
        ConstraintLayout contentInflatedView = (ConstraintLayout)contentPanel.findViewById(R.id.contentView);

        // Add the contents view to listener so they can customize the appearance as needed
        listener.onNodeContentShown(contentRec,contentInflatedView);

        // INVISIBLE hides the insert button but keeps its space in the layout.
        if(hideInsert)
        {
            View view=findViewById(R.id.btnNodeInsert);
            if(view!=null)
            view.setVisibility(INVISIBLE);
        }

        selectedNode=contentRec;

        if(getStyle().equalsIgnoreCase("white")) {
            nodeTitleView.setTextColor(context.getResources().getColor(R.color.topTitleTextBlackColor));
        }
        else {
            nodeTitleView.setTextColor(context.getResources().getColor(R.color.topTitleTextWhiteColor));
        }

        selectedNode=contentRec;

        nodeTitleView.setText(NodeListAdapter.translate(contentRec.getMainTitle()));
        // The back button is labelled with a glyph and this panel's current title.
        nodeBackButton.setText("\u2329 " + titleView.getText());

        // Show the panel
        contentPanel.setVisibility(VISIBLE);

        // Slides the detail panel in from the right over one panel width in 150 ms.
        if (isAnimationOn()) {
            TranslateAnimation animate = new TranslateAnimation(
                    getWidth(),
                    0,
                    0,
                    0);

            animate.setDuration(150);
            contentPanel.startAnimation(animate);
        }
    }


    /**
     * Sets the style on this panel and on every directly nested HistoryView, each of which
     * recurses further, then recolors this panel. "white" (any case) selects the light palette;
     * any other value gives the dark palette that bindViews also applies.
     */
    public void applyStyle(String style) {
        this.style =style;

        for(int i=0; i<this.getChildCount(); i++)
        {
            View v=this.getChildAt(i);

            if(v instanceof HistoryView)
                ((HistoryView) v).applyStyle(style);
        }

        if(style.equalsIgnoreCase("white")) {
            titleView.setTextColor(context.getResources().getColor(R.color.topTitleTextBlackColor));

            topLine.setBackgroundColor(context.getResources().getColor(R.color.blackTextColor));
            bottomLine.setBackgroundColor(context.getResources().getColor(R.color.blackTextColor));
            setBackgroundColor(context.getResources().getColor(R.color.whiteBg));
            tabs.setTabTextColors(context.getResources().getColor(R.color.tabTextBlack),
                    context.getResources().getColor(R.color.tabTextWhite2));

            contentPanel.setBackgroundColor(context.getResources().getColor(R.color.whiteBg));
            nodeTitleView.setTextColor(context.getResources().getColor(R.color.topTitleTextBlackColor));
        }
        else {
            titleView.setTextColor(context.getResources().getColor(R.color.topTitleTextWhiteColor));

            topLine.setBackgroundColor(context.getResources().getColor(R.color.topTitleTextWhiteColor));
            bottomLine.setBackgroundColor(context.getResources().getColor(R.color.topTitleTextWhiteColor));
            setBackgroundColor(context.getResources().getColor(R.color.blackBg));
            tabs.setTabTextColors(context.getResources().getColor(R.color.tabTextWhite),
                    context.getResources().getColor(R.color.tabTextBlue));

            contentPanel.setBackgroundColor(context.getResources().getColor(R.color.blackBg));
            nodeTitleView.setTextColor(context.getResources().getColor(R.color.topTitleTextWhiteColor));
        }

        // Unlike setHideHistoryQueue, this also shows the queue again when the flag is false.
        if(isHideHistoryQueue()) {
            historyScrollView.setVisibility(GONE);
            historyIconView.setVisibility(GONE);
        }
        else {
            historyScrollView.setVisibility(VISIBLE);
            historyIconView.setVisibility(VISIBLE);
        }

        // Rebuilt so the item text colors follow the new style.
        refreshHistoryQueue();

        // The adapter gets the new style as well, so list rows redraw in it.
        if(adapter!=null) {
            adapter.setStyle(style);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws this panel's rows and then those of every nested panel, depth first.
     */
    public void refreshAll()
    {
        adapter.notifyDataSetChanged();

        for(int i=0; i<getChildCount(); i++) {
            View v=getChildAt(i);

            if(v instanceof HistoryView)
            {
                ((HistoryView)v).refreshAll();
            }
        }
    }

    /**
     * Relays an action from a row view, with its action id and node, to onViewAction; a listener
     * must be set first.
     */
    public void forwardViewEvent(View v, int actionId, Node node) {
        listener.onViewAction(v,actionId,node);
    }
}
