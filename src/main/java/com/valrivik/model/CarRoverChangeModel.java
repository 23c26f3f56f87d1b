/*
 * Declares an empty model class with no fields or methods.
 */
package com.valrivik.model;

public class CarRoverChangeModel {
}
