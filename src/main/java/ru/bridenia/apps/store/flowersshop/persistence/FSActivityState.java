package ru.bridenia.apps.store.flowersshop.persistence;

import java.io.Serializable;

/**
 * Base type for the activity states that get saved.
 */
public class FSActivityState implements Serializable {
    // Serializable представление состояния активити, которое нужно сохранить
}
