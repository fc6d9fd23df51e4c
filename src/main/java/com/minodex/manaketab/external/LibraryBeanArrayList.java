/*
 * Holds a list of LibraryBean records in a single field.
 */
package com.minodex.manaketab.external;

import com.minodex.manaketab.bean.LibraryBean;

import java.util.ArrayList;

public class LibraryBeanArrayList {

	ArrayList<LibraryBean> librarybean;

}
