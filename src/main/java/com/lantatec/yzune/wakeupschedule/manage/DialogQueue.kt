package com.lantatec.yzune.wakeupschedule.manage

/** What a start-up dialog is, for its statistics. */
sealed class DialogTag {
    abstract fun analyticsPage(): String

    class Title(val title: String) : DialogTag() {
        override fun analyticsPage() = title
    }

    class Info : DialogTag() {
        override fun analyticsPage() = "home_operation_popup"
    }
}

/**
 * One dialog of the start-up queue. [show] shows it and answers whether it is showing; the dialog
 * calls [complete] when it is gone (also when it could not show), and the queue goes on.
 */
class DialogItem(val priority: Int, val tag: DialogTag, private val show: (DialogItem) -> Boolean) {
    private var completed = false

    fun show(): Boolean = show.invoke(this)

    fun complete() {
        // A second call is ignored, so the queue never advances twice for one dialog.
        if (completed) return
        completed = true
        DialogQueue.onCompleted(this)
    }
}

/**
 * The start-up dialogs one after another: the waiting one of the highest priority shows when the one
 * before is gone. Called on the main thread.
 */
object DialogQueue {
    private val waiting = mutableListOf<DialogItem>()
    private var showing: DialogItem? = null
    private val whenAllDismissed = mutableListOf<() -> Unit>()

    fun enqueue(item: DialogItem) {
        waiting += item
        showNext()
    }

    /** Runs [block] once no dialog is showing or waiting (at once when that is so now). */
    fun runWhenAllDismissed(block: () -> Unit) {
        whenAllDismissed += block
        showNext()
    }

    /**
     * The showing dialog is forgotten but not closed; pending blocks are dropped without running.
     */
    fun clear() {
        waiting.clear()
        showing = null
        whenAllDismissed.clear()
    }

    internal fun onCompleted(item: DialogItem) {
        // Only the item that is showing frees the slot.
        if (showing === item) showing = null
        showNext()
    }

    private fun showNext() {
        while (showing == null) {
            // On a priority tie, maxByOrNull takes the first such item, so the one enqueued
            // earliest wins.
            val next = waiting.maxByOrNull { it.priority }
            if (next == null) {
                // The blocks are copied and the list cleared before any block runs, so a block
                // that registers again waits for the next time the queue is empty.
                val blocks = whenAllDismissed.toList()
                whenAllDismissed.clear()
                blocks.forEach { it() }
                return
            }
            waiting.remove(next)
            showing = next
            // show() may already have called complete(), which runs showNext and can set another
            // item as showing. The slot is cleared only if it still holds this item.
            if (!next.show()) {
                if (showing === next) showing = null
            }
        }
    }
}
