package com.homework.fastad.cache

import com.homework.fastad.core.BaseSupplierAdapter

/** A loaded adapter kept for a later request, with its price and when it was kept. */
class CacheAdapterItem(val adapter: BaseSupplierAdapter, val price: Int, val saveTime: Long)
