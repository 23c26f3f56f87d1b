package com.valrivik.model;

import java.util.ArrayList;

/**
 * Model types of one model year. CarTypeFragment imports the nested class by its name result.
 */
public class CarTypeModel {

	private ArrayList<result> result;

	public ArrayList<result> getResult() {
		return result;
	}

	/**
	 * Static, so it can be imported and built without a CarTypeModel instance.
	 */
	public static class result {
		private String model_id;
		private String model_name;
		public String getModel_id() {
			return model_id;
		}
		public String getModel_name() {
			return model_name;
		}
	}
}
