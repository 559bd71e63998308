package com.pdragon.ad;

/**
 * One pay order recorded in PaySqliteHelper's table.
 */
public class j {

    /**
     * The order id: the order number the game passes to the payment as developerPayload.
     */
    public String a;
}
