/*
 * Pairs a Node with a lock flag that starts false; being Serializable, whole lists of these can be
 * written to a history file and read back.
 */
package com.ralrotec.doclist;

import java.io.Serializable;

public class HistoryItem implements Serializable
{
	public Node getNode() {
		return node;
	}
	private boolean locked;
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public HistoryItem(Node node) {
		super();
		this.node = node;
		this.locked =false;
	}
	private Node node;

	
}
