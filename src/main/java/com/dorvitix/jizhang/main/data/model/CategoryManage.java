package com.dorvitix.jizhang.main.data.model;

import android.content.Context;

import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.SubCategoryTable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A row of the category manager: a main category (LAYOUT_MODE 0), a sub category (1) or the
 * add-sub row (2).
 */
public class CategoryManage {
    private static final AtomicLong sNextId = new AtomicLong(1);
    /**
     * 0 shows the rows plainly, 1 with their edit and delete buttons; shared by every row.
     */
    public static int layout_type = 0;
    public final long local_id = sNextId.getAndIncrement();
    public int LAYOUT_MODE;
    public MainCategoryTable mainCategory;
    public SubCategoryTable subCategoryTable;

    /**
     * Flips the mode of every row and returns the new one.
     */
    public int changeType() {
        layout_type = layout_type == 0 ? 1 : 0;
        return layout_type;
    }

    public String getCategoryName() {
        return mainCategory != null ? mainCategory.getName() : subCategoryTable.getName();
    }

    public int getCategoryIcon(Context context) {
        String icon = mainCategory != null ? mainCategory.getIcon() : subCategoryTable.getIcon();
        return getIconRes(context, icon);
    }

    /**
     * The drawable named icon, or category_more.
     */
    public static int getIconRes(Context context, String icon) {
        int id = icon == null ? 0 : context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        return id != 0 ? id : R.drawable.category_more;
    }
}
