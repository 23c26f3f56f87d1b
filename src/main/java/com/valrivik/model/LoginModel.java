package com.valrivik.model;

/**
 * Login answer: the account, its token and store data, and the chat account the app signs in to
 * next. Every value is kept as a String.
 */
public class LoginModel {

	/**
	 * A single object, not a list as in the list answers; null until filled.
	 */
	private result result;

	public result getResult() {
		return result;
	}

	/**
	 * Static, so it can be read without a LoginModel instance.
	 */
	public static class result {
		/**
		 * No setters: the values are only read after the answer is parsed.
		 */
		private String phone_num;
		private String token_id;
		/** Lower-case n; the app stores it under the key userName. */
		private String username;
		private String addr_name;
		private String addr_phone;
		private String address;
		private String toppic;
		private String rlegal;
		private String repair_address;
		private String repair_name;
		private String repair_contact;
		/** Chat (Easemob) account; login stops when either is empty. */
		private String hxname;
		private String hxpassword;
		public String getPhone_num() {
			return phone_num;
		}
		public String getToken_id() {
			return token_id;
		}
		public String getUsername() {
			return username;
		}
		public String getAddr_name() {
			return addr_name;
		}
		public String getAddr_phone() {
			return addr_phone;
		}
		public String getAddress() {
			return address;
		}
		public String getToppic() {
			return toppic;
		}
		public String getRlegal() {
			return rlegal;
		}
		public String getRepair_address() {
			return repair_address;
		}
		public String getRepair_name() {
			return repair_name;
		}
		public String getRepair_contact() {
			return repair_contact;
		}
		public String getHxname() {
			return hxname;
		}
		public String getHxpassword() {
			return hxpassword;
		}
	}
}
