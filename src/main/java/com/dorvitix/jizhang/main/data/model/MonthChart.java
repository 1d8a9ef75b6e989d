package com.dorvitix.jizhang.main.data.model;

/**
 * The total of one month, month 0 to 11.
 */
public class MonthChart {
    public int month;
    public float price;

    public MonthChart(int month, double price) {
        this.month = month;
        this.price = (float) price;
    }
}
