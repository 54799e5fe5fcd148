/*
 * Holds one selectable currency unit for a list: a title, a short name and a selected flag, all
 * set through the constructor and changeable through setters. The flag's false default only
 * matters until construction, since the constructor always overwrites it with the passed value.
 */
package com.belveria.wallet.dao.helper;

/**
 * 货币选项实体【货币计价单位】
 */
public class CurrencySelectEntity {
    //货币单位
    private String currencyTitle;
    //货币简称
    private String currencyName;
    //是否选中
    private boolean isSelected = false;

    public CurrencySelectEntity(String currencyTitle, String currencyName, boolean isSelected) {
        this.currencyTitle = currencyTitle;
        this.currencyName = currencyName;
        this.isSelected = isSelected;
    }

    public String getCurrencyTitle() {
        return currencyTitle;
    }

    public void setCurrencyTitle(String currencyTitle) {
        this.currencyTitle = currencyTitle;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
