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

   EmKitEnvironment(String value, String urlParameter){
       this._apiUrl = value;
       this._eventUrlParameter = urlParameter;
   }

    public String getApiUrl(){
        return this._apiUrl + "/" + _apiVersion + "/";
    }

    public String getEventUrlParameter(){
        return this._eventUrlParameter;
    }
}
