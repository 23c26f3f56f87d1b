/*
 * Holds a response made of a string flag and one nested result object whose twelve string fields
 * are stored and returned exactly as given, with no parsing, defaults or checks.
 */
package com.valrivik.model;

public class AllCountModel {
	
	/**
	 * Stays null until setResult is called, and getResult then hands back the same reference
	 * rather than a copy.
	 */
	private result result;
	private String flag;
	
	
	
	public result getResult() {
		return result;
	}



	public void setResult(result result) {
		this.result = result;
	}



	public String getFlag() {
		return flag;
	}



	public void setFlag(String flag) {
		this.flag = flag;
	}



	/**
	 * Non-static inner class, so each instance is bound to an enclosing AllCountModel and must be
	 * created through one, for example outer.new result(). Every value, including shopcount and
	 * shopall, is a String, so a caller needing arithmetic has to parse it.
	 */
	public class result{
		private String iall;
		private String inquiry;
		private String offer;
		private String icancel;
		private String oall;
		private String paying;
		private String deliver;
		private String take;
		private String finish;
		private String ocancle;
		private String shopcount;
		private String shopall;
		public String getIall() {
			return iall;
		}
		public void setIall(String iall) {
			this.iall = iall;
		}
		public String getInquiry() {
			return inquiry;
		}
		public void setInquiry(String inquiry) {
			this.inquiry = inquiry;
		}
		public String getOffer() {
			return offer;
		}
		public void setOffer(String offer) {
			this.offer = offer;
		}
		public String getIcancel() {
			return icancel;
		}
		public void setIcancel(String icancel) {
			this.icancel = icancel;
		}
		public String getOall() {
			return oall;
		}
		public void setOall(String oall) {
			this.oall = oall;
		}
		public String getPaying() {
			return paying;
		}
		public void setPaying(String paying) {
			this.paying = paying;
		}
		public String getDeliver() {
			return deliver;
		}
		public void setDeliver(String deliver) {
			this.deliver = deliver;
		}
		public String getTake() {
			return take;
		}
		public void setTake(String take) {
			this.take = take;
		}
		public String getFinish() {
			return finish;
		}
		public void setFinish(String finish) {
			this.finish = finish;
		}
		public String getOcancle() {
			return ocancle;
		}
		public void setOcancle(String ocancle) {
			this.ocancle = ocancle;
		}
		public String getShopcount() {
			return shopcount;
		}
		public void setShopcount(String shopcount) {
			this.shopcount = shopcount;
		}
		public String getShopall() {
			return shopall;
		}
		public void setShopall(String shopall) {
			this.shopall = shopall;
		}
		
	}
}
