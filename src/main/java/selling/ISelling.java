/*
 * Callback contract for purchase events: refunds, item, premium and subscription buys,
 * subscription activation and deactivation, per-kind price updates, and ad removal.
 */
package selling;

public interface ISelling {

    public void Refund(String sku);
    public void itemBuyed(String sku);
    public void subPurchased(String sku);
    public void premiumBuyed(String sku);
    public void subscribeBuyed(String sku);
    public void subscribed(String sub);
    public void deactivateSub(String sub);
    public void setPrices(String item);
    public void setPremiumPrices(String premium);
    public void setSubPrices(String sub);
    public void noAdsBuyed(boolean noAds);

}
