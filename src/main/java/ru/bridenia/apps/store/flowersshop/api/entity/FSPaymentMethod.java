package ru.bridenia.apps.store.flowersshop.api.entity;

import java.io.Serializable;

/**
 * Описание способов платежа
 */
public class FSPaymentMethod implements Serializable {
    //Идентификатор способа оплаты
    private Integer methodId;

    //Название способа оплаты
    private String name;

    //Путь до иконки способа оплаты
    private String image;

    //Расшифровка способа оплаты
    private String description;

    public Integer getMethodId() {
        return methodId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Argument order is id, name, image, description. There are no setters, so values are fixed
     * here.
     */
    public FSPaymentMethod(Integer methodId, String name, String image, String description) {
        this.methodId = methodId;
        this.name = name;
        this.image = image;
        this.description = description;
    }
}
