/*
 * Page keyed by range: equality, hash and toString use only range, while id gets a new random UUID
 * for each instance.
 */
package com.alletro.lib.data.entities

import android.graphics.Bitmap
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.UUID

data class Page(
	var range: Int = 1000,
) {
	var thumbnail: Bitmap?=null
	var id:String= UUID.randomUUID().toString()

	@Expose
	@SerializedName("documentId")
	var documentId: String=""

	@Expose
	@SerializedName("link")
	var link: String=""

	/**
	 * Two pages with the same range are equal even when id, documentId or link differ.
	 */
	override fun equals(other: Any?): Boolean {
		return if (this === other) true
		else (other is Page && this.range == other.range)

	}

	override fun hashCode(): Int {
		return range
	}

	override fun toString(): String {
		return "Page(range=$range)"
	}


}
