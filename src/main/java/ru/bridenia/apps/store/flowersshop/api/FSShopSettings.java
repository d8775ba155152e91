/*
 * Plain serializable snapshot of ShopManager's cached state: saveState copies fields into it and
 * Gson writes it as JSON, and restoreState reads it back and copies the fields out again. It holds
 * no behavior and keeps only what is needed to resume a shop session without refetching.
 */
package ru.bridenia.apps.store.flowersshop.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import ru.bridenia.apps.store.flowersshop.api.entity.FSCategory;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryMethod;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryRegion;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrder;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPickupPoint;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPromoCode;

public class FSShopSettings implements Serializable {
    public FSOrder currentOrder;
    public FSPromoCode promoCode;
    public Boolean selfdeliveryEnabled;
    public ArrayList<FSCategory> categories;
    public String c2cRecipient, c2cPAN;
    /**
     * Gson builds this class through its no-argument constructor, so a field missing from the JSON
     * keeps this initializer value.
     */
    public String mainOfficeAddress = "";
    public String primaryPhone = "";
    /**
     * The zone is kept as its ID string and rebuilt with TimeZone.getTimeZone on restore.
     */
    public String timeZone;
    public Boolean photoReportActive = false;
    public Integer photoReportPrice = 0;
    /**
     * Device time and parsed server time taken at the same moment; ShopManager.getServerDate needs
     * both to estimate the current server clock.
     */
    public Date _requestDate, _requestServerDate;

    public ArrayList<FSDeliveryMethod> deliveryMethods;
    public ArrayList<FSDeliveryRegion> deliveryRegions;
    public ArrayList<FSPickupPoint> pickupPoints;
}
