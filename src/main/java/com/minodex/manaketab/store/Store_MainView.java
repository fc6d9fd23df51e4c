package com.minodex.manaketab.store;

import android.support.v4.app.FragmentActivity;

/**
 * The store's home screen.
 */
public class Store_MainView extends FragmentActivity {

}
