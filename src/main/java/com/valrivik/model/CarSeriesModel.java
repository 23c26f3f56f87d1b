/*
 * Holds a list of model years, each pairing a year id with its display name, readable only through
 * getters.
 */
package com.valrivik.model;

import java.util.ArrayList;

/**
 * Model years of one car.
 */
public class CarSeriesModel {

	private ArrayList<result> result;

	public ArrayList<result> getResult() {
		return result;
	}

	public static class result {
		private String year_id;
		private String year_name;
		public String getYear_id() {
			return year_id;
		}
		public String getYear_name() {
			return year_name;
		}
	}
}
