package com.dorvitix.jizhang.main.data.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Key handling shared by the table DAOs: every table has a Long "_id" primary key in column 0.
 * insert and update stamp the row's change time; delete keeps the deletion in DELETED_ROW until a
 * sync has sent it. Rows that come from a sync, or are the same default on every install, are
 * stored by insertOrReplace and deleteByKey, which keep the version they have.
 */
public abstract class BaseDao<T extends BaseTable> extends AbstractDao<T, Long> {
    BaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    protected abstract T newEntity();

    @Override
    public long insert(T entity) {
        entity.setChangeTs(System.currentTimeMillis());
        return super.insert(entity);
    }

    @Override
    public void update(T entity) {
        entity.setChangeTs(System.currentTimeMillis());
        super.update(entity);
    }

    @Override
    public void delete(T entity) {
        getDatabase().execSQL("INSERT INTO DELETED_ROW (TABLE_NAME, UUID, CHANGE_TS) VALUES (?, ?, ?)",
                new Object[]{getTablename(), entity.getUUID(), System.currentTimeMillis()});
        super.delete(entity);
    }

    static String readString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public T readEntity(Cursor cursor, int offset) {
        T entity = newEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected Long updateKeyAfterInsert(T entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(T entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    public boolean hasKey(T entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
