package com.welvinor.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组勋章
 */
public class GiftTable {
	private int id;
	private String name;
	private List<Gift> gifts = new ArrayList<Gift>();

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live list, never null, so adding to it changes this table's gifts.
	 */
	public List<Gift> getGifts() {
		return gifts;
	}
}
