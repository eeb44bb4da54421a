package com.drarino.appkit.enums;

/**
 * Each environment pairs a base API URL with a short event URL parameter.
 */
public enum EmKitEnvironment {
    Production ("https://cxp.appkit.example" ,"PROD"),
    Tech("https://tech-cxp.appkit.example", "TECH"),
    Sand("https://sand-cxp.appkit.example", "SAND"),
    Dev("https://dev-cxp.appkit.example", "DEV"),
    ReleaseCandidate("https://rc-cxp.appkit.example","RC"),
    QA("https://qa-cxp.appkit.example","QA");

    private static String _apiVersion = "v2";

    private String _apiUrl;
    private String _eventUrlParameter;
    private String _cdnUrl;

   EmKitEnvironment(String value, String urlParameter){
       this._apiUrl = value;
       this._eventUrlParameter = urlParameter;
   }

    public String getApiUrl(){
        return this._apiUrl + "/" + _apiVersion + "/";
    }

    /**
     * Points this environment at another server (e.g. one on this machine); the API version is
     * still appended.
     */
    public void setApiUrl(String apiUrl){
        this._apiUrl = apiUrl;
    }

    /**
     * The asset CDN base URL of this environment, or null for the kit's default CDN.
     */
    public String getCdnUrl(){
        return this._cdnUrl;
    }

    public void setCdnUrl(String cdnUrl){
        this._cdnUrl = cdnUrl;
    }

    public String getEventUrlParameter(){
        return this._eventUrlParameter;
    }
}
