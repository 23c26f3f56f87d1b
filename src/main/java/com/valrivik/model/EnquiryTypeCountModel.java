package com.valrivik.model;

/**
 * Enquiry counts by status. Only declared as a field type in EnquiryListActivity; nothing fills
 * or reads it.
 */
public class EnquiryTypeCountModel {

}
