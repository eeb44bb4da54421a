package com.selmemex.ats.model

/**
 * An event the ATS SDK reports to the manager callback.
 */
class LREvent
