/*
 * Serializable delivery region holding a flat delivery price and the order sum from which delivery
 * is free, all fixed by the constructor. getPriceForOrderPrice turns an order sum into the charge
 * for this region.
 */
package ru.bridenia.apps.store.flowersshop.api.entity;

import java.io.Serializable;

/**
 * Регионы доставки
 */
public class FSDeliveryRegion implements Serializable {

    //Цена доставки
    private Integer price;

    //Значение минимальной суммы заказа для бесплатной достваки
    private Integer freeDeliveryThreshold;

    //Идентификатор региона доставки
    private Integer regionId;

    //Название региона доставки
    private String name;

    public FSDeliveryRegion(Integer price, Integer freeDeliveryThreshold, Integer regionId, String name) {
        this.price = price;
        this.freeDeliveryThreshold = freeDeliveryThreshold;
        this.regionId = regionId;
        this.name = name;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getFreeDeliveryThreshold() {
        return freeDeliveryThreshold;
    }

    public Integer getRegionId() {
        return regionId;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares as doubles so any Number works, and the threshold is inclusive: with price 300 and
     * threshold 3000, an order of 3000 costs 0 and 2999.5 costs 300. A null argument or threshold
     * throws.
     */
    public Integer getPriceForOrderPrice(Number orderPrice) {
        if (orderPrice.doubleValue() >= freeDeliveryThreshold.doubleValue()) return 0;
        return price;
    }
}
