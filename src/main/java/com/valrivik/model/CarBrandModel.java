package com.valrivik.model;

import java.util.ArrayList;

/**
 * Brand list. The nested result is static because DBManger builds rows from the brand table
 * with new CarBrandModel.result().
 */
public class CarBrandModel {

	/**
	 * Not set here, so null until the answer is read.
	 */
	private ArrayList<result> result;

	public ArrayList<result> getResult() {
		return result;
	}

	public static class result {
		/**
		 * The four fields match the brand table columns one to one, in the same order.
		 */
		private String brand_id;
		private String brand_name;
		/** Brand logo address. */
		private String image;
		/** Only stored in and read back from the brand table; the list computes its own letter. */
		private String brand_char;
		/**
		 * The setters are there so rows read from the brand table can be filled.
		 */
		public String getBrand_id() {
			return brand_id;
		}
		public void setBrand_id(String brand_id) {
			this.brand_id = brand_id;
		}
		public String getBrand_name() {
			return brand_name;
		}
		public void setBrand_name(String brand_name) {
			this.brand_name = brand_name;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
		public String getBrand_char() {
			return brand_char;
		}
		public void setBrand_char(String brand_char) {
			this.brand_char = brand_char;
		}
	}
}
