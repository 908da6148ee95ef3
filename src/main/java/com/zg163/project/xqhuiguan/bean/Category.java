package com.zg163.project.xqhuiguan.bean;

import java.util.ArrayList;
import java.util.List;

/** A forum category: row 0 is its title, each further row a pair (or a last single) of its boards. */
public class Category {
	private String categoryID;
	private String mCategoryName;
	private String categoryType;
	private List<Board> mCategoryItem = new ArrayList<Board>();

	public Category() {
	}

	public Category(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public void addItem(Board board) {
		mCategoryItem.add(board);
	}

	/** 0 gives the title String, i >= 1 the List of the one or two Boards of row i. */
	public Object getItem(int pPosition) {
		if (pPosition == 0)
			return mCategoryName;
		// Row i holds boards 2(i-1) and 2(i-1)+1. For example, with 5 boards row 3 is subList(4,
		// 5), the last single board.
		int start = (pPosition - 1) * 2;
		// subList returns a view, so changing mCategoryItem while a row is held makes that row
		// fail on its next use.
		return mCategoryItem.subList(start, Math.min(start + 2, mCategoryItem.size()));
	}

	/** The title row plus one row per two boards. */
	public int getItemCount() {
		// This rounds up: 5 boards give 1 + 3 = 4 rows, and 0 boards give only the title row.
		return 1 + (mCategoryItem.size() + 1) / 2;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public void setmCategoryName(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	/**
	 * This replaces the list that addItem appends to. A null list makes getItemCount and rows from
	 * 1 up throw.
	 */
	public void setmCategoryItem(List<Board> mCategoryItem) {
		this.mCategoryItem = mCategoryItem;
	}
}
