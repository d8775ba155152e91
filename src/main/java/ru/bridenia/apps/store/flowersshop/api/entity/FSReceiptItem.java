package ru.bridenia.apps.store.flowersshop.api.entity;

/**
 * Строка чека заказа
 */
public class FSReceiptItem {

    //Название строки
    private String name;

    //Сумма строки, null для пустой строки
    private Double value;

    public FSReceiptItem(String name, Double value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Double getValue() {
        return value;
    }
}
