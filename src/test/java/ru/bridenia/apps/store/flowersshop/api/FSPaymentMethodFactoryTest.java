/*
 * Checks that FSPaymentMethodFactory maps each known type string to its payment method class and
 * image name, keeps the given id, and returns null for an unknown type.
 */
package ru.bridenia.apps.store.flowersshop.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import ru.bridenia.apps.store.flowersshop.api.entity.*;

public class FSPaymentMethodFactoryTest {

    @Test
    public void eachKnownTypeGivesItsMethodAndUnknownGivesNull() {
        // Each row gives the type string, the expected class and the expected image name. The
        // three in-app methods share one image.
        Object[][] cases = {
                {"cash", FSPaymentMethodCash.class, "payment_cash"},
                {"card-terminal", FSPaymentMethodTerminal.class, "payment_terminal"},
                {"card2card", FSPaymentMethodC2C.class, "payment_card2card"},
                {"rbs", FSPaymentMethodSber.class, "payment_inapp"},
                {"tks", FSPaymentMethodTKS.class, "payment_inapp"},
                {"google-pay", FSPaymentMethodGPay.class, "payment_inapp"},
        };
        for (Object[] c : cases) {
            // Every case passes id 7 and the same name, so the id check shows the factory passes
            // the id through unchanged.
            FSPaymentMethod method = FSPaymentMethodFactory.getPaymentMethod(7, "Способ", (String) c[0]);
            assertEquals(c[1], method.getClass());
            assertEquals(c[2], method.getImage());
            assertEquals(Integer.valueOf(7), method.getMethodId());
        }
        // An unknown type yields null rather than an exception, so callers must check for it.
        assertNull(FSPaymentMethodFactory.getPaymentMethod(7, "Способ", "bitcoin"));
    }
}
