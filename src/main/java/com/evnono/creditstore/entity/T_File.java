/*
 * Describes an uploaded file by ID, name and path, with getters and setters and no other logic.
 */
package com.evnono.creditstore.entity;

/**
 * 实体类：上传的文件
 */
public class T_File {
    /**
     * 文件ID
     */
    private Long id;
    /**
     * 文件名
     */
    private String name;
    /**
     * 文件路径
     */
    private String path;

    public T_File() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    /**
     * The path is stored as given; no check is made that it exists.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
