/*
 * Runs a port's merchant screen, which has three tabs: trade goods, personal items and banking. A
 * static tab index outlives each activity instance, and switching tabs records the new index and
 * relaunches the activity, so onCreate builds only that tab's layout and list adapter. The goods
 * and item helpers below find entries by good or item id and apply trades in place to cargo, gold
 * and wealth, counting each traded unit. onPause and a manual save turn that count into elapsed
 * game time before saving. refreshView redraws the active tab, opens a story screen, or closes,
 * depending on the game state.
 */
package com.valvavo.android.pirates.gui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.Randomizer;
import com.valvavo.android.base.SoundPlayer;
import com.valvavo.android.game.items.Item;
import com.valvavo.android.game.items.ItemComparator;
import com.valvavo.android.game.items.Rarity;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.model.Cargo;
import com.valvavo.android.pirates.model.GameSession;
import com.valvavo.android.pirates.model.GameState;
import com.valvavo.android.pirates.model.PortService;
import com.valvavo.android.pirates.model.Ship;
import com.valvavo.android.pirates.model.TradeGood;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class PortMerchantActivity extends BaseActivity {
    public static final String logTag = PortMerchantActivity.class.getName();
    /**
     * Static, so it is shared by every instance and survives the relaunch a tab button triggers: 0
     * is goods, 1 items, 2 banks, and any other value builds no tab layout at all.
     */
    private static int currentTab = 0;
    private PortService merchantData;
    private Vector<Cargo> playerGoods;
    private Vector<Cargo> portGoods;
    private GoodsAdapter goodsAdapter;
    private ItemsAdapter itemsAdapter;
    /**
     * Units bought or sold since the last commitTrades; each tab setup resets it to zero.
     */
    private int tradeCount = 0;
    /**
     * Stays null when onCreate finds no game, which refreshView relies on to skip redrawing.
     */
    private Ship ship = null;

    Vector<Item> playerItems;
    Vector<Item> portItems;
    Vector<Item> itemList;
    /**
     * Goods shown in the goods tab, rebuilt from scratch each time that tab is set up.
     */
    Vector<TradeGood> visibleGoods = new Vector<TradeGood>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a game there is nothing to show, so the activity closes at once.
        if (game == null) {
            finish();
        } else {
            merchantData = game.getPortService();

            ship = game.getShip();

            // Only the chosen tab's layout is inflated, so later lookups by view id only find that
            // tab's views.
            switch (currentTab) {
                case 0:
                    setupGoodsView();
                    break;
                case 1:
                    setupItemsView();
                    break;
                case 2:
                    setupBanksView();
                    break;
            }
            setupTopMenu();
        }
    }

    private void setupGoodsView() {
        setContentView(R.layout.port_merchant_goods_view);
        setupTopMenu();
        findTextView(R.id.MerchantInfo0).setTypeface(GameApplication.titleTypeface);
        findTextView(R.id.MerchantInfo1).setTypeface(GameApplication.textTypeface);

        findButton(R.id.MerchantGoodsButton, GameApplication.textTypeface).setEnabled(false);
        findView(R.id.MerchantGoodsButton).setPressed(true);
        findButton(R.id.MerchantItemsButton, GameApplication.textTypeface);
        findButton(R.id.MerchantBanksButton, GameApplication.textTypeface);
        findButton(R.id.MerchantJobsButton, GameApplication.textTypeface);

        helpUrl = "http://www.game-wiki.example/wiki/pirates/index.php?title=Port_Interface/Merchant_District#Trade_Goods";

        // Trades below edit these two lists and their Cargo entries directly.
        portGoods = game.getPortService().getGoods();
        playerGoods = ship.getCargo();

        // A good is listed if the ship carries it or the port stocks it, in the order
        // game.getTradeGoods returns them. A good held only in the hold therefore still appears so
        // it can be sold.
        visibleGoods.clear();
        for (TradeGood good : game.getTradeGoods()) {
            if (containsGood(playerGoods, good) || containsGood(portGoods, good)) {
                visibleGoods.add(good);
            }
        }

        goodsAdapter = new GoodsAdapter(this, getApplicationContext());
        setListAdapter(R.id.MerchantListView, goodsAdapter);

        // A newly built tab starts with no uncommitted trades.
        tradeCount = 0;
    }

    private void setupItemsView() {
        setContentView(R.layout.port_merchant_items_view);
        setupTopMenu();
        styleTextView(R.id.MerchantInfo0, GameApplication.titleTypeface);
        styleTextView(R.id.MerchantInfo1, GameApplication.textTypeface);

        findButton(R.id.MerchantGoodsButton, GameApplication.textTypeface);
        findButton(R.id.MerchantItemsButton, GameApplication.textTypeface).setEnabled(false);
        findView(R.id.MerchantItemsButton).setPressed(true);
        findButton(R.id.MerchantBanksButton, GameApplication.textTypeface);
        findButton(R.id.MerchantJobsButton, GameApplication.textTypeface);

        helpUrl = "http://www.game-wiki.example/wiki/pirates/index.php?title=Port_Interface/Merchant_District#Personal_Items";
        // Items List
        playerItems = game.getPortService().getItems();
        portItems = game.getSession().getItems();

        // Merges both sources by id: every playerItems entry first, then each portItems entry
        // whose id is not already present. Two portItems entries sharing an id end up as one row,
        // the first one seen.
        itemList = new Vector<Item>();
        itemList.addAll(playerItems);
        for (Item i : portItems) {
            boolean add = true;
            // The scan does not stop at a match; a match only turns add to false.
            for (Item existing : itemList) {
                if (existing.hasId(i.getId())) {
                    add = false;
                }
            }
            if (add) {
                itemList.add(i);
            }
        }
        // The merged list is sorted, so row order does not depend on which source an item came
        // from.
        Collections.sort(itemList, new ItemComparator(new Vector<>()));

        itemsAdapter = new ItemsAdapter(this, getApplicationContext());
        setListAdapter(R.id.MerchantListView, itemsAdapter);
        tradeCount = 0;
    }

    private void setupBanksView() {
        setContentView(R.layout.port_merchant_banks_view);
        setupTopMenu();
        findImageView(R.id.MerchantImage).setImageBitmap(BitmapLoader.getInstance(getApplicationContext()).getBitmap(R.drawable.bkg_bank));
        findTextView(R.id.MerchantTitle).setTypeface(GameApplication.titleTypeface);
        findTextView(R.id.MerchantTitle).setText(game.getPort().getName());

        findButton2(R.id.MerchantGoodsButton).setTypeface(GameApplication.textTypeface);
        findButton2(R.id.MerchantItemsButton).setTypeface(GameApplication.textTypeface);
        findButton2(R.id.MerchantBanksButton).setTypeface(GameApplication.textTypeface);
        findButton2(R.id.MerchantBanksButton).setEnabled(false);
        findButton2(R.id.MerchantBanksButton).setPressed(true);

        findButton2(R.id.MerchantJobsButton).setTypeface(GameApplication.textTypeface);
        helpUrl = "http://www.game-wiki.example/wiki/pirates/index.php?title=Port_Interface/Merchant_District#Banks";
        // Bank Interface
        findButton2(R.id.MerchantFinanceButton).setTypeface(GameApplication.textTypeface);
        findButton2(R.id.MerchantLoanButton).setTypeface(GameApplication.textTypeface);
        findButton2(R.id.MerchantRepayButton).setTypeface(GameApplication.textTypeface);
        tradeCount = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (game == null) {
            finish();
        } else {
            navigating = false;
            // Each resume picks one of two port tracks at random; a value outside 0 and 1 plays
            // nothing.
            switch (Randomizer.nextInt(2)) {
                case 0:
                    SoundPlayer.playMusic(getApplicationContext(), R.raw.music_port_1);
                    break;
                case 1:
                    SoundPlayer.playMusic(getApplicationContext(), R.raw.music_port_2);
                    break;
            }
            // Fetched again, so the bank texts and the jobs check below use the service the game
            // holds now.
            merchantData = game.getPortService();
            refreshView();
            // Jobs Button Management
            if (merchantData.hasJobs()) {
                findButton2(R.id.MerchantJobsButton).setEnabled(true);
            } else {
                findButton2(R.id.MerchantJobsButton).setEnabled(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (game != null) {
            // Trades are committed before saving, so the saved state already includes the time
            // spent trading.
            commitTrades();
            game.saveState();
        }
    }

    // every 20 traded units take one unit of time, at least one if anything was traded
    private void commitTrades() {
        // Integer division gives whole time units. For example, 45 units give 2, and 7 units give
        // 0, which is raised to 1. A count of 0 calls advanceTime(0).
        int time = tradeCount / 20;
        if (tradeCount > 0 && time < 1) {
            time = 1;
        }
        game.advanceTime(time);
        tradeCount = 0;
    }

    // *****************************************
    // GUI
    // *****************************************
    void refreshView() {
        // ship is still null when onCreate ended early without a game, so the view is left
        // untouched.
        if (game != null && ship != null) {
            // State 1 is the normal port view and is redrawn. State 102 opens the story screen,
            // and any other state closes the merchant.
            Log.d(logTag, "View " + game.getState() + " " + currentTab);
            updateTopMenu();
            switch (game.getState()) {
                case 1:
                    timeView.setText(game.getTimeText());
                    goldView.setText(game.getGoldText());
                    foodView.setText(game.getFoodText());
                    switch (currentTab) {
                        case 0:
                            updateGoodsInfo();
                            break;
                        case 1:
                            updateItemsInfo();
                            break;
                        case 2:
                            updateBankInfo();
                            break;
                    }
                    break;
                case 102:
                    // This activity is not finished here, so it stays beneath the story screen.
                    startActivity(new Intent(getApplicationContext(), RpgStoryActivity.class));
                    break;
                default:
                    closeActivity();
                    break;
            }
        }
    }

    private void updateGoodsInfo() {
        findTextView(R.id.MerchantInfo0).setText(game.getPort().getName());
        findTextView(R.id.MerchantInfo1).setText(ship.getCargoInfo(game));
        // The adapter is null whenever a different tab was built, so only the active tab's list is
        // told to redraw.
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    private void updateItemsInfo() {
        GameSession gs = game.getSession();
        findTextView(R.id.MerchantInfo0).setText(game.getPort().getName());
        // The merchant's wealth label, a newline, and the session wealth.
        findTextView(R.id.MerchantInfo1).setText(getString(R.string.merchant_wealth) + "\n" + Integer.toString(gs.getWealth()));
        if (itemsAdapter != null) {
            itemsAdapter.notifyDataSetChanged();
        }
    }

    private void updateBankInfo() {
        if (GameState.debugBank) {
            Log.d(logTag, "Bank Update");
        }
        // When the current layout has no finance button, no bank controls or texts are updated.
        if (findView(R.id.MerchantFinanceButton) != null) {
            if (game.canFinance()) {
                findView(R.id.MerchantFinanceButton).setEnabled(true);
            } else {
                findView(R.id.MerchantFinanceButton).setEnabled(false);
            }
            if (game.canBorrow()) {
                findView(R.id.MerchantLoanButton).setEnabled(true);
            } else {
                findView(R.id.MerchantLoanButton).setEnabled(false);
            }
            // Repaying needs outstanding debt and a port that is not restricted.
            if (game.hasDebt() && !game.getPort().isRestricted()) {
                findView(R.id.MerchantRepayButton).setEnabled(true);
            } else {
                findView(R.id.MerchantRepayButton).setEnabled(false);
            }
            findTextView(R.id.MerchantInfo0).setText(merchantData.getInvestmentText());
            findTextView(R.id.MerchantInfo1).setText(merchantData.getLoanText());
            findTextView(R.id.MerchantInfo2).setText(merchantData.getRepaymentText());
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab button stores its index in the static field, starts a fresh instance and
        // finishes this one. The new onCreate then builds the chosen tab, and this instance's
        // onPause commits its trades.
        if (v == backButton) {
            navigating = true;
            closeActivity();
        } else if (v == findView(R.id.MerchantGoodsButton)) {
            currentTab = 0;
            navigating = true;
            Intent i = new Intent(getApplicationContext(), PortMerchantActivity.class);
            startActivity(i);
            finish();
        } else if (v == findView(R.id.MerchantItemsButton)) {
            currentTab = 1;
            navigating = true;
            Intent i = new Intent(getApplicationContext(), PortMerchantActivity.class);
            startActivity(i);
            finish();
        } else if (v == findView(R.id.MerchantBanksButton)) {
            currentTab = 2;
            navigating = true;
            Intent i = new Intent(getApplicationContext(), PortMerchantActivity.class);
            startActivity(i);
            finish();
        } else if (v == findView(R.id.MerchantJobsButton)) {
            // The job is started before the story screen opens. This activity is not finished, so
            // going back returns to the merchant.
            merchantData.startJob();
            navigating = true;
            Intent i = new Intent(getApplicationContext(), RpgStoryActivity.class);
            startActivity(i);
        } else if (v == findView(R.id.MerchantFinanceButton)) {
            // Dialog ids 1 to 3 are built in onCreateDialog: invest, borrow and repay.
            showDialog(1);
        } else if (v == findView(R.id.MerchantLoanButton)) {
            showDialog(2);
        } else if (v == findView(R.id.MerchantRepayButton)) {
            showDialog(3);
        } else {
            super.onClick(v);
        }
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gamemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.GameMenuManual) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.game-wiki.example/wiki/pirates"));
            startActivity(browserIntent);
            result = true;
        } else if (item.getItemId() == R.id.GameMenuSaveGame) {
            // This commits the same way onPause does, so the saved game includes trading time. The
            // view is then refreshed to show the advanced clock.
            commitTrades();
            game.saveGame();
            game.showMessage(GameApplication.getInstance().getString(R.string.save_gamesaved));
            refreshView();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Goods match by reference, not by equals. A null list counts as holding nothing.
     */
    private static boolean containsGood(Vector<Cargo> goods, TradeGood goodType) {
        if (goods != null) {
            for (Cargo g : goods) {
                if (g.getGood() == goodType) {
                    return true;
                }
            }
        }
        return false;
    }

    // goods helper functions

    String getOwnedQuantity(TradeGood goodType) {
        // The first cargo entry for the good gives the amount; a good not carried reads "0".
        for (Cargo g : playerGoods) {
            if (g.getGood() == goodType) {
                return Integer.toString(g.getAmount());
            }
        }
        return "0";
    }

    /**
     * A port that stocks the good gives, for example, "Silk (12)". A port with a goods list but no
     * entry for it gives "Silk ( 0 )", and a port with no goods list gives the bare name.
     */
    String getSellLabel(TradeGood goodType) {
        if (portGoods != null) {
            for (Cargo g : portGoods) {
                if (g.getGood() == goodType) {
                    return goodType.getName() + " (" + Integer.toString(g.getAmount()) + ")";
                }
            }
            return goodType.getName() + " ( 0 )";
        } else {
            return goodType.getName();
        }
    }

    String getDescription(TradeGood goodType) {
        // A carried good uses its cargo description. Otherwise the text is built from the good's
        // value class and base price, with port_error for a class outside 1 to 5. Both forms end
        // with the game's market info.
        for (Cargo g : playerGoods) {
            if (g.getGood() == goodType) {
                return g.getDescription() + game.getMarketInfo(goodType);
            }
        }
        String goodsLocale;
        switch (goodType.getValueClass()) {
            case 1:
                goodsLocale = GameApplication.getInstance().getString(R.string.port_value1);
                break;
            case 2:
                goodsLocale = GameApplication.getInstance().getString(R.string.port_value2);
                break;
            case 3:
                goodsLocale = GameApplication.getInstance().getString(R.string.port_value3);
                break;
            case 4:
                goodsLocale = GameApplication.getInstance().getString(R.string.port_value4);
                break;
            case 5:
                goodsLocale = GameApplication.getInstance().getString(R.string.port_value5);
                break;
            default:
                goodsLocale = GameApplication.getInstance().getString(R.string.port_error);
        }
        String goodsDescript = GameApplication.getInstance().getString(R.string.goods_description, goodsLocale, Integer.toString(goodType.getBasePrice()));
        return goodsDescript + game.getMarketInfo(goodType);
    }

    String getUnitPrice(TradeGood goodType) {
        // The port's buy price for the good, or an empty string when the port has no entry for it,
        // even if the ship carries some.
        if (portGoods != null) {
            for (Cargo g : portGoods) {
                if (g.getGood() == goodType) {
                    return Integer.toString(g.getBuyPrice());
                }
            }
        }
        return "";
    }

    String getUnitValue(TradeGood goodType) {
        // The port's sell price, with the same empty-string rule as getUnitPrice.
        if (portGoods != null) {
            for (Cargo g : portGoods) {
                if (g.getGood() == goodType) {
                    return Integer.toString(g.getSellPrice());
                }
            }
        }
        return "";
    }

    boolean canBuyGood(TradeGood goodType) {
        if (portGoods != null) {
            // Buying needs the ship to be able to trade, at least one unit in port stock, and
            // enough gold for one unit.
            if (ship.canTrade(game)) {
                for (Cargo g : portGoods) {
                    if (g.getGood() == goodType) {
                        return g.getAmount() >= 1 && game.getGold() >= g.getBuyPrice();
                    }
                }
            }
        }
        return false;
    }

    boolean hasOwnedGood(TradeGood goodType) {
        for (Cargo g : playerGoods) {
            if (g.getGood() == goodType) {
                // An entry left at zero counts as not owned.
                return g.getAmount() >= 1;
            }
        }
        return false;
    }

    void buyGood(TradeGood goodType, boolean all) {
        Cargo pS = null;
        // Setting i to the size ends the loop at the first match, so only the first entry for a
        // good is used.
        for (int i = 0; i < playerGoods.size(); i++) {
            if (playerGoods.get(i).getGood() == goodType) {
                pS = playerGoods.get(i);
                i = playerGoods.size();
            }
        }
        Cargo oS = null;
        for (int i = 0; i < portGoods.size(); i++) {
            if (portGoods.get(i).getGood() == goodType) {
                oS = portGoods.get(i);
                i = portGoods.size();
            }
        }
        if (oS != null) {
            // One unit by default. Buying all takes the smaller of free cargo and port stock, then
            // cuts that to what gold affords. For example, stock 30, free space 50, price 12 and
            // gold 200 give min 30; 30 × 12 = 360 exceeds 200, so 200 / 12 = 16 units are bought.
            int amount = 1;
            int cargoEmpty = game.getSession().getShip().getFreeCargo(game);
            if (all) {
                amount = cargoEmpty > oS.getAmount() ? oS.getAmount() : cargoEmpty;
                if (oS.getBuyPrice() * amount > game.getGold()) {
                    amount = game.getGold() / oS.getBuyPrice();
                }
            }
            oS.setAmount(oS.getAmount() - amount);
            game.addGold(-(oS.getBuyPrice() * amount));
            // A good the ship did not carry yet gets a new cargo entry holding the bought amount.
            if (pS == null) {
                Cargo pSNew = new Cargo(goodType, amount);
                playerGoods.add(pSNew);
            } else {
                pS.setAmount(pS.getAmount() + amount);
            }
            // Both buying and selling add to the same count, which commitTrades turns into time.
            tradeCount += amount;
            refreshView();
        }
    }

    void sellGood(TradeGood goodType, boolean all) {
        Cargo pS = null;
        for (int i = 0; i < playerGoods.size(); i++) {
            if (playerGoods.get(i).getGood() == goodType) {
                pS = playerGoods.get(i);
                i = playerGoods.size();
            }
        }
        if (pS != null) {
            Cargo oS = null;
            int amount = 1;
            // Selling all sells the whole stack of the first matching entry.
            if (all) {
                amount = pS.getAmount();
            }
            if (portGoods == null) {
                pS.setAmount(pS.getAmount() - amount);
                refreshView();
            } else {
                for (int i = 0; i < portGoods.size(); i++) {
                    if (portGoods.get(i).getGood() == goodType) {
                        oS = portGoods.get(i);
                        i = portGoods.size();
                    }
                }
                // A port with no entry for the good gets one at zero, which then takes the sold
                // units. After that, getUnitPrice and getSellLabel show it.
                if (oS == null) {
                    oS = new Cargo(goodType, 0);
                    portGoods.add(oS);
                }
                oS.setAmount(oS.getAmount() + amount);
                // Gold uses the port entry's sell price, read after its amount has been raised.
                game.addGold(oS.getSellPrice() * amount);
                pS.setAmount(pS.getAmount() - amount);
                // The emptied stack is removed, so hasOwnedGood and the cargo info no longer see
                // it.
                if (pS.getAmount() <= 0) {
                    playerGoods.remove(pS);
                }
                tradeCount += amount;
                refreshView();
            }
        }
    }

    public void buyItem(Item i) {
        GameSession gs = game.getSession();
        int price = i.getPrice();
        // When wealth falls short nothing changes, but the view is still refreshed.
        if (gs.getWealth() >= price) {
            gs.addWealth(-price);
            gs.addItem(i);
            // Only items rarer than COMMON leave the merchant's stock, matched by id in
            // playerItems and also removed from the port service. A common item stays available to
            // buy again.
            if (i.getRarity().ordinal() > Rarity.COMMON.ordinal()) {
                Iterator<Item> purgeIter = playerItems.iterator();
                while (purgeIter.hasNext()) {
                    Item ib = purgeIter.next();
                    if (ib.hasId(i.getId())) {
                        purgeIter.remove();
                    }
                }
                game.getPortService().removeItem(i);
            }
        }
        refreshView();
    }

    public void sellItem(Item i) {
        GameSession gs = game.getSession();
        // The sale price depends on the session's BARGAINING skill.
        int price = i.getSellPrice(gs.getSkill("BARGAINING"));
        gs.addWealth(price);
        gs.removeItem(i);
        // The sold item returns to the merchant's stock, in playerItems and the port service,
        // unless an item with the same id is already there.
        boolean add = true;
        for (Item existing : playerItems) {
            if (existing.hasId(i.getId())) {
                add = false;
            }
        }
        if (add) {
            playerItems.add(i);
            game.getPortService().addItem(i);
        }
        refreshView();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                // The dialog is built with 100 and game.getMaxInvestment(), and the chosen value
                // is invested.
                BribeDialog bd1 = new BribeDialog(this, new BribeListener() {
                    public void onValueSelected(int m) {
                        game.invest(m);
                        refreshView();
                    }
                }, 100, game.getMaxInvestment());
                bd1.setTitle(getString(R.string.treasure_seeddialog));
                bd1.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Removing the dialog on dismiss makes the next showDialog call
                        // onCreateDialog again, so limits such as the maximum investment are read
                        // fresh instead of reused from a cached dialog.
                        removeDialog(1);
                        refreshView();
                    }
                });
                dialog = bd1;
                break;
            case 2:
                // Passes 500 and the remaining credit, which is the limit minus current debt: a
                // limit of 2000 with a debt of 800 gives 1200.
                BribeDialog bd2 = new BribeDialog(this, new BribeListener() {
                    public void onValueSelected(int m) {
                        game.borrow(m);
                        refreshView();
                    }
                }, 500, game.getCreditLimit() - game.getDebt());
                bd2.setTitle(getString(R.string.treasure_loandialog));
                bd2.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(2);
                        refreshView();
                    }
                });
                dialog = bd2;
                break;
            case 3:
                // Passes 0 and the current debt; the chosen value is repaid.
                BribeDialog bd3 = new BribeDialog(this, new BribeListener() {
                    public void onValueSelected(int m) {
                        game.repay(m);
                        refreshView();
                    }
                }, 0, game.getDebt());
                bd3.setTitle(getString(R.string.treasure_repaydialog));
                bd3.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(3);
                        refreshView();
                    }
                });
                dialog = bd3;
                break;
        }
        return dialog;
    }
}
