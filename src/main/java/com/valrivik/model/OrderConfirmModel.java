/*
 * Holds a response made of a string flag and one nested result object whose twelve string fields
 * describe an order, each stored and returned as given.
 */
package com.valrivik.model;

public class OrderConfirmModel {
	
	/**
	 * Null until setResult is called, and getResult returns that same reference.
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
	 * Non-static inner class, so an instance needs an enclosing OrderConfirmModel, for example
	 * outer.new result().
	 */
	public class result{
		private String order_code;
		private String order_flg;
		private String addtime;
		private String content;
		/**
		 * Each flag field here has a separately stored text companion: sendflg with sendflg_str,
		 * payflg with payflgstr and invoice_flg with invoice_flgstr. Nothing keeps a pair in step,
		 * so setting one leaves the other unchanged.
		 */
		private String sendflg;
		private String sendflg_str;
		private String payflg;
		
		private String payflgstr;
		private String invoice_flg;
		private String invoice_flgstr;
		private String servername;
		/**
		 * Unlike the other flags, server_flg has no matching text field.
		 */
		private String server_flg;
		
		public String getOrder_code() {
			return order_code;
		}
		public void setOrder_code(String order_code) {
			this.order_code = order_code;
		}
		public String getOrder_flg() {
			return order_flg;
		}
		public void setOrder_flg(String order_flg) {
			this.order_flg = order_flg;
		}
		public String getAddtime() {
			return addtime;
		}
		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getSendflg() {
			return sendflg;
		}
		public void setSendflg(String sendflg) {
			this.sendflg = sendflg;
		}
		public String getSendflg_str() {
			return sendflg_str;
		}
		public void setSendflg_str(String sendflg_str) {
			this.sendflg_str = sendflg_str;
		}
		public String getPayflg() {
			return payflg;
		}
		public void setPayflg(String payflg) {
			this.payflg = payflg;
		}
		public String getPayflgstr() {
			return payflgstr;
		}
		public void setPayflgstr(String payflgstr) {
			this.payflgstr = payflgstr;
		}
		public String getInvoice_flg() {
			return invoice_flg;
		}
		public void setInvoice_flg(String invoice_flg) {
			this.invoice_flg = invoice_flg;
		}
		public String getInvoice_flgstr() {
			return invoice_flgstr;
		}
		public void setInvoice_flgstr(String invoice_flgstr) {
			this.invoice_flgstr = invoice_flgstr;
		}
		public String getServername() {
			return servername;
		}
		public void setServername(String servername) {
			this.servername = servername;
		}
		public String getServer_flg() {
			return server_flg;
		}
		public void setServer_flg(String server_flg) {
			this.server_flg = server_flg;
		}
		

	}
}
