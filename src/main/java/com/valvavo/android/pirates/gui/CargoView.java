/*
 * Shows one row per trade good held by the ship or by the other side of a deal, and lets the
 * player move goods between the two. The constructor picks the other side by mode: none for
 * status, the opponent for plunder, a merchant for trade. It then builds goods_ once and fills the
 * layout. Each row reads its labels through getNumber, getName, getDescription and the price
 * getters, and enables its buttons by canBuy and canSell. Clicks call buy or sell, which change
 * both Cargo lists and the campaign gold, then updateView redraws every row. Amounts are kept in
 * tenths, so ten counts as one unit.
 */
package com.valvavo.android.pirates.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.R;
import com.valvavo.android.pirates.base.TextLibrary;
import com.valvavo.android.pirates.game.Cargo;
import com.valvavo.android.pirates.game.TradeGood;

import java.util.Vector;

public class CargoView extends BaseView {
    /**
     * Mode passed to the constructor; it decides which list plunder_ holds, which button labels
     * the rows use and whether prices are shown.
     */
    public static final int TRADEMODE_STATUS = 0;
    public static final int TRADEMODE_PLUNDER = 1;
    public static final int TRADEMODE_MERCHANT = 2;
    public static final String TAG = CargoView.class.getName();
    /**
     * View shown before this one; the close button re-initializes and refreshes it rather than
     * building a new view.
     */
    private BaseView view_;
    /**
     * The ship's own goods as returned by the campaign; buy and sell add, change and remove
     * entries in this list directly.
     */
    private Vector<Cargo> cargo_;
    /**
     * The other side's goods: null in status mode, otherwise the opponent's or merchant's list
     * from the campaign, changed in place by buy and sell.
     */
    Vector<Cargo> plunder_;
    /**
     * Goods shown as rows, fixed in the constructor, so a good stays listed even after its last
     * unit leaves either side.
     */
    Vector<TradeGood> goods_ = new Vector<TradeGood>();
    int mode_;
    private String helpTitle_;
    private String helpFile_;
    private ImageButton helpButton_;
    private Button closeButton_;
    private TextView date_;
    private TextView gold_;
    private TextView capacity_;
    private ListView cargoList_;
    private CargoAdapter cargoAdapter_;

    public CargoView(final GameActivity game, final BaseView view, final int mode,
                     final String helpTitle, final String helpFile) {
        super(game, R.layout.cargoview);
        view_ = view;
        cargo_ = game.campaign_.getShipGoods();
        mode_ = mode;
        // There is no default branch: any other mode leaves plunder_ null, so buying stays
        // disabled and selling only dumps, as in status mode.
        switch (mode_) {
            // status mode
            case TRADEMODE_STATUS:
                plunder_ = null;
                break;
            // plunder mode
            case TRADEMODE_PLUNDER:
                plunder_ = game.campaign_.getOpponentGoods();
                break;
            // merchant mode
            case TRADEMODE_MERCHANT:
                plunder_ = game.campaign_.getMerchantGoods();
                break;
        }
        // Keeps the campaign's order of goods and lists only those found in either list; with
        // plunder_ null only the ship's goods count.
        final Vector<TradeGood> allGoods = game.campaign_.getTradeGoods();
        for (int i = 0; i < allGoods.size(); i++) {
            if (HasGood(cargo_, allGoods.get(i)) || HasGood(plunder_, allGoods.get(i))) {
                goods_.add(allGoods.get(i));
            }
        }
        helpTitle_ = helpTitle;
        helpFile_ = helpFile;
        initializeView();
        updateView();
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        final RelativeLayout view = getRelativeLayout(R.id.ViewLayout);
        view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_merchant"));
        helpButton_ = getImageButton(R.id.CargoHelpButton);
        helpButton_.setImageBitmap(game_.getImages().getBitmap("question"));
        closeButton_ = getButton(R.id.CargoDoneButton);
        date_ = getTextView(R.id.CargoDate);
        gold_ = getTextView(R.id.CargoGold);
        capacity_ = getTextView(R.id.CargoCapacity);
        cargoList_ = getListView(R.id.CargoListView);
        cargoAdapter_ = new CargoAdapter(game_);
        cargoList_.setAdapter(cargoAdapter_);
    }

    @Override
    protected void updateView() {
        date_.setText(game_.campaign_.getDate());
        gold_.setText(game_.campaign_.getGoldText());
        capacity_.setText(game_.campaign_.getCapacityText());
        cargoAdapter_.notifyDataSetChanged();
    }

    @Override
    public void onClick(final View v) {
        if (v == helpButton_) {
            new HelpView(game_, this, helpTitle_, helpFile_);
            cleanUp();
        } else if (v == closeButton_) {
            view_.initializeView();
            view_.updateView();
            cleanUp();
        }
    }

