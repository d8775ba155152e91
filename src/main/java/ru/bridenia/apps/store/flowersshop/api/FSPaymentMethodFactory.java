/*
 * Turns a payment type string into a concrete FSPaymentMethod subclass, together with an API type
 * string and a Russian description shown to the user. A switch sets the class, API type and text,
 * and then reflection calls the class's public constructor taking (Integer, String, String,
 * String) with id, name, API type and description. An unknown type or any reflective failure
 * returns null instead of throwing, so callers must check the result.
 */
package ru.bridenia.apps.store.flowersshop.api;

import java.lang.reflect.Constructor;

import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethod;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodC2C;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodCash;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodGPay;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodSber;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodTKS;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodTerminal;

public class FSPaymentMethodFactory {
    /**
     * These six values are the accepted inputs for the type argument; the three in-app card types
     * share the API type "payment_inapp" but map to different classes.
     */
    private static final String FS_PAYMENT_CARD_GPAY = "google-pay";
    private static final String FS_PAYMENT_CARD_TERMINAL = "card-terminal";
    private static final String FS_PAYMENT_CARD2CARD = "card2card";
    private static final String FS_PAYMENT_CARD_SBER = "rbs";
    private static final String FS_PAYMENT_CARD_TKS = "tks";
    private static final String FS_PAYMENT_CASH = "cash";

    public static FSPaymentMethod getPaymentMethod(Integer id, String name, String type) {
        String apiType;
        // Terminal keeps this default text; the other cases replace it.
        String baseDescriptionString = "Вы расплачиваетесь картой через терминал при получении товара";
        Class<? extends FSPaymentMethod> clazz;
        // A switch on a String throws NullPointerException when type is null, so a null type is
        // not turned into a null result.
        switch (type) {
            case FS_PAYMENT_CARD_SBER:
                apiType = "payment_inapp";
                clazz = FSPaymentMethodSber.class;
                baseDescriptionString = "Вы расплачиваетесь картой вашей картой в приложении, не выходя из него";
                break;
            case FS_PAYMENT_CARD_TKS:
                apiType = "payment_inapp";
                clazz = FSPaymentMethodTKS.class;
                baseDescriptionString = "Вы расплачиваетесь картой вашей картой в приложении, не выходя из него";
                break;
            case FS_PAYMENT_CARD_GPAY:
                apiType = "payment_inapp";
                clazz = FSPaymentMethodGPay.class;
                baseDescriptionString = "Вы расплачиваетесь картой вашей картой в приложении, не выходя из него";
                break;
            case FS_PAYMENT_CARD2CARD:
                apiType = "payment_card2card";
                clazz = FSPaymentMethodC2C.class;
                baseDescriptionString = "Вы переводите деньги по номеру карты через банкомат или мобильное приложение вашего банка";
                break;
            case FS_PAYMENT_CARD_TERMINAL:
                apiType = "payment_terminal";
                clazz = FSPaymentMethodTerminal.class;
                break;
            case FS_PAYMENT_CASH:
                apiType = "payment_cash";
                clazz = FSPaymentMethodCash.class;
                baseDescriptionString = "Вы расплачиваетесь наличными при получении товара";
                break;
            // Types not listed above return null before any reflection is tried.
            default:
                return null;
        }
        try {
            // getConstructor finds only a public constructor with exactly these four parameter
            // types; for example "cash" builds FSPaymentMethodCash(id, name, "payment_cash", cash
            // text).
            Constructor c = clazz.getConstructor(Integer.class, String.class, String.class, String.class);
            return (FSPaymentMethod) c.newInstance(id, name, apiType, baseDescriptionString);
        } catch (Exception e) {
            return null;
        }
    }
}
