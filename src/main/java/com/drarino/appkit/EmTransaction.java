/*
 * Bundles four identifiers for one transaction: transaction, advertiser, campaign and ad. They are
 * set only by the package-private constructor, and only getters are exposed, so the values cannot
 * change after construction.
 */
package com.drarino.appkit;

public class EmTransaction {

    private String _transactionID;
    private String _advertiserID;
    private String _campaignID;
    private String _adID;


    // Constructors
    EmTransaction(String transactionID, String advertiserID, String campaignID, String adID){
        this._transactionID = transactionID;
        this._advertiserID = advertiserID;
        this._campaignID = campaignID;
        this._adID = adID;
    }


    // Public Properties
    public String getTransactionID(){
        return this._transactionID;
    }

    public String getAdvertiserID(){
        return this._advertiserID;
    }

    public String getCampaignID(){
        return this._campaignID;
    }

    public String getAdID(){
        return this._adID;
    }

}
