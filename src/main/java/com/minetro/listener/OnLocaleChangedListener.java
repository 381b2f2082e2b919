/*
 * Receives a call just before and just after the app's locale changes.
 */
package com.minetro.listener;

public interface OnLocaleChangedListener {

    void onBeforeLocaleChanged();

    void onAfterLocaleChanged();

}
