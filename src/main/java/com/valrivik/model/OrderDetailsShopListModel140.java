/*
 * Mirrors a nested answer: result holds goods, each Goods holds one model string and its parts,
 * and each Parts holds a name, price, quality and quantity as strings. The class has getters only
 * and offers no way to set these values.
 */
package com.valrivik.model;

import java.util.ArrayList;

/**
 * Goods of one order (API 1.4.0), grouped by car model.
 */
public class OrderDetailsShopListModel140 {

	private result result;

	public result getResult() {
		return result;
	}

	public static class result {
		private ArrayList<Goods> goods;
		public ArrayList<Goods> getGoods() {
			return goods;
		}
	}

	/** One car model and its parts. */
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

	public static class Parts {
		private String goods_name;
		private String goods_price;
		private String quality;
		/**
		 * Quantity as a string; callers must parse it before any arithmetic.
		 */
		private String goods_number;
		public String getGoods_name() {
			return goods_name;
		}
		public String getGoods_price() {
			return goods_price;
		}
		public String getQuality() {
			return quality;
		}
		public String getGoods_number() {
			return goods_number;
		}
	}
}
