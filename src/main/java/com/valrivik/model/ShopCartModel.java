package com.valrivik.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Shopping cart lines. The nested result is static and Serializable because the chosen lines
 * travel to ConfirmOrderActivity as an intent extra.
 */
public class ShopCartModel {

	private ArrayList<result> result;

	public ArrayList<result> getResult() {
		return result;
	}

	/**
	 * Every field is a String, so the whole line can be serialized into the extra.
	 */
	public static class result implements Serializable {
		/**
		 * Fixed, so a line written to an extra reads back into the same class.
		 */
		private static final long serialVersionUID = 1L;
		private String shoppingid;
		private String partname;
		private String modelstr;
		/** Quantity; the cart changes it locally with the plus and minus buttons. */
		private String number;
		/** Unit price. */
		private String price;
		/** Quality text shown on the row. */
		private String qualityflg;
		public String getShoppingid() {
			return shoppingid;
		}
		public String getPartname() {
			return partname;
		}
		public String getModelstr() {
			return modelstr;
		}
		public String getNumber() {
			return number;
		}
		/**
		 * The only setter, because quantity is the only value the cart changes; it stays a string,
		 * so callers parse it.
		 */
		public void setNumber(String number) {
			this.number = number;
		}
		public String getPrice() {
			return price;
		}
		public String getQualityflg() {
			return qualityflg;
		}
	}
}
