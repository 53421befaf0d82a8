/*
 * Base for every entity; gives each row an auto-increment primary key mapped to column _id.
 */
package com.example.sdkgeneral.db.orm;

public abstract class BaseEntity {
    @Column(name="_id", type="INTEGER", primaryKey=true, autoIncrement=true)
    public long rowId;
}
