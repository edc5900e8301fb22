package com.dorterel.otto.models;

/**
 * Rider history holder. The history rows are read with org.json straight into the
 * commenthistory table, so callers only create an instance.
 */
public class GetRiderHistoryDatumModel {
}
