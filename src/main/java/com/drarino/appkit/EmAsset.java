/*
 * Describes one downloadable asset of a piece of content and builds its URL. The URL joins several
 * parts: the environment's CDN URL, or a built-in default when that is null; a shard taken from
 * the content ID; the content ID and format string; an optional density suffix; the type's
 * extension; and tracking query parameters taken from the owning content's match and branded
 * transaction.
 */
package com.drarino.appkit;

import com.drarino.appkit.enums.EmAssetFormat;
import com.drarino.appkit.enums.EmAssetType;

import java.util.ArrayList;
import java.util.List;

public class EmAsset {
	
	private String _assetID;
	private EmAssetFormat _assetFormat;
	private EmAssetType _assetType;
	private int _width;
	private int _height;
	private EmContent _content;
	private List<Integer> _multipliers = new ArrayList<Integer>();
	
	final private static String CDN_BASE_URL = "https://cdn.appkit.example/cxp/";
	
	EmAsset(EmService.PlasetAsset asset, EmContent content) {
	    _assetID = asset.assetID;
	    _assetFormat = asset.assetFormat;
	    _assetType = asset.assetType;
	    _width = asset.width;
	    _height = asset.height;
	    _content = content;
	    _multipliers = asset.multipliers;
	}
	
	public String getAssetUrl() {
		String cdnUrl = EmKit.getKitEnvironment().getCdnUrl();
		// With a content ID of abc123, the shard is abc, so the path reads abc/abc123- followed by
		// the format string.
		String baseUrl = (cdnUrl != null ? cdnUrl : CDN_BASE_URL) + getShardID() + "/" + _content.getContentID() + "-" + _assetFormat.getUrlString();
		return baseUrl + getMultiplerString() + "." + _assetType.getExtension() + getImageUrlQueryParams();
	}

	String getImageUrlQueryParams() {
		String params = "?ma=" + _content.getMatch().getMatchID();
		params += "&co=" + _content.getContentID();

		// The advertiser, campaign and ad parameters are added only when the match has a branded
		// transaction.
		EmTransaction transaction = _content.getMatch().getBrandedTransaction();
		if (transaction != null) {
			params += "&adv=" + transaction.getAdvertiserID();
			params += "&cmp=" + transaction.getCampaignID();
			params += "&ad=" + transaction.getAdID();
		}

		params += "&env=" + EmKit.getKitEnvironment().getEventUrlParameter();
		params += "&end=";
		return params;
	}

	String getMultiplerString() {
		int multiplier = getBestGuessMultiplier();
		if (multiplier > 1) {
			return "@" + multiplier + "x";
		} else {
			return "";
		}
	}
	
	/**
	 * Chooses a density multiplier. An empty list gives 1, and a single entry is used as is.
	 * Otherwise the device DPI picks a target: below 240 gives 1, below 420 gives 2, and higher or
	 * unknown gives 3. The loop then steps down to the largest listed value not above the target.
	 * For example, DPI 300 with [1, 3] targets 2, finds no 2, and returns 1. If no listed value is
	 * at or below the target, the second entry is returned.
	 */
	int getBestGuessMultiplier() {
		if (_multipliers.isEmpty()) {
			return 1;
		}
		if (_multipliers.size() == 1) {
			return _multipliers.get(0);
		}
		Integer dpi = EmKit.getInstance().getDeviceDpi();
		Integer multiplier = 3;
		if (dpi != null) {
			if (dpi < 240) {
				multiplier = 1;
			} else if (dpi < 420) {
				multiplier = 2;
			}
		}

		while (multiplier > 0) {
			if (_multipliers.contains(multiplier)) {
				return multiplier;
			}
			multiplier--;
		}

		return _multipliers.get(1);
	}
	
	/**
	 * Needs a content ID of at least three characters; a shorter ID throws
	 * StringIndexOutOfBoundsException.
	 */
	String getShardID() {
		return _content.getContentID().substring(0, 3);
	}
	
	String getAssetID() {
		return _assetID;
	}
	
	public EmAssetFormat getAssetFormat() {
		return _assetFormat;
	}
	
	public EmAssetType getAssetType() {
		return _assetType;
	}
	
	public int getWidth() {
		return _width;
	}
	
	public int getHeight() {
		return _height;
	}
	
	EmContent getContent() {
		return _content;
	}

}
