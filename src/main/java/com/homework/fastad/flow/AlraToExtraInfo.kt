package com.homework.fastad.flow

/** What the host learns of a loaded ad: its position, network, code position and price. */
class AlraToExtraInfo(
    val adPosId: String,
    val adnId: String,
    val codePosId: String,
    val price: Int
)
