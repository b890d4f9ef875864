/*
 * Holds one sale while it is built and charged: order lines, a sale-level discount, tax, tip,
 * currency, client, card transaction, and receipt and EMV response data. Amounts are recomputed on
 * each call. Product lines (id 1) are summed, discount lines (id 2) applied, then the sale
 * discount, then tax, then the tip, with rounding to two decimals after each of the last three
 * steps. Many methods are alternate names that delegate to one getter or setter, so each value has
 * a single field behind it. Lines with id 1 must be ProductOrderLine and id 2 DiscountEntry, since
 * the totals cast by id.
 */
package com.ixvaza.model;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;

import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ImageUtils;
import com.ixvaza.utils.MoneyFormatter;

import java.util.ArrayList;

import org.json.JSONObject;

public class CurrentSale {

    private int saleNumber;
    private String referenceNumber;
    private String comment;
    private String receiptNumber;
    private String taxMode;
    private double total;
    private double subtotal;
    /**
     * Sale-level discount, applied in getSubTotal after the discount lines; it is separate from
     * the DiscountEntry lines kept in items.
     */
    private Discount discount;
    private Tax tax;
    private Currency currency;

    private Client client;

    private int installmentCount;
    private CardTransaction cardTransaction;

    private boolean printed;
    private boolean paid;
    private boolean cancelled;
    private String saleNote;
    private boolean editable;
    private boolean hasTip;
    /**
     * Product and discount lines together, told apart by getId: 1 for product lines, 2 for
     * discount lines. Lines with any other id are kept but left out of every computed total.
     */
    private ArrayList<OrderLine> items = new ArrayList<>();
    private JSONObject extraData;
    private boolean offline;
    /**
     * Tip, computed by Discount.calculateAmount on the rounded grand total with tax and added last
     * in getTotalAmount.
     */
    private Discount tip;
    private int discountIndex;
    private boolean discountEnabled;
    private int operationId;
    private String authorizationCode;
    private JSONObject iccResponseTags;
    private String iccResponseTagsComplete;
    private boolean signatureRequested;
    private boolean signatureRequired;
    private boolean qpsAuthentication;

    public static double MAX_AMOUNT = 9999999999.99;

