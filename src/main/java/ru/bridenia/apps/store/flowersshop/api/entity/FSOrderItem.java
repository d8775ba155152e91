/*
 * Serializable line item of an order: its kind, name, id, description, image URL, current price
 * and previous price, each set once in the constructor and read through getters. An order sums the
 * current price of its items to get its pre-discount price, so price is the value that feeds
 * totals.
 */
package ru.bridenia.apps.store.flowersshop.api.entity;

import java.io.Serializable;

/**
 * Позиция заказа
 */
public class FSOrderItem implements Serializable {
    /**
     * Kind of position, one of three values.
     */
    public enum ItemType { BOUQUET, CARD, OTHER }

    //Тип позиции
    private ItemType itemType;

    //Описание позиции
    private String itemDescription;

    //URL изображения позиции
    private String imageURL;

    //Название позиции
    private String itemName;

    //Идентификатор позиции
    private Integer itemId;

    //Цена позиции
    private Double price;
    //Старая цена позиции
    private Double oldPrice;

    public ItemType getItemType() {
        return itemType;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getItemName() {
        return itemName;
    }

    public Integer getItemId() {
        return itemId;
    }

    /**
     * Boxed value; a null price makes an order's sum throw when it is unboxed.
     */
    public Double getPrice() {
        return price;
    }

    /**
     * Kept alongside price; nothing here compares the two.
     */
    public Double getOldPrice() {
        return oldPrice;
    }

    public FSOrderItem(ItemType itemType, String itemName, Integer itemId, String itemDescription, String imageURL, Double price, Double oldPrice) {
        this.itemType = itemType;
        this.itemDescription = itemDescription;
        this.imageURL = imageURL;
        this.itemName = itemName;
        this.itemId = itemId;
        this.price = price;
        this.oldPrice = oldPrice;
    }
}
