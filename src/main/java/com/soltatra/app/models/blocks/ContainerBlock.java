/*
 * Reads containedBlock, an expanded block id of the kind App.getBlockByBlockID is keyed by.
 */
package com.soltatra.app.models.blocks;

import java.util.HashMap;

/**
 * Shows one contained block.
 */
public class ContainerBlock extends Block {
	public ContainerBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getContainedBlockId() {
		return getValue("containedBlock");
	}
}
