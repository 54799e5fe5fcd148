/*
 * Serializable list option carrying a display name, a kind, a selected flag, a free-form level and
 * a note. Each longer constructor delegates to the next shorter one, so values that are not given
 * keep their defaults: isSelected false, level 0 and note "".
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import java.io.Serializable;

/**
 * @ClassName OptionEntity
 * @Description 类描述：列表选项
 **/
public class OptionEntity implements Serializable {

    // 显示的名字
    private String name;

    // 类型
    private int kind;

    // 是否已选中
    private boolean isSelected = false;

    // 数据级别，根据需要可以自定义
    private int level;

    // 备注
    private String note = "";

    /**
     * Kind values for the constructors. The kind field is a plain int and nothing limits it to
     * these three.
     */
    public static final int KIND_NONE = 0;

    public static final int KIND_PRIMARY = 1;

    public static final int KIND_SECONDARY = 2;

    public OptionEntity(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    public OptionEntity(String name, int kind, boolean isSelected) {
        this(name, kind);
        this.isSelected = isSelected;
    }

    public OptionEntity(String name, int kind, boolean isSelected, int level) {
        this(name, kind, isSelected);
        this.level = level;
    }

    public OptionEntity(String name, int kind, boolean isSelected, int level, String note) {
        this(name, kind, isSelected, level);
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Writes the isSelected field; the getter for it is isSelected() rather than getSelected().
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
