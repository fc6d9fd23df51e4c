/*
 * Orders LibraryBean objects by author, ignoring case; passing any other object type makes the
 * cast throw.
 */
package com.minodex.manaketab.activity;

import com.minodex.manaketab.bean.LibraryBean;

import java.util.Comparator;

class LibraryByAuthorComparator implements Comparator<Object>
{

	@Override
	public int compare(Object lhs, Object rhs) {
		LibraryBean _lhs = (LibraryBean)lhs;
		LibraryBean _rhs = (LibraryBean)rhs;
		return _lhs.getAuthor().toLowerCase().compareTo(_rhs.getAuthor().toLowerCase());
	}
	
}
