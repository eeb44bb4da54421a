/*
 * Represents one matched content item, built from a service content model and its xpla entry, plus
 * a position in the result list. It owns a list of assets, each created by addAsset with a
 * back-reference to this content. The public appeared, disappeared, selected and shared methods
 * wrap the matching event and hand it to the kit's logEvent. Asset lookup returns the first asset
 * that fits an optional format and type, and content items sort by position.
 */
package com.drarino.appkit;

import android.view.View;

import com.drarino.appkit.enums.EmAssetFormat;
import com.drarino.appkit.enums.EmAssetType;
import com.drarino.appkit.enums.EmContentType;

import java.util.ArrayList;
import java.util.List;

public class EmContent implements Comparable<EmContent> {

	private List<EmAsset> _assets;
	private EmContentType _contentType;
	private int _position;
	private boolean _isBranded;
	private String _clickUrl;
	private String _contentGroupID;
	private String _clientID;
	private EmMatch _match;
	private String _contentID;
	private EmService _service;
	private String _segID;
	private String _plasetID;
	private String _gpsID;
	private String _cd;
	private String _xd;

	EmContent(EmMatch match, EmService service, EmService.PlasetContent plasetModel, EmService.PlasetXpla xpla, int position, String plasetID, String gpsID) {
		_assets = new ArrayList<EmAsset>();
		_contentID = plasetModel.contentID;
		_contentType = plasetModel.contentType;
		_position = position;
		// Branded status is captured once, from the match's transaction at construction time.
		_isBranded = match.getBrandedTransaction() != null;
		_contentGroupID = xpla.contentGroupID;
		_segID = xpla.segID;
		_dataClassID = xpla.dataClassID;
		_clientID = plasetModel.clientID;
		_match = match;
		_service = service;
		_plasetID = plasetID;
		_gpsID = gpsID;
		_cd = plasetModel.cd;
		_xd = xpla.xd;
	}
	
	EmService getService() {
		return _service;
	}
	
	/**
	 * This untimed form leaves the appear time null in the event.
	 */
	public void contentAppeared(EmChat chat, View view) {
		EmKit.getInstance().logEvent(new EmContentAppearEvent(this, chat, view));
	}
	
	public void contentAppeared(EmChat chat, View view, long appearTimeMilliseconds) {
		EmKit.getInstance().logEvent(new EmContentAppearEvent(this, chat, view, appearTimeMilliseconds));
	}
	
	/**
	 * Only the view's hash code is recorded, not this content; the event is built from the View
	 * alone.
	 */
	public void contentDisappeared(View view) {
		EmKit.getInstance().logEvent(new EmContentDisappearEvent(view));
	}
	
	public void contentSelected(EmChat chat) {
		EmKit.getInstance().logEvent(new EmContentSelectEvent(this, chat));
	}
	
	public void contentSelected(EmChat chat, long selectTimeMilliseconds) {
		EmKit.getInstance().logEvent(new EmContentSelectEvent(this, chat, selectTimeMilliseconds));
	}
	
	public void contentShared(EmChat chat, int toChatAppID) {
		EmKit.getInstance().logEvent(new EmContentShareEvent(this, chat, toChatAppID));
	}
	
	public void contentShared(EmChat chat, int toChatAppID, long shareTimeMilliseconds) {
		EmKit.getInstance().logEvent(new EmContentShareEvent(this, chat, toChatAppID, shareTimeMilliseconds));
	}
	
	String getContentGroupID() {
		return _contentGroupID;
	}
	
	String getSegID() {
		return _segID;
	}
	
	private String _dataClassID;
	String getDataClassID() {
		return _dataClassID;
	}
	
	String getClientID() {
		return _clientID;
	}
	
	public EmMatch getMatch() {
		return _match;
	}
	
	public String getContentID() {
		return _contentID;
	}
	
	public EmContentType getContentType() {
		return _contentType;
	}
	
	public int getPosition() {
		return _position;
	}
	
	public boolean isBranded() {
		return _isBranded;
	}
	
	public String getClickUrl() {
		return _clickUrl;
	}
	
	String getPlasetID() {
		return _plasetID;
	}
	
	String getGpsID() {
		return _gpsID;
	}
	
	String getCd() {
		return _cd;
	}

	String getXd() {
		return _xd;
	}

	/**
	 * Each asset keeps a reference back to this content, which it uses for its URL shard and query
	 * parameters.
	 */
	void addAsset(EmService.PlasetAsset assetModel) {
		EmAsset asset = new EmAsset(assetModel, this);
		_assets.add(asset);
	}
	
	/**
	 * True when no asset was ever added; the null check also covers a list that is absent.
	 */
	boolean isEmpty() {
		return _assets == null || _assets.isEmpty();
	}
	
	public List<EmAsset> getAssets() {
		return _assets;
	}
	
	public EmAsset getAsset(EmAssetFormat assetFormat) {
		return getAsset(assetFormat, null);
	}
	
	public EmAsset getAsset(EmAssetType assetType) {
		return getAsset(null, assetType);
	}
	
	/**
	 * A null format or type acts as a wildcard, so with both null the first asset is returned. The
	 * method returns null when nothing matches or the list is empty. The order of addAsset calls
	 * decides which of several matches wins.
	 */
	public EmAsset getAsset(EmAssetFormat assetFormat, EmAssetType assetType) {
		for (EmAsset asset : _assets) {
			if ((assetFormat == null || asset.getAssetFormat() == assetFormat) && (assetType == null || asset.getAssetType() == assetType)) {
				return asset;
			}
		}
		return null;
	}

	@Override
	public int compareTo(EmContent another) {
		// Orders by ascending position, so position 0 comes before 2; equal positions compare as
		// 0.
		return new Integer(this.getPosition()).compareTo(another.getPosition());
	}
}
