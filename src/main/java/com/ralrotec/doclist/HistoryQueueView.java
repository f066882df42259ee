/*
 * Shows a horizontally scrolling bar of recently visited nodes, newest first, and stores it in a
 * per-name file. addToHistory merges a node around the locked items, trims the list to maxHistory,
 * saves it by Java serialization and calls rebuildViews, which recreates one label per item. A tap
 * on a label hands its Node to the HistoryListener. A long press toggles the item's lock,
 * recolours the label, saves, and shows a popup for one second. The histname must be set before
 * saving or loading.
 */
package com.ralrotec.doclist;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculatorinfinityall.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class HistoryQueueView extends HorizontalScrollView
{

	Context context;
	LinearLayout layout;
	/**
	 * Upper bound on the list length after each addToHistory; a negative value is raised to zero
	 * there, which empties the list.
	 */
	public int maxHistory =15;
	ArrayList<HistoryItem> history;
	/**
	 * Base of the history file name: the list is stored in the app's files directory as histname
	 * plus ".hist", and if it is never set, string concatenation makes that "null.hist".
	 */
	String histname;

	/**
	 * Number of item slots that share the bar's width in rebuildViews; at zero or below, each item
	 * falls back to 32dp.
	 */
	public float scale;
	String style;

	public String getHistname() {
		return histname;
	}

	public void setHistname(String histname) {
		this.histname = histname;
	}

	public ArrayList<HistoryItem> getHistory()
	{
		return history;
	}
	boolean hideQueue;
	public void setHistory(ArrayList<HistoryItem> history)
	{
		this.history = history;
	}

	public void setHideHistoryQueue(boolean hideQueue)
	{
		this.hideQueue=hideQueue;
	}

	public String getStyle()
	{
		return style;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}
	public HistoryQueueView(Context context,AttributeSet attributeSet)
	{
		super(context,attributeSet);
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflate(context, R.layout.history_queue, this);
		init();
	}

	public HistoryQueueView(Context context,AttributeSet attributeSet,int def_style)
	{
		super(context,attributeSet,def_style);
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflate(context, R.layout.history_queue, this);
		init();
	}

	public HistoryQueueView(Context context)
	{
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflate(context, R.layout.history_queue, this);
		init();
	}


	public void init()
	{
		layout = (LinearLayout) findViewById(R.id.historyQueueLayout);
		history=new ArrayList<>();
		style="black";

		this.hideQueue=false;
		setHorizontalScrollBarEnabled(false);

	}
	LayoutInflater inflater;
	public static float pxToDp(float px)
	{
		return ViewUtils.pxToDp(px);
	}

	public static float dpToPx(float dp)
	{
		return ViewUtils.dpToPx(dp);
	}

	public static Point getRelativePosition(Point point,View itemView,View rootView)
	{
		return ViewUtils.offsetPointBetweenViews(point, itemView, rootView);
	}
	/**
	 * Rebuilds the labels in list order, so index 0 is the leftmost. getWidth is zero before the
	 * first layout pass, and then the 32dp fallback width is used.
	 */
	public  void rebuildViews()
	{
		float view_width=dpToPx(32);
		// Example: a 1080px-wide bar with scale 5 gives 216px per item before the ViewUtils
		// conversions.
		if(scale >0&& getWidth()!=0)
			view_width=dpToPx(pxToDp(getWidth()/scale));
		final float width = view_width;
		// An empty history removes the old child views and returns without adding new ones.
		if(history==null||history.size()==0)
		{
			layout.removeAllViews();
			return;
		}

		final String style=getStyle();
		for (int i = layout.getChildCount()-1; i >=0 ; i--)
		{
			layout.removeViewAt(i);
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager()
				.getDefaultDisplay()
				.getMetrics(displayMetrics);
		for (int i = 0; i < history.size(); i++)
		{
			final HistoryItem item=history.get(i);
			View view=inflater.inflate(R.layout.history_item_flexible,layout,false);
			ViewGroup.LayoutParams params=new ViewGroup.LayoutParams((int)width, ViewGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			TextView nameView=(TextView)view.findViewById(R.id.tvItemName);
			String theName=item.getNode().getMainTitle();
			nameView.setText(theName);
			
			// The room for text is the item width minus 4dp and another 1.5px; a non-positive
			// result turns truncation off.
			float maxWidth=width- dpToPx(4)-1.5f;

			float name_width=nameView.getPaint().measureText(theName);

			if(name_width>maxWidth&&maxWidth>0)
			{
				// keep as many leading characters as fit together with the ellipsis
				float text_width=nameView.getPaint().measureText("\u2026");
				int n=0;
				// Example: maxWidth 100, an ellipsis 10 wide and characters 20 wide each give
				// running totals of 30, 50, 70, 90 and then 110. The loop stops with n = 4, so
				// four characters plus the ellipsis are shown. n equals j until the break.
				for (int j = 0; j < theName.length(); j++)
				{
					char c=theName.charAt(n);
					text_width+=nameView.getPaint().measureText(""+c);
					if(text_width<=maxWidth)
					{
						n++;
					}
					else
					{
						break;
					}
				}
				theName=theName.substring(0,Math.max(n,0))+"\u2026";
				nameView.setText(theName);
			}
			if (style.equalsIgnoreCase("white"))
			{
				nameView.setTextColor(getResources().getColor(R.color.blackTextColor));
			}
			else
			{
				nameView.setTextColor(getResources().getColor(R.color.whiteTextColor));

			}
			if(item.isLocked())
				nameView.setTextColor(getResources().getColor(android.R.color.holo_red_light));
			final int index = i;
			nameView.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(final View v) {
					View popupView = inflater.inflate(R.layout.history_action, null);
					final TextView textView=((TextView)popupView.findViewById(R.id.tvIconAction));
					textView.setText("\ud83d\udccc");
					if(item.isLocked())
					{
						textView.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
						textView.setText("\u2715");
					}

					popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					final PopupWindow puw = new PopupWindow(popupView,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					View root = v.getRootView();
					// Centres the popup above the label: the label's top-centre is mapped into
					// root-view coordinates, then moved up by 7dp plus the popup height and left
					// by half the popup width.
					Point relativePosition=getRelativePosition(new Point(v.getWidth()/2,0),v,root);
					relativePosition.y=(int)(relativePosition.y -(dpToPx(7)+ popupView.getMeasuredHeight()));
					relativePosition.x-=popupView.getMeasuredWidth()/2;
					if(root !=null)
					{
						puw.showAtLocation(root, Gravity.NO_GRAVITY, relativePosition.x, relativePosition.y);
					}
					// Toggles the lock and recolours this label in place rather than calling
					// rebuildViews, so the other labels are not recreated; the popup glyph is
					// switched to match the new state.
					if(item.isLocked())
					{
						item.setLocked(false);
						if (style.equalsIgnoreCase("white"))
						{
							nameView.setTextColor(getResources().getColor(R.color.blackTextColor));
						}
						else
						{
							nameView.setTextColor(getResources().getColor(R.color.whiteTextColor));

						}
						textView.setTextColor(getResources().getColor(R.color.whiteTextColor));
						textView.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
						textView.setText("\u2715");
					}
					else
					{
						item.setLocked(true);
						nameView.setTextColor(getResources().getColor(android.R.color.holo_red_light));
						textView.setTextColor(getResources().getColor(R.color.whiteTextColor));
						textView.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
						textView.setText("\ud83d\udccc");
					}
					history.set(index,item);
					saveHistory();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							puw.dismiss();
						}
					}, 1000L);

					return true;
				}
			});
			nameView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// historyListener is used without a null check, so setHistoryListener must be
					// called before any label can be tapped.
					historyListener.onNodeSelected(item.getNode());
				}
			});
			layout.addView(view);
		}



	}
	HistoryListener historyListener;
	public interface HistoryListener
	{
		void onNodeSelected(Node node);
	}

	public void setHistoryListener(HistoryListener historyListener)
	{
		this.historyListener=historyListener;
	}

	public HistoryListener getHistoryListener()
	{
		return this.historyListener;
	}
	/**
	 * Puts node first among the unlocked entries and drops the unlocked entries that have the same
	 * main title. If a locked entry already has that title, the list stays as it is.
	 */
	public void addToHistory(Node node)
	{
		try{
			// locked items keep their slots; the new node and the unlocked items fill the free slots in order
			ArrayList<HistoryItem> historyItemList=new ArrayList<>(history);
			ArrayList<HistoryItem> addingList=new ArrayList<>();
			int lockNumber=0;
			for (int i = 0; i < historyItemList.size(); i++)
			{
				if(historyItemList.get(i).isLocked())
				{
					lockNumber++;
					if(historyItemList.get(i).getNode().hasSameMainTitle(node))
					{
						return;
					}
				}
				else
				{
					if(!historyItemList.get(i).getNode().hasSameMainTitle(node))
						addingList.add(historyItemList.get(i));
					historyItemList.set(i,null);
				}
			}
			// Example: history [A, B locked, C] plus D leaves [null, B, null] with addingList [D,
			// A, C]; padding to four slots and filling the gaps in order gives [D, B, A, C].
			addingList.add(0,new HistoryItem(node));

			while(historyItemList.size()<addingList.size()+lockNumber)
			{
				historyItemList.add(null);
			}
			int n=0;
			for (int j = 0; j < addingList.size(); j++)
			{
				while(historyItemList.get(n)!=null)
				{
					n++;
				}
				historyItemList.set(n,addingList.get(j));
				n++;
			}
			maxHistory=Math.max(0,maxHistory);
			// Trimming cuts from the end whatever the lock state, so a locked item in a late slot
			// can be dropped.
			while (historyItemList.size()>maxHistory)
			{
				historyItemList.remove(historyItemList.size()-1);
			}
			history=historyItemList;
			saveHistory();
			rebuildViews();
		}
		catch (Exception e)
		{

		}

	}

	/**
	 * Overwrites the history file with the whole list. Every value held in the nodes' maps must be
	 * Serializable, because a write failure of that kind is silently ignored like any other
	 * IOException.
	 */
	public void saveHistory()
	{

		File file;
		FileOutputStream fos;
		ObjectOutputStream os;
		try {
			file = new File(context.getFilesDir(), histname+".hist");
			fos = new FileOutputStream(file);
			os = new ObjectOutputStream(fos);
			os.writeObject(this.history);
			os.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Replaces history with the list read from the file and keeps the current list when the file
	 * is missing or unreadable. It does not redraw, so call rebuildViews or scrollToLatest
	 * afterwards.
	 */
	public void loadHistory() {
		File file;
		FileInputStream fis = null;
		ObjectInputStream is;
		try {
			file = new File(context.getFilesDir(), histname+".hist");
			fis = new FileInputStream(file);
			is = new ObjectInputStream(fis);
			ArrayList<HistoryItem> loadedNodes = (ArrayList<HistoryItem>) is.readObject();
			if (loadedNodes != null) {
				this.history = loadedNodes;
			}
			is.close();
		} catch (IOException | ClassNotFoundException e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Redraws the items, which needs the bar's width once scale is set, and scrolls back to the
	 * newest item at the start of the queue.
	 */
	public void scrollToLatest()
	{
		rebuildViews();
		scrollTo(0, 0);
	}

	private int getCurrentScrollX()
	{
		return getScrollX();
	}

	private int[] getCurrentLocation()
	{
		int coor[] = new int[2];
	//returns the view's left and top coordinates respectively
		getLocationOnScreen(coor);
		return coor;
	}
}
