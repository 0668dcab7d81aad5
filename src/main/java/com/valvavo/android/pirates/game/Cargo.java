/*
 * Holds one cargo entry: a trade good with its amount, total buy price, sell price and origin
 * status. The status records whether the goods were bought, plundered or a mix of both, and
 * addStatus merges new origins into it. The merchant text shows the amount divided by ten, while
 * the description quotes buyPrice_ * 10 / amount.
 */
package com.valvavo.android.pirates.game;

import com.valvavo.android.pirates.base.TextLibrary;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Cargo {
    public final static int GOODS_PURCHASED= 0;
    public final static int GOODS_PLUNDERED= 1;
    public final static int GOODS_MIXED= 2;

    private TradeGood goods_;
    private int amount_, buyPrice_, sellPrice_, status_;

    public Cargo(TradeGood good, int amount, int buy, int sell, int status) {
        goods_= good;
        amount_= amount;
        buyPrice_= buy;
        sellPrice_= sell;
        status_= status;
    }

    public String getName() {
        return goods_.getName();
    }

    public int getAmount() {
        return amount_;
    }

    public int getBuyPrice() {
        return buyPrice_;
    }

    public int getSellPrice() {
        return sellPrice_;
    }

    /**
     * Uses integer division, so amount 35 shows as "( 3 )".
     */
    public String getMerchantText() {
        String ret= new String();
        ret+= goods_.getName();
        ret+= " ( ";
        ret+= Integer.toString(amount_ / 10);
        ret+= " )";
        return ret;
    }

    public String getCargoText() {
        String ret= new String();
        ret+= goods_.getName();

        return ret;
    }

    public TradeGood getTradeGood() {
        return goods_;
    }

    /**
     * With a buy price of 500 for an amount of 50, the quoted figure is 500 * 10 / 50 = 100. The
     * zero-amount branch keeps this from dividing by zero. A status outside the three constants
     * leaves the result null.
     */
    public String getDescription() {
        String ret= null;
        if(getAmount() == 0) {
            ret= TextLibrary.getString("goods.none");
        }
        else {
            Object[] args = {Integer.toString(buyPrice_ * 10 / getAmount())};
            switch (status_) {
                case GOODS_PURCHASED:
                    ret = TextLibrary.getString("goods.purchased", args);
                    break;
                case GOODS_PLUNDERED:
                    ret = TextLibrary.getString("goods.plundered", args);
                    break;
                case GOODS_MIXED:
                    ret = TextLibrary.getString("goods.mixed", args);
                    break;
            }
        }
        return ret;
    }

    /**
     * Negative amounts are clamped to 0.
     */
    public void setAmount(int amount) {
        amount_= amount;
        if(amount_ <= 0) amount_= 0;
    }

    public void setBuyPrice(int avg) {
        buyPrice_= avg;
    }

    /**
     * Any status that differs from the current one makes the cargo mixed, and once mixed it stays
     * mixed.
     */
    public void addStatus(int newstat) {
        if(status_ != newstat)
            status_= GOODS_MIXED;
    }

    /**
     * The status is saved as its integer constant: 0 purchased, 1 plundered, 2 mixed.
     */
    public void saveGood(XmlSerializer serial) throws IllegalArgumentException, IllegalStateException, IOException {
        serial.startTag(null, "Good");
        serial.attribute(null, "name", goods_.getName());
        serial.attribute(null, "amount", Integer.toString(amount_));
        serial.attribute(null, "buyPrice", Integer.toString(buyPrice_));
        serial.attribute(null, "sellPrice", Integer.toString(sellPrice_));
        serial.attribute(null, "status", Integer.toString(status_));
        serial.endTag(null, "Good");
    }
}
