package com.cyrinix.lguplusprint.collage.utils;

import android.content.Context;
import android.graphics.RectF;

import com.cyrinix.lguplusprint.collage.ui.WorkSpace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The grid layouts 1 to 60. Row k of WorkSpace.COLLAGE_INDEX_NUM holds the numbers of the
 * layouts with k + 2 cells; a layout's place in its row picks its arrangement. The cells are set
 * in lines: a split of the cell count into line sizes (3 = 1 + 2 gives a line of one cell and a
 * line of two), taken as rows or as columns. The splits run from fewest lines up, each as rows
 * then as columns; once they are used up, the same list follows with the first line (or, in a
 * single line, the first cell) twice as large.
 */
public class GridImagesViewSimple extends GridImagesView {

	public GridImagesViewSimple(Context context) {
		super(context);
	}

	@Override
	protected void buildCells(int gridNumber) {
		mUnitCells.addAll(getGridCells(gridNumber));
		for (int i = 0; i < mUnitCells.size(); i++)
			mAngles.add(0f);
	}

	/** Cell rectangles (in units of the canvas) of a grid number; a single cell for an unknown one. */
	public static List<RectF> getGridCells(int gridNumber) {
		int count = 1, variant = 0;
		for (int k = 0; k < WorkSpace.COLLAGE_INDEX_NUM.length; k++)
			for (int j = 0; j < WorkSpace.COLLAGE_INDEX_NUM[k].length; j++)
				if (WorkSpace.COLLAGE_INDEX_NUM[k][j] == gridNumber) {
					count = k + 2;
					variant = j;
				}
		List<int[]> splits = new ArrayList<int[]>();
		addSplits(count, new int[0], splits);
		if (splits.size() > 1)
			splits.remove(splits.size() - 1); // all lines of one cell: the same as one line the other way
		Collections.sort(splits, new Comparator<int[]>() {
			@Override
			public int compare(int[] a, int[] b) {
				if (a.length != b.length)
					return a.length - b.length;
				for (int i = 0; i < a.length; i++)
					if (a[i] != b[i])
						return a[i] - b[i];
				return 0;
			}
		});
		int total = splits.size() * 2;
		boolean weighted = variant >= total;
		variant %= total;
		return lineCells(splits.get(variant / 2), variant % 2 == 1, weighted);
	}

	/** All ordered splits of n into positive parts, the split into ones last. */
	private static void addSplits(int n, int[] prefix, List<int[]> out) {
		if (n == 0) {
			out.add(prefix);
			return;
		}
		for (int part = n; part >= 1; part--) {
			int[] next = Arrays.copyOf(prefix, prefix.length + 1);
			next[prefix.length] = part;
			addSplits(n - part, next, out);
		}
	}

	private static List<RectF> lineCells(int[] lines, boolean columns, boolean weighted) {
		List<RectF> cells = new ArrayList<RectF>();
		float lineWeights = lines.length + (weighted && lines.length > 1 ? 1 : 0);
		float along = 0;
		for (int i = 0; i < lines.length; i++) {
			float size = (weighted && lines.length > 1 && i == 0 ? 2 : 1) / lineWeights;
			float cellWeights = lines[i] + (weighted && lines.length == 1 ? 1 : 0);
			float across = 0;
			for (int j = 0; j < lines[i]; j++) {
				float cell = (weighted && lines.length == 1 && j == 0 ? 2 : 1) / cellWeights;
				cells.add(columns ? new RectF(along, across, along + size, across + cell)
						: new RectF(across, along, across + cell, along + size));
				across += cell;
			}
			along += size;
		}
		return cells;
	}
}
