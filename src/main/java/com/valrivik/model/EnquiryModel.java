/*
 * Holds a response made of a string flag and a list of nested result entries, each carrying ten
 * string fields that are stored and returned as given.
 */
package com.valrivik.model;

import java.util.ArrayList;

public class EnquiryModel {
	
	/**
	 * Null until setResult is called; the setter keeps the caller's ArrayList reference, so later
	 * edits to that list show through getResult.
	 */
	private ArrayList<result> result;
	private String flag;
	public ArrayList<result> getResult() {
		return result;
	}
	public void setResult(ArrayList<result> result) {
		this.result = result;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	
	/**
	 * Non-static inner class, so entries are created through an EnquiryModel instance, for example
	 * outer.new result(). addtime and the flag fields are plain strings with no date or code
	 * parsing here.
	 */
	public class result{
		private String pid;
		private String icode;
		private String addtime;
		private String modelstr;
		private String piflg;
		private String piflgstr;
		private String pname;
		private String servername;
		private String hxname;
		private String cancelreason;
		public String getPid() {
			return pid;
		}
		public void setPid(String pid) {
			this.pid = pid;
		}
		public String getIcode() {
			return icode;
		}
		public void setIcode(String icode) {
			this.icode = icode;
		}
		public String getAddtime() {
			return addtime;
		}
		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}
		public String getModelstr() {
			return modelstr;
		}
		public void setModelstr(String modelstr) {
			this.modelstr = modelstr;
		}
		public String getPiflg() {
			return piflg;
		}
		public void setPiflg(String piflg) {
			this.piflg = piflg;
		}
		public String getPiflgstr() {
			return piflgstr;
		}
		public void setPiflgstr(String piflgstr) {
			this.piflgstr = piflgstr;
		}
		public String getPname() {
			return pname;
		}
		public void setPname(String pname) {
			this.pname = pname;
		}
		public String getServername() {
			return servername;
		}
		public void setServername(String servername) {
			this.servername = servername;
		}
		public String getHxname() {
			return hxname;
		}
		public void setHxname(String hxname) {
			this.hxname = hxname;
		}
		public String getCancelreason() {
			return cancelreason;
		}
		public void setCancelreason(String cancelreason) {
			this.cancelreason = cancelreason;
		}
		
	}

}
