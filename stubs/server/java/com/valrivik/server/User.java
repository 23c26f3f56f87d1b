/*
 * Part of the server replacement (the app's backend can't be had here): one shop's account and
 * everything the server keeps for it.
 */
package com.valrivik.server;

import java.util.ArrayList;
import java.util.List;

public class User {

	public String phone;
	public String password;
	public String token;
	/** Chat id and password, given to the app at login. */
	public String hxname;
	public String hxpassword;

	/** Shop data, sent after registering (httpStoreDetails). */
	public String username = "";
	public String shopname = "";
	public String contacter = "";
	public String provinceid = "", provincename = "", cityid = "", cityname = "", countyid = "", countyname = "";
	public String shopAddress = "";
	/** Store photos (file0..file5), kept as sent. */
	public List<byte[]> photos = new ArrayList<>();

	public final List<Enquiry> enquiries = new ArrayList<>();
	public final List<CartLine> cart = new ArrayList<>();
	/** The cart lines and quantities chosen at the last shopCartConfirm. */
	public final List<CartLine> confirmed = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();
	public final List<Address> addresses = new ArrayList<>();

	/** A price enquiry for one part of one car. piflg 1 underway, 2 quoted, 3 cancelled. */
	public static class Enquiry {
		public String pid, icode, addtime, modelstr, pname, hxname, servername;
		public String vin_code, oe_code, content, brand_id, factory_id, car_id, year_id, model_id;
		/** The part quality asked for, as the cart shows it. */
		public String quality;
		public String piflg = "1";
		/** The status text, or the quoted price once piflg is 2. */
		public String piflgstr = "报价中";
		public String cancelreason = "";
	}

	/** A quoted part in the cart. */
	public static class CartLine {
		public String shoppingid, pid, partname, modelstr, price, quality, hxname;
		public int number = 1;
	}

	/** An order. status 1 awaiting payment, 2 awaiting shipment, 3 awaiting receipt, 4 done. */
	public static class Order {
		public String order_code, addtime, name, phone, address, content, totalfee, hxname;
		public String payflg = "", paytime = "", delivertime = "";
		public int status = 1;
		public final List<CartLine> lines = new ArrayList<>();
	}

	/** A receiving address. */
	public static class Address {
		public String addr_id, addr_name, addr_phone, province_id, province_name, city_id, city_name,
				county_id, county_name, address;
		public boolean isdefault;
	}
}
