package ru.bridenia.apps.store.flowersshop.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Класс, описывающий заказ
 */
public class FSOrder implements Serializable {
    //Номер заказа
    public Integer orderNumber;

    private Integer orderId; // Идентификатор заказа

    //Серверная цена заказа
    public Double serverPrice;

    //Промо код заказа
    public String promoCode;

    //Cкидка заказа
    public FSDiscount discount;

    //Тип и адрес способа доставки заказа
    public String deliveryAddress;
    public FSDeliveryMethod deliveryMethod;

    //Название клиента создавшего заказ
    public String customerName;
    //Номер телефона клиента создавшего заказ
    public String customerPhone;

    //Получатель заказа (если отличается от заказчика)
    public String recipientName;
    public String recipientPhone;

    //Тип и описание оплаты заказа
    public FSPaymentMethod paymentMethod;

    //Регион доставки
    public FSDeliveryRegion deliveryRegion;

    //Точка самовывоза
    public FSPickupPoint pickupPoint;

    //Дата доставки
    public String deliveryDate;

    //Интервал доставки
    public String deliveryTimeInterval;

    //Произвольная открытка
    public String cardText;

    //Позиции заказа
    private ArrayList<FSOrderItem> items;

    //Дополнительный комментарий заказа
    public String comment;

    //Признак анонимной доставки
    public Boolean anonimousDelivery;

    //Требуется фотоотчёт после доставки
    public Boolean needPhotoReport = false;
    /**
     * Stored only; no price logic here reads it.
     */
    public Boolean afterPushAdv;

    //Цена без скидки и доставки заказа
    private Double originalPrice;

    //Цена без скидки и доставки заказа
    public Double getOriginalPrice()  { return originalPrice; }

    //Итак цена заказа (со скидкой, доставкой)
    public Double getTotalPrice() { return getActualPrice() + getDeliveryPrice(); }

    //Цена заказа со скидкой без доставки
    public Double getActualPrice() { return discount == null ? originalPrice : originalPrice - discount.getValue(); }

    //Позиции заказа, при установке пересчитывается цена без скидки
    public ArrayList<FSOrderItem> getItems() { return items; }
    /**
     * Resets originalPrice to 0 and sums item prices, so a null or empty list gives 0. The price
     * getters unbox originalPrice, so this must run before them. Every item price must be
     * non-null.
     */
    public void setItems(ArrayList<FSOrderItem> items) {
            this.items = items; this.originalPrice = 0d;
            if (this.items != null && this.items.size() > 0) for (FSOrderItem orderItem : items) {
            originalPrice += orderItem.getPrice();
        }}

    //Цена доставки
    private Double getDeliveryPrice() {
        // Without both a method and a region there is no delivery fee.
        if (deliveryMethod == null || deliveryRegion == null) return 0d;
        // Self-pickup is free whatever the region.
        if (deliveryMethod.getKindOfSelfdelivery()) return 0d;
        // The threshold is checked against the price before discount, so a discount cannot cost
        // free delivery. Example: threshold 3000, items 3200, discount 500: actual 2700, delivery
        // still 0.
        if (originalPrice >= deliveryRegion.getFreeDeliveryThreshold()) return 0d;
        return Double.valueOf(deliveryRegion.getPrice());
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getOrderId() {
        return orderId;
    }
}