    /**
     * Starts in product tax mode, unprinted and not editable, with an empty comment, no lines and
     * the currency selected for this context.
     */
    public CurrentSale(Context context, ArrayList<Currency> availableCurrencies) {
        printed = false;
        editable = false;
        hasTip = false;
        comment = "";
        taxMode = "com.ixvaza.product_tax_mode";
        setCurrency(Currency.getSelectedCurrency(availableCurrencies, context));
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * Builds a one-line manual sale: a selected Order with the given amount, a fixed placeholder
     * description when none is given, and the manual-sale logo and icon, wrapped in a single
     * product line.
     */
    public CurrentSale(double amount, Context bindedContext, ArrayList<Currency> allCurrencies, String description) {
        this(bindedContext, allCurrencies);
        Order saleOrder = new Order(allCurrencies, bindedContext);
        saleOrder.setSelected(true);
        saleOrder.setAmount(amount);
        saleOrder.setDescription(description == null ? "Sin descripción" : description);
        saleOrder.setLogo(ImageUtils.toBitmap(ResourcesCompat.getDrawable(bindedContext.getResources(), R.drawable.ic_manual_sale, null)));
        saleOrder.setIcon(ImageUtils.toBitmap(ResourcesCompat.getDrawable(bindedContext.getResources(), R.drawable.ic_manual_sale_big, null)));
        setCurrency(Currency.getSelectedCurrency(allCurrencies, bindedContext));

        ProductOrderLine line = new ProductOrderLine(saleOrder, true);
        items.add(line);
    }


    public double getTotal() {
        return getTotalAmount();
    }

    // amount before the sale discount, tax and tip
    public double getSubtotal() {
        return getDiscountedSubtotal();
    }

    // amount after the sale discount, before tax and tip
    public double getSubTotal() {
        double amount = getSubtotal();
        if (getDiscount() != null) {
            // Discount.calculateAmount gets the line-discounted subtotal and returns the amount to
            // subtract. The result is rounded, so tax and tip later start from a two-decimal
            // value.
            amount -= getDiscount().calculateAmount(amount);
        }
        return MoneyFormatter.roundTo2Decimals(amount);
    }

    // amount to charge: grand total plus the tip
    public double getTotalAmount() {
        double amount = getGrandTotal();
        if (getTip() != null) {
            // The tip base, getAmountForTip, resolves to getGrandTotal, so the tip is taken on the
            // amount that already includes tax.
            amount += getTip().calculateAmount(getAmountForTip());
        }
        return MoneyFormatter.roundTo2Decimals(amount);
    }

    public double getAmount() {
        return getTotalAmount();
    }

    public double getTipBaseAmount() {
        return getGrandTotal();
    }

    public double getBaseAmount() {
        return getTipBaseAmount();
    }

    public double getAmountForTip() {
        return getTipBaseAmount();
    }

    public double getAmountForTax() {
        return getSubTotal();
    }

    public AppSettings getSettings() {
        return SessionManager.getInstance().getSetting();
    }

    // tax rate of the merchant's settings, included in product prices
    public double getTaxPercentage() {
        // Without loaded settings the rate is 0, which makes the included tax 0 as well.
        return getSettings() == null ? 0 : getSettings().getTaxPercentage();
    }

    // tax already inside the prices in product tax mode
    public double getIncludedTaxAmount() {
        double rate = getTaxPercentage();
        double amount = getSubTotal();
        // Backs the tax out of a tax-inclusive amount, with the rate as a fraction: a subtotal of
        // 121 at rate 0.21 gives 121 - 121/1.21 = 21.
        return MoneyFormatter.roundTo2Decimals(amount - amount / (1 + rate));
    }

    public double getCustomTaxAmount() {
        return getIncludedTaxAmount();
    }

    public double getTaxRate() {
        return getTaxRatio();
    }

    public double getInvoiceTotalAmount() {
        return getGrandTotal();
    }

    public double getTaxableAmount() {
        // In product tax mode prices already hold the tax, so it is taken out: 121 at 0.21 gives
        // 100. In any other mode the subtotal is taxable as it is.
        if (getTaxMode().equals("com.ixvaza.product_tax_mode"))
            return MoneyFormatter.roundTo2Decimals(getSubTotal() - getIncludedTaxAmount());
        return getSubTotal();
    }

    public Discount getTip() {
        return tip;
    }

    public void setTip(Discount tip) {
        this.tip = tip;
    }

    // index 0 is no predefined discount
    public void setDiscountIndex(int discountIndex) {
        this.discountIndex = discountIndex;
        // Only index 0 changes the discount, by clearing it. Any other index is just stored, and
        // the discount itself must be set through setDiscount.
        if (discountIndex == 0) {
            setDiscount(null);
        }
    }

    public void setDiscountEnabled(boolean discountEnabled) {
        this.discountEnabled = discountEnabled;
    }

    public String getMode() {
        return getTaxMode();
    }

    public void setMode(String mode) {
        setTaxMode(mode);
    }

    public String getProductMode() {
        return getTaxMode();
    }

    public Currency getIssuer() {
        return getCurrency();
    }

    /**
     * This and the other currency-code methods return the saved selection from Currency, not this
     * sale's currency field.
     */
    public String getCurrencyCode(ArrayList<Currency> currencies, Context context) {
        return getSavedCurrencyCode(currencies, context);
    }

    public String getSaleCurrencyCode(ArrayList<Currency> currencies, Context context) {
        return getSavedCurrencyCode(currencies, context);
    }

    public String resolveCurrencyCode(ArrayList<Currency> currencies, Context context) {
        return getSavedCurrencyCode(currencies, context);
    }

    public ArrayList<OrderLine> getDiscounts() {
        return getDiscountLines();
    }

    public Client getBuyer() {
        return getClient();
    }

    public void setBuyer(Client buyer) {
        setClient(buyer);
    }

    public Client getClientSale() {
        return getClient();
    }

    /**
     * getCardData, getPayment, getCardInfo and getCardTransaction all return the same field.
     */
    public CardTransaction getCardData() {
        return getCardTransaction();
    }

    public CardTransaction getPayment() {
        return getCardTransaction();
    }

    public CardTransaction getCardInfo() {
        return getCardTransaction();
    }

    public void addTransaction(CardTransaction transaction) {
        setCardTransaction(transaction);
    }

    public void addCardTransaction(CardTransaction transaction) {
        setCardTransaction(transaction);
    }

    public int getAttempts() {
        return getInstallmentCount();
    }

    public String getReference() {
        return getReferenceNumber();
    }

    public int getOperationId() {
        return operationId;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    public void setSaleId(int saleId) {
        setOperationId(saleId);
    }

    public void setSessionOperationId(int operationId) {
        setOperationId(operationId);
    }

    public int getTransactionId() {
        return getOperationId();
    }

    /**
     * setTicketNumber and setSessionOperationIdText both write receiptNumber, which
     * getInvoiceNumber reads.
     */
    public void setTicketNumber(String ticketNumber) {
        setReceiptNumber(ticketNumber);
    }

    public void setSessionOperationIdText(String text) {
        setReceiptNumber(text);
    }

    public String getInvoiceNumber() {
        return receiptNumber;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setAuthCode(String authCode) {
        setAuthorizationCode(authCode);
    }

    public void setIccResponseTags(JSONObject iccResponseTags) {
        this.iccResponseTags = iccResponseTags;
    }

    /**
     * getEmvData returns the tag object from setIccResponseTags; getIssuerScripts returns the
     * string from setIccResponseTagsComplete.
     */
    public JSONObject getEmvData() {
        return iccResponseTags;
    }

    public void setIccResponseTagsComplete(String iccResponseTagsComplete) {
        this.iccResponseTagsComplete = iccResponseTagsComplete;
    }

    public String getIssuerScripts() {
        return iccResponseTagsComplete;
    }

    public void setSignatureRequested(boolean signatureRequested) {
        this.signatureRequested = signatureRequested;
    }

    public void setSignatureRequired(boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    public void setQpsAuthentication(boolean qpsAuthentication) {
        this.qpsAuthentication = qpsAuthentication;
    }

    public void setComment(String userComment) {
        comment = userComment;
    }

    public void setSaleNote(String note) {
        saleNote = note;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getTaxMode() {
        return taxMode;
    }

    public void setTaxMode(String taxMode) {
        this.taxMode = taxMode;
    }


    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }


    public int getInstallmentCount() {
        return installmentCount;
    }

    public void setInstallmentCount(int installmentCount) {
        this.installmentCount = installmentCount;
    }

    public CardTransaction getCardTransaction() {
        return cardTransaction;
    }

    public void setCardTransaction(CardTransaction cardTransaction) {
        this.cardTransaction = cardTransaction;
    }


    public void removeDiscount(int position) {
        // The position counts discount lines only, not all items. Positions at or past their count
        // are ignored, and the matching line is removed from items.
        if (getDiscountLines().size() > position)
            getItems().remove(getDiscountLines().get(position));
    }

    public ArrayList<OrderLine> getItems() {
        return items;
    }

    public ArrayList<OrderLine> getProductLines() {
        // Returns a new list on each call, so adding to or removing from it leaves the sale
        // unchanged; use getItems for that.
        ArrayList<OrderLine> lines = new ArrayList<>();
        for (OrderLine line : getItems()) {
            if (line.getId() == 1) {
                lines.add(line);
            }
        }
        return lines;
    }

    public ArrayList<OrderLine> getDiscountLines() {
        ArrayList<OrderLine> lines = new ArrayList<>();
        for (OrderLine line : getItems()) {
            if (line.getId() == 2) {
                lines.add(line);
            }
        }
        return lines;
    }

    public double getProductDiscountTotal() {
        double accumulated = 0.0;
        for (OrderLine line : getItems()) {
            if (line.getId() == 1) {
                // Every id 1 line must be a ProductOrderLine, or this cast throws
                // ClassCastException. getDiscountedSubtotal has the same rule for id 2 and
                // DiscountEntry.
                ProductOrderLine prodLine = (ProductOrderLine) line;
                accumulated += prodLine.getDiscountAmount();
            }
        }
        return accumulated;
    }

    public double getProductSubtotal() {
        double accumulated = 0.0;
        for (OrderLine line : getItems()) {
            if (line.getId() == 1) {
                accumulated += line.calculateTotal(this);
            }
        }
        return accumulated;
    }

    public double getDiscountedSubtotal() {
        double discountableAmount = getProductSubtotal();

        //percentage discounts
        for (OrderLine line : getItems()) {
            if (line.getId() == 2) {
                DiscountEntry discountLine = (DiscountEntry) line;
                if (discountLine.getType() == Constants.DiscountType.PERCENTAGE)
                    discountableAmount *= 1 - discountLine.getValue();
            }
        }

        //custom amount discounts are applied after the percentage ones
        for (OrderLine line : getItems()) {
            if (line.getId() == 2) {
                DiscountEntry discountLine = (DiscountEntry) line;
                if (discountLine.getType() == Constants.DiscountType.CUSTOM_AMOUNT)
                    discountableAmount -= discountLine.getValue();
            }
        }


        return discountableAmount;
    }

    public double getTotalWithTax() {
        // Unlike getGrandTotal, this taxes the line-discounted subtotal without the sale discount
        // and does not round.
        double withTax = getDiscountedSubtotal();
        if (getTax() != null) {
            double subtotalWithTax = getTax().calculateTaxAmount(withTax);
            withTax += subtotalWithTax;
        }
        return withTax;
    }

    public double getGrandTotal() {
        // Tax.calculateTaxAmount gets the rounded post-discount subtotal; its result is added and
        // the sum rounded again.
        double grandTotal = getSubTotal();
        if (getTax() != null) {
            double subtotalWithTax = getTax().calculateTaxAmount(grandTotal);
            grandTotal += subtotalWithTax;
        }
        return MoneyFormatter.roundTo2Decimals(grandTotal);
    }

    public OrderLine addDiscount(NamedDiscount pricingDiscount) {
        DiscountEntry lineDiscount = null;

        //A sale can only have one discount
        boolean alreadyCausedBy = hasDiscount();
        // hasDiscount counts any discount line, so a second call adds nothing and returns null,
        // which callers must handle.
        if (!alreadyCausedBy) {
            lineDiscount = new DiscountEntry(pricingDiscount);
            getItems().add(lineDiscount);
        }

        return lineDiscount;
    }

    public boolean hasDiscount() {
        for (OrderLine line : getItems()) {
            if (line.getId() == 2) {
                return true;
            }
        }
        return false;
    }


    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getSaleNumber() {
        return saleNumber;
    }

    public void setSaleNumber(int saleNumber) {
        this.saleNumber = saleNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }


    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public Tax getTax() {
        return tax;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }



    public String getSavedCurrencyCode(ArrayList<Currency> currencies, Context context) {
        return Currency.getSavedCurrencyCode(currencies, context);
    }

    /**
     * Returns product-line discounts as a share of the subtotal. With a line-discounted subtotal
     * of 100 and 10 in product discounts, product tax mode gives 10 / 90 ≈ 0.111 and other modes
     * give 10 / 100 = 0.1. A subtotal of 0 or less gives 0.
     */
    public double getTaxRatio() {
        double subtotal = getDiscountedSubtotal();
        double deductible = 0;

        deductible += getProductDiscountTotal();

        if (getTaxMode().equals("com.ixvaza.product_tax_mode")) subtotal = subtotal - deductible;

        if (subtotal > 0) return deductible / subtotal;

        return 0;

    }


    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData;
    }

    public JSONObject getExtraData() {
        return extraData;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }
}
