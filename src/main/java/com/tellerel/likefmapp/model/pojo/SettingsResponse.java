/*
 * Gson sets the private fields by reflection, so the class needs no setters and exposes only
 * getters. Any value missing from the response leaves its field null. Every value, colours
 * included, is kept as a String, so callers must convert colours, for example with
 * Color.parseColor, before use. Nothing here checks the format of a value.
 */
package com.tellerel.likefmapp.model.pojo;

/**
 * The app's texts, colours and pictures, read by Gson from /getsettings/.
 */
public class SettingsResponse {

    private String backCode;
    /**
     * Four main-picture values, kept as the strings the response carries.
     */
    private String mainPicLp;
    private String mainPicHall;
    private String mainPicDisc;
    private String mainPicFm;
    private String btnReg;
    private String btnBuy;
    private String fontColorBuyBtn;
    private String mainDateDay;
    private String mainDateMonth;
    private String mainText;
    private String mainBtnControl;
    private String mainBtnChange;
    private String mainBtnBuy;
    private String mainHash1;
    private String mainHash2;
    private String text;
    private String colorNumber;
    /**
     * Colour values stay unparsed strings; an invalid string fails only when a caller parses it.
     */
    private String pageBroadcastBackgroundColor;
    private String colorBtn1;
    private String colorBtn2;
    private String colorBtn3;
    private String colorBtn4;

    /**
     * Getters return values exactly as received, with no conversion, defaults or caching.
     */
    public String getBackCode() {
        return backCode;
    }

    public String getMainPicLp() {
        return mainPicLp;
    }

    public String getMainPicHall() {
        return mainPicHall;
    }

    public String getMainPicDisc() {
        return mainPicDisc;
    }

    public String getMainPicFm() {
        return mainPicFm;
    }

    public String getBtnReg() {
        return btnReg;
    }

    public String getBtnBuy() {
        return btnBuy;
    }

    public String getFontColorBuyBtn() {
        return fontColorBuyBtn;
    }

    public String getMainDateDay() {
        return mainDateDay;
    }

    public String getMainDateMonth() {
        return mainDateMonth;
    }

    public String getMainText() {
        return mainText;
    }

    public String getMainBtnControl() {
        return mainBtnControl;
    }

    public String getMainBtnChange() {
        return mainBtnChange;
    }

    public String getMainBtnBuy() {
        return mainBtnBuy;
    }

    public String getMainHash1() {
        return mainHash1;
    }

    public String getMainHash2() {
        return mainHash2;
    }

    public String getText() {
        return text;
    }

    public String getColorNumber() {
        return colorNumber;
    }

    public String getPageBroadcastBackgroundColor() {
        return pageBroadcastBackgroundColor;
    }

    public String getColorBtn1() {
        return colorBtn1;
    }

    public String getColorBtn2() {
        return colorBtn2;
    }

    public String getColorBtn3() {
        return colorBtn3;
    }

    public String getColorBtn4() {
        return colorBtn4;
    }
}
