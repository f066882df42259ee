/*
 * Holds one entry of a parsed key-value tree. A node is either a map with keys such as MainTitle,
 * SubTitle, Type and List, or, for header rows, only a section name. Missing keys become empty
 * strings or false, and getChildNodes wraps each map in the List entry as a new Node.
 */
package com.ralrotec.doclist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Node implements Serializable
{
	private HashMap<String,Object> hashMap;
	private String section;
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public HashMap<String, Object> getMap()
	{
		return hashMap;
	}
	
	public Node(HashMap<String, Object> hashMap)
	{
		this.hashMap=hashMap;
	}
	
	public Node(String section)
	{
		this.section=section;
	}
	public String getSection() 
	{
		return section!=null?section:"";
	}
	public boolean hasSection()
	{
		return section!=null;
	}
	
	public String getMainTitle() 
	{
		if(hashMap==null)return "";
		return hashMap.containsKey("MainTitle")? hashMap .get("MainTitle").toString():"";
	}

	public String getSubTitle() 
	{
		if(hashMap==null)return "";
		return hashMap.containsKey("SubTitle")?hashMap.get("SubTitle").toString():"";
	}
	
	public boolean hasTabList()
	{
		// Unlike the title getters, this does not check for a null map, so it and the getters
		// below need a node built from a map.
		return hashMap.containsKey("TabList");
	}
	public boolean hasList()
	{
		if(hashMap==null)return false;
		return hashMap.containsKey("List");
	}
	public String getType() 
	{
		return hashMap.containsKey("Type")?hashMap.get("Type").toString():"";
	}

	public String getSectionValue() 
	{
		return hashMap.containsKey("Section")?hashMap.get("Section").toString():"";
	}
	public boolean hasSectionKey()
	{
		return hashMap.containsKey("Section");
	}
	public ArrayList<Node> getChildNodes() 
	{
		// Builds fresh Nodes on each call, with their index left at its default of 0; a node
		// without a List entry yields an empty list.
		ArrayList<Node> nodes=new ArrayList<Node>();
		if(hashMap.containsKey("List"))
		{
			ArrayList<HashMap> nodeMaps=(ArrayList<HashMap>) hashMap.get("List");
			for(HashMap nodeMap: nodeMaps)
			{
				nodes.add(new Node(nodeMap));
			}
		}
		return nodes;
	}
	public boolean hasSameMainTitle(Node node)
	{
		return this.getMainTitle().equals(node.getMainTitle());
	}

}
