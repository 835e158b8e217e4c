/*
 * Row holder that MsgColumnDao fills through the constructor when reading and reads through the
 * getters when binding.
 */
package com.ixvelor.sfim.greendao.bean;

/**
 * Entity mapped to table "MSG_COLUMN": a message column (code and display name).
 */
public class MsgColumn {

    /**
     * Null until the row is inserted; the DAO then writes the new row id into it.
     */
    private Long id;
    private String code;
    private String name;

    public MsgColumn(Long id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
