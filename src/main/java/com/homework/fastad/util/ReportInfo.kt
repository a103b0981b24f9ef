/*
 * Queues and uploads ad report logs: each entry is sent through Net.request and, depending on the
 * path, kept in a local ReportRecord table until a send succeeds. Immediate sends get up to three
 * attempts and are written to the table only if all of them fail. Delayed sends are written first
 * and deleted after a successful send. dealReportRecord later reloads stored rows, drops those
 * older than a week and resends the rest in size-bounded batches, deleting each batch once it is
 * accepted. The companion holds the shared database, DAO and mutex, so the instance and companion
 * insert paths trim the same table under the same lock.
 */
package com.homework.fastad.util

import appconfig.Settings
import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.homework.fastad.dao.ReportDatabase
import com.homework.fastad.model.ReportAdxLogModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import reportrecord.ReportRecord
import reportrecord.ReportRecordDao

class ReportInfo {

    companion object {
        /**
         * Sends one log string and reports the outcome through onResult: true from the success
         * listener, false from the error listener or when Net.request throws. Every retry helper
         * below is built on this callback.
         */
        fun netPostAdxLog(content: String, logType: Int, onResult: (success: Boolean) -> Unit) {
            try {
                Net.request(
                    null,
                    ReportAdxLogModel.AdxHitLogRequest.of(content, logType),
                    object : Net.SuccessListener<ReportAdxLogModel>() {
                        override fun onResponse(adxModel: ReportAdxLogModel) {
                            onResult(true)
                        }
                    },
                    object : Net.ErrorListener() {
                        override fun onErrorResponse(error: NetError) {
                            onResult(false)
                        }
                    }
                )
            } catch (e: Exception) {
                // The exception is logged only in debug builds; callers still receive false.
                if (Settings.isDebug()) {
                    AlraToLog.error("ReportInfo:error:$e")
                }
                onResult(false)
            }
        }

        /**
         * The database and its DAO are both created on first use, so the app context is not
         * touched until a record is read or written.
         */
        private val databaseLazy = lazy {
            ReportDatabase.getDatabase(Settings.getAppContext())
        }

        private val database: ReportDatabase
            get() = databaseLazy.value

        private val recordDaoLazy = lazy {
            database.reportDao()
        }

        private val recordDao: ReportRecordDao
            get() = recordDaoLazy.value

        /**
         * Shared by both insertRecordLog versions so that only one count-and-trim runs at a time.
         */
        private val mutex = Mutex()

        fun insertRecordLog(content: String, logType: Int) = GlobalScope.launch(Dispatchers.IO) {
            try {
                mutex.lock()
                try {
                    val count = recordDao.getCount()
                    // Keeps the table near 1000 rows: with 1005 rows, deleteOldest(15) leaves 990
                    // before the new row is added.
                    if (count >= 1000) {
                        recordDao.deleteOldest(count - 990)
                    }
                } finally {
                    mutex.unlock()
                }
                // When the storage check fails, the record is dropped without any log.
                if (!AlraToKtUtil.hasEnoughStorage(100L)) {
                    return@launch
                }
                recordDao.insert(ReportRecord(content = content, logType = logType))
            } catch (e: Exception) {
                if (Settings.isDebug()) {
                    AlraToLog.debug("insertRecordLog error:${e.message}")
                }
            }
        }

        // 按内容字节数分批，每批总大小小于1047552字节
        fun postLogsInBatches(logs: List<ReportRecord>, logType: Int) {
            val batches = mutableListOf<List<ReportRecord>>()
            val currentBatch = mutableListOf<ReportRecord>()
            var currentSize = 0L

            // Packs greedily in input order. For example, contents of 600000, 500000 and 300000
            // bytes give batches [600000] and [500000, 300000]: 600000+500000 reaches the limit,
            // but 500000+300000 does not.
            for (log in logs) {
                val bytes = log.content.toByteArray(Charsets.UTF_8)
                val len = bytes.size.toLong()
                if (currentSize + len < 1047552) {
                    currentBatch.add(log)
                    currentSize += len
                } else {
                    // toList copies the batch because currentBatch is cleared and reused right
                    // after.
                    if (currentBatch.isNotEmpty()) batches.add(currentBatch.toList())
                    currentBatch.clear()
                    // 单条日志本身超过上限时不发送
                    if (len < 1047552) {
                        currentBatch.add(log)
                        currentSize = len
                    }
                }
            }
            // The last open batch is added as it is; nothing changes it afterwards.
            if (currentBatch.isNotEmpty()) batches.add(currentBatch)

            for (batch in batches) {
                val contentBuilder = StringBuilder()
                // Entries are joined with "@@\n" between them and none after the last, so a
                // one-row batch sends just its content.
                batch.forEachIndexed { index, entry ->
                    contentBuilder.append(entry.content)
                    if (index < batch.size - 1) contentBuilder.append("@@\n")
                }
                val sendString = contentBuilder.toString()
                // Each batch starts its own retry chain at retryCount 0 and carries its records,
                // so they can be deleted by id on success.
                netPostBatchAdxLog(sendString, logType, batch, 0)
            }
        }

        fun dealReportRecord(now: Long) {
            GlobalScope.launch(Dispatchers.IO) {
                // Waits 30 seconds inside the IO coroutine before touching the table.
                delay(30000)
                try {
                    // 7*24*3600*1000 = 604800000 ms; rows older than now minus this are deleted
                    // rather than resent.
                    val week = 7 * 24 * 3600 * 1000L
                    recordDao.deleteBefore(now - week)
                    val cachedLogs = recordDao.getRecordsBefore(now)
                    val adxRecords = cachedLogs.filter { it.logType == 1 }
                    // After this, cachedLogs holds every record whose type is not 1, and these are
                    // all sent as type 2.
                    cachedLogs.removeAll(adxRecords)
                    when {
                        // With both kinds present, the type 2 rows are posted from a separate
                        // coroutine instead of after the type 1 batches in this one.
                        adxRecords.isNotEmpty() && cachedLogs.isNotEmpty() -> {
                            postLogsInBatches(adxRecords, 1)
                            // 异步发送普通日志
                            GlobalScope.launch(Dispatchers.IO) {
                                postLogsInBatches(cachedLogs, 2)
                            }
                        }
                        adxRecords.isNotEmpty() -> postLogsInBatches(adxRecords, 1)
                        cachedLogs.isNotEmpty() -> postLogsInBatches(cachedLogs, 2)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // 单次上报ADX日志，失败时重试，成功后删除库中记录
        fun netPostAdxLogWithDbDelete(content: String, logType: Int, recordId: Long, retryCount: Int) {
            // retryCount 0 allows three attempts (0, 1, 2). After the third failure the row stays
            // in the table for dealReportRecord.
            netPostAdxLog(content, logType) { success ->
                if (success) {
                    GlobalScope.launch(Dispatchers.IO) {
                        try {
                            recordDao.deleteById(recordId)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else if (retryCount < 2) {
                    netPostAdxLogWithDbDelete(content, logType, recordId, retryCount + 1)
                }
            }
        }

        // 单独发送ADX 监播日志，重试后仍失败则存库。
        fun netPostAdxMonitorWithRetry(content: String, logType: Int, retryCount: Int) {
            // Only failures lead to further action; a success needs nothing because nothing was
            // stored. After three failed attempts the log is written to the table so that
            // dealReportRecord can resend it later.
            netPostAdxLog(content, logType) { success ->
                if (!success) {
                    if (retryCount < 2) {
                        netPostAdxMonitorWithRetry(content, logType, retryCount + 1)
                    } else {
                        insertRecordLog(content, logType)
                    }
                }
            }
        }

        // 批量发送ADX 日志，成功后删除库中记录
        fun netPostBatchAdxLog(content: String, logType: Int, batch: List<ReportRecord> , retryCount: Int) {
            // Uses the same three-attempt limit. On success each row of the batch is deleted
            // separately, so a failed delete leaves only that row to be resent.
            netPostAdxLog(content, logType) { success ->
                if (success) {
                    GlobalScope.launch(Dispatchers.IO) {
                        batch.forEach { log ->
                            try {
                                recordDao.deleteById(log.id)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } else if (retryCount < 2) {
                    netPostBatchAdxLog(content, logType, batch, retryCount + 1)
                }
            }
        }
    }

    /**
     * Merged ahead of mapInfo in the report methods, so a key in mapInfo overrides the common one.
     */
    private val commonParams by lazy {
        mapOf(
            "eventTime" to System.currentTimeMillis().toString(),
            "role" to "pm",
            "uid" to Settings.getUserInfo().uid
        )
    }

    /**
     * Builds key=value pairs joined by &: {a=1, b=2} gives "a=1&b=2" once the trailing & is
     * deleted. A null or empty map gives an empty string.
     */
    fun toQueryString(params: Map<String, String>?): String {
        if (params.isNullOrEmpty()) {
            return ""
        }
        val sb = StringBuilder("")
        for ((key, value) in params) {
            sb.append(key)
            sb.append("=")
            sb.append(value)
            sb.append("&")
        }
        sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }

    /**
     * Instance variant of the companion insert: it suspends instead of launching, and returns the
     * new row id, or -1 when storage is short or any step throws.
     */
    suspend fun insertRecordLog(content: String, logType: Int): Long {
        return try {
            mutex.lock()
            try {
                // 记录数达到1000条时裁剪到990条
                val count = recordDao.getCount()
                if (count >= 1000) {
                    recordDao.deleteOldest(count - 990)
                }
            } finally {
                mutex.unlock()
            }
            if (!AlraToKtUtil.hasEnoughStorage(100L)) {
                return -1L
            }
            recordDao.insert(ReportRecord(content = content, logType = logType))
        } catch (e: Exception) {
            e.printStackTrace()
            -1L
        }
    }

    /**
     * With delay > 0, the log is stored first as type 2, sent after the delay, and its row deleted
     * on success. Otherwise it is sent at once and stored only if every attempt fails.
     */
    fun reportAdxLogLog(mapInfo: Map<String, String>, delay: Long = 0) {
        if (delay > 0) {
            GlobalScope.launch(Dispatchers.IO) {
                val allParams =  commonParams + mapInfo
                val sendString = toQueryString(allParams)

                // 先存数据库
                val recordId = insertRecordLog(sendString, 2)

                // 延迟发送
                delay(delay)

                netPostAdxLogWithDbDelete(sendString, 2, recordId, 0)
            }
        } else {
            val allParams =  commonParams + mapInfo
            val sendString = toQueryString(allParams)
            netPostAdxMonitorWithRetry(sendString, 2, 0)
        }

    }

    /**
     * Follows the same two paths as reportAdxLogLog but with logType 1, which dealReportRecord
     * sends as its own group.
     */
    fun reportAdxMonitorLog(mapInfo: Map<String, String>, delay: Long = 0) {
        if (delay > 0) {
            GlobalScope.launch(Dispatchers.IO) {
                val allParams =  commonParams + mapInfo
                val sendString = toQueryString(allParams)

                // 先存数据库
                val recordId = insertRecordLog(sendString, 1)

                // 延迟发送
                delay(delay)

                netPostAdxLogWithDbDelete(sendString, 1, recordId, 0)
            }
        } else {
            val allParams =  commonParams + mapInfo
            val sendString = toQueryString(allParams)
            netPostAdxMonitorWithRetry(sendString, 1, 0)
        }

    }
}
