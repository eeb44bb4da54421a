/*
 * An empty final class: no fields, methods or subclasses.
 */
package ai.brireno.medialabads2.banners.internal.adserver.applovin;

public final class AppLovinAdLoaderMarker {
}
