/*
 * Feeds a ListView with two row types: section header rows for nodes that carry a section name,
 * and item rows for map-backed nodes. Every row gets one height, computed once from the screen
 * size. Rows are coloured by the style string and labelled through the optional static translator.
 * Item rows show a start label picked by the node's index and an icon picked by its Type and map
 * flags. Each built row is passed to the HistoryView. setStyle must be called before rows are
 * drawn, since getView compares the style without a null check.
 */
package com.ralrotec.doclist;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.uicomponent.documentview.HistoryView;

import java.util.ArrayList;

public class NodeListAdapter extends ArrayAdapter
{
	public static Translator translator;
    /**
     * Thirty-six start labels, digits then letters. getView uses indexLabels[index % 36], so index
     * 9 shows "0" and index 37 wraps to "2".
     */
    static String indexLabels[] = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    Context context;
	/**
	 * Returns src unchanged while no translator is installed; the translator is static, so one
	 * instance applies to every adapter.
	 */
	public static String translate(String src)
	{
		if(translator!=null)
			return translator.translate(src);
		return src;
	}
	public interface Translator
	{
		public String translate(String src);
	}
	ArrayList<Node> nodes;

	private String style;
	int itemLayout;
	/**
	 * Receives the Leaf icon clicks and, through forwardViewEvent, every row this adapter builds.
	 */
	HistoryView listener;
	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}
	android.view.ViewGroup.LayoutParams layoutParams;
	int sectionHeight;
    public NodeListAdapter(Context context,
                           int layoutId, ArrayList<Node> nodes, HistoryView listener) {
        super(context, layoutId, nodes);
        this.context=context;
        this.nodes=nodes;
        this.itemLayout=layoutId;
        this.listener=listener;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int total_margin = (int) Math.ceil(displayMetrics.density * 154) + 2;
        int field_height = height - total_margin;
        int one_line_height = (int) Math.ceil(37 * displayMetrics.density);
        int line_number = field_height / one_line_height;
        this.sectionHeight=field_height/line_number;

    }

    /**
     * Type 0 is a section row and 1 an item row. With getViewTypeCount returning 2, ListView only
     * hands back a convertView of the same type, and the tag casts in getView rely on that.
     */
    @Override
    public int getItemViewType(int position)
    {
        Node node=nodes.get(position);
        if(node.hasSection())return 0;
        return 1;
    }




    /**
     * Caches the header label, so a recycled header row skips the findViewById lookup.
     */
    static class SectionHolder
    {
        TextView label;
    }
	/**
	 * Caches the item row's views; it is stored as the row's tag and read back when ListView
	 * recycles the row.
	 */
	public class ViewHolder
	{
		public TextView title;
		public TextView subtitle;
		public View separator;
		public TextView startText;
		public TextView icon;

	}

    /**
     * Overrides the icon chosen from the Type: a DEL entry wins over EDIT or EXEC, and with none
     * of them the earlier icon stays. An exception, such as from a node without a map, is
     * swallowed.
     */
    void updateIcon(ViewHolder holder,Node node)
    {
        try
		{
			if(node.getMap().get("DEL")!=null)
			{
				holder.icon.setText("\u274c");
			}
			else if(node.getMap().get("EDIT")!=null ||
					node.getMap().get("EXEC")!=null)
			{
				holder.icon.setText(" \u232a");
			}
		}
     	catch (Exception e)
		{

		}
    }
    @Override
	public View getView(int position, View convertView, final ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;
		SectionHolder sectionHolder;
		String style=getStyle();
		Node node= nodes.get(position);
        // Header rows take the same height as item rows and show the translated section name.
        if(getItemViewType(position)==0)
        {
			if (convertView == null)
			{
				View convertView2 = inflater.inflate(R.layout.section, parent, false);
				sectionHolder = new SectionHolder();
				sectionHolder.label = (TextView) convertView2.findViewById(R.id.tvSectionName);
                layoutParams = convertView2.getLayoutParams();
                layoutParams.height = sectionHeight;
                convertView2.setLayoutParams(layoutParams);
				if (style.equalsIgnoreCase("white"))
				{
					sectionHolder.label.setBackgroundColor(context.getResources().getColor(R.color.whiteSectionBg));
					sectionHolder.label.setTextColor(context.getResources().getColor(R.color.blackTextColor));
				}
				else
				{
					sectionHolder.label.setTextColor(context.getResources().getColor(R.color.whiteTextColor));
					sectionHolder.label.setBackgroundColor(context.getResources().getColor(R.color.blackSectionBg));
				}
				sectionHolder.label.setText(translate(node.getSection()));
				convertView2.setTag(sectionHolder);
				convertView = convertView2;
			}
			else
			{
				sectionHolder = (SectionHolder) convertView.getTag();
				if (style.equalsIgnoreCase("white"))
				{
					sectionHolder.label.setBackgroundColor(context.getResources().getColor(R.color.whiteSectionBg));
					sectionHolder.label.setTextColor(context.getResources().getColor(R.color.blackTextColor));
				}
				else
				{
                    sectionHolder.label.setTextColor(context.getResources().getColor(R.color.whiteTextColor));
					sectionHolder.label.setBackgroundColor(context.getResources().getColor(R.color.blackSectionBg));
				}
                sectionHolder.label.setText(translate(node.getSection()));
			}
        }
        else
        {


			if (convertView == null)
			{
				View convertView2 = inflater.inflate(itemLayout, parent, false);
				holder = new ViewHolder();
                layoutParams = convertView2.getLayoutParams();
                layoutParams.height = sectionHeight;
                convertView2.setLayoutParams(layoutParams);

				holder.title = (TextView) convertView2.findViewById(R.id.tvMainText);
				holder.separator = (View) convertView2.findViewById(R.id.lineSeparator);
				holder.subtitle = (TextView) convertView2.findViewById(R.id.tvSubText);
				holder.startText = (TextView) convertView2.findViewById(R.id.tvStartText);
				holder.icon = (TextView) convertView2.findViewById(R.id.tvIcon);
                {
                    if (style.equalsIgnoreCase("white"))
                    {
                        holder.separator.setBackgroundColor(context.getResources().getColor(R.color.blackTextColor));
                        holder.title.setTextColor(context.getResources().getColor(R.color.blackTextColor));
                        holder.subtitle.setTextColor(context.getResources().getColor(R.color.blackTextColor));
                        holder.icon.setTextColor(context.getResources().getColor(R.color.closeBlue));
                        holder.startText.setTextColor(context.getResources().getColor(R.color.startTextBlackColor));

                        convertView2.setBackgroundColor(context.getResources().getColor(R.color.whiteBg));

                    }
                    else
                    {
                        holder.separator.setBackgroundColor(context.getResources().getColor(R.color.whiteTextColor));
                        holder.title.setTextColor(context.getResources().getColor(R.color.whiteTextColor));
                        holder.subtitle.setTextColor(context.getResources().getColor(R.color.whiteTextColor));
                        holder.icon.setTextColor(context.getResources().getColor(R.color.whiteTextColor));
                        holder.startText.setTextColor(context.getResources().getColor(R.color.startTextWhiteColor));

                        convertView2.setBackgroundColor(context.getResources().getColor(R.color.blackBg));

                    }
                }

                holder.title.setText(translate(node.getMainTitle()));
				if (node.getSubTitle().equalsIgnoreCase(""))
				{
					holder.subtitle.setVisibility(View.GONE);
				} else
				{
					holder.subtitle.setText(translate(node.getSubTitle()));
					holder.subtitle.setVisibility(View.VISIBLE);

				}
				// Only Leaf nodes get an info icon whose click opens their content through the
				// HistoryView; other types show a different glyph with no handler set.
				if (node.getType().equalsIgnoreCase("Leaf"))
				{
					holder.icon.setText("\u24d8");
					holder.icon.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (listener != null)
							{
								listener.showNodeContent(node);
							}
						}
					});
				}
				else
				{

					holder.icon.setText(" \u232a");
				}
                int i=node.getIndex()%indexLabels.length;
				holder.startText.setText(indexLabels[i]);
				// Hides the separator under a row whose next row is a section header, so no line
				// sits directly above a header.
				if (position + 1 < nodes.size())
				{
                    Node next_node = nodes.get(position + 1);
					if(next_node.hasSection())
					{
						holder.separator.setVisibility(View.INVISIBLE);

					}

				}
				convertView2.setTag(holder);
				// Runs after the Type-based icon so that DEL, EDIT and EXEC flags take precedence.
				updateIcon(holder,node);
				convertView = convertView2;
			}
			else
			{
				// A recycled row may have shown another node, so every attribute is set again.
				// This includes making the separator visible when no header follows and turning
				// off icon clicks for non-Leaf nodes.
				holder = (ViewHolder) convertView.getTag();
				if (style.equalsIgnoreCase("white"))
				{
					holder.separator.setBackgroundColor(context.getResources().getColor(R.color.blackTextColor));
					holder.title.setTextColor(context.getResources().getColor(R.color.blackTextColor));
					holder.subtitle.setTextColor(context.getResources().getColor(R.color.blackTextColor));
					holder.icon.setTextColor(context.getResources().getColor(R.color.closeBlue));
					holder.startText.setTextColor(context.getResources().getColor(R.color.startTextBlackColor));

					convertView.setBackgroundColor(context.getResources().getColor(R.color.whiteBg));

				}
				else
				{
					holder.separator.setBackgroundColor(context.getResources().getColor(R.color.whiteTextColor));
					holder.title.setTextColor(context.getResources().getColor(R.color.whiteTextColor));
					holder.subtitle.setTextColor(context.getResources().getColor(R.color.whiteTextColor));
					holder.icon.setTextColor(context.getResources().getColor(R.color.whiteTextColor));
					holder.startText.setTextColor(context.getResources().getColor(R.color.startTextWhiteColor));

					convertView.setBackgroundColor(context.getResources().getColor(R.color.blackBg));
				}
				holder.title.setText(translate(node.getMainTitle()));
				if (node.getSubTitle().equalsIgnoreCase(""))
				{
					holder.subtitle.setVisibility(View.GONE);
				} else
				{
					holder.subtitle.setText(translate(node.getSubTitle()));
					holder.subtitle.setVisibility(View.VISIBLE);
				}
				if (node.getType().equalsIgnoreCase("Leaf"))
				{
					holder.icon.setText("\u24d8");
					holder.icon.setClickable(true);
					holder.icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.showNodeContent(node);
							}
						}
					});
				} else {
					holder.icon.setText(" \u232a");
					holder.icon.setClickable(false);
				}
				int i = node.getIndex() % indexLabels.length;
				holder.startText.setText(indexLabels[i]);

				if (position + 1 < nodes.size()) {
					Node next_node = nodes.get(position + 1);

					if (next_node.hasSection()) {
						holder.separator.setVisibility(View.INVISIBLE);
					} else
						holder.separator.setVisibility(View.VISIBLE);

				} else
					holder.separator.setVisibility(View.VISIBLE);
				updateIcon(holder, node);
			}
		}
		// Every row, header or item, is passed to the HistoryView with its position and node, so
		// this call needs a non-null listener.
		listener.forwardViewEvent(convertView,position,node);
        return convertView;
    }
    
    @Override
    public int getViewTypeCount() {
    	return 2;
    }


}
