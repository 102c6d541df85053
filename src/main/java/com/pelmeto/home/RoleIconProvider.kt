package com.pelmeto.home

import com.pelmeto.R
import com.pelmeto.sql.PhoneBookItem
import com.pelmeto.sql.TVCCItem

class RoleIconProvider {
	/**
	 * Maps a phonebook role code to the drawable to show; 0 if the role is unknown.
	 */
	fun getIcon(role: String): Int {
		return when (role) {
			"P" -> R.drawable.ic_func_p
			"PE" -> R.drawable.ic_func_pe
			"PE_EXT" -> R.drawable.ic_func_pe_ext
			"GA", "PI", "PICG" -> R.drawable.ic_func_pi
			"PIM" -> R.drawable.ic_func_mobile
			else -> 0
		}
	}

	/**
	 * Targets of any other type get 0, like an unknown role.
	 */
	fun getIcon(target: Any): Int {
		return when (target) {
			is PhoneBookItem -> getIcon(target.type)
			is TVCCItem -> R.drawable.ic_func_tvcc
			else -> 0
		}
	}
}
