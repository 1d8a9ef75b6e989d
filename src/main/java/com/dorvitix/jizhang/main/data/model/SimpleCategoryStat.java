package com.dorvitix.jizhang.main.data.model;

/**
 * A main category's total on the home page.
 */
public class SimpleCategoryStat extends CategoryStat {
}
