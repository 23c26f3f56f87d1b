package com.valrivik.model;

import java.util.ArrayList;

/**
 * Details of one order: status, receiver, payment and delivery texts, and its goods.
 */
public class OrderDateilsModel {

	private result result;

	public result getResult() {
		return result;
	}

	/**
	 * Static, so it is built without an OrderDateilsModel instance.
	 */
	public static class result {
		/**
		 * Status values stay as sent; nothing here checks them.
		 */
		private String server_flg;
		private String order_code;
		private String addtime;
		private String order_flg;
		/** Receiver name, phone and address. */
		private String name;
		private String phone_num;
		private String address;
		private String payflgstr;
		private String sendflg;
		private String delivertime;
		/** Remark; may be empty. */
		private String content;
		private String totalfee;
		private String paytime;
		/**
		 * The chat account that belongs to this order.
		 */
		private String hxname;
		/** Number of goods, shown as the count and passed on to the goods list screen. */
		private String gcount;
		/**
		 * A flat list, without the car model grouping of the 1.4.0 goods answers.
		 */
		private ArrayList<goods> goods;
		public String getServer_flg() {
			return server_flg;
		}
		public String getOrder_code() {
			return order_code;
		}
		public String getAddtime() {
			return addtime;
		}
		public String getOrder_flg() {
			return order_flg;
		}
		public String getName() {
			return name;
		}
		public String getPhone_num() {
			return phone_num;
		}
		public String getAddress() {
			return address;
		}
		public String getPayflgstr() {
			return payflgstr;
		}
		public String getSendflg() {
			return sendflg;
		}
		public String getDelivertime() {
			return delivertime;
		}
		public String getContent() {
			return content;
		}
		public String getTotalfee() {
			return totalfee;
		}
		public String getPaytime() {
			return paytime;
		}
		public String getHxname() {
			return hxname;
		}
		public String getGcount() {
			return gcount;
		}
		public ArrayList<goods> getGoods() {
			return goods;
		}
	}

	/**
	 * The class shares its lower-case name with the field that holds it.
	 */
	public static class goods {
		private String gname;
		private String price;
		private String count;
		/**
		 * Price and count stay strings; any sum is left to the reader.
		 */
		public String getGname() {
			return gname;
		}
		public String getPrice() {
			return price;
		}
		public String getCount() {
			return count;
		}
	}
}
