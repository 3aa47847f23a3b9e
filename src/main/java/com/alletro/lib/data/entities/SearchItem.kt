/*
 * Serializable pair of id and titre, both empty by default.
 */
package com.alletro.lib.data.entities

import java.io.Serializable

class SearchItem(
	var id: String = "",
	var titre: String = "") :Serializable {


}
