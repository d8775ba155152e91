package ru.lorvimex.tds.sdk.ui.customization;

import java.io.Serializable;

/**
 * Text look: colour as a hex code such as "#1E88E5" and size in sp; unset values keep the
 * screen's own.
 */
public class SdkTextCustomization implements Serializable {

    private String textColor;
    private int textFontSize;

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String hexColorCode) {
        this.textColor = hexColorCode;
    }

    public int getTextFontSize() {
        return textFontSize;
    }

    public void setTextFontSize(int fontSize) {
        this.textFontSize = fontSize;
    }
}
