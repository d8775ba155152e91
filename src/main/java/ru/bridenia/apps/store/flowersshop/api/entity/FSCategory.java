/*
 * Holds a catalog category's id, name and icon URL, which the drawer and add-on adapters read. It
 * is Serializable, so it can travel in a Bundle or an Intent extra.
 */
package ru.bridenia.apps.store.flowersshop.api.entity;

import java.io.Serializable;

/**
 * Категория каталога
 */
public class FSCategory implements Serializable {

    //Идентификатор категории
    private String id;

    //Название категории
    private String name;

    //Полный путь до иконки категории
    private String iconURL;

    public FSCategory(String id, String name, String iconURL) {
        this.id = id;
        this.name = name;
        this.iconURL = iconURL;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconURL() {
        return iconURL;
    }
}
