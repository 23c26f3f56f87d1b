package com.valrivik.model;

import java.util.ArrayList;

/**
 * Goods of the order being confirmed, grouped by car model, with the total count.
 */
public class OrderConfirmGoodsListModel {

	private result result;

	public result getResult() {
		return result;
	}

	/**
	 * Static like the other nested classes, so each can be built alone.
	 */
	public static class result {
		/**
		 * The total as text; nothing here checks it against the parts.
		 */
		private String count;
		private ArrayList<Goods> goods;
		public String getCount() {
			return count;
		}
		public ArrayList<Goods> getGoods() {
			return goods;
		}
	}

	/** One car model and the parts ordered for it. */
	public static class Goods {
		private String modelstr;
		private ArrayList<Parts> parts;
		public String getModelstr() {
			return modelstr;
		}
		public ArrayList<Parts> getParts() {
			return parts;
		}
	}

	/**
	 * Price and number stay strings; any sum or product is left to the reader.
	 */
	public static class Parts {
		private String partname;
		private String price;
		private String qualitystr;
		private String number;
		public String getPartname() {
			return partname;
		}
		public String getPrice() {
			return price;
		}
		public String getQualitystr() {
			return qualitystr;
		}
		public String getNumber() {
			return number;
		}
	}
}
