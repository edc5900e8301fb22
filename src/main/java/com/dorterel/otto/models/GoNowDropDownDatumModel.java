package com.dorterel.otto.models;

/**
 * Go-now drop-down holder. The destinations are read with org.json straight into the
 * gonowdestinations table, so callers only create an instance.
 */
public class GoNowDropDownDatumModel {
}
