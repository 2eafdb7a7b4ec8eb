/*
 * Field-less model; as the element type of ProductHistory.orders, it makes the order entries carry
 * no data.
 */
package com.example.aa.model;

/**
 * 空model
 */
public class Empty {

  public Empty() {

  }

}
