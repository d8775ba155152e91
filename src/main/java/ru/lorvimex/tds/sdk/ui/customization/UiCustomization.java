package ru.lorvimex.tds.sdk.ui.customization;

import java.io.Serializable;

/**
 * The caller's styling of the challenge screens, passed in the starting intent.
 */
public class UiCustomization implements Serializable {

    private SdkTextCustomization labelCustomization;

    public SdkTextCustomization getLabelCustomization() {
        return labelCustomization;
    }

    public void setLabelCustomization(SdkTextCustomization labelCustomization) {
        this.labelCustomization = labelCustomization;
    }
}
