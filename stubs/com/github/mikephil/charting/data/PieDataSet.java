// Stand-in for MPAndroidChart's data.PieDataSet: a pie's slice values (entries, in order), their
// colours (slice i takes colour i, cycling) and the space between slices.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

	private final List<Entry> entries;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private float sliceSpace;

	public PieDataSet(ArrayList<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
		colors.add(Color.rgb(140, 234, 255));
	}

	public void setSliceSpace(float degrees) {
		sliceSpace = degrees;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public List<Entry> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public float getYValueSum() {
		float sum = 0;
		for (Entry entry : entries) {
			sum += entry.getVal();
		}
		return sum;
	}
}
