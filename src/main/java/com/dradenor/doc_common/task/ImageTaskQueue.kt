/*
 * Runs image tasks in order on a background worker coroutine and keeps them grouped under the scan
 * they belong to. enqueue can record a task in the full list, then puts it on the pending list and
 * starts a worker, which takes tasks from the head and calls advancedProcess on each. When a scan
 * is bound, or ScanTaskManager reports a recovery task, each recorded task gets an id and index
 * and is written to the database together with the scan's image count. destroy stops the worker by
 * bumping the generation counter and destroys tasks inside a launched coroutine, either only the
 * appended ones or all of them.
 */
package com.dradenor.doc_common.task

import logging.Logger
import com.dradenor.doc_common.db.ScanWithImages
import com.dradenor.doc_common.db.entity.ImageEntity
import com.dradenor.doc_common.db.entity.ScanEntity
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.util.IdGenerator
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import kotlinx.coroutines.launch

/**
 * 图片分发任务队列
 * */
object ImageTaskQueue {

    private val logger = Logger.create("ImageTaskQueue")

    private val scope: TaskScope = TaskScope()

    /**
     * Assigned only after advancedProcess returns, so it holds the last task the worker finished;
     * destroy checks it against appendingTasks.
     */
    @Volatile
    private var currentTask: ImageTask? = null

    // 队列状态：1 运行中，2 已停止
    private val queueState: AtomicInteger = AtomicInteger(2)
    // destroy 停止队列时递增，用于让旧的执行协程退出
    private val queueGeneration: AtomicInteger = AtomicInteger(0)
    /*
    * 全量数据
    * */
    private var taskList: CopyOnWriteArrayList<ImageTask> = CopyOnWriteArrayList()
    /*
    * 待执行的队列数据
    * */
    private var queuedTasks: CopyOnWriteArrayList<ImageTask> = CopyOnWriteArrayList()
    // scanId - taskList 只缓存一组
    private var scanTaskMap: LinkedHashMap<String, CopyOnWriteArrayList<ImageTask>> = LinkedHashMap()
    /*
    * 追加到当前扫描成图的单图
    * */
    private var appendingTasks: CopyOnWriteArrayList<ImageTask> = CopyOnWriteArrayList()
    private var lastPair: Pair<String, ImageTask>? = null

    /**
     * Blocks a second destroy while one is pending; it is cleared when the launched destruction
     * ends or by the next enqueue, and while set getAppendingTasks returns an empty list.
     */
    @Volatile
    private var destroying: Boolean = false

    /**
     * Only stored here and read back by isAppendEnabled; unbindScanTask resets it.
     */
    private var appendEnabled: Boolean = false

    fun bindToScanTask(scanId: String?, enabled: Boolean) {
        if (scanId.isNullOrEmpty()) {
            return
        }
        logger.info("--- bindToScanTask ${queueState.get()} ---")
        // Stores the live taskList object rather than a copy, so isAppending becomes true and the
        // first key becomes the scan id that addTask uses.
        scanTaskMap[scanId] = taskList
        appendEnabled = enabled
    }

    fun enqueue(
        task: ImageTask,
        withQueue: Boolean = true
    ) {
        if (withQueue) {
            addTask(task)
        }
        logger.info("add ImageTask: $task")
        queuedTasks.add(task)
        // If a worker is already running, start does nothing and that worker picks the task up
        // from the same queuedTasks list.
        start(queuedTasks)
        // A new enqueue clears the flag even if an earlier destroy's coroutine has not finished.
        destroying = false
    }

    /*
    * 添加单图任务到当前队列
    * */
    private fun addTask(imageTask: ImageTask){
        logger.info("addTask $scanTaskMap")
        taskList.add(imageTask)
        if (isAppending()) {
            appendingTasks.add(imageTask)
            val scanId = getFirstScanId()
            val scanTask = ScanTaskManager.getTaskByScanId(scanId)
            if (scanTask != null) {
                if (scanTask.isRecord) {
                    scanTask.appendTasks = taskList
                }
                // The index comes from the scan task's count, e.g. allTasks of size 5 gives index
                // 4, and it is reused as cropType and as the stored imageIndex.
                val imageIndex = scanTask.allTasks.size - 1
                val imageId = createTaskId(scanId, imageIndex)
                imageTask.imageId = imageId
                imageTask.cropType = imageIndex
                saveToDB(scanId, imageIndex, imageTask, 0)
                logger.info("isAppending addTask scanId:$scanId imageId:${imageTask.imageId} index:$imageIndex")
            }
        } else {
            // Without a bound scan, a task is persisted only when a recovery scan exists, with its
            // index taken from ScanTaskManager's full task list.
            if (ScanTaskManager.hasRecoveryTask()) {
                val scanId = ScanTaskManager.getRecoveryTaskId()
                val imageIndex = ScanTaskManager.getAllTasks().size - 1
                val imageId = createTaskId(scanId, imageIndex)
                imageTask.imageId = imageId
                imageTask.cropType = imageIndex
                saveToDB(scanId, imageIndex, imageTask, 0)
                logger.info("isValidRecoveryTaskId addTask scanId:$scanId imageId:${imageTask.imageId} index:$imageIndex")
            }
        }
    }

    private fun removeFromLists(imageTask: ImageTask) {
        queuedTasks.remove(imageTask)
        taskList.remove(imageTask)
        appendingTasks.remove(imageTask)
    }

