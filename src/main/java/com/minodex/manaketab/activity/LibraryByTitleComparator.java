/*
 * Orders LibraryBean objects by book name, comparing lowercased copies, so "Zoo" sorts after
 * "apple" instead of before it.
 */
package com.minodex.manaketab.activity;

import com.minodex.manaketab.bean.LibraryBean;

import java.util.Comparator;

class LibraryByTitleComparator implements Comparator<Object>
{

	@Override
	public int compare(Object lhs, Object rhs) {
		LibraryBean _lhs = (LibraryBean)lhs;
		LibraryBean _rhs = (LibraryBean)rhs;
		return _lhs.getBookName().toLowerCase().compareTo(_rhs.getBookName().toLowerCase());
	}
	
}
