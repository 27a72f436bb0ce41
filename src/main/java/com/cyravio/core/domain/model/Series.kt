package com.cyravio.core.domain.model

data class Series(
    val id: Int,
    val name: String,
    val posterUrl: String?,
    val backdropUrl: String?,
    val categoryId: String?,
    val categoryName: String?,
    val plot: String?,
    val genre: String?,
    val releaseDate: String?,
    val rating: String?
)
