/*
 * Builds the delivery-price label from each region's price for the current order's actual price.
 * When every region charges zero, the label is the free text. When all regions agree on a non-zero
 * price, it is that exact price. Otherwise it is a "from" label with the lowest price.
 */
package ru.bridenia.apps.store.flowersshop.utils;

import android.content.Context;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryRegion;

public class DeliveryCalculationHelper {

    private Context mContext;
    private ShopManager mShop;

    public DeliveryCalculationHelper(Context context, ShopManager shop) {
        mShop = shop;
        mContext = context;
    }

    public String getDeliveryPrice() {
        ArrayList<FSDeliveryRegion> regions = mShop.getDeliveryRegions();
        Double actualPrice = mShop.currentOrder.getActualPrice();

        // No regions means no delivery fee (as in FSOrder), so the label shows the free text.
        Integer lowestValue = regions.isEmpty() ? 0 : 99999999;
        // The lowest value starts as a large sentinel, so the first region's price replaces it.
        Integer highestValue = 0;

        for (FSDeliveryRegion region : regions) {
            Integer value = region.getPriceForOrderPrice(actualPrice);
            if (value < lowestValue) {
                lowestValue = value;
            }
            if (value > highestValue) {
                highestValue = value;
            }
        }

        // equals compares the Integer values, whereas == on two Integer objects compares
        // references. E.g. regions charging 300 and 500 give the from-format with 300.
        if (lowestValue.equals(highestValue)) {
            if (lowestValue == 0) {
                return mContext.getString(R.string.free_text);
            }

            return String.format(mContext.getString(R.string.price_accurate_format), lowestValue, RoubleHelper.Companion.getSign());
        }
        else {
            return String.format(mContext.getString(R.string.price_from_format), lowestValue, RoubleHelper.Companion.getSign());
        }
    }

}
