package com.selmemex.ats.model

/**
 * Identifies whose deal ids are requested.
 */
class LRDealIdentifier
