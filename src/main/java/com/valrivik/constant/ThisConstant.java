/*
 * Process-wide selection state held in static fields: the chosen vehicle chain from brand to model
 * and the chosen province, city and county, each as an id and a name, all null until set.
 */
package com.valrivik.constant;

/**
 * The fields are static, so values outlive any one screen but are lost when the process ends.
 */
public class ThisConstant {
	/********** 所选主营品牌 **********/
	public static String brand_id = null;
	public static String brand_name = null;
	public static String factory_id = null;
	public static String factory_name = null;
	public static String car_id = null;
	public static String car_name = null;
	public static String year_id = null;
	public static String year_name = null;
	public static String model_id = null;
	public static String model_name = null;
	public static String selectCarStr = null;
	/********** 所选地址 **********/
	public static String province_id = null;
	public static String province_name = null;
	public static String city_id = null;
	public static String city_name = null;
	public static String county_id = null;
	public static String county_name = null;
}
