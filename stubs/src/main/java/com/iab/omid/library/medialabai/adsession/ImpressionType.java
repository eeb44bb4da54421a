// Stand-in for the IAB Open Measurement SDK, partner build com.iab.omid.library.medialabai (not served): ad
// viewability measurement. Sessions keep their state (views, obstructions, started/finished) but measure and send
// nothing.
package com.iab.omid.library.medialabai.adsession;

public enum ImpressionType { BEGIN_TO_RENDER, ONE_PIXEL, VIEWABLE, AUDIBLE, OTHER, DEFINED_BY_JAVASCRIPT, UNSPECIFIED }
