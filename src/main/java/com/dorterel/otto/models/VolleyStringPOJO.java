/*
 * Holds one result string, with no @Expose and no checks.
 */
package com.dorterel.otto.models;

public class VolleyStringPOJO {

	String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
