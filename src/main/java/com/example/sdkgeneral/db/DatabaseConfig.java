package com.example.sdkgeneral.db;

/**
 * Database name and schema version.
 */
public final class DatabaseConfig {
    String name;
    public int version = 1;

    /**
     * The version field starts at 1, but this constructor always sets it to 3.
     */
    public DatabaseConfig(String name) {
        this.name = name;
        this.version = 3;
    }
}
