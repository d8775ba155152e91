/*
 * Holds a discount's id, value and name, of which only the value can be read back. It is
 * Serializable, so it can be put into a Bundle or an Intent.
 */
package ru.bridenia.apps.store.flowersshop.api.entity;

import java.io.Serializable;

/**
 * Скидка на заказ
 */
public class FSDiscount implements Serializable {

    //Идентификатор скидки
    private Integer id;

    //Размер скидки
    private Double value;

    //Название скидки
    private String name;

    public FSDiscount(Integer id, Double value, String name) {
        this.id = id;
        this.value = value;
        this.name = name;
    }

    public Double getValue() {
        return value;
    }
}
