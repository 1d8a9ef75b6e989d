package com.dorvitix.jizhang.main.data.model;

import com.dorvitix.jizhang.main.data.model.db.MainCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.SubCategoryTable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The total of a main category (LAYOUT_MODE 0) or of one of its sub categories (LAYOUT_MODE 1).
 */
public class CategoryStat {
    private static final AtomicLong sNextId = new AtomicLong(1);
    public final long local_id = sNextId.getAndIncrement();
    public int LAYOUT_MODE;
    public MainCategoryTable mainCategory;
    public SubCategoryTable subCategory;
    /**
     * Drawable resource id.
     */
    public int icon;
    public double price;
    /**
     * The total the progress is a share of.
     */
    public double totalPrice;

    public String getDisplayName() {
        return LAYOUT_MODE == 1 ? subCategory.getName() : mainCategory.getName();
    }

    /**
     * This price as a percentage of totalPrice.
     */
    public int getProgress() {
        return totalPrice <= 0 ? 0 : (int) Math.round(price * 100 / totalPrice);
    }
}
