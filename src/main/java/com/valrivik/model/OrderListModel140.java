package com.valrivik.model;

import java.util.ArrayList;

/**
 * One page of orders (API 1.4.0): each order with its goods grouped by car model and their parts.
 */
public class OrderListModel140 {

	/**
	 * One page only; nothing here says how many pages there are.
	 */
	private ArrayList<result> result;

	public ArrayList<result> getResult() {
		return result;
	}

	public static class result {
		/** Status text, e.g. 待付款, 待发货, 待收货, 已完成. */
		private String order_flg;
		private String addtime;
		private String order_code;
		private String totalfee;
		/**
		 * A total sent in the answer; nothing here checks it against the parts.
		 */
		private String allcount;
		/** "1" when the order has a service (chat) account, "0" otherwise. */
		private String server_flg;
		/**
		 * Read together with server_flg, which says whether the order has a chat account.
		 */
		private String hxname;
		private ArrayList<goods> goods;
		public String getOrder_flg() {
			return order_flg;
		}
		public String getAddtime() {
			return addtime;
		}
		public String getOrder_code() {
			return order_code;
		}
		public String getTotalfee() {
			return totalfee;
		}
		public String getAllcount() {
			return allcount;
		}
		public String getServer_flg() {
			return server_flg;
		}
		public String getHxname() {
			return hxname;
		}
		public ArrayList<goods> getGoods() {
			return goods;
		}
	}

	/**
	 * The class and the field that holds it share the lower-case name goods.
	 */
	public static class goods {
		private String modelstr;
		private ArrayList<parts> parts;
		public String getModelstr() {
			return modelstr;
		}
		public ArrayList<parts> getParts() {
			return parts;
		}
	}

	/**
	 * Same lower-case naming as goods; price and count stay strings.
	 */
	public static class parts {
		private String gname;
		private String price;
		private String count;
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
