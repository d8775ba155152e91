/*
 * Immutable, serializable record of one delivery option: the constructor sets every field once and
 * only getters follow, so there are no setters. The self-pickup flag decides elsewhere whether any
 * delivery charge applies at all.
 */
package ru.bridenia.apps.store.flowersshop.api.entity;

import java.io.Serializable;

/**
 * Описание способов доставк
 */
public class FSDeliveryMethod implements Serializable {

    //Название способа доставки
    private String name;

    //Расшифровка способа доставки
    private String description;

    //Идентификатор способа доставки
    private Integer deliveryId;

    //Путь до иконки способа доставки
    private String icon;

    //Является способом доставки "Самовывоз"
    private Boolean isKindOfSelfdelivery;

    public FSDeliveryMethod(String name, String description, Integer deliveryId, String icon, Boolean isKindOfSelfdelivery) {
        this.name = name;
        this.description = description;
        this.deliveryId = deliveryId;
        this.icon = icon;
        this.isKindOfSelfdelivery = isKindOfSelfdelivery;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDeliveryId() {
        return deliveryId;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns the boxed flag as stored; if null was passed in, unboxing it in a condition throws
     * NullPointerException.
     */
    public Boolean getKindOfSelfdelivery() {
        return isKindOfSelfdelivery;
    }
}
