/*
 * A named total, kept as a float narrowed from the double passed in.
 */
package com.dorvitix.jizhang.main.data.model;

public class CategoryChart {
    public String name;
    public float price;

    public CategoryChart(String name, double price) {
        this.name = name;
        this.price = (float) price;
    }
}