    private fun saveToDB(
        scanId: String,
        index: Int,
        imageTask: ImageTask,
        exportStatus: Int
    ) {
        // The insert is launched, so addTask returns before the row is written.
        scope.launch {
            // 持久化当前进度
            val imageEntity = ImageEntity(
                imageId = imageTask.imageId,
                originalPath = imageTask.originPath,
                correctPath = imageTask.correctPath,
                filterPath = imageTask.resultPath,
                imageIndex = index,
                advancedStatus = imageTask.dispatchState,
                exportStatus = exportStatus,
                scanTag = imageTask.imageName,
                scanId = scanId
            )
            val db = ZybDocCommon.database
            db.imageDao().insert(imageEntity)
            updateScanTask(scanId)
            logger.info("addTask saveToDB $scanId imageEntity:$imageEntity")
        }
    }

    private suspend fun updateScanTask(scanId: String) {
        val dao = ZybDocCommon.database.scanDao()
        // A scan with no stored row is skipped silently.
        val scanWithImages: ScanWithImages = dao.query(scanId) ?: return
        val scanEntity: ScanEntity = scanWithImages.entity
        scanEntity.updateTime = System.currentTimeMillis()
        // imageNum is recounted from the stored image rows, not incremented.
        scanEntity.imageNum = scanWithImages.images.size
        dao.update(scanEntity)
    }

    fun destroy() {
        if (destroying) {
            return
        }
        destroying = true
        val appending = isAppending()
        logger.info("start destroy appending：$appending queueState:$queueState")
        if (appending) {
            val singleTask = currentTask
            // The worker is stopped only if it is running and its last task was an appended one;
            // otherwise it keeps serving the other tasks.
            if (queueState.get() == 1 && singleTask != null && appendingTasks.contains(singleTask)) {
                queueGeneration.incrementAndGet()
                queueState.set(2)
            }
            // These removals must run before clearAppending, and the snapshot below is needed
            // because clearAppending empties the list that the launched coroutine iterates.
            taskList.removeAll(appendingTasks)
            queuedTasks.removeAll(appendingTasks)
            val destroyList = appendingTasks.toList()
            clearAppending()
            scope.launch {
                destroyList.forEach { it.destroy() }
                destroying = false
            }
        } else {
            logger.info("start destroy $queueState")
            val tempList = taskList.toList()
            clearTask()
            // Bumping the generation makes a running worker leave its loop once its current task
            // returns, and state 2 lets the next enqueue launch a new worker.
            queueGeneration.incrementAndGet()
            queueState.set(2)
            scope.launch {
                tempList.forEach { it.destroy() }
                destroying = false
                logger.info("destroy $queueState")
            }
        }
    }

    fun createTaskId(scanId: String, taskCode: Int): String {
        // For scan "abc" and code 4 the input is "abc_4_" followed by the current millis and a
        // random number from 0 to 99, so two calls in the same millisecond can still differ.
        val idStr = "${scanId}_${taskCode}_${System.currentTimeMillis()}${Random.nextInt(100)}"
        return IdGenerator.generate(idStr)
    }

    fun getFirstScanId(): String {
        // Returns an empty string when no scan is bound; addTask only calls it when isAppending is
        // true.
        return scanTaskMap.keys.firstOrNull() ?: ""
    }

    fun getTaskList(): MutableList<ImageTask> {
        return taskList
    }

    fun isDestroying(): Boolean {
        return destroying
    }

    fun isAppending(): Boolean {
        return scanTaskMap.isNotEmpty()
    }

    fun isAppendEnabled(): Boolean {
        return appendEnabled
    }

    fun getAppendingTasks(): MutableList<ImageTask> {
        if (isDestroying()) {
            return ArrayList()
        }
        return appendingTasks
    }

    fun start(imageTasks: MutableList<ImageTask>) {
        logger.info("--- start ${queueState.get()} ---")
        // The compare-and-set launches a worker only when the state is stopped, so repeated
        // enqueue calls do not launch more coroutines.
        if (queueState.compareAndSet(2, 1)) {
            val generation = queueGeneration.get()
            scope.launch {
                logger.info("start taskQueue size: ${imageTasks.size}")
                // The generation is checked before each task, so a destroy takes effect between
                // tasks, not in the middle of one.
                while (generation == queueGeneration.get() && imageTasks.isNotEmpty()) {
                    logger.info("processing taskQueue size: ${imageTasks.size}")
                    // Taking from index 0 runs the tasks in the order they were added.
                    val assignedTask = imageTasks.removeAt(0)
                    assignedTask.advancedProcess()
                    currentTask = assignedTask
                }
                // After a destroy() the queue state belongs to the next worker; tasks still queued
                // are handed to it, or to a new one when none runs.
                if (generation == queueGeneration.get()) {
                    currentTask = null
                    queueState.set(2)
                }
                if (imageTasks.isNotEmpty()) {
                    // Tasks left behind after a stop are passed on; if another worker already
                    // holds the running state, this call does nothing and that worker drains them.
                    start(imageTasks)
                }
                logger.info("--- execute done ${queueState.get()} ---")
            }
        }
    }

    /**
     * Each task is destroyed before it is removed from all three lists, and the calls run one
     * after another.
     */
    suspend fun remove(tasks: Array<ImageTask>) {
        logger.info("--- remove $tasks ---")
        tasks.forEach {
            it.destroy()
            removeFromLists(it)
        }
    }

    fun isRunning(): Boolean {
        return queueState.get() == 1
    }

    fun unbindScanTask() {
        logger.info("--- unbindScanTask $scanTaskMap ---")
        // Emptying the map makes isAppending false, so later tasks are no longer numbered against
        // the bound scan.
        scanTaskMap.clear()
        appendEnabled = false
    }

    fun clearTask() {
        logger.info("--- clearTask ---")
        taskList.clear()
        queuedTasks.clear()
        scanTaskMap.clear()
        clearAppending()
        lastPair = null
    }
    
    fun clearAppending() {
        appendingTasks.clear()
    }
}
