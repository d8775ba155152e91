/*
 * Serializable pickup location with an id and a name, both fixed at construction and exposed
 * read-only.
 */
package ru.bridenia.apps.store.flowersshop.api.entity;

import java.io.Serializable;

public class FSPickupPoint implements Serializable {
    private Integer pointId;
    private String name;

    public FSPickupPoint(Integer pointId, String name) {
        this.pointId = pointId;
        this.name = name;
    }

    public Integer getPointId() {
        return pointId;
    }

    public String getName() {
        return name;
    }

}
