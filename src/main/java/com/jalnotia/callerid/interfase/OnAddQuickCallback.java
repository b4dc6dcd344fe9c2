/*
 * Callback interface whose single method, add(), takes no arguments.
 */
package com.jalnotia.callerid.interfase;

public interface OnAddQuickCallback {
	public void add();
}
