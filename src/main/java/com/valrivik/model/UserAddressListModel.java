/*
 * Holds the user's address list, where each entry keeps every region level as an id and name pair
 * for province, city and county, beside the receiver name, phone and street text. All values are
 * strings with getters only.
 */
package com.valrivik.model;

import java.util.ArrayList;

/**
 * The user's receiving addresses.
 */
public class UserAddressListModel {

	private ArrayList<result> result;

	public ArrayList<result> getResult() {
		return result;
	}

	public static class result {
		private String addr_id;
		private String addr_name;
		private String addr_phone;
		/**
		 * Each region level is kept as an id plus its name.
		 */
		private String province_id;
		private String province_name;
		private String city_id;
		private String city_name;
		private String county_id;
		private String county_name;
		/** Street part; the list shows it after province, city and county names. */
		private String address;
		private String addr_info;
		/** "1" for the default address, "0" otherwise. */
		private String isdefault;
		public String getAddr_id() {
			return addr_id;
		}
		public String getAddr_name() {
			return addr_name;
		}
		public String getAddr_phone() {
			return addr_phone;
		}
		public String getProvince_id() {
			return province_id;
		}
		public String getProvince_name() {
			return province_name;
		}
		public String getCity_id() {
			return city_id;
		}
		public String getCity_name() {
			return city_name;
		}
		public String getCounty_id() {
			return county_id;
		}
		public String getCounty_name() {
			return county_name;
		}
		public String getAddress() {
			return address;
		}
		public String getAddr_info() {
			return addr_info;
		}
		public String getIsdefault() {
			// Compare the returned string with "1"; it is not a boolean.
			return isdefault;
		}
	}
}
