package com.prirebex.casino.data

/** One historical bankruptcy, as stored in the `bankruptcy` table. */
data class BankruptcyRow(
    val lostWager: Long,
    val lostBets: Long,
    val rankId: Int?,
    val happenedAt: Long,
)
