/*
 * Holds a response made of a string flag and one nested result object whose five string fields,
 * all, paying, deliver, take and finish, are stored and returned as given.
 */
package com.valrivik.model;

public class OrderTypeCountModel {
	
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
	 * Non-static inner class, created through an enclosing instance; the values stay strings, so
	 * totals must be parsed by the caller.
	 */
	public class result{
		private String all;
		private String paying;
		private String deliver;
		private String take;
		private String finish;
		
		
		public String getAll() {
			return all;
		}
		public void setAll(String all) {
			this.all = all;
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
		
	}
}
