package com.soltatra.app.models.other;

import com.soltatra.app.models.blocks.Block;

import java.util.ArrayList;

/**
 * A part of a view (anchor "top", "middle" or "bottom") holding references to blocks.
 */
public class Segment {
	private String mAnchor;
	private ArrayList<Block> mBlocks = new ArrayList<Block>();

	public String getAnchor() {
		return mAnchor;
	}

	public void setAnchor(String anchor) {
		mAnchor = anchor;
	}

	public void addBlock(Block block) {
		mBlocks.add(block);
	}

	public ArrayList<Block> getBlocks() {
		return mBlocks;
	}
}