    /**
     * Matches by reference, not by equals, so entries must hold the same TradeGood objects the
     * campaign returns; a null list holds nothing.
     */
    private boolean HasGood(final Vector<Cargo> cargo, final TradeGood tradeGood) {
        if (cargo != null) {
            for (int i = 0; i < cargo.size(); i++) {
                if (cargo.get(i).getTradeGood() == tradeGood) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Shows the ship's amount in units with one decimal, for example 25 becomes 2.5; a good not
     * aboard shows 0.0.
     */
    public String getNumber(final TradeGood tradeGood) {
        for (int i = 0; i < cargo_.size(); i++) {
            if (cargo_.get(i).getTradeGood() == tradeGood) {
                return Double.toString(cargo_.get(i).getAmount() / 10.0);
            }
        }
        return "0.0";
    }

    /**
     * Outside status mode the other side's stock is appended in whole units, for example 25 gives
     * (2) through integer division, and ( 0 ) when that side has none.
     */
    public String getName(final TradeGood tradeGood) {
        // status mode
        if (plunder_ == null) {
            return tradeGood.getName();
        } else {
            for (int i = 0; i < plunder_.size(); i++) {
                if (plunder_.get(i).getTradeGood() == tradeGood) {
                    return tradeGood.getName() + " (" + Integer.toString(plunder_.get(i).getAmount() / 10) + ")";
                }
            }
            return tradeGood.getName() + " ( 0 )";
        }
    }

    /**
     * Uses the ship's entry description when the good is aboard, else the goods.none text, and in
     * both cases appends the campaign's event text for this good.
     */
    public String getDescription(final TradeGood tradeGood) {
        String ret;
        for (int i = 0; i < cargo_.size(); i++) {
            if (cargo_.get(i).getTradeGood() == tradeGood) {
                ret = cargo_.get(i).getDescription();
                ret += game_.campaign_.getEventText(tradeGood);
                return ret;
            }
        }
        ret = TextLibrary.getString("goods.none");
        ret += game_.campaign_.getEventText(tradeGood);
        return ret;
    }

    /**
     * Prices show only in merchant mode and only when the merchant lists the good; every other
     * case returns an empty string, leaving the price blank.
     */
    public String getBuyPrice(final TradeGood tradeGood) {
        if (mode_ == TRADEMODE_MERCHANT) {
            for (int i = 0; i < plunder_.size(); i++) {
                if (plunder_.get(i).getTradeGood() == tradeGood) {
                    return (Integer.toString(plunder_.get(i).getBuyPrice()));
                }
            }
            return "";
        } else return "";
    }

    /**
     * Same rule as getBuyPrice, reading the merchant's sell price instead.
     */
    public String getSellPrice(final TradeGood tradeGood) {
        if (mode_ == TRADEMODE_MERCHANT) {
            for (int i = 0; i < plunder_.size(); i++) {
                if (plunder_.get(i).getTradeGood() == tradeGood) {
                    return (Integer.toString(plunder_.get(i).getSellPrice()));
                }
            }
            return "";
        } else return "";
    }

    /**
     * Buying needs another side, free ship capacity and at least one whole unit (ten) in that
     * side's entry. In merchant mode the gold must also cover one unit's buy price, so a price of
     * 40 with 35 gold disables the button.
     */
    public boolean canBuy(final TradeGood tradeGood) {
        if (plunder_ == null) {
            return false;
        } else {
            if (game_.campaign_.hasShipCapacity()) {
                for (int i = 0; i < plunder_.size(); i++) {
                    final Cargo g = plunder_.get(i);
                    if (g.getTradeGood() == tradeGood) {
                        if (g.getAmount() >= 10) {
                            if (mode_ == TRADEMODE_MERCHANT) {
                                return (game_.campaign_.getGold() >= g.getBuyPrice());
                            } else {
                                return true;
                            }
                        } else return false;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Needs one whole unit aboard, so an entry of 5, which is half a unit, can be neither sold nor
     * dumped.
     */
    public boolean canSell(final TradeGood tradeGood) {
        for (int i = 0; i < cargo_.size(); i++) {
            final Cargo g = cargo_.get(i);
            if (g.getTradeGood() == tradeGood) {
                return g.getAmount() >= 10;
            }
        }
        return false;
    }

    /**
     * Reached only from a row whose buy button canBuy enabled, which is what keeps plunder_
     * non-null here.
     */
    protected void buy(final TradeGood g, final boolean all) {
        Cargo cargo = null;
        int i;
        for (i = 0; i < cargo_.size(); i++) {
            if (cargo_.get(i).getTradeGood() == g) {
                cargo = cargo_.get(i);
                // Setting i to the size ends the loop after the first match.
                i = cargo_.size();
            }
        }
        Cargo taken = null;
        for (i = 0; i < plunder_.size(); i++) {
            if (plunder_.get(i).getTradeGood() == g) {
                taken = plunder_.get(i);
                i = plunder_.size();
            }
        }
        if (taken != null) {
            int number = 1;
            // A long press takes as much as fits: the smaller of free capacity and whole units
            // offered, then in merchant mode no more than the gold pays for. With capacity 5, 30
            // offered, price 40 and 100 gold, 3 units would cost 120, so 100 / 40 = 2 units are
            // bought.
            if (all) {
                number = game_.campaign_.getCapacity();
                if (number > taken.getAmount() / 10) {
                    number = taken.getAmount() / 10;
                }
                if ((mode_ == TRADEMODE_MERCHANT) && (taken.getBuyPrice() * number > game_.campaign_
                        .getGold())) {
                    number = game_.campaign_.getGold() / taken.getBuyPrice();
                }
            }
            // Each unit taken removes ten from the other side's amount, matching the tenths used
            // everywhere else.
            taken.setAmount(taken.getAmount() - (number * 10));
            if (mode_ == TRADEMODE_MERCHANT) {
                game_.campaign_.changeGold(-(taken.getBuyPrice() * number));
            }
            // A new entry records plundered goods with a zero buy price and purchased goods with
            // the total paid, number times the unit price.
            if (cargo == null) {
                if (mode_ == TRADEMODE_PLUNDER) {
                    cargo = new Cargo(g, (number * 10), 0, 0, Cargo.GOODS_PLUNDERED);
                } else {
                    cargo = new Cargo(g, number * 10, number * taken.getBuyPrice(), 0, Cargo.GOODS_PURCHASED);
                }
                cargo_.add(cargo);
            } else {
                cargo.setAmount(cargo.getAmount() + (number * 10));
                if (mode_ == TRADEMODE_PLUNDER) {
                    cargo.addStatus(Cargo.GOODS_PLUNDERED);
                } else {
                    cargo.addStatus(Cargo.GOODS_PURCHASED);
                }
                // The ship's buy price is a running total for the whole entry, which sell later
                // reduces unit by unit.
                cargo.setBuyPrice(cargo.getBuyPrice() + (taken.getBuyPrice() * number));
            }
            updateView();
        }
    }

    /**
     * A short press moves one unit and a long press moves every whole unit aboard; canSell
     * guarantees there is at least one.
     */
    protected void sell(final TradeGood g, final boolean all) {
        int i;
        Cargo cargo = null;
        for (i = 0; i < cargo_.size(); i++) {
            if (cargo_.get(i).getTradeGood() == g) {
                cargo = cargo_.get(i);
                i = cargo_.size();
            }
        }
        if (cargo != null) {
            int number = 1;
            if (all) {
                number = cargo.getAmount() / 10;
            }
            // In status mode there is no other side, so the goods are dumped: price and amount
            // drop and nothing is received.
            if (plunder_ == null) {
                for (i = 0; i < number; i++) {
                    // The guard keeps the divisor at one or more. Selling 2 of 3 units priced 120
                    // gives 80, then 80 - 80 / 2 = 40 left for the last unit.
                    if (cargo.getAmount() / 10 > i) {
                        // The total paid shrinks by one unit's share, for example 120 over 3 units
                        // drops to 80. This runs before the amount is reduced, so the divisor is
                        // the unit count less the units already taken off.
                        cargo.setBuyPrice(cargo.getBuyPrice() - cargo.getBuyPrice() / (cargo.getAmount() / 10 - i));
                    }
                }
                cargo.setAmount(cargo.getAmount() - (number * 10));
                updateView();
            } else {
                // Sold goods go to the other side's list; a missing entry is created with zero
                // amount and prices and appended, so later trades find it.
                Cargo buyer = null;
                for (i = 0; i < plunder_.size(); i++) {
                    if (plunder_.get(i).getTradeGood() == g) {
                        buyer = plunder_.get(i);
                        i = plunder_.size();
                    }
                }
                if (buyer == null) {
                    // instantiate the cargo from the selling commodity
                    buyer = new Cargo(g, 0, 0, 0, 0);
                    plunder_.add(buyer);
                }
                // add amount sold to cargo
                buyer.setAmount(buyer.getAmount() + (number * 10));
                // Gold comes from the buyer's sell price per unit; in plunder mode the goods are
                // handed over for nothing.
                if (mode_ == TRADEMODE_MERCHANT) {
                    game_.campaign_.changeGold(buyer.getSellPrice() * number);
                }
                // reduce price
                for (i = 0; i < number; i++) {
                    // Same proportional cut as in status mode; selling all 3 units priced 100
                    // gives 67, then 34, then 0 through integer division.
                    if (cargo.getAmount() / 10 > i) {
                        cargo.setBuyPrice(cargo.getBuyPrice() - cargo.getBuyPrice() / (cargo.getAmount() / 10 - i));
                    }
                }
                cargo.setAmount(cargo.getAmount() - (number * 10));
                // Only the trade branch removes an emptied entry, and the row itself stays because
                // goods_ is not rebuilt.
                if (cargo.getAmount() <= 0) {
                    cargo_.remove(cargo);
                }
                updateView();
            }
        }
    }

    /**
     * Releases the header buttons and detaches the adapter; called right after the next view is
     * created or the previous one is refreshed.
     */
    private void cleanUp() {
        cleanView(helpButton_);
        cleanView(closeButton_);
        cargoList_.setAdapter(null);
        System.gc();
    }

    /**
     * Draws the goods_ rows by position; getItem returns null, so anything needing a row's good
     * must read goods_ directly.
     */
    public class CargoAdapter extends BaseAdapter {
        private LayoutInflater inflater_;

        public CargoAdapter(GameActivity game) {
            inflater_ = LayoutInflater.from(game.getApplicationContext());
        }

        @Override
        public int getCount() {
            return goods_.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View cView = convertView;
            // A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only
            // when a row is first inflated.
            if (cView == null) {
                cView = inflater_.inflate(R.layout.cargoentry, null);
                holder = new ViewHolder();
                holder.cargoNumber = (TextView) cView.findViewById(R.id.CargoNumber);
                holder.cargoName = (TextView) cView.findViewById(R.id.CargoName);
                holder.cargoDesc = (TextView) cView.findViewById(R.id.CargoDesc);
                holder.buyPrice = (TextView) cView.findViewById(R.id.CargoBuyPrice);
                holder.sellPrice = (TextView) cView.findViewById(R.id.CargoSellPrice);
                holder.buyButton = (Button) cView.findViewById(R.id.CargoBuyButton);
                holder.sellButton = (Button) cView.findViewById(R.id.CargoSellButton);
                cView.setTag(holder);
            } else {
                holder = (ViewHolder) cView.getTag();
            }
            // Every bind rereads all labels, so notifyDataSetChanged in updateView is enough to
            // show changed amounts, prices and gold limits.
            final TradeGood g = goods_.get(position);
            holder.cargoNumber.setText(getNumber(g));
            holder.cargoName.setText(getName(g));
            holder.cargoDesc.setText(getDescription(g));
            holder.buyPrice.setText(getBuyPrice(g));
            holder.sellPrice.setText(getSellPrice(g));
            if (mode_ == TRADEMODE_MERCHANT) {
                holder.buyButton.setText(TextLibrary.getString("goods.buy"));
                holder.sellButton.setText(TextLibrary.getString("goods.sell"));
            } else {
                holder.buyButton.setText(TextLibrary.getString("goods.take"));
                holder.sellButton.setText(TextLibrary.getString("goods.dump"));
            }
            // New listeners are set only on enabled buttons; a recycled row's old listener stays
            // on a disabled button, which gets no clicks.
            if (canBuy(g)) {
                BuyOnClickListener b = new BuyOnClickListener(goods_.get(position));
                holder.buyButton.setOnClickListener(b);
                holder.buyButton.setOnLongClickListener(b);
                holder.buyButton.setEnabled(true);
            } else {
                holder.buyButton.setEnabled(false);
            }
            if (canSell(g)) {
                SellOnClickListener s = new SellOnClickListener(goods_.get(position));
                holder.sellButton.setOnClickListener(s);
                holder.sellButton.setOnLongClickListener(s);
                holder.sellButton.setEnabled(true);
            } else {
                holder.sellButton.setEnabled(false);
            }
            return cView;
        }
    }

    /**
     * Caches one row's child views so that recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView cargoNumber;
        TextView cargoName;
        TextView cargoDesc;
        TextView buyPrice;
        TextView sellPrice;
        Button buyButton;
        Button sellButton;
    }

    /**
     * A tap buys or takes one unit and a long press as many as possible; returning true consumes
     * the long press so no tap follows it.
     */
    class BuyOnClickListener implements View.OnClickListener, View.OnLongClickListener {
        private TradeGood good_;

        BuyOnClickListener(final TradeGood g) {
            good_ = g;
        }

        @Override
        public void onClick(final View v) {
            buy(good_, false);
        }

        @Override
        public boolean onLongClick(View v) {
            buy(good_, true);
            return true;
        }
    }

    /**
     * Same split for selling or dumping: a tap moves one unit, a long press every whole unit
     * aboard.
     */
    class SellOnClickListener implements View.OnClickListener, View.OnLongClickListener {
        private TradeGood good_;

        SellOnClickListener(final TradeGood g) {
            good_ = g;
        }

        @Override
        public void onClick(final View v) {
            sell(good_, false);
        }

        @Override
        public boolean onLongClick(View v) {
            sell(good_, true);
            return true;
        }
    }
}
