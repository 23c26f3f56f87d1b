package com.valrivik.tools;

import com.valrivik.model.Model;

import java.util.Comparator;

/**
 * Orders brand rows by their sort letter, A to Z, with the "#" rows last.
 */
public class PinyinComparator implements Comparator<Model> {

	@Override
	public int compare(Model o1, Model o2) {
		// Neither row may have a null sort letter.
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		if (other1 || other2) {
			// Two "#" rows are equal; a single "#" row goes after the letter.
			return (other1 ? 1 : 0) - (other2 ? 1 : 0);
		}
		// Plain string order, so "A" comes before "B" and upper and lower case differ.
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
