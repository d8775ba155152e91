/*
 * Promo code with a kind selector and an integer amount; getDiscount turns the amount into money
 * for a given price.
 */
package ru.bridenia.apps.store.flowersshop.api.entity;

/**
 * Сущность промо-кода
 */
public class FSPromoCode {
    private String code;
    private int type;
    private Integer value;

    public static final int ABSOLUTE = 0;
    public static final int PERCETAGE = 1;

    public FSPromoCode(String code, int type, Integer value) {
        this.code = code;
        this.type = type;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public Integer getRawValue() { return value; }

    /**
     * ABSOLUTE returns the amount as is; any other type treats it as a percent, so 10 on 2500.0
     * gives 250.0. A null amount throws on unboxing.
     */
    public Double getDiscount(Double forPriceValue) {
        if (type == ABSOLUTE) return value.doubleValue();
        return forPriceValue * (value * 0.01);
    }
}
