/*
 * Empty public class with no fields or methods.
 */
package com.example.care24.bridge;

public class DataBindingInfo {
}
