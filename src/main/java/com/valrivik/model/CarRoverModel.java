package com.valrivik.model;

import java.util.ArrayList;

/**
 * Factories of one brand, each with its cars (series) in data.
 */
public class CarRoverModel {

	/**
	 * Not set here, so getResult is null until filled.
	 */
	private ArrayList<result> result;

	public ArrayList<result> getResult() {
		return result;
	}

	public static class result {
		private String factory_id;
		private String factory_name;
		/** The cars of this factory; an empty array for a factory without cars. */
		private ArrayList<data> data;
		public String getFactory_id() {
			return factory_id;
		}
		public String getFactory_name() {
			return factory_name;
		}
		public ArrayList<data> getData() {
			return data;
		}
	}

	/**
	 * Static so it exists without a CarRoverModel instance.
	 */
	public static class data {
		private String car_id;
		private String car_name;
		public String getCar_id() {
			return car_id;
		}
		public String getCar_name() {
			return car_name;
		}
	}
}
