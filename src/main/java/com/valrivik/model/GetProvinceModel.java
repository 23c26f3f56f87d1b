package com.valrivik.model;

import java.util.ArrayList;

/**
 * Regions of one level: provinces, or the cities or counties under one area.
 */
public class GetProvinceModel {

	private ArrayList<result> result;

	public ArrayList<result> getResult() {
		return result;
	}

	/**
	 * One shape serves every level, so nothing here tells which level a list holds.
	 */
	public static class result {
		private String areaid;
		private String areaname;
		public String getAreaid() {
			return areaid;
		}
		public String getAreaname() {
			return areaname;
		}
	}
}
